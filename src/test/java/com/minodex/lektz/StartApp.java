package com.minodex.lektz;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, run by name (mvn test -Dtest=StartApp): taps the launcher icon under
 * Robolectric against the server stand-in and prints the activity that shows and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        Activity shown = AppHost.launch();
        System.out.println("Showing: " + shown.getClass().getName());
        for (String text : AppHost.texts(shown)) {
            System.out.println("  " + text);
        }
    }
}
