/*
 * Shows a popup alert whose body is a web page, using the web view fields and initWebView
 * inherited from BaseWebViewFragment. The JSON passed to NewInstance is read in onCreate and
 * parsed in onCreateView. There, alertID and isNotShowToday drive the "don't show today" checkbox,
 * and the nested webview object supplies the page URL and the title shown on the back button.
 * Checking the box saves the choice under alertID and closes the host activity, and so does the
 * close button.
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

import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseWebViewFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertWebviewFragment extends BaseWebViewFragment implements View.OnClickListener {
    private String TAG = AlertWebviewFragment.class.getSimpleName();
    private FirebaseAnalytics mFirebaseAnalytics;

    private String jsonStringData;
    private String actionType;

    private ImageButton btnClose;
    private CheckBox checkBoxShowToday;

    private String alertID;

    @Override
    public String initTag() {
        return TAG;
    }

    /**
     * Stores both strings in the fragment arguments so they survive recreation. onCreate relies on
     * these arguments being present.
     */
    public static AlertWebviewFragment NewInstance(String jsonStringData,String actionType) {
        Bundle args = new Bundle();
        args.putString("jsonStringData", jsonStringData);
        args.putString("actionType", actionType);
        AlertWebviewFragment fragment = new AlertWebviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No preferences helper is set up here; the preferenceHelper used later is the inherited
     * field.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        jsonStringData = args.getString("jsonStringData");
        actionType = args.getString("actionType");

    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert_webview, container, false);
        ButterKnife.bind(this, mParent);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // These inherited view fields are filled before initWebView runs further down.
        mWebView = ButterKnife.findById(mParent, R.id.webView);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        btnBack = ButterKnife.findById(mParent, R.id.btnBack);
        btnClose.setOnClickListener(this);
        checkBoxShowToday = ButterKnife.findById(mParent,R.id.com_gamota_checkbox_show_today);
        final String data = jsonStringData;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject alertJSObject = new JSONObject(data);
                if (alertJSObject != null) {
                    if (alertJSObject.has("alertID")) {
                        alertID = alertJSObject.getString("alertID");
                    }
                    // The checkbox is shown only when isNotShowToday is present and true, and
                    // hidden otherwise.
                    if(alertJSObject.has("isNotShowToday")){
                        boolean isNotShowToday = alertJSObject.getBoolean("isNotShowToday");
                        if(isNotShowToday){
                            checkBoxShowToday.setVisibility(View.VISIBLE);
                        }else{
                            checkBoxShowToday.setVisibility(View.GONE);
                        }
                    }else{
                        checkBoxShowToday.setVisibility(View.GONE);
                    }
                    // The webview value is parsed as its own object, and both title and url are
                    // required. If either is missing, getString throws, which skips the page load,
                    // the checkbox listener and popup_open tracking.
                    if (alertJSObject.has("webview")) {
                        String alertWeview = alertJSObject.getString("webview");
                        if (!TextUtils.isEmpty(alertWeview)) {
                            JSONObject alertWebviewJSObject = new JSONObject(alertWeview);
                            String alertTitle = alertWebviewJSObject.getString("title");
                            String alertWebviewUrl = alertWebviewJSObject.getString("url");
                            initWebView(false, alertWebviewUrl, "normal");
                            // The checkbox listener is attached only on this path. Without a valid
                            // webview object, checking the box has no effect.
                            setCheckBoxShowToday();
                            // The alert title is shown as the back button's text.
                            btnBack.setText(alertTitle);
                            GMOFBEventTracking.trackPopup(mFirebaseAnalytics, "popup_open", "webview");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Applied after the view is built, whatever the JSON contained.
        Util.setLanguage(getContext(), preferenceHelper.getLang());
        return mParent;
    }

    /**
     * Only checking acts; unchecking is ignored. It stores true and Util.getTimeStamp() under
     * alertID, then closes the host activity.
     */
    private void setCheckBoxShowToday(){
        checkBoxShowToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    preferenceHelper.setIsNotShowToday(alertID,true);
                    preferenceHelper.setTimeNotShowToday(alertID,Util.getTimeStamp());
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    /**
     * Only the close button uses this listener. It logs popup_close with type webview and finishes
     * the host activity.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.com_gamota_btnClose) {
            GMOFBEventTracking.trackPopup(mFirebaseAnalytics, "popup_close", "webview");
            getActivity().finish();
        }
    }
}
