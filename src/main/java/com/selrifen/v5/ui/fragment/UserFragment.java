/*
 * Shows a tabbed user screen in which a TabHost with a hidden tab strip tracks which of five tabs
 * is selected, and custom buttons act as the visible strip. Each button click or start index calls
 * one of the tab*Active methods, which restyle the buttons and call setCurrentTab; the TabHost
 * then calls onTabChanged, which swaps child fragments inside realtabcontent by tag. The selected
 * index is posted on the "UserCurrentTab" event tag, and logout is posted on "EventLogout". An
 * unread badge is filled once from the inbox request and again whenever an int arrives on
 * "DisplayInboxUnread".
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.DummyTabContent;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.LogUtil;
import com.selrifen.v5.commons.OpenScreenUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.model.InboxData;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.tracking.FirebaseTracking;
import com.selrifen.v5.ui.BaseFragment;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UserFragment extends BaseFragment implements TabHost.OnTabChangeListener, View.OnClickListener  {
	/**
	 * Index of the selected tab, 0 to 4, in the order the createTab calls add them. It is set from
	 * the arguments and then by each tab button.
	 */
	private int viewPagerCurentItem;
	private TabHost tabHost;

	private RelativeLayout inboxLayout;
	private RelativeLayout infomationLayout;
	private RelativeLayout icLayout;

	private TextView notiInboxUnread;

	private FrameLayout frTabVertical;
	private Button btnTabUserInfo;
	private Button btnTabInbox;

	private Button btnTabNews;
	private Button btnTabIC;
	private Button btnTabSupport;

	private ImageButton iconBtnUserInfo;
	private ImageButton iconBtnInbox;
	private ImageButton iconBtnInfomation;

	private ImageButton iconBtnIC;
	private ImageButton iconBtnSupport;
	private Button btnLogout;
    private String packageID;
	private NetworkOperator networkOperator;

	//For infomation fragment
	int tabLayoutCurrentItem = 0;
	/**
	 * Arguments are read in onCreate with no null check, so a fragment built without this factory
	 * fails there.
	 */
	public static UserFragment NewInstance(int currentItem, String packageID, int tabLayoutCurrentItem) {
		Bundle args = new Bundle();
		args.putInt("viewPagerCurentItem", currentItem);
		args.putInt("tabLayoutCurrentItem", tabLayoutCurrentItem);
		args.putString("packageID", packageID);
		UserFragment fragment = new UserFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Both indexes default to 0 when the key is absent, which opens the user info tab.
        this.viewPagerCurentItem = args.getInt("viewPagerCurentItem", 0);
        this.tabLayoutCurrentItem = args.getInt("tabLayoutCurrentItem", 0);
		Log.e("devlog_pos1", String.valueOf(viewPagerCurentItem));
        Log.e("devlog_pos2", String.valueOf(tabLayoutCurrentItem));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParent = inflater.inflate(R.layout.com_gamota_fragment_user, container, false);
		ButterKnife.bind(this, mParent);

		// Registration is what lets the @Subscriber method onDisplayInboxUnread receive posts
		// tagged "DisplayInboxUnread".
		EventBus.getDefault().register(this);

		//Init networkOperator
		networkOperator = NetworkOperator.getInstance().init(getContext());

		btnTabUserInfo = ButterKnife.findById(mParent, R.id.btnTabUserInfo);
		btnTabInbox = ButterKnife.findById(mParent, R.id.btnTabInbox);

		inboxLayout = ButterKnife.findById(mParent, R.id.com_gamota_view_tab_inbox);
		infomationLayout = ButterKnife.findById(mParent, R.id.com_gamota_view_tab_infomation);
		icLayout = ButterKnife.findById(mParent, R.id.com_gamota_view_tab_ic);

		btnTabNews = ButterKnife.findById(mParent, R.id.btnTabNews);
		btnTabIC = ButterKnife.findById(mParent, R.id.btnTabInviteCode);
		btnTabSupport = ButterKnife.findById(mParent, R.id.btnTabSupport);
		btnLogout = ButterKnife.findById(mParent, R.id.btnLogout);
		tabHost = ButterKnife.findById(mParent, R.id.tabhost);

		notiInboxUnread = ButterKnife.findById(mParent, R.id.com_gamota_noti_inbox_unread);
		frTabVertical = ButterKnife.findById(mParent, R.id.frTabVertical);

		iconBtnInbox = ButterKnife.findById(mParent, R.id.com_gamota_icon_btn_inbox);
		iconBtnUserInfo = ButterKnife.findById(mParent, R.id.com_gamota_icon_btn_user_info);
		iconBtnInfomation = ButterKnife.findById(mParent, R.id.com_gamota_icon_btn_infomation);
		iconBtnIC = ButterKnife.findById(mParent,  R.id.com_gamota_icon_btn_ic);
		iconBtnSupport = ButterKnife.findById(mParent, R.id.com_gamota_icon_btn_support);

		// initTabHost must run first because it creates the tabs and picks the start tab;
		// checkShowTab then hides three tab layouts.
		initTabHost();
		checkShowTab();

		setLanguage(preferenceHelper.getLang());

		// The request is asynchronous, so the badge is updated only after the view has been
		// returned.
		getInboxList();
		return mParent;
	}

	private void getInboxList() {
		networkOperator.getInboxList(1, new CancelableCallback<ResponseBody>() {
			@Override
			public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
				JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
				if (jsonEncryptObject != null) {
					try {
						// The key here is "errorCode", not "error_code". A missing key throws into
						// the catch and leaves the badge as it was, and onFailure is silent too.
						int errorCode = jsonEncryptObject.getInt("errorCode");
						if (errorCode == 0) {
							String data = jsonEncryptObject.getString("data");
							// An empty data string skips parsing, so the badge keeps its layout
							// state.
							if (!TextUtils.isEmpty(data)) {
								Gson gson = new Gson();
								InboxData inboxData = gson.fromJson(data, InboxData.class);
								setupInboxUnread(inboxData.getTotal_unread());
                                LogUtil.log("devlog_inbox", inboxData);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable error) {
			}
		});
	}

	private void setupInboxUnread(int number) {
		// Zero or a negative count hides the badge, but its text is still set below.
		if (number > 0) {
			notiInboxUnread.setVisibility(View.VISIBLE);
		} else {
			notiInboxUnread.setVisibility(View.GONE);
		}
		String count = String.valueOf(number);
		// For example, 150 shows as "99+" and 42 shows as "42"; exactly 99 still shows as "99".
		if (number > 99) {
			count = "99+";
		}
		notiInboxUnread.setText(count);
	}

	/**
	 * Events on this tag reuse the same badge rules as the network result, so a later count
	 * replaces the first one.
	 */
	@Subscriber(tag = "DisplayInboxUnread")
	private void onDisplayInboxUnread(int number) {
		setupInboxUnread(number);
	}

	@Override
	public void initVariables() {
	}

	@Override
	public void loadData() {
	}

	private void initTabHost() {
		// TabHost.setup() is required before addTab when the TabHost comes from a layout rather
		// than a TabActivity.
		tabHost.setup();

		TabWidget tabWidget = tabHost.getTabWidget();
		// INVISIBLE hides the built-in indicators but keeps their space, while the buttons stand
		// in for them.
		tabWidget.setVisibility(View.INVISIBLE);

		// The listener is set before any tab is added, so every later setCurrentTab, including the
		// start tab, goes through onTabChanged.
		tabHost.setOnTabChangedListener(this);

		// These ids must match the fragment tags used in onTabChanged, and the call order fixes
		// the indexes 0 to 4 used by setCurrentTab.
		createTab("user_info", "UserInfo");
		createTab("inbox", "Inbox");
		createTab("infomation", "Infomation");
		createTab("invite_code", "Invite Code");
		createTab("support", "Support");

		btnTabUserInfo.setOnClickListener(this);
		btnTabInbox.setOnClickListener(this);
		btnTabNews.setOnClickListener(this);
		btnTabIC.setOnClickListener(this);
		btnTabSupport.setOnClickListener(this);
		btnLogout.setOnClickListener(this);

		// For example, 2 opens news only when both the news and event settings are on, and
		// otherwise opens support at index 4, yet checkCurrentTab still posts 2. A value outside 0
		// to 4 selects no tab here but is still posted.
		if (viewPagerCurentItem == 0) {
			tabUserInfoActive();
		} else if (viewPagerCurentItem == 1) {
			tabInboxActive();
		} else if (viewPagerCurentItem == 2) {
			if (preferenceHelper.getFloatButtonNewsStatus() && preferenceHelper.getFloatButtonEventStatus()) {
				tabNewsActive();
			} else {
				tabSupportActive();
			}
		} else if (viewPagerCurentItem == 3) {
			tabInviteCodeActive();
		} else if (viewPagerCurentItem == 4) {
			tabSupportActive();
		}
		checkCurrentTab(viewPagerCurentItem);
	}

	/**
	 * These layouts are hidden whatever the settings are, while their buttons still keep the click
	 * listener.
	 */
	private void checkShowTab() {
		inboxLayout.setVisibility(View.GONE);
		infomationLayout.setVisibility(View.GONE);
		icLayout.setVisibility(View.GONE);
	}

	private void createTab(String tabId, String tabName) {
		TabHost.TabSpec specTab = tabHost.newTabSpec(tabId);
		specTab.setIndicator(tabName);
		// The content of the tab host itself is a placeholder; the visible content is the fragment
		// that onTabChanged places in realtabcontent.
		specTab.setContent(new DummyTabContent(mContext));
		tabHost.addTab(specTab);
	}

	private void tabRemoveIcon() {
		iconBtnUserInfo.setVisibility(View.GONE);
		iconBtnInbox.setVisibility(View.GONE);
		iconBtnInfomation.setVisibility(View.GONE);

		iconBtnIC.setVisibility(View.GONE);
		iconBtnSupport.setVisibility(View.GONE);
	}

	private void tabUnSelected() {
		btnTabUserInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
		btnTabInbox.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
		btnTabIC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
		btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
	}

	/**
	 * Each tab*Active method follows the same order: reset the labels, clear every background and
	 * icon, then select one index and highlight one button. Highlighting before the reset would
	 * have it wiped out.
	 */
	private void tabUserInfoActive() {
		setTextFromTab();
		FirebaseTracking.trackProfileShow(mContext, encryptedPreferences);
		tabUnSelected();
		tabRemoveIcon();
		tabHost.setCurrentTab(0);
		btnTabUserInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
		iconBtnUserInfo.setVisibility(View.VISIBLE);
	}

	private void tabInboxActive() {
		setTextFromTab();
		FirebaseTracking.trackInboxShow(mContext, encryptedPreferences);
		tabUnSelected();
		tabRemoveIcon();
		tabHost.setCurrentTab(1);
		btnTabInbox.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
		iconBtnInbox.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike the other tabs, opening news records no tracking event.
	 */
	private void tabNewsActive() {
		setTextFromTab();
		tabUnSelected();
		tabRemoveIcon();
		tabHost.setCurrentTab(2);
		btnTabNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
		iconBtnInfomation.setVisibility(View.VISIBLE);
	}

	private void tabInviteCodeActive() {
		setTextFromTab();
		FirebaseTracking.trackInvitedFriendShow(mContext, encryptedPreferences);
		tabUnSelected();
		tabRemoveIcon();
		tabHost.setCurrentTab(3);
		btnTabIC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
		iconBtnIC.setVisibility(View.VISIBLE);
	}

	private void tabSupportActive() {
		setTextFromTab();
		FirebaseTracking.trackSupportShow(mContext, encryptedPreferences);
		tabUnSelected();
		tabRemoveIcon();
		tabHost.setCurrentTab(4);
		btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
		iconBtnSupport.setVisibility(View.VISIBLE);
	}

	private void setTextFromTab() {
		// Two labels are fixed literals, while the rest come from resources, so only the latter
		// follow the resource locale.
		btnTabUserInfo.setText("Cá nhân");
		btnTabInbox.setText(mContext.getString(R.string.com_gamota_tab_user_inbox));
		btnTabNews.setText("Thông tin");
		btnTabIC.setText(mContext.getString(R.string.com_gamota_invite_code));
		btnTabSupport.setText(mContext.getString(R.string.com_gamota_tab_user_support));
		btnLogout.setText(mContext.getString(R.string.com_gamota_logout));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onTabChanged(String tabID) {
		setLanguage(preferenceHelper.getLang());
		FragmentManager fm = getFragmentManager();
		WebviewFragment userProfileFragment = (WebviewFragment) fm.findFragmentByTag("user_info");
		InboxEntryFragment inboxFragment = (InboxEntryFragment) fm.findFragmentByTag("inbox");
		InfomationFragment infomationFragment = (InfomationFragment) fm.findFragmentByTag("infomation");
		WebviewFragment icFragment = (WebviewFragment) fm.findFragmentByTag("invite_code");
		UserSupportFragment supportFragment = (UserSupportFragment) fm.findFragmentByTag("support");

		FragmentTransaction ft = fm.beginTransaction();
		// A fresh instance is built for every tab on each call, but attachFragment adds it only
		// for the selected tag and only when none exists yet.
		attachFragment(ft, userProfileFragment, WebviewFragment.NewInstance(preferenceHelper.getProfileUrl(), "Thông tin cá nhân", true), tabID, "user_info");
		attachFragment(ft, inboxFragment, new InboxEntryFragment(), tabID, "inbox");
		attachFragment(ft, infomationFragment, InfomationFragment.NewInstance(tabLayoutCurrentItem), tabID, "infomation");
		attachFragment(ft, icFragment, WebviewFragment.NewInstance(preferenceHelper.getFloatButtonICLink(), Util.getStringFromResource(mContext, R.string.com_gamota_invite_code), true), tabID, "invite_code");
		attachFragment(ft, supportFragment, new UserSupportFragment(), tabID, "support");
		// One transaction holds all the detaches and the single attach or add, so the switch is
		// applied as one step.
		ft.commit();
	}

	/**
	 * Any existing fragment is detached first. The selected one is then attached again, or added
	 * if it is new. For example, going from inbox to support detaches inbox and adds support the
	 * first time, then reattaches it later. The tag match ignores case.
	 */
	private void attachFragment(FragmentTransaction ft, Fragment existingFragment, Fragment newFragment, String tabId, String fragmentName) {
		if (existingFragment != null) ft.detach(existingFragment);
		if (tabId.equalsIgnoreCase(fragmentName)) {
			if (existingFragment == null) {
				ft.add(R.id.realtabcontent, newFragment, fragmentName);
			} else {
				ft.attach(existingFragment);
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btnTabUserInfo) {
			// A logged-out user gets no response. A quick-login account opens the force-update
			// screen instead, and the current tab and index stay unchanged.
			if (encryptedPreferences.getBoolean("isLogin", false)) {
				String loginType = encryptedPreferences.getString("loginType", "");
				if (loginType.equals("login_quick")) {
					OpenScreenUtil.showForceUpdateUserInfo(mContext, true);
				} else {
					this.viewPagerCurentItem = 0;
					tabUserInfoActive();
					checkCurrentTab(this.viewPagerCurentItem);
				}
			}
		} else if (id == R.id.btnTabInbox) {
			this.viewPagerCurentItem = 1;
			tabInboxActive();
			checkCurrentTab(this.viewPagerCurentItem);
		} else if (id == R.id.btnTabNews) {
			this.viewPagerCurentItem = 2;
			tabNewsActive();
			checkCurrentTab(this.viewPagerCurentItem);
		} else if (id == R.id.btnTabInviteCode) {
			this.viewPagerCurentItem = 3;
			tabInviteCodeActive();
			checkCurrentTab(this.viewPagerCurentItem);
		} else if (id == R.id.btnTabSupport) {
			this.viewPagerCurentItem = 4;
			tabSupportActive();
			checkCurrentTab(this.viewPagerCurentItem);
		} else if (id == R.id.btnLogout) {
			logout();
		}
	}

	private void checkCurrentTab(int currentItem) {
		// The index is posted as an int under the "UserCurrentTab" tag whenever a tab is selected
		// through this class.
		EventBus.getDefault().post(currentItem, "UserCurrentTab");
	}

	private void logout() {
		// The event is posted before the activity is finished, so subscribers receive it while
		// this screen is closing.
		EventBus.getDefault().post(true, "EventLogout");
		getActivity().finish();
	}
}
