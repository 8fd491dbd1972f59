package com.selrifen.v5.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.ui.fragment.WebviewFragment;

/**
 * Pages of the information screen: page 0 shows the news link, page 1 the event link, each in a
 * web view without a toolbar (the tab shows the title).
 */
public class InfomationPagerAdapter extends FragmentPagerAdapter {

    private int count;
    private String[] titles;
    private GamotaPreferencesHelper preferenceHelper;

    public InfomationPagerAdapter(FragmentManager fm, int count, String[] titles, Activity activity) {
        super(fm);
        this.count = count;
        this.titles = titles;
        this.preferenceHelper = GamotaPreferencesHelper.getInstance().init(activity);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return WebviewFragment.NewInstance(preferenceHelper.getFloatButtonNewsLink(), titles[position], false);
        }
        return WebviewFragment.NewInstance(preferenceHelper.getFloatButtonEventLink(), titles[position], false);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
