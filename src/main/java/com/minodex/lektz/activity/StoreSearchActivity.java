package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.minodex.lektz.fragment.SearchStoreFragment;
import com.minodex.lektz.util.ExceptionHandler;

/**
 * Store search screen. It only hosts SearchStoreFragment, which does the searching and opens a
 * book's detail over itself in the same container.
 */
public class StoreSearchActivity extends FragmentActivity {

    private SearchStoreFragment searchStoreFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        searchStoreFragment = new SearchStoreFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, searchStoreFragment).commit();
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

    /**
     * SearchStoreFragment hides itself under the book detail without a back stack entry, so back
     * from the detail removes it and shows the search results again; their action bar comes back in
     * SearchStoreFragment.onHiddenChanged. Screens added with a back stack entry are popped as usual.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (searchStoreFragment.isHidden() && fragmentManager.getBackStackEntryCount() == 0) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment != searchStoreFragment) {
                    transaction.remove(fragment);
                }
            }
            transaction.show(searchStoreFragment).commit();
        } else {
            super.onBackPressed();
        }
    }
}
