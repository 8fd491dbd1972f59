/*
 * Draws a draggable 18+ badge as a panel window over the host activity and toggles a text bubble
 * next to it, either on a timer or on a tap. The constructor reads the screen width and calls
 * doInit, which loads the icon, adds the button through the WindowManager at the default spot,
 * installs the touch handler and schedules the bubble toggle when a positive duration is stored.
 * Touches move the button with the finger, snap it to the left edge on release and fade it to the
 * stored opacity two seconds later. removeAllViews undoes the window additions, the timers and the
 * event bus registration.
 */
package com.selrifen.v5.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.picasso.Picasso;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class Floating18Plus extends FrameLayout {
    /**
     * The bubble window. It is null whenever the bubble is off screen, and contentView uses that
     * to decide whether to add it or remove it.
     */
    private View mContentView;

    private WindowManager.LayoutParams lpWindowManager;
    private WindowManager windowManager;
    private FloatingActionButton floatingButton;

    private ImageView ivFloating;
    /**
     * The image's alpha before any stored opacity was applied; touches restore this value.
     */
    private float alpha;
    private boolean isHideFloatingButton = false;

    private Handler handler = new Handler();

    private boolean useSmallSize = false;
    private GamotaPreferencesHelper preferenceHelper;
    private Activity mActivity;
    private long mLastClickTime = 0;

    /**
     * Starting offset in pixels from the top-left corner, since the window gravity is START|TOP.
     */
    private int xDefault = 0;
    private int yDefault = 300;

    /**
     * The raw touch point and window position recorded at ACTION_DOWN; later MOVE and UP events
     * compute their deltas from these.
     */
    private int x_init_cord, y_init_cord, x_init_margin, y_init_margin;


    public Floating18Plus(Activity activity, boolean isHideFloatingButton, boolean useSmallSize) {
        super(activity);
        this.useSmallSize = useSmallSize;
        mActivity = activity;
        preferenceHelper = GamotaPreferencesHelper.getInstance()
                .init(getContext());
        // This registration is undone in cleanResources or removeAllViews.
        EventBus.getDefault().register(this);
        getScreenSize();

        doInit(activity, isHideFloatingButton);
    }

    private void getScreenSize() {
        DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
        screenW = displayMetrics.widthPixels;
    }

    private void doInit(final Activity activity, boolean isHideFloatingButton) {
        this.isHideFloatingButton = isHideFloatingButton;

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // A panel window belongs to the activity's window. NOT_FOCUSABLE keeps key input going to
        // the activity, and NO_LIMITS lets the button sit partly past the screen edge.
        lpWindowManager = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        ivFloating = new ImageView(activity);
        ivFloating.setClickable(true);
        ivFloating.setFocusable(true);
        ivFloating.setFocusableInTouchMode(true);
        ivFloating.setScaleType(ImageView.ScaleType.FIT_XY);
        ivFloating.setId(R.id.float_view_id);

        // A stored icon URL is loaded with the bundled badge as its placeholder; with no URL, the
        // bundled badge itself is loaded.
        if (!TextUtils.isEmpty(preferenceHelper.getFloat18PlusIcon())) {
            Picasso.with(mActivity).load(preferenceHelper.getFloat18PlusIcon())
                    .placeholder(R.drawable.com_gamota_icon_18_plus)
                    .into(ivFloating);
        }else {
            Picasso.with(mActivity).load(R.drawable.com_gamota_icon_18_plus)
                    .placeholder(R.drawable.com_gamota_icon_18_plus)
                    .into(ivFloating);
        }

        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ivFloating.setLayoutParams(ivParams);
        // Captured before the delayed fade below runs, so it holds the image's starting alpha.
        alpha = ViewCompat.getAlpha(ivFloating);
        // Two seconds after showing, alphaOnRelease applies the stored opacity.
        handler.postDelayed(alphaOnRelease, 2000);

        floatingButton = new FloatingActionButton.Builder(activity)
                .setContentView(ivFloating, false).build();

        floatingButton.setVisibility(isHideFloatingButton ? View.GONE : View.VISIBLE);

        lpWindowManager.gravity = Gravity.START | Gravity.TOP;
        lpWindowManager.x = xDefault;
        lpWindowManager.y = yDefault;
        lpWindowManager.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lpWindowManager.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // From here the button lives in its own window, so it must later be removed through the
        // WindowManager, which removeAllViews and cleanResources do.
        windowManager.addView(floatingButton, lpWindowManager);

        setButtonOnTouchListener();

        // The stored duration is in seconds and serves as both the initial delay and the period,
        // and each tick toggles the bubble. For example, with 30 the bubble appears at 30 s, goes
        // at 60 s and appears again at 90 s; a touch that removes it in between shifts this phase.
        if (preferenceHelper.getFloat18PlusDuration() > 0) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // WindowManager and view calls must run on the UI thread, not on the
                    // scheduler's thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contentView(lpWindowManager.x, lpWindowManager.y);
                        }
                    });
                }
            }, preferenceHelper.getFloat18PlusDuration(), preferenceHelper.getFloat18PlusDuration(), TimeUnit.SECONDS);
        }
    }
    /**
     * Toggles the bubble, adding it when absent and removing it when present. The bubble is placed
     * 10 dp to the right of the button's image at a fixed size of 280 x 45 dp. For example, at x 0
     * with a 150 px image on a density 3 screen, it starts at 0 + 150 + 30 = 180 px.
     */
    private void contentView(int posX, int postY) {
        if (mContentView == null) {
            getScreenSize();
            mContentView = LayoutInflater.from(mActivity).inflate(R.layout.com_gamota_content_view_18, null);
            TextView txt18PlusContent=mContentView.findViewById(R.id.com_gamota_txt_content_float_18_plus);
            txt18PlusContent.setText(preferenceHelper.getFloat18PlusMessage());
            WindowManager.LayoutParams params
                    = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.START | Gravity.TOP;
            params.x = posX  + (ivFloating.getWidth()) + Util.convertDPToPixels(mActivity, 10);
            params.y = postY;
            params.width = Util.convertDPToPixels(mActivity, 280);
            params.height = Util.convertDPToPixels(mActivity, 45);
            windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(mContentView, params);
            // Any touch on the bubble removes it, and returning false leaves the event unconsumed.
            mContentView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    removeContentView();
                    return false;
                }
            });
        } else {
            removeContentView();
        }
    }

    private void removeContentView() {
        // The null check makes repeated calls a no-op, and clearing the field lets contentView add
        // a fresh bubble next time.
        if (mContentView != null) {
            windowManager.removeView(mContentView);
            mContentView = null;
        }
    }

    /**
     * Removes only the button and leaves the event bus. The timer is stopped by removeAllViews.
     */
    public void cleanResources() {
        EventBus.getDefault().unregister(this);
        if (windowManager != null) {

            if (floatingButton != null) {
                try {
                    windowManager.removeView(floatingButton);
                    Log.i("Button", "Remove button1");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // After this, setVisibility and the fade runnable see null and do nothing.
            floatingButton = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * An overload taking a boolean, where true shows the button and false hides it. The flag is
     * kept even when the button has already been removed.
     */
    public void setVisibility(boolean visibility) {
        isHideFloatingButton = !visibility;
        if (floatingButton != null) {
            if (isHideFloatingButton) {
                floatingButton.setVisibility(GONE);
            } else {
                floatingButton.setVisibility(VISIBLE);
            }
        }
    }


    private Runnable alphaOnRelease = new Runnable() {
        @Override
        public void run() {
            if (floatingButton != null) {
                // The opacity is stored as text and parsed on each run. An empty value keeps the
                // current alpha, and text that is not a number makes Float.parseFloat throw
                // NumberFormatException.
                if (!TextUtils.isEmpty(preferenceHelper.getFloat18PlusOpacity())) {
                    ViewCompat.setAlpha(ivFloating, Float.parseFloat(preferenceHelper.getFloat18PlusOpacity()));
                }


            }
        }
    };
    ScheduledExecutorService scheduler;

    public void show() {
        floatingButton.setVisibility(VISIBLE);
    }

    public void hide() {
        floatingButton.setVisibility(GONE);
    }


    @Override
    public void removeAllViews() {
        // Tears everything down in turn: bus events stop, scheduled bubble toggles end, any
        // pending fade is dropped, and then the bubble and button windows are removed.
        EventBus.getDefault().unregister(this);
        if (scheduler != null) {
            scheduler.shutdown();
        }
        handler.removeCallbacksAndMessages(null);
        removeContentView();
        try {
            if (floatingButton != null) {
                windowManager.removeView(floatingButton);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private int screenW;

    /**
     * Filled once, when the touch listener is installed, and not updated afterwards.
     */
    private Point szWindow = new Point();
    private SpamClick spamClick = new SpamClick();

    @SuppressLint("ClickableViewAccessibility")
    private void setButtonOnTouchListener() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            windowManager.getDefaultDisplay().getSize(szWindow);
        } else {
            int w = windowManager.getDefaultDisplay().getWidth();
            int h = windowManager.getDefaultDisplay().getHeight();
            szWindow.set(w, h);
        }
        floatingButton.setOnTouchListener(new View.OnTouchListener() {

            // State is kept per listener. isLongclick becomes true after the finger has been down
            // for 600 ms and is reset on release, which also drops a pending mark.
            boolean isLongclick = false, inBounded = false;
            Handler handler_longClick = new Handler();
            Runnable runnable_longClick = new Runnable() {
                @Override
                public void run() {
                    isLongclick = true;
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatingButton.getLayoutParams();

                int x_cord = (int) event.getRawX();
                int y_cord = (int) event.getRawY();

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Arms the long-press mark, then records where the finger and the window
                        // started.
                        handler_longClick.postDelayed(runnable_longClick, 600);

                        x_init_cord = x_cord;
                        y_init_cord = y_cord;

                        x_init_margin = layoutParams.x;
                        y_init_margin = layoutParams.y;

                        break;

                    case MotionEvent.ACTION_UP: {
                        handler_longClick.removeCallbacks(runnable_longClick);
                        isLongclick = false;
                        int x_diff = x_cord - x_init_cord;
                        int y_diff = y_cord - y_init_cord;

                        // A release within 10 px of the press on both axes counts as a tap. It
                        // toggles the bubble at the button's stored position and restores the
                        // starting alpha until the delayed fade.
                        if (Math.abs(x_diff) < 10 && Math.abs(y_diff) < 10) {
                            //When user click event.
                            contentView(lpWindowManager.x, lpWindowManager.y);
                            ViewCompat.setAlpha(ivFloating, alpha);
                        }


                        // Clamps the dragged y to the window. For a 1920 px window, a 150 px
                        // button and a 75 px status bar estimate, a destination of 1800 becomes
                        // 1920 - 225 = 1695, and a negative destination becomes 0.
                        int y_cord_Destination = y_init_margin + y_diff;

                        int statusBarHeight = getStatusBarHeight();
                        if (y_cord_Destination < 0) {
                            y_cord_Destination = 0;
                        } else if (y_cord_Destination + (floatingButton.getHeight() + statusBarHeight) > szWindow.y) {
                            y_cord_Destination = szWindow.y - (floatingButton.getHeight() + statusBarHeight);
                        }

                        // Only stored here; it reaches the window when resetPosition calls
                        // updateViewLayout with this same LayoutParams object.
                        layoutParams.y = y_cord_Destination;

                        inBounded = false;
                        resetPosition(x_cord);
                        // Restarts the two-second fade to the stored opacity after every release.
                        handler.postDelayed(alphaOnRelease, 2000);

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Dragging restores the starting alpha, closes the bubble and moves the
                        // button by the raw finger delta. For example, pressed at (100, 500) with
                        // the window at (0, 300), a move to (160, 620) puts the button at (60,
                        // 420).
                        ViewCompat.setAlpha(ivFloating, alpha);
                        removeContentView();
                        int x_diff_move = x_cord - x_init_cord;
                        int y_diff_move = y_cord - y_init_cord;

                        int x_cord_Destination = x_init_margin + x_diff_move;
                        int y_cord_Destination = y_init_margin + y_diff_move;

                        // After a long press, a finger exactly at the horizontal centre and at or
                        // below the stored window height places the button past the bottom edge
                        // instead of following the finger; the break skips the normal update.
                        if (isLongclick) {
                            int x_bound_left = szWindow.x / 2;
                            int x_bound_right = szWindow.x / 2;
                            int y_bound_top = szWindow.y;


                            if ((x_cord >= x_bound_left && x_cord <= x_bound_right) && y_cord >= y_bound_top) {
                                inBounded = true;

                                int x_cord_remove = szWindow.x / 2;
                                int y_cord_remove = szWindow.y + getStatusBarHeight();

                                layoutParams.x = x_cord_remove + Math.abs(floatingButton.getWidth()) / 2;
                                layoutParams.y = y_cord_remove + Math.abs(floatingButton.getHeight()) / 2;
                                windowManager.updateViewLayout(floatingButton, layoutParams);

                                break;
                            } else {
                                inBounded = false;
                            }


                        }

                        layoutParams.x = x_cord_Destination;
                        layoutParams.y = y_cord_Destination;

                        windowManager.updateViewLayout(floatingButton, layoutParams);
                        break;
                    }
                    default:
                        break;
                }
                // Consuming every event keeps the button's own click handling from running.
                return true;
            }
        });
    }

    private void resetPosition(int x_cord_now) {
        if (x_cord_now <= szWindow.x / 2) {
            moveToLeft();
        } else {
            moveToLeft();
        }
    }

    /**
     * Snaps the button to x = 0 and commits the whole LayoutParams, including any y value set just
     * before.
     */
    private void moveToLeft() {
        WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) floatingButton.getLayoutParams();

        mParams.x = 0;
        windowManager.updateViewLayout(floatingButton, mParams);
    }

    private void moveToRight() {
        final WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) floatingButton.getLayoutParams();

        // Puts the button flush with the right edge; for example, 1080 - 150 = 930 px.
        mParams.x = (szWindow.x - floatingButton.getWidth());
        windowManager.updateViewLayout(floatingButton, mParams);
    }

    private int getStatusBarHeight() {
        // A fixed 25 dp estimate, rounded up; at density 2.625 this is 65.625, so 66 px.
        return (int) Math.ceil(25 * mActivity.getResources().getDisplayMetrics().density);
    }


}
