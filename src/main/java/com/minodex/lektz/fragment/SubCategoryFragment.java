/*
 * Builds a category screen with a tab strip over a ViewPager and a side drawer toggled from a
 * custom action-bar menu icon. When the arguments carry "subcat", they supply the category name,
 * id, group, origin and slider data. ViewPagerAdapter forwards these to each HomeCategoryFragment
 * it creates. Whether LektzService.subcategories is empty decides the tabs: if empty there is one
 * category tab, otherwise a "Sub Categories" tab backed by SubCategorySliderFragment comes first.
 * The pager is set up only when the network and server checks pass; otherwise an alert is shown.
 */
package com.minodex.lektz.fragment;

import minodex.lektzlite.R;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minodex.lektz.bean.SliderDetailBean;
import com.minodex.lektz.bean.TabBean;
import com.minodex.lektz.customviews.PagerSlidingTabStrip;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;

import java.util.ArrayList;

public class SubCategoryFragment extends Fragment {

	/**
	 * Default title for the category tab when no "subcat" argument is given.
	 */
	private String categoryName = "Home";
	private int from;
	private SliderDetailBean sliderDetailBean;
	public HomeFragment homeFragment;
	public CategoryFragment categoryFragment;
	private static final int LENGTH = 0;

	public ViewPagerAdapter myPagerAdapter;

	private String categoryId = "";
	private String categoryGroup = "";

	private PagerSlidingTabStrip tabs;
	private ViewPager viewPager;
	private ImageView ivMenu;
	private TextView tvTitle;

	/**
	 * These fields are static, so the drawer of the most recently created instance is the one
	 * every instance toggles. onDestroyView clears them only if they still belong to this view.
	 */
	static DrawerLayout mDrawerLayout;
	static RelativeLayout left_drawer;

	private ListView lvMenu;

