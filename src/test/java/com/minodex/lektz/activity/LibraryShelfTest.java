/*
 * Runs the library as a guest, with no sign-in. Tests launch the library through AppHost, move
 * through the side menu with menu, find rows with row, and check what opens through nextStarted,
 * the downloadedbook table and the files on disk. Side-loaded books are copies of files under
 * stubs/server/data/files, picked in FileManagerActivity. The guest menu puts Add books in group
 * 0, View type in 2, Sort by in 3 and File type in 4. The static helpers menu, row and nextStarted
 * are shared with LibraryCloudBooksTest, and SharedFilesProvider answers for another app's
 * content: URI.
 */
package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.minodex.lektz.AppHost;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.pdf.LocalPDFReader;
import com.minodex.lektz.pdf.PDFReaderActivity;
import com.minodex.lektz.util.AELUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import minodex.lektzlite.R;

/** The guest library: the bundled book, view type and file type, search, side-load, delete, open with. */
@RunWith(RobolectricTestRunner.class)
public class LibraryShelfTest {

    private static final String DEFAULT_BOOK = "Lektz Interactive Book";

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @Test
    public void bundledBookShowsInListAndGridAndFollowsTheFileType() throws Exception {
        Activity main = AppHost.launch();
        assertTrue(AppHost.texts(main).contains(DEFAULT_BOOK));
        menu(main, 2, 1); // View type: shelf
        assertFalse(main.findViewById(R.id.lvBookList).isShown());
        assertTrue(main.findViewById(R.id.gvBookGrid).isShown());
        assertTrue(AppHost.texts(main).contains(DEFAULT_BOOK));
        menu(main, 4, 1); // File type: PDF
        // With only the bundled EPUB in the library, the PDF filter leaves nothing and the empty
        // view shows.
        assertTrue(main.findViewById(R.id.no_book_view).isShown());
        menu(main, 4, 2); // File type: EPUB
        assertTrue(AppHost.texts(main).toString() + MainActivity.arrayLibraryBean.size(), AppHost.texts(main).contains(DEFAULT_BOOK));
        menu(main, 2, 0); // back to the list
        assertTrue(main.findViewById(R.id.lvBookList).isShown());
    }

    @Test
    public void searchMatchesNameOrAuthorAndTellsWhenNothingMatches() throws Exception {
        Activity main = AppHost.launch();
        // The search box lives in the action bar's custom view and is reached by tapping its icon
        // first.
        main.getActionBar().getCustomView().findViewById(R.id.ivSearch).performClick();
        EditText search = main.getActionBar().getCustomView().findViewById(R.id.etSearch);
        search.setText("interactive");
        // Idling lets the filtering reach the list adapter before it is counted.
        AppHost.idle(100);
        // The lower-case query still finds the bundled title, which has a capital I, so matching
        // ignores case.
        assertEquals(1, ((ListView) main.findViewById(R.id.lvBookList)).getAdapter().getCount());
        search.setText("no such book");
        AppHost.idle(100);
        assertEquals(0, ((ListView) main.findViewById(R.id.lvBookList)).getAdapter().getCount());
        assertEquals("No books found.", ShadowToast.getTextOfLatestToast());
        menu(main, 3, 1); // after a search the guest menu acts as before: Sort by, author
        assertFalse(main.isFinishing());
        // Group 0 has no children, so -1 taps only the group, and that starts the file manager.
        menu(main, 0, -1); // Add books
        assertEquals(FileManagerActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(main.isFinishing());
    }

    @Test
    public void sideLoadedEpubAndPdfAreListedOpenAndDelete() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Books");
        File epub = copy("tides_1003.epub", dir);
        File pdf = copy("garden_1008.pdf", dir);
        Activity main = AppHost.launch();
        // The file manager opens at file_explorer_path, so it lists the Books folder holding the
        // two copies.
        AELUtil.setPreference(main, "file_explorer_path", dir.getPath());
        menu(main, 0, -1); // Add books
        Activity files = AppHost.follow(main);
        assertEquals(FileManagerActivity.class, files.getClass());
        ListView list = files.findViewById(R.id.lvFMFileList);
        // Clicking every laid-out row selects both files.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.performItemClick(list.getChildAt(i), i, 0);
        }
        // Upload adds the selection and closes the file manager.
        files.findViewById(R.id.bFMUpload).performClick();
        AppHost.idle(100);
        assertTrue(files.isFinishing());

