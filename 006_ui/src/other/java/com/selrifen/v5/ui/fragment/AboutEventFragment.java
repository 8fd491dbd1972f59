/*
 * Shows a web page whose address comes from preferenceHelper.getFloatButtonEventLink(), by
 * inflating the shared WebView layout and passing that link to the inherited initWebView.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrifen.v5.R;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseWebViewFragment;

public class AboutEventFragment extends BaseWebViewFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mParent = inflater.inflate(R.layout.fragment_webview, container, false);
        ButterKnife.bind(this, mParent);

        mWebView = ButterKnife.findById(mParent, R.id.webView);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);

        // Called only after mWebView and mProgressBar have been taken from this layout.
        initWebView(false, preferenceHelper.getFloatButtonEventLink(), "normal");


        return mParent;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }
}
