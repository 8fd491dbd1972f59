/*
 * Shows a draggable image button in its own panel window over the activity, and a tap on it opens
 * a BaseActivity screen chosen by a stored preference. The constructor registers with EventBus and
 * builds the button, adding it to the WindowManager at (0, 100) before attaching the touch
 * listener. The listener shares the button's WindowManager.LayoutParams, the gesture start fields
 * and szWindow with the helpers. A press records the start point, each move shifts the window, and
 * a release either counts as a tap or clamps the vertical position and snaps the button to the
 * nearer side edge. cleanResources unregisters from EventBus and removes the window.
 */
package com.selrifen.v5.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.Gravity;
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
import com.selrifen.v5.ui.BaseActivity;

public final class FloatingButton extends FrameLayout {

    private Activity mActivity;

    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime, used by floatHeadClick's
     * one-second guard.
     */
    private long mLastClickTime = 0;

    private WindowManager windowManager;
    private WindowManager.LayoutParams lpWindowManager;
    /**
     * Starting offsets in pixels from the top-left corner, since the gravity is TOP | START.
     */
    private int xDefault = 0;
    private int yDefault = 100;


    /*
     * Floating button
     */
    private ImageView ivFloating;
    private FloatingActionButton floatingButton;
    private boolean isHideFloatingButton = false;
    /**
     * Created on the constructing thread, so alphaOnRelease runs on that thread's looper.
     */
    private Handler handler = new android.os.Handler();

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
     * Filled once, when the touch listener is attached, and read by the clamp and the edge
     * snapping.
     */
    private Point szWindow = new Point();

    private SpamClick spamClick = new SpamClick();

    public FloatingButton(Activity activity, boolean isHideFloatingButton, boolean useSmallSize) {
        super(activity);

        this.useSmallSize = useSmallSize;
        mActivity = activity;

        Context context = this.getContext();
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);

        // Paired with the unregister call in cleanResources.
        EventBus.getDefault().register(this);
        doInit(activity, isHideFloatingButton);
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

        ivFloating.setImageResource(R.drawable.com_gamota_floating_button_v2);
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

        // Added before setButtonOnTouchListener runs, which needs floatingButton and the window
        // manager.
        windowManager.addView(floatingButton, lpWindowManager);

        setButtonOnTouchListener();
    }

    /**
     * Clean resources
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
            // After this, show and hide must not be called, since they dereference floatingButton
            // without a check.
            floatingButton = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Overload separate from View.setVisibility(int); true shows the button, false sets it GONE.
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
    private Runnable alphaOnRelease = new Runnable() {
        @Override
        public void run() {
            if (floatingButton != null) {
                ViewCompat.setAlpha(ivFloating, (alpha / 3));
            }
        }
    };

    /**
     * position selects the tab of the about screen that BaseActivity opens; it comes from
     * floatHeadClick.
     */
    private void showAboutView(int position) {
        Intent intent = new Intent(mActivity, BaseActivity.class);
        intent.putExtra("fragment", "UserAbout");
        intent.putExtra("tabHostCurentItem", position);
        intent.putExtra("packageID", "");
        mActivity.startActivity(intent);
    }

    private void doShowPaymentView() {
        // A click judged as spam by SpamClick opens nothing.
        if (spamClick.isSpam()) {
            return;
        }

        // The bundle makes the payment screen slide in from the left.
        Bundle animation = ActivityOptions.makeCustomAnimation(mActivity, R.anim.com_gamota_slide_from_left, R.anim.com_gamota_slide_to_right).toBundle();

        Intent intent = new Intent(mActivity, BaseActivity.class);
        intent.putExtra("fragment", "UserPayment");
        intent.putExtra("packageID", "");
        mActivity.startActivity(intent, animation);
    }

    public void show() {
        floatingButton.setVisibility(View.VISIBLE);
    }

    public void hide() {
        floatingButton.setVisibility(View.GONE);
    }

    /**
     * Removes only the button window and keeps the reference; the IllegalArgumentException thrown
     * for an unattached view is printed.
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
            // isLongclick turns true once a touch is held 600 ms and is reset on ACTION_UP.
            boolean isLongclick = false;
            boolean inBounded = false;
            Handler handler_longClick = new Handler();
            Runnable runnable_longClick = new Runnable() {

                @Override
                public void run() {
                    isLongclick = true;
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)
                        floatingButton.getLayoutParams();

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

                        // Under 10 px in both axes counts as a tap: a travel of (3, 7) opens a
                        // screen, while (0, 15) does not.
                        if (Math.abs(x_diff) < 10 && Math.abs(y_diff) < 10) {
                            //doClick
                            floatHeadClick();
                            ViewCompat.setAlpha(ivFloating, alpha);
                        }

                        //Di chuyen
                        int y_cord_Destination = y_init_margin + y_diff;

                        // Estimated status bar height, reserved at the bottom when clamping.
                        int statusBarHeight = getStatusBarHeight();
                        // With a screen height of 1920, a 150 px button and a 75 px bar, any y
                        // above 1695 becomes 1695 and a negative y becomes 0.
                        if (y_cord_Destination < 0) {
                            y_cord_Destination = 0;
                        } else if (y_cord_Destination + (floatingButton.getHeight()
                                + statusBarHeight) > szWindow.y) {
                            y_cord_Destination = szWindow.y - (floatingButton.getHeight()
                                    + statusBarHeight);
                        }
                        // The clamped y is applied by the updateViewLayout call inside moveToLeft
                        // or moveToRight, which write back the same params object.
                        layoutParams.y = y_cord_Destination;
                        inBounded = false;

                        resetPosition(x_cord);
                        handler.postDelayed(alphaOnRelease, 2000);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        ViewCompat.setAlpha(ivFloating, alpha);

                        int x_diff_move = x_cord - x_init_cord;
                        int y_diff_move = y_cord - y_init_cord;

                        // New offset is the start offset plus the finger's travel: from (0, 100),
                        // a move of (30, 200) gives (30, 300).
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
        // Snaps to the side where the finger was lifted; on a 1080 px wide screen, x 540 goes left
        // and x 541 goes right.
        if (x_cord_now <= szWindow.x / 2) {
            moveToLeft();
        } else {
            moveToRight();
        }
    }

    private void moveToLeft() {
        WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) floatingButton.getLayoutParams();

        mParams.x = 0;
        windowManager.updateViewLayout(floatingButton, mParams);

    }

    private void moveToRight() {
        WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) floatingButton.getLayoutParams();
        // Aligns the button's right side with the screen edge: 1080 - 150 gives x 930.
        mParams.x = szWindow.x - floatingButton.getWidth();
        windowManager.updateViewLayout(floatingButton, mParams);
    }

    private int getStatusBarHeight() {
        // Fixed 25 dp in pixels, rounded up: a density of 3.0 gives 75.
        return (int) Math.ceil(25 * mActivity.getResources().getDisplayMetrics().density);
    }

    /**
     * Float button click
     */
    private void floatHeadClick() {

        // Taps less than 1000 ms after the last accepted tap are ignored.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // A stored menu value of 2 opens the payment screen; any other value opens the about
        // screen at tab value - 1, so 1 opens tab 0 and 3 opens tab 2.
        if (preferenceHelper.getFloatButtonStartupMenu() == 2) {
            doShowPaymentView();
        } else {
            showAboutView(preferenceHelper.getFloatButtonStartupMenu() - 1);
        }

    }

}
