/*
 * Shows an image popup. onCreateView parses the JSON alert from the arguments and loads the image
 * URL into the banner with Picasso. It then makes the banner tappable, so a tap either opens a
 * browser URL or posts a module name on the EventBus. A progress bar shows at the start and hides
 * once the image loads. Banner taps pass through SpamClick, record a click limit and are tracked.
 * Ticking the checkbox stores the do-not-show-today state, and the close button tracks a close;
 * both finish the host activity. Tracking uses the label popup_image.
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

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.picasso.Callback;
import com.selrifen.v5.libs.picasso.Picasso;
import com.selrifen.v5.tracking.FirebaseTracking;
import com.selrifen.v5.ui.BaseWebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupImageFragment extends BaseWebViewFragment implements View.OnClickListener {

    /**
     * Returned by initTag to the base web view fragment.
     */
    private String TAG = PopupImageFragment.class.getSimpleName();

    private long mLastClickTime = 0;

    private String jsonStringData, actionType;

    private ImageView banner;

    private ProgressBar progressBar;

    /**
     * Shared by all banner taps; when its isSpam returns true, a tap is dropped before any
     * tracking or navigation.
     */
    private SpamClick mSpamClick = new SpamClick();

    private ImageButton btnClose;

    private CheckBox checkBoxShowToday;

    private GamotaPreferencesHelper preferenceHelper;

    private String alertID;

    /**
     * Both strings go into the Bundle; onCreate must read back exactly these keys.
     */
    public static PopupImageFragment NewInstance(String jsonStringData, String actionType) {

        Bundle args = new Bundle();
        args.putString("jsonStringData", jsonStringData);
        args.putString("actionType", actionType);
        PopupImageFragment fragment = new PopupImageFragment();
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
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert_image, container, false);

        ButterKnife.bind(this, mParent);
        banner = ButterKnife.findById(mParent, R.id.banner);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        btnClose.setOnClickListener(this);
        progressBar = ButterKnife.findById(mParent, R.id.progressBar);
        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);

        // Shown before loading starts, and only Picasso's onSuccess hides it. On a load error, or
        // when there is no usable image URL, it stays visible.
        progressBar.setVisibility(View.VISIBLE);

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
                    // image holds a nested JSON string that is parsed again; an empty or missing
                    // value skips the image, the banner listener and the checkbox listener.
                    if (alertJSObject.has("image")) {
                        String alertImage = alertJSObject.getString("image");
                        if (!TextUtils.isEmpty(alertImage)) {
                            // Declared final so the banner listener can read openType and openLink
                            // from it when tapped later.
                            final JSONObject alertImageJSObject = new JSONObject(alertImage);
                            if (alertImageJSObject.has("url")) {
                                // The URL is trimmed, so a URL of only spaces counts as empty, and
                                // then nothing is loaded, tracked or made tappable.
                                String alertImageUrl = alertImageJSObject.getString("url").trim();
                                if (!TextUtils.isEmpty(alertImageUrl)) {
                                    FirebaseTracking.trackPopupOpen(mContext, encryptedPreferences, "popup_image");
                                    // Loading runs in the background; the callback only toggles
                                    // the progress bar.
                                    Picasso.with(getContext()).load(alertImageUrl).into(banner, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                        }
                                    });
                                    banner.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (mSpamClick.isSpam()) return;
                                            // The click limit is recorded and the tap tracked
                                            // before the openType check, so this happens even when
                                            // no navigation follows.
                                            Util.setupClickLimit(preferenceHelper, alertID);
                                            FirebaseTracking.trackPopupClick(mContext, encryptedPreferences, "popup_image");

                                            try {
                                                // With openType "link", openLink opens in the
                                                // browser; any other value is posted on the EventBus
                                                // with the tag ShowModuleFromPopup. The activity
                                                // finishes in both cases. With no openType, the tap
                                                // is only tracked and the popup stays open.
                                                if (alertImageJSObject.has("openType")) {
                                                    String openType = alertImageJSObject.getString("openType");
                                                    if (openType.equals("link")) {
                                                        // openLink is read with getString, so a link type
                                                        // without it throws into the catch below, and the
                                                        // activity is not finished.
                                                        String openLink = alertImageJSObject.getString("openLink");
                                                        Util.openDefaultBrowser(getContext(), openLink);
                                                    } else {
                                                        EventBus.getDefault().post(openType, "ShowModuleFromPopup");
                                                    }
                                                    getActivity().finish();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                }

                            }
                            // Wired for any non-empty image value, even one without a usable url.
                            setCheckBoxShowToday();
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

    /**
     * Ticking stores the flag and the current timestamp under alertID, then finishes the activity;
     * unticking leaves the preferences unchanged.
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
        // Only the close button is registered with this listener; banner taps use their own
        // listener.
        if (viewId == R.id.com_gamota_btnClose) {
            FirebaseTracking.trackPopupClose(mContext, encryptedPreferences, "popup_image");
            getActivity().finish();
        }
    }
}
