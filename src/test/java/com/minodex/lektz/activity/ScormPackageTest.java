/*
 * Checks that SCORM courses open in ScormReaderView with their items in reading order. The first
 * course is added free from the store, downloaded in the library and opened from its row. The
 * second is zipped by the test itself and unpacked by ExtractePubAsyncTask. Both parts read the
 * shared static list Common.arrayListRenderingOrder after the viewer opens, so each check on it
 * sees the course opened last. The second part also checks the HTML page the viewer loads into its
 * WebView.
 */
package com.minodex.lektz.activity;

import static com.minodex.lektz.activity.LibraryShelfTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.minodex.lektz.AppHost;
import com.minodex.lektz.asyntask.ExtractePubAsyncTask;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.fragment.StoreJobsTest;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipOutputStream;

import minodex.lektzlite.R;

/** SCORM packages opened from the library: unpacked, their manifests read, their items shown. */
@RunWith(RobolectricTestRunner.class)
public class ScormPackageTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from the state AppHost.prepare sets up.
        AppHost.prepare();
    }

    @Test
    public void storeCourseThenAnotherOpenInTheScormViewerEachWithItsOwnItems() throws Exception {
        // A free course added from the store, downloaded from the library and opened from its row.
        Activity main = AppHost.launch();
        // Logs in first, because adding a book from the store without an account leads to the
        // login screen instead of adding it.
        Activity store = AppHost.openStore(AppHost.logIn(AppHost.open(new Intent(main, LoginActivity.class)), "new@example.com", "new12345"));
        StoreJobsTest.tapBook(store, "Rock Pools");
        store.findViewById(R.id.buy_button).performClick(); // Add to Library
        AppHost.idle(1000);
        // downloadInTheLibrary closes the added dialog, syncs the library and downloads the row,
        // then returns the library activity that holds the new row.
        main = StoreJobsTest.downloadInTheLibrary(store, "Rock Pools");
        row(main, "Rock Pools").performClick();
        AppHost.idle(100);
        Activity viewer = AppHost.follow(main);
        assertEquals(ScormReaderView.class, viewer.getClass());
        // The shown texts serve as the failure message, so a failed check prints what the viewer
        // did show.
        assertTrue(AppHost.texts(viewer).toString(), AppHost.texts(viewer).containsAll(List.of("Rock Pools", "Chapter 1 / 2")));
        String first = Common.arrayListRenderingOrder.get(0);
        // The first item must be a real file on disk, so the package was unpacked and not only
        // listed.
        assertTrue(first, first.endsWith("/intro.html") && new File(first).isFile());
        // The second entry keeps its query string, so item parameters stay on the rendered URL.
        assertTrue(Common.arrayListRenderingOrder.get(1).endsWith("/quiz.html?tries=3"));

        // Another downloaded course, saved where the download puts it, opened next.
        File zip = new File(AELUtil.getStoragePathWithinApp(main) + Common.standardNodrmPath, "course.zip");
        // The file name matches the last segment of the URL set on the bean below.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // One unit item wraps three items. i1 has parameters and i2 has none. i3 refers to an
        // identifier that no resource declares, so only i1 and i2 have pages to show, which is the
        // count of two checked below.
        FixedLayoutBookTest.put(out, "imsmanifest.xml", "<?xml version=\"1.0\"?><manifest identifier=\"m\" xmlns=\"http://www.imsproject.org/xsd/imscp_rootv1p1p2\">"
                + "<organizations default=\"o\"><organization identifier=\"o\"><title>Course</title>"
                + "<item identifier=\"unit\"><title>Unit</title>"
                + "<item identifier=\"i1\" identifierref=\"r1\" parameters=\"?lesson=1\"><title>One</title></item>"
                + "<item identifier=\"i2\" identifierref=\"r2\"><title>Two</title></item>"
                + "<item identifier=\"i3\" identifierref=\"missing\"><title>Three</title></item></item>"
                + "</organization></organizations><resources>"
                + "<resource identifier=\"r1\" type=\"webcontent\" href=\"one/index.html\"/>"
                + "<resource identifier=\"r2\" type=\"webcontent\" href=\"two/index.html\"/>"
                + "</resources></manifest>");
        FixedLayoutBookTest.put(out, "one/index.html", "<html><body>One</body></html>");
        FixedLayoutBookTest.put(out, "two/index.html", "<html><body>Two</body></html>");
        out.close();

        // Its library row, as the row's tap hands it on: the path is the book's URL.
        LibraryBean bean = new LibraryBean();
        bean.setBookid("2002");
        bean.setBookName("Course");
        bean.setPath("http://127.0.0.1/files/course.zip");
        bean.setFileType("scorm");
        // The task runs on a bean built by hand, in the form a library row's tap passes it.
        new ExtractePubAsyncTask(main, bean).execute();
        AppHost.idle(100);
        viewer = AppHost.follow(main);

        assertEquals(ScormReaderView.class, viewer.getClass());
        assertTrue(AppHost.texts(viewer).toString(), AppHost.texts(viewer).contains("Course"));
        assertTrue(AppHost.texts(viewer).contains("Chapter 1 / 2"));
        first = Common.arrayListRenderingOrder.get(0);
        // i1's parameters are appended to its href, giving one/index.html?lesson=1; i2 has none,
        // so its entry ends at index.html.
        assertTrue(first, first.endsWith("/one/index.html?lesson=1"));
        assertTrue(Common.arrayListRenderingOrder.get(1).endsWith("/two/index.html"));
        // Dropping the query string leaves the path of the unpacked file, which must exist.
        assertTrue(new File(first.replace("?lesson=1", "")).isFile());
        // The base URL is the asset folder, so the relative scorm_12.js resolves against the app's
        // assets, while the item itself is referenced by an absolute file URL.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) viewer.findViewById(R.id.scorm_rendering_view)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("src=\"file://" + first + "\""));
        assertTrue(page.data.contains("<script src=\"scorm_12.js\""));
    }
}
