/*
 * Shows a web page whose address comes from preferenceHelper.getFloatButtonNewsLink(), inflating
 * the shared WebView layout and handing the link to initWebView.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrifen.v5.R;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseWebViewFragment;

public class AboutNewsFragment extends BaseWebViewFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_webview, container, false);
        ButterKnife.bind(this, mParent);

        mWebView = ButterKnife.findById(mParent, R.id.webView);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);

        // The link is read from preferences each time the view is created, so a changed link
        // applies on the next inflation.
        initWebView(false, preferenceHelper.getFloatButtonNewsLink(), "normal");



        return mParent;
    }

    @Override
    public void initVariables() {

    }

    /**
     * Empty, because the load begins in onCreateView.
     */
    @Override
    public void loadData() {

    }
}
