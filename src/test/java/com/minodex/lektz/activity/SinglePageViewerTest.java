/*
 * Drives TechmaxActivity, the single-page viewer, over a three-page fixed-layout book that
 * FixedLayoutBookTest opens and the test then backs out of. The viewer is then started with no
 * extras and finds that book's data. The test walks the seek bar, a bookmark, the contents dialog
 * and two searches. It feeds search results through the search WebView's JavaScript bridge by
 * reflection, one chapter at a time. pagesLoaded reports each page WebView's finished load after
 * every page change.
 */
package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minodex.lektz.AppHost;
import com.minodex.lektz.fragment.SinglePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import minodex.lektzlite.R;

/** The single-page viewer, shown on the book data of the last opened fixed-layout book. */
@RunWith(RobolectricTestRunner.class)
public class SinglePageViewerTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // autoPlay is static, so it is cleared before each test and no setting carries over from
        // an earlier one.
        FixedLayoutActivity.autoPlay = false;
        // The tasks that wait for their page to load get a thread of their own.
        FixedLayoutBookTest.ownThreadFor(FixedLayoutActivity.class, SinglePage.class);
    }

    @Test
    public void pagesSeekBarContentsBookmarksAndSearch() throws Exception {
        FixedLayoutActivity book = FixedLayoutBookTest.open(FixedLayoutBookTest.book("Single", "en", 3));
        // The book is left with back before the viewer opens, and the intent below carries no book
        // at all.
        book.onBackPressed();
        Activity viewer = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), TechmaxActivity.class));
        assertTrue(AppHost.texts(viewer).contains("Single.epub"));
        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(R.id.customeViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Every page passes through decryption, whose stand-in refuses: the page stays empty.
        WebView page = viewer.findViewById(R.id.webView);
        assertEquals("", shadowOf(page).getLastLoadDataWithBaseURL().data);

        SeekBar seek = viewer.findViewById(R.id.sbBookNavigation);
        // Progress is zero-based: progress 2 of the three pages shows as 3 / 3.
        seek.setProgress(2);
        assertEquals("3 / 3", ((TextView) viewer.findViewById(R.id.tvPageCount)).getText().toString());

        pager.setCurrentItem(1);
        // Reports the loads for the page now current, before it is bookmarked.
        pagesLoaded(viewer);
        viewer.findViewById(R.id.ivBookmark).performClick();
        viewer.findViewById(R.id.tvContents).performClick();
        AlertDialog contents = ShadowAlertDialog.getLatestAlertDialog();
        ListView chapters = contents.findViewById(R.id.lvTOCChapters);
        assertEquals(3, chapters.getAdapter().getCount());
        ListView marks = contents.findViewById(R.id.lvTOCBookmark);
        // One bookmark, the one just added at page index 1.
        assertEquals(1, marks.getAdapter().getCount());
        // Position 2 in the contents list moves the pager to index 2.
        chapters.performItemClick(null, 2, 0);
        assertEquals(2, pager.getCurrentItem());
        pagesLoaded(viewer);

        viewer.findViewById(R.id.tvSearch).performClick();
        EditText query = viewer.findViewById(R.id.etSearch);
        query.setText("text");
        // The search starts from the editor action, as the keyboard's search key would send it.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.idle(10);
        WebView searched = viewer.findViewById(R.id.webViewSearch);
        assertTrue(shadowOf(searched).getLastLoadDataWithBaseURL().data.contains("FixedlayoutSearch.js"));
        // The bridge is the object registered on the search WebView under the name interface. The
        // loop sends what the page script would, one match and then the end of each of the three
        // chapters.
        Object bridge = shadowOf(searched).getJavascriptInterface("interface");
        for (int chapter = 1; chapter <= 3; chapter++) {
            call(bridge, "addToSearchList", "Page " + chapter + " <b>text</b>");
            call(bridge, "chapterSearchCompleted");
            AppHost.idle(10);
        }
        // After the third chapter completes, the viewer reports the search as finished.
        assertEquals("Search finished.", ShadowToast.getTextOfLatestToast());
        ListView results = viewer.findViewById(R.id.lvSearchList);
        assertEquals(3, results.getAdapter().getCount());
        // A second query in the same screen searches the book again from its first page.
        query.setText("page");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.idle(10);
        for (int chapter = 1; chapter <= 3; chapter++) {
            call(bridge, "addToSearchList", "<b>Page</b> " + chapter + " text");
            call(bridge, "chapterSearchCompleted");
            AppHost.idle(10);
        }
        // Still three, not six: the second search's results replace the first's instead of adding
        // to them.
        assertEquals(3, results.getAdapter().getCount());
        // Result 1 came from chapter 2, so the pager moves to index 1.
        results.performItemClick(null, 1, 0);
        assertEquals(1, pager.getCurrentItem());
        pagesLoaded(viewer);
    }

    /** The pages' WebViews report their load, which the page-change highlighting waits for. */
    private static void pagesLoaded(Activity viewer) {
        // Only SinglePage fragments whose view exists are reported; a fragment without a view has
        // no WebView to finish.
        for (androidx.fragment.app.Fragment f : ((TechmaxActivity) viewer).getSupportFragmentManager().getFragments()) {
            if (f instanceof SinglePage && f.getView() != null) {
                WebView page = f.getView().findViewById(R.id.webView);
                // Calls onPageFinished on the WebViewClient the page installed, with a placeholder
                // URL.
                shadowOf(page).getWebViewClient().onPageFinished(page, "file:///");
            }
        }
    }

    /**
     * Invokes the first declared method that has this name and argument count. Argument types are
     * not compared, and setAccessible lets non-public methods be reached. No match fails the test
     * with NoSuchMethodException.
     */
    private static void call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
