/*
 * Subclasses supply onClick, and not calling super.updateDrawState also skips the default link
 * colour.
 */
package com.selrifen.v5.commons;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable span without an underline
 */

public abstract class NoUnderlineClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
