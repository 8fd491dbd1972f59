/*
 * Shows one URL in a web view, taking its title, address and toolbar visibility from the fragment
 * arguments. NewInstance packs the three values into a Bundle, and onCreate unpacks them into
 * fields. onCreateView then binds the layout's views into inherited web view fields, puts the
 * title on the back button, shows or hides the toolbar and starts loading the page through the
 * base class.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.listener.WebviewCallback;
import com.selrifen.v5.ui.BaseWebViewFragment;

public class WebviewFragment extends BaseWebViewFragment {

    private String url;
    private String title;
    private boolean useToolbar;
    private String TAG = WebviewFragment.class.getSimpleName();

    private LinearLayout toolbar;

    /**
     * Use this factory rather than the constructor. onCreate reads getArguments() without a null
     * check, so a fragment created without arguments would fail there.
     */
    public static WebviewFragment NewInstance(String url, String title, boolean useToolbar) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("useToolbar", useToolbar);

        WebviewFragment webviewFragment = new WebviewFragment();
        webviewFragment.setArguments(args);

        return webviewFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        url = args.getString("url");
        title = args.getString("title");
        useToolbar = args.getBoolean("useToolbar");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mParent = inflater.inflate(R.layout.com_gamota_fragment_webview, container, false);
        ButterKnife.bind(this, mParent);
        mWebView = ButterKnife.findById(mParent, R.id.webView);
        btnBack = ButterKnife.findById(mParent, R.id.btnBack);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);
        toolbar = ButterKnife.findById(mParent, R.id.com_gamota_webview_toolbar);
        btnBack.setText(title);
        Util.setLanguage(getContext(), preferenceHelper.getLang());
        setupToolbar();
        //normal size
        initWebView(false, url, "normal", new WebviewCallback() {
            @Override
            public void onClickFullscreen(Boolean isClick) {}
        });
        Log.e("webview_url", url);
        return mParent;
    }

    private void setupToolbar() {
        // GONE rather than INVISIBLE, so a hidden toolbar takes no space in the layout.
        if (useToolbar) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onClickListenerClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public String initTag() {
        // Returns the simple class name, "WebviewFragment", as this fragment's tag.
        return TAG;
    }
}
