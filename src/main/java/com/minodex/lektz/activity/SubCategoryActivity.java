/*
 * Shows one category's SubCategoryFragment as the root fragment, tagged "MAIN_STORE" and built
 * from the launching Intent's extras, and opens HomeCategoryFragment screens over it when the
 * slider fragment calls back. Those screens are added to the back stack with the root hidden, so
 * Back returns to the category list. Whenever the static subBoolean is true at onResume, the
 * activity relaunches itself with its own Intent and finishes the current instance, so the whole
 * screen is rebuilt.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.bean.SliderDetailBean;
import com.minodex.lektz.fragment.HomeCategoryFragment;
import com.minodex.lektz.fragment.SubCategoryFragment;
import com.minodex.lektz.fragment.SubCategorySliderFragment;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;

import java.util.ArrayList;

public class SubCategoryActivity extends FragmentActivity implements SubCategorySliderFragment.SubCategoryCallback, HomeCategoryFragment.HomeCategoryCallback {

    private static final int LENGTH = 0;
    /**
     * Public and static, so any code can request a rebuild; onResume reads it and clears it.
     */
    public static boolean subBoolean = false;
    private ImageView filter, search, sort, ivMenu;
    private ArrayList<BookDetailBean> bookList = new ArrayList<BookDetailBean>();
    private SubCategoryFragment subStoreFragment;
    private TextView tvTitle;
    /**
     * Starts at 0 and is set to 1 by the navigation listener built in showHomeIndividualCategory.
     */
    int text = 0;
    String[] actions = {"Popularity", "Title", "Author"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        try {


            // Copies the category extras from the launching Intent into fragment arguments; "from"
            // is always Common.FROM_CATEGORY here, whatever the Intent carries.
            Bundle subcatBundle = new Bundle();

            subcatBundle.putSerializable("sliderDetailBean", getIntent().getSerializableExtra("sliderDetailBean"));
            subcatBundle.putString("subcat", getIntent().getStringExtra("subcat"));
            subcatBundle.putString("subcatid", getIntent().getStringExtra("subcatid"));
            subcatBundle.putString("categoryGroup", getIntent().getStringExtra("categoryGroup"));
            subcatBundle.putInt("from", Common.FROM_CATEGORY);
            Log.i("SubCategoryActivity 63 ", "categoryGroup 63 " + getIntent().getStringExtra("categoryGroup"));

            // Creating the fragment only on a fresh start avoids a duplicate after recreation,
            // when the fragment manager restores the tagged one itself.
            if (savedInstanceState == null) {
                subStoreFragment = new SubCategoryFragment();
                subStoreFragment.setArguments(subcatBundle);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, subStoreFragment, "MAIN_STORE").commit();
            } else {
                subStoreFragment = (SubCategoryFragment) getSupportFragmentManager().findFragmentByTag("MAIN_STORE");
            }


        } catch (Exception e) {

        }

    }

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
    public void onResume() {
        super.onResume();
        // The flag is cleared before the restart so the new instance's onResume does not relaunch
        // again in a loop.
        if (subBoolean) {
            Intent basicIntentName = getIntent();
            subBoolean = false;
            startActivity(basicIntentName);
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * Opens a HomeCategoryFragment over the hidden category list. The second put of "from"
     * replaces the first, so the fragment always receives Common.FROM_SUBCATEGORY; "subcat"
     * carries the slider's name.
     */
    @Override
    public void showHomeIndividualCategory(SliderDetailBean sliderDetailBean, String storeId, int from, String subCat, String subCatId) {


        Common.store_visible = true;
        HomeCategoryFragment homeCategoryFragment;

        Bundle homeCategoryBundle = new Bundle();
        homeCategoryBundle.putString("storeId", storeId);
        homeCategoryBundle.putString("subcatid", null);
        homeCategoryBundle.putInt("from", from);
        homeCategoryBundle.putSerializable("sliderDetailBean", sliderDetailBean);
        homeCategoryBundle.putString("subcat", sliderDetailBean.getSliderName());
        homeCategoryBundle.putInt("from", Common.FROM_SUBCATEGORY);


        homeCategoryFragment = new HomeCategoryFragment();
        homeCategoryFragment.setArguments(homeCategoryBundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();


        transaction.addToBackStack(null);

        transaction.hide(subStoreFragment);

        transaction.add(R.id.container, homeCategoryFragment).commit();


        // Inflates a custom action bar layout with sort, filter and search icons and a title view.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View abView = inflater.inflate(R.layout.action_bar_filter, null);


        sort = (ImageView) abView.findViewById(R.id.imageView2);
        filter = (ImageView) abView.findViewById(R.id.imageView3);
        search = (ImageView) abView.findViewById(R.id.imageView4);

        // INVISIBLE keeps the sort icon's space in the layout, so the other icons do not shift.
        sort.setVisibility(View.INVISIBLE);

        tvTitle = (TextView) abView.findViewById(R.id.tvTitle);

        // The built-in title is turned off because the custom view's tvTitle shows it instead.
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setCustomView(abView);


        new ActionBar.OnNavigationListener() {

            @Override
            public boolean onNavigationItemSelected(int pos, long id) {

                if (text == 5) {
                    Bundle subcatBundle = new Bundle();
                    subcatBundle.putString("storeId", storeId);
                    subcatBundle.putString("subcatid", null);
                    // The selected position is offset by 9999 into "from"; for example, position 0
                    // gives 9999 and position 2 gives 10001.
                    subcatBundle.putInt("from", pos + 9999);
                    subcatBundle.putSerializable("sliderDetailBean", sliderDetailBean);
                    subcatBundle.putString("subcat", sliderDetailBean.getSliderName());
                    HomeCategoryFragment homeCategoryFragment = new HomeCategoryFragment();
                    homeCategoryFragment.setArguments(subcatBundle);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                    transaction.addToBackStack(null);
                    transaction.hide(subStoreFragment);

                    transaction.add(R.id.container, homeCategoryFragment).commit();

                }

                text = 1;
                return false;
            }
        };

        getActionBar().setDisplayShowCustomEnabled(true);
        // The title prefers the currently selected store's name and falls back to the slider's
        // name when no store is selected.
        if (Common.selectedStore != null) {
            tvTitle.setText(Common.selectedStore.getName());
        } else {
            tvTitle.setText(sliderDetailBean.getSliderName());
        }

    }

    private SubCategoryActivity getThis() {
        return this;
    }

    /**
     * Required by an implemented callback interface; nothing is counted here.
     */
    @Override
    public void exitCountIncr() {

    }

    /**
     * Required by an implemented callback interface; book selection opens nothing in this
     * activity.
     */
    @Override
    public void showBookDetail(BookDetailBean bookDetailBean) {

    }
}
