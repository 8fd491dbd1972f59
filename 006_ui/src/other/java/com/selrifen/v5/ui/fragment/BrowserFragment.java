/*
 * Shows one page in the web view that the base class manages. The URL comes from the arguments.
 * onCreateView assigns the web view, back button and progress bar to inherited fields and only
 * then calls initWebView, which uses them.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrifen.v5.R;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseWebViewFragment;

public class BrowserFragment extends BaseWebViewFragment{

    private String TAG = BrowserFragment.class.getSimpleName();
    private String url;

    /**
     * The URL travels in the argument bundle so that onCreate can read it back after re-creation.
     */
    public static BrowserFragment NewInstance(String url) {

        Bundle args = new Bundle();
        args.putString("url", url);
        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        url = args.getString("url");

    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_webview, container, false);
        ButterKnife.bind(this, mParent);
        mWebView = ButterKnife.findById(mParent, R.id.com_gamota_webview);
        btnBack = ButterKnife.findById(mParent, R.id.com_gamota_btn_back);
        mProgressBar = ButterKnife.findById(mParent, R.id.com_gamota_progressbar);



        Log.e("nap_link", url);
        initWebView(false, url, "normal");
        return mParent;
    }

    @Override
    public String initTag() {
        return TAG;
    }

}
