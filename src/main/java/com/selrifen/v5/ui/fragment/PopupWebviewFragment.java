/*
 * Shows a popup web page described by a JSON string from the fragment arguments. NewInstance
 * stores the JSON and action type, onCreate reads them, and onCreateView binds the views and
 * parses the JSON. It reads "alertID" and the show-today flag, then a nested "webview" object
 * whose url is loaded through initWebView and whose title becomes btnBack's text. An optional
 * nested "button" object decides whether the close button shows. Ticking the checkbox or pressing
 * close finishes the host activity.
 */
package com.selrifen.v5.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.listener.WebviewCallback;
import com.selrifen.v5.tracking.FirebaseTracking;
import com.selrifen.v5.ui.BaseWebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupWebviewFragment extends BaseWebViewFragment implements View.OnClickListener {
    /**
     * Returned by initTag.
     */
    private String TAG = PopupWebviewFragment.class.getSimpleName();
    private String jsonStringData;
    private String actionType;
    private CheckBox checkBoxShowToday;
    private String alertID;
    private ImageButton btnClose;

    /**
     * These keys must match the ones onCreate reads back.
     */
    public static PopupWebviewFragment NewInstance(String data, String actionType) {
        Bundle bundle = new Bundle();
        bundle.putString("jsonStringData", data);
        bundle.putString("actionType", actionType);
        PopupWebviewFragment fragment = new PopupWebviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are used without a null check, so the fragment must be created through
        // NewInstance.
        Bundle bundle = getArguments();
        jsonStringData = bundle.getString("jsonStringData");
        actionType = bundle.getString("actionType");
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert_webview, container, false);
        ButterKnife.bind(this, mParent);
        mWebView = ButterKnife.findById(mParent, R.id.webView);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        btnBack = ButterKnife.findById(mParent, R.id.btnBack);
        btnClose.setOnClickListener(this);
        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);
        String alertData = jsonStringData;
        // Null or empty data skips all parsing, so the checkbox and close button keep their layout
        // defaults and no page loads.
        if (!TextUtils.isEmpty(alertData)) {
            JSONObject alertJSObject;
            try {
                alertJSObject = new JSONObject(alertData);
                if (alertJSObject != null) {
                    if (alertJSObject.has("alertID")) {
                        alertID = alertJSObject.getString("alertID");
                    }
                    if (alertJSObject.has("isNotShowToday")) {
                        boolean isNotShowToday = alertJSObject.getBoolean("isNotShowToday");
                        if (isNotShowToday) {
                            checkBoxShowToday.setVisibility(View.VISIBLE);
                        } else checkBoxShowToday.setVisibility(View.GONE);
                    } else {
                        checkBoxShowToday.setVisibility(View.GONE);
                    }
                    // "webview" holds JSON text that is parsed again; a missing "title" or "url"
                    // throws, which skips loading, the checkbox listener and open tracking.
                    if (alertJSObject.has("webview")) {
                        String alertWeview = alertJSObject.getString("webview");
                        if (!TextUtils.isEmpty(alertWeview)) {
                            JSONObject alertWebviewJSObject = new JSONObject(alertWeview);
                            String alertTitle = alertWebviewJSObject.getString("title");
                            String alertWebviewUrl = alertWebviewJSObject.getString("url");
                            // Loads the url in "normal" mode; the fullscreen callback does
                            // nothing.
                            initWebView(false, alertWebviewUrl, "normal", new WebviewCallback() {
                                @Override
                                public void onClickFullscreen(Boolean aBoolean) {

                                }
                            });
                            // The checkbox listener is attached only when a webview object was
                            // parsed.
                            setCheckBoxShowToday();
                            btnBack.setText(alertTitle);
                            FirebaseTracking.trackPopupOpen(mContext, encryptedPreferences, "popup_webview");
                            // The close button shows only when button.cancel equals 1; any other
                            // value or a missing "cancel" hides it, and a missing or empty
                            // "button" leaves it as laid out.
                            if (alertWebviewJSObject.has("button")) {
                                String buttonAlert = alertWebviewJSObject.getString("button");
                                if (!TextUtils.isEmpty(buttonAlert)) {
                                    JSONObject buttonAlertJSObject = new JSONObject(buttonAlert);
                                    if (buttonAlertJSObject.has("cancel")) {
                                        int btnCancel = buttonAlertJSObject.getInt("cancel");
                                        if (btnCancel == 1) {
                                            btnClose.setVisibility(View.VISIBLE);
                                        } else btnClose.setVisibility(View.GONE);
                                    } else btnClose.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Util.setLanguage(getContext(), preferenceHelper.getLang());
        return mParent;
    }

    /**
     * Checking the box stores the alert's not-today flag with the current timestamp and closes the
     * popup; unchecking does nothing.
     */
    private void setCheckBoxShowToday() {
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

    /**
     * Shared click handler; only the close button's id is acted on, tracking the close before
     * finishing the activity.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.com_gamota_btnClose) {
            FirebaseTracking.trackPopupClose(mContext, encryptedPreferences, "popup_webview");
            getActivity().finish();
        }
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public String initTag() {
        return TAG;
    }
}
