/*
 * Drives the fixed-layout reader end to end under Robolectric. book builds a small pre-paginated
 * EPUB in external storage, and open hands it to SplashActivity and keeps the resulting
 * FixedLayoutActivity in the static reader field. Each test then taps views, turns the ViewPager
 * and reads back what the spread fragments' WebViews were given. The static reader field is shared
 * by open, the video test and tearDown, which backs out of whichever reader is current. setUp must
 * run before open, because ownThreadFor decides at execute time which AsyncTasks get a thread of
 * their own.
 */
package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minodex.lektz.AppHost;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.fragment.DoublePageFragment;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import minodex.lektzlite.R;

/** Fixed-layout EPUBs: spreads, thumbnails, contents, bookmarks, right-to-left order, read-aloud and video. */
@RunWith(RobolectricTestRunner.class)
public class FixedLayoutBookTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // autoPlay is a static field, so it is set before every test instead of keeping whatever
        // an earlier test or the activity left in it.
        FixedLayoutActivity.autoPlay = false;
        // The thumbnail task waits for its page to load, so it gets a thread of its own.
        ownThreadFor(FixedLayoutActivity.class);
    }

    @Test
    public void openedBookPagesThroughItsSpreads() throws Exception {
        // Five pages make three spreads: page 1 alone, then pages 2 and 3, then pages 4 and 5.
        // That is why the adapter counts 3, and why spread 1 shows page 2 in its first WebView and
        // page 3 in its second.
        FixedLayoutActivity reader = open(book("Shapes", "en", 5));
        reader.findViewById(R.id.ivMenuTrigger).performClick();
        assertTrue(AppHost.texts(reader).contains("Shapes.epub"));
        assertEquals(3, pager(reader).getAdapter().getCount());
        // On spread 0 the lone first page sits in the second WebView, which is the one page()
        // reads when its flag is false.
        assertTrue(page(reader, 0, false).contains("Page 1 text"));
        pager(reader).setCurrentItem(1);
        // Idling 500 ms gives the newly selected spread time to load its pages before they are
        // read.
        AppHost.idle(500);
        assertTrue(page(reader, 1, true).contains("Page 2 text"));
        assertTrue(page(reader, 1, false).contains("Page 3 text"));
        // Spread 1 reports its first page, 2, out of the book's 5 pages.
        assertEquals("2 of 5", tapPageNumber(reader));
    }

    @Test
    public void thumbnailStripShowsThePagesAndLeadsToTheirSpread() throws Exception {
        FixedLayoutActivity reader = open(book("Thumbs", "en", 3));
        // The capture task waits on its own thread while each page loads, then stores <page>.png.
        for (int n = 0; n < 3; n++) {
            // The capture task names each file by the zero-based page index, so pages 1 to 3
            // become 0.png, 1.png and 2.png.
            File png = new File(Common.thubnailFolderPath + n + ".png");
            // The pause gives the task's own thread time to reach the point where it waits for the
            // capture page, so the faked load below is not delivered too early.
            Thread.sleep(300);
            pageLoaded(reader);
            // Polls for up to 6 s, idling the main looper every 100 ms so that work the task posts
            // back to the main thread can run and write the file.
            for (long end = System.currentTimeMillis() + 6000; !png.exists() && System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("thumbnail of page " + (n + 1), png.exists());
        }
        reader.findViewById(R.id.ivMenuTrigger).performClick();
        // The strip is read as a plain AdapterView, which is all getAdapter and performItemClick
        // need.
        AdapterView<?> strip = reader.findViewById(R.id.hlvThumbnailView);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.rvThumbnailViewContainer).getVisibility());
        // Row 0's second image slot gets a drawable, just as page 1 sits on the second side of the
        // first spread.
        View row = strip.getAdapter().getView(0, null, strip);
        assertNotNull(((ImageView) row.findViewById(R.id.ivThumbnailTwo)).getDrawable());
        // Clicking strip position 1 turns the pager to spread 1, so strip positions match spread
        // indexes.
        strip.performItemClick(row, 1, 0);
        assertEquals(1, pager(reader).getCurrentItem());
    }

    @Test
    public void contentsListsTheSpreadsAndBookmarksComeAndGo() throws Exception {
        FixedLayoutActivity reader = open(book("Contents", "en", 5));
        reader.findViewById(R.id.ivMenuTrigger).performClick();
        reader.findViewById(R.id.ivGrid).performClick();
        reader.findViewById(R.id.tvContents).performClick();
        ListView toc = reader.findViewById(R.id.lvFixedlayoutTOC);
        // The contents list has one row per spread: three rows for five pages, with the labels
        // asserted below.
        assertEquals(3, toc.getAdapter().getCount());
        assertEquals("1. Cover", rowText(toc, 0));
        assertEquals("4. Chapter 5", rowText(toc, 2));
        // Row 2 leads to spread 2, so in a left-to-right book row and spread indexes line up.
        toc.performItemClick(null, 2, 0);
        assertEquals(2, pager(reader).getCurrentItem());

        // The bookmark icon toggles. The first tap adds a bookmark row for page 2 and makes the
        // contents row's marker visible, and the second tap removes the bookmark.
        reader.findViewById(R.id.ivBookmark).performClick();
        assertEquals("Bookmarked.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, bookmarks(reader, 2));
        // A fresh row view is built after the change so that it reflects the new bookmark and not
        // an earlier state.
        View row = toc.getAdapter().getView(2, null, toc);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivBookmarked).getVisibility());
        reader.findViewById(R.id.ivBookmark).performClick();
        assertEquals("Bookmark removed.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, bookmarks(reader, 2));
    }

    @Test
    public void arabicBookRunsRightToLeft() throws Exception {
        FixedLayoutActivity reader = open(book("Huruf", "ar", 5));
        // An Arabic book is held in landscape; book() also marks it right-to-left in its spine.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        // The book begins at the last spread, which holds the first page alone.
        assertEquals(2, pager(reader).getCurrentItem());
        assertTrue(page(reader, 2, true).contains("Page 1 text"));
        pager(reader).setCurrentItem(1);
        AppHost.idle(500);
        // In right-to-left order spread 1 puts page 3 in the first WebView and page 2 in the
        // second, the reverse of the English book.
        assertTrue(page(reader, 1, true).contains("Page 3 text"));
        assertTrue(page(reader, 1, false).contains("Page 2 text"));
        // The counter keeps the page-then-total form, with the two escaped letters between the
        // numbers in place of the English word.
        assertEquals("2 \u0645\u0646 5", tapPageNumber(reader));
        // The third contents row (pages 4 and 5) is the first spread from the right.
        reader.findViewById(R.id.tvContents).performClick();
        ((ListView) reader.findViewById(R.id.lvFixedlayoutTOC)).performItemClick(null, 2, 0);
        // Contents rows stay in reading order while spreads run from the right, so with three
        // spreads row 2 lands on spread 0, the mirror of its index.
        assertEquals(0, pager(reader).getCurrentItem());
    }

    @Test
    public void readAloudOnTheOpeningSpreadOfAnArabicBookReadsNoOtherSpread() throws Exception {
        FixedLayoutActivity reader = open(book("Sawt", "ar", 5));
        // A right-to-left book opens on its last spread index, which is 2 for five pages.
        assertEquals(2, pager(reader).getCurrentItem());
        // The opening spread holds page 1 alone, which has no entry among the reader's spoken
        // pages; read-aloud ends at once rather than waiting on the first spread's pages 4 and 5.
        reader.getReadAloud().performClick();
        AppHost.idle(100);
        // A tag still reading "play" after 100 ms means the button is in its idle state again, or
        // never left it.
        assertEquals("read-aloud state", "play", reader.getReadAloud().getTag());
    }

    @Test
    public void readAloudPlaysPausesAndContinuesTheSpokenText() throws Exception {
        FixedLayoutActivity reader = open(book("Spoken", "en", 5));
        pager(reader).setCurrentItem(1);
        AppHost.idle(500);
        DoublePageFragment spread = spread(reader, 1);
        // setPlayVisible is the call the page's script makes through the "interface" bridge.
        // Calling it directly does what that script would do and makes the read-aloud button
        // appear.
        bridgeOne(spread).setPlayVisible(true);
        AppHost.idle(100);
        ImageView button = reader.findViewById(R.id.ivReadAload);
        assertEquals(View.VISIBLE, button.getVisibility());

        // The first tap asks the first WebView to highlight w2, the element of page 2, before any
        // audio plays.
        button.performClick();
        AppHost.idle(100);
        assertEquals("javascript:(function(){srcHighlight('w2');})()", shadowOf(spread.getWebViewOne()).getLastLoadedUrl());
        // setHighLightDone is the bridge's report that the highlight is shown; the player is
        // checked only after it.
        bridgeOne(spread).setHighLightDone();
        AppHost.idle(200);
        assertTrue(reader.getOverlaymp().isPlaying());
        // The SMIL clip runs from 1s to 2.5s of the page's audio.
        int at = reader.getOverlaymp().getCurrentPosition();
        // Any position from 1000 ms up to, but not including, 2500 ms passes: the clip's span
        // inside the 3000 ms file that open registers.
        assertTrue(String.valueOf(at), at >= 1000 && at < 2500);
        assertEquals("pause", button.getTag());

        // Taps cycle the tag from play to pause to continue: pausing stops the player, and
        // continuing starts it again.
        button.performClick();
        assertFalse(reader.getOverlaymp().isPlaying());
        assertEquals("continue", button.getTag());
        button.performClick();
        assertTrue(reader.getOverlaymp().isPlaying());
        // Ends the reader's play timer so it does not keep running after the test.
        reader.stopPlayTimer();
    }

    @Test
    public void readAloudOnTheLastSpreadOfAnEvenBook() throws Exception {
        // reader.md 4.5: the last spread's right page is past the end of the book.
        FixedLayoutActivity reader = open(book("Even", "en", 4));
        // Four pages make spreads of page 1, pages 2 and 3, and page 4 alone, so spread 2 holds
        // page 4 in its first WebView.
        pager(reader).setCurrentItem(2);
        AppHost.idle(500);
        DoublePageFragment spread = spread(reader, 2);
        // Here read-aloud is started without setPlayVisible being called first.
        reader.getReadAloud().performClick();
        AppHost.idle(100);
        assertEquals("javascript:(function(){srcHighlight('w4');})()", shadowOf(spread.getWebViewOne()).getLastLoadedUrl());
        // playSelected for w4 runs on this last spread; the test only needs the call to return
        // without throwing.
        reader.playSelected("w4", 1);
        reader.stopPlayTimer();
    }

    @Test
    public void pageVideoOpensOnlyInsideTheBook() throws Exception {
        FixedLayoutActivity reader = open(book("Moving", "en", 3));
        DoublePageFragment spread = spread(reader, 0);
        // JSInterfaceTwo is the bridge registered as "interface" on the second WebView, the one
        // showing page 1 on spread 0.
        DoublePageFragment.JSInterfaceTwo bridge = (DoublePageFragment.JSInterfaceTwo)
                shadowOf(spread.getWebViewTwo()).getJavascriptInterface("interface");
        // Comparing the latest dialog before and after each call shows whether that call opened a
        // new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        // A path that climbs out of the book's folder opens no video dialog, so the latest dialog
        // stays the same object.
        bridge.startAELVideoPlayer("../../../../etc/clip.mp4");
        AppHost.idle(100);
        assertEquals(before, ShadowDialog.getLatestDialog());
        // A path relative to the book's contents opens the video dialog with its svVideoSpace
        // view.
        bridge.startAELVideoPlayer("video/clip.mp4");
        AppHost.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.svVideoSpace));

        // Turned sideways while the video shows, the reader is made again with the video on it.
        reader.recreate();
        AppHost.idle(100);
        Dialog again = ShadowDialog.getLatestDialog();
        // The recreated activity owns the new dialog, so the static reader is switched to it.
        // tearDown then backs out of the live reader and not the destroyed one.
        FixedLayoutBookTest.reader = (FixedLayoutActivity) again.getOwnerActivity();
        // The dialog shown after recreate is a new object, not the one from before.
        assertTrue(again != dialog && again.isShowing());
        assertNotNull(again.findViewById(R.id.svVideoSpace));
    }

    @After
    public void tearDown() {
        // The user leaves the book; its thumbnail task stops waiting and stores nothing more.
        if (reader != null) {
            reader.onBackPressed();
            reader.onBackPressed();
            // The faked load after leaving releases a capture thread that is still blocked on its
            // page.
            pageLoaded(reader);
            // Clearing the field lets the next test start with no reader.
            reader = null;
        }
    }

    // ---- helpers ----

    private static FixedLayoutActivity reader;

    /** The capture view's page finishes loading at the size the task gave it (Robolectric's WebView keeps no frame). */
    private static void pageLoaded(FixedLayoutActivity reader) {
        WebView capture = reader.findViewById(R.id.webViewThumbnail);
        // Robolectric gives the capture WebView no real frame. Its right and bottom edges are set
        // from its layout params, so the task sees the size it asked for.
        ReflectionHelpers.setField(capture, "mRight", capture.getLayoutParams().width);
        ReflectionHelpers.setField(capture, "mBottom", capture.getLayoutParams().height);
        // Calling the installed client's onPageFinished directly is what tells the waiting task
        // that its page is ready.
        shadowOf(capture).getWebViewClient().onPageFinished(capture, "file:///");
    }

    static FixedLayoutActivity open(File epub) throws Exception {
        // The file goes in twice, as the intent's data URI and as the AbsolutePath extra. The
        // intent is aimed at SplashActivity, which is expected to hand over to
        // FixedLayoutActivity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(epub))
                .putExtra("AbsolutePath", epub.getPath())
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity shown = AppHost.open(view);
        assertEquals(FixedLayoutActivity.class, shown.getClass());
        // Kept in the static field so that tearDown can close the reader even when the test fails.
        reader = (FixedLayoutActivity) shown;
        // One media entry per contents item, counting from p1. Each audio URI under the contents
        // path is made known to ShadowMediaPlayer as 3000 ms long with no preparation delay.
        for (int n = 1; n <= Common.arrFixedLayoutTOC.size(); n++) {
            Uri audio = Uri.parse(Common.strFixedLayoutContentsPath + "audio/p" + n + ".mp3");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shown, audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        return (FixedLayoutActivity) shown;
    }

    /** AsyncTasks started from these classes run on a thread of their own; the rest run in line. */
    static void ownThreadFor(Class<?>... owners) {
        // The executor inspects the stack of the thread calling execute, so the choice depends on
        // who started the task, not on the task's class.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            for (StackTraceElement e : new Throwable().getStackTrace()) {
                for (Class<?> owner : owners) {
                    // A prefix match also catches nested and anonymous classes, such as Owner$1,
                    // whose names begin with the owner's name.
                    if (e.getClassName().startsWith(owner.getName())) {
                        Thread t = new Thread(task);
                        // A daemon thread does not keep the JVM alive if its task never stops
                        // waiting.
                        t.setDaemon(true);
                        t.start();
                        return;
                    }
                }
            }
            // Every other task runs at once on the calling thread, so its result is there when
            // execute returns.
            task.run();
        });
    }

    private static androidx.viewpager.widget.ViewPager pager(Activity reader) {
        return reader.findViewById(R.id.customeViewPager);
    }

    private static DoublePageFragment spread(FixedLayoutActivity reader, int index) {
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>", so
        // this tag finds the fragment for a spread index. The result is null for a spread not yet
        // created.
        return (DoublePageFragment) reader.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.customeViewPager + ":" + index);
    }

    private static DoublePageFragment.JSInterfaceOne bridgeOne(DoublePageFragment spread) {
        // The JavaScript bridge the first WebView registered as "interface", read back from the
        // WebView's shadow.
        return (DoublePageFragment.JSInterfaceOne) shadowOf(spread.getWebViewOne()).getJavascriptInterface("interface");
    }

    /**
     * Returns the data of the last loadDataWithBaseURL call on one spread's WebView; one selects
     * the first WebView, otherwise the second.
     */
    private static String page(FixedLayoutActivity reader, int index, boolean one) {
        DoublePageFragment spread = spread(reader, index);
        WebView view = one ? spread.getWebViewOne() : spread.getWebViewTwo();
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** Taps the middle of the page; returns the page number the reader then shows. */
    private static String tapPageNumber(FixedLayoutActivity reader) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (300, 400), 50 ms apart, form a single tap inside the page.
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 400, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 300, 400, 0));
        // The 400 ms wait lets the tap be handled and the page number update before it is read.
        AppHost.idle(400);
        return ((TextView) reader.findViewById(R.id.tvPageNumber)).getText().toString();
    }

    private static String rowText(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of relying on the ListView having laid
        // out its children.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tvFixedlayoutTOCItem)).getText().toString();
    }

    private static int bookmarks(Activity reader, int page) {
        // A new DBHelper on the app's database reads what the reader wrote. The book id comes from
        // the "bookid" preference, with "?" when that preference is missing.
        SQLiteDatabase db = new DBHelper(reader, LektzDB.DB_NAME, null, LektzDB.DB_VERSION).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM bookmark WHERE book_id=? AND page_number=?",
                new String[] {AELUtil.getPreference(reader, "bookid", "?"), "" + page});
        // The cursor is closed before the count is returned, so repeated checks leave no cursor
        // open.
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * A pre-paginated EPUB of 600x800 pages; page n holds the text "Page n text" in the element
     * "w<n>", read aloud by its SMIL file from audio/p<n>.mp3 (1 to 2.5 s).
     */
    static File book(String title, String lang, int pages) throws Exception {
        // The file is named after the title, so two calls with one title write over the same file.
        // The title also becomes the EPUB's identifier.
        File file = new File(Environment.getExternalStorageDirectory(), title + ".epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // mimetype is written as the first entry, where EPUB readers look for it.
        put(zip, "mimetype", "application/epub+zip");
        put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
        for (int n = 1; n <= pages; n++) {
            // Each page adds three manifest items: its XHTML, whose media-overlay points at its
            // SMIL; the SMIL itself; and its audio. For n = 2 the ids are p2, s2 and a2.
            manifest.append("<item id=\"p").append(n).append("\" href=\"p").append(n).append(".xhtml\" media-type=\"application/xhtml+xml\" media-overlay=\"s").append(n).append("\"/>")
                    .append("<item id=\"s").append(n).append("\" href=\"s").append(n).append(".smil\" media-type=\"application/smil+xml\"/>")
                    .append("<item id=\"a").append(n).append("\" href=\"audio/p").append(n).append(".mp3\" media-type=\"audio/mpeg\"/>");
            spine.append("<itemref idref=\"p").append(n).append("\"/>");
            // The nav label is Cover for page 1 and Chapter n after it, so the fifth page is
            // labelled Chapter 5.
            nav.append("<navPoint id=\"n").append(n).append("\" playOrder=\"").append(n).append("\"><navLabel><text>")
                    .append(n == 1 ? "Cover" : "Chapter " + n).append("</text></navLabel><content src=\"p").append(n).append(".xhtml\"/></navPoint>");
            // Each page has a 600x800 viewport, its text in element w<n>, and the same video
            // source, video/clip.mp4, which is the path the video test asks for.
            put(zip, "OEBPS/p" + n + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
                    + "<meta name=\"viewport\" content=\"width=600, height=800\"/><title>p" + n + "</title></head>"
                    + "<body><p id=\"w" + n + "\">Page " + n + " text</p><video poster=\"cover.png\"><source src=\"video/clip.mp4\"/></video></body></html>");
            put(zip, "OEBPS/s" + n + ".smil", "<smil xmlns=\"http://www.w3.org/ns/SMIL\" version=\"3.0\"><body><seq>"
                    + "<par id=\"par" + n + "\"><text src=\"p" + n + ".xhtml#w" + n + "\"/><audio src=\"audio/p" + n + ".mp3\" clipBegin=\"1s\" clipEnd=\"2.5s\"/></par>"
                    + "</seq></body></smil>");
            // The audio file holds just three bytes; playback timing comes from the media info
            // that open registers.
            put(zip, "OEBPS/audio/p" + n + ".mp3", "ID3");
        }
        put(zip, "OEBPS/video/clip.mp4", "mp4");
        put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/><docTitle><text>" + title
                + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
        // Only an "ar" book gets page-progression-direction="rtl" in its spine, which turns the
        // spread order around.
        put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">" + title + "</dc:identifier><dc:title>" + title + "</dc:title>"
                + "<dc:language>" + lang + "</dc:language><meta property=\"rendition:layout\">pre-paginated</meta></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest + "</manifest>"
                + "<spine toc=\"ncx\"" + ("ar".equals(lang) ? " page-progression-direction=\"rtl\"" : "") + ">" + spine + "</spine></package>");
        // Closing writes the zip's central directory; until then the file is not a readable
        // archive.
        zip.close();
        return file;
    }

    static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        // Text is written as UTF-8 bytes, matching the encoding the XML declarations name.
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }
}
