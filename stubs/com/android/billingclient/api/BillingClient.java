// Stand-in for Play Billing's BillingClient (Billing Library 2.x/3.0 shape). There is no Play
// Store here: setup succeeds, product look-ups answer one product per sku asked, and a purchase
// flow reports USER_CANCELED unless a test has called setNextPurchase(purchase) first (used once),
// in which case it reports OK with that purchase, which can then be consumed once. Every answer
// comes on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    private static Purchase nextPurchase;
    private static final Set<String> OWNED_TOKENS = new HashSet<String>();
    private static final List<String> LAUNCHED_SKUS = Collections.synchronizedList(new ArrayList<String>());

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test-only: the next purchase flow reports OK with this purchase (used once); null = cancelled. */
    public static synchronized void setNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    /** For tests: the sku of every purchase flow launched, in order (a live list). */
    public static List<String> getLaunchedSkus() {
        return LAUNCHED_SKUS;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        LAUNCHED_SKUS.add(params.getSkuDetails().getSku());
        final Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = nextPurchase;
            nextPurchase = null;
            if (purchase != null) {
                OWNED_TOKENS.add(purchase.getPurchaseToken());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                            Collections.singletonList(purchase));
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.getPurchaseToken();
        final boolean owned;
        synchronized (BillingClient.class) {
            owned = OWNED_TOKENS.remove(token);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(new BillingResult(
                        owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), token);
            }
        });
    }
}
