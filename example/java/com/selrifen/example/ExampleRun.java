package com.selrifen.example;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example game under Robolectric against the platform server stand-in:
 * `bash build.sh example`. It prints the SDK's callbacks and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        Host host = new Host().start();
        try {
            host.launchGame();
            host.settle(3000);
            Activity screen = host.launchStarted();
            System.out.println("[example] screen shown: " + (screen == null ? "none"
                    : screen.getClass().getSimpleName() + " " + screen.getIntent().getStringExtra("fragment")));
            System.out.println("[example] server calls: " + host.server.requests());
            System.out.println("[example] callbacks: " + GameActivity.CALLBACKS);
        } finally {
            host.stop();
        }
    }
}
