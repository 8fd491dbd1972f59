/*
 * Shows a five-tab entry screen (login, register, forgot password, support, language) inside a
 * TabHost, with its own buttons instead of the tab strip. NewInstance stores the starting tab
 * index, onCreate reads it back, and onCreateView builds the views and calls initTabHost to select
 * that tab. Each tab change rebuilds the visible child fragment in realtabcontent through
 * onTabChanged and attachFragment, looked up by the same tags the tabs use. viewPagerCurentItem
 * tracks the last chosen tab, and onDestroy reads it.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.DummyTabContent;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.picasso.Picasso;
import com.selrifen.v5.ui.BaseFragment;

public final class EntryFragment extends BaseFragment implements TabHost.OnTabChangeListener, View.OnClickListener {
    /**
     * Its tabs only drive onTabChanged; their content is DummyTabContent, and the real pages are
     * child fragments swapped in by tag.
     */
    private TabHost tabHost;

    /**
     * Tab index from 0 to 4, in the order createTab adds the tabs. It is set from the arguments,
     * then changed by onClick, and onDestroy reads its last value.
     */
    private int viewPagerCurentItem;

    private Button btnTabLogin;
    private Button btnTabRegister;
    private Button btnTabForgotPassword;
    private Button btnTabSupport;
    private Button btnTabLanguage;

    private ImageView ivSDKLogo;

    private Button tvTermOfSevice;

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    /**
     * The index goes into the arguments so onCreate can read it back under the same key.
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
        // getArguments() must be non-null here, so the fragment should be built with NewInstance.
        // A missing key gives 0, which selects the login tab.
        this.viewPagerCurentItem = args.getInt("viewPagerCurentItem", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_entry, container, false);

        ButterKnife.bind(this, mParent);

        // Declare tabs variables
        btnTabLogin = ButterKnife.findById(mParent, R.id.btnTabUserInfo);
        btnTabRegister = ButterKnife.findById(mParent, R.id.btnTabPayment);
        btnTabForgotPassword = ButterKnife.findById(mParent, R.id.btnTabForgotPassword);
        btnTabSupport = ButterKnife.findById(mParent, R.id.btnTabSupport);
        btnTabLanguage = ButterKnife.findById(mParent, R.id.btnTabLanguage);
        tabHost = ButterKnife.findById(mParent, R.id.tabhost);
        tvTermOfSevice = ButterKnife.findById(mParent, R.id.tvTermOfSevice);

        String term = mContext.getString(R.string.com_gamota_term);
        SpannableString content = new SpannableString(term);
        // The underline covers the whole string, from 0 to its length; for example, an
        // 18-character term underlines characters 0 to 17.
        content.setSpan(new UnderlineSpan(), 0, term.length(), 0);
        tvTermOfSevice.setText(content);

        tvTermOfSevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The terms URL is read from preferences on each click, not when the view is
                // built.
                Util.openDefaultBrowser(getContext(), GamotaPreferencesHelper.getInstance().getTerms());
            }
        });

        ivSDKLogo = ButterKnife.findById(mParent, R.id.com_gamota_sdk_logo);
        // The logo is loaded only when a stored URL exists; otherwise the image view keeps its
        // layout default.
        if (!TextUtils.isEmpty(preferenceHelper.getSDKLogo())) {
            Picasso.with(getContext()).load(preferenceHelper.getSDKLogo()).into(ivSDKLogo);
        }

        initTabHost();
        // Runs after initTabHost, so the stored language is applied again once the first tab has
        // been selected.
        setLanguage(preferenceHelper.getLang());
        return mParent;
    }

    private void initTabHost() {
        // setup() must be called before tabs can be added to a TabHost that was found in a layout.
        tabHost.setup();

        TabWidget tabWidget = tabHost.getTabWidget();

        // Tabs are switched through the custom buttons, so the widget stays hidden
        tabWidget.setVisibility(View.INVISIBLE);

        // The listener is set before the tabs are added, so switching tabs during setup can
        // already reach onTabChanged.
        tabHost.setOnTabChangedListener(this);

        // The order here fixes the indices used by setCurrentTab: login is 0 and language is 4.
        // The tags must match the ones onTabChanged looks up.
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

        // A value outside 0 to 4 matches no branch, so all five buttons keep their layout
        // backgrounds.
        if (this.viewPagerCurentItem == 0) {
            this.tabLoginActive();
        } else if (this.viewPagerCurentItem == 1) {
            this.tabRegisterActive();
        } else if (this.viewPagerCurentItem == 2) {
            this.tabForgotPasswordActive();
        } else if (this.viewPagerCurentItem == 3) {
            this.tabSupportActive();
        } else if (this.viewPagerCurentItem == 4) {
            this.tabLanguageActive();
        }
    }

    private void createTab(String tag, String name) {
        TabHost.TabSpec specTab = tabHost.newTabSpec(tag);
        specTab.setIndicator(name);
        specTab.setContent(new DummyTabContent(this.mContext));
        tabHost.addTab(specTab);
    }

    /**
     * Resets all five buttons so that each *Active method leaves exactly one button highlighted.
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
        // The tab is switched before the highlight changes; setCurrentTab may fire onTabChanged,
        // which swaps the child fragment.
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
        // The close event is posted only when the last selected tab was login, whether it came
        // from the arguments or from a click.
        if (this.viewPagerCurentItem == 0) {
            EventBus.getDefault().post("close_login_view", "CloseLoginViewSuccess");
        }
    }

    @Override
    public void onTabChanged(String tabID) {
        // The stored language is applied again on every tab change.
        setLanguage(preferenceHelper.getLang());

        FragmentManager fragmentManager = getFragmentManager();
        // Each tag is looked up before the transaction; a null result means that page has not been
        // added yet.
        LoginFragment loginFragment = (LoginFragment) fragmentManager.findFragmentByTag("login");
        RegisterFragment registerFragment = (RegisterFragment) fragmentManager.findFragmentByTag("register");
        BrowserFragment forgotPasswordFragment = (BrowserFragment) fragmentManager.findFragmentByTag("forgotpassword");
        SupportFragment supportFragment = (SupportFragment) fragmentManager.findFragmentByTag("support");
        LanguageFragment languageFragment = (LanguageFragment) fragmentManager.findFragmentByTag("language");

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        attachFragment(fragmentTransaction, loginFragment, new LoginFragment(), tabID, "login");
        attachFragment(fragmentTransaction, registerFragment, new RegisterFragment(), tabID, "register");
        // The forgot-password tab reuses BrowserFragment with the stored URL, the localized title,
        // no close button.
        attachFragment(fragmentTransaction, forgotPasswordFragment, BrowserFragment.NewInstance(preferenceHelper.getSupportForgotPassword(), mContext.getString(R.string.com_gamota_forgot), false), tabID, "forgotpassword");
        attachFragment(fragmentTransaction, supportFragment, new SupportFragment(), tabID, "support");
        attachFragment(fragmentTransaction, languageFragment, new LanguageFragment(), tabID, "language");

        // All detaches and the single attach or add go into one commit, so the old page and the
        // new one switch together.
        fragmentTransaction.commit();
    }

    /**
     * Detaches any existing page, then shows only the page whose tag equals tabID, ignoring case.
     * A page that already exists is reattached, so it is not rebuilt; otherwise newObject is added
     * under the tag. Example: switching from login to support detaches login, and support is added
     * the first time and reattached on later visits.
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
    public void onClick(View view) {
        // Each branch stores the index first, then switches the tab, so onDestroy sees the last
        // button that was pressed.
        int id = view.getId();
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
