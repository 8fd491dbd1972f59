/*
 * Hosts a user area whose tabs are driven by a column of custom buttons rather than the TabHost's
 * own tab strip. A click, or the index passed to NewInstance, runs a tabXActive method that
 * resizes the button column, sets the highlight and selects the matching TabHost index. TabHost
 * then calls onTabChanged, which detaches every child fragment and adds or reattaches only the one
 * whose tag matches the tab name. The selected index is kept in viewPagerCurentItem and posted on
 * EventBus after each change. Whether the News, Event and GC tabs are offered depends on flags
 * read from preferenceHelper.
 */
package com.selrifen.v5.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.DummyTabContent;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.ui.BaseFragment;

public class UserFragment extends BaseFragment implements TabHost.OnTabChangeListener, View.OnClickListener {

    /**
     * Index of the selected tab, 0 to 5, in the order initTabHost adds the tabs: info, topup,
     * news, event, gc, support.
     */
    private int viewPagerCurentItem;
    /**
     * Read from the arguments in onCreate and passed on only to the top-up child fragment; it is
     * null if the key was never set.
     */
    private String packageID;

    private TabHost tabHost;

    private FrameLayout frTabVertical;

    private Button btnTabUserInfo;
    private Button btnTabNews;
    private Button btnTabEvent;
    private Button btnTabGC;
    private Button btnTabSupport;
    private Button btnTabPayment;
    private Button btnLogout;

