/*
 * Stand-in for an HTML text view library: told when a link (<a> tag) in the shown HTML is tapped.
 */
package org.sufficientlysecure.htmltextview;

import android.support.annotation.Nullable;
import android.view.View;

public interface OnClickATagListener {

    /**
     * @param spannedText the link's text as shown
     * @param href        the link's target
     * @return true when the tap is dealt with; false lets the link open its target as usual
     */
    boolean onClick(View widget, String spannedText, @Nullable String href);
}
