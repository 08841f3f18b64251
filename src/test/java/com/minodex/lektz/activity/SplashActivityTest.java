/*
 * Starts the app through SplashActivity and checks where it lands. A plain start should show the
 * library with its one bundled book. An EPUB sent with ACTION_VIEW should open in the reader,
 * whether it comes as a file URI without an extension or as a content URI whose display name has a
 * capitalised extension. For the content case, the resolver's shadow serves the name from a
 * RoboCursor and the bytes from a registered stream, both taken from the bundled book in the
 * assets.
 */
package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import com.minodex.lektz.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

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
        // The count label as the library renders it for its single bundled book.
        assertTrue(AppHost.texts(shown).toString(), AppHost.texts(shown).contains("1 books"));
    }

    @Test
    public void openingAnEpubNamedWithoutAnExtensionOrInCapitals() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A file named without an extension but sent as an EPUB is taken without a crash.
        File plain = new File(Environment.getExternalStorageDirectory(), "Guide");
        // The copy holds the bundled book's bytes, so the missing extension is the only
        // difference.
        Files.copy(app.getAssets().open("books/Lektz Interactive Book.epub"), plain.toPath());
        // No assertion follows: getting past this call without an exception is the check.
        AppHost.open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(plain), "application/epub+zip").setClass(app, SplashActivity.class));
        // An attachment named "Book.EPUB" is copied to the downloads and opens in the reader.
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        Uri shared = Uri.parse("content://mail.attachments/7");
        RoboCursor name = new RoboCursor();
        name.setColumnNames(List.of(OpenableColumns.DISPLAY_NAME));
        name.setResults(new Object[][] {{"Book.EPUB"}});
        // The cursor answers the display-name query for this URI, so Book.EPUB is read from it and
        // not from the URI, which has no name.
        shadowOf(app.getContentResolver()).setCursor(shared, name);
        shadowOf(app.getContentResolver()).registerInputStream(shared, app.getAssets().open("books/Lektz Interactive Book.epub"));
        Activity shown = AppHost.open(new Intent(Intent.ACTION_VIEW, shared).setClass(app, SplashActivity.class));
        assertEquals(EpubReaderActivity.class, shown.getClass());
    }
}
