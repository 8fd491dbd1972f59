/*
 * Stand-in for a runtime permission helper library: a request object is the one that receives the
 * result of the permission request it made.
 */
package com.selrifen.v5.libs.kayvannj;

public class PermissionUtil {

    public static class PermissionRequestObject {

        /**
         * Takes the result of a permission request. The callers make no request through this
         * class, so a result here has no waiting request to answer.
         */
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }
    }
}
