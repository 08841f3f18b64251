package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.webkit.WebView;

import com.minodex.lektz.AppHost;
import com.minodex.lektz.asyntask.ExtractePubAsyncTask;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.util.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

import minodex.lektzlite.R;

/** A SCORM package opened from the library: unpacked, its manifest read, its items shown. */
@RunWith(RobolectricTestRunner.class)
public class ScormPackageTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @Test
    public void packageOpensInTheScormViewerWithItsItemsInOrder() throws Exception {
        File zip = new File(Environment.getExternalStorageDirectory(), "course.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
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

        Activity main = AppHost.launch();
        // A library row of a book that is neither epub nor pdf, as the row's tap hands it on.
        LibraryBean bean = new LibraryBean();
        bean.setBookid("sideload_course");
        bean.setBookName("Course");
        bean.setPath(zip.getPath().replace(".zip", ""));
        bean.setFileType("scorm");
        new ExtractePubAsyncTask(main, bean).execute();
        AppHost.idle(100);
        Activity viewer = AppHost.follow(main);

        assertEquals(ScormReaderView.class, viewer.getClass());
        assertTrue(AppHost.texts(viewer).toString(), AppHost.texts(viewer).contains("Course"));
        assertTrue(AppHost.texts(viewer).contains("Chapter 1 / 2"));
        String first = (String) Common.arrayListRenderingOrder.get(0);
        assertTrue(first, first.endsWith("/one/index.html?lesson=1"));
        assertTrue(((String) Common.arrayListRenderingOrder.get(1)).endsWith("/two/index.html"));
        assertTrue(new File(first.replace("?lesson=1", "")).isFile());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) viewer.findViewById(R.id.scorm_rendering_view)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("src=\"file://" + first + "\""));
        assertTrue(page.data.contains("<script src=\"scorm_12.js\""));
    }
}