    /**
     * Callers must create the fragment through this factory, because onCreate reads both values
     * back from getArguments().
     */
    public static UserFragment NewInstance(int currentItem, String packageID) {
        Bundle args = new Bundle();
        // Supply num input as an argument.
        args.putInt("viewPagerCurentItem", currentItem);
        args.putString("packageID", packageID);
        UserFragment fr = new UserFragment();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing key falls back to 0, which opens the user info tab.
        viewPagerCurentItem = args.getInt("viewPagerCurentItem", 0);
        packageID = args.getString("packageID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_user, container, false);
        ButterKnife.bind(this, mParent);
        //registry event:
        EventBus.getDefault().register(this);

        btnTabUserInfo = ButterKnife.findById(mParent, R.id.btnTabUserInfo);
        btnTabPayment = ButterKnife.findById(mParent, R.id.btnTabPayment);
        btnTabNews = ButterKnife.findById(mParent, R.id.btnTabNews);
        btnTabEvent = ButterKnife.findById(mParent, R.id.btnTabEvent);
        btnTabGC = ButterKnife.findById(mParent, R.id.btnTabGC);
        btnTabSupport = ButterKnife.findById(mParent, R.id.btnTabSupport);
        btnLogout = ButterKnife.findById(mParent, R.id.btnLogout);
        tabHost=ButterKnife.findById(mParent, R.id.tabhost);

        frTabVertical = ButterKnife.findById(mParent, R.id.frTabVertical);

        // initTabHost must run after every findById above, since it adds listeners to the buttons
        // and may change their width and text.
        initTabHost();
        checkShowTab();
        setLanguage(preferenceHelper.getLang());

        return mParent;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }


    private void initTabHost() {
        // setup() is needed before addTab when the TabHost is taken from a layout rather than from
        // a TabActivity.
        tabHost.setup();
        TabWidget tabWidget = tabHost.getTabWidget();
        // The built-in tab strip is hidden, so the buttons bound above are the only way to switch
        // tabs.
        tabWidget.setVisibility(View.INVISIBLE);

        // The listener is set before any tab is added, so onTabChanged already runs for "info"
        // when TabHost selects the first tab added.
        tabHost.setOnTabChangedListener(this);

        // The order of these calls fixes the indices that setCurrentTab uses later: info is 0,
        // topup 1, news 2, event 3, gc 4, support 5.
        createTab("info", "UserInfo");
        createTab("topup", "Top Up");
        createTab("news", "News");
        createTab("event", "Event");
        createTab("gc", "GC");
        createTab("support", "Support");

        btnTabUserInfo.setOnClickListener(this);
        btnTabPayment.setOnClickListener(this);
        btnTabNews.setOnClickListener(this);
        btnTabEvent.setOnClickListener(this);
        btnTabGC.setOnClickListener(this);
        btnTabSupport.setOnClickListener(this);
        btnLogout.setOnClickListener(this);

        // Tabs 2 to 4 open only when their preference flag is on; otherwise a long toast is shown
        // and TabHost stays on tab 0. Any value outside 0 to 5 selects no tab here.
        if (viewPagerCurentItem==0){
            tabUserInfoActive();
        }else if (viewPagerCurentItem==1){
            tabPaymentActive();
        }else if (viewPagerCurentItem==2){
            if (preferenceHelper.getFloatButtonNewsStatus()){
                tabNewsActive();
            } else {
                Toast.makeText(getContext(), "Module News chưa được thiết lập!", Toast.LENGTH_LONG).show();
            }
        }else if (viewPagerCurentItem==3){
            if (preferenceHelper.getFloatButtonEventStatus()){
                tabEventActive();
            } else {
                Toast.makeText(getContext(), "Module Event chưa được thiết lập!", Toast.LENGTH_LONG).show();
            }
        }else if (viewPagerCurentItem==4){
            if (preferenceHelper.getFloatButtonGCStatus()){
                tabGCActive();
            } else {
                Toast.makeText(getContext(), "Module GC chưa được thiết lập!", Toast.LENGTH_LONG).show();
            }
        }else if (viewPagerCurentItem==5){
            tabSupportActive();
        }

        // The index is posted even when the requested tab was refused above.
        checkCurrentTab(viewPagerCurentItem);
    }



    /**
     * GONE rather than INVISIBLE, so a disabled module leaves no empty slot in the button column.
     */
    private void checkShowTab(){
        if(preferenceHelper.getFloatButtonNewsStatus()){
            btnTabNews.setVisibility(View.VISIBLE);
        }else {
            btnTabNews.setVisibility(View.GONE);
        }

        if(preferenceHelper.getFloatButtonEventStatus()){
            btnTabEvent.setVisibility(View.VISIBLE);
        }else {
            btnTabEvent.setVisibility(View.GONE);
        }

        if(preferenceHelper.getFloatButtonGCStatus()){
            btnTabGC.setVisibility(View.VISIBLE);
        }else {
            btnTabGC.setVisibility(View.GONE);
        }
    }



    /**
     * Takes a width in pixels and gives the column weight 0, so the column keeps this exact width
     * instead of sharing space by weight.
     */
    private void setupSizeTab(int width){
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 0);
        frTabVertical.setLayoutParams(params);
        frTabVertical.requestLayout();
    }

    private void createTab(String name, String indicator){
        TabHost.TabSpec specTab = tabHost.newTabSpec(name);
        specTab.setIndicator(indicator);
        // DummyTabContent only fills the slot TabHost requires; the real page is a child fragment
        // placed in R.id.realtabcontent by onTabChanged.
        specTab.setContent(new DummyTabContent(mContext));
        tabHost.addTab(specTab);
    }

    /**
     * Resets the six tab buttons to the unselected background; the logout button is not included
     * because it is never highlighted.
     */
    private void tabUnSelected(){
        btnTabUserInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabPayment.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabGC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
    }


