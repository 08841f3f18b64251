/*
 * Runs the store screens end to end against the server in server.LektzServer. Some tests edit or
 * move that server's data files and restore them in finally blocks. Each test opens the store from
 * the library and walks one area: categories and the filter drawer, publisher stores, search, book
 * details and reviews, collections, samples or free books. Rows are found by their text. clickRow
 * and drawerRow scan list adapters, and tapBook climbs from a shown text to its bookContainer.
 * textsOf flattens a view tree into text separated by pipes, so order and whole titles can be
 * checked. tapBook and downloadInTheLibrary are public and used by other tests.
 */
package com.minodex.lektz.fragment;

import static com.minodex.lektz.activity.LibraryShelfTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.minodex.lektz.AppHost;
import com.minodex.lektz.activity.StoreActivity;
import com.minodex.lektz.activity.SubCategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import minodex.lektzlite.R;

/** The store's jobs against the server stand-in, each from the library's store button. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // selectedStore is static and the publisher test sets it, so it is cleared to give each
        // test the default store home.
        com.minodex.lektz.util.Common.selectedStore = null;
    }

    /**
     * Builds each row through the adapter and clicks the first whose flattened text contains the
     * given text, passing the position as the id too. Matching is by substring, so an earlier row
     * that contains the text wins. No match fails the test.
     */
    private static void clickRow(Activity shown, ListView list, String text) throws Exception {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (textsOf(row).contains(text)) {
                list.performItemClick(row, i, i);
                AppHost.idle(1000);
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    /**
     * Depth first: each TextView's text is followed by a pipe, then each child of a ViewGroup in
     * order. So looking for Title| matches only a text that ends with the title.
     */
    private static String textsOf(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                sb.append(textsOf(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void storeHomeShowsCategoriesAndOneTabPerSlider() throws Exception {
        Activity store = AppHost.openStore(AppHost.launch());
        assertEquals(StoreActivity.class, store.getClass());
        List<String> texts = AppHost.texts(store);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "Categories", "New Arrivals", "Free Books", "Best Sellers", "Fiction", "Science", "Children")));
        // The slider tab shows its books.
        assertTrue(texts.toString(), texts.contains("Ocean Stories"));
        // Back on the store home leaves the store.
        store.onBackPressed();
        // On the store home, back finishes the activity; back from a publisher page below does
        // not.
        assertTrue(store.isFinishing());
    }

    @Test
    public void categoryListsAndTheFilterDrawer() throws Exception {
        Activity store = AppHost.openStore(AppHost.launch());
        clickRow(store, (ListView) store.findViewById(R.id.lvCategory), "Fiction");
        Activity sub = AppHost.follow(store);
        assertEquals(SubCategoryActivity.class, sub.getClass());
        List<String> texts = AppHost.texts(sub);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "Sub Categories", "Fiction", "Mystery", "Classics", "The Lighthouse Keeper", "The Archive")));

        // The filter drawer of the category tab: sort by price, high to low, Hindi books only.
        HomeCategoryFragment category = null;
        // The last HomeCategoryFragment among the activity's fragments is used.
        for (Fragment f : ((FragmentActivity) sub).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeCategoryFragment) {
                category = (HomeCategoryFragment) f;
            }
        }
        ListView drawer = category.getView().findViewById(R.id.lvMenusub);
        // drawerRow compares the whole label, including the number that follows the name.
        drawerRow(drawer, R.id.radioButton, "Price: High to Low").performClick();
        drawerRow(drawer, R.id.checkBox, "Hindi 2").performClick();
        drawerRow(drawer, R.id.svFilterButton, "Filter").performClick();
        AppHost.idle(2500);
        String shown = textsOf(category.getView().findViewById(R.id.lvBooks));
        // The index comparison checks order, not just presence: The Archive must come before
        // Garden Notes in the flattened list.
        assertTrue(shown, shown.contains("The Archive|") && shown.indexOf("The Archive|") < shown.indexOf("Garden Notes|"));
        assertFalse(shown, shown.contains("The Lighthouse Keeper"));

        // Hindi and "Up to 5" together leave no book: the empty view shows.
        drawerRow(drawer, R.id.checkBox, "Up to 5 1").performClick();
        drawerRow(drawer, R.id.svFilterButton, "Filter").performClick();
        AppHost.idle(2500);
        assertEquals(View.VISIBLE, category.getView().findViewById(R.id.emptyView).getVisibility());
        // isShown is false when the list or any of its parents is hidden.
        assertFalse(category.getView().findViewById(R.id.lvBooks).isShown());

        // Unticking Hindi (language 3) leaves "Above 5" (price 3) ticked with "Up to 5".
        drawerRow(drawer, R.id.checkBox, "Above 5 2").performClick();
        drawerRow(drawer, R.id.checkBox, "Hindi 2").performClick();
        drawerRow(drawer, R.id.svFilterButton, "Filter").performClick();
        AppHost.idle(2500);
        shown = textsOf(category.getView().findViewById(R.id.lvBooks));
        // Three of the category's four books remain, and Garden Notes is not among them.
        assertTrue(shown, shown.contains("Winter Tales|") && shown.contains("The Archive|") && shown.contains("The Lighthouse Keeper|"));
        assertFalse(shown, shown.contains("Garden Notes"));

        // Clear, then Filter with nothing ticked: all four books of the category show again.
        drawerRow(drawer, R.id.svClearButton, "Clear").performClick();
        AppHost.idle(2500);
        drawerRow(drawer, R.id.svFilterButton, "Filter").performClick();
        AppHost.idle(2500);
        ListView books = category.getView().findViewById(R.id.lvBooks);
        // The adapter count gives the full category again, with no filter left.
        assertEquals("books after Clear and Filter", 4, books.getAdapter().getCount());
    }

    @Test
    public void subCategoryWithItsOwnSubCategoriesOpensTheNextLevel() throws Exception {
        Activity store = AppHost.openStore(AppHost.launch());
        clickRow(store, (ListView) store.findViewById(R.id.lvCategory), "Fiction");
        Activity sub = AppHost.follow(store);
        // "Mystery" holds "Sea Mysteries": the next level opens with it.
        clickRow(sub, SubCategorySliderFragment.lvCategory, "Mystery");
        Activity level = AppHost.follow(sub);
        assertEquals(com.minodex.lektz.activity.levelSubCategoryActivity.class, level.getClass());
        List<String> texts = AppHost.texts(level);
        assertTrue(texts.toString(), texts.contains("Sea Mysteries") && texts.contains("The Lighthouse Keeper"));
    }

    @Test
    public void publisherStoreShowsItsBannerAndSliders() throws Exception {
        Activity store = AppHost.openStore(AppHost.launch());
        // The menu icon sits in the action bar's custom view, not in the activity's content.
        store.getActionBar().getCustomView().findViewById(R.id.ivMenu).performClick();
        clickRow(store, (ListView) store.findViewById(R.id.lvMenu), "Publisher stores");
        assertTrue(AppHost.texts(store).toString(), AppHost.texts(store).containsAll(java.util.Arrays.asList(
                "Harbour Press", "Northern Lights Books", "Quiet Cove Press")));
        // A publisher without books is refused.
        clickRow(store, (ListView) store.findViewById(R.id.lvStoreList), "Quiet Cove Press");
        // Refused means a toast and no change to selectedStore, which is still null.
        assertEquals("No books in store.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, com.minodex.lektz.util.Common.selectedStore);
        clickRow(store, (ListView) store.findViewById(R.id.lvStoreList), "Harbour Press");
        // Choosing a publisher stores it in Common.selectedStore, a static that outlives this
        // activity.
        assertEquals("Harbour Press", com.minodex.lektz.util.Common.selectedStore.getName());
        androidx.viewpager.widget.ViewPager banner = store.findViewById(R.id.vpPager);
        assertEquals(1, banner.getAdapter().getCount());
        // The page indicator shows along with the single banner page.
        assertTrue(store.findViewById(R.id.indicator).isShown());
        assertTrue(AppHost.texts(store).toString(), AppHost.texts(store).contains("Harbour Press Store"));
        // Back from the publisher's page returns to the store home.
        store.onBackPressed();
        AppHost.idle(500);
        // Back here stays in the activity and swaps the publisher page for the home, so the banner
        // pager is gone from the layout.
        assertFalse(store.isFinishing());
        assertTrue(AppHost.texts(store).toString(), AppHost.texts(store).contains("Categories"));
        assertEquals(null, store.findViewById(R.id.vpPager));

        // The store opened again from the library stays with the chosen publisher: its categories.
        Activity again = AppHost.openStore(AppHost.launch());
        List<String> texts = AppHost.texts(again);
        int fiction = texts.indexOf("Fiction");
        // The texts around Fiction are checked by position: 2 just before it, then 1 and the next
        // category, Science. This pins the figures shown on the Fiction row and the row that
        // follows it.
        assertTrue(texts.toString(), fiction > 0 && texts.get(fiction - 1).equals("2")
                && texts.get(fiction + 1).equals("1") && texts.get(fiction + 2).equals("Science"));
    }

    @Test
    public void publisherPageTurnedSidewaysWhileLoadingShowsOnTheNewScreen() throws Exception {
        Activity store = AppHost.openStore(AppHost.launch());
        store.getActionBar().getCustomView().findViewById(R.id.ivMenu).performClick();
        clickRow(store, (ListView) store.findViewById(R.id.lvMenu), "Publisher stores");
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask started from here on is added to held instead of run, so the publisher
        // page's loads are still pending when the activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        clickRow(store, (ListView) store.findViewById(R.id.lvStoreList), "Harbour Press");
        // recreate destroys this activity and builds a new one, as a rotation does.
        store.recreate();
        AppHost.idle(100);
        // Held tasks run one at a time, each followed by idle so its result is delivered; a task
        // that starts another adds it to held and keeps the loop going.
        while (!held.isEmpty()) { // the page's load ends after the screen it began on is gone
            held.remove(0).run();
            AppHost.idle(100);
        }
        // The screen is found through the fragment kept in Common.mainStoreFragment, which must
        // now belong to the recreated, live activity and not the destroyed one.
        Activity turned = com.minodex.lektz.util.Common.mainStoreFragment.getActivity();
        assertTrue(turned != store && !turned.isDestroyed());
        androidx.viewpager.widget.ViewPager banner = turned.findViewById(R.id.vpPager);
        assertEquals(1, banner.getAdapter().getCount());
        assertTrue(AppHost.texts(turned).toString(), AppHost.texts(turned).contains("Harbour Press Store"));
    }

    @Test
    public void searchTheStore() throws Exception {
        Activity store = AppHost.openStore(AppHost.launch());
        // The search action is a menu item, clicked through the activity's shadow.
        org.robolectric.Shadows.shadowOf(store).clickMenuItem(R.id.searchStore);
        Activity search = AppHost.follow(store);
        assertEquals(com.minodex.lektz.activity.StoreSearchActivity.class, search.getClass());
        android.widget.EditText key = search.getActionBar().getCustomView().findViewById(R.id.etSearch);
        // Typing alone runs the search; no submit follows.
        key.setText("Maya");
        AppHost.idle(500);
        String found = textsOf(search.findViewById(R.id.lvBooks));
        assertTrue(found, found.contains("The Lighthouse Keeper|") && found.contains("Winter Tales|"));
        assertEquals(2, ((ListView) search.findViewById(R.id.lvBooks)).getAdapter().getCount());

        key.setText("zzzz");
        AppHost.idle(500);
        assertEquals(0, ((ListView) search.findViewById(R.id.lvBooks)).getAdapter().getCount());
        // A key with no match empties the adapter and shows the empty view.
        assertTrue(search.findViewById(R.id.emptyView).isShown());
    }

    /** Taps the shown book row with this title (its bookContainer). */
    public static void tapBook(Activity activity, String title) {
        // findViewsWithText can return several views for a title, for example in other tabs or
        // pages.
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // Hidden matches are skipped, so only the copy on screen is tapped.
            if (!v.isShown()) {
                continue;
            }
            // Climbs parents until it reaches one with the bookContainer id, stopping at the view
            // root; a match with no such parent is passed over.
            for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
                if (p.getId() == R.id.bookContainer) {
                    p.performClick();
                    AppHost.idle(1000);
                    return;
                }
            }
        }
        // No shown text with a bookContainer parent fails the test.
        throw new AssertionError(title + " not shown");
    }

    @Test
    public void bookDetailWithReviewsAndAllReviews() throws Exception {
        Activity store = AppHost.openStore(AppHost.launch());
        tapBook(store, "The Lighthouse Keeper");
        List<String> texts = AppHost.texts(store);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("A keeper, a storm and thirty years of lamps on a northern coast.",
                "USD 4.99", "Buy", "4.5", "Quiet and lovely", "Good storm scenes")));
        // Two reviews on the detail; "All reviews" lists the three.
        assertFalse(texts.contains("Gift for my father"));
        store.findViewById(R.id.tvRevAll).performClick();
        Activity all = AppHost.follow(store);
        assertEquals(com.minodex.lektz.activity.allReviewsActivity.class, all.getClass());
        assertEquals(3, ((ListView) all.findViewById(R.id.lvReview)).getAdapter().getCount());
    }

    @Test
    public void allReviewsShowABookRatingWithoutADecimalPoint() throws Exception {
        // The system property lektz.server.data names the server's data folder; its books.json is
        // edited to give the book a whole-number rating.
        File books = new File(System.getProperty("lektz.server.data"), "books.json");
        String shipped = new String(java.nio.file.Files.readAllBytes(books.toPath()), "UTF-8");
        java.nio.file.Files.write(books.toPath(), shipped.replace("\"rating\": \"4.5\"", "\"rating\": \"4\"").getBytes("UTF-8"));
        try {
            // The server is reset after the edit, and again in finally after the shipped text is
            // written back, so later tests see the original data whether or not this one passes.
            server.LektzServer.reset();
            Activity store = AppHost.openStore(AppHost.launch());
            tapBook(store, "The Lighthouse Keeper");
            store.findViewById(R.id.tvRevAll).performClick();
            Activity all = AppHost.follow(store);
            ListView reviews = all.findViewById(R.id.lvReview);
            View first = reviews.getAdapter().getView(0, null, reviews);
            // The first row carries the book's rating, shown as 4 with no decimal point.
            assertEquals("the book's rating", "4", ((android.widget.TextView) first.findViewById(R.id.tvRevRating)).getText().toString());
            assertEquals(View.VISIBLE, first.findViewById(R.id.lvrating).getVisibility());
        } finally {
            java.nio.file.Files.write(books.toPath(), shipped.getBytes("UTF-8"));
            server.LektzServer.reset();
        }
    }

    @Test
    public void collectionListsItsBooks() throws Exception {
        Activity store = AppHost.openStore(AppHost.launch());
        tapBook(store, "Starter Collection");
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        store.getWindow().getDecorView().findViewsWithText(found, "List of books", View.FIND_VIEWS_WITH_TEXT);
        // The first view showing List of books is clicked.
        found.get(0).performClick();
        AppHost.idle(1000);
        View list = null;
        // The list belongs to the CollectionOfBooksFragment that the click added.
        for (Fragment f : ((FragmentActivity) store).getSupportFragmentManager().getFragments()) {
            if (f instanceof CollectionOfBooksFragment) {
                list = f.getView().findViewById(R.id.lvStoreList);
            }
        }
        assertEquals(2, ((ListView) list).getAdapter().getCount());
        // Each row flattens to title, then author, so both pairs pin which author goes with which
        // book.
        assertTrue(textsOf(list), textsOf(list).contains("The Lighthouse Keeper|Maya Thomas|")
                && textsOf(list).contains("A Short Guide to Tides|Leela Das|"));
    }

    @Test
    public void storeSampleIsDownloadedAndListedInTheLibrary() throws Exception {
        Activity library = AppHost.launch();
        Activity login = AppHost.open(new android.content.Intent(library, com.minodex.lektz.activity.LoginActivity.class));
        Activity back = AppHost.logIn(login, "new@example.com", "new12345");
        Activity store = AppHost.openStore(back);
        tapBook(store, "Stars Over Kerala");
        View sample = store.findViewById(R.id.read_book);
        // The label has spaces at both ends and is compared whole.
        assertEquals(" Download Sample ", ((Button) sample).getText().toString());
        sample.performClick();
        AppHost.idle(3000);
        // The size check, then UserSync grants this device the sample, then it is downloaded.
        assertTrue(server.LektzServer.events().toString(), server.LektzServer.events().contains(
                "fetch stars_1002_sample.pdf from 127.0.0.1"));
        // After the download, the same button reads Read Sample, and a click on it opens the
        // library.
        assertEquals("Read Sample", ((Button) sample).getText().toString());
        sample.performClick();
        Activity shelf = AppHost.follow(store);
        assertEquals(com.minodex.lektz.activity.MainActivity.class, shelf.getClass());
        assertTrue(AppHost.texts(shelf).toString(), AppHost.texts(shelf).contains("Stars Over Kerala (Sample Book) "));
        // Its row opens the file the download saved.
        row(shelf, "Stars Over Kerala").performClick();
        // The PDF reader opens the saved sample at page 1 of 2.
        assertEquals("1 / 2", pdfPage(AppHost.follow(shelf)));
    }

    @Test
    public void sampleThatCannotBeSavedIsReportedAndNotListed() throws Exception {
        Activity library = AppHost.launch();
        Activity login = AppHost.open(new android.content.Intent(library, com.minodex.lektz.activity.LoginActivity.class));
        Activity store = AppHost.openStore(AppHost.logIn(login, "new@example.com", "new12345"));
        // A folder left where the sample's file would go, so its save fails.
        new File(com.minodex.lektz.util.AELUtil.getStoragePathWithinApp(store)
                + com.minodex.lektz.util.Common.standardNodrmPath + "stars_1002_sample.pdf").mkdirs();
        tapBook(store, "Stars Over Kerala");
        store.findViewById(R.id.read_book).performClick();
        AppHost.idle(3000);
        assertTrue("the failed save is reported", org.robolectric.shadows.ShadowToast.showedToast("File Not Found"));
        // The downloaded record is keyed by the book id 1002 with the stored UserId appended.
        String bookId = "1002" + com.minodex.lektz.util.AELUtil.getPreference(store, "UserId", 0);
        // The failed save leaves no downloaded record.
        assertFalse("recorded as downloaded", new com.minodex.lektz.util.StoreDownloadInfo().checkBookDownloaded(store, bookId));
    }

    @Test
    public void freeBookAddedAfterTheLoginScreen() throws Exception {
        Activity store = AppHost.openStore(AppHost.launch());
        tapBook(store, "Garden Notes");
        Button add = store.findViewById(R.id.buy_button);
        assertEquals("Add to Library", add.getText().toString());
        add.performClick();
        Activity login = AppHost.follow(store);
        assertEquals(com.minodex.lektz.activity.LoginActivity.class, login.getClass());
        AppHost.logIn(login, "new@example.com", "new12345");
        // Logging in finishes the login screen and returns to the store.
        assertTrue(login.isFinishing());
        // Back on the book's page, the add the login interrupted goes on.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, store, "performPause");
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, store, "performResume",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "back from login"));
        AppHost.idle(1000);
        assertTrue(server.LektzServer.events().toString(), server.LektzServer.events().contains("free 203 1008"));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The latest dialog's flattened text must hold exactly this label.
        assertTrue(textsOf(dialog.getWindow().getDecorView()), textsOf(dialog.getWindow().getDecorView()).contains("Added to Library|"));
        // Downloaded in the library, it opens from the file the download saved.
        Activity shelf = downloadInTheLibrary(store, "Garden Notes");
        row(shelf, "Garden Notes").performClick();
        AppHost.idle(100);
        Activity reader = AppHost.follow(shelf);
        assertEquals(com.minodex.lektz.pdf.PDFReaderActivity.class, reader.getClass());
        assertEquals("1 / 2", pdfPage(reader));
    }

    /** Closes the "Added to Library" dialog, syncs the library it opens and downloads the book. */
    public static Activity downloadInTheLibrary(Activity store, String title) throws Exception {
        // The dialog's close button leads to the library.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        Activity shelf = AppHost.follow(store);
        shelf.findViewById(R.id.ivSync).performClick();
        AppHost.idle(500);
        // The library is followed again after sync, taking the activity the sync started.
        shelf = AppHost.follow(shelf);
        // The row's download button starts the download; the library shown afterwards is returned.
        row(shelf, title).findViewById(R.id.download).performClick();
        AppHost.idle(500);
        return shelf;
    }

    private static String pdfPage(Activity reader) {
        // The reader's page label, such as 1 / 2.
        return ((android.widget.TextView) reader.findViewById(R.id.tvPdfPageNumber)).getText().toString();
    }

    @Test
    public void sampleRefusedByUserSyncIsNotDownloaded() throws Exception {
        // Not logged in: the stand-in refuses UserSync for the unknown user, so the store
        // reports the limit and nothing is saved.
        Activity store = AppHost.openStore(AppHost.launch());
        tapBook(store, "The Lighthouse Keeper");
        Button sample = store.findViewById(R.id.read_book);
        sample.performClick();
        AppHost.idle(3000);
        android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download limit exceeded.",
                org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
        // The button keeps its label, so nothing was downloaded.
        assertEquals(" Download Sample ", sample.getText().toString());
        for (String event : server.LektzServer.events()) {
            // No event starts with sample, so the server got no sample request.
            assertFalse(event, event.startsWith("sample "));
        }

        // Back returns to the store home. With Ocean Stories' sample file gone from the server,
        // the store says so and takes its "loading..." dialog down.
        store.onBackPressed();
        // Back from the detail stays in the store, which shows its home again without the previous
        // book's reviews.
        assertFalse(store.isFinishing());
        assertTrue(AppHost.texts(store).toString(), AppHost.texts(store).contains("Categories")
                && !AppHost.texts(store).contains("Quiet and lovely"));
        tapBook(store, "Ocean Stories");
        File file = new File(System.getProperty("lektz.server.data"), "files/ocean_1007_sample.epub");
        File away = new File(file.getPath() + ".away");
        // The sample file is renamed away only around this click and put back in finally, so later
        // tests still find it.
        assertTrue(file.renameTo(away));
        try {
            store.findViewById(R.id.read_book).performClick();
            AppHost.idle(3000);
        } finally {
            away.renameTo(file);
        }
        alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Books will be available in short time",
                org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
        // Every dialog shown is checked, so no ProgressDialog may still be showing.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            assertFalse("loading... left up", dialog instanceof android.app.ProgressDialog && dialog.isShowing());
        }
    }

    /** The view of the given id, showing the given text, in a row of the filter drawer. */
    private static View drawerRow(ListView drawer, int id, String text) {
        // Builds each row fresh through getView, with no view to reuse, and returns the first
        // visible view with this id whose text matches exactly. Every row must contain a view with
        // this id, since it is not checked for null.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View v = drawer.getAdapter().getView(i, null, drawer).findViewById(id);
            if (v.getVisibility() == View.VISIBLE && ((android.widget.TextView) v).getText().toString().equals(text)) {
                return v;
            }
        }
        // No matching row fails the test.
        throw new AssertionError(text + " not in the drawer");
    }
}
