package com.selrifen.v5;

/**
 * Checked exception named by the public SelriFen.configure.
 */
public class GMOSDKException extends Exception {
}
