/*
 * Stand-in for an in-app notification bar library: how a bar looks (colours as "#RRGGBB" strings,
 * height in dp, text lines and gravity) and how long it animates and stays (milliseconds).
 */
package com.selrifen.v5.ui.niftynotification;

public class NotificationConfig {

    final long animDuration;
    final long displayDuration;
    final String backgroundColor;
    final String iconBackgroundColor;
    final String textColor;
    final int viewHeight;
    final int textLines;
    final int textGravity;

    private NotificationConfig(Builder builder) {
        animDuration = builder.animDuration;
        displayDuration = builder.displayDuration;
        backgroundColor = builder.backgroundColor;
        iconBackgroundColor = builder.iconBackgroundColor;
        textColor = builder.textColor;
        viewHeight = builder.viewHeight;
        textLines = builder.textLines;
        textGravity = builder.textGravity;
    }

    public static class Builder {
        private long animDuration;
        private long displayDuration;
        private String backgroundColor;
        private String iconBackgroundColor;
        private String textColor;
        private int viewHeight;
        private int textLines;
        private int textGravity;

        public Builder setAnimDuration(long animDuration) {
            this.animDuration = animDuration;
            return this;
        }

        public Builder setDispalyDuration(long displayDuration) {
            this.displayDuration = displayDuration;
            return this;
        }

        public Builder setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setIconBackgroundColor(String iconBackgroundColor) {
            this.iconBackgroundColor = iconBackgroundColor;
            return this;
        }

        public Builder setTextColor(String textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setViewHeight(int viewHeight) {
            this.viewHeight = viewHeight;
            return this;
        }

        public Builder setTextLines(int textLines) {
            this.textLines = textLines;
            return this;
        }

        public Builder setTextGravity(int textGravity) {
            this.textGravity = textGravity;
            return this;
        }

        public NotificationConfig build() {
            return new NotificationConfig(this);
        }
    }
}
