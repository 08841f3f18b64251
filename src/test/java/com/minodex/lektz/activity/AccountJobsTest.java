package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.minodex.lektz.AppHost;
import com.minodex.lektz.util.AELUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import minodex.lektzlite.R;
import server.LektzServer;

/**
 * The account jobs against the server stand-in: log in (store menu), Google sign-in, sign up,
 * forgot password, log out, redeem, sync, About/Terms, Help and Feedback (library side menu).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs before every test. It restarts the server on its reset data and makes AsyncTasks run in
     * line. The copy of the data is made only on the first call, because the system property it
     * sets stays for the rest of the JVM.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    // ---- jobs

    @Test
    public void logInFromTheStoreListsTheCloudBooks() throws Exception {
        // Store menu row 0 leads to the login screen, as the next line's logIn relies on.
        Activity store = AppHost.openStore(AppHost.launch());
        Activity login = storeMenu(store, 0);
        Activity back = AppHost.logIn(login, "limit@example.com", "limit123");
        // booleanStoreLogin, set by the store's "My Account", sends the user back to the store.
        assertTrue(String.valueOf(back), back instanceof StoreActivity);
        assertEquals(202, AELUtil.getPreference(back, "UserId", 0));
        List<String> rows = libraryRows(storeMenu(back, 2));
        assertTrue(rows.toString(), rows.contains("The Lighthouse Keeper"));
    }

    /**
     * The loop's three inputs are an empty e-mail, a malformed e-mail and a wrong password. Each
     * must give the same message, leave Login enabled and leave UserId at its default of 0.
     */
    @Test
    public void logInRefusesEmptyMalformedAndWrongInput() throws Exception {
        Activity login = storeMenu(AppHost.openStore(AppHost.launch()), 0);
        TextView error = login.findViewById(R.id.tvLoginError);
        for (String[] in : new String[][]{{"", "reader123"}, {"reader@", "reader123"},
                {"reader@example.com", "wrong"}}) {
            // logIn returns what follows, but the test keeps checking the same login screen, since
            // a refused login starts nothing.
            AppHost.logIn(login, in[0], in[1]);
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals("Invalid e-mail or password.", error.getText().toString());
            assertTrue(login.findViewById(R.id.bLogin).isEnabled());
            // The default 0 comes back only if no user id was stored.
            assertEquals(0, AELUtil.getPreference(login, "UserId", 0));
            // Typing again hides the message.
            ((EditText) login.findViewById(R.id.etLektzId)).setText("x");
            // Setting the e-mail text must turn the error from VISIBLE to INVISIBLE, not GONE.
            assertEquals(View.INVISIBLE, error.getVisibility());
        }
        // The server logged nobody in.
        assertFalse(LektzServer.events().toString(), LektzServer.events().toString().contains("login"));
    }

    /**
     * The Google button is a ViewGroup, and the tap goes to its first child, which handles the
     * click.
     */
    @Test
    public void googleSignInReportsTheSignInResult() throws Exception {
        Activity login = storeMenu(AppHost.openStore(AppHost.launch()), 0);
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // getNextStartedActivityForResult pops requests one at a time. The loop drops any started
        // for result before the one with request code 200.
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(login).getNextStartedActivityForResult();
        } while (request.requestCode != 200);
        // This device has no Google sign-in activity: the real SignInHubActivity answers so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Builds and sets up the activity named in the request's intent. Its result code and
        // result intent are then handed back to the login screen as if it had finished.
        @SuppressWarnings("unchecked")
        Activity hub = Robolectric.buildActivity((Class<? extends Activity>)
                Class.forName(request.intent.getComponent().getClassName()), request.intent).setup().get();
        shadowOf(login).receiveResult(request.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        // The idle lets the login screen handle the result before the toast, the closed dialog and
        // the unchanged preferences are checked.
        AppHost.idle(500);
        assertEquals("Login Failed. Please try again!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, AELUtil.getPreference(login, "UserId", 0));
        assertFalse(AELUtil.getPreference(login, "googleSignIn", false));
    }

    /**
     * A new address gets the mail alert and a "signup" mail event. An address the server already
     * knows gets the "already registered" alert. A malformed address shows the inline error
     * instead of an alert.
     */
    @Test
    public void signUpMailsAPasswordAndRefusesAKnownEmail() throws Exception {
        Activity login = storeMenu(AppHost.openStore(AppHost.launch()), 0);
        login.findViewById(R.id.bSignUp).performClick();
        Activity signUp = AppHost.follow(login);
        assertTrue(signUp instanceof SignUpActivity);
        submit(signUp, R.id.etSignUpEmail, "nia.two@example.com", R.id.bSignUpSubmit);
        assertEquals("An Email has been sent to your Mailbox. Please check your email.", alertMessage());
        assertTrue(LektzServer.events().toString(), LektzServer.events().toString().contains("mail nia.two@example.com signup"));
        submit(signUp, R.id.etSignUpEmail, "reader@example.com", R.id.bSignUpSubmit);
        assertEquals("This Email is already registered. Please login to access your account.", alertMessage());
        submit(signUp, R.id.etSignUpEmail, "nia.two@", R.id.bSignUpSubmit);
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.tvSignUpError).getVisibility());
    }

    /**
     * A known address is mailed a password reminder. An unknown but well-formed one gets an alert.
     * A string with no @ shows the same text inline in error_message.
     */
    @Test
    public void forgotPasswordMailsKnownEmailsOnly() throws Exception {
        Activity login = storeMenu(AppHost.openStore(AppHost.launch()), 0);
        login.findViewById(R.id.forgot_passtext).performClick();
        Activity forgot = AppHost.follow(login);
        assertTrue(forgot instanceof ForgotpasswordActivity);
        submit(forgot, R.id.edit_mailid, "reader@example.com", R.id.signUpButton);
        assertEquals("An Email has been sent to your Mailbox. Please check your email.", alertMessage());
        assertTrue(LektzServer.events().contains("mail reader@example.com password reminder"));
        submit(forgot, R.id.edit_mailid, "nobody@example.com", R.id.signUpButton);
        assertEquals("Please provide valid Email ID.", alertMessage());
        submit(forgot, R.id.edit_mailid, "nobody", R.id.signUpButton);
        TextView error = forgot.findViewById(R.id.error_message);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Please provide valid Email ID.", error.getText().toString());
    }

    /**
     * Group 11 of the logged-in library menu brings up the confirmation dialog, and the positive
     * button confirms the logout.
     */
    @Test
    public void logOutLeavesTheGuestLibrary() throws Exception {
        Activity main = libraryAs("limit@example.com", "limit123");
        menuGroup(main, 11);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(500);
        // The logout restarts the library, then opens the store over it; the user goes back to the library.
        Activity store = AppHost.follow(main);
        assertTrue(String.valueOf(store), store instanceof StoreActivity);
        // Store menu row 2 returns to the library, now as a guest: UserId is 0 and "login" is
        // false. The default true makes the false check meaningful.
        Activity guest = storeMenu(store, 2);
        assertTrue(guest instanceof MainActivity);
        assertEquals(0, AELUtil.getPreference(guest, "UserId", 0));
        assertFalse(AELUtil.getPreference(guest, "login", true));
        ExpandableListView menu = guest.findViewById(R.id.elvMenuList);
        // The guest menu has 6 groups, while the logged-in menu used in these tests reaches group
        // index 11.
        assertEquals(6, menu.getExpandableListAdapter().getGroupCount());
        assertEquals(View.INVISIBLE, guest.findViewById(R.id.ivSync).getVisibility());
        assertFalse(libraryRows(guest).contains("The Lighthouse Keeper"));
    }

    @Test
    public void redeemShowsTheServersAnswer() throws Exception {
        Activity main = libraryAs("new@example.com", "new12345");
        redeem(main, "", "");
        assertEquals("Please enter your Activation Code & Pin", alertMessage());
        redeem(main, "4000100110011001", "4321");
        assertEquals("The Lighthouse Keeper has been added to your library", alertMessage());
        redeem(main, "4000100210021002", "0000");
        assertEquals("This code has already been redeemed", alertMessage());
        // The event log must hold the server's line for the first, accepted redemption.
        assertTrue(LektzServer.events().contains("redeem 203 4000100110011001 1001"));
    }

    /**
     * Redeeming Ocean Stories adds it on the server, but the library list shows it only after the
     * sync icon is tapped. The sync icon must be on screen for a logged-in user.
     */
    @Test
    public void syncBringsTheServersListIntoTheLibrary() throws Exception {
        Activity main = libraryAs("new@example.com", "new12345");
        assertFalse(libraryRows(main).contains("Ocean Stories"));
        redeem(main, "4000100710071007", "1111");
        View sync = main.findViewById(R.id.ivSync);
        assertTrue(sync.isShown());
        sync.performClick();
        AppHost.idle(500);
        // follow returns a restarted library if the sync started one; otherwise it returns main
        // itself.
        Activity synced = AppHost.follow(main);
        assertTrue(synced instanceof MainActivity);
        assertTrue(libraryRows(synced).contains("Ocean Stories"));
    }

    /**
     * Group 10 is About. Tapping its aboutLine_5 opens TermsAndCond, whose WebView must have been
     * handed HTML holding the terms heading through loadDataWithBaseURL.
     */
    @Test
    public void aboutShowsTheVersionAndOpensTheTerms() throws Exception {
        Activity main = libraryAs("new@example.com", "new12345");
        Activity about = menuGroup(main, 10);
        assertTrue(AppHost.texts(about).contains("Ebook lite Reader - Version: 1.0"));
        about.findViewById(R.id.aboutLine_5).performClick();
        Activity terms = AppHost.follow(about);
        assertTrue(terms instanceof TermsAndCond);
        String page = shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<h2>Terms and Conditions</h2>"));
    }

    /**
     * Group 8 opens the help screen. Its back button must lead to a MainActivity, found through
     * follow.
     */
    @Test
    public void helpShowsTheGuide() throws Exception {
        Activity help = menuGroup(libraryAs("new@example.com", "new12345"), 8);
        assertTrue(help instanceof LektzHelpActivity);
        assertTrue(AppHost.texts(help).contains("Help"));
        help.findViewById(R.id.bBack).performClick();
        assertTrue(AppHost.follow(help) instanceof MainActivity);
    }

    /**
     * Group 9 opens feedback. The second spinner's selection depends on the first: choosing nature
     * 1 must move the type to "Download does not start". The idle lets the selection change be
     * handled before that check.
     */
    @Test
    public void feedbackRegistersAComplaint() throws Exception {
        Activity feedback = menuGroup(libraryAs("new@example.com", "new12345"), 9);
        Spinner nature = feedback.findViewById(R.id.spFeedbackNature);
        Spinner type = feedback.findViewById(R.id.spFeedbackType);
        assertEquals("Payment", nature.getSelectedItem());
        nature.setSelection(1);
        AppHost.idle(500);
        assertEquals("Download does not start", type.getSelectedItem());
        feedback.findViewById(R.id.bFeedbackSubmit).performClick();
        // With no message typed, submitting shows the prompt and sends nothing. Only the second
        // submit must add the "complaint 1" event.
        assertEquals("Please choose the nature and type and enter your message.", alertMessage());
        ((EditText) feedback.findViewById(R.id.etFeedbackMessage)).setText("The download stops at 40%");
        feedback.findViewById(R.id.bFeedbackSubmit).performClick();
        AppHost.idle(500);
        assertEquals("Thank you. Your feedback has been registered.", alertMessage());
        assertTrue(LektzServer.events().contains("complaint 1"));
    }

    // ---- what the user does

    /** Taps a row of the store's side menu. */
    private static Activity storeMenu(Activity store, int position) throws Exception {
        // The row view comes fresh from the adapter and is not the one on screen. performItemClick
        // needs a view only to hand it to the listener, and the id passed is always 0.
        ListView menu = store.findViewById(R.id.lvMenu);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, 0);
        return AppHost.follow(store);
    }

    /** Taps a group of the library's side menu. */
    private static Activity menuGroup(Activity main, int group) throws Exception {
        // The group index doubles as the flat position. That matches the row only while no group
        // above it is expanded.
        ExpandableListView menu = main.findViewById(R.id.elvMenuList);
        menu.performItemClick(menu.getExpandableListAdapter().getGroupView(group, false, null, menu), group, group);
        return AppHost.follow(main);
    }

    /**
     * Path to the library: launch, then the store, then menu row 0 to login, then log in. That
     * returns to the store, as the first test shows, and store row 2 opens the library.
     */
    private static Activity libraryAs(String email, String password) throws Exception {
        return storeMenu(AppHost.logIn(storeMenu(AppHost.openStore(AppHost.launch()), 0), email, password), 2);
    }

    /**
     * Group 1 of the library menu opens the redeem dialog. The latest dialog is taken to be that
     * one when its fields are filled.
     */
    private static void redeem(Activity main, String code, String pin) throws Exception {
        menuGroup(main, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_activation)).setText(code);
        ((EditText) dialog.findViewById(R.id.edit_ipin)).setText(pin);
        dialog.findViewById(R.id.btn_submit).performClick();
        AppHost.idle(500);
    }

    /**
     * Sets the field, taps the button and idles 500 ms, so the server answer and any alert are in
     * place before the caller checks.
     */
    private static void submit(Activity screen, int field, String text, int button) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
        AppHost.idle(500);
    }

    /**
     * Returns null when no AlertDialog has been shown. Otherwise it returns the message of the
     * most recent one, which may be from an earlier step if this step showed none.
     */
    private static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    /** The book names of the library's list, row by row, as the user scrolls through them. */
    private static List<String> libraryRows(Activity main) {
        // A list with no adapter yet gives an empty list, not a failure.
        ListView list = main.findViewById(R.id.lvBookList);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built with getView and a null convertView. These views are not attached
            // to a window.
            collect(adapter.getView(i, null, list), names);
        }
        return names;
    }

    /**
     * Collects the text of every TextView in a row, empty ones included. There is no isShown check
     * as in AppHost, because a view built off-window has no parent chain and isShown would reject
     * it.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
