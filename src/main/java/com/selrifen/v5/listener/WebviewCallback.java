/*
 * Callback through which a web view reports a fullscreen click with a Boolean status.
 */
package com.selrifen.v5.listener;

public interface WebviewCallback {
    void onClickFullscreen(Boolean status);
}
