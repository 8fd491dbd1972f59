/*
 * Drives the payment screen against the stub billing client and platform server. openPayment logs
 * in, can set a role, and wraps the SDK callback so that onPaymentSuccess results are also kept in
 * results. It then calls showPaymentView or its package-id form and builds BaseActivity from the
 * UserPayment intent that was started. Tests tap grid cells, and BillingClient.setNextPurchase
 * decides what the launched purchase returns; null leaves it unpaid. Outcomes are read from the
 * server's recorded requests and receipts, GameActivity.CALLBACKS, the local receipt store,
 * Firebase events, dialogs and whether the screen is finishing.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrifen.example.GameActivity;
import com.selrifen.v5.database.LogReceiptHelper;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.PackagesModel;
import com.selrifen.v5.stubs.server.PlatformServer;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J8: the payment screen lists the packages, buys one through billing, confirms it and reports it. */
public class PaymentTest extends SdkTestBase {
    /**
     * One entry per onPaymentSuccess call, added by the proxy from recordResults.
     */
    private final List<GMOPaymentResult> results = new ArrayList<>();

    /**
     * The next purchase and the launched SKUs are held through static BillingClient calls. Without
     * this reset, one test's purchase or launches would carry into the next test.
     */
    @Before
    public void clearBilling() {
        BillingClient.setNextPurchase(null);
        BillingClient.getLaunchedSkus().clear();
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents().clear();
    }

    @Test
    public void purchaseIsStoredConfirmedAndReported() throws Exception {
        // With a role set, the server's payment config lists three packages.
        BaseActivity screen = openPayment(null, true);
        GridView grid = grid(screen);
        assertEquals(3, grid.getAdapter().getCount());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The purchase carries the app's own package name and the first cell's product, with
        // purchaseTime in milliseconds. It is checked back as 1700000000123L below.
        BillingClient.setNextPurchase(new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"" + pkg
                + "\",\"productId\":\"gem_pack_1\",\"purchaseTime\":1700000000123,\"purchaseState\":0,"
                + "\"purchaseToken\":\"tok1\"}", "sig1"));

        tap(grid, 0);
        host.settle(2000);

