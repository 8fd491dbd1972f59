/*
 * Shows a support screen with three tappable rows for chat, phone call and ticket. Each tap first
 * sends a tracking event and then acts on contact details read from the shared preferences helper:
 * the chat link goes to the default browser, the phone number goes to the dialer, and a built
 * support URL opens in the in-app browser under the support title. The helper is assigned only in
 * initVariables and is read in onCreateView, so initVariables must run first.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.tracking.FirebaseTracking;
import com.selrifen.v5.ui.BaseFragment;

public class UserSupportFragment extends BaseFragment {
    private LinearLayout layoutChatMessenger, layoutCalling, layoutTicket;
    /**
     * Null until initVariables runs; onCreateView and every click handler read it.
     */
    private GamotaPreferencesHelper preferenceHelper;

    public static UserSupportFragment NewInstance() {
        return new UserSupportFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without being attached to container, because the framework attaches
        // the returned root itself.
        mParent = inflater.inflate(R.layout.com_gamota_fragment_support, container, false);
        ButterKnife.bind(this, mParent);
        layoutChatMessenger = ButterKnife.findById(mParent, R.id.com_gamota_layout_messenger);
        layoutCalling = ButterKnife.findById(mParent, R.id.com_gamota_layout_calling);
        layoutTicket = ButterKnife.findById(mParent, R.id.com_gamota_layout_ticket);

        layoutChatMessenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracking runs before the action, so the event is logged even if the action below
                // throws.
                FirebaseTracking.trackSupportChat(mContext, encryptedPreferences);
                openMessenger();
            }
        });
        layoutCalling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseTracking.trackSupportHotline(mContext, encryptedPreferences);
                openCalling();
            }
        });
        layoutTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseTracking.trackSupportTicket(mContext, encryptedPreferences);
                openTicket();
            }
        });
        setLanguage(preferenceHelper.getLang());

        return mParent;
    }

    private void openMessenger() {
        Util.openDefaultBrowser(getContext(), preferenceHelper.getSupportMessenger());
    }

    private void openCalling() {
        Util.dialPhoneNumber(mContext, preferenceHelper.getSupportPhone());
    }

    private void openTicket() {
        // The URL is built from the context and both preference stores, then shown by the
        // inherited in-app browser with the support header string as its title.
        doShowBrowser(Util.createSupportUrl(mContext, preferenceHelper, encryptedPreferences),
                mContext.getString(R.string.v6_com_gamota_header_title_support));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initVariables() {

        // Fetches the shared helper and initialises it with this fragment's context before any
        // view code reads it.
        preferenceHelper = GamotaPreferencesHelper.getInstance()
                .init(mContext);
    }

    @Override
    public void loadData() {

    }

    @Override
    protected int getActionBarSize() {
        return super.getActionBarSize();
    }

}
