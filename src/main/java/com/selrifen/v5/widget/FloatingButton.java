/*
 * Shows a draggable button in its own application-panel window above the activity, snaps it to the
 * nearer side edge when released, and two seconds later sets it to a stored opacity. Two
 * single-thread schedulers poll the network. One fetches the unread inbox count and shows it as a
 * badge. The other fetches a button message, and when the message id is new, that message appears
 * in a second window beside the button after a delay. Taps on the button or on the message open a
 * user screen chosen from stored preferences, and both share a one-second debounce. The
 * constructor builds everything and starts polling, and cleanResources stops the schedulers, drops
 * pending main-thread callbacks, unregisters from the event bus and removes both windows.
 */
package com.selrifen.v5.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.DefineUtil;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.OpenScreenUtil;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.commons.Util;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.libs.picasso.Picasso;
import com.selrifen.v5.model.InboxData;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.tracking.FirebaseTracking;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A FrameLayout subclass whose own view is never added anywhere here; the visible button is the
 * separate floatingButton, which is added straight to the WindowManager.
 */
public final class FloatingButton extends FrameLayout {
    /**
     * Mirrors the requested visibility. setVisibility(boolean) updates it even before the window
     * exists, but it is only read when the button is built or when ivFloating is non-null.
     */
    private boolean isHideFloatingButton = false;
    /**
     * Created on the constructing thread, so the delayed alpha change and the delayed message
     * window run on that thread's looper. cleanResources clears every pending callback on it.
     */
    private Handler handler = new Handler();
    private FloatingActionButton floatingButton;
    private WindowManager windowManager;
    private WindowManager.LayoutParams lpWindowManager;
    private ImageView ivButton;
    /**
     * Inflated button content. Besides holding the view, it acts as the "initialised" marker:
     * doInit runs only while it is null, and cleanResources sets it back to null.
     */
    private View ivFloating;
    /**
     * Alpha of the content as inflated, captured before any stored opacity is applied, so a drag
     * or a tap can restore full visibility.
     */
    private float alpha;
    private boolean useSmallSize = false;
    private GamotaPreferencesHelper preferenceHelper;
    private Activity mActivity;
    /**
     * Message window beside the button. It is non-null only while that window is attached, which
     * makes removeContentView safe to call repeatedly.
     */
    private View mContentView;
    /**
     * Shared by both click paths, so a button tap and a message tap within one second of each
     * other count as one.
     */
    private long mLastClickTime = 0;

    /**
     * Starting window offset in pixels from the top-left corner (gravity START|TOP): 0 px across
     * and 100 px down.
     */
    private int xDefault = 0;
    private int yDefault = 100;

    /**
     * Raw touch position and window offset saved on ACTION_DOWN; every MOVE and UP measures its
     * displacement from these.
     */
    private int x_init_cord, y_init_cord, x_init_margin, y_init_margin;
    /**
     * Display size in pixels, filled once in setButtonOnTouchListener. It bounds vertical drags
     * and decides left or right snapping.
     */
    private Point szWindow = new Point();
    private SpamClick spamClick = new SpamClick();
    private int screenW;
    private NetworkOperator networkOperator;
    ScheduledExecutorService scheduler;
    ScheduledExecutorService schedulerInbox;
    /**
     * Which edge the button last snapped to. contentView uses it to place the message on the open
     * side of the button.
     */
    private boolean isLeft = true;
    private FirebaseAnalytics mFirebaseAnalytics;
    private TextView notiInboxUnread;
    /**
     * Last unread count accepted by setupInboxUnread. A non-zero value makes a button tap open the
     * inbox screen instead of the startup screen.
     */
    private int totalInboxUnread = 0;
    private EncryptedPreferences encryptedPreferences;

