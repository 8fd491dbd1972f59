// Stand-in for the AppsFlyer SDK's AppsFlyerLib (the calls of both its older and newer shapes that
// the project makes). Nothing is sent anywhere: the dev key, customer user id and the events logged are
// recorded (name + values) for tests.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private volatile String devKey;
    private volatile String customerUserId;
    private volatile boolean started;

    /** One logged event: its name and a copy of its values. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values == null ? new HashMap<String, Object>() : new HashMap<String, Object>(values);
        }
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    // Device ids and the app id only matter to the real service; nothing is collected or sent here.
    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void setAppId(String appId) {
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        started = true;
    }

    public void startTracking(Context context, String devKey) {
        this.devKey = devKey;
        started = true;
    }

    public void trackAppLaunch(Context context, String devKey) {
        this.devKey = devKey;
        started = true;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, eventValues));
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, eventValues));
    }

    /** For tests: every event logged (trackEvent or logEvent), in order (a live list). */
    public List<Event> getLoggedEvents() {
        return events;
    }

    /** For tests. */
    public String getDevKey() {
        return devKey;
    }

    /** For tests. */
    public String getCustomerUserId() {
        return customerUserId;
    }

    /** For tests: whether start, startTracking or trackAppLaunch has run. */
    public boolean isStarted() {
        return started;
    }
}
