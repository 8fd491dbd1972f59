/*
 * Opens BaseActivity with a "fragment" extra that names the screen to show. Extras that screen
 * needs go alongside it, such as tab positions, a package id, a JSON payload or a URL. The user
 * and payment screens start with a custom slide animation; the others use the default transition.
 * openModuleView turns an info type into module and tab positions through DefineUtil, then opens
 * the screen through showUserView. Each method starts a new activity from the given context.
 */
package com.selrifen.v5.commons;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrifen.v5.R;
import com.selrifen.v5.ui.BaseActivity;

public class OpenScreenUtil {
	// Function user fragment
	public static void showUserView(Context context, int position,
			int tabLayoutCurrentItem) {
		// The new screen slides in from the left while the old one slides out to the right; the
		// bundle reaches startActivity as its options.
		Bundle options = ActivityOptions.makeCustomAnimation(context,
				R.anim.com_gamota_slide_from_left,
				R.anim.com_gamota_slide_to_right).toBundle();

		Intent intent = new Intent(context, BaseActivity.class);
		intent.putExtra("fragment", "UserAbout");
		// Extras are looked up by their exact key, so whatever reads this one must use
		// "tabHostCurentItem" exactly as written here.
		intent.putExtra("tabHostCurentItem", position);
		intent.putExtra("tabLayoutCurrentItem", tabLayoutCurrentItem);
		// The key is sent but empty for the user screen, unlike showPaymentView, where the caller
		// supplies the id.
		intent.putExtra("packageID", "");
		context.startActivity(intent, options);
	}

	// Function payment fragment
	public static void showPaymentView(Context context, String packageID) {
		Bundle options = ActivityOptions.makeCustomAnimation(context,
				R.anim.com_gamota_slide_from_left,
				R.anim.com_gamota_slide_to_right).toBundle();

		Intent intent = new Intent(context, BaseActivity.class);
		intent.putExtra("fragment", "UserPayment");
		intent.putExtra("packageID", packageID);
		context.startActivity(intent, options);
	}

	// Function entry fragment
	public static void showEntryView(Context context, int position) {
		Intent intent = new Intent(context, BaseActivity.class);
		intent.putExtra("fragment", "Entry");
		intent.putExtra("viewPagerCurentItem", position);
		context.startActivity(intent);
	}

	// Function show pop up
	public static void popupView(Context context, String typeForm,
			String jSonForm, String actionForm) {
		// Here the caller chooses the screen: typeForm goes straight into the "fragment" extra,
		// and jSonForm and actionForm are passed through unchanged.
		Intent intent = new Intent(context, BaseActivity.class);
		intent.putExtra("fragment", typeForm);
		intent.putExtra("jsonStringData", jSonForm);
		intent.putExtra("actionType", actionForm);
		context.startActivity(intent);
	}

	// Function browser fragment
	public static void browserView(Context context, String url, String title,
			Boolean canClose) {
		Intent intent = new Intent(context, BaseActivity.class);
		intent.putExtra("fragment", "BrowserFragment");
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		// Because canClose is a boxed Boolean, Java picks the Serializable overload of putExtra,
		// so a null is stored rather than rejected.
		intent.putExtra("canClose", canClose);
		context.startActivity(intent);
	}

	// Function loading fragment
	public static void loadingView(Context context) {
		Intent intent = new Intent(context, BaseActivity.class);
		intent.putExtra("fragment", "LoadingFragment");
		context.startActivity(intent);
	}

	// Function login fragment
	public static void loginView(Context context) {
		Intent intent = new Intent(context, BaseActivity.class);
		intent.putExtra("fragment", "LoginFragment");
		context.startActivity(intent);
	}

	// Function register fragment
	public static void registerView(Context context) {
		Intent intent = new Intent(context, BaseActivity.class);
		intent.putExtra("fragment", "RegisterFragment");
		context.startActivity(intent);
	}

	// Function user info fragment
	public static void showForceUpdateUserInfo(Context context, boolean isForceUpdate) {
		Intent intent = new Intent(context, BaseActivity.class);
		intent.putExtra("fragment", "UserInfo");
		intent.putExtra("isForceUpdate", isForceUpdate);
		context.startActivity(intent);
	}

	// Function open module
	public static void openModuleView(Context context, String infoType,
			GamotaPreferencesHelper sharedPrefsHelper) {
		// Both positions come from the same infoType, but only the module lookup is also given the
		// preferences helper.
		int positonModule = DefineUtil.positionModule(infoType, sharedPrefsHelper);
		int positonTabInfomation = DefineUtil.positionTabInfomation(infoType);

		// The module index becomes the tab host position of the user screen, and the tab index
		// becomes its tab layout position.
		showUserView(context, positonModule, positonTabInfomation);
	}
}
