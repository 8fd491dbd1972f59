/*
 * Hosts one fragment per launch in a dialog-like window, picking the fragment from the launching
 * intent's "fragment" extra. onCreate sets things up in a fixed order: services, EventBus
 * registration, screen size, language, then window sizing in initLayout, and only then inserts the
 * fragment through showFragment. Alert screens keep their JSON in dataAlert, and onBackPressed
 * parses it to decide whether Back may close the window. Facebook share results come back through
 * onActivityResult into callbackManager and are reported to SelriFen's sdkCallback. The payment
 * screen registers a local broadcast receiver that closes the activity, and onDestroy unregisters
 * it.
 */
package com.selrifen.v5.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.database.LogReceiptHelper;
import android.support.annotation.Nullable;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.fragment.BrowserFragment;
import com.selrifen.v5.ui.fragment.EntryFragment;
import com.selrifen.v5.ui.fragment.LoadingFragment;
import com.selrifen.v5.ui.fragment.LoginFragment;
import com.selrifen.v5.ui.fragment.PopupFragment;
import com.selrifen.v5.ui.fragment.PopupFullScreenFragment;
import com.selrifen.v5.ui.fragment.PopupImageFragment;
import com.selrifen.v5.ui.fragment.PopupSlideFragment;
import com.selrifen.v5.ui.fragment.PopupWebviewFragment;
import com.selrifen.v5.ui.fragment.RegisterFragment;
import com.selrifen.v5.ui.fragment.UserForceUpdateFragment;
import com.selrifen.v5.ui.fragment.UserFragment;
import com.selrifen.v5.ui.fragment.UserGooglePaymentFragment;
import com.selrifen.v5.ui.fragment.UserSupportFragment;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final activity whose window size, gravity and content all depend on the "fragment" extra it was
 * started with.
 */
public final class BaseActivity extends AppCompatActivity {

	private String TAG = "BaseActivity";

	/**
	 * Read from the intent in openScreenAbout and passed to UserFragment together with
	 * tabHostCurentItem.
	 */
	private int tabLayoutCurrentItem = 0;

	// CLOSE PAYMENT VIEW BROADCASE
	private ClosePaymentViewReceiver closePaymentViewReceiver;

	// CALLBACK SHARE FACEBOOK
	private CallbackManager callbackManager;
	/**
	 * A new ShareDialog is built for each share, and its callbacks run through callbackManager.
	 */
	private ShareDialog shareDialog;

	// SCREEN SIZE
	private int screenW;
	/**
	 * Pixel size of the display, filled by getScreenSize before initLayout uses it as the upper
	 * bound for the window.
	 */
	private int screenH;

	// FRAGMENT
	private String fragment;

	// LAYOUT
	private FrameLayout com_gamota_container;
	private RelativeLayout com_gamota_btn_close_float_view;
	private ImageButton com_gamota_btn_close_float;
	private RelativeLayout com_gamota_base_view;
	private GamotaPreferencesHelper preferenceHelper;

	// CLOSE VIEW
	private String dataAlert;

	private Context context;
	/**
	 * Created in onCreate.
	 */
	LogReceiptHelper db;

	/**
	 * Read only for the "isLogin" flag and passed to Util.createLoginResult in the share
	 * callbacks.
	 */
	private EncryptedPreferences encryptedPreferences;

