// Stand-in for the Facebook SDK's CallbackManager: the stand-in login and share flows open no
// activity, so no activity result belongs to them.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Returns whether the result was one of the SDK's own; the stand-in starts none. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
