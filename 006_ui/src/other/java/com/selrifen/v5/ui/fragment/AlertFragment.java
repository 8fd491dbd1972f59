/*
 * Shows an alert described by a JSON string from the fragment arguments, together with an action
 * type that changes what the OK button does. onCreate reads both arguments and the preferences
 * helper. onCreateView parses the JSON, fills the title and body, and picks which buttons and
 * which "not today" checkbox are visible. It stores the alert ID, the OK flag and the link in
 * fields, and onClick reads them later, so a tap only works after the view is built. Closing
 * always finishes the hosting activity rather than removing the fragment alone.
 */
package com.selrifen.v5.ui.fragment;

import android.content.Intent;
import android.net.Uri;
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
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertFragment extends BaseFragment implements View.OnClickListener {
    private String jsonStringData;
    /**
     * Compared with "check-update" when OK is tapped; with that value OK never closes the screen.
     */
    private String actionType;

    private GamotaPreferencesHelper preferenceHelper;
    private TextView tvAlertNativeContent;
    private TextView alertTitle;
    private Button dialogButtonOK;
    private Button dialogButtonCancel;
    private LinearLayout dialogButton;
    private ScrollView scrollView;
    /**
     * Link opened by OK; empty or null makes OK skip the launch.
     */
    private String urlAlertNativeData;
    /**
     * Stays 0 unless the button object sets it; only the value 1 both shows OK and lets it open
     * the link.
     */
    private int btnOKData;
    private String alertID;
    private CheckBox checkBoxShowToday;

    private long mLastClickTime = 0;

    /**
     * Both values go into the argument bundle so onCreate can read them back when the fragment is
     * re-created.
     */
    public static AlertFragment NewInstance(String jsonStringData, String actionType) {
        Bundle args = new Bundle();
        args.putString("jsonStringData", jsonStringData);
        args.putString("actionType", actionType);
        AlertFragment fragment = new AlertFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        jsonStringData = args.getString("jsonStringData");
        actionType = args.getString("actionType");
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert, container, false);
        ButterKnife.bind(this, mParent);
        tvAlertNativeContent = ButterKnife.findById(mParent, R.id.tvAlertNativeContent);
        alertTitle = ButterKnife.findById(mParent, R.id.alertTitle);
        dialogButtonOK = ButterKnife.findById(mParent, R.id.dialogButtonOK);
        dialogButtonCancel = ButterKnife.findById(mParent, R.id.dialogButtonCancel);
        dialogButton = ButterKnife.findById(mParent, R.id.dialogButton);
        scrollView = ButterKnife.findById(mParent, R.id.scrollView);
        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);

        // Expected shape: {"alertID":"a1","isNotShowToday":true,"native":...}, where native holds
        // title, content, url and a button object such as {"ok":1,"cancel":0}. A JSONException
        // stops parsing at that point: views set before it keep their new state and later ones
        // keep the layout's.
        if (!TextUtils.isEmpty(jsonStringData)) {
            try {
                JSONObject alertJSObject = new JSONObject(jsonStringData);

                if(alertJSObject != null) {
                    if(alertJSObject.has("alertID")) {
                        alertID = alertJSObject.getString("alertID");
                    }
                    // The checkbox is shown only when the flag is present and true; a missing or
                    // false flag hides it.
                    if(alertJSObject.has("isNotShowToday")) {
                        boolean isNotShowToday = alertJSObject.getBoolean("isNotShowToday");
                        if(isNotShowToday) {
                            checkBoxShowToday.setVisibility(View.VISIBLE);
                        }
                        else {
                            checkBoxShowToday.setVisibility(View.GONE);
                        }
                    }
                    else {
                        checkBoxShowToday.setVisibility(View.GONE);
                    }


                    if(alertJSObject.has("native")) {
                        // The native value is read as text and then parsed again as its own JSON
                        // object below.
                        String alertNative = alertJSObject.getString("native");
                        if (alertNative != null) {
                            if (TextUtils.isEmpty(alertNative) == false) {
                                //native content exist
                                tvAlertNativeContent.setVisibility(View.VISIBLE);
                                dialogButton.setVisibility(View.VISIBLE);

                                JSONObject alertNativeJSObject = new JSONObject(alertNative);
                                // title, content and button are read with getString, so a missing
                                // key throws and ends parsing before the buttons and listeners are
                                // set up.
                                String alertNativeTitle = alertNativeJSObject.getString("title");
                                String alertNativeContent = alertNativeJSObject.getString("content");

                                alertTitle.setText(alertNativeTitle);
                                tvAlertNativeContent.setText(alertNativeContent);

                                String buttonAlert = alertNativeJSObject.getString("button");
                                if (TextUtils.isEmpty(buttonAlert) == false) {
                                    JSONObject buttonAlertJSObject = new JSONObject(buttonAlert);

                                    // Example: {"ok":1,"cancel":1} shows both buttons; {"ok":2} or
                                    // no "ok" key hides OK, and a missing "cancel" hides Cancel.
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


                                    // Click handlers are attached only here, so when the button
                                    // value is empty neither button reacts to taps.
                                    dialogButtonOK.setOnClickListener(this);
                                    dialogButtonCancel.setOnClickListener(this);
                                }


                                // Checking the box stores the choice under this alert ID and
                                // closes at once; unchecking does nothing.
                                checkBoxShowToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                        if(isChecked) {
                                            preferenceHelper.setIsNotShowToday(alertID, true);
                                            getActivity().finish();
                                        }
                                    }
                                });

                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mParent;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // With flag 1, OK first launches the link through a VIEW intent when one is set, then
        // closes. With any other flag it only closes. Under "check-update" neither branch closes,
        // so the notice stays open after the link is opened.
        if (id == R.id.dialogButtonOK) {
            if (btnOKData == 1) {
                if (TextUtils.isEmpty(urlAlertNativeData) == false) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAlertNativeData));
                    startActivity(i);
                }

                if(!actionType.equals("check-update")) {
                    getActivity().finish();
                }

            } else {
                if(!actionType.equals("check-update")) {
                    getActivity().finish();
                }
            }
        } else if (id == R.id.dialogButtonCancel) {
            // Cancel closes whatever the action type.
            getActivity().finish();
        }

    }

    /**
     * Both hooks required by the base class are empty; all setup happens in onCreate and
     * onCreateView.
     */
    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }
}
