/*
 * Shows a page in an in-app web view with back, forward, refresh, open-externally and close
 * buttons, set up from the arguments that NewInstance puts into a Bundle. onCreate copies those
 * arguments into fields. onCreateView then uses them to decide whether the close button is
 * visible, to put the title on the back button and to choose the page the web view loads. Each
 * button's listener records a tracking event first and then performs its action.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.listener.WebviewCallback;
import com.selrifen.v5.tracking.FirebaseTracking;
import com.selrifen.v5.ui.BaseWebViewFragment;

public class BrowserFragment extends BaseWebViewFragment {
    private String TAG = BrowserFragment.class.getSimpleName();
    private String url;
    private String title;
    private ImageButton btnGoBack;
    private ImageButton btnGoForward;
    private ImageButton btnRefresh;
    private ImageButton btnOpenDefault;
    private ImageButton btnClose;
    /**
     * When false the close button is set to GONE rather than hidden, so it takes no space in the
     * layout.
     */
    private boolean canClose;

    /**
     * Use this factory rather than the constructor. The keys "url", "title" and "canClose" written
     * here are the ones onCreate reads back, so renaming a key on one side breaks the other.
     */
    public static BrowserFragment NewInstance(String url, String title, boolean canClose) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("canClose", canClose);
        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built by NewInstance. Without arguments getArguments returns
        // null and the reads below throw.
        Bundle args = this.getArguments();
        this.url = args.getString("url");
        this.title = args.getString("title");
        this.canClose = args.getBoolean("canClose");

    }

    @Override
    public void loadData() {

    }

    @Override
    public void initVariables() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_browser, container, false);
        ButterKnife.bind(this, mParent);
        mWebView = ButterKnife.findById(mParent, R.id.webView);
        btnBack = ButterKnife.findById(mParent, R.id.btnBack);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_button_close);
        btnGoForward = ButterKnife.findById(mParent, R.id.com_gamota_button_forward);
        btnGoBack = ButterKnife.findById(mParent, R.id.com_gamota_button_goback);
        btnRefresh = ButterKnife.findById(mParent, R.id.com_gamota_button_refresh);
        btnOpenDefault = ButterKnife.findById(mParent, R.id.com_gamota_button_open);
        if (this.canClose) {
            this.btnClose.setVisibility(View.VISIBLE);
        } else {
            this.btnClose.setVisibility(View.GONE);
        }
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);
        // The back button doubles as the header and shows the title passed to NewInstance.
        btnBack.setText(this.title);
        btnClose.setOnClickListener(onClickListenerClose);
        btnGoBack.setOnClickListener(onClickListenerGoBack);
        btnGoForward.setOnClickListener(onClickListenerGoForward);
        btnOpenDefault.setOnClickListener(onClickListenerOpenDefaultBrowser);
        btnRefresh.setOnClickListener(onClickListenerRefresh);
        //--- Set Language --//
        Util.setLanguage(getContext(), preferenceHelper.getLang());
        // initWebView takes a callback, but its fullscreen notification is ignored here.
        initWebView(false, this.url, "normal", new WebviewCallback() {
            @Override
            public void onClickFullscreen(Boolean isClick) {

            }
        });
        Log.e("browser_url", this.url);
        // Runs on every view creation, not once per fragment, so each rebuild of the view records
        // another open.
        FirebaseTracking.trackBrowserSDKOpen(mContext, encryptedPreferences);
        return mParent;

    }

    @Override
    public String initTag() {
        return TAG;
    }

    /**
     * Finishes the whole hosting activity rather than just removing this fragment.
     */
    private View.OnClickListener onClickListenerClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FirebaseTracking.trackBrowserSDKClose(mContext, encryptedPreferences);
            getActivity().finish();
        }
    };

    private View.OnClickListener onClickListenerGoBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FirebaseTracking.trackBrowserSDKGoBack(mContext, encryptedPreferences);
            doGoBack();

        }
    };
    private View.OnClickListener onClickListenerGoForward = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FirebaseTracking.trackBrowserSDKGoForward(mContext, encryptedPreferences);
            doGoForward();

        }
    };

    /**
     * Opens the url given at creation, not the page currently shown. After navigating inside the
     * web view, the external browser still starts from the first page.
     */
    private View.OnClickListener onClickListenerOpenDefaultBrowser = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FirebaseTracking.trackBrowserSDKClick(mContext, encryptedPreferences);
            Util.openDefaultBrowser(mContext, url);

        }
    };
    private View.OnClickListener onClickListenerRefresh = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FirebaseTracking.trackBrowserSDKRefresh(mContext, encryptedPreferences);
            doRefresh();
        }
    };
}
