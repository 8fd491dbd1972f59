/*
 * Shows a full-screen web popup. NewInstance stores the JSON alert data, an action type and an
 * HTML string in the arguments. onCreateView then sets the checkbox label from the saved language,
 * parses the JSON, loads the fullscreen URL through the inherited initWebView and wires the
 * do-not-show-today checkbox. The web view callback records a click limit for the alert through
 * Util.setupClickLimit. Ticking the checkbox stores the flag and the time under alertID, and the
 * close button tracks a close; both finish the host activity. Tracking uses the label
 * popup_fullscreen.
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
import android.widget.ScrollView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.listener.WebviewCallback;
import com.selrifen.v5.tracking.FirebaseTracking;
import com.selrifen.v5.ui.BaseWebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupFullScreenFragment extends BaseWebViewFragment implements View.OnClickListener {

    /**
     * Returned by initTag to the base web view fragment.
     */
    private String TAG = PopupFullScreenFragment.class.getSimpleName();

    private ImageButton btnClose;

    private CheckBox checkBoxShowToday;

    private String jsonStringData, actionType;

    private String htmlData;

    private ScrollView scrollView;

    private GamotaPreferencesHelper preferenceHelper;

    private String alertID;

    /**
     * Three strings go into the Bundle; onCreate must read back exactly these keys.
     */
    public static PopupFullScreenFragment NewInstance(String jsonStringData, String actionType, String htmlData) {

        Bundle args = new Bundle();
        args.putString("jsonStringData", jsonStringData);
        args.putString("actionType", actionType);
        args.putString("htmlData", htmlData);
        PopupFullScreenFragment fragment = new PopupFullScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        jsonStringData = args.getString("jsonStringData");
        actionType = args.getString("actionType");
        htmlData = args.getString("htmlData");
        // Must be ready before onCreateView, which reads the language through it at the start.
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);

    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert_fullscreen, container, false);
        ButterKnife.bind(this, mParent);
        // mWebView and mProgressBar are base-class fields, assigned here so they are set before
        // initWebView is called below.
        mWebView = ButterKnife.findById(mParent, R.id.webView);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        scrollView = ButterKnife.findById(mParent, R.id.scrollView);
        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);
        btnClose.setOnClickListener(this);


        // The checkbox label is set in code: Vietnamese when the saved language is "vi", English
        // for any other value.
        if(preferenceHelper.getLang().equals("vi")){
            checkBoxShowToday.setText("Không hiển thị hôm nay");
        }else{
            checkBoxShowToday.setText("Do not show today");
        }

        String alertData = jsonStringData;
        if (!TextUtils.isEmpty(alertData)) {
            try {
                JSONObject alertJSObject = new JSONObject(alertData);
                if (alertJSObject != null) {
                    if (alertJSObject.has("alertID")) {
                        alertID = alertJSObject.getString("alertID");
                    }
                    // The checkbox is visible only when isNotShowToday is present and true.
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
                    // Only a non-empty fullscreen value leads to loading the page, wiring the
                    // checkbox and tracking the open; without one the checkbox has no listener.
                    if (alertJSObject.has("fullscreen")) {
                        String alertFullscreen = alertJSObject.getString("fullscreen");
                        if (!TextUtils.isEmpty(alertFullscreen)) {
                            // fullscreen holds a nested JSON string. Its url is read with
                            // getString, so a missing url throws into the catch before the web
                            // view is set up.
                            JSONObject alertWebviewJSObject = new JSONObject(alertFullscreen);
                            String alertWebviewUrl = alertWebviewJSObject.getString("url");
                            // onClickFullscreen records a click limit for this alertID through
                            // Util.setupClickLimit; the Boolean it receives is not read.
                            initWebView(false, alertWebviewUrl, "fullscreen", new WebviewCallback() {
                                @Override
                                public void onClickFullscreen(Boolean data) {
                                    Util.setupClickLimit(preferenceHelper, alertID);
                                }
                            });
                            // Attached only after initWebView, so an exception above leaves the
                            // checkbox without a listener.
                            setCheckBoxShowToday();

                            FirebaseTracking.trackPopupOpen(mContext, encryptedPreferences, "popup_fullscreen");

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
     * Ticking stores the flag and the current timestamp under alertID, then finishes the activity;
     * unticking leaves the preferences unchanged. If the JSON had no alertID, the key is still
     * null when this runs.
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

    @Override
    public String initTag() {
        return TAG;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Only the close button is registered with this listener, so its id is the only one
        // handled.
        if (viewId == R.id.com_gamota_btnClose) {
            FirebaseTracking.trackPopupClose(mContext, encryptedPreferences, "popup_fullscreen");
            getActivity().finish();
        }
    }

}
