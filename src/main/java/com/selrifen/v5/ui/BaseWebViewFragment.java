package com.selrifen.v5.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.selrifen.v5.listener.WebviewCallback;

/**
 * Base of the screens that show a web page. Subclasses set mWebView and mProgressBar (and
 * btnBack when they have one) from their layout before calling initWebView.
 */
public abstract class BaseWebViewFragment extends BaseFragment {

    protected WebView mWebView;
    protected ProgressBar mProgressBar;
    protected Button btnBack;

    public String initTag() {
        return getClass().getSimpleName();
    }

    /**
     * Loads url with JavaScript on; links open inside the same web view and mProgressBar shows
     * the loading progress. In "fullscreen" mode the page reports a click by calling
     * Android.onClickFullscreen(true) from JavaScript, which reaches listener on the main thread.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void initWebView(boolean clearCache, String url, String mode, WebviewCallback listener) {
        if (clearCache) {
            mWebView.clearCache(true);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        if ("fullscreen".equals(mode)) {
            mWebView.addJavascriptInterface(new FullscreenBridge(mWebView, listener), "Android");
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mWebView.loadUrl(url);
    }

    /**
     * The object the page sees as "Android". JavaScript calls arrive on a background thread, so the
     * callback is posted to the web view's thread.
     */
    public static class FullscreenBridge {
        private final WebView webView;
        private final WebviewCallback listener;

        FullscreenBridge(WebView webView, WebviewCallback listener) {
            this.webView = webView;
            this.listener = listener;
        }

        @JavascriptInterface
        public void onClickFullscreen(final boolean isClick) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    listener.onClickFullscreen(isClick);
                }
            });
        }
    }

    protected void doGoBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    protected void doGoForward() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    protected void doRefresh() {
        mWebView.reload();
    }
}
