/*
 * Builds a two-page ViewPager with a TabLayout whose tabs carry custom icon-and-label views, and
 * keeps those labels' colors and icons in step with the shown page. The starting page is an int
 * that NewInstance stores in the arguments, onCreate reads, and onCreateView applies once the
 * views exist. Both the initial setup and every page selection go through setupTab1 or setupTab2,
 * which send a tracking call and restyle both labels, so tabLabel1 and tabLabel2 must be assigned
 * before either runs. mParent, mContext and encryptedPreferences are inherited from BaseFragment.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.adapter.InfomationPagerAdapter;
import butterknife.ButterKnife;
import com.selrifen.v5.tracking.FirebaseTracking;
import com.selrifen.v5.ui.BaseFragment;

/**
 * Two-tab pager, news then events, opening on the tab given in the arguments.
 */
public class InfomationFragment extends BaseFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private InfomationPagerAdapter infomationPagerAdapter;
    /**
     * Its length of 2 sets the adapter's page count and the offscreen limit; index 0 and 1 must
     * match the getTabAt calls and the switch cases below.
     */
    private String[] tabTitles = new String[]{"Tin tức", "Sự kiện"};
    private TextView tabLabel1, tabLabel2;
    /**
     * Stays 0 until onCreate overwrites it from the arguments.
     */
    private int positionTab = 0;

    public InfomationFragment() {
        // Required empty public constructor
    }

    /**
     * positionTab 0 opens the news tab; any other value opens the events tab.
     */
    public static InfomationFragment NewInstance(int positionTab) {
        Bundle args = new Bundle();
        // The key must match the one read in onCreate, or getInt falls back to 0 and the news tab
        // opens.
        args.putInt("positionTab", positionTab);
        InfomationFragment fragment = new InfomationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("sdkdev_hu1", "ok");
        Bundle args = getArguments();
        // Expects arguments set by NewInstance; with the empty constructor alone, getArguments()
        // returns null here.
        positionTab = args.getInt("positionTab");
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
        // Inflate the layout for this fragment
        mParent = inflater.inflate(R.layout.com_gamota_fragment_infomation, container, false);
        ButterKnife.bind(this, mParent);
        tabLayout = ButterKnife.findById(mParent, R.id.com_gamota_tab_layout);
        viewPager = ButterKnife.findById(mParent, R.id.com_gamota_view_pager);
        Log.e("sdkdev_hu", "ok");
        initTabLayout();
        return mParent;
    }

    private void initTabLayout() {
        // Passes the child fragment manager, the page count of 2, the titles and the hosting
        // activity.
        infomationPagerAdapter = new InfomationPagerAdapter(getChildFragmentManager(), tabTitles.length, tabTitles, getActivity());

        viewPager.setAdapter(infomationPagerAdapter);
        // The limit equals the tab count, so both pages stay alive when switching.
        viewPager.setOffscreenPageLimit(tabTitles.length);

        // Registered before the start tab is applied, so a page change made by setupStartMenu also
        // reaches this listener.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist; each selection restyles both labels and records a
                // tracking event.
                switch (position) {
                    case 0:
                        setupTab1();
                        break;
                    case 1:
                        setupTab2();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // setupWithViewPager recreates the tabs from the adapter, so the custom views must be
        // attached after this call.
        tabLayout.setupWithViewPager(viewPager);

        // Inflated without a parent and then attached through setCustomView; getTabAt(0) and
        // getTabAt(1) rely on the tabs setupWithViewPager created just above.
        View newsTabView = getLayoutInflater().inflate(R.layout.com_gamota_custom_tab, null, false);
        tabLabel1 = newsTabView.findViewById(R.id.com_gamota_tab_label_1);
        // The leading spaces keep the text clear of the left drawable.
        tabLabel1.setText("  Tin tức");
        tabLabel1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_com_gamota_light_infomation_tab_news, 0, 0, 0);
        tabLayout.getTabAt(0).setCustomView(newsTabView);

        View eventTabView = getLayoutInflater().inflate(R.layout.com_gamota_custom_tab_2, null, false);
        tabLabel2 = eventTabView.findViewById(R.id.com_gamota_tab_label_2);
        tabLabel2.setText("  Sự kiện");
        tabLabel2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_com_gamota_light_infomation_tab_event, 0, 0, 0);
        tabLayout.getTabAt(1).setCustomView(eventTabView);

        // set tab in start
        setupStartMenu();
    }

    /**
     * Applies the starting tab's styling and tracking and moves the pager to it.
     */
    private void setupStartMenu() {
        // Only 0 picks the news tab: positionTab 1, or any other value such as 5, takes the else
        // branch. Calling setupTab directly matters for page 0, where setCurrentItem(0) leaves the
        // pager on its current item and no onPageSelected fires.
        if (positionTab == 0) {
            setupTab1();
            viewPager.setCurrentItem(0);
        } else {
            setupTab2();
            viewPager.setCurrentItem(1);
        }
    }

    private void setupTab1() {
        // tracking
        FirebaseTracking.trackNewsShow(mContext, encryptedPreferences);

        // Both labels are set on every call, so one is in the selected color and icon and the
        // other in the default, whatever the previous state was.
        setColorTab1(R.color.com_gamota_color_tab_selected);
        setColorTab2(R.color.com_gamota_color_tab_default);
        tabLabel1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_com_gamota_light_infomation_tab_news_selected, 0, 0, 0);
        tabLabel2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_com_gamota_light_infomation_tab_event, 0, 0, 0);
    }

    private void setupTab2() {

        // tracking
        FirebaseTracking.trackEventShow(mContext, encryptedPreferences);

        // Mirrors setupTab1 with the selected and default roles swapped.
        setColorTab1(R.color.com_gamota_color_tab_default);
        setColorTab2(R.color.com_gamota_color_tab_selected);
        tabLabel1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_com_gamota_light_infomation_tab_news, 0, 0, 0);
        tabLabel2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_com_gamota_light_infomation_tab_event_selected, 0, 0, 0);
    }

    /**
     * Turns a color resource id into a color through mContext, so it needs the fragment to have a
     * context when called.
     */
    private void setColorTab1(@ColorRes int color) {
        tabLabel1.setTextColor(ContextCompat.getColor(mContext, color));
    }

    private void setColorTab2(@ColorRes int color) {
        tabLabel2.setTextColor(ContextCompat.getColor(mContext, color));
    }
}
