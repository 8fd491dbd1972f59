/*
 * Stand-in for an in-app notification bar library: a bar with an icon and a text, put at the top
 * of a view group of the activity (the one with the given id, else the activity's content view),
 * slid in, kept for the configured time, slid out, removed, and then the callback is told.
 */
package com.selrifen.v5.ui.niftynotification;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NiftyNotificationView {

    private final Activity activity;
    private final CharSequence text;
    private final int viewGroupResId;
    private final NotificationConfig config;
    private int iconResId;

    private NiftyNotificationView(Activity activity, CharSequence text, int viewGroupResId,
                                  NotificationConfig config) {
        this.activity = activity;
        this.text = text;
        this.viewGroupResId = viewGroupResId;
        this.config = config;
    }

    public static NiftyNotificationView build(Activity activity, CharSequence text, Effects effect,
                                              int viewGroupResId, NotificationConfig config) {
        // Effects.standard is the only effect there is.
        return new NiftyNotificationView(activity, text, viewGroupResId, config);
    }

    public void setIcon(int iconResId) {
        this.iconResId = iconResId;
    }

    public void show(final FinishAnimationCallback callback) {
        View found = activity.findViewById(viewGroupResId);
        final ViewGroup container = found instanceof ViewGroup
                ? (ViewGroup) found
                : (ViewGroup) activity.findViewById(android.R.id.content);

        final int height = Math.round(config.viewHeight * activity.getResources().getDisplayMetrics().density);

        final LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.parseColor(config.backgroundColor));

        if (iconResId != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(iconResId);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setBackgroundColor(Color.parseColor(config.iconBackgroundColor));
            bar.addView(icon, new LinearLayout.LayoutParams(height, height));
        }

        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.parseColor(config.textColor));
        textView.setMaxLines(config.textLines);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(config.textGravity);
        int padding = height / 4;
        textView.setPadding(padding, 0, padding, 0);
        bar.addView(textView, new LinearLayout.LayoutParams(0, height, 1f));

        container.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        // Effects.standard: in from above the top edge, and back out the same way.
        bar.setTranslationY(-height);
        bar.animate()
                .translationY(0)
                .setDuration(config.animDuration)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        bar.animate()
                                .translationY(-height)
                                .setStartDelay(config.displayDuration)
                                .setDuration(config.animDuration)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        container.removeView(bar);
                                        callback.onFinishAnimationCallback();
                                    }
                                });
                    }
                });
    }
}
