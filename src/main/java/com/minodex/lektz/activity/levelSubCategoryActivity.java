/*
 * Shows a category's book list and lets the user drill into one category on the same screen.
 * onCreate copies the launching intent's slider bean, subcat, subcatid and categoryGroup extras
 * into arguments for a levelSubCategoryFragment, which is kept under the tag "MAIN_STORE". When
 * the fragment calls back through showHomeIndividualCategory, a levelHomeCategoryFragment is added
 * over it, the first fragment is hidden and the change goes on the back stack. The action bar then
 * gets a custom title view. Pressing back sets the static SubCategoryActivity.subBoolean flag. The
 * title and store visibility are read from and written to static state in Common.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.bean.SliderDetailBean;
import com.minodex.lektz.fragment.levelHomeCategoryFragment;
import com.minodex.lektz.fragment.levelSubCategoryFragment;
import com.minodex.lektz.fragment.levelSubCategorySliderFragment;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Receives callbacks from both hosted fragments. exitCountIncr and showBookDetail have empty
 * bodies, so those callbacks do nothing here.
 */
public class levelSubCategoryActivity extends FragmentActivity
		 implements levelSubCategorySliderFragment.levelSubCategoryCallback,
		 levelHomeCategoryFragment.levelHomeCategoryCallback
{
	/**
	 * showHomeIndividualCategory and its listener hide this fragment, so it must be set by
	 * onCreate before either runs.
	 */
	private levelSubCategoryFragment subStoreFragment;
	private ImageView ivMenu;
	private ImageView sort;
	private ImageView filter;
	private ImageView search;
	private TextView tvTitle;
	private ArrayList<BookDetailBean> bookList = new ArrayList<BookDetailBean>();
	/**
	 * The navigation listener only adds a fragment while this value is 5, and it sets the value to
	 * 1 after every selection.
	 */
	int navigationState = 0;
	Serializable sliderDetail;
	String subcat = new String();
	String subcatId = new String();
	String categoryGroup = new String();
	int setupDone = 0;
	private static final int LENGTH = 0;
	public static boolean levelHomeBoolean = false;

	String extra5 = new String();
	String extra6 = new String();
	String[] actions = new String[] { "Popularity", "Title", "Author" };

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_store);
		 // Installed before the rest of setup, so an uncaught exception on any thread from here on
		 // goes to ExceptionHandler.
		 Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(levelSubCategoryActivity.this));
		 // Any exception in setup is swallowed. The fields then keep their initial values and
		 // setupDone stays 0.
		 try{
		 Bundle args = new Bundle();
		 Toast.makeText(getApplicationContext(), "lSCA 65", Toast.LENGTH_SHORT).show();
		 
		 args.putSerializable("sliderDetailBean",	getIntent().getSerializableExtra("sliderDetailBean"));
		
		 args.putString("subcat", getIntent().getStringExtra("subcat"));
		 args.putString("subcatid", getIntent().getStringExtra("subcatid"));
		 args.putString("categoryGroup",getIntent().getStringExtra("categoryGroup"));
		 // Tells the fragment it was opened from a category rather than from a subcategory.
		 args.putInt("from", Common.FROM_CATEGORY);
		 Log.i("SubCategoryActivity 72 ",  "categoryGroup 72 " + getIntent().getStringExtra("categoryGroup"));
		 FragmentManager fragmentManager = getSupportFragmentManager();
		 // On recreation the fragment manager has already restored the fragment, so a second
		 // replace would create a duplicate; it is found again by its tag instead.
		 if (savedInstanceState == null) {
			 subStoreFragment = new levelSubCategoryFragment();
			 subStoreFragment.setArguments(args);
			 FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			 fragmentTransaction.replace(R.id.container, subStoreFragment, "MAIN_STORE").commit();
		 } else {
			 subStoreFragment = (levelSubCategoryFragment) fragmentManager.findFragmentByTag("MAIN_STORE");
		 }
		 
		 // The same extras are also kept in fields. setupDone becomes 1 only if every step above
		 // completed.
		 sliderDetail = getIntent().getSerializableExtra("sliderDetailBean");
		 subcat = getIntent().getStringExtra("subcat");
		 subcatId = getIntent().getStringExtra("subcatid");
		 categoryGroup = getIntent().getStringExtra("categoryGroup");
		 setupDone = 1;
		 }catch(Exception ex){}
	 }

	
	private levelSubCategoryActivity getThis(){
		 return this;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		 switch (item.getItemId())
		 {
			  // The action bar's up arrow acts exactly like the back button.
			  case android.R.id.home:
			  {
				   onBackPressed();
				   return true;
			  }

			  default:
			  {
				   return super.onOptionsItemSelected(item);
			  }
		 }

	}
	@Override
	public void onResume()
    {
		 super.onResume();
    }
	@Override
	public void onBackPressed()
	{
		 super.onBackPressed();
		 // This runs after the back stack has been popped or the activity has finished, so the
		 // flag is set in either case.
		 SubCategoryActivity.subBoolean = true;
	}
	
	/**
	 * Opens the chosen category on top of the list by adding a levelHomeCategoryFragment, then
	 * replaces the action bar content with a custom title view.
	 */
	@Override
	public void showHomeIndividualCategory(final SliderDetailBean sliderDetailBean,final String storeId,final int from,
			String key,String subcatid)
	{
		 Common.store_visible = true;
		 Bundle args = new Bundle();
		 args.putString("storeId", storeId);
		 // Always null here; the subcatid parameter is not passed on.
		 args.putString("subcatid",null);
		 args.putInt("from", from);
		 args.putSerializable("sliderDetailBean",	sliderDetailBean);
		 args.putString("subcat", sliderDetailBean.getSliderName());
		 // This put uses the same key as the one above, so it replaces it: the fragment always
		 // receives FROM_SUBCATEGORY, whatever value was passed in.
		 args.putInt("from", Common.FROM_SUBCATEGORY); 
		 levelHomeCategoryFragment levelHomeCategoryFragment = new levelHomeCategoryFragment();
		 levelHomeCategoryFragment.setArguments(args);
		 FragmentManager fragmentManager = getSupportFragmentManager();
		 final FragmentTransaction ft = fragmentManager.beginTransaction();
		 // Because of the back stack entry, pressing back removes the added fragment and shows the
		 // hidden list again, instead of closing the activity.
		 ft.addToBackStack(null);
		 ft.hide(subStoreFragment);
		 ft.add(R.id.container, levelHomeCategoryFragment).commit();
	     
		 LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		 View customNav = layoutInflater.inflate(R.layout.action_bar_filter, null);
		 sort = (ImageView) customNav.findViewById(R.id.imageView2);

		 filter = (ImageView) customNav.findViewById(R.id.imageView3);
		 search = (ImageView) customNav.findViewById(R.id.imageView4);
		 // The sort icon is hidden but keeps its space in the layout. The filter and search views
		 // are looked up but not changed here.
		 sort.setVisibility(View.INVISIBLE);
		 tvTitle = (TextView) customNav.findViewById(R.id.tvTitle);
		 getActionBar().setDisplayShowHomeEnabled(false);
		 getActionBar().setDisplayShowTitleEnabled(false);
		 getActionBar().setDisplayHomeAsUpEnabled(true);
		 getActionBar().setCustomView(customNav); 
			
		 // When navigationState is 5, adds another category fragment whose from value is the
		 // selected position plus 9999; for example, position 2 gives 10001. Returning false means
		 // the selection is not reported as handled.
		 ActionBar.OnNavigationListener navListener2 = new ActionBar.OnNavigationListener()
		 {
				@Override
				public boolean onNavigationItemSelected(int arg0, long arg1)
				{
					 if (navigationState == 5)
					 {
						 Bundle args = new Bundle();
						 args.putString("storeId", storeId);
						 args.putString("subcatid",null);
						 args.putInt("from", (arg0+9999));
						 args.putSerializable("sliderDetailBean",	sliderDetailBean);
						 args.putString("subcat", sliderDetailBean.getSliderName());
						 levelHomeCategoryFragment levelHomeCategoryFragment = new levelHomeCategoryFragment();
						 levelHomeCategoryFragment.setArguments(args);
						 FragmentManager fragmentManager = getSupportFragmentManager();
						 final FragmentTransaction ft = fragmentManager.beginTransaction();
						 ft.addToBackStack(null);
						 ft.hide(subStoreFragment);
						 ft.add(R.id.container, levelHomeCategoryFragment).commit();
					     
					}
					navigationState = 1;
					return false;
				}
		 };
		 getActionBar().setDisplayShowCustomEnabled(true);
		 // A store chosen elsewhere in the app takes priority for the title; otherwise the
		 // slider's name is shown.
		 if(Common.selectedStore != null)
		 {
			  tvTitle.setText(Common.selectedStore.getName());
		 }
		 else
		 {
			 tvTitle.setText(sliderDetailBean.getSliderName());
		 }
	}

	@Override
	public void exitCountIncr()
	{
		
	}

	@Override
	public void showBookDetail(BookDetailBean bookDetailBean)
	{
		
	}
}
