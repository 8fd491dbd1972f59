package com.selrifen.v5.commons;

import android.os.SystemClock;

/**
 * Debounce for taps and screen openings: one instance guards a group of actions.
 */
public class SpamClick {

    private static final long SPAM_INTERVAL_MS = 1000L;

    private long lastClickTime = -SPAM_INTERVAL_MS;

    /**
     * True when called again within one second of the last accepted call; the caller then
     * ignores the action. An accepted call starts a new second.
     */
    public boolean isSpam() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < SPAM_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
