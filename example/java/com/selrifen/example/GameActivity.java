/*
 * A minimal game screen that shows a "Game" label and then hands the SDK a callback through
 * SelriFen.configure, as a game would on start-up. Each callback the SDK fires passes through
 * print, which adds a line to the static CALLBACKS list and echoes it to standard output, so a
 * test run can read back what happened after the activity is built.
 */
package com.selrifen.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.selrifen.v5.GMOSDKCallback;
import com.selrifen.v5.GMOSDKException;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: a short game Activity that starts the SDK as a game does and prints every
 * callback it gets (also kept in {@link #CALLBACKS}, newest last).
 */
public class GameActivity extends Activity {
    /**
     * Static so that the lines outlive the activity instance; ExampleRun prints this list at the
     * end of its run.
     */
    public static final List<String> CALLBACKS = new ArrayList<>();

    static void print(String line) {
        CALLBACKS.add(line);
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Game");
        setContentView(view);
        // A failed configure is recorded as a callback line instead of being thrown, so onCreate
        // still completes and the run carries on.
        try {
            SelriFen.getInstance().configure(this, new GMOSDKCallback() {
                @Override
                public void onUserLoginSuccess(GMOUserLoginResult result) {
                    print("onUserLoginSuccess " + result.getUserName());
                }

                @Override
                public void onCloseLoginView() {
                    print("onCloseLoginView");
                }

                @Override
                public void onGetPhonenumber(String phone) {
                    print("onGetPhonenumber " + phone);
                }

                @Override
                public void onUserLogout(String userName) {
                    print("onUserLogout " + userName);
                }

                @Override
                public void onRatingSuccess() {
                    print("onRatingSuccess");
                }

                @Override
                public void onClosePaymentView() {
                    print("onClosePaymentView");
                }

                @Override
                public void onPaymentSuccess(GMOPaymentResult result, String productId) {
                    // Only the product id is recorded; the payment result object is not printed.
                    print("onPaymentSuccess " + productId);
                }

                @Override
                public String getPaymentState(String state) {
                    // Every receipt gets "" as its state, which the interface treats the same as
                    // null.
                    return "";
                }

                @Override
                public void onShareFacebookSuccess(GMOUserLoginResult result) {
                    print("onShareFacebookSuccess " + result.getUserName());
                }

                @Override
                public void onShareFacebookFail(GMOUserLoginResult result) {
                    print("onShareFacebookFail " + result.getUserName());
                }
            });
        } catch (GMOSDKException e) {
            print("configure failed: " + e);
        }
    }
}
