/*
 * Runs the app rather than checking it. The class hooks start one BackendServer before the test
 * and stop it afterwards. start() launches the app, then prints each screen that follows on one
 * line, with its class name and visible texts.
 */
package com.prisavan;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): starts the backend stand-in, points the app at it,
 * launches the manifest's launcher activity under Robolectric and prints each screen that opens.
 * Not a test: surefire's default includes skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screens.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        Activity screen = Screens.launch();
        // The loop stops when Screens.next yields null or after ten screens, so a chain of screens
        // that never ends still terminates.
        for (int i = 0; screen != null && i < 10; i++) {
            Screens.settle(1000);
            System.out.println("== " + screen.getClass().getName() + ": " + String.join(" | ", Screens.texts(screen)).replace('\n', ' '));
            screen = Screens.next(8000);
        }
    }
}
