/*
 * Hosts five sign-in screens behind a TabHost whose own tab strip is hidden, with five separate
 * buttons driving it instead. A button click records the position in viewPagerCurentItem, restyles
 * the buttons and calls setCurrentTab. The resulting tab change swaps the matching fragment into
 * the content area by tag. Positions 0 to 4 map to login, register, forgot password, support and
 * language, in the order the tabs are created. When the fragment is destroyed while position 0 is
 * current, a close event is posted on the event bus.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.DummyTabContent;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.ui.BaseFragment;

public final class EntryFragment extends BaseFragment implements TabHost.OnTabChangeListener, View.OnClickListener {
    private Button btnTabLogin;
    private Button btnTabRegister;
    private Button btnTabForgotPassword;
    private Button btnTabSupport;
    private Button btnTabLanguage;

    /**
     * Current tab position, 0 to 4. It is first read from the arguments, then updated on each
     * button click, and checked again in onDestroy.
     */
    private int viewPagerCurentItem;

    private TabHost tabHost;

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
        // Defaults to 0, the login tab, when the key is absent.
        viewPagerCurentItem = args.getInt("viewPagerCurentItem", 0);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_entry, container, false);
        ButterKnife.bind(this, mParent);
        btnTabLogin = ButterKnife.findById(mParent, R.id.btnTabUserInfo);
        btnTabRegister = ButterKnife.findById(mParent, R.id.btnTabPayment);
        btnTabForgotPassword = ButterKnife.findById(mParent, R.id.btnTabForgotPassword);
        btnTabSupport = ButterKnife.findById(mParent, R.id.btnTabSupport);
        btnTabLanguage = ButterKnife.findById(mParent, R.id.btnTabLanguage);
        tabHost = ButterKnife.findById(mParent, R.id.tabhost);
        initTabHost();
        setLanguage(preferenceHelper.getLang());
        return mParent;
    }

    /**
     * The tab widget is made invisible because the buttons replace it, and each tab gets
     * placeholder content because the real screens are fragments. The change listener is
     * registered before the tabs are added, so selections made while adding also reach
     * onTabChanged. A starting position outside 0 to 4 activates none of the buttons.
     */
    private void initTabHost() {

        tabHost.setup();
        TabWidget tabWidget = tabHost.getTabWidget();
        tabWidget.setVisibility(View.INVISIBLE);
        tabHost.setOnTabChangedListener(this);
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

    private void createTab(String tag, String name) {
        TabHost.TabSpec specTab;
        specTab = tabHost.newTabSpec(tag);
        specTab.setIndicator(name);
        specTab.setContent(new DummyTabContent(mContext));
        tabHost.addTab(specTab);
    }

    /**
     * Resets all five buttons so each tab-activating method can then mark exactly one button as
     * selected.
     */
    private void tabUnSelected() {
        btnTabLogin.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabRegister.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabForgotPassword.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabLanguage.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
    }

    private void tabLoginActive() {
        tabUnSelected();
        // Index 0 is the first tab created, tagged "login"; the other activating methods follow
        // the same creation order.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checks the last position chosen, so the event is posted only if the login tab was the
        // one showing.
        if (viewPagerCurentItem == 0) {
            EventBus.getDefault().post("close_login_view", "CloseLoginViewSuccess");
        }
    }


    /**
     * Rebuilds the content area for the newly selected tab in one transaction. Every fragment
     * already present is detached, and only the one whose tag equals tabID is added or reattached.
     * The casts require each tag to be used only by its matching fragment type. The stored
     * language is reapplied on every change.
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
        // The forgot-password screen is a browser page built from the stored address, with its
        // close button hidden.
        attachFragment(fragmentTransaction, forgotPasswordFragment,  BrowserFragment.NewInstance(preferenceHelper.getSupportForgotPassword(), mContext.getString(R.string.com_gamota_forgot), false), tabID, "forgotpassword");
        attachFragment(fragmentTransaction, supportFragment, new SupportFragment(), tabID, "support");
        attachFragment(fragmentTransaction, languageFragment, new LanguageFragment(), tabID, "language");

        fragmentTransaction.commit();
    }

    /**
     * Example: for tabID "support" and tag "login", an existing login fragment is only detached.
     * For tag "support", a missing fragment is added to realtabcontent from newObject, while an
     * existing one is detached and then attached again within the same transaction. The tag
     * comparison ignores case, and newObject is used only in the add case.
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

    @Override
    public void onClick(View v) {
        // Button ids map to positions 0 to 4 in the same order as initTabHost.
        int id = v.getId();
        if (id == R.id.btnTabUserInfo) {
            viewPagerCurentItem = 0;
            tabLoginActive();
        } else if (id == R.id.btnTabPayment) {
            viewPagerCurentItem = 1;
            tabRegisterActive();
        } else if (id == R.id.btnTabForgotPassword) {
            viewPagerCurentItem = 2;
            tabForgotPasswordActive();
        } else if (id == R.id.btnTabSupport) {
            viewPagerCurentItem = 3;
            tabSupportActive();
        } else if (id == R.id.btnTabLanguage) {
            viewPagerCurentItem = 4;
            tabLanguageActive();
        }

    }

}
