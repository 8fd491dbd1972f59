/*
 * Shows a popup alert built from a JSON string: an image banner loaded over the network, a close
 * button and an optional "don't show today" checkbox. NewInstance packs the JSON and an action
 * type into the arguments, onCreate reads them back, and onCreateView parses the JSON, starts the
 * image load and wires the click handlers. A banner tap posts a module number on the event bus or
 * opens a browser link, depending on the alert's openType, and then closes the host activity.
 * Checking the box saves the alert ID and a timestamp in preferences before closing. Dismissal
 * always finishes the host activity, not just the fragment.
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
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.picasso.Callback;
import com.selrifen.v5.libs.picasso.Picasso;
import com.selrifen.v5.ui.BaseWebViewFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertImageFragment extends BaseWebViewFragment implements View.OnClickListener {
    private String TAG = AlertImageFragment.class.getSimpleName();
    private FirebaseAnalytics mFirebaseAnalytics;

    private long mLastClickTime = 0;
    /**
     * Guards the banner click listener against repeated taps.
     */
    private SpamClick mSpamClick = new SpamClick();

    private GamotaPreferencesHelper preferenceHelper;

    private ImageView banner;
    /**
     * Raw alert JSON taken from the arguments and parsed only in onCreateView.
     */
    private String jsonStringData;
    private String actionType;
    private ImageButton btnClose;
    private CheckBox checkBoxShowToday;

    /**
     * Preference key for the "don't show today" choice. It stays null when the JSON has no
     * alertID, and the checkbox listener still uses it then.
     */
    private String alertID;

    private ProgressBar progressBar;

    @Override
    public String initTag() {
        return TAG;
    }

    /**
     * Stores both strings in the fragment arguments, so they survive the system recreating the
     * fragment. onCreate relies on these arguments being present.
     */
    public static AlertImageFragment NewInstance(String jsonStringData,String actionType) {
        Bundle args = new Bundle();
        args.putString("jsonStringData", jsonStringData);
        args.putString("actionType", actionType);
        AlertImageFragment fragment = new AlertImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        jsonStringData = args.getString("jsonStringData");
        actionType = args.getString("actionType");
        // The helper is needed for the language in onCreateView and for saving the checkbox
        // choice.
        this.preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert_image, container, false);
        ButterKnife.bind(this, mParent);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        banner = ButterKnife.findById(mParent, R.id.banner);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        btnClose.setOnClickListener(this);
        progressBar = ButterKnife.findById(mParent, R.id.progressBar);
        checkBoxShowToday = ButterKnife.findById(mParent,R.id.com_gamota_checkbox_show_today);
        // The spinner starts visible and is hidden only when the image loads successfully. With no
        // usable image URL it stays visible.
        progressBar.setVisibility(View.VISIBLE);
        final String data = jsonStringData;
        // Null or empty JSON leaves only the close button and spinner, and the checkbox keeps its
        // layout visibility.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject alertJSObject = new JSONObject(data);
                if (alertJSObject != null) {
                    if (alertJSObject.has("alertID")) {
                        alertID = alertJSObject.getString("alertID");
                    }
                    // The checkbox is shown only when isNotShowToday is present and true; a
                    // missing key or false hides it. A value that is not a boolean throws and
                    // skips the rest of the parsing.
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
                    // The image value is read back as a string and parsed again. This works
                    // whether it is a nested object or a JSON-encoded string of one, e.g.
                    // {"image":{"url":"..."}}.
                    if (alertJSObject.has("image")) {
                        String alertImage = alertJSObject.getString("image");
                        if (!TextUtils.isEmpty(alertImage)) {
                            final JSONObject alertImageJSObject = new JSONObject(alertImage);
                            if (alertImageJSObject.has("url")) {
                                // Because of trim(), a URL of only spaces counts as empty, and
                                // then no image load, popup_open event or banner handler is set
                                // up.
                                final String alertImageUrl = alertImageJSObject.getString("url").trim();
                                if (!TextUtils.isEmpty(alertImageUrl)) {
                                    GMOFBEventTracking.trackPopup(mFirebaseAnalytics, "popup_open", "image");
                                    // Picasso loads asynchronously. Success hides the spinner,
                                    // while any load failure closes the whole activity, so the
                                    // popup is never left showing an empty banner.
                                    Picasso.with(getContext()).load(alertImageUrl).into(banner, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            getActivity().finish();
                                        }
                                    });
                                    banner.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Taps that mSpamClick flags are dropped before any
                                            // tracking or navigation.
                                            if (mSpamClick.isSpam()) {
                                                return;
                                            }
                                            GMOFBEventTracking.trackPopup(mFirebaseAnalytics, "popup_click", "image");
                                            try {
                                                // Without openType the tap is tracked, but nothing
                                                // opens and the popup stays. Codes gc, ne and ev
                                                // post 4, 2 and 3 to ShowModuleFromPopupImage
                                                // subscribers. "link" opens openLink in the browser,
                                                // but a missing openLink throws before finish, so
                                                // the popup stays. Any other code just closes.
                                                if (alertImageJSObject.has("openType")) {
                                                    String openType = alertImageJSObject.getString("openType");
                                                    switch (openType) {
                                                        case "gc":
                                                            EventBus.getDefault().post(Integer.valueOf(4), "ShowModuleFromPopupImage");
                                                            break;
                                                        case "ne":
                                                            EventBus.getDefault().post(Integer.valueOf(2), "ShowModuleFromPopupImage");
                                                            break;
                                                        case "ev":
                                                            EventBus.getDefault().post(Integer.valueOf(3), "ShowModuleFromPopupImage");
                                                            break;
                                                        case "link":
                                                            String openLink = alertImageJSObject.getString("openLink");
                                                            Util.openDefaultBrowser(getContext(), openLink);
                                                            break;
                                                        default:
                                                            break;

                                                    }
                                                    // Reached after every openType branch, including
                                                    // unknown codes, so the activity closes right after
                                                    // the event or browser call.
                                                    getActivity().finish();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                }
                            }
                           // The listener is attached whenever a non-empty image value exists,
                           // even if its url is missing or blank. Without it, checking the box
                           // does nothing.
                           setCheckBoxShowToday();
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
     * Only the close button uses this listener. It logs popup_close with type image and finishes
     * the host activity.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.com_gamota_btnClose) {
            GMOFBEventTracking.trackPopup(mFirebaseAnalytics, "popup_close", "image");
            getActivity().finish();
        }

    }
}
