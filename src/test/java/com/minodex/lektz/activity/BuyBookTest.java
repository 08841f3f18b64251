package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.minodex.lektz.AppHost;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import minodex.lektzlite.R;
import server.LektzServer;

/** Buying a book from the store list: billing details, order summary, payment gateway. */
@RunWith(RobolectricTestRunner.class)
public class BuyBookTest {

    /**
     * Worked totals: 250.00 less 10% is 225.00, 5% tax on that is 11.25, and the total is 236.25.
     * These are the figures the summary test expects.
     */
    private static final String BOOK = "Stars Over Kerala"; // 1002, INR 250.00 less 10%, tax 5%

    /**
     * Restarts the server on its reset data before each test and runs AsyncTasks in line.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    /**
     * System properties last for the whole JVM. Without this, the real-spinner setting of one test
     * would change how spinners behave in every later test.
     */
    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void billingDetailsShowTheServersCountriesAndAreSaved() throws Exception {
        Activity bill = billing(AppHost.openStore(loggedIn()), BOOK);
        Spinner countries = bill.findViewById(R.id.country_billdetails);
        assertEquals(3, countries.getAdapter().getCount());
        assertEquals("United Kingdom", countries.getAdapter().getItem(1));
        assertEquals("India", countries.getSelectedItem());
        assertEquals("+91", text(bill, R.id.phone_code));
        assertEquals("Kochi", text(bill, R.id.city_billdetails));

        ((EditText) bill.findViewById(R.id.city_billdetails)).setText("Thrissur");
        bill.findViewById(R.id.save_continue).performClick();
        AppHost.idle(500);
        assertTrue(AppHost.follow(bill) instanceof OrderSummaryActivity);
        // A fresh BillingDetailsActivity showing Thrissur proves the edited city was saved, not
        // just kept in the old screen.
        Activity again = AppHost.open(new Intent(bill, BillingDetailsActivity.class));
        assertEquals("Thrissur", text(again, R.id.city_billdetails));
    }

    /**
     * Checking the voucher drops the net price from 225.00 to 222.00. Tax becomes 5% of 222.00,
     * which is 11.10, and the total becomes 233.10. The wallet row is shown but left unchecked.
     */
    @Test
    public void orderSummaryWorksOutTaxAndAppliesOnlyTheChosenOffer() throws Exception {
        Activity sum = summary(AppHost.openStore(loggedIn()), BOOK);
        List<String> shown = AppHost.texts(sum);
        assertTrue(shown.toString(), shown.contains("Rs. \t225.00") && shown.contains("Rs. \t11.25")
                && shown.contains("Rs. \t236.25") && shown.contains("Voucher : ") && shown.contains("Wallet : "));
        // The VAT row must stay hidden.
        assertFalse(sum.findViewById(R.id.ll_vat_value).isShown()); // Tax2 is "0"

        offer(sum, "Voucher : ").setChecked(true);
        shown = AppHost.texts(sum);
        assertTrue(shown.toString(), shown.contains("Rs. \t222.00") && shown.contains("Rs. \t11.10")
                && shown.contains("Rs. \t233.10"));
        sum.findViewById(R.id.proceedToPayment).performClick();
        AppHost.idle(500);
        // The server's order event must carry the same 233.10, so the voucher alone was taken off.
        assertTrue(AppHost.follow(sum) instanceof ebsActivity);
        // The server works the total out itself: the voucher taken off, the wallet and loyalty not.
        assertTrue(LektzServer.events().toString(),
                LektzServer.events().contains("order " + OrderSummaryActivity.pay_ref_no + " 201 1002 233.10"));
    }

    @Test
    public void paymentAtTheGatewayIsReportedUnpaid() throws Exception {
        Activity ebs = gateway(summary(AppHost.openStore(loggedIn()), BOOK));
        assertTrue(((ebsActivity) ebs).URL_STRING.startsWith(LektzServer.start()));
        backFromGateway(ebs);
        assertEquals("Payment failed", dialogText(R.id.title));
        assertEquals("pending", LektzServer.orderStatus(OrderSummaryActivity.pay_ref_no));
    }

