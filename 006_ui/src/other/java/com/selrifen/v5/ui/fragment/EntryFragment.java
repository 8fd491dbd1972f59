/*
 * Hosts the login and register tabs in a pager linked to a tab strip, and opens on the page index
 * passed at creation. That starting index decides whether closing posts the "close_login_view"
 * event, not the page the user later selects. The close button and onDestroy share the
 * closeLoginPosted flag, so one instance posts that event at most once.
 */
package com.selrifen.v5.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrifen.v5.SelriFen;
import com.selrifen.v5.R;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.ui.BaseFragment;

public final class EntryFragment extends BaseFragment  {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Start page from the arguments, 0 for login and 1 for register; it is not updated when the
     * user switches tabs.
     */
    private int viewPagerCurentItem;
    private ImageButton btnClose;
    private ImageButton btnSupport;
    private TextView tvBuild;
    private ImageView ivLogo;
    /**
     * Set by the close button so that onDestroy does not post the same event a second time.
     */
    private boolean closeLoginPosted;

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    public static EntryFragment NewInstance(int viewPagerCurentItem) {
        Bundle args = new Bundle();
        args.putInt("viewPagerCurentItem", viewPagerCurentItem);
        EntryFragment fragment = new EntryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        viewPagerCurentItem = args.getInt("viewPagerCurentItem", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_entry, container, false);
        ButterKnife.bind(this, mParent);
        viewPager = ButterKnife.findById(mParent, R.id.com_gamota_pager);
        tabLayout = ButterKnife.findById(mParent, R.id.com_gamota_tabs);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btn_close);
        btnSupport = ButterKnife.findById(mParent, R.id.com_gamota_btn_help);
        ivLogo = ButterKnife.findById(mParent, R.id.com_gamota_logo);
        tvBuild = ButterKnife.findById(mParent, R.id.com_gamota_tv_build);
        // The logo is shown only in landscape orientation.
        int orientation = getResources().getConfiguration().orientation;

        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivLogo.setVisibility(View.VISIBLE);
        }
        else {
            ivLogo.setVisibility(View.GONE);
        }

        tvBuild.setText("SelriFen-G 5.1.30p8");

        EntryFragment.EntryPagerAdapter adapterViewPager = new EntryFragment.EntryPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(adapterViewPager);
        // The page is selected before the listener is added, so the build label's first visibility
        // comes from the layout, not from onPageSelected.
        viewPager.setCurrentItem(viewPagerCurentItem);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The build label appears only on the register page, index 1.
                if(position == 1) {
                    tvBuild.setVisibility(View.VISIBLE);
                }
                else {
                    tvBuild.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Linking after the adapter is set lets the tab strip take its titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SDK callback is notified first, then the event is posted for the login tab,
                // then the activity closes. onDestroy then does not post it again.
                if(SelriFen.getInstance().sdkCallback != null) {
                    SelriFen.getInstance().sdkCallback.onCloseLoginView();
                }

                if(viewPagerCurentItem == 0) {
                    EventBus.getDefault().post("close_login_view", "CloseLoginViewSuccess");
                    closeLoginPosted = true;
                }

                getActivity().finish();
            }
        });

        // The help button starts hidden, so its handler runs only once something else makes it
        // visible.
        btnSupport.setVisibility(View.GONE);
        btnSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelp(false, R.menu.menu_support);

            }
        });


        return mParent;
    }
    private class EntryPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Titles are resolved when the adapter is built, and the array's length fixes the page
         * count at two.
         */
        private final String[] TITLES = {getString(R.string.com_gamota_login), getString(R.string.com_gamota_register)};

        public EntryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the register page; each call builds a new fragment,
            // since the state adapter may drop pages and ask for them again.
            if (position == 0){
                Log.i("test", "0");
                return LoginFragment.newInstance();
            } else{
                Log.i("test", "1");
                return RegisterFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on any destroy, including back navigation, but posts nothing on a configuration
        // change or when the close button has already posted.
        if(viewPagerCurentItem == 0 && !closeLoginPosted && !getActivity().isChangingConfigurations()) {
            EventBus.getDefault().post("close_login_view", "CloseLoginViewSuccess");
        }
    }
}
