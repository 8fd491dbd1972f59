package com.selrifen.v5.exception;

/**
 * Thrown when the host app's manifest lacks a key the SDK needs (see GameSDKException).
 */
public class SDKException extends RuntimeException {

    public enum EXCEPTION_TYPE {
        GamotaAPIKeyException,
        AppsflyerKeyException,
        GamotaFacebookAppIDException
    }

    public SDKException(String message) {
        super(message);
    }
}
