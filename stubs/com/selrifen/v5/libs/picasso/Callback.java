/*
 * Stand-in for an image loading library: told when an image request has been shown or has failed.
 */
package com.selrifen.v5.libs.picasso;

public interface Callback {
    void onSuccess();

    void onError(Exception e);
}
