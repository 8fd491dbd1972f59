/*
 * Stand-in for an image loading library: one image request (source, placeholder, error image),
 * handed on to the image loader on the class path (com.squareup.picasso, version 2.5.2).
 */
package com.selrifen.v5.libs.picasso;

import android.widget.ImageView;

public class RequestCreator {

    private final com.squareup.picasso.RequestCreator request;
    private final String source;

    RequestCreator(com.squareup.picasso.RequestCreator request, String source) {
        this.request = request;
        this.source = source;
    }

    public RequestCreator placeholder(int placeholderResId) {
        request.placeholder(placeholderResId);
        return this;
    }

    public RequestCreator error(int errorResId) {
        request.error(errorResId);
        return this;
    }

    public void into(ImageView target) {
        request.into(target);
    }

    public void into(ImageView target, final Callback callback) {
        request.into(target, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError() {
                callback.onError(new Exception("Could not load image from " + source));
            }
        });
    }
}