    /**
     * paymentsSucceed is set only after the summary is shown and before the gateway.
     */
    @Test
    public void paidBySwitchInTheTestTheBookIsInTheLibrary() throws Exception {
        Activity sum = summary(AppHost.openStore(loggedIn()), BOOK);
        LektzServer.paymentsSucceed = true;
        Activity ebs = gateway(sum); // the order still goes through the gateway
        backFromGateway(ebs);
        assertEquals("Payment successful", dialogText(R.id.title));
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.close).performClick();
        // The close button of the success dialog leads to the library. The static arrayLibraryBean
        // lacks the book until the library's sync fetches the server's list.
        Activity main = AppHost.follow(ebs);
        assertTrue(main instanceof MainActivity);
        assertFalse(titles(MainActivity.arrayLibraryBean).contains(BOOK));
        main.findViewById(R.id.ivSync).performClick(); // the library's sync
        AppHost.idle(2000);
        assertTrue(titles(MainActivity.arrayLibraryBean).contains(BOOK));
    }

    /**
     * The first order goes unpaid and is closed. A second summary with only the voucher checked
     * must reach the same 233.10, so nothing from the first order is counted again.
     */
    @Test
    public void aSecondOrderSummaryCountsOnlyItsOwnOffers() throws Exception {
        Activity ebs = gateway(summary(AppHost.openStore(loggedIn()), BOOK));
        backFromGateway(ebs);
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.close).performClick();
        Activity main = AppHost.follow(ebs);

        Activity sum = summary(AppHost.openStore(main), BOOK);
        offer(sum, "Voucher : ").setChecked(true);
        gateway(sum);
        assertTrue(LektzServer.events().toString(),
                LektzServer.events().contains("order " + OrderSummaryActivity.pay_ref_no + " 201 1002 233.10"));
    }

    /**
     * A guest's Buy opens the login screen. After logging in, backTo makes the store resume, and
     * on resume it must open billing for the same book. The summary then names that book.
     */
    @Test
    public void buyingWhileLoggedOutLogsInFirstThenBillsThatBook() throws Exception {
        Activity store = AppHost.openStore(AppHost.launch());
        Activity login = buy(store, BOOK);
        assertTrue(login instanceof LoginActivity);
        AppHost.logIn(login, "reader@example.com", "reader123");
        backTo(store);
        Activity bill = AppHost.follow(store);
        assertTrue(bill instanceof BillingDetailsActivity);
        bill.findViewById(R.id.save_continue).performClick();
        AppHost.idle(500);
        assertEquals(BOOK, text(AppHost.follow(bill), R.id.tvBookName));
    }

    /**
     * The row for this book is looked for among shown views, so the pager is moved to index 3
     * first.
     */
    @Test
    public void buyingAfterALogoutLogsInFirstThenBillsThatBook() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // a country not listed selects nothing
        Activity store = logOut(AppHost.openStore(loggedIn()));
        ((androidx.viewpager.widget.ViewPager) store.findViewById(R.id.viewPager)).setCurrentItem(3);
        Activity login = buy(store, "The Lighthouse Keeper"); // only in the last tab, Best Sellers
        assertTrue(login instanceof LoginActivity);
        AppHost.logIn(login, "new@example.com", "new12345");
        backTo(store);
        Activity bill = AppHost.follow(store);
        assertTrue(bill instanceof BillingDetailsActivity);
        ((EditText) bill.findViewById(R.id.street_ddress)).setText("3 Hill Lane"); // a new user fills in the form
        ((EditText) bill.findViewById(R.id.city_billdetails)).setText("Kochi");
        ((EditText) bill.findViewById(R.id.pincode_billdetails)).setText("682002");
        ((EditText) bill.findViewById(R.id.phone_billdetails)).setText("9876500000");
        bill.findViewById(R.id.save_continue).performClick();
        AppHost.idle(500);
        assertEquals("The Lighthouse Keeper", text(AppHost.follow(bill), R.id.tvBookName));
    }

    /**
     * After a logout, the first entry of the reader's owned book must be " Buy " again.
     */
    @Test
    public void afterLogoutTheStoreShowsNoStatusOfThePreviousUser() throws Exception {
        Activity store = logOut(AppHost.openStore(loggedIn()));
        View row = row(store.getWindow().getDecorView(), "The Lighthouse Keeper"); // reader's book
        row.findViewById(R.id.layoutMenu).performClick();
        assertEquals(" Buy ", ((Spinner) row.findViewById(R.id.optionMenuSpinner)).getAdapter().getItem(0));
    }

    // ---------------------------------------------------------------- what the user does

    /** Launches the app and logs in as reader@example.com; returns the library screen. */
    private static Activity loggedIn() throws Exception {
        Activity main = AppHost.launch();
        return AppHost.logIn(AppHost.open(new Intent(main, LoginActivity.class)), "reader@example.com", "reader123");
    }

    /** Logout from the store's drawer menu. */
    private static Activity logOut(Activity store) throws Exception {
        // Row 3 of the store menu is used as both position and id, with no view. The listener then
        // shows the confirmation dialog.
        ListView menu = store.findViewById(R.id.lvMenu);
        menu.performItemClick(null, 3, 3);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(2000);
        return AppHost.follow(store);
    }

    /** The screen on top finished: the one below pauses and resumes as Android would. */
    private static void backTo(Activity below) throws Exception {
        // The store has no controller here, so Activity's own performPause and
        // performResume(boolean, String) are called by reflection to run its lifecycle callbacks.
        // getDeclaredMethod throws if the framework lacks these signatures.
        Method pause = Activity.class.getDeclaredMethod("performPause");
        pause.setAccessible(true);
        pause.invoke(below);
        Method resume = Activity.class.getDeclaredMethod("performResume", boolean.class, String.class);
        resume.setAccessible(true);
        resume.invoke(below, false, "back");
        AppHost.idle(2000);
    }

    /**
     * Fails the test unless Buy leads straight to billing, as it does for a logged-in user.
     */
    private static Activity billing(Activity store, String title) throws Exception {
        Activity bill = buy(store, title);
        assertTrue(bill instanceof BillingDetailsActivity);
        return bill;
    }

    /** Picks " Buy " in the options menu of the book's row in the store list. */
    private static Activity buy(Activity store, String title) throws Exception {
        View row = row(store.getWindow().getDecorView(), title);
        row.findViewById(R.id.layoutMenu).performClick();
        Spinner menu = row.findViewById(R.id.optionMenuSpinner);
        assertEquals(" Buy ", menu.getAdapter().getItem(0));
        menu.getOnItemSelectedListener().onItemSelected(menu, null, 0, 0);
        AppHost.idle(500);
        return AppHost.follow(store);
    }

    /**
     * Saves the billing form unchanged and requires the order summary to follow.
     */
    private static Activity summary(Activity store, String title) throws Exception {
        Activity bill = billing(store, title);
        bill.findViewById(R.id.save_continue).performClick();
        AppHost.idle(500);
        Activity sum = AppHost.follow(bill);
        assertTrue(sum instanceof OrderSummaryActivity);
        return sum;
    }

    /**
     * The gateway screen must follow Proceed to Payment.
     */
    private static Activity gateway(Activity sum) throws Exception {
        sum.findViewById(R.id.proceedToPayment).performClick();
        AppHost.idle(500);
        Activity ebs = AppHost.follow(sum);
        assertTrue(ebs instanceof ebsActivity);
        return ebs;
    }

    /**
     * Finds the row of list_wallet whose type label matches exactly, trailing space included, and
     * returns its switch. An AssertionError naming the type fails the test if there is no such
     * row.
     */
    private static Switch offer(Activity sum, String type) {
        ViewGroup offers = sum.findViewById(R.id.list_wallet);
        for (int i = 0; i < offers.getChildCount(); i++) {
            View row = offers.getChildAt(i);
            if (type.equals(((TextView) row.findViewById(R.id.type_wallet)).getText().toString())) {
                return row.findViewById(R.id.swithc_wallet);
            }
        }
        throw new AssertionError("no offer " + type);
    }

    /**
     * The gateway page's part, which Robolectric's WebView does not load: the form the app posts
     * goes to the gateway stand-in, and the page it redirects to starts in the WebView.
     */
    private static void backFromGateway(Activity ebs) throws Exception {
        // Redirects are not followed, so the 302 and its Location header can be read.
        HttpURLConnection c = (HttpURLConnection) new URL(((ebsActivity) ebs).URL_STRING).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The body uses the amount, reference and return URL that OrderSummaryActivity left in
            // its static fields.
            out.write(("&amount=" + OrderSummaryActivity.pay_amount + "&reference_no=" + OrderSummaryActivity.pay_ref_no
                    + "&return_url=" + OrderSummaryActivity.pay_return_url).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, c.getResponseCode());
        WebView page = ebs.findViewById(R.id.webview01);
        // Hands the redirect target to the app's WebViewClient as a page start, which is where the
        // app reads the payment result. The idle lets the resulting dialog appear.
        shadowOf(page).getWebViewClient().onPageStarted(page, c.getHeaderField("Location"), null);
        AppHost.idle(500);
    }

    /**
     * Fails with a ClassCastException if any element is not a LibraryBean.
     */
    private static List<String> titles(List<Object> library) {
        List<String> titles = new java.util.ArrayList<>();
        for (Object book : library) {
            titles.add(((com.minodex.lektz.bean.LibraryBean) book).getBookName());
        }
        return titles;
    }

    /**
     * Reads a view inside the most recent dialog, such as its title or close button. It assumes
     * that dialog is an AlertDialog.
     */
    private static String dialogText(int id) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, in child order. A bookContainer counts only if it is shown and its tvBookName
     * equals the title exactly, so rows in pager tabs not on screen are skipped. Returns null when
     * nothing matches.
     */
    private static View row(View v, String title) {
        if (v.getId() == R.id.bookContainer && v.isShown()
                && title.equals(((TextView) v.findViewById(R.id.tvBookName)).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = row(((ViewGroup) v).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