        // The library is launched again so the list shows the newly added books.
        main = AppHost.launch();
        assertTrue(AppHost.texts(main).toString(), AppHost.texts(main).contains("A Short Guide to Tides"));
        // The EPUB's author from its metadata shows on its row, while the PDF is listed by its
        // file name.
        assertTrue(AppHost.texts(main).contains("Leela Das"));
        assertTrue(AppHost.texts(main).contains("garden_1008.pdf"));
        // row[0] is extracted_path and row[1] is book_thumbnail_path.
        String[] row = sideload("book_name=?", "A Short Guide to Tides");
        assertTrue(new File(row[1]).isFile()); // the cover inside the unpacked book
        assertTrue(new File(row[0]).isDirectory());

        row(main, "A Short Guide to Tides").performClick();
        AppHost.idle(100);
        assertEquals(EpubReaderActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A side-loaded PDF opens in LocalPDFReader, with the picked file's path in the localPath
        // extra.
        row(main, "garden_1008.pdf").performClick();
        AppHost.idle(100);
        Intent reader = nextStarted();
        assertEquals(LocalPDFReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(pdf.getPath(), reader.getStringExtra("localPath"));

        // Deleting the side-loaded EPUB removes its unpacked folder, its row and its list entry.
        row(main, "A Short Guide to Tides").performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertFalse(new File(row[0]).exists());
        assertEquals(null, sideload("book_name=?", "A Short Guide to Tides"));
        assertFalse(AppHost.texts(main).contains("A Short Guide to Tides"));
        assertTrue(epub.isFile()); // the picked file itself stays
    }

    @Test
    public void tickedFolderSideLoadsEachOfItsBooksAsItsOwnBook() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Shelf");
        copy("garden_1008.pdf", new File(dir, "Pdfs"));
        copy("archive_1005.pdf", new File(dir, "Pdfs"));
        Activity main = AppHost.launch();
        AELUtil.setPreference(main, "file_explorer_path", dir.getPath());
        menu(main, 0, -1); // Add books
        Activity files = AppHost.follow(main);
        ListView list = files.findViewById(R.id.lvFMFileList);
        list.getChildAt(0).findViewById(R.id.cbSelection).performClick(); // tick the folder "Pdfs"
        files.findViewById(R.id.bFMUpload).performClick();
        AppHost.idle(100);

        // Each PDF inside the ticked folder becomes a row of its own.
        main = AppHost.launch();
        assertTrue(AppHost.texts(main).toString(), AppHost.texts(main).containsAll(
                java.util.Arrays.asList("garden_1008.pdf", "archive_1005.pdf")));
        // Deleting one of them leaves the other.
        row(main, "garden_1008.pdf").performLongClick();
        // The positive button confirms the delete for that one row only.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        main = AppHost.launch();
        assertFalse(AppHost.texts(main).contains("garden_1008.pdf"));
        assertTrue(AppHost.texts(main).toString(), AppHost.texts(main).contains("archive_1005.pdf"));
    }

