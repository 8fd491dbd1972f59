/*
 * Shows a popup carousel of slides described by a JSON string passed through the fragment
 * arguments. newInstance stores the JSON and action type, onCreate reads them back, and
 * onCreateView binds the views, registers with the event bus and calls createSlide. createSlide
 * turns the alert id, the "not show today" flag and the slide list into SlideModel items for a
 * ViewPager. Page-change callbacks drive handleBanner, which unmasks the focused page and gives it
 * the slide's action, while side pages get clicks that step the pager toward them. Ticking the
 * checkbox or pressing close finishes the host activity.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selrifen.v5.R;
import com.selrifen.v5.adapter.SlideAdapter;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.libs.indicator.CirclePageIndicator;
import com.selrifen.v5.model.SlideModel;
import com.selrifen.v5.tracking.FirebaseTracking;
import com.selrifen.v5.ui.BaseFragment;
import com.selrifen.v5.widget.CarouselTransformer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupSlideFragment extends BaseFragment {

    private static final String ARG_JSON_STRING_DATA = "jsonStringData";
    private static final String ARG_ACTION_TYPE = "actionType";
    private String jsonStringData;
    private String actionType;
    ViewPager mPager;
    CirclePageIndicator indicator;
    ImageButton btnClose;
    private RelativeLayout layoutViewpager;
    /**
     * Index of the focused slide; createSlide resets it from the slide count, the indicator's
     * listener updates it, and scroll callbacks pass it to handleBanner until a page is first
     * selected.
     */
    private int currentPage = 1;
    /**
     * Stays false until the first onPageSelected; until then every scroll callback, including
     * those from the first layout, redraws the masks from currentPage.
     */
    private boolean isSelectedBanner = false;
    /**
     * Read from "alertID"; if the key is absent it stays null and null is passed to the
     * click-limit and show-today preference calls.
     */
    private String alertId;
    ArrayList<SlideModel> slides = new ArrayList<>();
    private CheckBox checkBoxShowToday;
    /**
     * Throttles taps on the focused slide so one burst of taps opens its target only once.
     */
    private SpamClick mSpamClick = new SpamClick();
    private ProgressBar progressBar;

    public PopupSlideFragment() {
    }

    /**
     * The popup JSON text and the action type are stored under ARG_JSON_STRING_DATA and
     * ARG_ACTION_TYPE and read back in onCreate.
     */
    public static PopupSlideFragment newInstance(String jsonStringData, String actionType) {
        PopupSlideFragment fragment = new PopupSlideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_JSON_STRING_DATA, jsonStringData);
        args.putString(ARG_ACTION_TYPE, actionType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            jsonStringData = getArguments().getString(ARG_JSON_STRING_DATA);
            actionType = getArguments().getString(ARG_ACTION_TYPE);
        }
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_popup_slide, container, false);
        ButterKnife.bind(this, mParent);
        EventBus.getDefault().register(this);
        mPager = ButterKnife.findById(mParent, R.id.com_gamota_pager);
        indicator = ButterKnife.findById(mParent, R.id.com_gamota_indicator);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close event is tracked before the host activity finishes.
                FirebaseTracking.trackPopupClose(mContext, encryptedPreferences, "popup_slide");
                getActivity().finish();
            }
        });
        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);
        progressBar = ButterKnife.findById(mParent, R.id.com_gamota_progress_bar);
        layoutViewpager = ButterKnife.findById(mParent, R.id.com_gamota_layout_viewpager);
        // Must run after every view above is found, because it sets the checkbox visibility and
        // configures the pager and indicator.
        createSlide();
        Util.setLanguage(getContext(), preferenceHelper.getLang());
        return mParent;
    }

    /**
     * Invoked through the event bus for posts tagged "LoadBannerSuccess"; the boolean is ignored,
     * so any such post hides the spinner.
     */
    @Subscriber(tag = "LoadBannerSuccess")
    private void onLoadBannerSuccess(boolean load) {
        progressBar.setVisibility(View.GONE);
    }

    private void createSlide() {
        try {
            // Malformed JSON throws here and lands in the catch below, leaving the pager without
            // an adapter and no open event tracked.
            JSONObject jsonObject = new JSONObject(jsonStringData);
            if (jsonObject.has("alertID")) {
                alertId = jsonObject.getString("alertID");
            }
            // The checkbox is shown only when "isNotShowToday" is present and true; a false or
            // missing flag hides it.
            if (jsonObject.has("isNotShowToday")) {
                boolean isNotShowToday = jsonObject.getBoolean("isNotShowToday");
                if (isNotShowToday) {
                    checkBoxShowToday.setVisibility(View.VISIBLE);
                } else checkBoxShowToday.setVisibility(View.GONE);
            } else {
                checkBoxShowToday.setVisibility(View.GONE);
            }

            // "slide" holds JSON text that is parsed a second time; a missing "list" or any item
            // lacking url, openLink or openType throws before setAdapter, so no page is shown.
            if (jsonObject.has("slide")) {
                String slide = jsonObject.getString("slide");
                JSONObject slideObj = new JSONObject(slide);
                JSONArray listSlide = slideObj.getJSONArray("list");
                if (listSlide.length() > 0) {
                    for (int i = 0; i < listSlide.length(); i++) {
                        JSONObject itemObj = listSlide.getJSONObject(i);
                        SlideModel slideModel = new SlideModel();
                        slideModel.setUrl(itemObj.getString("url"));
                        slideModel.setOpenLink(itemObj.getString("openLink"));
                        slideModel.setOpenType(itemObj.getString("openType"));
                        slides.add(slideModel);
                    }

                    SlideAdapter slideAdapter = new SlideAdapter(getContext(), slides);
                    mPager.setAdapter(slideAdapter);

                    // Three or more slides start on the second page so a neighbour shows on each
                    // side; one or two start on the first. For 3 slides currentPage is 1, for 2 it
                    // is 0.
                    if (listSlide.length() > 2) {
                        currentPage = 1;
                    } else currentPage = 0;

                    mPager.setCurrentItem(currentPage);

                    mPager.setClipToPadding(false);
                    //set padding manually, the more you set the padding the more you see of prev & next page
                    int w = getResources().getDisplayMetrics().widthPixels;
                    // Example: on a 1920x1080 screen, if 50 dp converts to 100 px, hImage is 980,
                    // wImage about 1306.7 and padding (1920 - 1306.7) / 2 about 306.7, truncated
                    // to 306 px on each side.
                    int hImage = getResources().getDisplayMetrics().heightPixels - Util.convertDPToPixels(mContext, 50);//image is 4:3
                    double wImage = hImage * 1.3333333333;//approximately 4/3
                    double padding = (w - wImage) / 2;
                    mPager.setPadding((int) padding, 0, (int) padding, 0);

                    //set margin manually, the more you set the margin the more you see of prev & next page
                    mPager.setPageMargin(Util.convertDPToPixels(mContext, 5));

                    // Keeping every page alive keeps their tagged views attached, which
                    // handleBanner needs when it looks them up by tag.
                    mPager.setOffscreenPageLimit(slides.size());
                    mPager.setPageTransformer(false, new CarouselTransformer(getContext()));

                    mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            if (!isSelectedBanner) {
                                handleBanner(currentPage);
                            }
                        }

                        @Override
                        public void onPageSelected(int position) {
                            isSelectedBanner = true;
                            // After the first selection, masks and click targets follow the
                            // selected position instead of currentPage.
                            handleBanner(position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    indicator.setViewPager(mPager);
                    // This listener keeps currentPage in step with the selected page.
                    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            currentPage = position;
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }
                // Runs whenever "slide" exists, even when its list is empty and no adapter was
                // set.
                setCheckBoxShowToday();
                FirebaseTracking.trackPopupOpen(mContext, encryptedPreferences, "popup_slide");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Walks the pager's children and looks up the views tagged "viewParent" + i and "bannerMask" +
     * i, so the adapter's tags must match positions 0 to childCount - 1. The parameter shadows the
     * field, and the focused page's click handler reads the parameter's value.
     */
    private void handleBanner(int currentPage) {
        for (int i = 0; i < mPager.getChildCount(); i++) {
            View viewParent = mPager.findViewWithTag("viewParent" + i);
            RelativeLayout bannerMask = mPager.findViewWithTag("bannerMask" + i);
            if (currentPage == i) {
                bannerMask.setVisibility(View.GONE);
                viewParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that SpamClick judges too close together are dropped.
                        if (mSpamClick.isSpam()){
                            return;
                        }
                        if (slides.size() > 0) {
                            // The click is counted against alertId and tracked before the target
                            // opens.
                            Util.setupClickLimit(preferenceHelper, alertId);
                            FirebaseTracking.trackPopupClick(mContext, encryptedPreferences, "popup_slide");
                            String openType = slides.get(currentPage).getOpenType();
                            // An openType of "link" opens openLink in the default browser; any
                            // other value is posted on the event bus with the tag
                            // "ShowModuleFromPopup". Both paths then finish the activity.
                            if (openType.equals("link")) {
                                Util.openDefaultBrowser(getContext(), slides.get(currentPage).getOpenLink());
                            } else {
                                EventBus.getDefault().post(openType, "ShowModuleFromPopup");
                            }
                            getActivity().finish();
                        }

                    }
                });
            } else {
                bannerMask.setVisibility(View.VISIBLE);
                // Copies i into a local the click handler can capture.
                int j = i;
                viewParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPager.getAdapter() != null) {
                            // Tapping a side page moves one step toward it, not straight to it,
                            // and never past either end. With the current page 2, tapping page 0
                            // moves to page 1.
                            if (j < mPager.getCurrentItem() && mPager.getCurrentItem() != 0) {
                                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                            } else if (j > mPager.getCurrentItem() &&
                                    mPager.getCurrentItem() != mPager.getAdapter().getCount() - 1) {
                                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                            }
                        }

                    }
                });
            }

        }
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
                    preferenceHelper.setIsNotShowToday(alertId, true);
                    preferenceHelper.setTimeNotShowToday(alertId, Util.getTimeStamp());
                    getActivity().finish();
                }
            }
        });
    }
}
