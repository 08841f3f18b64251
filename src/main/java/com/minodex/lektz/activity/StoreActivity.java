/*
 * Hosts the store screens in one container, with a MainStoreFragment tagged "MAIN_STORE" as the
 * root. Each callback from the store fragments hides that root, adds a new fragment on top in a
 * back-stack transaction and restyles the action bar for the new screen. Back presses pop those
 * transactions. When the stack is empty again, the root fragment restores its own action bar, and
 * MainActivity is started if the title reads "STORE". Each time the activity is created, a
 * background task compares the server's store timestamp with the one saved in preferences and sets
 * the shared flag Common.BOOL_DBSTORE_CHANGE.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.bean.SliderDetailBean;
import com.minodex.lektz.bean.StoreBean;
import com.minodex.lektz.fragment.BookDetailFragment;
import com.minodex.lektz.fragment.CategoryFragment;
import com.minodex.lektz.fragment.HomeCategoryFragment;
import com.minodex.lektz.fragment.HomeFragment;
import com.minodex.lektz.fragment.MainStoreFragment;
import com.minodex.lektz.fragment.StoreListFragment;
import com.minodex.lektz.fragment.SubCategoryFragment;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the callback interfaces of the five store fragments, so every navigation request from
 * them lands here and goes through this activity's fragment manager.
 */
public class StoreActivity extends FragmentActivity implements HomeFragment.HomeCallback, HomeCategoryFragment.HomeCategoryCallback, MainStoreFragment.MainStoreCallback, CategoryFragment.CategoryCallback, StoreListFragment.StoreListCallback {
    private static final int LENGTH = 0;
    /**
     * Static, so it is shared by every instance of the class; the drawer toggle built in onCreate
     * opens and closes its right-hand drawer.
     */
    public static DrawerLayout mDrawerLayout;
    private NavDrawerListAdapter adapter;
    private boolean doubleBackToExitPressedOnce;
    private ListView mDrawerList;
    private CharSequence mDrawerTitle;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;
    private MainStoreFragment mainStoreFragment;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private TypedArray navMenuIcons;
    private String[] navMenuTitles;
    /**
     * Incremented by exitCountIncr each time a fragment reports an exit step.
     */
    int exitcount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // Replaces the process-wide default handler, so an uncaught exception on any thread, not
        // only this one, reaches ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // Runs once per creation, including after a rotation; its dialog cannot be cancelled, so
        // the screen is blocked until the timestamp check finishes.
        new TimeStamp().execute();


