// Stand-in for the Facebook Messenger SDK's messenger.ShareToMessengerParams: the media to share.
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParams {
    private final Uri uri;
    private final String mimeType;
    private final String metaData;

    /**
     * Any uri and mime type are accepted here, null included, whereas the Messenger SDK rejects a
     * null uri or mime type.
     */
    ShareToMessengerParams(Uri uri, String mimeType, String metaData) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.metaData = metaData;
    }

    public static ShareToMessengerParamsBuilder newBuilder(Uri uri, String mimeType) {
        return new ShareToMessengerParamsBuilder(uri, mimeType);
    }

    public Uri getUri() {
        return uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getMetaData() {
        return metaData;
    }
}
