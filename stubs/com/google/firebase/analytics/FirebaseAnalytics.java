// Stand-in for Firebase's analytics.FirebaseAnalytics. Nothing is sent anywhere: the events logged
// (name + a copy of the params), the user id and user properties are recorded for tests.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private final Map<String, String> userProperties = Collections.synchronizedMap(new HashMap<String, String>());
    private volatile String userId;

    /** One logged event: its name and a copy of its params. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params == null ? new Bundle() : new Bundle(params);
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Event(name, params));
    }

    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public void setUserId(String id) {
        userId = id;
    }

    /** For tests: every event logged, in order (a live list). */
    public List<Event> getLoggedEvents() {
        return events;
    }

    /** For tests. */
    public String getUserId() {
        return userId;
    }

    /** For tests. */
    public String getUserProperty(String name) {
        return userProperties.get(name);
    }
}
