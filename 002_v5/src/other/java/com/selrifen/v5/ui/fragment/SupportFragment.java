/*
 * Builds a support menu whose contact targets all come from stored preferences: a phone number, a
 * messenger address, a generated support page and an optional fan page URL. onCreateView binds the
 * views, routes their clicks to this fragment and hides the fan page entry when no URL is stored.
 * onClick then picks the action by view id. The call action gives a dial listener this fragment,
 * and the listener reads the host context and phone number back through the two package-private
 * accessors at the end.
 */
package com.selrifen.v5.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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

/**
 * Support menu. All four buttons share this fragment as listener and are told apart by view id.
 */
public class SupportFragment extends BaseFragment implements View.OnClickListener{

    private Button btnCall, btnChat, btnSupport, btnFanpage;
    private TextView sdkVerion;
    private View fanpageLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_user_support, container, false);
        ButterKnife.bind(this, mParent);

        btnCall = ButterKnife.findById(mParent, R.id.com_gamota_call);
        btnChat = ButterKnife.findById(mParent, R.id.com_gamota_chat);
        btnSupport = ButterKnife.findById(mParent, R.id.com_gamota_support);
        btnFanpage = ButterKnife.findById(mParent, R.id.com_gamota_fan_page);
        sdkVerion = ButterKnife.findById(mParent, R.id.com_gamota_sdk_version);
        fanpageLine = ButterKnife.findById(mParent, R.id.com_gamota_fan_page_line);

        // The version label is a fixed literal, not read from any build setting.
        sdkVerion.setText("SelriFen-adj 6.0.1p4");

        btnCall.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        btnSupport.setOnClickListener(this);
        btnFanpage.setOnClickListener(this);

        setLanguage(preferenceHelper.getLang());

        // Shown by default. The button and its divider line are both hidden when no fan page URL
        // is stored (null or empty).
        btnFanpage.setVisibility(View.VISIBLE);
        fanpageLine.setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(preferenceHelper.getSupportFanpage())){
            btnFanpage.setVisibility(View.GONE);
            fanpageLine.setVisibility(View.GONE);
        }

        return mParent;
    }

    /**
     * Nothing to prepare here, because all view setup happens in onCreateView.
     */
    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(final View view) {
        // Ids not matched below are ignored, so a new button needs its own branch.
        int id = view.getId();
        if (id == R.id.com_gamota_call) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // OK dials the support number through PhoneDialClickListener; Cancel only closes the
            // dialog.
            PhoneDialClickListener dialListener = new PhoneDialClickListener(this);
            // Back or outside taps cannot close the dialog, so the user must choose OK or Cancel.
            builder.setCancelable(false);
            // The message is the localized call prompt, one space, then the stored phone number.
            builder.setMessage(Util.getStringFromResource(mContext, R.string.com_gamota_call) + " "
                    + preferenceHelper.getSupportPhone())
                    .setPositiveButton(Util.getStringFromResource(mContext, R.string.ok), dialListener)
                    .setNegativeButton(Util.getStringFromResource(mContext, R.string.cancel), dialListener)
                    .show();
        } else if (id == R.id.com_gamota_chat) {
            // Opens the messenger address in a custom tab, using the fallback when custom tabs are
            // unavailable.
            CustomTabsHelperFragment.open(getActivity(), mCustomTabsIntent, Uri.parse(preferenceHelper.getSupportMessenger()), mCustomTabsFallback);
        } else if (id == R.id.com_gamota_support) {
            // The support page URL is built from both preference stores and opens in the in-app
            // browser with a localized title.
            doShowBrowser(Util.createSupportUrl(mContext, preferenceHelper, encryptedPreferences), mContext.getString(R.string.v6_com_gamota_header_title_support));
        } else if (id == R.id.com_gamota_fan_page) {
            // Unlike chat, the fan page opens in the device's default browser rather than a custom
            // tab.
            Util.openDefaultBrowser(getContext(), preferenceHelper.getSupportFanpage());
        }
    }

    // accessors for PhoneDialClickListener
    Context getHostContext() {
        return mContext;
    }

    /**
     * Reads the preference on each call, so a number stored after the view was built is still
     * used.
     */
    String getSupportPhone() {
        return preferenceHelper.getSupportPhone();
    }
}