    public FloatingButton(Activity activity, boolean isHideFloatingButton, boolean useSmallSize) {
        super(activity);

        this.useSmallSize = useSmallSize;

        mActivity = activity;
        Context context = getContext();
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);
        encryptedPreferences = new EncryptedPreferences.Builder(context).withEncryptionPassword("YOUR_ENCRYPTION_PASSWORD").build();
        networkOperator = NetworkOperator.getInstance().init(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Forgets the last shown message id, so the first config reply after construction is
        // treated as new and is displayed even if it repeats an earlier id.
        preferenceHelper.clearSDKButtonMessageId();

        // Registration lets onDisplayInboxUnread receive "DisplayInboxUnread" posts; it must be
        // paired with the unregister in cleanResources.
        EventBus.getDefault().register(this);
        doInit(activity, isHideFloatingButton);

    }

    /**
     * Builds the button window once. If ivFloating is already set, the call does nothing, so the
     * hide flag passed in is ignored too.
     */
    private void doInit(Activity activity, boolean isHideFloatingButton) {
        if (ivFloating == null) {
            this.isHideFloatingButton = isHideFloatingButton;
            //init
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            //params
            lpWindowManager = new WindowManager.LayoutParams(//
                    WindowManager.LayoutParams.WRAP_CONTENT,//
                    WindowManager.LayoutParams.WRAP_CONTENT,//
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,//
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,//
                    PixelFormat.TRANSLUCENT);

            //
            ivFloating = LayoutInflater.from(mActivity).inflate(R.layout.com_gamota_view_float_sdk, null);
            // Unread badge inside the button layout; setupInboxUnread writes to it.
            notiInboxUnread = ivFloating.findViewById(R.id.com_gamota_noti_inbox_unread);
            ivButton = ivFloating.findViewById(R.id.com_gamota_floating);

            //set icon
            if (!TextUtils.isEmpty(preferenceHelper.getFloatSDKIcon())) {
                Picasso.with(mActivity).load(preferenceHelper.getFloatSDKIcon()).placeholder(R.drawable.com_gamota_floating_button_v2).into(ivButton);
            } else {
                Picasso.with(mActivity).load(R.drawable.com_gamota_floating_button_v2).placeholder(R.drawable.com_gamota_floating_button_v2).into(ivButton);
            }

            RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ivFloating.setLayoutParams(ivParams);

            // Read before alphaOnRelease first runs, so it holds the layout's own alpha and not
            // the stored opacity.
            alpha = ViewCompat.getAlpha(ivFloating);
            // Two seconds after the button appears, it switches to the stored opacity.
            handler.postDelayed(alphaOnRelease, 2000L);

            //params
            floatingButton = new FloatingActionButton.Builder(activity).setContentView(ivFloating, useSmallSize).build();
            floatingButton.setVisibility(isHideFloatingButton ? GONE : VISIBLE);
            // With START|TOP, x and y are plain pixel offsets from the top-left corner, which the
            // snapping math in moveToLeft and moveToRight depends on.
            lpWindowManager.gravity = Gravity.START | Gravity.TOP;
            lpWindowManager.x = xDefault;
            lpWindowManager.y = yDefault;
            lpWindowManager.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lpWindowManager.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // From here floatingButton is owned by the WindowManager and must be removed with
            // removeView, as cleanResources and removeAllViews do.
            windowManager.addView(floatingButton, lpWindowManager);

            //setOnTouch
            setButtonOnTouchListener();

            // Starts both polling schedulers. Calling it again creates new executors and
            // overwrites the old references, so shutdownTimer would then stop only the newest
            // pair.
            startTimer();

            FirebaseTracking.trackSDKButtonShow(mActivity, encryptedPreferences);
        }
    }

    public void startTimer() {
        getSDKButtonConfig();
        getInboxs();
    }

    /**
     * Event-bus entry point for unread counts posted elsewhere under this tag; the count goes to
     * the same badge logic as the polled value.
     */
    @Subscriber(tag = "DisplayInboxUnread")
    private void onDisplayInboxUnread(int number) {
        setupInboxUnread(number);
    }

