/*
 * Opens SDK screens by starting BaseActivity with a "fragment" extra naming the screen, plus
 * extras that screen reads, such as "packageID", "url" or "jsonStringData". Only registerView,
 * aboutView and paymentView pass the custom slide animation bundle; the other three use default
 * transitions.
 */
package com.selrifen.v5.commons;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrifen.v5.R;
import com.selrifen.v5.ui.BaseActivity;

public class OpenScreenUtil {

    public static void registerView(Context context) {
        Bundle animation = ActivityOptions.makeCustomAnimation(context,
                R.anim.com_gamota_slide_from_left,
                R.anim.com_gamota_slide_to_right).toBundle();
        Intent intent = new Intent(context, BaseActivity.class);
        intent.putExtra("fragment", "RegisterFragment");
        context.startActivity(intent, animation);
    }

    /**
     * The tab index travels under the key "tabHostCurentItem", spelled exactly so. packageID is
     * sent as an empty string rather than left out.
     */
    public static void aboutView(Context context, int tabPosition) {
        Bundle animation = ActivityOptions.makeCustomAnimation(context,
                R.anim.com_gamota_slide_from_left,
                R.anim.com_gamota_slide_to_right).toBundle();
        final Intent intent = new Intent(context, BaseActivity.class);
        intent.putExtra("fragment", "UserAbout");
        intent.putExtra("tabHostCurentItem", tabPosition);
        intent.putExtra("packageID", "");
        context.startActivity(intent, animation);
    }

    public static void paymentView(Context context, String packageID) {
        Bundle animation = ActivityOptions.makeCustomAnimation(context,
                R.anim.com_gamota_slide_from_left,
                R.anim.com_gamota_slide_to_right).toBundle();
        final Intent intent = new Intent(context, BaseActivity.class);
        intent.putExtra("fragment", "UserPayment");
        intent.putExtra("packageID", packageID);
        context.startActivity(intent, animation);
    }

    public static void loginView(Context context) {
        final Intent intent = new Intent(context, BaseActivity.class);
        intent.putExtra("fragment", "Entry");
        context.startActivity(intent);
    }

    /**
     * Here the caller supplies the fragment name, along with a JSON payload string and an action
     * type; no animation is applied.
     */
    public static void popupView(Context context, String fragment, String jsonStringData, String actionType) {
        Intent intent = new Intent(context, BaseActivity.class);
        intent.putExtra("fragment", fragment);
        intent.putExtra("jsonStringData", jsonStringData);
        intent.putExtra("actionType", actionType);
        context.startActivity(intent);
    }

    /**
     * canClose is a boxed Boolean, so Java picks the Serializable overload of putExtra. A null
     * value is stored as null instead of failing on unboxing.
     */
    public static void browserView(Context context, String url, String title, Boolean canClose) {
        Intent intent = new Intent(context, BaseActivity.class);
        intent.putExtra("fragment", "BrowserFragment");
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("canClose", canClose);
        context.startActivity(intent);
    }
}
