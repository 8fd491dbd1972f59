/*
 * Stand-in for an in-app notification bar library: told once the bar has been shown for its time
 * and taken away again.
 */
package com.selrifen.v5.ui.niftynotification;

public interface FinishAnimationCallback {
    void onFinishAnimationCallback();
}
