/*
 * Shows a draggable image button in its own panel window over the activity, and a tap on it opens
 * or closes a second panel window with inflated content placed to the button's right. The
 * constructor reads the screen width, builds the button, adds it to the WindowManager at (0, 300)
 * and attaches a touch listener. The listener and the helpers share the button's
 * WindowManager.LayoutParams, the gesture start fields and szWindow. A press records the start
 * point, each move shifts the window, and a release either counts as a tap or clamps the vertical
 * position and puts the button at the left edge. cleanResources unregisters from EventBus and
 * removes both windows.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.libs.eventbus.EventBus;

/**
 * The shown code adds floatingButton and mContentView to the WindowManager, not this FrameLayout
 * itself.
 */
public final class Floating18Plus extends FrameLayout {

    private Activity mActivity;

    private long mLastClickTime = 0;

    private WindowManager windowManager;
    /**
     * Params the button window is added with; contentView reads its x and y as the button's
     * current offsets.
     */
    private WindowManager.LayoutParams lpWindowManager;
    /**
     * Starting offsets in pixels from the top-left corner, since the gravity is TOP | START.
     */
    private int xDefault = 0;
    private int yDefault = 300;


    /*
     * Floating button
     */
    private ImageView ivFloating;
    private FloatingActionButton floatingButton;
    /**
     * Set from the constructor argument and again by setVisibility(boolean).
     */
    private boolean isHideFloatingButton = false;
    /**
     * Created on the constructing thread, so alphaOnRelease runs on that thread's looper.
     */
    private Handler handler = new Handler();

    // Use small/Normal floating button
    private boolean useSmallSize = false;

    // Share preferences helper
    private GamotaPreferencesHelper preferenceHelper;

    /**
     * Raw touch point and window offsets captured at ACTION_DOWN; every later delta in the gesture
     * is measured against them.
     */
    private int x_init_cord, y_init_cord, x_init_margin, y_init_margin;
    /**
     * Filled once, when the touch listener is attached.
     */
    private Point szWindow = new Point();

    private SpamClick spamClick = new SpamClick();

    /**
     * The order matters: the screen width is read first, then doInit adds the button window and
     * attaches its listener.
     */
    public Floating18Plus(Activity activity, boolean isHideFloatingButton, boolean useSmallSize) {
        super(activity);

        this.useSmallSize = useSmallSize;
        mActivity = activity;

        Context context = this.getContext();
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);

        // Paired with the unregister call in cleanResources.
        EventBus.getDefault().register(this);

