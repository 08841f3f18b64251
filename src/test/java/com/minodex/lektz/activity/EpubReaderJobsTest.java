/*
 * Drives the EPUB reader end to end under Robolectric. Each test opens a book, either from the
 * library row or with a VIEW intent, then plays the page by firing onPageFinished and answering
 * the last evaluated JavaScript callback. The private helpers share one pattern: find a view by
 * predicate in the window's tree, act on it, then let AppHost.idle run queued work for a set time.
 * Results are read back from the page-info label, toasts, the latest dialog or popup, stored
 * preferences and rows counted straight from the app's SQLite database. Tests call layOut after
 * each step that loads a chapter, before reading the label.
 */
package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrito.androidwebviewselection.BTWebView;
import com.lanrito.androidwebviewselection.TextSelectionJavascriptInterface;
import com.minodex.lektz.AppHost;
import com.minodex.lektz.customviews.TouchImageView;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.SeekbarWithIntervals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;
import java.util.zip.ZipOutputStream;

import minodex.lektzlite.R;

/**
 * The EPUB reader's jobs on the bundled book (chapters Welcome, Reading, The Store), opened from
 * its library row, and on a new EPUB 3 book opened with the app. The WebView runs no script
 * here, so the test plays the page: a chapter finishes loading and answers the page-count script,
 * the selection script reports through TextSelection and the search script through lektzSearch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EpubReaderJobsTest.ScaledWebView.class)
public class EpubReaderJobsTest {

    /** A shown page has scale 1 (Robolectric's WebView says 0). */
    @Implements(WebView.class)
    public static class ScaledWebView extends ShadowWebView {
        @Implementation
        protected float getScale() {
            return 1f;
        }
    }

    /**
     * A JSON box 60 wide and 20 high, passed by select as both the start and the end bounds of a
     * selection.
     */
    private static final String BOUNDS = "{\"left\":100,\"top\":40,\"right\":160,\"bottom\":60}";
    /**
     * The library activity launched in setUp; openBook and the encrypted-book test click its
     * visible rel row to open the bundled book.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from a newly launched library screen held in
        // main.
        AppHost.prepare();
        main = AppHost.launch();
    }

    @Test
    public void opensAndPagesAcrossChaptersAndKeepsThePosition() throws Exception {
        EpubReaderActivity reader = openBook();
        layOut(reader, 2);
        assertEquals("Chapter 1/3  Page 1 of 2", pageInfo(reader));
        // A tap on the left tenth of the first page of the first chapter has no earlier page to
        // turn to, so a toast is shown instead.
        tap(reader, 0.1f);
        assertEquals("This is the first page.", ShadowToast.getTextOfLatestToast());
        tap(reader, 0.9f);
        assertEquals("Chapter 1/3  Page 2 of 2", pageInfo(reader));
        // A right tap on the last page crosses into chapter 2, which must be laid out before its
        // label reads 1 of 3.
        tap(reader, 0.9f);
        layOut(reader, 3);
        assertEquals("Chapter 2/3  Page 1 of 3", pageInfo(reader));
        // Turning back from a chapter's first page lands on the previous chapter's last page, here
        // page 2 of 2 once laid out.
        tap(reader, 0.1f);
        layOut(reader, 2);
        assertEquals("Chapter 1/3  Page 2 of 2", pageInfo(reader));

        // Leaving the reader and opening the book again must bring back chapter 1, page 2.
        reader.onBackPressed();
        reader = openBook();
        layOut(reader, 2);
        assertEquals("Chapter 1/3  Page 2 of 2", pageInfo(reader));
    }

    @Test
    public void readerSettingsFromTheMenu() throws Exception {
        EpubReaderActivity reader = openBook();
        layOut(reader, 2);
        tap(reader, 0.9f);
        openMenu(reader);
        // Font size step 4 is 65; the chapter is laid out again at the same place in it.
        expand(reader, 3);
        // Takes the first SeekbarWithIntervals in the menu tree, the font size slider shown by
        // expanding group 3.
        SeekBar size = ((SeekbarWithIntervals) find(menu(reader), SeekbarWithIntervals.class::isInstance)).getSeekBar();
        size.setProgress(4);
        // setProgress alone does not apply the size, so the listener's release callback is called
        // as a finger lift would.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(65, AELUtil.getPreference(reader, "fontSize_val", 0));
        assertEquals(130, page(reader).getSettings().getTextZoom());
        // The larger text gives four pages; having been on page 2 of 2, the reader shows page 3 of
        // 4.
        layOut(reader, 4);
        assertEquals("Chapter 1/3  Page 3 of 4", pageInfo(reader));
        // The + and - icons step the slider and apply the size as its release does.
        menu(reader).findViewById(R.id.seekplusfontstyle).performClick();
        assertEquals(75, AELUtil.getPreference(reader, "fontSize_val", 0));
        assertEquals(145, page(reader).getSettings().getTextZoom());
        // The + step reloads the chapter, so it is laid out again before the - icon is pressed.
        layOut(reader, 5);
        menu(reader).findViewById(R.id.seekminusfontstyle).performClick();
        // The - step returns to size 65, so the zoom is back to the 130 it had for that size.
        assertEquals(130, page(reader).getSettings().getTextZoom());

        expand(reader, 2);
        SeekBar light = (SeekBar) menu(reader).findViewById(R.id.seekBar1);
        // Progress 50 on this slider is applied as brightness 0.5, both to the window and to the
        // stored preference.
        light.setProgress(50);
        shadowOf(light).getOnSeekBarChangeListener().onStopTrackingTouch(light);
        assertEquals(0.5f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0.5f, AELUtil.getPreference(reader, "brightness", 0f), 0.001f);

        // Font choice: group 4, child 4 puts the OpenDyslexic family into the page's generated
        // HTML.
        chooseChild(reader, 4, 4);
        assertTrue(pageHtml(reader).contains("font-family:'OpenDyslexic', sans-serif"));
        chooseChild(reader, 5, 3);
        assertTrue(pageHtml(reader).contains("text-align:justify"));
        // Group 6 sets the theme: child 2 paints the view black and writes a black background into
        // the CSS; child 0 returns to white.
        chooseChild(reader, 6, 2);
        assertEquals(0xFF000000, shadowOf((WebView) page(reader)).getBackgroundColor());
        assertTrue(pageHtml(reader).contains("background-color:#000000"));
        chooseChild(reader, 6, 0);
        assertEquals(0xFFFFFFFF, shadowOf((WebView) page(reader)).getBackgroundColor());
        chooseChild(reader, 7, 0);
        // The default passed is 1, so reading 0 shows that child 0 of group 7 really stored 0.
        assertEquals(0, AELUtil.getPreference(reader, "TRANSITION", 1));
    }

    @Test
    @Config(qualifiers = "large")
    public void readerStyleOnATablet() throws Exception {
        // The large screen qualifier gives the menu 11 groups; group 8, child 1 switches to two
        // columns, each half the viewport wide less 40px.
        EpubReaderActivity reader = openBook();
        layOut(reader, 2);
        openMenu(reader);
        assertEquals(11, menu(reader).getExpandableListAdapter().getGroupCount());
        chooseChild(reader, 8, 1);
        assertEquals(1, AELUtil.getPreference(reader, "READER_STYLE", 0));
        assertTrue(pageHtml(reader).contains("column-width:calc(50vw - 40px)"));
    }

    @Test
    public void tableOfContentsJumpsToAChapter() throws Exception {
        EpubReaderActivity reader = openBook();
        layOut(reader, 2);
        openMenu(reader);
        // Group 0 is search and group 1 is the contents, which open as a dialog holding a ListView
        // of chapter titles.
        chooseGroup(reader, 1);
        ListView list = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class::isInstance);
        assertEquals("Welcome", rowText(list, 0));
        assertEquals("The Store", rowText(list, 2));
        // Row 2 is the third chapter, The Store, which lays out as one page.
        clickRow(list, 2);
        layOut(reader, 1);
        assertEquals("Chapter 3/3  Page 1 of 1", pageInfo(reader));
    }

    @Test
    public void newReflowableBookWithItsContentsInASubfolder() throws Exception {
        // Builds an EPUB 3 zip on external storage whose package file sits in OEBPS and whose nav
        // file sits in OEBPS/nav, so every href must be resolved against its own folder.
        File epub = new File(Environment.getExternalStorageDirectory(), "Flow.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub));
        FixedLayoutBookTest.put(zip, "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        FixedLayoutBookTest.put(zip, "OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<dc:title>Flow</dc:title><dc:language>en</dc:language><meta property=\"rendition:layout\">reflowable</meta>"
                + "<meta property=\"rendition:spread\">auto</meta></metadata><manifest>"
                + "<item id=\"nav\" href=\"nav/nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                + "<item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"text/c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "</manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        // The nav has three entries, two of them pointing into c1, so the contents list has three
        // rows for two chapters.
        FixedLayoutBookTest.put(zip, "OEBPS/nav/nav.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><nav id=\"toc\"><ol>"
                + "<li><a href=\"../text/c1.xhtml\">One</a></li><li><a href=\"../text/c1.xhtml#later\">One, later</a></li>"
                + "<li><a href=\"../text/c2.xhtml\">Two</a></li></ol></nav></body></html>");
        // Writes c1 and c2, each with a later anchor that the second nav entry points to.
        for (int n = 1; n <= 2; n++) {
            FixedLayoutBookTest.put(zip, "OEBPS/text/c" + n + ".xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>c" + n + "</title></head>"
                    + "<body><p>Chapter " + n + "</p><p id=\"later\">Later</p></body></html>");
        }
        // Closing the zip writes its central directory; the reader can only open the book after
        // that.
        zip.close();
        FixedLayoutBookTest.ownThreadFor(FixedLayoutActivity.class); // so a fixed-layout reader would not hang the test
        // Opens the file through SplashActivity as another app would, passing the path also as the
        // AbsolutePath extra.
        Activity shown = AppHost.open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(epub)).putExtra("AbsolutePath", epub.getPath())
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // The package declares a reflowable layout, so the splash must hand the book to the EPUB
        // reader rather than the fixed-layout one.
        assertEquals(EpubReaderActivity.class, shown.getClass());
        layOut(shown, 2);
        // A bookmark on the chapter's first page is named by the chapter's first contents entry.
        shown.findViewById(R.id.ivEpubBookmark).performClick();
        assertEquals("One - Page 1", rowText(listTab(shown, R.id.btnEpubTocBookmarks), 0));
        ListView toc = listTab(shown, R.id.btnEpubTocChapters);
        // Row 2 is Two, after One and One, later; clicking it loads c2, the second of two
        // chapters.
        assertEquals("Two", rowText(toc, 2));
        clickRow(toc, 2);
        layOut(shown, 1);
        assertEquals("Chapter 2/2  Page 1 of 1", pageInfo(shown));
    }

    @Test
    public void bookmarkAddListJumpDelete() throws Exception {
        EpubReaderActivity reader = openBook();
        layOut(reader, 2);
        tap(reader, 0.9f);
        // A centre tap is what openMenu also uses before reaching the toolbar icons.
        tap(reader, 0.5f);
        reader.findViewById(R.id.ivEpubBookmark).performClick();
        assertEquals("Bookmarked.", ShadowToast.getTextOfLatestToast());
        // chapter_id counts from 0 and page_number from 1, so chapter 1, page 2 is stored as 0 and
        // 2.
        assertEquals(1, count("SELECT * FROM bookmark WHERE chapter_id=0 AND page_number=2"));

        // The next chapter has one page; the bookmark list is then opened from there.
        tap(reader, 0.9f);
        layOut(reader, 1);
        ListView list = listTab(reader, R.id.btnEpubTocBookmarks);
        assertEquals("Welcome - Page 2", rowText(list, 0));
        clickRow(list, 0);
        layOut(reader, 2);
        assertEquals("Chapter 1/3  Page 2 of 2", pageInfo(reader));

        // On a page that already has a bookmark, the same icon removes it and the table is left
        // empty.
        reader.findViewById(R.id.ivEpubBookmark).performClick();
        assertEquals("Bookmark removed.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("SELECT * FROM bookmark"));
    }

    @Test
    public void highlightsAndNotesOnSelections() throws Exception {
        EpubReaderActivity reader = openBook();
        layOut(reader, 2);
        // The range string is start:end, so 10:17 is stored as start_pos 10 and end_pos 17.
        select(reader, "10:17", "Welcome");
        chooseAction("Highlight");
        assertEquals(1, count("SELECT * FROM highlight WHERE start_pos=10 AND end_pos=17 AND type='highlight'"));

        select(reader, "30:45", "comes with the");
        chooseAction("Note");
        saveNote("First");
        assertEquals(1, count("SELECT * FROM highlight WHERE start_pos=30 AND type='note' AND note_text='First'"));
        assertEquals(1, count("SELECT * FROM addnote WHERE add_note='First'"));

        // 32 to 40 lies inside the note's 30 to 45, so the popup offers View note instead of Note.
        select(reader, "32:40", "s with t");      // inside the note: view and edit it
        chooseAction("View note");
        // The dialog first shows the stored text First; saving Second updates the row in both
        // tables without adding new ones.
        assertEquals("First", saveNote("Second"));
        assertEquals(1, count("SELECT * FROM highlight WHERE type='note' AND note_text='Second'"));
        assertEquals(1, count("SELECT * FROM addnote WHERE add_note='Second'"));

        select(reader, "50:60", "the library");   // a new note starts empty; left empty, nothing is kept
        chooseAction("Note");
        assertEquals("", saveNote(""));
        // The empty note added no row: there are still the highlight and the one note, and one
        // addnote row.
        assertEquals(2, count("SELECT * FROM highlight"));
        assertEquals(1, count("SELECT * FROM addnote"));

        tap(reader, 0.5f);
        ListView list = listTab(reader, R.id.btnEpubTocHighlights);
        assertEquals(2, list.getAdapter().getCount());
        // A highlight row is named by chapter number and title.
        assertEquals("Chapter 1 - Welcome", rowText(list, 0));
        // Switching tabs in the same dialog refills the same ListView, so list now shows the
        // notes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEpubTocNotes).performClick();
        assertEquals("Second", rowText(list, 0));

        clickRow(listTab(reader, R.id.btnEpubTocChapters), 2);   // the same note words in chapter 3
        layOut(reader, 1);
        select(reader, "30:45", "comes with the");
        chooseAction("Note");
        saveNote("Second");
        select(reader, "32:40", "s with t");      // removed there, chapter 1's note stays listed
        chooseAction("Remove note");
        list = listTab(reader, R.id.btnEpubTocNotes);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // A note row shows its chapter title in the bookmarktime field.
        assertEquals("Welcome", ((TextView) row.findViewById(R.id.bookmarktime)).getText().toString());

        // Jumping to chapter 1's note loads chapter 1 again, with two pages.
        clickRow(list, 0);
        layOut(reader, 2);
        select(reader, "32:40", "s with t");      // a removed note leaves the notes list
        chooseAction("Remove note");
        assertEquals(0, listTab(reader, R.id.btnEpubTocNotes).getAdapter().getCount());
    }

    @Test
    public void sharesASelection() throws Exception {
        EpubReaderActivity reader = openBook();
        layOut(reader, 2);
        select(reader, "10:17", "Welcome");
        chooseAction("Share");
        // Share starts a chooser wrapping a send intent whose text is the quoted selection
        // followed by the book title.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("\"Welcome\" - Lektz Interactive Book", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void searchesTheBook() throws Exception {
        EpubReaderActivity reader = openBook();
        layOut(reader, 2);
        // Chapter index 2 is the third chapter, so only The Store reports a hit.
        search(reader, "store", 2);
        ListView hits = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, hits.getAdapter().getCount());
        // The hit is labelled with the chapter number (index plus 1), the page, and the text
        // before, the word and the text after, between ellipses.
        assertEquals("Chapter 3, page 1: …Find more books in the store.…", hits.getAdapter().getItem(0).toString());
        clickRow(hits, 0);
        layOut(reader, 1);
        assertEquals("Chapter 3/3  Page 1 of 1", pageInfo(reader));
        // The found chapter is loaded with a URL that carries lektzsearch, so the page can mark
        // the hit.
        assertTrue(shadowOf((WebView) page(reader)).getLastLoadedUrl().contains("lektzsearch"));

        // -1 never equals a chapter index, so every chapter finishes with no hit and a toast says
        // so.
        search(reader, "dragon", -1);
        assertEquals("No results found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zoomsAPicture() throws Exception {
        EpubReaderActivity reader = openBook();
        layOut(reader, 2);
        // The cover image's path inside the folder stored as commonepubpath.
        String picture = AELUtil.getPreference(reader, "commonepubpath", "") + "/OEBPS/images/cover.png";
        // The page reports an image under the touch point, so the centre tap that follows opens
        // that image instead of the toolbar.
        shadowOf((WebView) page(reader)).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "file://" + picture));
        tap(reader, 0.5f);
        Activity zoom = AppHost.follow(reader);
        assertEquals(PinchZoomImageActivity.class, zoom.getClass());
        assertEquals(picture, zoom.getIntent().getStringExtra("imageSRC"));
        // The zoom screen must have decoded the file into its TouchImageView.
        assertNotNull(((ImageView) find(zoom.getWindow().getDecorView(), TouchImageView.class::isInstance)).getDrawable());
    }

    @Test
    public void handleMovesTheSelectionAndPagesStayMeanwhile() throws Exception {
        EpubReaderActivity reader = openBook();
        layOut(reader, 2);
        select(reader, "10:17", "Welcome");
        View handle = reader.findViewById(R.id.startHandle);
        long now = SystemClock.uptimeMillis();
        // Down at (2, 2) on the start handle, then move and up are sent to its parent layer 40
        // pixels to the right, as a drag would.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        ViewGroup layer = (ViewGroup) handle.getParent();
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 42, 2, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, 42, 2, 0));
        // Releasing the handle sends a setStartPos call to the selection script as a javascript:
        // URL.
        assertTrue(shadowOf((WebView) page(reader)).getLastLoadedUrl().startsWith("javascript: android.selection.setStartPos("));
        // While a selection is active, a right tap does not turn the page.
        tap(reader, 0.9f);
        assertEquals("Chapter 1/3  Page 1 of 2", pageInfo(reader));
    }

    @Test
    public void anEncryptedSideloadStaysLocked() throws Exception {
        EpubReaderActivity reader = openBook();
        // The unpacked book's folder, read before leaving the reader so its package file can be
        // edited.
        String folder = AELUtil.getPreference(reader, "commonepubpath", "");
        reader.onBackPressed();
        Path opf = new File(folder, "OEBPS/content.opf").toPath();
        // Inserts an aelid meta before the cover meta, so the sideloaded copy looks like a store
        // book.
        Files.write(opf, new String(Files.readAllBytes(opf), StandardCharsets.UTF_8)
                .replace("<meta name=\"cover\"", "<meta name=\"aelid\" content=\"7731\"/><meta name=\"cover\"")
                .getBytes(StandardCharsets.UTF_8));
        // Clears earlier starts so the check below sees only what this click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        find(main.getWindow().getDecorView(), v -> v.getId() == R.id.rel && v.isShown()).performClick();
        AppHost.idle(500);
        // No activity may start; instead a dialog with the message Book Invalid is shown.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Book Invalid", message.getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    private EpubReaderActivity openBook() throws Exception {
        // Clicks the first rel view in tree order that is shown, the bundled book's library row.
        find(main.getWindow().getDecorView(), v -> v.getId() == R.id.rel && v.isShown()).performClick();
        AppHost.idle(500);
        // Returns the activity that main started; it must be the EPUB reader.
        Activity shown = AppHost.follow(main);
        assertEquals(EpubReaderActivity.class, shown.getClass());
        return (EpubReaderActivity) shown;
    }

    private static BTWebView page(Activity reader) {
        // The first BTWebView found in the reader's window, the page view.
        return (BTWebView) find(reader.getWindow().getDecorView(), BTWebView.class::isInstance);
    }

    /** The chapter shown finishes loading and its page-count script answers pages. */
    private static void layOut(Activity reader, int pages) {
        WebView view = page(reader);
        ShadowWebView web = shadowOf(view);
        // Passes the base URL of the last loadDataWithBaseURL call, so the client finishes the
        // chapter that was actually loaded.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadDataWithBaseURL().baseUrl);
        AppHost.idle(300);
        // Answers the last evaluateJavascript callback with the count as text, for example "2".
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(String.valueOf(pages));
        AppHost.idle(100);
    }

    private static String pageHtml(Activity reader) {
        // The HTML of the last loadDataWithBaseURL call, where the reader's generated styles
        // appear.
        return shadowOf((WebView) page(reader)).getLastLoadDataWithBaseURL().data;
    }

    private static String pageInfo(Activity reader) {
        // The label read by most checks, for example "Chapter 1/3  Page 1 of 2".
        return ((TextView) reader.findViewById(R.id.tvEpubPageInfo)).getText().toString();
    }

    private static void tap(Activity reader, float xFraction) {
        View pages = reader.findViewById(R.id.flEpubPages);
        int[] at = new int[2];
        pages.getLocationInWindow(at);
        // Window x at the given fraction of the page frame, for example 0.9 of a 480-pixel frame
        // starting at 0 gives 432.
        float x = at[0] + pages.getWidth() * xFraction;
        float y = at[1] + pages.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 50 ms after down at the same point makes a short tap.
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle(400);
    }

    /** The selection script reports a selection, as after a long press. */
    private static void select(Activity reader, String range, String text) {
        TextSelectionJavascriptInterface bridge = (TextSelectionJavascriptInterface)
                shadowOf((WebView) page(reader)).getJavascriptInterface("TextSelection");
        // Sets a content width of 640 before reporting the selection.
        bridge.setContentWidth(640);
        bridge.selectionChanged(range, text, BOUNDS, BOUNDS);
        AppHost.idle(100);
    }

    private static void chooseAction(String title) {
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Clicks the first TextView in the latest popup whose text equals the title exactly.
        find(menu, v -> v instanceof TextView && title.equals(((TextView) v).getText().toString())).performClick();
        AppHost.idle(100);
    }

    /** Types the note into the note dialog and saves it; returns the text it showed. */
    private static String saveNote(String text) {
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = (EditText) find(note.getWindow().getDecorView(), EditText.class::isInstance);
        // The text shown before typing is kept so tests can check what an existing note showed.
        String shown = edit.getText().toString();
        edit.setText(text);
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        return shown;
    }

    private static ListView listTab(Activity reader, int tab) {
        // Opens the contents dialog afresh on each call, so the dialog taken below is the one just
        // shown.
        reader.findViewById(R.id.ivEpubToc).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(tab).performClick();
        return (ListView) dialog.findViewById(R.id.lvEpubToc);
    }

    private static void openMenu(Activity reader) {
        // A centre tap first, so that the menu icon can be reached.
        tap(reader, 0.5f);
        reader.findViewById(R.id.ivEpubMenu).performClick();
        AppHost.idle(100);
    }

    private static ExpandableListView menu(Activity reader) {
        return (ExpandableListView) reader.findViewById(R.id.elvEpubMenu);
    }

    private static void expand(Activity reader, int group) {
        // Collapses every group first, so that flat positions are not shifted by children of a
        // group left open earlier.
        for (int g = 0; g < menu(reader).getExpandableListAdapter().getGroupCount(); g++) {
            menu(reader).collapseGroup(g);
        }
        chooseGroup(reader, group);
    }

    private static void chooseGroup(Activity reader, int group) {
        // Clicks the group's flat position with no view, passing the group index as the id.
        menu(reader).performItemClick(null, menu(reader).getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        AppHost.idle(200);
    }

    private static void chooseChild(Activity reader, int group, int child) {
        expand(reader, group);
        // A packed child position maps to a flat position only while its group is expanded, which
        // expand just did.
        long packed = ExpandableListView.getPackedPositionForChild(group, child);
        menu(reader).performItemClick(null, menu(reader).getFlatListPosition(packed), child);
        AppHost.idle(200);
    }

    /** Searches from the menu; each chapter loads in the hidden view, whose script reports the hits. */
    private void search(EpubReaderActivity reader, String word, int foundInChapter) throws Exception {
        openMenu(reader);
        chooseGroup(reader, 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(ask.getWindow().getDecorView(), EditText.class::isInstance)).setText(word);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        // The hidden view used for search, held in a static field of the reader.
        WebView hidden = EpubReaderActivity.wvERRenderViewSearch;
        ShadowWebView web = shadowOf(hidden);
        Object bridge = web.getJavascriptInterface("lektzSearch");
        // The bridge's methods are found by reflection, and setAccessible lets them be invoked
        // even when the bridge class is not public.
        Method add = bridge.getClass().getMethod("addResult", int.class, int.class, String.class, String.class, String.class);
        Method done = bridge.getClass().getMethod("chapterDone", int.class);
        add.setAccessible(true);
        done.setAccessible(true);
        // The bundled book has three chapters; each one is loaded in the hidden view, finished,
        // answered and closed in turn.
        for (int chapter = 0; chapter < 3; chapter++) {
            web.getWebViewClient().onPageFinished(hidden, web.getLastLoadDataWithBaseURL().baseUrl);
            AppHost.idle(300);
            // Answers the search script's callback with the text null.
            web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
            if (chapter == foundInChapter) {
                // One hit on page 1 of the chosen chapter, with its text before, the word and its
                // text after.
                add.invoke(bridge, chapter, 1, "Find more books in the ", word, ".");
            }
            // Each chapter is reported done, hit or not, so the search can go on to the next
            // chapter.
            done.invoke(bridge, chapter);
            AppHost.idle(100);
        }
    }

    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The first TextView in the row, trimmed of spaces.
        return ((TextView) find(row, TextView.class::isInstance)).getText().toString().trim();
    }

    private static void clickRow(ListView list, int position) {
        // Clicks with a freshly built row view, passing the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.idle(200);
    }

    private static int count(String sql) {
        // Opens the app's database file by name, counts the query's rows, then closes the cursor
        // and the database.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(LektzDB.DB_NAME, Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    /**
     * Depth-first search that tests the view itself before its children, returning the first match
     * or null.
     */
    private static View find(View v, Predicate<View> wanted) {
        if (wanted.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), wanted);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
