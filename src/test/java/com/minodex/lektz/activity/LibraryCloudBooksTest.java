/*
 * Exercises the signed-in library against the server. signIn writes a session into shared
 * preferences and runs GetBooksDataAsyncTask through sync, which is given
 * MainActivity.arrayLibraryBean. Tests then tap rows found by LibraryShelfTest.row and check the
 * server's recorded events, the downloadedbook and user_books tables, and the extracted folders. A
 * downloaded book's key is its book id followed by the user id, so book 1001 for user 201 is keyed
 * 1001201. setUp empties Common's static download lists and flags before each test, since they
 * outlast a single test.
 */
package com.minodex.lektz.activity;

import static com.minodex.lektz.activity.LibraryShelfTest.menu;
import static com.minodex.lektz.activity.LibraryShelfTest.nextStarted;
import static com.minodex.lektz.activity.LibraryShelfTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.minodex.lektz.AppHost;
import com.minodex.lektz.asyntask.GetBooksDataAsyncTask;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.StoreDownloadInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import minodex.lektzlite.R;
import server.LektzServer;

/** The logged-in library: filters and sort, downloads, collections, refunds and rental expiry. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCloudBooksTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        Common.arrayListDownloadedBooks.clear();
        Common.DownloadIdList.clear();
        Common.downloading = false;
        Common.progressing = false;
        Common.DownloadComplete = 0;
    }

    @Test
    public void loggedInLibraryFiltersAndSorts() throws Exception {
        Activity main = signIn("201", "Asha Reader");
        assertEquals(titles().toString(), 6, titles().size()); // four cloud books (one refunded), the bundled one, a sample
        // Signed in, the side menu has more groups than the guest one: here group 6 is Sort by, 3
        // is Library and 5 is View type.
        menu(main, 6, 1); // Sort by author
        assertEquals("[A Short Guide to Tides, Lektz Interactive Book, The Lighthouse Keeper, Ocean Stories,"
                + " Garden Notes, Starter Collection]", titles().toString());
        menu(main, 6, 0); // Sort by title
        assertEquals("[A Short Guide to Tides, Garden Notes, Lektz Interactive Book, Ocean Stories, Starter Collection,"
                + " The Lighthouse Keeper]", titles().toString());
        // Opening the bundled book marks it as read, which is why sorting by recently read then
        // lists it alone.
        row(main, "Lektz Interactive Book").performClick(); // read it
        AppHost.idle(100);
        menu(main, 6, 2); // Sort by recently read
        assertEquals("[Lektz Interactive Book]", titles().toString());
        menu(main, 6, 0);
        menu(main, 3, 1); // Library: local books only
        assertEquals("[Lektz Interactive Book]", titles().toString());
        menu(main, 3, 2); // Library: cloud books
        assertEquals(4, titles().size());
        menu(main, 3, 3); // Library: Sample, the server's default books
        assertEquals("[Garden Notes]", titles().toString());
        menu(main, 5, 1); // View type: shelf
        assertTrue(main.findViewById(R.id.gvBookGrid).isShown());
        assertFalse(main.findViewById(R.id.lvBookList).isShown());
    }

    @Test
    public void boughtBookDownloadsForThisDeviceAndDeletes() throws Exception {
        Activity main = signIn("201", "Asha Reader");
        row(main, "The Lighthouse Keeper").findViewById(R.id.download).performClick();
        AppHost.idle(500);
        // The device is identified by its MAC address, and the server's events carry it next to
        // the user and book ids.
        String mac = AELUtil.getMacAddress(main);
        List<String> events = LektzServer.events();
        // The device event ends with the manufacturer and model joined with no space between them.
        assertTrue(events.toString(), events.contains("device 201 1001 " + mac + " " + android.os.Build.MANUFACTURER + android.os.Build.MODEL));
        assertTrue(events.contains("download 201 1001 " + mac));
        String extracted = extractedPath("1001201");
        assertTrue(new File(extracted, "META-INF/container.xml").isFile());
        assertTrue(new StoreDownloadInfo().checkBookDownloaded(main, "1001201"));
        // Once the book is downloaded, the row's download button is hidden.
        assertEquals(View.INVISIBLE, row(main, "The Lighthouse Keeper").findViewById(R.id.download).getVisibility());
        row(main, "The Lighthouse Keeper").performClick();
        AppHost.idle(100);
        assertEquals(EpubReaderActivity.class.getName(), nextStarted().getComponent().getClassName());
        // book_info holds the MAC of the device that made the copy. Pointing it at another address
        // makes this device refuse to open the book.
        ContentValues otherDevice = new ContentValues();
        otherDevice.put("book_info", "aa:bb:cc:dd:ee:01"); // a copy made on another device
        db().update("downloadedbook", otherDevice, "book_id=?", new String[] {"1001201"});
        row(main, "The Lighthouse Keeper").performClick();
        AppHost.idle(100);
        // nextStarted consumes intents, so after the earlier reader intent was taken, null shows
        // that the refused open started nothing.
        assertEquals(null, nextStarted());
        assertEquals("Book cannot be open", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A long press and the dialog's positive button delete the book's folder and its
        // downloadedbook row, and the download button shows again.
        row(main, "The Lighthouse Keeper").performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertFalse(new File(extracted).exists());
        assertEquals(null, extractedPath("1001201"));
        assertFalse(new StoreDownloadInfo().checkBookDownloaded(main, "1001201"));
        assertEquals(View.VISIBLE, row(main, "The Lighthouse Keeper").findViewById(R.id.download).getVisibility());
    }

    @Test
    public void aDeviceOverTheLimitIsRefused() throws Exception {
        // User 202 is refused for this book: no downloadedbook row is written and 1001 is not left
        // in DownloadIdList.
        Activity main = signIn("202", "Ben Limit");
        row(main, "The Lighthouse Keeper").findViewById(R.id.download).performClick();
        AppHost.idle(500);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Device limit exceeded"));
        assertEquals(null, extractedPath("1001202"));
        assertFalse(Common.DownloadIdList.contains("1001"));
    }

    @Test
    public void aFailedBookDoesNotStopTheNextFromBeingRecorded() throws Exception {
        Activity main = signIn("201", "Asha Reader");
        // A folder left where The Lighthouse Keeper's file would go, so that book's save fails.
        new File(AELUtil.getStoragePathWithinApp(main) + Common.standardNodrmPath + "lighthouse_1001.epub").mkdirs();
        List<Runnable> held = new ArrayList<>(); // the user taps all three before any check is back
        // held::add keeps every task unrun. The loop below runs them in queue order, including any
        // task that a running task queues itself.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        for (String title : new String[] {"The Lighthouse Keeper", "Ocean Stories", "A Short Guide to Tides"}) {
            row(main, title).findViewById(R.id.download).performClick();
        }
        while (!held.isEmpty()) { // one download run: Tides (free), then Lighthouse, then Ocean
            // remove(0) takes the oldest task first, and idling after each one lets its results
            // reach the main thread before the next task runs.
            held.remove(0).run();
            AppHost.idle(100);
        }
        // Keys end in 201 for this user: Tides (1003201) and Ocean (1007201) are recorded, and
        // Lighthouse (1001201) is not.
        assertTrue(new StoreDownloadInfo().checkBookDownloaded(main, "1003201"));
        assertFalse(new StoreDownloadInfo().checkBookDownloaded(main, "1001201"));
        assertTrue(new StoreDownloadInfo().checkBookDownloaded(main, "1007201"));
        assertTrue(new File(extractedPath("1007201"), "META-INF/container.xml").isFile());
        // The failed save shows the toast "File Not Found", yet the run still goes on to Ocean
        // Stories.
        assertTrue(ShadowToast.showedToast("File Not Found"));
    }

    @Test
    public void collectionListsItsBooksAndDownloadsOne() throws Exception {
        Activity main = signIn("201", "Asha Reader");
        row(main, "Starter Collection").findViewById(R.id.collection_icon).performClick();
        // AppHost.follow returns the activity main went on to, which here must be
        // CollectionBooksActivity.
        Activity collection = AppHost.follow(main);
        assertEquals(CollectionBooksActivity.class, collection.getClass());
        List<String> shown = AppHost.texts(collection);
        assertTrue(shown.toString(), shown.contains("The Lighthouse Keeper") && shown.contains("A Short Guide to Tides"));
        ListView members = collection.findViewById(R.id.lvCollectionBooks);
        // Only rows the ListView has laid out are searched; the one whose tvFileName is the wanted
        // title gets its download button tapped.
        for (int i = 0; i < members.getChildCount(); i++) {
            View member = members.getChildAt(i);
            if (AppHost.texts(collection).contains("The Lighthouse Keeper")
                    && ((android.widget.TextView) member.findViewById(R.id.tvFileName)).getText().toString().equals("The Lighthouse Keeper")) {
                member.findViewById(R.id.download).performClick();
            }
        }
        AppHost.idle(500);
        // The server records the download under 1006, not 1001, yet the book is stored under the
        // member's key, 1001201.
        assertTrue(LektzServer.events().toString(), LektzServer.events().contains("download 201 1006 " + AELUtil.getMacAddress(main)));
        assertTrue(new StoreDownloadInfo().checkBookDownloaded(main, "1001201"));
        assertTrue(new File(extractedPath("1001201"), "META-INF/container.xml").isFile());
    }

    @Test
    public void aRefundedDownloadLeavesTheDeviceOnSync() throws Exception {
        Activity main = signIn("201", "Asha Reader");
        row(main, "The Lighthouse Keeper").findViewById(R.id.download).performClick();
        AppHost.idle(500);
        String extracted = extractedPath("1001201");
        assertTrue(new File(extracted).isDirectory());

        // refund changes the server's record, and the client learns of it on the next sync.
        LektzServer.refund("201", "1001");
        // The sync removes the extracted folder and the downloadedbook row and drops the title
        // from the list.
        main = sync(main);
        assertFalse(new File(extracted).exists());
        assertEquals(null, extractedPath("1001201"));
        assertFalse(new StoreDownloadInfo().checkBookDownloaded(main, "1001201"));
        assertFalse(titles().contains("The Lighthouse Keeper"));
        // The alert lists the removed titles, with this one first.
        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The Lighthouse Keeper", told.getListView().getAdapter().getItem(0));
    }

    @Test
    public void aRentalPastItsDaysIsRemovedAndReported() throws Exception {
        Activity main = signIn("201", "Asha Reader");
        row(main, "Ocean Stories").findViewById(R.id.download).performClick(); // a 30-day rental
        AppHost.idle(500);
        String extracted = extractedPath("1007201");
        assertTrue(new File(extracted).isDirectory());
        row(main, "Lektz Interactive Book").performClick(); // read the bundled book, then the rental
        AppHost.idle(100);
        row(main, "Ocean Stories").performClick();
        menu(main, 6, 2); // Sort by recently read: the latest first
        assertEquals("[Ocean Stories, Lektz Interactive Book]", titles().toString());
        started("1007", 29); // the rental began 29 days ago: still readable
        // A relaunch reruns the library's checks; 29 days is inside the 30-day term, so the rental
        // stays.
        main = AppHost.launch();
        assertTrue(titles().contains("Ocean Stories"));

        // At 31 days the rental is past its term. The relaunch drops it from the list, deletes its
        // folder, reports it in an alert and sends the server a delete event.
        started("1007", 31);
        main = AppHost.launch();
        assertFalse(titles().contains("Ocean Stories"));
        assertFalse(new File(extracted).exists());
        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ocean Stories", told.getListView().getAdapter().getItem(0));
        assertTrue(LektzServer.events().toString(), LektzServer.events().contains("delete 201 1007 " + AELUtil.getMacAddress(main)));
        assertTrue(titles().contains("Lektz Interactive Book")); // next after the rental, with no rental of its own
    }

    /** The session the login writes, then the app's own sync, which lists what the stand-in holds. */
    private static Activity signIn(String userId, String name) throws Exception {
        Activity main = AppHost.launch();
        // commit, not apply, so the session is on disk before sync reads it.
        AELUtil.getSharedPrefrenceInstance(main).edit().putInt("UserId", Integer.parseInt(userId))
                .putString("Username", name).putBoolean("login", true).commit();
        return sync(main);
    }

    private static Activity sync(Activity main) throws Exception {
        // The task is handed the static list that titles() reads.
        new GetBooksDataAsyncTask(main, MainActivity.arrayLibraryBean).execute();
        AppHost.idle(100);
        // Tests go on with the activity AppHost.follow returns, not the one passed in.
        return AppHost.follow(main);
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Reads the static list directly, not the rows on screen.
        for (Object bean : MainActivity.arrayLibraryBean) {
            titles.add(((LibraryBean) bean).getBookName());
        }
        return titles;
    }

    private static SQLiteDatabase db() {
        // Each call opens a new helper on the app's database, so the tests see what the app wrote.
        return new DBHelper(RuntimeEnvironment.getApplication(), LektzDB.DB_NAME, null, LektzDB.DB_VERSION).getWritableDatabase();
    }

    private static String extractedPath(String key) {
        try (Cursor c = db().rawQuery("SELECT extracted_path FROM downloadedbook WHERE book_id=?", new String[] {key})) {
            // null means there is no downloadedbook row, which the tests take as not downloaded.
            // The cursor closes either way.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Moves the stored start of the book's rental the given number of days back. */
    private static void started(String bookId, int daysAgo) {
        ContentValues start = new ContentValues();
        // The offset is a long product: 31 days is 2,678,400,000 ms, more than an int can hold.
        // The date is formatted in the default time zone as yyyy-MM-dd HH:mm:ss.
        start.put("book_timebound_startdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
        // user_books is matched on the plain book id, 1007, not on the downloaded key.
        db().update("user_books", start, "book_id=?", new String[] {bookId});
    }
}