    /**
     * Does nothing unless inbox status is enabled in preferences, so with the feature off the
     * count stays at its last value and taps never route to the inbox. Counts above 99 are capped
     * in the text: 150 shows "99+", 7 shows "7", and 0 hides the badge.
     */
    private void setupInboxUnread(int number) {
        if (preferenceHelper.getFloatButtonInboxStatus()) {
            totalInboxUnread = number;
            if (number > 0) {
                notiInboxUnread.setVisibility(VISIBLE);
            } else {
                notiInboxUnread.setVisibility(GONE);
            }
            String count = String.valueOf(number);
            if (number > 99) count = "99+";
            notiInboxUnread.setText(count + "");
        }

    }

    /**
     * Polls the inbox with no initial delay and then every getInboxDuration() seconds. The period
     * must be positive, since scheduleAtFixedRate rejects zero or negative periods.
     */
    private void getInboxs() {

        schedulerInbox = Executors.newSingleThreadScheduledExecutor();
        schedulerInbox.scheduleAtFixedRate
                (new Runnable() {
                    public void run() {
                        getInboxList();
                    }
                }, 0, preferenceHelper.getInboxDuration(), TimeUnit.SECONDS);
    }

    /**
     * Requests the first page of the inbox. Only a reply with errorCode 0 and a non-empty "data"
     * string changes the badge; failures and other codes leave it as it was.
     */
    private void getInboxList() {
        networkOperator.getInboxList(1, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                if (jsonEncryptObject != null) {
                    try {
                        int errorCode = jsonEncryptObject.getInt("errorCode");
                        if (errorCode == 0) {
                            String data = jsonEncryptObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                // "data" holds a JSON string, which Gson parses into InboxData so
                                // the total unread count can be read from it.
                                InboxData inboxData = new Gson().fromJson(data, InboxData.class);
                                setupInboxUnread(inboxData.getTotal_unread());
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Polls the button message on its own executor, also starting at once and repeating at the
     * inbox period. The advertising id is read fresh on every run, so a value stored later is
     * picked up.
     */
    private void getSDKButtonConfig() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate
                (new Runnable() {
                    public void run() {
                        String adsId = preferenceHelper.getGoogleAdvertising();
                        floatButtonConfig(adsId);
                    }
                }, 0, preferenceHelper.getInboxDuration(), TimeUnit.SECONDS);
    }

    /**
     * Sends the advertising id and reads the "config" object it gets back. A new id is stored and
     * then shown after "duration" seconds. The same id as last time removes any open message
     * instead. Replies without "config", with a non-zero errorCode, or missing any of the four
     * fields change nothing; a missing field raises JSONException, which is caught.
     */
    private void floatButtonConfig(String adsId) {
        networkOperator.floatButtonConfig(adsId, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                if (jsonEncryptObject != null) {
                    try {
                        int code = jsonEncryptObject.getInt("errorCode");
                        if (code == 0) {
                            if (jsonEncryptObject.has("config")) {
                                final String config = jsonEncryptObject.getString("config");
                                JSONObject configObj = new JSONObject(config);
                                final String id = configObj.getString("id");
                                final String title = configObj.getString("title");
                                final int duration = configObj.getInt("duration");
                                final String type = configObj.getString("type");
                                if (preferenceHelper.isDebug())
                                    Log.e("SAMPLESDK_float_config", "" + config);
                                // Storing the id before the delayed post means the next poll sees
                                // it as already handled and removes the message window rather than
                                // scheduling it again.
                                if (!id.equals(preferenceHelper.getSDKButtonMessageId())) {
                                    preferenceHelper.setSDKButtonMessageId(id);

                                    // The button's handler is bound to the main looper, so the
                                    // delayed window change runs there; cleanResources drops it.
                                    mActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // duration is in seconds: a duration of 5 posts the
                                            // window change 5000 ms later. The button position is
                                            // read when the post runs, not when the reply arrives,
                                            // so a drag in the meantime is taken into account.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    contentView(lpWindowManager.x, lpWindowManager.y, title, type);
                                                }
                                            }, duration * 1000); // now scale it to milliseconds

                                        }
                                    });

                                } else {
                                    removeContentView();
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Stores the current width in pixels; contentView refreshes it each time it builds a message
     * window.
     */
    private void getScreenSize() {
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        screenW = metrics.widthPixels;
    }

    /**
     * Builds and attaches the message window next to the button. If one is already open, it is
     * removed and rebuilt through the recursive call, which then takes the first branch because
     * mContentView is null again.
     */
    private void contentView(int posX, int postY, final String title, final String type) {
        if (mContentView == null) {
            FirebaseTracking.trackOpenNotiSDKButton(mActivity, encryptedPreferences);
            //
            getScreenSize();
            mContentView = LayoutInflater.from(mActivity).inflate(R.layout.com_gamota_content_view_float_sdk, null);
            final TextView txt18PlusContent = mContentView.findViewById(R.id.com_gamota_txt_content_float_18_plus);
            // The title is treated as HTML, so markup from the config reply is rendered rather
            // than shown as text.
            txt18PlusContent.setText(Html.fromHtml(title));

            final RelativeLayout viewMain = mContentView.findViewById(R.id.viewMain);
            // The background and the text margins are mirrored to suit the side the button snapped
            // to: 15 dp on the button side and 10 dp on the far side.
            if (isLeft) {
                viewMain.setBackgroundResource(R.drawable.com_gamota_bg_float_button);
                txt18PlusContent.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) txt18PlusContent.getLayoutParams();
                marginLayoutParams.setMargins(Util.convertDPToPixels(mActivity, 15), 0, Util.convertDPToPixels(mActivity, 10), 0);
                txt18PlusContent.setLayoutParams(marginLayoutParams);
            } else {
                viewMain.setBackgroundResource(R.drawable.com_gamota_bg_float_button_right);
                txt18PlusContent.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) txt18PlusContent.getLayoutParams();
                marginLayoutParams.setMargins(Util.convertDPToPixels(mActivity, 10), 0, Util.convertDPToPixels(mActivity, 15), 0);
                txt18PlusContent.setLayoutParams(marginLayoutParams);
            }

            // The message width is measured only once and kept in preferences. Until a first
            // layout has stored it, the right-side placement below subtracts 0 for the width.
            if (preferenceHelper.getSDKButtonContentWidth() == 0) {
                ViewTreeObserver viewTreeObserver = viewMain.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Remove the listeners so they are not called again
                        viewMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Get the width here

                        int width = viewMain.getMeasuredWidth();
                        // Stored in pixels of the device that measured it, so it is reused on
                        // every later right-side placement.
                        preferenceHelper.setSDKButtonContentWidth(width);
                    }
                });
            }

            //params

            WindowManager.LayoutParams params = new WindowManager.LayoutParams(//
                    WindowManager.LayoutParams.WRAP_CONTENT,//
                    WindowManager.LayoutParams.WRAP_CONTENT,//
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,//
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH //
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS //
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, //
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.START | Gravity.TOP;
            if (isLeft) {
                Log.e("Sample_SDKButton", "left");
                // The window starts just past the button and overlaps it by a third of its width.
                // For example, posX 0, button 90 px wide and density 2 give 0 + 90 + 40 − 30 = 100
                // px.
                params.x = posX + ivFloating.getWidth() + Util.convertDPToPixels(mActivity, 20) - ivFloating.getWidth() / 3;
            } else {
                Log.e("Sample_SDKButton", "right|" + preferenceHelper.getSDKButtonContentWidth());
                // The window ends left of the button using the stored width. For example, posX
                // 630, stored width 500, button 90 px and density 2 give 630 − 500 − 40 + 30 = 120
                // px.
                params.x = posX - preferenceHelper.getSDKButtonContentWidth() - Util.convertDPToPixels(mActivity, 20) + ivFloating.getWidth() / 3;
            }
            params.y = postY;
            // The window size is fixed at 280 × 45 dp whatever the title length.
            params.width = Util.convertDPToPixels(mActivity, 280);
            params.height = Util.convertDPToPixels(mActivity, 45);
            // Reassigns the shared windowManager. It is fetched from the same activity, and
            // removeContentView and cleanResources later use this reference.
            windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(mContentView, params);

            mContentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_DOWN on the message counts as a tap: it tracks the click, opens the
                    // screen for the config's type and closes the window. Returning false leaves
                    // the event unconsumed.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            FirebaseTracking.trackClickNotiSDKButton(mActivity, encryptedPreferences);
                            clickEventSDKButton(type);
                            removeContentView();
                            break;
                        case MotionEvent.ACTION_OUTSIDE:
                            removeContentView();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

        } else {
            removeContentView();
            contentView(lpWindowManager.x, lpWindowManager.y, title, type);
        }
    }

    /**
     * Idempotent: once the view is removed and the field cleared, later calls do nothing.
     */
    private void removeContentView() {
        if (mContentView != null) {

            windowManager.removeView(mContentView);
            mContentView = null;
        }
    }

    /**
     * Order matters. The event bus and the schedulers are stopped first, so no new message or
     * count arrives. Then pending handler posts, including a delayed contentView, are dropped
     * before the windows are removed. After this, ivFloating is null, so setVisibility(boolean)
     * and removeAllViews no longer touch the button.
     */
    public void cleanResources() {
        EventBus.getDefault().unregister(this);
        shutdownTimer();
        handler.removeCallbacksAndMessages(null);
        if (windowManager != null) {
            if (ivFloating != null) {
                try {
                    // Wrapped in a try because the view may already have been removed, for example
                    // through removeAllViews; an exception here must not stop removeContentView
                    // below.
                    windowManager.removeView(floatingButton);
                    Log.i("Button", "Remove button1");
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            ivFloating = null;
            removeContentView();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    /**
     * Overload taking a boolean that shows or hides the button window, not this FrameLayout.
     * Before doInit or after cleanResources it only records the flag.
     */
    public void setVisibility(boolean visibility) {
        Log.e("devlog_sdkbutton", "show");
        isHideFloatingButton = !visibility;

        if (ivFloating != null) {
            if (isHideFloatingButton)
                floatingButton.setVisibility(GONE);
            else
                floatingButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Applies the stored opacity, a decimal string read by Float.parseFloat, to the button
     * content. An empty preference leaves the alpha unchanged.
     */
    private Runnable alphaOnRelease = new Runnable() {

        @Override
        public void run() {
            if (floatingButton != null) {
                if (!TextUtils.isEmpty(preferenceHelper.getFloatSDKOpacity())) {
                    ViewCompat.setAlpha(ivFloating, Float.parseFloat(preferenceHelper.getFloatSDKOpacity()));
                }
            }
        }
    };

    /**
     * Calls floatingButton directly without the ivFloating check used by setVisibility(boolean).
     */
    public void show() {
        Log.e("devlog_sdkbutton2", "show");


        floatingButton.setVisibility(VISIBLE);
    }

    /**
     * Hiding also closes any open message window, since it would otherwise float beside an
     * invisible button.
     */
    public void hide() {
        Log.e("devlog_sdkbutton1", "hide");

        floatingButton.setVisibility(GONE);
        removeContentView();
    }

    /**
     * shutdown lets a poll that is already running finish but stops later runs. The executors are
     * not recreated here; startTimer builds new ones.
     */
    public void shutdownTimer() {
        if (schedulerInbox != null) {
            schedulerInbox.shutdown();
        }
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    /**
     * Overridden so that removing "all views" removes the button window from the WindowManager
     * instead of this layout's children. super is not called.
     */
    @Override
    public void removeAllViews() {
        try {
            if (ivFloating != null)
                windowManager.removeView(floatingButton);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setButtonOnTouchListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            windowManager.getDefaultDisplay().getSize(szWindow);
        } else {
            int w = windowManager.getDefaultDisplay().getWidth();
            int h = windowManager.getDefaultDisplay().getHeight();
            szWindow.set(w, h);
        }


        ivFloating.setOnTouchListener(new View.OnTouchListener() {
            // A long press, meaning the finger is held 600 ms after ACTION_DOWN, turns on the
            // extra drop-zone check during MOVE. inBounded records whether the touch is in that
            // zone.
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
                // These are the same LayoutParams object the WindowManager holds for the button.
                // Changes take effect only through updateViewLayout.
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatingButton.getLayoutParams();

                // Raw coordinates are screen-based, so they stay stable while the window under the
                // finger moves.
                int x_cord = (int) event.getRawX();
                int y_cord = (int) event.getRawY();

                int x_cord_Destination, y_cord_Destination;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler_longClick.postDelayed(runnable_longClick, 600);

                        x_init_cord = x_cord;
                        y_init_cord = y_cord;
                        x_init_margin = layoutParams.x;
                        y_init_margin = layoutParams.y;
                        break;
                    case MotionEvent.ACTION_UP:
                        handler_longClick.removeCallbacks(runnable_longClick);
                        isLongclick = false;
                        //
                        int x_diff = x_cord - x_init_cord;
                        int y_diff = y_cord - y_init_cord;
                        if (Math.abs(x_diff) < 10 && Math.abs(y_diff) < 10) {
                            floatHeadClick();
                            ViewCompat.setAlpha(ivFloating, alpha);
                        }

                        // Clamps the final y to the screen. With a height of 1280 px, a button 90
                        // px tall and density 2 (status bar 50 px), the largest allowed y is 1280
                        // − 140 = 1140.
                        y_cord_Destination = y_init_margin + y_diff;

                        int statusBarHeight = getStatusBarHeight();
                        if (y_cord_Destination < 0) {
                            y_cord_Destination = 0;
                        } else if (y_cord_Destination + (floatingButton.getHeight() + statusBarHeight) > szWindow.y) {
                            y_cord_Destination = szWindow.y - (floatingButton.getHeight() + statusBarHeight);
                        }

                        // The clamped y is only written to the params here. It reaches the window
                        // through the updateViewLayout in moveToLeft or moveToRight, which
                        // resetPosition always calls.
                        layoutParams.y = y_cord_Destination;

                        inBounded = false;

                        resetPosition(x_cord);
                        // The alpha was reset during the drag or tap, so the stored opacity is
                        // applied again two seconds after release.
                        handler.postDelayed(alphaOnRelease, 2000L);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Any drag restores full visibility and closes the message window, because
                        // the message would no longer line up with the button.
                        ViewCompat.setAlpha(ivFloating, alpha);
                        removeContentView();
                        int x_diff_move = x_cord - x_init_cord;
                        int y_diff_move = y_cord - y_init_cord;

                        x_cord_Destination = x_init_margin + x_diff_move;
                        y_cord_Destination = y_init_margin + y_diff_move;

                        // During a long-press drag, a touch at horizontal center and at or below
                        // the bottom edge pushes the button below the screen and skips the normal
                        // follow-the-finger update for that event.
                        if (isLongclick) {
                            int x_bound_left = szWindow.x / 2, x_bound_right = szWindow.x / 2;
                            int y_bound_top = szWindow.y;

                            if ((x_cord >= x_bound_left && x_cord <= x_bound_right) && y_cord >= y_bound_top) {
                                inBounded = true;

                                int x_cord_remove = szWindow.x / 2;
                                int y_cord_remove = szWindow.y + getStatusBarHeight();

                                if (inBounded) {
                                    layoutParams.x = x_cord_remove + Math.abs(floatingButton.getWidth()) / 2;
                                    layoutParams.y = y_cord_remove + Math.abs(floatingButton.getHeight()) / 2;

                                    windowManager.updateViewLayout(floatingButton, layoutParams);
                                    break;
                                }

                            } else {
                                inBounded = false;
                            }

                        }

                        // A normal drag moves the window by the finger's displacement from where
                        // the press began, with no clamping until release.
                        layoutParams.x = x_cord_Destination;
                        layoutParams.y = y_cord_Destination;

                        windowManager.updateViewLayout(floatingButton, layoutParams);

                        break;
                }
                // Consuming every event keeps the view's own click handling out; taps are detected
                // in ACTION_UP instead.
                return true;
            }
        });
    }

    /**
     * Snaps by the finger's release x, not the button's: with a width of 720, a release at x ≤ 360
     * goes left and anything larger goes right. isLeft is updated for the next message placement.
     */
    private void resetPosition(final int x_cord_now) {
        if (x_cord_now <= szWindow.x / 2) {
            isLeft = true;
            moveToLeft();
            Log.e("devlog_hix", "left");
        } else {
            isLeft = false;
            moveToRight();
            Log.e("devlog_hix", "right");
        }
    }

    private void moveToLeft() {
        WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) floatingButton.getLayoutParams();
        mParams.x = 0;
        windowManager.updateViewLayout(floatingButton, mParams);
    }

    /**
     * Uses the button's current width so its right edge meets the screen edge: for example 720 −
     * 90 = 630.
     */
    private void moveToRight() {
        WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) floatingButton.getLayoutParams();
        mParams.x = szWindow.x - floatingButton.getWidth();
        windowManager.updateViewLayout(floatingButton, mParams);
    }

    /**
     * An estimate, not a measurement: 25 dp rounded up to pixels, for example 25 × 2.75 = 68.75,
     * which becomes 69.
     */
    private int getStatusBarHeight() {
        return (int) Math.ceil(25 * mActivity.getResources().getDisplayMetrics().density);
    }

    /**
     * Opens the screen for the message's type, with the same module and tab mapping openScreen
     * applies to the startup menu type.
     */
    private void clickEventSDKButton(String type) {

        // ignore repeated clicks within one second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int positionModule = DefineUtil.positionModule(type, preferenceHelper);
        int positionTab = DefineUtil.positionTabInfomation(type);
        OpenScreenUtil.showUserView(mActivity, positionModule, positionTab);
    }
    /**
     * With unread messages and the inbox feature enabled, a tap opens module 1, tab 0. Otherwise
     * it falls back to the configured startup screen.
     */
    private void floatHeadClick() {
        // ignore repeated clicks within one second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        FirebaseTracking.trackSDKButtonClick(mActivity, encryptedPreferences);

        if (totalInboxUnread == 0) {
            openScreen();
        } else {
            if (preferenceHelper.getFloatButtonInboxStatus()) {
                OpenScreenUtil.showUserView(mActivity, 1, 0);
            } else {
                openScreen();
            }
        }
    }

    /**
     * Module 0 is opened only for a logged-in user. A "login_quick" login is sent to the
     * update-user-info screen instead, and when not logged in the tap does nothing.
     */
    private void openScreen() {
        int positionModule;
        int positionTab;
        positionModule = DefineUtil.positionModule(preferenceHelper.getFloatButtonStartupMenuType(), preferenceHelper);
        positionTab = DefineUtil.positionTabInfomation(preferenceHelper.getFloatButtonStartupMenuType());
        if (positionModule == 0) {
            if (encryptedPreferences.getBoolean("isLogin", false)) {
                String loginType = encryptedPreferences.getString("loginType", "");
                if (loginType.equals("login_quick")) {
                    OpenScreenUtil.showForceUpdateUserInfo(mActivity, true);
                } else {
                    OpenScreenUtil.showUserView(mActivity, positionModule, positionTab);
                }
            }

        } else {
            OpenScreenUtil.showUserView(mActivity, positionModule, positionTab);
        }
    }


}
