/*
 * Hosts the login, register, forgot password, support and language screens behind a TabHost whose
 * own tab strip is hidden and driven by five custom buttons. The starting tab comes from the index
 * passed to NewInstance, and each button click updates that index, restyles the buttons and
 * switches the tab. Every tab change runs one fragment transaction that detaches the tab fragments
 * already present and adds or reattaches only the one whose tag matches. Detached screens stay in
 * the fragment manager and are reused on the next switch. When the fragment is destroyed while the
 * login index is current, it posts a close event on the event bus.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.DummyTabContent;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.ui.BaseFragment;

public final class EntryFragment extends BaseFragment implements TabHost.OnTabChangeListener, View.OnClickListener {

    private Button btnTabLogin;
    private Button btnTabRegister;
    private Button btnTabForgotPassword;
    private Button btnTabSupport;
    private Button btnTabLanguage;
    private Button tvTermOfSevice;
    private TabHost tabHost;

    /**
     * Index 0 to 4 of the selected tab, in the order the tabs are created. It also decides whether
     * onDestroy posts the close event.
     */
    private int viewPagerCurentItem;

    @Override
    public void initVariables() {
    }

    @Override
    public void loadData() {

    }

    /**
     * Stores the starting tab index in the arguments; onCreate relies on them being present.
     */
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
        // Defaults to 0, the login tab, when the key is missing.
        viewPagerCurentItem = args.getInt("viewPagerCurentItem", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mParent = inflater.inflate(R.layout.com_gamota_fragment_entry, container, false);

        ButterKnife.bind(this, mParent);
        btnTabLogin = ButterKnife.findById(mParent, R.id.btnTabUserInfo);
        btnTabRegister = ButterKnife.findById(mParent, R.id.btnTabPayment);
        btnTabForgotPassword = ButterKnife.findById(mParent, R.id.btnTabForgotPassword);
        btnTabSupport = ButterKnife.findById(mParent, R.id.btnTabSupport);
        btnTabLanguage = ButterKnife.findById(mParent, R.id.btnTabLanguage);
        tabHost = ButterKnife.findById(mParent, R.id.tabhost);
        tvTermOfSevice = ButterKnife.findById(mParent, R.id.tvTermOfSevice);

        // Underlines the whole string, from 0 to its length, so it reads as a link. A tap opens
        // the terms URL held in preferences.
        String term = mContext.getString(R.string.com_gamota_term);
        SpannableString content = new SpannableString(term);
        content.setSpan(new UnderlineSpan(), 0, term.length(), 0);
        tvTermOfSevice.setText(content);
        tvTermOfSevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openDefaultBrowser(getContext(), GamotaPreferencesHelper.getInstance().getTerms());
            }
        });
        initTabHost();

        setLanguage(preferenceHelper.getLang());
        return mParent;
    }

    /**
     * setup() must run before any tab is added because this TabHost is not inside a TabActivity.
     * INVISIBLE hides the built-in tab strip but keeps its space in the layout.
     */
    private void initTabHost() {
        tabHost.setup();
        TabWidget tabWidget = tabHost.getTabWidget();
        tabWidget.setVisibility(View.INVISIBLE);
        tabHost.setOnTabChangedListener(this);
        // These tags must equal the fragment tags used in onTabChanged, since the tab ID is
        // matched against them. The creation order fixes the indices 0 to 4.
        createTab("login", "Login");
        createTab("register", "Register");
        createTab("forgotpassword", "Forgot Password");
        createTab("support", "Support");
        createTab("language", "Language");
        btnTabLogin.setOnClickListener(this);
        btnTabRegister.setOnClickListener(this);
        btnTabForgotPassword.setOnClickListener(this);
        btnTabSupport.setOnClickListener(this);
        btnTabLanguage.setOnClickListener(this);

        // Values outside 0 to 4 select no button, leaving all buttons with their layout
        // backgrounds.
        if (viewPagerCurentItem == 0) {
            tabLoginActive();
        } else if (viewPagerCurentItem == 1) {
            tabRegisterActive();
        } else if (viewPagerCurentItem == 2) {
            tabForgotPasswordActive();
        } else if (viewPagerCurentItem == 3) {
            tabSupportActive();
        } else if (viewPagerCurentItem == 4) {
            tabLanguageActive();
        }
    }

    /**
     * Tab content comes from DummyTabContent; the real screens are placed into R.id.realtabcontent
     * by onTabChanged.
     */
    private void createTab(String tag, String name) {
        TabHost.TabSpec specTab = tabHost.newTabSpec(tag);
        specTab.setIndicator(name);
        specTab.setContent(new DummyTabContent(mContext));
        tabHost.addTab(specTab);
    }

    /**
     * Resets all five buttons so that, after a tab...Active call, only one shows the selected
     * background.
     */
    private void tabUnSelected() {
        btnTabLogin.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabRegister.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabForgotPassword.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabLanguage.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
    }

    /**
     * Each tab...Active method clears all buttons, switches the TabHost to a fixed index and then
     * marks its own button. That index must match the createTab order.
     */
    private void tabLoginActive() {
        tabUnSelected();
        tabHost.setCurrentTab(0);
        btnTabLogin.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    private void tabRegisterActive() {
        tabUnSelected();
        tabHost.setCurrentTab(1);
        btnTabRegister.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    private void tabForgotPasswordActive() {
        tabUnSelected();
        tabHost.setCurrentTab(2);
        btnTabForgotPassword.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    private void tabSupportActive() {
        tabUnSelected();
        tabHost.setCurrentTab(3);
        btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    private void tabLanguageActive() {
        tabUnSelected();
        tabHost.setCurrentTab(4);
        btnTabLanguage.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    /**
     * Reads the last selected index, so the close event goes out only if login was the current tab
     * at destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewPagerCurentItem == 0) {
            EventBus.getDefault().post("close_login_view", "CloseLoginViewSuccess");
        }
    }

    /**
     * Looks up existing screens by tag. For example, switching to "register" detaches any present
     * login, forgot password, support or language fragment. It then adds a new RegisterFragment
     * under "register", or reattaches the old one, all in one commit. A fresh instance is built
     * for every tag on each call, but it is only used when needed.
     */
    @Override
    public void onTabChanged(String tabID) {
        setLanguage(preferenceHelper.getLang());
        FragmentManager fragmentManager = getFragmentManager();
        LoginFragment loginFragment = (LoginFragment) fragmentManager.findFragmentByTag("login");
        RegisterFragment registerFragment = (RegisterFragment) fragmentManager.findFragmentByTag("register");
        BrowserFragment forgotPasswordFragment = (BrowserFragment) fragmentManager.findFragmentByTag("forgotpassword");
        SupportFragment supportFragment = (SupportFragment) fragmentManager.findFragmentByTag("support");
        LanguageFragment languageFragment = (LanguageFragment) fragmentManager.findFragmentByTag("language");

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        attachFragment(fragmentTransaction, loginFragment, new LoginFragment(), tabID, "login");
        attachFragment(fragmentTransaction, registerFragment, new RegisterFragment(), tabID, "register");
        // The forgot password screen is a BrowserFragment built from the URL in preferences and
        // the localized title.
        attachFragment(fragmentTransaction, forgotPasswordFragment,
                BrowserFragment.NewInstance(preferenceHelper.getSupportForgotPassword(), mContext.getString(R.string.com_gamota_forgot), false),
                tabID, "forgotpassword");
        attachFragment(fragmentTransaction, supportFragment, new SupportFragment(), tabID, "support");
        attachFragment(fragmentTransaction, languageFragment, new LanguageFragment(), tabID, "language");
        fragmentTransaction.commit();
    }

    /**
     * Detaches the found fragment first, so only the matching tag ends up attached. Tags are
     * compared ignoring case. newObject is added only when the matching tag has no fragment yet;
     * otherwise it is dropped.
     */
    private void attachFragment(FragmentTransaction fragmentTransaction, Fragment fragment, Fragment newObject, String tabID, String tag) {
        if (fragment != null) {
            fragmentTransaction.detach(fragment);
        }
        if (tabID.equalsIgnoreCase(tag)) {
            if (fragment == null) {
                fragmentTransaction.add(R.id.realtabcontent, newObject, tag);
            } else {
                fragmentTransaction.attach(fragment);
            }
        }
    }

    /**
     * Each button records its index before selecting the tab, so onDestroy sees the latest choice.
     * Here btnTabUserInfo is the login button and btnTabPayment the register button.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btnTabUserInfo) {
            viewPagerCurentItem = 0;
            tabLoginActive();
        } else if (viewId == R.id.btnTabPayment) {
            viewPagerCurentItem = 1;
            tabRegisterActive();
        } else if (viewId == R.id.btnTabForgotPassword) {
            viewPagerCurentItem = 2;
            tabForgotPasswordActive();
        } else if (viewId == R.id.btnTabSupport) {
            viewPagerCurentItem = 3;
            tabSupportActive();
        } else if (viewId == R.id.btnTabLanguage) {
            viewPagerCurentItem = 4;
            tabLanguageActive();
        }
    }
}
