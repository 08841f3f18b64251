/*
 * Builds a store screen from a tab pager, a side drawer menu and a custom action bar. The pager
 * starts with a single Categories tab. setSliderTabData later fills tabList and mainsdb from
 * slider data, and the adapter maps each later tab back into mainsdb to create a
 * HomeCategoryFragment. The drawer menu is rebuilt from the "login" preference whenever uiActions
 * runs, so its item positions and the click switch must stay in step. Logout runs LogoutAsyncTask,
 * which cancels a running download, can delete local books, resets shared download state in Common
 * and several preferences, and then reopens StoreActivity.
 */
package com.minodex.lektz.fragment;

import minodex.lektzlite.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.minodex.lektz.activity.LoginActivity;
import com.minodex.lektz.activity.MainActivity;
import com.minodex.lektz.activity.StoreActivity;
import com.minodex.lektz.asyntask.DownloadAsyncTask;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.bean.SliderDetailBean;
import com.minodex.lektz.bean.TabBean;
import com.minodex.lektz.customviews.PagerSlidingTabStrip;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;
import com.minodex.lektz.util.StoreDownloadInfo;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MainStoreFragment extends Fragment {
	/**
	 * Created only when the network and server checks pass in onCreateView; setSliderTabData calls
	 * notifyDataSetChanged on it, so it needs such a successful onCreateView first.
	 */
	public ViewPagerAdapter myPagerAdapter;
	private ListView lvMenu;
	private ImageView ivMenu;
	private TextView tvTitle;
	/**
	 * Holds the slider sections in reversed order after setSliderTabData; ViewPagerAdapter.getItem
	 * indexes it from the end, so pager position p maps to entry size - p.
	 */
	public ArrayList<SliderDetailBean> mainsdb;
	// Declare Variables
	static DrawerLayout mDrawerLayout;
	private RelativeLayout left_drawer;
	private ViewPager viewPager;
	private PagerSlidingTabStrip sliderTabs;
	private SliderDetailBean sliderDetailBean;
	private String storeId;
	private int from;
	Context mContext;
	private String subcat;
	private String categoryId = "";

	public HomeFragment homeFragment;
	public CategoryFragment categoryFragment;
	DownloadAsyncTask downloadAsyncTask;
	private ProgressDialog progressDialog;
	/**
	 * Static list of LibraryBean objects stored as Object; the logout deletion loop casts each
	 * entry, and dismissProcessDialog empties it.
	 */
	public static ArrayList<Object> arrayLibraryBean = new ArrayList<Object>();
	/**
	 * Set by CancelDownloadProcess when it cancels a running download; while true,
	 * LogoutAsyncTask.onPostExecute skips dismissProcessDialog.
	 */
	public boolean flag;
	/**
	 * Decides whether LogoutAsyncTask deletes downloaded files and database records; the logout
	 * dialog sets it to false before starting the task.
	 */
	public boolean deleteOnLogOut = false;
	/**
	 * Assigned only in MenuAdapter.getCount when logged in, which is also the only state in which
	 * the Logout item that uses it exists.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Tab titles for the pager; index 0 is the Categories tab and the rest come from mainsdb.
	 */
	private ArrayList<TabBean> tabList = new ArrayList<TabBean>();
	private static final int LENGTH = 0;
	GoogleApiClient mGoogleApiClient;

	public MainStoreFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_main_store,
				null);
		// Replaces the process-wide default uncaught-exception handler each time the view is
		// created.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));
		// The bundle is read only when it carries a "subcat" string; without it storeId stays null
		// and from stays 0, and both are passed on to every slider tab in getItem.
		if (getArguments() != null && getArguments().getString("subcat") != null) {
			sliderDetailBean = (SliderDetailBean) getArguments().getSerializable(
					"sliderDetailBean");
			categoryId = getArguments().getString("subcatid");
			storeId = getArguments().getString("storeId");
			from = getArguments().getInt("from");

		}
		initUI(rootView);
		uiActions();
		// Publishes this instance through Common so code outside the fragment can reach it.
		Common.mainStoreFragment = MainStoreFragment.this;

		// Without network or an active server no adapter is attached, so the pager stays empty and
		// only an alert is shown.
		if (AELUtil.isNetworkAvailable(getActivity())) {
			if (AELUtil.isServerActive()) {
				myPagerAdapter = new ViewPagerAdapter(
						getActivity().getSupportFragmentManager());
				viewPager.setAdapter(myPagerAdapter);
				// At this point the adapter holds only the Categories tab, so ViewPager clamps
				// item 1 to 0; setSliderTabData selects a page again once slider tabs exist.
				viewPager.setCurrentItem(1);
				sliderTabs.setViewPager(viewPager);
				// Keeps up to nine pages on each side of the current one alive, so slider tabs are
				// not recreated while swiping.
				viewPager.setOffscreenPageLimit(9);
			} else {
				AELUtil.showAlert(getActivity(),
						"Problem in your network connection.");
			}

		} else {
			AELUtil.showAlert(getActivity(),
					"Problem in your network connection.");
		}
		return rootView;
	}

	public void initUI(final View rootView) {
		sliderTabs = (PagerSlidingTabStrip) rootView
				.findViewById(R.id.sliderTabs);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		// Converts 4dp to pixels for the screen density, e.g. 8 px at density 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
				mDrawerLayout = (DrawerLayout) rootView
						.findViewById(R.id.drawer_layout);
				// Locked closed so the drawer cannot be swiped open; it opens only through ivMenu
				// or toggleMenu.
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				lvMenu = (ListView) rootView.findViewById(R.id.lvMenu);
				left_drawer = (RelativeLayout) rootView
						.findViewById(R.id.left_drawer);

				final LayoutInflater mInflater = (LayoutInflater) getActivity()
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				// ivMenu and tvTitle live in this separately inflated action bar view, not in
				// rootView.
				final View mCustomView = mInflater.inflate(R.layout.action_bar, null);

				ivMenu = (ImageView) mCustomView.findViewById(R.id.ivMenu);
				tvTitle = (TextView) mCustomView.findViewById(R.id.tvTitle);

				getActivity().getActionBar().setDisplayShowHomeEnabled(false);
				getActivity().getActionBar().setDisplayShowTitleEnabled(false);
				getActivity().getActionBar().setCustomView(mCustomView);
				getActivity().getActionBar().setDisplayShowCustomEnabled(true);

				// With no selected store the title falls back to plain "Store"; openDefaultStore
				// relies on this by clearing Common.selectedStore before restarting.
				if (Common.selectedStore != null) {
					tvTitle.setText(Common.selectedStore.getName() + " Store");
				} else {
					tvTitle.setText("Store");
				}
	}

	public void uiActions() {
		// A fresh adapter is set on every call so the menu reflects the current login preference.
		lvMenu.setAdapter(new MenuAdapter());
		((BaseAdapter) lvMenu.getAdapter()).notifyDataSetChanged();
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				mDrawerLayout.closeDrawer(left_drawer);
				if (AELUtil.getPreference(getActivity(), "login", false)) {
					// Positions follow the MENU order built in MenuAdapter.getCount for the
					// logged-in case: user, Store, Library, Logout, publisher stores.
					switch (position) {
					case 0:
						final Intent intent1 = new Intent(getActivity(),
								MainActivity.class);
						startActivity(intent1);
						getActivity().finish();
						break;
					case 1:
						openDefaultStore();
						break;

					case 2:
						// My Books Activity
						getActivity().finish();
						final Intent intent = new Intent(getActivity(),
								MainActivity.class);
						startActivity(intent);
						break;

					case 3:
						// Logout asks for confirmation first; only the positive button runs the
						// logout.
						new AlertDialog.Builder(getActivity())
								.setTitle(
										getActivity().getResources().getString(
												R.string.lektz))
								.setMessage(
										getResources().getString(
												R.string.logoutLektz))
								.setPositiveButton(
										R.string.logout_user,
										new DialogInterface.OnClickListener() {

											public void onClick(
													final DialogInterface dialog,
													final int whichButton) {

												// Set to false here, so LogoutAsyncTask keeps
												// downloaded books and only resets download state
												// and preferences.
												deleteOnLogOut = false;
												new LogoutAsyncTask()
														.execute();
												// The login flag is cleared right after the task
												// starts, so a menu rebuilt afterwards shows the
												// logged-out items.
												editor.putBoolean("login",
														false);
												editor.commit();

												// Google and Firebase sign-out run only when the
												// "googleSignIn" preference is set.
												if (AELUtil.getPreference(
														getActivity(),
														"googleSignIn", false)) {
													FirebaseAuth.getInstance()
															.signOut();
													Auth.GoogleSignInApi
															.signOut(mGoogleApiClient);
													Auth.GoogleSignInApi
															.revokeAccess(mGoogleApiClient);
												}
											}
										})
								.setNegativeButton(
										getResources().getString(
												R.string.no),
										null).show();
						break;
					case 4:
						openStoreList();
						break;

					default:
						break;
					}
				} else {
					// When logged out, the menu has four items: My Account, Store, Library,
					// publisher stores.
					switch (position) {
					case 0:
						getActivity().finish();
						LoginActivity.booleanStoreLogin=true;
						final Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
						break;
					case 1:
						openDefaultStore();
						break;
					case 2:
						getActivity().finish();
						final Intent intent1 = new Intent(getActivity(),
								MainActivity.class);
						startActivity(intent1);
						break;
					case 3:
						openStoreList();
						break;

					default:
						break;
					}

				}
			}

		});

		ivMenu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// isDrawerOpen checks the START edge while left_drawer is what gets opened or
				// closed, so left_drawer has to be the START drawer in the layout.
				if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
					mDrawerLayout.closeDrawer(left_drawer);
				} else {
					mDrawerLayout.openDrawer(left_drawer);
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so LogoutAsyncTask can use the attached activity as context for dialogs and
		// database calls.
		mContext = activity;
	}

	
	@Override
	public void onDetach(){
		super.onDetach();
		// Empties the shared subcategory list in LektzService when this fragment leaves its
		// activity.
		LektzService.subcategories.clear();
	}

	/**
	 * Rebuilds the tab list from slider data and refreshes the pager. For sliders A, B, C, the
	 * list is reversed in place to C, B, A, which also changes the caller's list because it is the
	 * same object. Each tab is then inserted at index 1 because counter stays 1: C, then B before
	 * it, then A before that. The result is Categories, A, B, C. getItem then maps position 1 to
	 * mainsdb index 3 - 1 = 2, which is A after the reversal.
	 */
	public void setSliderTabData(ArrayList<SliderDetailBean> mainsdb) {
		
		TabBean TabBean_cat = new TabBean();
		tabList.clear();
		TabBean_cat.setId("" + 0);
		TabBean_cat.setTitle("Categories");
		tabList.add(TabBean_cat);
		
		int counter = tabList.size();

		this.mainsdb = mainsdb;
		Collections.reverse(mainsdb);
		Log.i("setSliderTabData 1 ", "" + tabList.size());

		for (SliderDetailBean sliderDetailBean : mainsdb) {

			TabBean TabBean = new TabBean();
			TabBean.setId("" + counter);
			TabBean.setTitle(sliderDetailBean.getSliderName());
			tabList.add(counter, TabBean);
		}
		
		Log.i("setSliderTabData 2 ", "" + tabList.size());
		// The same network and server checks as in onCreateView guard the refresh; when they fail,
		// the new tabs are not shown.
		if (AELUtil.isNetworkAvailable(getActivity())) {
			if (AELUtil.isServerActive()) {
				myPagerAdapter.notifyDataSetChanged();
				// Restores the page stored in Common.positionMSF_int, and the strip is rebound so
				// it picks up the new titles.
				viewPager.setCurrentItem(Common.positionMSF_int);
				sliderTabs.setViewPager(viewPager);
				viewPager.setOffscreenPageLimit(9);
			} else {
				AELUtil.showAlert(getActivity(),
						"Problem in your network connection.");
			}

		} else {
			AELUtil.showAlert(getActivity(),
					"Problem in your network connection.");
		}
	}

	

	@Override
	public void onResume() {
		// Runs uiActions again so the drawer reflects a login state that changed while the
		// fragment was paused.
		uiActions();
		super.onResume();

	}

	public void toggleMenu() {
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawer(left_drawer);
		} else {
			mDrawerLayout.openDrawer(left_drawer);
		}
	}

	/**
	 * Page 0 is a CategoryFragment and every other page is a HomeCategoryFragment for one mainsdb
	 * entry.
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(final FragmentManager fragmentManager) {

			super(fragmentManager);
			// Seeds tabList with the Categories tab, so the pager has one page until
			// setSliderTabData runs.
			TabBean TabBean = new TabBean();
			TabBean.setId("" + 0);
			TabBean.setTitle("Categories");
			tabList.add(TabBean);
			
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabList.get(position).getTitle();
		}

		@Override
		public int getCount() {
			return tabList.size();
		}

		
		@Override
		public Fragment getItem(final int position) {

			Bundle detailsBundle = null;
			Fragment myFragment = null;

			// mainsdb is read only for positions above 0, and those exist only after
			// setSliderTabData has set it.
			if (position == 0) {
				myFragment = new CategoryFragment();
			} else {


				detailsBundle = new Bundle();
				detailsBundle.putString("storeId", storeId);
				detailsBundle.putString("subcatid", null);
				detailsBundle.putInt("from", from);
				Log.i("", "position size : " + mainsdb.size());
				Log.i("", "position : " + position);
				
					// If the index falls outside mainsdb, the exception is printed and null is
					// returned for this page.
					try {
						detailsBundle.putSerializable("sliderDetailBean",
								mainsdb.get((mainsdb.size() - position)));
						

						HomeCategoryFragment homeSubCategory = new HomeCategoryFragment();
						homeSubCategory.setArguments(detailsBundle);
						myFragment = homeSubCategory;
						
					} catch (Exception e) {

						e.printStackTrace();
					}
				
						

			}
			return myFragment;

		}

		@Override
		public void destroyItem(View container, int position, Object object) {

		}
	}

	private class MenuAdapter extends BaseAdapter {

		public String[] MENU;
		public int[] MENU_ICON;

		@Override
		public int getCount() {
			// MENU and MENU_ICON are rebuilt on every call and must have equal length, since
			// getView indexes both with the same position.
			if (AELUtil.getPreference(getActivity(), "login", false)) {
				final SharedPreferences preferences = AELUtil
						.getSharedPrefrenceInstance(getActivity());
				editor = preferences.edit();
				final String username = preferences.getString("Username", "");
				MENU = new String[5];
				MENU[0] = username;
				MENU[1] = "Store";
				MENU[2] = "Library";
				MENU[3]="Logout";
				MENU[4] = getResources().getString(R.string.menuPublisherStores);
				MENU_ICON = new int[5];

				MENU_ICON[0] = R.drawable.ic_user;
				MENU_ICON[1] = R.drawable.cart;
				MENU_ICON[2] = R.drawable.library;
				MENU_ICON[3] = R.drawable.ic_logout;
				MENU_ICON[4] = R.drawable.people;
				
			} else {
				MENU = new String[4];
				MENU[0] = "My Account";
				MENU[1] = "Store";
				MENU[2] = "Library";
				MENU[3] = getResources().getString(R.string.menuPublisherStores);

				MENU_ICON = new int[4];

				MENU_ICON[0] = R.drawable.ic_user;
				MENU_ICON[1] = R.drawable.cart;
				MENU_ICON[2] = R.drawable.library;
				MENU_ICON[3] = R.drawable.people;
			}
			return MENU.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored in the view tag, so findViewById runs only
			// for newly inflated rows.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.view_side_menu_item, null);
				holder = new ViewHolder();
				holder.tvMenuTitle = (TextView) view
						.findViewById(R.id.tvMenuTitle);
				holder.ivMenuIcon = (ImageView) view
						.findViewById(R.id.ivMenuIcon);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.tvMenuTitle.setText(MENU[position]);
			holder.ivMenuIcon.setImageResource(MENU_ICON[position]);
			return view;
		}

		private class ViewHolder {
			private TextView tvMenuTitle;
			private ImageView ivMenuIcon;
		}
	}

	/**
	 * Cancels only a task that is RUNNING, interrupting its thread; a pending or finished task is
	 * left alone and flag is not touched.
	 */
	public void CancelDownloadProcess() {
		if (downloadAsyncTask != null
				&& downloadAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadAsyncTask.cancel(true);
			flag = true;

		}

	}

	class LogoutAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog text says a download is being cancelled when one is running as logout
			// starts.
			if (downloadAsyncTask != null
					&& downloadAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				progressDialog = ProgressDialog
						.show(mContext,
								"",
								getResources().getString(
										R.string.logoutCancelLektz));
				progressDialog.show();
			} else {
				progressDialog = ProgressDialog
						.show(getActivity(), "", getResources().getString(
								R.string.logout));
				progressDialog.show();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			CancelDownloadProcess();
			// Deletion runs before UserId is reset below, since DeleteUserBooks reads the stored
			// UserId, defaulting to 0.
			if (deleteOnLogOut) {

				// Removes the no-DRM, ePub and image folders under the app storage path, then each
				// library book's database entry and files.
				final File nodrmDir = new File(
						AELUtil.getStoragePathWithinApp(getActivity())
								+ Common.standardNodrmPath);
				AELUtil.deleteAll(nodrmDir);

				final File ePubDir = new File(
						AELUtil.getStoragePathWithinApp(getActivity())
								+ Common.standardPath);
				AELUtil.deleteAll(ePubDir);

				final File imageDir = new File(
						AELUtil.getStoragePathWithinApp(mContext)
								+ Common.imagePath);
				AELUtil.deleteAll(imageDir);
				final ReaderDB client = new ReaderDB();

				LibraryBean iLibraryBean;
				for (int i = 0; i < arrayLibraryBean.size(); i++) {

					iLibraryBean = (LibraryBean) arrayLibraryBean.get(i);

					client.DeleteDB(mContext, iLibraryBean.getBookid());
					client.DeleteBook(mContext, iLibraryBean.getBookid(),
							iLibraryBean.getBookName());

				}
				client.DeleteUserBooks(
						mContext,
						AELUtil.getPreference(getActivity(), "UserId",
								0));
				StoreDownloadInfo mStoreDownloadInfo = new StoreDownloadInfo();
				mStoreDownloadInfo.deleteAllInfo(getActivity());

			}
			// These resets run whether or not files were deleted, so after logout no download is
			// marked as active or complete.
			Common.arrayListDownloadedBooks.clear();

			Common.downloading = false;
			Common.progressing = false;
			Common.DownloadComplete = 0;
			AELUtil.setPreference(getActivity(), "Epub_Group_5",
					0);
			AELUtil.setPreference(getActivity(), "Epub_Group_6",
					0);
			AELUtil.setPreference(getActivity(), "Epub_Group_7",
					0);
			AELUtil.setPreference(getActivity(), "Epub_Group_8",
					0);
			AELUtil.setPreference(getActivity(), "UserId", 0);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// When a running download was cancelled, flag is true, so the dialog stays up and
			// StoreActivity is not started from here.
			if (!flag) {
				dismissProcessDialog();

			}

		}

	}

	/**
	 * Dismisses the logout dialog, empties the static library list and reopens StoreActivity;
	 * progressDialog must already have been created by LogoutAsyncTask.onPreExecute.
	 */
	public void dismissProcessDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();

		}
		arrayLibraryBean.clear();
		AELUtil.startIntent(getActivity(), StoreActivity.class);

	}

	/**
	 * Rebuilds the custom action bar with the same title rule as initUI and also enables the home
	 * button.
	 */
	public void showHomeActionBar() {
		final LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View mCustomView = mInflater.inflate(R.layout.action_bar, null);

		// These replace the views wired in uiActions, so the new ivMenu is given the same drawer
		// toggle here.
		ivMenu = (ImageView) mCustomView.findViewById(R.id.ivMenu);
		ivMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleMenu();
			}
		});
		tvTitle = (TextView) mCustomView.findViewById(R.id.tvTitle);

		getActivity().getActionBar().setDisplayShowHomeEnabled(false);
		getActivity().getActionBar().setDisplayShowTitleEnabled(false);
		getActivity().getActionBar().setHomeButtonEnabled(true);
		getActivity().getActionBar().setCustomView(mCustomView);
		getActivity().getActionBar().setDisplayShowCustomEnabled(true);

		if (Common.selectedStore != null) {
			tvTitle.setText(Common.selectedStore.getName() + " Store");
		} else {
			tvTitle.setText("Store");
		}
	}

	/**
	 * Shows StoreListFragment over this one in R.id.container; since the transaction is on the
	 * back stack, Back removes it and shows this fragment again. The action bar switches from the
	 * custom view to a plain "Store List" title on a fixed color.
	 */
	private void openStoreList() {
		final FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.addToBackStack(null);
		transaction.hide(MainStoreFragment.this);
		transaction.add(R.id.container, new StoreListFragment())
				.commit();
		getActivity().getActionBar().setDisplayShowHomeEnabled(false);
		getActivity().getActionBar().setDisplayShowTitleEnabled(true);
		getActivity().getActionBar().setDisplayShowCustomEnabled(false);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
		getActivity()
				.getActionBar()
				.setBackgroundDrawable(
						new ColorDrawable(Color.parseColor("#99b766")));
		getActivity().getActionBar().setTitle("Store List");
	}

	public interface MainStoreCallback {
		public void showStore();
	}
	
	
	/**
	 * Clears the selected store and restarts the current activity class, so it comes back with the
	 * default "Store" title.
	 */
	private void openDefaultStore(){
		Common.selectedStore =null;
		getActivity().finish();
		final Intent intent = new Intent(getActivity(),
				getActivity().getClass());
		startActivity(intent);
		
	}

}
