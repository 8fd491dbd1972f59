/*
 * Shows four support actions and a fixed version label; onClick sends each button to a different
 * channel whose address comes from preferenceHelper. The call button only shows the support phone
 * number in an alert and does not dial. Chat opens the getSupportMessenger URL in a custom tab,
 * using the base class's custom-tab intent and fallback; support opens an in-app browser on a URL
 * built by Util.createSupportUrl; the fan page URL goes to the default browser.
 */
package com.selrifen.v5.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.customtabshelper.CustomTabsHelperFragment;
import com.selrifen.v5.ui.BaseFragment;

public class SupportFragment extends BaseFragment
        implements View.OnClickListener{

    private Button btnCall, btnChat, btnSupport, btnFanpage;
    private TextView sdkVerion;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_user_support,
                container, false);
        ButterKnife.bind(this, mParent);
        btnCall = ButterKnife.findById(mParent, R.id.com_gamota_call);
        btnChat = ButterKnife.findById(mParent, R.id.com_gamota_chat);
        btnSupport = ButterKnife.findById(mParent, R.id.com_gamota_support);
        btnFanpage = ButterKnife.findById(mParent, R.id.com_gamota_fan_page);
        sdkVerion = ButterKnife.findById(mParent, R.id.com_gamota_sdk_version);
        sdkVerion.setText("SelriFen-G 6.0.1p4");
        btnCall.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        btnSupport.setOnClickListener(this);
        btnFanpage.setOnClickListener(this);
        // Applies the saved language after every view is bound.
        setLanguage(preferenceHelper.getLang());
        return mParent;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.com_gamota_call) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Non-cancelable, and the OK button has no listener, so tapping OK is the only way to
            // close it.
            builder.setCancelable(false);
            builder.setMessage(Util.getStringFromResource(mContext, R.string.com_gamota_call)
            + " " + preferenceHelper.getSupportPhone())
                    .setPositiveButton(Util.getStringFromResource(mContext, R.string.ok), null)
                    .show();
        } else if (id == R.id.com_gamota_chat) {
            CustomTabsHelperFragment.open(getActivity(), mCustomTabsIntent,
                    Uri.parse(preferenceHelper.getSupportMessenger()), mCustomTabsFallback);
        } else if (id == R.id.com_gamota_support) {
            doShowBrowser(Util.createSupportUrl(mContext, preferenceHelper, encryptedPreferences),
                    mContext.getString(R.string.v6_com_gamota_header_title_support));
        } else if (id == R.id.com_gamota_fan_page) {
            Util.openDefaultBrowser(getContext(), preferenceHelper.getSupportFanpage());
        }
    }

    @Override
    public void initVariables() {

    }
    @Override
    public void loadData() {

    }
}
