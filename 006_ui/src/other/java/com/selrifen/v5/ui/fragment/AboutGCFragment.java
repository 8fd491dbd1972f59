/*
 * Shows a web page whose address comes from preferenceHelper.getFloatButtonGCLink(), using the
 * same layout and setup steps as the other WebView fragments.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrifen.v5.R;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseWebViewFragment;

public class AboutGCFragment extends BaseWebViewFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_webview, container, false);
        ButterKnife.bind(this, mParent);

        // Both widgets are looked up in the freshly inflated mParent and stored in inherited
        // fields before initWebView runs.
        mWebView = ButterKnife.findById(mParent, R.id.webView);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);

        initWebView(false, preferenceHelper.getFloatButtonGCLink(), "normal");


        return mParent;
    }

    /**
     * Left empty, since the page is started from onCreateView.
     */
    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }
}
