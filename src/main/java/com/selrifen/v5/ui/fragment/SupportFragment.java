/*
 * Builds a support screen with call, chat, support and fan page buttons plus a version label, and
 * sends each tap to a phone dial, a chat link, an in-app support page or an external browser.
 * onCreateView inflates the layout, finds the views, makes this fragment the one click listener
 * for all four buttons, applies the stored language and shows or hides the fan page entry. onClick
 * picks an action by the tapped view's id. Phone numbers and links are read from preferenceHelper
 * at tap time, not cached in fields.
 */
package com.selrifen.v5.ui.fragment;

import android.content.DialogInterface;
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

public class SupportFragment extends BaseFragment implements View.OnClickListener {

    private Button btnCall;
    private Button btnChat;
    private Button btnSupport;
    private Button btnFanpage;
    private TextView sdkVerion;
    private View fanpageLine;

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_user_support, container, false);
        ButterKnife.bind(this, mParent);

        // These fields are assigned only here, so they stay null until the view has been created.
        btnCall = ButterKnife.findById(mParent, R.id.com_gamota_call);
        btnChat = ButterKnife.findById(mParent, R.id.com_gamota_chat);
        btnSupport = ButterKnife.findById(mParent, R.id.com_gamota_support);
        btnFanpage = ButterKnife.findById(mParent, R.id.com_gamota_fan_page);
        sdkVerion = ButterKnife.findById(mParent, R.id.com_gamota_sdk_version);
        fanpageLine = ButterKnife.findById(mParent, R.id.com_gamota_fan_page_line);

        // The version label is fixed text and is not read from preferences.
        sdkVerion.setText("SelriFen-portrait 6.0.1p1");
        btnCall.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        btnSupport.setOnClickListener(this);
        btnFanpage.setOnClickListener(this);

        setLanguage(preferenceHelper.getLang());

        // Hide the fan page entry when no fan page is configured
        btnFanpage.setVisibility(View.VISIBLE);
        // Both views are made visible first and then hidden together, so the line view never shows
        // without its button. TextUtils.isEmpty treats both null and "" as empty.
        fanpageLine.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(preferenceHelper.getSupportFanpage())) {
            btnFanpage.setVisibility(View.GONE);
            fanpageLine.setVisibility(View.GONE);
        }

        return mParent;
    }

    @Override
    public void onClick(View view) {
        // An id that matches none of the four branches does nothing.
        int id = view.getId();
        if (id == R.id.com_gamota_call) {
            openCalling();
        } else if (id == R.id.com_gamota_chat) {
            // The stored messenger link is parsed as a Uri on each tap, and the fallback is passed
            // along with the intent.
            CustomTabsHelperFragment.open(getActivity(), mCustomTabsIntent,
                    Uri.parse(preferenceHelper.getSupportMessenger()), mCustomTabsFallback);
        } else if (id == R.id.com_gamota_support) {
            // Util builds the support URL from both the plain and the encrypted preference stores.
            // The page opens under the support header title.
            doShowBrowser(Util.createSupportUrl(mContext,preferenceHelper,encryptedPreferences), mContext.getString(R.string.v6_com_gamota_header_title_support));
        } else if (id == R.id.com_gamota_fan_page) {
            Util.openDefaultBrowser(getContext(), preferenceHelper.getSupportFanpage());
        }
    }

    /**
     * Shows a cancelable dialog whose message is the call label plus the stored phone number.
     */
    private void openCalling() {
        DialogInterface.OnClickListener dialogClickListener = new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons share this listener. Only the positive button dials, so
                        // Cancel just closes the dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The number is read again when the user confirms, so a stored
                                // value that changed since the dialog opened is the one that gets
                                // dialed.
                                Util.dialPhoneNumber(mContext, preferenceHelper.getSupportPhone());
                                break;
                        }
                    }
                };
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true);
        builder.setMessage(Util.getStringFromResource(mContext, R.string.com_gamota_call) + " "
                + preferenceHelper.getSupportPhone()).setPositiveButton(Util
                .getStringFromResource(mContext, R.string
                .ok), dialogClickListener)
        .setNegativeButton(Util.getStringFromResource(mContext, R.string.cancel),
        dialogClickListener)
        .show();
    }
}