	private NetworkOperator networkOperator;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_gamota_activity_main);

		context = this;

		networkOperator = NetworkOperator.getInstance().init(context);

		db = new LogReceiptHelper(context);
		// Registration lets the @Subscriber method onUserCurrentTab receive "UserCurrentTab"
		// posts.
		EventBus.getDefault().register(this);
		// Touching outside the dialog-sized window does not close it, so only Back and the
		// explicit close paths end the activity.
		setFinishOnTouchOutside(false);

		getScreenSize();

		preferenceHelper = GamotaPreferencesHelper.getInstance().init(this);
		// The language is applied before any fragment is inflated, so their text uses the stored
		// language.
		setLanguage(preferenceHelper.getLang());

		// The intent must carry a "fragment" extra, because initLayout calls equals on this value
		// without a null check.
		fragment = getIntent().getStringExtra("fragment");

		initLayout();

		encryptedPreferences = new EncryptedPreferences.Builder(this)
			.withEncryptionPassword("YOUR_ENCRYPTION_PASSWORD")
			.build();


		FacebookSdk.sdkInitialize(this);
  		// Must exist before any share dialog registers against it, and onActivityResult forwards
  		// to it.
  		callbackManager = CallbackManager.Factory.create();

		showFragment();
	}

	/**
	 * Each way of closing ends up here, so every close plays the slide animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.com_gamota_slide_from_right, R.anim.com_gamota_slide_to_left);
	}

	/**
	 * Keeps tabHostCurentItem in step with the tab the user fragment reports, and onBackPressed
	 * uses it to decide whether Back closes the window.
	 */
	@Subscriber(tag = "UserCurrentTab")
	private void onUserCurrentTab(int currentTab){
		tabHostCurentItem = currentTab;
	}

	// LAYOUT
	private int tabHostCurentItem = -1;
	/**
	 * Sizes the activity window from the screen size and the fragment type, and wires the floating
	 * close button, which is visible only for "UserAbout".
	 */
	private void initLayout() {
		com_gamota_container = findViewById(R.id.com_gamota_container);
		com_gamota_base_view = findViewById(R.id.com_gamota_base_view);
		com_gamota_btn_close_float_view = findViewById(R.id.com_gamota_btn_close_float_view);
		com_gamota_btn_close_float = findViewById(R.id.com_gamota_btn_close_float);
		com_gamota_btn_close_float.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if(fragment.equals("UserAbout")){
			com_gamota_btn_close_float_view.setVisibility(View.VISIBLE);
		}else{
			com_gamota_btn_close_float_view.setVisibility(View.GONE);
		}

		// Resets the container's right margin to 0 dp. The "UserAbout" branch raises it to 13 dp.
		setMarginRightLayout(0);

		WindowManager.LayoutParams params = getWindow().getAttributes();

		// The popup types get a transparent container at alpha 128 of 255, so the background shows
		// through at half strength.
		if(fragment.equals("FullscreenWebViewAlert") || fragment.equals("AlertImage") || fragment.equals("PopupSlide")){
			com_gamota_container.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        	com_gamota_container.getBackground().setAlpha(128);

			try{
				String dataPopup = getIntent().getStringExtra("jsonStringData");
				// An empty payload fills the screen. A payload without an image, fullscreen or
				// slide key, or without popupSize, leaves the window attributes untouched.
				if(!TextUtils.isEmpty(dataPopup)){
					JSONObject alertJSObject = new JSONObject(dataPopup);

					if(alertJSObject.has("image") || alertJSObject.has("fullscreen") || alertJSObject.has("slide")){
						if(alertJSObject.has("popupSize")){
							String popupSize = alertJSObject.getString("popupSize");
							JSONObject sizeObj = new JSONObject(popupSize);
							int widthPopup = sizeObj.getInt("width");
							int heightPopup = sizeObj.getInt("height");
							// The requested size is used only if both sides are positive and fit
							// the screen. On a 1080x1920 screen, 800x600 is used as given, while
							// 1200x600 falls back to 1080x1920.
							if(widthPopup > 0 && heightPopup > 0 && widthPopup <= screenW && heightPopup <= screenH){
								params.width = widthPopup;
								params.height = heightPopup;
							}else{
								params.width = screenW;
								params.height = screenH;
							}
						}
					}
				}else{
					params.width = screenW;
					params.height = screenH;
				}
			}catch(JSONException e){
				e.printStackTrace();
			}

		}else if(fragment.equals("UserAbout")){
			setMarginRightLayout(13);

			params.height = screenH;
			params.width = screenW - Util.convertDPToPixels(this, 0);

			// The right fifth of the base view is padding, for example 216 px on a 1080 px wide
			// screen. A click on the base view finishes the activity.
			int paddingRight = screenW / 5;
			com_gamota_base_view.setPadding(0, 0, paddingRight, 0);
			com_gamota_base_view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finish();
				}
			});
		}else{
			if(fragment.equals("LoadingFragment")){
				// The loading window is 100 dp shorter and 200 dp narrower than the screen, and
				// its container gets 30 dp side margins and 20 dp top and bottom margins.
				params.height = screenH - Util.convertDPToPixels(this, 100);
				params.width = screenW - Util.convertDPToPixels(this, 200);

				RelativeLayout.LayoutParams paramsView = (RelativeLayout.LayoutParams) com_gamota_container.getLayoutParams();
				paramsView.setMargins(Util.convertDPToPixels(this, 30), Util.convertDPToPixels(this, 20), Util.convertDPToPixels(this, 30), Util.convertDPToPixels(this, 20));
				com_gamota_container.setLayoutParams(paramsView);
			}else if(fragment.equals("BrowserFragment")){
				params.height = screenH;
				params.width = screenW;
			}else{
				// The default window is 315 dp tall with a 16:9 width. At density 2 that gives a
				// height of 630 px and a width of (int)(1.7778 * 630) = 1120 px. If 315 dp is not
				// less than the screen height, the window fills the screen and the container gets
				// 30 dp margins.
				int heightContainerView = Util.convertDPToPixels(this, 315);
				if(heightContainerView < screenH){
					double widthContainerView = 1.77777777778 * heightContainerView;
					params.height = heightContainerView;
					params.width = (int) widthContainerView;
				}else{
					params.height = screenH;
					params.width = screenW;

					RelativeLayout.LayoutParams paramsView = (RelativeLayout.LayoutParams) com_gamota_container.getLayoutParams();
					paramsView.setMargins(Util.convertDPToPixels(this, 30), Util.convertDPToPixels(this, 30), Util.convertDPToPixels(this, 30), Util.convertDPToPixels(this, 30));
					com_gamota_container.setLayoutParams(paramsView);
				}
			}

		}

		// "UserAbout" is anchored to the top-left corner, and every other screen is centred.
		if(fragment.equals("UserAbout")){
			params.gravity = Gravity.LEFT | Gravity.TOP;
		}else{
			params.gravity = Gravity.CENTER;
		}

		getWindow().setAttributes(params);
	}

	/**
	 * Replaces all four margins, setting only the right one, given in dp. The container's layout
	 * params must be MarginLayoutParams for the cast to work.
	 */
	private void setMarginRightLayout(int value){
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) com_gamota_container.getLayoutParams();
		marginLayoutParams.setMargins(0, 0, Util.convertDPToPixels(context, value), 0);
		com_gamota_container.setLayoutParams(marginLayoutParams);
	}

	// FRAGMENT
	private void showFragment(){
		// Reads the extra again instead of relying on the field set in onCreate.
		fragment = getIntent().getStringExtra("fragment");
		// A value with no matching case leaves the container empty, but the window sizing from
		// initLayout still applies.
		switch (fragment){
			case "LoginFragment":
				openScreenLogin();
				break;
			case "RegisterFragment":
				openScreenRegister();
				break;
			case "NoFragment":
				openScreenShare();
				break;
			case "ShareLinkFacebook":
				openScreenShareLinkFacebook();
				break;
			case "UserInfo":
				openScreenUserInfo();
				break;
			case "UserAbout":
				openScreenAbout();
				break;
			case "UserPayment":
				openPaymentView();
				break;
			case "SupportPayment":
				supportFragment();
				break;
			case "Alert":
				openScreenAlertNative();
				break;
			case "WebViewAlert":
				openScreenAlertWebview();
				break;
			case "FullscreenWebViewAlert":
				openScreenAlertFullScreen();
				break;
			case "AlertImage":
				openScreenAlertImage();
				break;
			case "PopupSlide":
				openScreenPopupSlide();
				break;
			case "BrowserFragment":
				browserFragment();
				break;
			case "LoadingFragment":
				loadingFragment();
				break;
			case "Entry":
				// "Entry" opens the view pager at viewPagerCurentItem, which defaults to page 0.
				this.replaceFragment(EntryFragment.NewInstance(getIntent().getIntExtra("viewPagerCurentItem", 0)));
				break;
			default:
				break;
		}
	}

	private void openScreenLogin() {
		this.replaceFragment(LoginFragment.newInstance());
	}

	private void openScreenRegister() {
		this.replaceFragment(RegisterFragment.newInstance());
	}

	private void setLanguage(String language){
		Util.setLanguage(context, language);
	}

	private void openScreenAbout() {
		// Replaces the -1 default with the intent's tab index, which onBackPressed consults until
		// a "UserCurrentTab" event changes it.
		tabHostCurentItem = getIntent().getIntExtra("tabHostCurentItem", 0);
		tabLayoutCurrentItem = getIntent().getIntExtra("tabLayoutCurrentItem", 0);
		String packageIDGP = getIntent().getStringExtra("packageID");

		this.replaceFragment(UserFragment.NewInstance(tabHostCurentItem, packageIDGP, tabLayoutCurrentItem));
	}

	/**
	 * Reacts only to the local "cl_pmv_ac" action. It first notifies sdkCallback if one is set,
	 * then finishes the activity unless it is already finishing.
	 */
	private class ClosePaymentViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null && intent.getAction().equals("cl_pmv_ac")) {
				if(SelriFen.getInstance().sdkCallback != null){
					SelriFen.getInstance().sdkCallback.onClosePaymentView();
				}
				if (BaseActivity.this != null && !BaseActivity.this.isFinishing()) {
					BaseActivity.this.finish();
				}
			}
		}
	}

	/**
	 * The receiver is registered before the payment fragment is shown, so a close broadcast sent
	 * during payment reaches it. onDestroy unregisters it.
	 */
	private void openPaymentView() {
		closePaymentViewReceiver = new ClosePaymentViewReceiver();
		IntentFilter closePaymentViewIntentFilter = new IntentFilter();
		closePaymentViewIntentFilter.addAction("cl_pmv_ac");
		LocalBroadcastManager.getInstance(this).registerReceiver(closePaymentViewReceiver, closePaymentViewIntentFilter);

		String packageIDGP = getIntent().getStringExtra("packageID");
		this.replaceFragment(UserGooglePaymentFragment.NewInstance(packageIDGP));
	}

	/**
	 * Shares the image at the "filePath" extra only when Util.totalRam reports more than 1000.
	 * Otherwise it shows a toast, and the transparent activity stays open with no fragment.
	 */
	private void openScreenShare() {
		com_gamota_container.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
		String filePath = getIntent().getStringExtra("filePath");
		if(Util.totalRam(this) > 1000){
			doShareFacebook(filePath);
		}else{
			ErrorNotifier.showErrorToast(this, "Device bạn đang thiếu RAM!");
		}
	}

	/**
	 * Applies the same RAM check as openScreenShare before sharing the "url" extra as a link.
	 */
	private void openScreenShareLinkFacebook(){
		com_gamota_container.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
		String url = getIntent().getStringExtra("url");
		if(Util.totalRam(this) > 1000){
			doShareLinkFacebook(url);
		}else{
			ErrorNotifier.showErrorToast(this, "Device bạn đang thiếu RAM!");
		}
	}

	private void openScreenUserInfo() {
		boolean isForceUpdate = getIntent().getBooleanExtra("isForceUpdate", false);
		this.replaceFragment(UserForceUpdateFragment.NewInstance(isForceUpdate));
	}

	private void openScreenPopupSlide(){
		// Each alert opener stores jsonStringData in dataAlert, and onBackPressed later parses it
		// through forceAlert or forceCheckUpdate.
		dataAlert = getIntent().getStringExtra("jsonStringData");
		String actionType = getIntent().getStringExtra("actionType");
		this.replaceFragment(PopupSlideFragment.newInstance(dataAlert, actionType));
	}

	private void openScreenAlertImage(){
		dataAlert = getIntent().getStringExtra("jsonStringData");
		String actionType = getIntent().getStringExtra("actionType");
		this.replaceFragment(PopupImageFragment.NewInstance(dataAlert, actionType));
	}

	private void openScreenAlertNative(){
		dataAlert = getIntent().getStringExtra("jsonStringData");
		String actionType = getIntent().getStringExtra("actionType");
		this.replaceFragment(PopupFragment.NewInstance(dataAlert, actionType));
	}

	private void openScreenAlertWebview(){
		dataAlert = getIntent().getStringExtra("jsonStringData");
		String actionType = getIntent().getStringExtra("actionType");
		this.replaceFragment(PopupWebviewFragment.NewInstance(dataAlert, actionType));
	}

	private void openScreenAlertFullScreen() {
		dataAlert = getIntent().getStringExtra("jsonStringData");
		String htmlData = getIntent().getStringExtra("htmlData");
		String actionType = getIntent().getStringExtra("actionType");
		this.replaceFragment(PopupFullScreenFragment.NewInstance(dataAlert, actionType, htmlData));
	}

	private void browserFragment() {
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		// The fragment gets canClose as false unless the intent says otherwise.
		boolean canClose = getIntent().getBooleanExtra("canClose", false);
		this.replaceFragment(BrowserFragment.NewInstance(url, title, canClose));
	}

	private void supportFragment(){
		this.replaceFragment(new UserSupportFragment());
	}

	private void loadingFragment() {
		this.replaceFragment(new LoadingFragment());
	}

	/**
	 * The fragment always goes into com_gamota_container, replacing whatever is there. commit
	 * schedules the change and does not apply it at once.
	 */
	private void replaceFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.com_gamota_container, fragment).commit();
	}

	private void getScreenSize() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenW = displayMetrics.widthPixels;
		screenH = displayMetrics.heightPixels;
	}

	/**
	 * Decides whether Back may close an alert. A native alert closes when its button object lacks
	 * "ok" or "cancel", or when either value is non-zero, so {"ok":0,"cancel":0} stays open and
	 * {"ok":1,"cancel":0} closes. A webview alert closes only when "cancel" is 1.
	 */
	private void forceAlert(){
		if(!TextUtils.isEmpty(dataAlert)){
			try{
				JSONObject alertJSObject = new JSONObject(dataAlert);
				if(alertJSObject != null){
					if(alertJSObject.has("native")){
						String alertNative = alertJSObject.getString("native");
						if(alertNative != null){
							JSONObject alertNativeJSObject = new JSONObject(alertNative);
							// getString throws JSONException if "button" is missing. The catch
							// below then only logs it, and the alert stays open.
							String buttonAlert = alertNativeJSObject.getString("button");

							if(!TextUtils.isEmpty(buttonAlert)){
								JSONObject buttonAlertJSObject = new JSONObject(buttonAlert);

								if(!buttonAlertJSObject.has("ok") || !buttonAlertJSObject.has("cancel")){
									finish();
								}else{
									int btnOk = buttonAlertJSObject.getInt("ok");
									int btnCancel = buttonAlertJSObject.getInt("cancel");

									if(btnOk != 0 || btnCancel != 0){
										finish();
									}
								}
							}
						}
					}else if(alertJSObject.has("webview")){
						String alertWeview = alertJSObject.getString("webview");
						
						if(!TextUtils.isEmpty(alertWeview)){
							JSONObject alertWebviewJSObject = new JSONObject(alertWeview);

							if(alertWebviewJSObject.has("button")){
								String buttonAlert = alertWebviewJSObject.getString("button");
								if(!TextUtils.isEmpty(buttonAlert)){
									JSONObject buttonAlertJSObject = new JSONObject(buttonAlert);
									if(buttonAlertJSObject.has("cancel")){
										int btnCancel = buttonAlertJSObject.getInt("cancel");
										if(btnCancel == 1){
											finish();
										}
									}
								}
							}
						}

					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Back handling for check-update alerts. Only a native alert whose button object has a
	 * "cancel" key closes, whatever that key's value is. Webview payloads never close here.
	 */
	private void forceCheckUpdate(){
		if(!TextUtils.isEmpty(dataAlert)){
			try{
				JSONObject alertJSObject = new JSONObject(dataAlert);
				if(alertJSObject != null){
					if(alertJSObject.has("native")){
						String alertNative = alertJSObject.getString("native");
						if(alertNative != null){
							JSONObject alertNativeJSObject = new JSONObject(alertNative);
							String buttonAlert = alertNativeJSObject.getString("button");

							if(!TextUtils.isEmpty(buttonAlert)){
								JSONObject buttonAlertJSObject = new JSONObject(buttonAlert);

								if(buttonAlertJSObject.has("cancel")){
									finish();
								}
							}
						}
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if(fragment != null){
			if(fragment.equals("Entry")){
				// "Entry" matches none of the later branches, so after this post it reaches the
				// final else and finishes as well.
				EventBus.getDefault().post(true, "CloseEntryFragment");
			}

			if(fragment.equals("Alert")){
				String actionType = getIntent().getStringExtra("actionType");
				// An "Alert" launch needs an "actionType" extra, because equals is called on it
				// directly.
				if(actionType.equals("check-update")){
					forceCheckUpdate();
				}else{
					forceAlert();
				}
			}else if (fragment.equals("UserAbout")){
				// "UserAbout" closes on Back only when the current tab index is 0, 1 or 5. Other
				// tabs ignore Back.
				if(tabHostCurentItem == 0
					|| tabHostCurentItem == 1
					|| tabHostCurentItem == 5){
					finish();
				}
			}else if(fragment.equals("WebViewAlert")){
				forceAlert();
			}else if(fragment.equals("LoadingFragment")){
				// Back is ignored while loading
			}else{
				if(fragment.equals("LoginFragment")){
					// Closing the login screen with Back first posts an empty string under
					// "CloseLoginViewSuccess".
					EventBus.getDefault().post("", "CloseLoginViewSuccess");
				}
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
		super.onActivityResult(requestCode, resultCode, intentData);
		// Forwarding the result here is what makes the ShareDialog callbacks below run.
		callbackManager.onActivityResult(requestCode, resultCode, intentData);
	}

	/**
	 * BitmapFactory.decodeFile returns null when the file cannot be decoded, and that null goes
	 * straight into SharePhoto.
	 */
	private Bitmap getBitmap(String path){
		File file = new File(path);
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Every outcome of the photo share closes the activity. Success and error are reported to
	 * sdkCallback only when encryptedPreferences marks the user as logged in.
	 */
	private void doShareFacebook(String filePath){
		shareDialog = new ShareDialog(this);

		Bitmap bitmap = getBitmap(filePath);
		SharePhoto photo = new SharePhoto.Builder()
		  .setBitmap(bitmap)
		  .build();
		SharePhotoContent content = new SharePhotoContent.Builder()
		  .addPhoto(photo)
		  .build();

		shareDialog.registerCallback(
		callbackManager,
		  new FacebookCallback<Sharer.Result>() {
			  @Override
			  public void onSuccess(Sharer.Result result) {
				  if(encryptedPreferences.getBoolean("isLogin", false)){
					  GMOUserLoginResult resultUser = Util.createLoginResult(context, encryptedPreferences);
					  if(SelriFen.getInstance().sdkCallback != null){
						  Log.e("GMO_FACEBOOK_CALLBACK", "done");
						  SelriFen.getInstance().sdkCallback.onShareFacebookSuccess(resultUser);
					  }
				  }
				  finish();
			  }

			  @Override
			  public void onCancel() {
				  finish();
			  }

			  @Override
			  public void onError(FacebookException error) {
				  Log.e("GMO_FACEBOOK_CALLBACK", "error");
				  if(encryptedPreferences.getBoolean("isLogin", false)){
					  GMOUserLoginResult resultUser = Util.createLoginResult(context, encryptedPreferences);
					  if(SelriFen.getInstance().sdkCallback != null){
						SelriFen.getInstance().sdkCallback.onShareFacebookFail(resultUser);
					  }
				  }
				  finish();
			  }
		  });

		// The dialog is shown only when ShareDialog.canShow(ShareLinkContent.class) is true.
		// Otherwise no callback fires, and the activity stays open until Back is pressed.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
		  shareDialog.show(content);
		}
	}

	/**
	 * Works like doShareFacebook but shares a link. The URL is parsed only when the dialog can be
	 * shown.
	 */
	private void doShareLinkFacebook(String url){
		shareDialog = new ShareDialog(this);

		shareDialog.registerCallback(
		callbackManager,
		  new FacebookCallback<Sharer.Result>() {
			  @Override
			  public void onSuccess(Sharer.Result result) {
				  if(encryptedPreferences.getBoolean("isLogin", false)){
					  GMOUserLoginResult resultUser = Util.createLoginResult(context, encryptedPreferences);
					  if(SelriFen.getInstance().sdkCallback != null){
						  Log.e("GMO_FACEBOOK_CALLBACK", "done");
						  SelriFen.getInstance().sdkCallback.onShareFacebookSuccess(resultUser);
					  }
				  }
				  finish();
			  }

			  @Override
			  public void onCancel() {
				  finish();
			  }

			  @Override
			  public void onError(FacebookException error) {
				  Log.e("GMO_FACEBOOK_CALLBACK", "error");
				  if(encryptedPreferences.getBoolean("isLogin", false)){
					  GMOUserLoginResult resultUser = Util.createLoginResult(context, encryptedPreferences);
					  if(SelriFen.getInstance().sdkCallback != null){
						SelriFen.getInstance().sdkCallback.onShareFacebookFail(resultUser);
					  }
				  }
				  finish();
			  }
		  });

		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(url))
				.build();

		  	shareDialog.show(linkContent);
		}
	}

	/**
	 * The receiver exists only if the payment screen was opened. Any exception while unregistering
	 * it is swallowed.
	 */
	@Override
	public void onDestroy() {
        super.onDestroy();
        if(closePaymentViewReceiver != null){
            try{
                LocalBroadcastManager.getInstance(this).unregisterReceiver(closePaymentViewReceiver);
            }catch(Exception e){}
        }
    }
}