        getScreenSize();
        doInit(activity, isHideFloatingButton);
    }


    private int screenW;

    /**
     * Stores the display width in pixels; it is read again each time the content panel is opened.
     */
    private void getScreenSize() {
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        screenW = metrics.widthPixels;
    }

    private void doInit(Activity activity, boolean isHideFloatingButton) {

        // Init
        this.isHideFloatingButton = isHideFloatingButton;

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_APPLICATION_PANEL places the window above the activity's window, FLAG_NOT_FOCUSABLE
        // leaves key input with the activity, and FLAG_LAYOUT_NO_LIMITS lets the window extend
        // past the screen edges.
        lpWindowManager = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);

        ivFloating = new ImageView(activity);
        ivFloating.setClickable(true);
        ivFloating.setFocusable(true);
        ivFloating.setFocusableInTouchMode(true);
        ivFloating.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ivFloating.setId(R.id.float_view_id);

        ivFloating.setImageResource(R.drawable.com_gamota_icon_18_plus);
        ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        ivFloating.setLayoutParams(ivParams);

        //Alpha animation
        alpha = ViewCompat.getAlpha(ivFloating);
        // The alpha read just before this is the baseline; after 2 s the icon dims to a third of
        // it, e.g. 1.0 becomes about 0.33.
        handler.postDelayed(alphaOnRelease, 2000);
        // The built FloatingActionButton wraps ivFloating and is the view that is added to the
        // window and receives touches.
        floatingButton = new FloatingActionButton.Builder(activity)
                .setContentView(ivFloating, useSmallSize)
                .build();
        floatingButton.setVisibility(isHideFloatingButton ? View.GONE : View.VISIBLE);

        lpWindowManager.gravity = Gravity.TOP | Gravity.START;
        lpWindowManager.x = xDefault;
        lpWindowManager.y = yDefault;
        lpWindowManager.height = LayoutParams.WRAP_CONTENT;
        lpWindowManager.width = LayoutParams.WRAP_CONTENT;

        // The window is added before setButtonOnTouchListener runs, because that method reads the
        // display size and needs floatingButton built.
        windowManager.addView(floatingButton, lpWindowManager);

        setButtonOnTouchListener();
    }

    /**
     * Non-null exactly while the panel is in the window, which is what lets contentView toggle it.
     */
    private View mContentView;

    // Shows the content panel beside the button, or closes it if already shown
    private void contentView(int postX, int postY) {
        // postX and postY are the button window's offsets; a first call adds the panel and a
        // second call removes it.
        if (mContentView == null) {
            getScreenSize();
            mContentView = LayoutInflater.from(mActivity).inflate(R.layout.com_gamota_content_view_18, null);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);

            params.gravity = Gravity.TOP | Gravity.START;
            // With the button at x 0 and 150 px wide, the panel starts at x 170; with y 300 it
            // starts at y 295, slightly above the button's top.
            params.x = postX + ivFloating.getWidth() + 20;
            params.y = postY - 5;
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;

            // Reassigns the field to the same window service obtained in doInit.
            windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(mContentView, params);

            // Any touch on the panel closes it; returning false leaves the event unconsumed.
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

    /**
     * Does nothing when no panel is open; clearing the field lets the next tap open a fresh panel.
     */
    private void removeContentView() {
        if (mContentView != null) {
            windowManager.removeView(mContentView);
            mContentView = null;
        }
    }

    /**
     * Clean resources
     */
    public void cleanResources() {
        EventBus.getDefault().unregister(this);
        // removeView throws if the button is no longer attached. That failure is only logged, and
        // the reference is cleared either way. An open content panel is removed too.
        if (windowManager != null) {
            if (floatingButton != null) {
                try {
                    windowManager.removeView(floatingButton);
                    Log.i("Button", "Remove button1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // After this, show and hide must not be called, since they dereference floatingButton
            // without a check.
            floatingButton = null;
            removeContentView();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Overload separate from View.setVisibility(int); true shows the button, false sets it GONE,
     * and the flag is kept even when no button exists.
     */
    public void setVisibility(boolean visibility) {
        isHideFloatingButton = !visibility;
        if (floatingButton != null) {
            if (isHideFloatingButton) {
                floatingButton.setVisibility(View.GONE);
            } else {
                floatingButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private float alpha;
    /**
     * Skips the dimming once cleanResources has cleared floatingButton.
     */
    private Runnable alphaOnRelease = new Runnable() {
        @Override
        public void run() {
            if (floatingButton != null) {
                ViewCompat.setAlpha(ivFloating, (alpha / 3));
            }
        }
    };

    /**
     * Requires floatingButton, which cleanResources sets to null.
     */
    public void show() {
        floatingButton.setVisibility(View.VISIBLE);
    }

    public void hide() {
        floatingButton.setVisibility(View.GONE);
    }

    /**
     * Removes only the button window, not this layout's children, and keeps the reference; the
     * IllegalArgumentException thrown for an unattached view is printed.
     */
    @Override
    public void removeAllViews() {
        try {
            if (floatingButton != null) {
                windowManager.removeView(floatingButton);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setButtonOnTouchListener() {

        //Get Size screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Display.getSize exists from API 13; older devices use the deprecated width and
            // height getters.
            windowManager.getDefaultDisplay().getSize(szWindow);
        } else {
            int w = windowManager.getDefaultDisplay().getWidth();
            int h = windowManager.getDefaultDisplay().getHeight();
            szWindow.set(w, h);
        }
        floatingButton.setOnTouchListener(new OnTouchListener() {
            // State owned by the listener. isLongclick turns true once a touch is held 600 ms and
            // is reset on ACTION_UP.
            boolean isLongclick = false;
            boolean inBounded = false;
            // Posts runnable_longClick 600 ms after each press.
            Handler handler_longClick = new Handler();
            Runnable runnable_longClick = new Runnable() {

                @Override
                public void run() {
                    isLongclick = true;
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Changes to these params take effect only through updateViewLayout.
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)
                        floatingButton.getLayoutParams();

                // Raw screen coordinates keep the deltas correct while the window moves under the
                // finger.
                int x_cord = (int) event.getRawX();
                int y_cord = (int) event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // If the finger is still down after 600 ms, isLongclick turns true for the
                        // rest of the gesture.
                        handler_longClick.postDelayed(runnable_longClick, 600);

                        x_init_cord = x_cord;
                        y_init_cord = y_cord;
                        x_init_margin = layoutParams.x;
                        y_init_margin = layoutParams.y;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Cancels a pending long-press timer so a short tap cannot set the flag
                        // after the finger lifts.
                        handler_longClick.removeCallbacks(runnable_longClick);
                        isLongclick = false;

                        int x_diff = x_cord - x_init_cord;
                        int y_diff = y_cord - y_init_cord;

                        // Under 10 px in both axes counts as a tap: a travel of (4, 6) opens or
                        // closes the panel, while (12, 0) does not.
                        if (Math.abs(x_diff) < 10 && Math.abs(y_diff) < 10) {
                            //doClick
                            contentView(lpWindowManager.x, lpWindowManager.y);
                            // A tap restores full opacity.
                            ViewCompat.setAlpha(ivFloating, alpha);
                        }

                        //Di chuyen
                        int y_cord_Destination = y_init_margin + y_diff;

                        // Estimated status bar height, reserved at the bottom when clamping.
                        int statusBarHeight = getStatusBarHeight();
                        // Keeps the button on screen: with a screen height of 1920, a 150 px
                        // button and a 75 px bar, any y above 1695 becomes 1695 and a negative y
                        // becomes 0.
                        if (y_cord_Destination < 0) {
                            y_cord_Destination = 0;
                        } else if (y_cord_Destination + (floatingButton.getHeight()
                                + statusBarHeight) > szWindow.y) {
                            y_cord_Destination = szWindow.y - (floatingButton.getHeight()
                                    + statusBarHeight);
                        }
                        // The clamped y is applied by the updateViewLayout call inside moveToLeft,
                        // which writes back the same params object.
                        layoutParams.y = y_cord_Destination;
                        inBounded = false;

                        resetPosition(x_cord);
                        // Dims the icon again 2 s after each release.
                        handler.postDelayed(alphaOnRelease, 2000);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging shows the icon at full opacity and closes any open panel.
                        ViewCompat.setAlpha(ivFloating, alpha);
                        removeContentView();

                        int x_diff_move = x_cord - x_init_cord;
                        int y_diff_move = y_cord - y_init_cord;

                        // New offset is the start offset plus the finger's travel: from (0, 300),
                        // a move of (50, -40) gives (50, 260).
                        int x_cord_Destination = x_init_margin + x_diff_move;
                        int y_cord_Destination1 = y_init_margin + y_diff_move;

                        // After a long press, a finger position that passes the bound checks parks
                        // the window at half the width plus half the button width and below the
                        // screen height, skipping the normal move.
                        if (isLongclick) {
                            int x_bound_left = szWindow.x / 2;
                            int x_bound_right = szWindow.x / 2;
                            int y_bound_top = szWindow.y;

                            if ((x_cord >= x_bound_left && x_cord <= x_bound_right)
                                    && y_cord >= y_bound_top) {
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
                        layoutParams.y = y_cord_Destination1;

                        windowManager.updateViewLayout(floatingButton, layoutParams);
                        break;
                    default:
                        break;
                }
                // Consuming every event keeps the MOVE and UP events of the gesture coming to this
                // listener.
                return true;
            }
        });
    }

    //Reset vi tri
    private void resetPosition(int x_cord_now) {
        // Both branches call moveToLeft, so a release ends with the button at x = 0 in either half
        // of the screen.
        if (x_cord_now <= szWindow.x / 2) {
            moveToLeft();
        } else {
            moveToLeft();
        }
    }

    private void moveToLeft() {
        WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) floatingButton.getLayoutParams();

        mParams.x = 0;
        windowManager.updateViewLayout(floatingButton, mParams);

    }

    private void moveToRight() {
        WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) floatingButton.getLayoutParams();
        mParams.x = szWindow.x - floatingButton.getWidth();
        windowManager.updateViewLayout(floatingButton, mParams);
    }

    /**
     * Fixed 25 dp in pixels, rounded up: a density of 2.75 gives 68.75, which becomes 69.
     */
    private int getStatusBarHeight() {
        return (int) Math.ceil(25 * mActivity.getResources().getDisplayMetrics().density);
    }

}