	private String subcat;
	private String storeId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.subcat, null);

		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));

		if (getArguments() != null) {
			// Arguments are read only when "subcat" is present. Such a bundle must also carry
			// sliderDetailBean, because the log line below dereferences it.
			if (getArguments().getString("subcat") != null) {
				sliderDetailBean = (SliderDetailBean) getArguments().getSerializable("sliderDetailBean");
				categoryName = getArguments().getString("subcat");
				categoryGroup = getArguments().getString("categoryGroup");
				categoryId = getArguments().getString("subcatid");

				Log.i("onCreateView ", "onCreateView " + sliderDetailBean.getSliderBooks().size());
				from = getArguments().getInt("from");
			}
		}

		initUI(view);

		uiActions();

		if (AELUtil.isNetworkAvailable(getActivity())) {
			if (AELUtil.isServerActive()) {
				// With no subcategories there is one tab, so the pager starts at 0 and keeps one
				// page off screen. Otherwise it opens on tab 1, the category tab, and keeps both
				// pages alive. For example, three subcategories give the tabs "Sub Categories" and
				// the category name, and the screen opens on the latter.
				if (LektzService.subcategories.size() == 0) {
					myPagerAdapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager());
					viewPager.setAdapter(myPagerAdapter);
					viewPager.setCurrentItem(0);
					tabs.setViewPager(viewPager);
					viewPager.setOffscreenPageLimit(1);
				} else {
					myPagerAdapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager());
					viewPager.setAdapter(myPagerAdapter);
					viewPager.setCurrentItem(1);
					tabs.setViewPager(viewPager);
					viewPager.setOffscreenPageLimit(2);

				}
			} else {
				AELUtil.showAlert(getActivity(), "Server error.");
			}
		} else {
			AELUtil.showAlert(getActivity(), "Problem in your network connection.");
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		View v = getView();
		// Compares against this view's drawer so that a drawer stored by another, newer instance
		// is not cleared.
		if (v != null && mDrawerLayout != null && mDrawerLayout == v.findViewById(R.id.drawer_layoutsub)) {
			mDrawerLayout = null;
			left_drawer = null;
		}
	}

	private void initUI(View view) {

		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabsub);
		viewPager = (ViewPager) view.findViewById(R.id.pagersub);

		// Converts 4 dp into pixels for the current screen density.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);

		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layoutsub);
		left_drawer = (RelativeLayout) view.findViewById(R.id.left_drawersub);

		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = layoutInflater.inflate(R.layout.action_bar_filter, null);

		ivMenu = (ImageView) customView.findViewById(R.id.ivMenu);
		tvTitle = (TextView) customView.findViewById(R.id.tvTitle);

		// Replaces the activity's action bar title with the custom view holding the menu icon and
		// title. This uses the platform action bar, which must exist on the host activity.
		getActivity().getActionBar().setDisplayShowHomeEnabled(false);
		getActivity().getActionBar().setDisplayShowTitleEnabled(false);
		getActivity().getActionBar().setCustomView(customView);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setDisplayShowCustomEnabled(true);
		// The title uses the store picked in the store list (Common.selectedStore) when one has
		// been picked.
		if(Common.selectedStore != null)
			tvTitle.setText(Common.selectedStore.getName() + "Store");
		else
			tvTitle.setText("Store");
	}

	public void toggleMenu() {
		Toast.makeText(getActivity(), "compact : " + GravityCompat.START, Toast.LENGTH_SHORT).show();
		// Closes the drawer when it is open at the start edge, otherwise opens it. It works on the
		// static drawer, so a view must have been created first.
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			Toast.makeText(getActivity(), "compact IF : " + GravityCompat.START, Toast.LENGTH_SHORT).show();
			mDrawerLayout.closeDrawer(left_drawer);
		} else {
			Toast.makeText(getActivity(), "compact Else : " + GravityCompat.START, Toast.LENGTH_SHORT).show();
			mDrawerLayout.openDrawer(left_drawer);
		}
	}

	private void uiActions() {

		// The same toggle as toggleMenu, run when the action-bar menu icon is tapped.
		ivMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "UI : " + GravityCompat.START, Toast.LENGTH_SHORT).show();
				if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
					Toast.makeText(getActivity(), "UI IF : " + GravityCompat.START, Toast.LENGTH_SHORT).show();
					mDrawerLayout.closeDrawer(left_drawer);
				} else {
					Toast.makeText(getActivity(), "UI ELSE : " + GravityCompat.START, Toast.LENGTH_SHORT).show();
					mDrawerLayout.openDrawer(left_drawer);
				}
			}
		});
	}

	private class MenuAdapter extends BaseAdapter {

		/**
		 * Labels and icons are parallel arrays, and getCount follows MENU, so both arrays must
		 * keep the same length.
		 */
		private final String[] MENU = { "Popularity", "Title", "Author" };

		private final int[] MENU_ICON = { R.drawable.cart, R.drawable.library, R.drawable.people };

		private class ViewHolder {

			private TextView tvMenuTitle;
			private ImageView ivMenuIcon;
		}

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are reused through the ViewHolder kept in the view's tag, so each call resets
			// the text, icon and visibility.
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.view_side_menu_item, null);

				holder = new ViewHolder();
				holder.tvMenuTitle = (TextView) convertView.findViewById(R.id.tvMenuTitle);
				holder.ivMenuIcon = (ImageView) convertView.findViewById(R.id.ivMenuIcon);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ivMenuIcon.setVisibility(View.INVISIBLE);
			holder.tvMenuTitle.setText(MENU[position]);
			holder.ivMenuIcon.setImageResource(MENU_ICON[position]);

			return convertView;
		}

	}

	public class ViewPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<TabBean> tabList;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			this.tabList = new ArrayList<TabBean>();
			// Uses the same subcategories test as onCreateView, which chooses its start page and
			// offscreen limit to match this tab count.
			if (LektzService.subcategories.size() == 0) {
				TabBean tab = new TabBean();
				tab.setId("0");
				tab.setTitle(categoryName);
				this.tabList.add(tab);
			} else {
				TabBean tab1 = new TabBean();
				tab1.setId("0");
				tab1.setTitle("Sub Categories");
				this.tabList.add(tab1);
				TabBean tab2 = new TabBean();
				tab2.setId("1");
				tab2.setTitle(categoryName);
				this.tabList.add(tab2);
			}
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
		public Fragment getItem(int position) {

			// Every page gets the same arguments, copied from this fragment's fields.
			Log.i("getItem Fragment ", "" + categoryId);
			Bundle args = new Bundle();
			args.putInt("from", from);
			args.putSerializable("sliderDetailBean", sliderDetailBean);
			args.putString("subcat", categoryName);
			args.putString("subcatid", categoryId);
			args.putString("categoryGroup", categoryGroup);

			HomeCategoryFragment categoryFragment = new HomeCategoryFragment();
			categoryFragment.setArguments(args);
			// Only position 0 with subcategories present gets SubCategorySliderFragment, and the
			// bundle built above is then left unused. In both branches the menu icon is hidden
			// whenever a page is created.
			if (position == 0 && LektzService.subcategories.size() != 0) {
				ivMenu.setVisibility(View.INVISIBLE);
				return new SubCategorySliderFragment();
			} else {
				ivMenu.setVisibility(View.INVISIBLE);
				return categoryFragment;
			}
		}

	}

	public interface MainStoreCallback {
		void showStore();
	}
}
