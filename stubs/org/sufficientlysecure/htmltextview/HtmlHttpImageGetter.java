/*
 * Stand-in for an HTML text view library: gives each <img> of the HTML an image drawable that is
 * empty at first, fetches the image from its http(s) address in the background and, once it has
 * arrived, shows it in the text view (scaled down to the view's width when wider).
 */
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HtmlHttpImageGetter implements Html.ImageGetter {

    private static final String TAG = "HtmlHttpImageGetter";

    private final TextView container;

    public HtmlHttpImageGetter(TextView textView) {
        this.container = textView;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final ImageDrawable drawable = new ImageDrawable();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    InputStream in = new URL(source).openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "Could not load image " + source, e);
                    return;
                }
                if (bitmap == null) {
                    Log.w(TAG, "Not an image: " + source);
                    return;
                }
                final BitmapDrawable image = new BitmapDrawable(container.getResources(), bitmap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        int width = image.getIntrinsicWidth();
                        int height = image.getIntrinsicHeight();
                        int maxWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                        if (maxWidth > 0 && width > maxWidth) {
                            height = height * maxWidth / width;
                            width = maxWidth;
                        }
                        drawable.setImage(image, width, height);
                        // Laying the text out again gives the image its room.
                        container.setText(container.getText());
                    }
                });
            }
        }).start();
        return drawable;
    }

    private static class ImageDrawable extends Drawable {
        private Drawable image;

        void setImage(Drawable image, int width, int height) {
            this.image = image;
            image.setBounds(0, 0, width, height);
            setBounds(0, 0, width, height);
        }

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
