package com.selrifen.v5.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.OpenScreenUtil;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.libs.customtabshelper.CustomTabsHelperFragment;
import com.selrifen.v5.model.GMOUserLoginResult;

/**
 * Base of every SDK screen. It holds the context, the preference stores and the helpers the
 * screens share. initVariables() runs in onCreate, after these fields are set and before
 * onCreateView; loadData() runs once the view exists.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected View mParent;
    protected GamotaPreferencesHelper preferenceHelper;
    protected EncryptedPreferences encryptedPreferences;
    protected FirebaseAnalytics mFirebaseAnalytics;
    protected CustomTabsIntent mCustomTabsIntent;
    protected CustomTabsHelperFragment.CustomTabsFallback mCustomTabsFallback;

    public abstract void initVariables();

    public abstract void loadData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        // The one password every part of the SDK opens this store with.
        encryptedPreferences = new EncryptedPreferences.Builder(mContext).withEncryptionPassword("YOUR_ENCRYPTION_PASSWORD").build();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        mCustomTabsIntent = new CustomTabsIntent.Builder().build();
        // Without a custom tabs browser the link opens in the default browser.
        mCustomTabsFallback = new CustomTabsHelperFragment.CustomTabsFallback() {
            @Override
            public void openUri(Activity activity, Uri uri) {
                Util.openDefaultBrowser(activity, uri.toString());
            }
        };
        initVariables();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    protected void setLanguage(String lang) {
        Util.setLanguage(mContext, lang);
    }

    /**
     * Opens the SDK's own browser screen with a close button.
     */
    protected void doShowBrowser(String url, String title) {
        OpenScreenUtil.browserView(mContext, url, title, true);
    }

    protected GMOUserLoginResult createLoginResult() {
        return Util.createLoginResult(mContext, encryptedPreferences);
    }

    /**
     * Height of the theme's action bar in pixels, 0 when the theme defines none.
     */
    protected int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, mContext.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
