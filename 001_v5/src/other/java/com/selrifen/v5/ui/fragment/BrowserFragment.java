/*
 * Shows a web page inside a fragment. NewInstance packs the address, a title and a close flag into
 * the arguments, and onCreate reads them back. onCreateView builds the page view, puts the title
 * on the back button and hands the address to the base class's initWebView. The close button
 * appears only when the flag is set, and it finishes the host activity.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseWebViewFragment;

public class BrowserFragment extends BaseWebViewFragment {
    private String TAG = BrowserFragment.class.getSimpleName();

    private String url;
    private String title;
    private boolean canClose;
    private ImageButton btnClose;
    /**
     * Stores the values under the keys "url", "title" and "canClose", the same keys onCreate
     * reads, so a fragment made here keeps its settings when the framework recreates it.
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
        // Relies on the arguments set by NewInstance; nothing here supplies defaults for url or
        // title.
        Bundle args = getArguments();
        url = args.getString("url");
        title = args.getString("title");
        canClose = args.getBoolean("canClose");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_webview, container, false);
        ButterKnife.bind(this, mParent);
        mWebView = ButterKnife.findById(mParent, R.id.webView);
        btnBack = ButterKnife.findById(mParent, R.id.btnBack);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_button_close);
        // GONE rather than INVISIBLE, so a hidden close button takes no room in the layout.
        if(canClose){
            btnClose.setVisibility(View.VISIBLE);
        }else{
            btnClose.setVisibility(View.GONE);
        }
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);
        btnBack.setText(title);
        initWebView(false, url, "normal");


        Log.e("debug_url", url);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Applies the saved language once the view and its listeners are set up.
        Util.setLanguage(getContext(), preferenceHelper.getLang());

        return mParent;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public String initTag() {
        return TAG;
    }
}