        // The root fragment is created only on a fresh start. After recreation the fragment
        // manager has already restored it, so it is looked up by tag; creating another would stack
        // a second copy under the hide/add transactions below.
        if (savedInstanceState == null) {
            mainStoreFragment = new MainStoreFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mainStoreFragment, "MAIN_STORE").commit();
        } else {
            mainStoreFragment = (MainStoreFragment) getSupportFragmentManager().findFragmentByTag("MAIN_STORE");
        }


        //drawerlayout
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_back, R.string.aboutLine_1, R.string.aboutLine_2) {

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {

                // A tap on the home icon flips the right-hand drawer between open and closed;
                // returning false leaves the event unconsumed.
                if (item != null && item.getItemId() == android.R.id.home) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.RIGHT);
                    }
                }
                return false;

            }
        };
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * The up arrow acts exactly like Back, so it pops the most recently added store screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // menu item selected

            case android.R.id.home:
                onBackPressed();

                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // The superclass pops the top back-stack entry, or finishes the activity if none is left,
        // so the count read next is the count after the pop. Example: with one category screen
        // open, the count goes from 1 to 0 and the root's bar is restored.
        super.onBackPressed();
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Log.i("onBackPressed", "" + count);

        if (count == 0) {
            Log.v("", "Reader " + getActionBar().getTitle());
            // Leaving the root store screen, identified by its action bar title, opens
            // MainActivity. The store screens hide the title, so it may be null.
            if ("STORE".equals(getActionBar().getTitle())) {

                startActivity(new Intent(getThis(), MainActivity.class));

            }

        }

        if (count == 0) {
            // Sub-screens replace the action bar with a coloured, titled one, so returning to the
            // root must put the home bar back.
            MainStoreFragment newStoreFragment = (MainStoreFragment) getSupportFragmentManager().findFragmentByTag("MAIN_STORE");
            newStoreFragment.showHomeActionBar();

        }
    }

    /**
     * Opens a SubCategoryFragment for a chosen subcategory; the fragment reads the store, origin,
     * slider and subcategory values from its arguments under these keys.
     */
    @Override
    public void showHomeIndividualCategory(SliderDetailBean sliderDetailBean, String storeId, int from, String subCat, String subCatId) {


        Common.store_visible = true;
        SubCategoryFragment subcategoryFragment;

        Bundle subcatBundle = new Bundle();
        subcatBundle.putString("storeId", storeId);
        subcatBundle.putInt("from", from);
        subcatBundle.putSerializable("sliderDetailBean", sliderDetailBean);
        subcatBundle.putString("subcat", subCat);
        subcatBundle.putString("subcatid", subCatId);


        subcategoryFragment = new SubCategoryFragment();
        subcategoryFragment.setArguments(subcatBundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();


        // Recording the transaction lets Back reverse it as a whole: the added fragment is removed
        // and the hidden root is shown again.
        transaction.addToBackStack(null);

        // Hiding rather than replacing keeps the root fragment and its views alive beneath the new
        // screen.
        transaction.hide(mainStoreFragment);

        transaction.add(R.id.container, subcategoryFragment).commit();


        // Switches from the root's custom bar view to a plain title with an up arrow, on a green
        // background titled with the slider's name.
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowCustomEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99b766")));
        getActionBar().setTitle(sliderDetailBean.getSliderName());


    }

    /**
     * Variant without a subcategory: it opens a HomeCategoryFragment, and "subcatid" is put
     * explicitly as null.
     */
    @Override
    public void showHomeIndividualCategory(SliderDetailBean sliderDetailBean, String storeId, int from) {


        Common.store_visible = true;
        HomeCategoryFragment homeCategoryFragment;

        Bundle homeCategoryBundle = new Bundle();
        homeCategoryBundle.putString("storeId", storeId);
        homeCategoryBundle.putString("subcatid", null);
        homeCategoryBundle.putInt("from", from);
        homeCategoryBundle.putSerializable("sliderDetailBean", sliderDetailBean);


        homeCategoryFragment = new HomeCategoryFragment();
        homeCategoryFragment.setArguments(homeCategoryBundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();


        transaction.addToBackStack(null);

        transaction.hide(mainStoreFragment);

        transaction.add(R.id.container, homeCategoryFragment).commit();


        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowCustomEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99b766")));
        getActionBar().setTitle(sliderDetailBean.getSliderName());


    }

    /**
     * Same hide/add pattern for one book; the bar is titled with the book's name and the home icon
     * is hidden.
     */
    @Override
    public void showBookDetail(BookDetailBean bookDetailBean) {
        Common.store_visible = true;
        Bundle bundle = new Bundle();
        bundle.putSerializable("bookDetailBean", bookDetailBean);
        BookDetailFragment fragment = new BookDetailFragment();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.hide(mainStoreFragment);
        transaction.add(R.id.container, fragment).commit();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowCustomEnabled(false);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99b766")));
        getActionBar().setTitle(bookDetailBean.getBookName());
    }


    /**
     * Opens the store list with no arguments, under a red bar titled "Store List".
     */
    @Override
    public void showStore() {


        Common.store_visible = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.addToBackStack(null);
        transaction.hide(mainStoreFragment);
        transaction.add(R.id.container, new StoreListFragment()).commit();
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowCustomEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF0000")));
        getActionBar().setTitle("Store List");

    }

    @Override
    public void exitCountIncr() {
        exitcount++;
    }

    /**
     * Called by the publisher list once it has popped itself and set Common.selectedStore: shows
     * the chosen store's page (HomeFragment: its banner and sliders) over the main store.
     */
    @Override
    public void showStoreHomePage(StoreBean storeBean) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.hide(mainStoreFragment);
        transaction.add(R.id.container, new HomeFragment()).commit();
        // Unlike the other screens, this one keeps the root's home-style action bar instead of a
        // titled one.
        mainStoreFragment.showHomeActionBar();
    }


    /**
     * Forwards to the root fragment's menu toggle; mainStoreFragment must already be set, which
     * onCreate does.
     */
    public void toggleMenu(View v) {

        mainStoreFragment.toggleMenu();
    }

    /**
     * Returns the activity itself; onBackPressed uses it as the Intent's context.
     */
    private StoreActivity getThis() {
        return this;
    }

    /**
     * Checks whether the store data on the server is newer than the last copy seen, recording the
     * answer in Common.BOOL_DBSTORE_CHANGE.
     */
    private class TimeStamp extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        String newTimeStamp = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(StoreActivity.this);
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // Network call, made here because doInBackground runs off the UI thread.
                newTimeStamp = LektzService.getStoreTimeStamp();
                Log.v("soap_", "107 " + newTimeStamp);
                String dbTimeStamp = AELUtil.getPreference(StoreActivity.this, "Storetimestamp", "");
                Log.v("soap_", "125 " + newTimeStamp);

                // Both the server value and the stored value must match this pattern; otherwise
                // parse throws and the catch below leaves the flag unchanged.
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date serverDate = simpleDate.parse(newTimeStamp);
                // An empty preference means no timestamp has been saved yet, so the store is
                // treated as changed and the server value is stored.
                if (!dbTimeStamp.isEmpty()) {
                    Date dbDate = simpleDate.parse(dbTimeStamp);

                    Log.v("DBSTORE_dbDate ", "134 " + dbDate);
                    Log.v("DBSTORE_newDate ", "135 " + serverDate);
                    // Only a strictly newer server time counts as a change and is saved. Example:
                    // stored 10:00:00 and server 10:00:01 on the same day gives true; equal times
                    // give false and keep the stored value.
                    if (serverDate.after(dbDate)) {
                        AELUtil.setPreference(StoreActivity.this, "Storetimestamp",newTimeStamp);
                        Common.BOOL_DBSTORE_CHANGE = true;
                        Log.v("DBSTORE_boolean ", "141 " + Common.BOOL_DBSTORE_CHANGE);
                    } else {
                        Common.BOOL_DBSTORE_CHANGE = false;
                        Log.v("DBSTORE_boolean ", "146 " + Common.BOOL_DBSTORE_CHANGE);
                    }
                } else {
                    Common.BOOL_DBSTORE_CHANGE = true;
                    Log.v("DBSTORE_boolean ", "152 " + Common.BOOL_DBSTORE_CHANGE);
                    AELUtil.setPreference(StoreActivity.this, "Storetimestamp",newTimeStamp);
                }

            } catch (Exception e) {
                // Any failure (network, parsing, a null timestamp) only prints the trace, and
                // onPostExecute still runs, so the dialog is dismissed either way.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // The dialog is dismissed only while still showing; any exception from dismiss is
                // caught and printed.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
