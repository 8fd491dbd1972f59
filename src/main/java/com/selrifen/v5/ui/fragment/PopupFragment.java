/*
 * Shows a text popup built from a JSON string passed in the fragment arguments. NewInstance packs
 * the JSON and an action type into a Bundle, onCreate reads them back and gets the preferences
 * helper, and onCreateView parses the JSON to fill the content, the buttons and the optional "do
 * not show today" checkbox. The OK flag and URL parsed there are kept in fields so that onClick
 * can later decide whether to open a browser and whether to finish the host activity. Opening,
 * clicking and closing are each reported through FirebaseTracking with the label popup_native.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.tracking.FirebaseTracking;
import com.selrifen.v5.ui.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupFragment extends BaseFragment implements View.OnClickListener {

    private long mLastClickTime = 0;

    private String jsonStringData, actionType;
    private TextView tvAlertNativeContent;
    private Button dialogButtonOK;
    private Button dialogButtonCancel;
    private LinearLayout dialogButton;
    /**
     * Target opened by OK. It is set to an empty string when native has no url, and it stays null
     * when no button JSON was parsed, in which case the OK listener is never attached.
     */
    private String urlAlertNativeData;
    private ScrollView scrollView;
    /**
     * Set from button.ok in onCreateView and read again in onClick; it stays 0 when that key is
     * absent, and then the OK button is also hidden.
     */
    private int btnOKData;
    private CheckBox checkBoxShowToday;
    private Button btnClose;
    private GamotaPreferencesHelper preferenceHelper;
    /**
     * Key under which the do-not-show-today flag and its timestamp are stored; it stays null if
     * the JSON has no alertID.
     */
    private String alertID;

    /**
     * Arguments go through a Bundle so the framework can recreate the fragment with the same data;
     * onCreate must read back exactly these two keys.
     */
    public static PopupFragment NewInstance(String jsonStringData, String actionType) {

        Bundle args = new Bundle();
        args.putString("jsonStringData", jsonStringData);
        args.putString("actionType", actionType);
        PopupFragment fragment = new PopupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Bundle is only guaranteed when the fragment was built through NewInstance.
        Bundle args = getArguments();
        jsonStringData = args.getString("jsonStringData");
        actionType = args.getString("actionType");
        // Must be set before onCreateView, which reads the saved language through it, and before
        // the checkbox listener writes through it.
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);

    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    // The onCreateView method is called when Fragment should create its View object hierarchy,
    // either dynamically or via XML layout inflation.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached to the container here (false); the fragment manager adds it
        // itself.
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert, container, false);
        ButterKnife.bind(this, mParent);
        tvAlertNativeContent = ButterKnife.findById(mParent, R.id.tvAlertNativeContent);
        dialogButtonOK = ButterKnife.findById(mParent, R.id.dialogButtonOK);
        dialogButtonCancel = ButterKnife.findById(mParent, R.id.dialogButtonCancel);
        dialogButton = ButterKnife.findById(mParent, R.id.dialogButton);
        scrollView = ButterKnife.findById(mParent, R.id.scrollView);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        btnClose.setOnClickListener(this);

        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);

        String alertData = jsonStringData;
        if (!TextUtils.isEmpty(alertData)) {
            try {
                JSONObject alertJSObject = new JSONObject(alertData);
                if (alertJSObject != null) {

                    if (alertJSObject.has("alertID")) {
                        alertID = alertJSObject.getString("alertID");
                    }
                    // The checkbox is visible only when isNotShowToday is present and true; a
                    // missing key or false hides it.
                    if (alertJSObject.has("isNotShowToday")) {
                        boolean isNotShowToday = alertJSObject.getBoolean("isNotShowToday");
                        if (isNotShowToday) {
                            checkBoxShowToday.setVisibility(View.VISIBLE);
                        } else {
                            checkBoxShowToday.setVisibility(View.GONE);
                        }
                    } else {
                        checkBoxShowToday.setVisibility(View.GONE);
                    }

                    // Tracking the open, filling the text and wiring the buttons and the checkbox
                    // all happen only when a non-empty native value is present. Otherwise the
                    // views keep their layout defaults.
                    if (alertJSObject.has("native")) {
                        String alertNative = alertJSObject.getString("native");
                        if (alertNative != null && !TextUtils.isEmpty(alertNative)) {

                            FirebaseTracking.trackPopupOpen(mContext, encryptedPreferences, "popup_native");

                            tvAlertNativeContent.setVisibility(View.VISIBLE);
                            dialogButton.setVisibility(View.VISIBLE);

                            // native holds a nested JSON string, so it is parsed a second time.
                            // title, content and button are read with getString, so a missing key
                            // throws into the catch below and leaves the popup half filled, with
                            // the open already tracked.
                            JSONObject alertNativeJSObject = new JSONObject(alertNative);
                            String alertNativeTitle = alertNativeJSObject.getString("title");
                            String alertNativeContent = alertNativeJSObject.getString("content");
                            // The title is shown as the close button's text.
                            btnClose.setText(alertNativeTitle);
                            tvAlertNativeContent.setText(alertNativeContent);

                            String buttonAlert = alertNativeJSObject.getString("button");
                            if (!TextUtils.isEmpty(buttonAlert)) {
                                JSONObject buttonAlertJSObject = new JSONObject(buttonAlert);
                                // Each button is visible only when its flag equals exactly 1; any
                                // other number or a missing key hides it. Example:
                                // {"ok":1,"cancel":0} shows OK and hides Cancel.
                                if (buttonAlertJSObject.has("ok")) {
                                    btnOKData = buttonAlertJSObject.getInt("ok");
                                    if (btnOKData == 1) {
                                        dialogButtonOK.setVisibility(View.VISIBLE);
                                    } else {
                                        dialogButtonOK.setVisibility(View.GONE);
                                    }
                                } else {
                                    dialogButtonOK.setVisibility(View.GONE);
                                }

                                if (buttonAlertJSObject.has("cancel")) {
                                    int btnCancel = buttonAlertJSObject.getInt("cancel");
                                    if (btnCancel == 1) {
                                        dialogButtonCancel.setVisibility(View.VISIBLE);
                                    } else {
                                        dialogButtonCancel.setVisibility(View.GONE);
                                    }
                                } else {
                                    dialogButtonCancel.setVisibility(View.GONE);
                                }

                                if (alertNativeJSObject.has("url")) {
                                    urlAlertNativeData = alertNativeJSObject.getString("url");
                                } else {
                                    urlAlertNativeData = "";
                                }
                                // OK and Cancel get their listeners only inside this block, so
                                // with an empty button string neither responds to clicks.
                                dialogButtonOK.setOnClickListener(this);
                                dialogButtonCancel.setOnClickListener(this);

                            }

                            // Ticking the box stores the flag and the current timestamp under
                            // alertID, then closes the host activity; unticking does nothing.
                            checkBoxShowToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                    if (isChecked) {
                                        preferenceHelper.setIsNotShowToday(alertID, true);
                                        preferenceHelper.setTimeNotShowToday(alertID, Util.getTimeStamp());
                                        getActivity().finish();
                                    }
                                }
                            });
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Applies the saved language to the context after the view is built.
        Util.setLanguage(getContext(), preferenceHelper.getLang());

        return mParent;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // With an ok flag of 1 and a non-empty URL, the click is tracked and the URL opens in the
        // default browser. In every OK case the activity is finished unless actionType is
        // check-update. Example: check-update with a URL opens the browser and leaves the popup's
        // activity open.
        if (viewId == R.id.dialogButtonOK) {
            if (btnOKData == 1) {
                if (!TextUtils.isEmpty(urlAlertNativeData)) {
                    FirebaseTracking.trackPopupClick(mContext, encryptedPreferences, "popup_native");
                    Util.openDefaultBrowser(getContext(), urlAlertNativeData);
                }
                if (!actionType.equals("check-update"))
                    getActivity().finish();
            } else {
                if (!actionType.equals("check-update"))
                    getActivity().finish();

            }
        } else if (viewId == R.id.dialogButtonCancel || viewId == R.id.com_gamota_btnClose) {
            // Cancel and the close button always log a close and finish, whatever the action type.
            FirebaseTracking.trackPopupClose(mContext, encryptedPreferences, "popup_native");
            getActivity().finish();
        }
    }
}
