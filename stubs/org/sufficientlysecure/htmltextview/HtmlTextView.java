/*
 * Stand-in for an HTML text view library: a TextView that shows an HTML string (as the platform's
 * Html parser renders it) with tappable links.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    private OnClickATagListener onClickATagListener;

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Images (<img>) are asked of imageGetter; links go to the OnClickATagListener first. */
    public void setHtml(String html, Html.ImageGetter imageGetter) {
        // In this stub the HTML goes straight to the platform parser without the library's own tag
        // handler, so tags such as lists and code blocks come out as plain Android renders them,
        // not as the library formats them.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html, imageGetter, null));
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            int flags = text.getSpanFlags(link);
            text.removeSpan(link);
            text.setSpan(new ATagSpan(link.getURL(), text.subSequence(start, end).toString()), start, end, flags);
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnClickATagListener(OnClickATagListener onClickATagListener) {
        this.onClickATagListener = onClickATagListener;
    }

    private class ATagSpan extends URLSpan {
        private final String spannedText;

        ATagSpan(String url, String spannedText) {
            super(url);
            this.spannedText = spannedText;
        }

        @Override
        public void onClick(View widget) {
            if (onClickATagListener != null && onClickATagListener.onClick(widget, spannedText, getURL())) {
                return;
            }
            super.onClick(widget);
        }
    }
}