        // The list's text "[gem_pack_1]" means billing was launched exactly once, for that SKU.
        assertEquals("[gem_pack_1]", BillingClient.getLaunchedSkus().toString());
        // The receipt is first logged and then confirmed with the server, once each. The stored
        // receipt carries the role id r42 set in openPayment.
        assertEquals(1, host.server.requests("sdk/log-receipt-confirm").size());
        assertEquals(1, host.server.requests("sdk/google-receipt-confirm").size());
        assertEquals("r42", host.server.receipts().get("GPA.1").get("role_id").getAsString());
        assertTrue(GameActivity.CALLBACKS.contains("onPaymentSuccess gem_pack_1"));
        assertTrue(GameActivity.CALLBACKS.contains("onClosePaymentView"));
        assertEquals(1, results.size());
        assertEquals(pkg, results.get(0).getPackageName());
        assertEquals("gem_pack_1", results.get(0).getProductId());
        assertEquals(1700000000123L, results.get(0).getPurchaseTime());
        // After confirmation no receipt for GPA.1 is left in the local store.
        assertFalse(new LogReceiptHelper(screen).isExistsReceiptLocal("GPA.1"));
        // An api_error_code event would mean the server refused a call; the message names the
        // endpoint.
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(screen).getLoggedEvents()) {
            assertFalse("server refused " + event.params.getString("endpoint"), event.name.equals("api_error_code"));
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onePackageWhenAnIdIsGiven() throws Exception {
        // Given a package id, the grid holds only that package.
        GridView grid = grid(openPayment("gem_pack_2", false));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("gem_pack_2", ((PackagesModel) grid.getAdapter().getItem(0)).getPackageId());
    }

    @Test
    public void noRoleShowsSetRoleMessage() throws Exception {
        // Without a role, tapping a package shows the no-role alert and billing is never launched.
        BaseActivity screen = openPayment(null, false);
        tap(grid(screen), 0);
        host.settle(500);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(screen.getString(R.string.v6_com_gamota_alert_gp_no_set_role_message),
                shadowOf(dialog).getMessage().toString());
        assertTrue(BillingClient.getLaunchedSkus().isEmpty());
    }

    @Test
    public void unpaidFlowGivesNoSuccess() throws Exception {
        // No next purchase is set, since clearBilling reset it to null. The launched flow
        // therefore pays nothing: no confirm request, no success callback, and the screen stays
        // open.
        BaseActivity screen = openPayment(null, true);
        tap(grid(screen), 1);
        host.settle(1500);

        assertEquals("[gem_pack_2]", BillingClient.getLaunchedSkus().toString());
        assertTrue(host.server.requests("sdk/google-receipt-confirm").isEmpty());
        assertFalse(GameActivity.CALLBACKS.contains("onPaymentSuccess gem_pack_2"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void serverErrorShowsCodeAndReportsStoredReceipt() throws Exception {
        BaseActivity screen = openPayment(null, true);
        // For this purchase the stub server answers with error code 7, so the flow must show the
        // code and report the stored receipt instead of succeeding.
        BillingClient.setNextPurchase(new Purchase("{\"orderId\":\"GPA.2\",\"packageName\":\"p\","
                + "\"productId\":\"gem_pack_9\",\"purchaseTime\":1700000000123,\"purchaseState\":0,"
                + "\"purchaseToken\":\"tok2\"}", "sig2"));
        tap(grid(screen), 0);
        host.settle(2000);

        assertTrue(results.isEmpty());
        assertFalse(screen.isFinishing());
        // texts gathers the text of every TextView in the latest dialog, so the error line is
        // found wherever it sits in the layout.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Đã có lỗi xảy ra! [Code = 7]"));
        List<PlatformServer.Request> notice = host.server.requests("chatbot/telegram");
        assertEquals(1, notice.size());
        // The report's message parameter is the stored receipt as JSON, carrying the error code,
        // order id and role id.
        JsonObject stored = JsonParser.parseString(notice.get(0).params.get("message")).getAsJsonObject();
        assertEquals(7, stored.get("errorCode").getAsInt());
        assertEquals("GPA.2", stored.get("orderId").getAsString());
        assertEquals("r42", stored.get("roleId").getAsString());
    }

    @Test
    public void closePaymentViewClosesScreen() throws Exception {
        BaseActivity screen = openPayment(null, false);
        SelriFen.getInstance().closePaymentView();
        host.settle(300);

        // frequency 1 shows closePaymentView fires onClosePaymentView exactly once.
        assertEquals(1, Collections.frequency(GameActivity.CALLBACKS, "onClosePaymentView"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void paymentViewNeedsLogin() throws Exception {
        // The game is started but nobody is logged in, so showPaymentView must ask for neither a
        // payment popup nor a UserPayment screen.
        startGame();
        launchStarted();
        SelriFen.getInstance().showPaymentView();
        host.settle(1000);

        for (PlatformServer.Request popup : host.server.requests("sdk/popup")) {
            assertFalse("payment".equals(popup.params.get("type")));
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Starting nothing at all also passes; only a started UserPayment screen fails.
        assertTrue(started == null || !"UserPayment".equals(started.getStringExtra("fragment")));
    }

    @Test
    public void screenButtonsOpenAccountInfoAndClose() throws Exception {
        BaseActivity screen = openPayment(null, false);
        screen.findViewById(R.id.com_gamota_button_update_info_user).performClick();
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("UserAbout", info.getStringExtra("fragment"));

        screen.findViewById(R.id.com_gamota_btn_close).performClick();
        assertTrue(GameActivity.CALLBACKS.contains("onClosePaymentView"));
        assertTrue(screen.isFinishing());
    }

    /** Logs in (with a role when asked), calls the SDK's payment view and starts the screen it asks for. */
    private BaseActivity openPayment(String packageId, boolean withRole) throws Exception {
        login("player1", "secret1");
        if (withRole) {
            SelriFen.getInstance().setRoleWithRoleName("Hero", "r42", "Server A", "s7");
        }
        // Waiting lets the login and role requests finish before the callback is wrapped and the
        // payment view is asked for.
        host.settle(1500);
        // Wrapping happens after login, so the proxy forwards to whatever callback is set at this
        // point.
        recordResults();
        startedIntents();
        if (packageId == null) {
            SelriFen.getInstance().showPaymentView();
        } else {
            SelriFen.getInstance().showPaymentViewWithPackageID(packageId);
        }
        Intent payment = startedIntent("UserPayment");
        assertNotNull("showPaymentView started no payment screen", payment);
        // The intent is not run as an activity by itself here; buildActivity with setup creates,
        // starts and resumes the screen from it.
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class, payment).setup().get();
        host.settle(1500);
        // Exactly one payment-config request shows that opening the screen fetched the packages
        // once.
        assertEquals(1, host.server.requests("sdk/get-payment-config").size());
        startedIntents();
        return screen;
    }

    /** Keeps the game's callback and also records the results that onPaymentSuccess gets. */
    private void recordResults() {
        // Every call on the proxy goes on to the game's own callback, so GameActivity.CALLBACKS
        // still fills. Only onPaymentSuccess is also copied into results.
        final GMOSDKCallback game = SelriFen.getInstance().sdkCallback;
        SelriFen.getInstance().sdkCallback = (GMOSDKCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GMOSDKCallback.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("onPaymentSuccess")) {
                            results.add((GMOPaymentResult) args[0]);
                        }
                        return method.invoke(game, args);
                    }
                });
    }

    private static GridView grid(Activity screen) {
        return (GridView) screen.findViewById(R.id.packagesItem);
    }

    /**
     * Builds the cell through the adapter and clicks it, with the position also used as the id.
     * This reaches the grid's item listener without a layout pass.
     */
    private static void tap(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, position);
    }

    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Depth-first walk that adds a view's text when it is a TextView (buttons included) and then
     * visits the children of any ViewGroup.
     */
    private static void collect(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
