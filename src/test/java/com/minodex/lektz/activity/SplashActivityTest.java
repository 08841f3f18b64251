package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.minodex.lektz.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @Test
    public void startLandsOnTheLibraryWithTheBundledBook() throws Exception {
        Activity shown = AppHost.launch();
        assertEquals(MainActivity.class, shown.getClass());
        assertTrue(AppHost.texts(shown).toString(), AppHost.texts(shown).contains("Lektz Interactive Book"));
        assertTrue(AppHost.texts(shown).toString(), AppHost.texts(shown).contains("1 books"));
    }
}
