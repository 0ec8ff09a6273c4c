package com.lormeza.ehelper;

import android.app.Activity;

import com.lormeza.ehelper.activity.SplashActivity;

import org.junit.Test;

/**
 * The README's start command: starts the stand-in server, starts the launcher activity as the
 * device would, follows each activity the app opens, and saves a screenshot of each screen under
 * target/screens/. Named so that the test run does not pick it up.
 */
public class AppLauncher extends AppTestCase {

    @Test
    public void start() throws Exception {
        Activity activity = launch(SplashActivity.class);
        // Stops after ten screens, or when a screen opens no further activity, so a chain of
        // starts cannot run on forever.
        for (int screen = 1; activity != null && screen <= 10; screen++) {
            advance(2500); // the splash waits 2 s; images fade in by the clock
            // %02d gives 01 to 10, so the files sort in the order they were visited.
            screenshot(activity, String.format("%02d-%s", screen, activity.getClass().getSimpleName()));
            System.out.println("screen " + screen + ": " + activity.getClass().getName());
            activity = follow(activity);
        }
    }
}
