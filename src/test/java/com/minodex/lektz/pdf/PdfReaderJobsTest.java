/*
 * Drives the app's two PDF readers under Robolectric the way a user would. setUp writes a small
 * PDF to external storage and inserts a library row for it. Each test then launches the main
 * activity, opens the book from the list or the grid, and checks the reader's page label, toasts,
 * dialogs and window brightness. The helpers turn user acts into view calls: taps become touch
 * events on the page image, slider drags become calls on the SeekBar's listener, and dialog steps
 * become clicks on the latest AlertDialog's buttons. A book's file and row must exist before it is
 * opened, so extra books are side-loaded before the first open.
 */
package com.minodex.lektz.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minodex.lektz.AppHost;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.localpdf.OutlineActivity;
import com.minodex.lektz.util.AELUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import minodex.lektzlite.R;

/** The PDF readers, opened from the library's rows on side-loaded PDFs made here. */
@RunWith(RobolectricTestRunner.class)
public class PdfReaderJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        File dir = Environment.getExternalStorageDirectory();
        // Tides.pdf has four pages and the three-entry outline built by writePdf; each test opens
        // it, and the book id only has to differ from the ids used for other side-loaded books.
        sideload(writePdf(new File(dir, "Tides.pdf"), 4, true), "sideload_17/12/26_10:00:00_0");
    }

    @Test
    public void openFromTheLibraryAndPageThrough() throws Exception {
        // A fresh reader starts on page 1, and the label reads "current / total".
        Activity reader = openFromList("Tides.pdf");
        assertTrue(AppHost.texts(reader).toString(), AppHost.texts(reader).containsAll(List.of("Tides.pdf", "1 / 4")));
        // A tap at 90% of the width moves one page forward, and a tap at 10% moves one page back;
        // the second back tap on page 1 stays there and raises a toast instead.
        tap(reader, 0.9f);
        assertEquals("2 / 4", page(reader));
        tap(reader, 0.1f);
        tap(reader, 0.1f);
        assertEquals("1 / 4", page(reader));
        assertEquals("This is the first page.", ShadowToast.getTextOfLatestToast());
        SeekBar slider = (SeekBar) reader.findViewById(R.id.sbPdfPage);
        // The slider's progress is zero-based, so progress 3 on a four-page book shows page 4.
        drag(slider, 3);
        assertEquals("4 / 4", page(reader));
        // A forward tap on the last page leaves the label unchanged and raises the matching toast.
        tap(reader, 0.9f);
        assertEquals("4 / 4", page(reader));
        assertEquals("This is the last page.", ShadowToast.getTextOfLatestToast());
        // Opened again, the book is at the page last read.
        reader.finish();
        // openFromList relaunches the main activity, so the page shown here comes from what the
        // first reader left behind when it finished.
        assertEquals("4 / 4", page(openFromList("Tides.pdf")));
    }

    @Test
    public void outlineJumpsToTheChosenEntry() throws Exception {
        Activity reader = openFromList("Tides.pdf");
        reader.findViewById(R.id.ivPdfMenu).performClick();
        ExpandableListView menu = (ExpandableListView) reader.findViewById(R.id.elvPdfMenu);
        // Flat position 0 of the reader's slide menu starts the outline activity for a result; the
        // intent is peeked first so the result can be handed back below.
        menu.performItemClick(null, 0, 0);
        IntentForResult started = shadowOf(reader).peekNextStartedActivityForResult();
        Activity outline = AppHost.follow(reader);
        assertEquals(OutlineActivity.class, outline.getClass());
        ListView entries = ((OutlineActivity) outline).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) titles.add(entries.getAdapter().getItem(i).toString());
        // The adapter's item strings are checked directly, so the four leading spaces that mark
        // Detail as a child of Middle are part of what the test expects.
        assertEquals(List.of("Opening", "Middle", "    Detail"), titles);
        // Row 2 is Detail, whose destination is object 7, the fourth page object.
        entries.performItemClick(null, 2, 0);
        assertTrue(outline.isFinishing());
        // The outline's result code is delivered to the reader by hand, and the reader then jumps
        // to page 4.
        shadowOf(reader).receiveResult(started.intent, shadowOf(outline).getResultCode(), null);
        assertEquals("4 / 4", page(reader));
    }

    @Test
    public void bookmarksAndNotesAreAddedListedAndRemoved() throws Exception {
        Activity reader = openFromList("Tides.pdf");
        // The bookmark is set on page 2, and the reader then moves on to page 3, so jumping back
        // from the list shows visibly that the jump worked.
        tap(reader, 0.9f);
        reader.findViewById(R.id.ivPdfBookmark).performClick();
        assertEquals("Bookmarked.", ShadowToast.getTextOfLatestToast());
        tap(reader, 0.9f);
        reader.findViewById(R.id.tvPdfBookmarks).performClick();
        ListView bookmarks = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Page 2", rowText(bookmarks, 0, R.id.bookmarktitle));
        bookmarks.performItemClick(null, 0, 0);
        assertEquals("2 / 4", page(reader));
        // The bookmark icon toggles: on a page that already has a bookmark, the click removes it.
        reader.findViewById(R.id.ivPdfBookmark).performClick();
        assertEquals("Bookmark removed.", ShadowToast.getTextOfLatestToast());
        reader.findViewById(R.id.tvPdfBookmarks).performClick();
        // With no bookmarks, the dialog's view is a plain TextView rather than a ListView.
        assertEquals("No bookmarks found.", ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());

        // Both notes are added while the reader is on page 2, which is why each row's time field
        // reads "Page 2".
        addNote(reader, "Low tide at dawn");
        addNote(reader, "Spring tides");
        reader.findViewById(R.id.tvPdfNotes).performClick();
        ListView notes = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(2, notes.getAdapter().getCount());
        assertEquals("Low tide at dawn", rowText(notes, 0, R.id.bookmarktitle));
        assertEquals("Page 2", rowText(notes, 0, R.id.bookmarktime));
        // Deleting the first note, then adding one and deleting that, leaves the second note.
        deleteNote(reader, 0);
        addNote(reader, "Neap tides");
        deleteNote(reader, 1);
        reader.findViewById(R.id.tvPdfNotes).performClick();
        notes = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(1, notes.getAdapter().getCount());
        assertEquals("Spring tides", rowText(notes, 0, R.id.bookmarktitle));
    }

    @Test
    public void sideloadedPdfOpensInLocalReaderFromTheListAndInPdfReaderFromTheGridWithTheBrightnessSet() throws Exception {
        // Each reader has its own slide menu adapter; the level set in one applies in the other.
        Activity reader = openFromList("Tides.pdf");
        assertEquals(LocalPDFReader.class, reader.getClass());
        // Slider level 60 gives window brightness 0.6, so the window value is the level divided by
        // 100.
        setBrightness(reader, 60);
        assertEquals(0.6f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        reader.finish();
        reader = openFromGrid("Tides.pdf");
        assertEquals(PDFReaderActivity.class, reader.getClass());
        assertEquals("1 / 4", page(reader));
        // The grid reader starts at the level saved by the list reader, before its own slider is
        // touched.
        assertEquals(0.6f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        setBrightness(reader, 30);
        assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        // The level is also stored under the "brightness" preference; the default of -1 would make
        // this check fail if nothing had been saved.
        assertEquals(0.3f, AELUtil.getPreference(reader, "brightness", -1f), 0.001f);
    }

    @Test
    public void brightnessSliderDraggedNearZeroStopsAtFifteenPercentInBothReaders() throws Exception {
        Activity reader = openFromList("Tides.pdf");
        // A level of 5 would mean 0.05; the reader raises it to 0.15, and the raised value is also
        // the one saved.
        setBrightness(reader, 5);
        assertEquals("window brightness", 0.15f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("saved brightness", 0.15f, AELUtil.getPreference(reader, "brightness", -1f), 0.001f);
        reader.finish();
        reader = openFromGrid("Tides.pdf");
        setBrightness(reader, 0);
        assertEquals("window brightness", 0.15f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("saved brightness", 0.15f, AELUtil.getPreference(reader, "brightness", -1f), 0.001f);
    }

    @Test
    public void unreadableFileAndMissingOutline() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        File broken = new File(dir, "Broken.pdf");
        // The bytes have no PDF header or xref, so opening the file fails.
        Files.write(broken.toPath(), "not a pdf".getBytes(StandardCharsets.ISO_8859_1));
        sideload(broken, "sideload_17/12/26_10:00:00_1");
        // Plain.pdf is written with no /Outlines entry in its catalog.
        sideload(writePdf(new File(dir, "Plain.pdf"), 2, false), "sideload_17/12/26_10:00:00_2");

        Activity reader = openFromList("Broken.pdf");
        // The reader finishes itself on an unreadable file instead of showing a page.
        assertTrue(reader.isFinishing());
        assertEquals("This PDF cannot be opened.", ShadowToast.getTextOfLatestToast());

        reader = openFromList("Plain.pdf");
        assertEquals("1 / 2", page(reader));
        ((ExpandableListView) reader.findViewById(R.id.elvPdfMenu)).performItemClick(null, 0, 0);
        // Without an outline, the contents item starts no activity and only shows a toast.
        assertNull(shadowOf(reader).getNextStartedActivity());
        assertEquals("No contents found.", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    private static Activity openFromList(String name) throws Exception {
        // The row view is built fresh from the adapter with no recycled view, and its R.id.rel
        // child carries the click that opens the book; the activity started by that click is
        // returned.
        Activity main = AppHost.launch();
        ListView list = (ListView) main.findViewById(R.id.lvBookList);
        list.getAdapter().getView(rowOf(list, name), null, list).findViewById(R.id.rel).performClick();
        return AppHost.follow(main);
    }

    /** Slide menu: View type > Grid, then a tap on the book's cover. */
    private static Activity openFromGrid(String name) throws Exception {
        // Group 2 is View type, and its child 1 is Grid; the group must be expanded before its
        // child has a flat position.
        Activity main = AppHost.launch();
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.elvMenuList);
        menu.expandGroup(2);
        AppHost.idle(100);
        // performItemClick takes a flat position, so the packed group/child position is converted
        // first.
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1)), 1);
        AbsListView grid = (AbsListView) main.findViewById(R.id.gvBookGrid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // In the grid, the click target is the thumbnail container, not the whole cell.
        grid.getAdapter().getView(rowOf(grid, name), null, grid).findViewById(R.id.rlThumbnailContainer).performClick();
        return AppHost.follow(main);
    }

    /** Slide menu: Brightness, and the slider dragged to level. */
    private static void setBrightness(Activity reader, int level) {
        // The reader's slide menu is opened, and item 1 (Brightness) is then expanded; its slider
        // row appears as child view 2 of the list.
        reader.findViewById(R.id.ivPdfMenu).performClick();
        ExpandableListView menu = (ExpandableListView) reader.findViewById(R.id.elvPdfMenu);
        menu.performItemClick(null, 1, 1);
        AppHost.idle(100);
        drag((SeekBar) menu.getChildAt(2).findViewById(R.id.seekBar1), level);
    }

    /**
     * Rows are matched on LibraryBean's book name, the file name stored by sideload.
     */
    private static int rowOf(AbsListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(((LibraryBean) list.getAdapter().getItem(i)).getBookName()))
                return i;
        // A missing book fails the test by its name, rather than with an index error from a later
        // lookup.
        throw new AssertionError(name + " not in the library");
    }

    private static String page(Activity reader) {
        return ((TextView) reader.findViewById(R.id.tvPdfPageNumber)).getText().toString();
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** A tap on the page at this fraction of its width. */
    private static void tap(Activity reader, float across) {
        View page = reader.findViewById(R.id.ivPdfPage);
        // Only the horizontal fraction matters to the tests; the vertical position is kept at
        // mid-height.
        float x = page.getWidth() * across, y = page.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP at the same point, 50 ms apart, form a single short tap with no movement.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle(500);
    }

    /** The finger moves the slider's thumb to progress and lifts. */
    private static void drag(SeekBar slider, int progress) {
        // Robolectric's shadow exposes the listener the reader registered, so its callbacks can be
        // called in the order a real drag produces: start, change, stop.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(slider);
        slider.setProgress(progress);
        // The explicit call passes fromUser as true, so the listener sees the change as made by a
        // finger.
        listener.onProgressChanged(slider, progress, true);
        listener.onStopTrackingTouch(slider);
    }

    private static void addNote(Activity reader, String text) {
        reader.findViewById(R.id.tvPdfNotes).performClick();
        // The positive button of the notes list dialog opens a second dialog whose view is an
        // EditText, and that dialog becomes the latest one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(add).getView()).setText(text);
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
    }

    private static void deleteNote(Activity reader, int row) {
        reader.findViewById(R.id.tvPdfNotes).performClick();
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, row, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle(100);
    }

    /** The row FileManagerActivity's side-load writes for a PDF. */
    private static File sideload(File file, String bookId) {
        // Each call opens the app's database through DBHelper and closes it after a single insert.
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication(), LektzDB.DB_NAME, null, LektzDB.DB_VERSION).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("book_name", file.getName());
        // book_path and extracted_path both point at the PDF itself, since a PDF needs no
        // extraction.
        values.put("book_path", file.getPath());
        values.put("book_author", "");
        values.put("book_thumbnail_path", "");
        values.put("book_info", "");
        values.put("book_type", "pdf");
        values.put("extracted_path", file.getPath());
        db.insert("downloadedbook", null, values);
        db.close();
        // The file is returned so writePdf calls can be nested inside sideload.
        return file;
    }

    /** A PDF of blank pages; with an outline: Opening (page 1), Middle (page 3) > Detail (page 4). */
    private static File writePdf(File file, int pages, boolean outline) throws Exception {
        StringBuilder kids = new StringBuilder();
        // Page objects are numbered from 4 upward. With four pages, kids reads "4 0 R 5 0 R 6 0 R
        // 7 0 R", and o, the first outline item, is 8.
        for (int i = 0; i < pages; i++) kids.append(4 + i).append(" 0 R ");
        int o = 4 + pages;
        List<String> objs = new ArrayList<>(List.of("<< /Type /Catalog /Pages 2 0 R" + (outline ? " /Outlines 3 0 R" : "") + " >>",
                "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>",
                "<< /Type /Outlines /First " + o + " 0 R /Last " + (o + 1) + " 0 R >>"));
        for (int i = 0; i < pages; i++) objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] >>");
        if (outline) {
            // With four pages, Opening is 8 and points to object 4 (page 1), Middle is 9 and
            // points to object 6 (page 3), and its child Detail is 10 and points to object 7 (page
            // 4).
            objs.add("<< /Title (Opening) /Parent 3 0 R /Next " + (o + 1) + " 0 R /Dest [4 0 R /Fit] >>");
            objs.add("<< /Title (Middle) /Parent 3 0 R /Prev " + o + " 0 R /First " + (o + 2) + " 0 R /Last " + (o + 2) + " 0 R /Dest [6 0 R /Fit] >>");
            objs.add("<< /Title (Detail) /Parent " + (o + 1) + " 0 R /Dest [7 0 R /Fit] >>");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.size(); i++) {
            // Each xref entry records the object's byte offset. The text is ASCII written as
            // ISO-8859-1, so the builder's length equals its byte count.
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int start = out.length();
        // Size counts the free entry 0 as well, giving 11 for four pages with an outline;
        // startxref gives the byte offset of the "xref" keyword.
        out.append(xref).append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }
}
