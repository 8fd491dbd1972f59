/*
 * Stand-in for an in-app notification bar library: how the bar enters and leaves. "standard"
 * slides it down from the top edge and back up.
 */
package com.selrifen.v5.ui.niftynotification;

public enum Effects {
    standard
}
