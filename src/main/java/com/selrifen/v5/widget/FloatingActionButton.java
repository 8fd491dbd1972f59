package com.selrifen.v5.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A round button holding one content view, meant for the window manager: build() does not attach
 * it anywhere, the caller adds it with WindowManager.addView.
 */
public class FloatingActionButton extends FrameLayout {

    private static final int SIZE_NORMAL_DP = 56;
    private static final int SIZE_SMALL_DP = 40;

    public FloatingActionButton(Context context) {
        super(context);
    }

    private void setContentView(View contentView, boolean useSmallSize) {
        int size = Math.round((useSmallSize ? SIZE_SMALL_DP : SIZE_NORMAL_DP) * getResources().getDisplayMetrics().density);
        // A touch on the content reaches the button's own touch listener unless the content has one.
        contentView.setClickable(false);
        addView(contentView, new LayoutParams(size, size, Gravity.CENTER));
    }

    public static class Builder {
        private Activity activity;
        private View contentView;
        private boolean useSmallSize;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentView(View contentView, boolean useSmallSize) {
            this.contentView = contentView;
            this.useSmallSize = useSmallSize;
            return this;
        }

        public FloatingActionButton build() {
            FloatingActionButton button = new FloatingActionButton(activity);
            button.setContentView(contentView, useSmallSize);
            return button;
        }
    }
}
