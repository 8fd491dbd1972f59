// Stand-in for the Facebook SDK's appevents.AppEventsLogger: records app activations for tests.
package com.facebook.appevents;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    private static final List<Application> ACTIVATED = Collections.synchronizedList(new ArrayList<Application>());

    public static void activateApp(Application application) {
        ACTIVATED.add(application);
    }

    /** For tests: the applications passed to activateApp, in call order (a live list). */
    public static List<Application> getActivatedApps() {
        return ACTIVATED;
    }
}