    @Test
    public void longPressOnABookAsksToDeleteItWithoutOpeningIt() throws Exception {
        Activity main = AppHost.launch();
        // A consumed long press keeps the row's click, which opens the book, from following it.
        assertTrue("long press consumed", row(main, DEFAULT_BOOK).performLongClick());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no delete dialog", dialog != null && dialog.isShowing());
        assertEquals("Do you want to delete '" + DEFAULT_BOOK + "'?", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void anotherAppOpensAnEpubFileAndAPdfFromAProvider() throws Exception {
        File epub = copy("tides_1003.epub", new File(Environment.getExternalStorageDirectory(), "Mail"));
        // A file URI with the EPUB type opens EpubReaderActivity and is recorded as a side-loaded
        // row whose book_path is the file's path.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(epub), "application/epub+zip");
        assertEquals(EpubReaderActivity.class.getName(), splash(view).getComponent().getClassName());
        assertNotNull(sideload("book_path=?", epub.getPath()));
        File pdf = copy("garden_1008.pdf", epub.getParentFile());
        view = new Intent(Intent.ACTION_VIEW).setData(Uri.fromFile(pdf)); // no type: known by its name
        assertEquals(PDFReaderActivity.class.getName(), splash(view).getComponent().getClassName());

        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        // The provider is registered under the authority com.example.files, so its query answers
        // for the shared URI.
        Robolectric.setupContentProvider(SharedFilesProvider.class, "com.example.files");
        Uri shared = Uri.parse("content://com.example.files/garden_1008.pdf");
        // The shadow resolver serves the real PDF's bytes for the URI, while the provider supplies
        // only its display name.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(shared, new FileInputStream(source("garden_1008.pdf")));
        view = new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "application/pdf");
        Intent reader = splash(view);
        assertEquals(PDFReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The reader receives a file path, and the file there is over 3000 bytes, so the content
        // behind the URI was written out.
        assertTrue(new File(reader.getData().getPath()).length() > 3000);
    }

    /** Another app's file provider: it names the file behind a content: URI. */
    public static class SharedFilesProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Every query, whatever its projection or selection, returns one row whose
            // DISPLAY_NAME is the URI's last segment, for example garden_1008.pdf.
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[] {uri.getLastPathSegment()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // No type comes from the provider, so the type given in the intent is the one
            // available.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private static File source(String name) {
        // The path is relative to the working directory of the test run.
        return new File("stubs/server/data/files", name);
    }

    private static File copy(String name, File dir) throws Exception {
        dir.mkdirs();
        File to = new File(dir, name);
        // REPLACE_EXISTING lets a test copy a file into a folder that already holds it.
        Files.copy(source(name).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return to;
    }

    /** Starts Splash with the intent and returns what it hands the book to. */
    private static Intent splash(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // setup takes the activity through create, start and resume, and the 2000 ms idle gives it
        // time to start the next activity.
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        AppHost.idle(2000);
        // The result is null if Splash started nothing.
        return nextStarted();
    }

    static Intent nextStarted() {
        // Each call removes and returns the oldest started intent not yet taken, or null, so a
        // null result proves nothing new started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps a side-menu group and then, unless child is -1, one of its options. */
    static void menu(Activity main, int group, int child) {
        ExpandableListView menu = main.findViewById(R.id.elvMenuList);
        // Tapping an expanded group would collapse it, so the group is tapped only while it is
        // closed.
        if (!menu.isGroupExpanded(group)) {
            // The flat position comes from the packed group position, so it stays correct
            // whichever groups above are expanded.
            menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        }
        if (child >= 0) {
            // The child's flat position is found the same way; the child index is passed as the
            // click's id.
            menu.performItemClick(null,
                    menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
        }
        AppHost.idle(100);
    }

    /** The library list row showing this title, scrolled into view. */
    public static View row(Activity main, String title) {
        ListView list = main.findViewById(R.id.lvBookList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((LibraryBean) list.getAdapter().getItem(i)).getBookName().equals(title)) {
                // setSelection scrolls the row into the laid-out range. Children are indexed from
                // the first visible item, so item 7 with item 5 at the top is child 2.
                list.setSelection(i);
                AppHost.idle(100);
                // Returns the row's rel view, which tests click, long-click or search for buttons.
                return list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.rel);
            }
        }
        // The failure lists the texts on screen, to show which titles were there.
        throw new AssertionError("no row " + title + " in " + AppHost.texts(main));
    }

    /** extracted_path and book_thumbnail_path of the side-loaded row, or null. */
    private static String[] sideload(String where, String arg) {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication(), LektzDB.DB_NAME, null, LektzDB.DB_VERSION).getReadableDatabase();
        // where is placed into the SQL text while its argument is bound, and only rows whose
        // book_id starts with sideload_ count.
        try (Cursor c = db.rawQuery("SELECT extracted_path, book_thumbnail_path FROM downloadedbook WHERE "
                + where + " AND book_id LIKE 'sideload_%'", new String[] {arg})) {
            return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1)} : null;
        }
    }
}
