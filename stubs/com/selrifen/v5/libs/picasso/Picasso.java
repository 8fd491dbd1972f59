/*
 * Stand-in for an image loading library: a thin front that hands every call on to the image loader
 * on the class path (com.squareup.picasso, version 2.5.2), whose callback has a different shape.
 */
package com.selrifen.v5.libs.picasso;

import android.content.Context;

public class Picasso {

    private final com.squareup.picasso.Picasso picasso;

    private Picasso(com.squareup.picasso.Picasso picasso) {
        this.picasso = picasso;
    }

    public static Picasso with(Context context) {
        return new Picasso(com.squareup.picasso.Picasso.with(context));
    }

    public RequestCreator load(String path) {
        return new RequestCreator(picasso.load(path), path);
    }

    public RequestCreator load(int resourceId) {
        return new RequestCreator(picasso.load(resourceId), "resource " + resourceId);
    }
}