    /**
     * Every tabXActive method follows the same order: set or clear the labels, set the column
     * width, run trackInfoView, reset all backgrounds, select the TabHost index, then highlight
     * one button. Resetting before highlighting leaves exactly one tab button marked.
     */
    private void tabUserInfoActive(){
        setTextFromTab();
        // Tabs with labels use a 160 dp column; News, Event and GC clear the labels and narrow it
        // to 60 dp.
        setupSizeTab(Util.convertDPToPixels(getContext(), 160));
        trackInfoView(0);
        tabUnSelected();
        // If tab 0 is already current, TabHost does not call onTabChanged again, so the child
        // fragment is not rebuilt.
        tabHost.setCurrentTab(0);
        btnTabUserInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    private void tabPaymentActive(){
        setTextFromTab();
        setupSizeTab(Util.convertDPToPixels(getContext(), 160));
        trackInfoView(1);
        tabUnSelected();
        tabHost.setCurrentTab(1);
        btnTabPayment.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }


    /**
     * This one and the Event and GC versions clear all labels, the logout label included, before
     * narrowing the column.
     */
    private void tabNewsActive(){
        removeTextFromTab();
        setupSizeTab(Util.convertDPToPixels(getContext(), 60));
        trackInfoView(2);
        tabUnSelected();
        tabHost.setCurrentTab(2);
        btnTabNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    private void tabEventActive(){
        removeTextFromTab();
        setupSizeTab(Util.convertDPToPixels(getContext(), 60));
        trackInfoView(3);
        tabUnSelected();
        tabHost.setCurrentTab(3);
        btnTabEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    private void tabGCActive(){
        removeTextFromTab();
        setupSizeTab(Util.convertDPToPixels(getContext(), 60));
        trackInfoView(4);
        tabUnSelected();
        tabHost.setCurrentTab(4);
        btnTabGC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    private void tabSupportActive(){
        setTextFromTab();
        setupSizeTab(Util.convertDPToPixels(getContext(), 160));
        trackInfoView(5);
        tabUnSelected();
        tabHost.setCurrentTab(5);
        btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    private void removeTextFromTab(){
        btnTabUserInfo.setText("");
        btnTabPayment.setText("");
        btnTabNews.setText("");
        btnTabEvent.setText("");
        btnTabGC.setText("");
        btnTabSupport.setText("");
        btnLogout.setText("");
    }

    /**
     * Restores the labels that removeTextFromTab cleared; the GC label is a literal string rather
     * than a resource.
     */
    private void setTextFromTab(){
        btnTabUserInfo.setText(mContext.getString(R.string.com_gamota_tab_user_info));
        btnTabPayment.setText(mContext.getString(R.string.com_gamota_tab_user_recharge));
        btnTabNews.setText(mContext.getString(R.string.com_gamota_tab_user_news));
        btnTabEvent.setText(mContext.getString(R.string.com_gamota_tab_user_event));
        btnTabGC.setText("GC");
        btnTabSupport.setText(mContext.getString(R.string.com_gamota_tab_user_support));
        btnLogout.setText(mContext.getString(R.string.com_gamota_logout));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onTabChanged(String tabId) {
        // The language is applied again on each switch, before the new child page is attached.
        setLanguage(preferenceHelper.getLang());

        // All six candidates are looked up first so that a single transaction can detach the old
        // page and show the new one.
        FragmentManager fm = getChildFragmentManager();

        // These tags are the tab names from initTabHost. The lookup goes through
        // getChildFragmentManager, since R.id.realtabcontent lies inside this fragment's view.
        UserProfileFragment userProfileFragment = (UserProfileFragment) fm.findFragmentByTag("info");
        UserGooglePaymentFragment userGooglePaymentFragment = (UserGooglePaymentFragment) fm.findFragmentByTag("topup");
        BrowserFragment browserNewsFragment = (BrowserFragment) fm.findFragmentByTag("news");
        BrowserFragment browserEventFragment = (BrowserFragment) fm.findFragmentByTag("event");
        BrowserFragment browserGCFragment = (BrowserFragment) fm.findFragmentByTag("gc");
        UserSupportFragment userSupportFragment = (UserSupportFragment) fm.findFragmentByTag("support");

        // attachFragment builds a fresh instance for every tab on each change, but only the
        // instance whose tag equals tabId is added; the others are dropped unused.
        FragmentTransaction ft = fm.beginTransaction();

        attachFragment(ft, userProfileFragment, new UserProfileFragment(), tabId, "info");
        attachFragment(ft, userGooglePaymentFragment, UserGooglePaymentFragment.NewInstance(packageID), tabId, "topup");
        attachFragment(ft, browserNewsFragment, BrowserFragment.NewInstance(preferenceHelper.getFloatButtonNewsLink(), mContext.getString(R.string.v6_com_gamota_header_title_news), false), tabId, "news");
        attachFragment(ft, browserEventFragment, BrowserFragment.NewInstance(preferenceHelper.getFloatButtonEventLink(), mContext.getString(R.string.v6_com_gamota_header_title_event), false), tabId, "event");
        attachFragment(ft, browserGCFragment, BrowserFragment.NewInstance(preferenceHelper.getFloatButtonGCLink(), "Giftcode", false), tabId, "gc");
        attachFragment(ft, userSupportFragment, new UserSupportFragment(), tabId, "support");

        // Nothing is shown until this commit, which applies all detach, attach and add operations
        // together.
        ft.commit();
    }

    /**
     * Any fragment that already exists is detached first. The fragment for tabId is then
     * reattached if it exists, or newFragment is added under tag fragmName. Example: switching to
     * "news" the first time detaches "info" and adds a new BrowserFragment tagged "news";
     * switching back reattaches the stored "info" fragment instead of creating one.
     */
    private void attachFragment(FragmentTransaction ft, Fragment currentFragm, Fragment newFragment, String tabId, String fragmName){
        if (currentFragm != null) {
            ft.detach(currentFragm);
        }

        // The comparison ignores case, so the tags passed here must match the tab names given in
        // initTabHost apart from case.
        if (tabId.equalsIgnoreCase(fragmName)) {
            if (currentFragm == null) {
                ft.add(R.id.realtabcontent, newFragment, fragmName);
            } else {
                ft.attach(currentFragm);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab branch stores the index before calling the matching tabXActive method, then
        // posts it on EventBus.
        int id = v.getId();
        if (id == R.id.btnTabUserInfo) {
            viewPagerCurentItem=0;
            tabUserInfoActive();

            checkCurrentTab(viewPagerCurentItem);
        } else if (id == R.id.btnTabPayment) {
            viewPagerCurentItem=1;
            tabPaymentActive();

            checkCurrentTab(viewPagerCurentItem);
        } else if (id == R.id.btnTabNews) {
            viewPagerCurentItem=2;
            tabNewsActive();

            checkCurrentTab(viewPagerCurentItem);
        } else if (id == R.id.btnTabEvent) {
            viewPagerCurentItem=3;
            tabEventActive();

            checkCurrentTab(viewPagerCurentItem);
        } else if (id == R.id.btnTabGC) {
            viewPagerCurentItem=4;
            tabGCActive();

            checkCurrentTab(viewPagerCurentItem);
        } else if (id == R.id.btnTabSupport) {
            viewPagerCurentItem=5;
            tabSupportActive();

            checkCurrentTab(viewPagerCurentItem);
        } else if (id == R.id.btnLogout) {
            // Logout only opens a confirmation dialog; nothing happens until the user presses OK.
            logout();
        }
    }

    /**
     * Posts the index under the tag "UserCurrentTab", so only subscribers registered for that tag
     * receive it.
     */
    private void checkCurrentTab(int index){
        EventBus.getDefault().post(index, "UserCurrentTab");
    }

    private void logout(){
        // One listener serves both dialog buttons and tells them apart by the which argument.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // The event is posted before finish(), while the hosting activity still
                        // exists.
                        EventBus.getDefault().post(true, "EventLogout");
                        getActivity().finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The dialog cannot be cancelled with the back key or an outside tap, so the user must
        // choose OK or Cancel.
        builder.setCancelable(false);
        builder.setMessage(Util.getStringFromResource(mContext, R.string.com_gamota_logout_confirm))
                .setPositiveButton(Util.getStringFromResource(mContext, R.string.ok), dialogClickListener)
                .setNegativeButton(Util.getStringFromResource(mContext, R.string.cancel), dialogClickListener).show();
    }

    /**
     * position is not used; createLoginResult runs only when the encrypted "isLogin" flag is true,
     * and that flag defaults to false when absent.
     */
    private void trackInfoView(int position){
        if(encryptedPreferences.getBoolean("isLogin", false)) {
            createLoginResult();
        }
    }
}
