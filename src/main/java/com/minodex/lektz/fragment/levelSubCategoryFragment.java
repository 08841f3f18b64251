/*
 * Builds a two-tab pager screen for one subcategory: a tab listing further subcategories and a tab
 * with that category's content, titled by the category name. onCreateView reads the arguments
 * "subcat", "subcatid", "categoryGroup", "from" and "sliderDetailBean" into fields, which
 * ViewPagerAdapter.getItem hands on to the content tab. initUI sets up the custom action bar and
 * the drawer, and must run before uiActions attaches the menu button listener. The pager is
 * attached only when both the network and server checks pass; otherwise an alert is shown and the
 * pager gets no adapter.
 */
package com.minodex.lektz.fragment;

import minodex.lektzlite.R;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minodex.lektz.bean.SliderDetailBean;
import com.minodex.lektz.bean.TabBean;
import com.minodex.lektz.customviews.PagerSlidingTabStrip;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;

import java.util.ArrayList;

public class levelSubCategoryFragment extends Fragment {
	private TextView tvTitle;
	private ImageView ivMenu;
	/**
	 * Static and shared across instances; onDestroyView clears these only when they belong to this
	 * fragment's view.
	 */
	static DrawerLayout mDrawerLayout;
	static RelativeLayout left_drawer;
	private ListView lvMenu;
	public ViewPagerAdapter myPagerAdapter;
	private static final int LENGTH = 0;
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabs;
	public HomeFragment homeFragment;
	public CategoryFragment categoryFragment;
	private String storeId;
	private SliderDetailBean sliderDetailBean;
	private int from;
	private String subcat;
	/**
	 * Defaults used when the arguments carry no "subcat"; the second tab is then titled "Home".
	 */
	private String categoryName = "Home";
	private String categoryId = "";
	private String categoryGroup = "";

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subcat, null);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));

		// Arguments are read only when "subcat" is present; without it sliderDetailBean stays null
		// and the other fields keep their defaults.
		if (getArguments() != null && getArguments().getString("subcat") != null) {
			sliderDetailBean = (SliderDetailBean) getArguments().getSerializable("sliderDetailBean");
			categoryName = getArguments().getString("subcat");
			categoryGroup = getArguments().getString("categoryGroup");
			categoryId = getArguments().getString("subcatid");
			// Whenever "subcat" is given, sliderDetailBean and its books list must be non-null, or
			// this log line throws.
			Log.i("onCreateView LSCF 72", "onCreateView LSCF 72 " + sliderDetailBean.getSliderBooks().size());
			from = getArguments().getInt("from");
		}

		initUI(view);
		uiActions();

		if (AELUtil.isNetworkAvailable(getActivity())) {
			if (AELUtil.isServerActive()) {
				// The activity's fragment manager is used, so the tab fragments are added to the
				// activity's manager and not to this fragment's child manager.
				myPagerAdapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager());
				viewPager.setAdapter(myPagerAdapter);
				// Index 1 is the category tab, so the screen opens on it rather than on the
				// sub-categories list.
				viewPager.setCurrentItem(1);
				tabs.setViewPager(viewPager);
				// With only two pages, a limit of 2 keeps both of them alive while swiping.
				viewPager.setOffscreenPageLimit(2);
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
		// Clears the static drawer only when it is the one in this fragment's view, so a newer
		// instance's drawer survives.
		if (v != null && mDrawerLayout != null && mDrawerLayout == v.findViewById(R.id.drawer_layoutsub)) {
			mDrawerLayout = null;
			left_drawer = null;
		}
	}

	private void initUI(View v) {

		tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabsub);
		viewPager = (ViewPager) v.findViewById(R.id.pagersub);
		// 4 dp converted to pixels; at a display density of 2.0 the margin is 8 px.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		mDrawerLayout = (DrawerLayout) v.findViewById(R.id.drawer_layoutsub);

		left_drawer = (RelativeLayout) v.findViewById(R.id.left_drawersub);

		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// ivMenu and tvTitle come from this separate action-bar layout, not from the fragment's
		// own layout.
		View ActionBar = li.inflate(R.layout.action_bar_filter, null);

		ivMenu = (ImageView) ActionBar.findViewById(R.id.ivMenu);
		tvTitle = (TextView) ActionBar.findViewById(R.id.tvTitle);

		// The host activity must have a platform action bar, since getActionBar() is dereferenced
		// five times here.
		getActivity().getActionBar().setDisplayShowHomeEnabled(false);
		getActivity().getActionBar().setDisplayShowTitleEnabled(false);
		getActivity().getActionBar().setCustomView(ActionBar);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setDisplayShowCustomEnabled(true);

		if (Common.selectedStore != null) {
			// A store named "Books" gives the title "Books Store".
			tvTitle.setText(Common.selectedStore.getName() + " Store");
		} else
			tvTitle.setText("Store");

	}

	/**
	 * Closes the drawer when the start drawer is open and opens it otherwise; each toast shows the
	 * integer value of Gravity.START.
	 */
	public void toggleMenu() {
		Toast.makeText(getActivity(), "compact : " + Gravity.START, Toast.LENGTH_SHORT).show();
		// The check uses gravity while close and open use the panel view; the two agree only while
		// left_drawer is the start-side drawer.
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			Toast.makeText(getActivity(), "compact IF : " + Gravity.START, Toast.LENGTH_SHORT).show();
			mDrawerLayout.closeDrawer(left_drawer);

		} else {
			Toast.makeText(getActivity(), "compact Else : " + Gravity.START, Toast.LENGTH_SHORT).show();
			mDrawerLayout.openDrawer(left_drawer);

		}
	}

	private void uiActions() {
		// The menu button runs the same open/close toggle as toggleMenu.
		ivMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "UI : " + Gravity.START, Toast.LENGTH_SHORT).show();
				if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
					Toast.makeText(getActivity(), "UI IF : " + Gravity.START, Toast.LENGTH_SHORT).show();
					mDrawerLayout.closeDrawer(left_drawer);
				} else {
					Toast.makeText(getActivity(), "UI ELSE : " + Gravity.START, Toast.LENGTH_SHORT).show();
					mDrawerLayout.openDrawer(left_drawer);
				}

			}
		});

	}

	/**
	 * The two tabs are fixed when the adapter is built; the second takes categoryName as it is at
	 * that moment, after the arguments have been read.
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<TabBean> tabList = new ArrayList<TabBean>();

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			TabBean tab1 = new TabBean();
			tab1.setId("0");
			tab1.setTitle("Sub Categories");
			tabList.add(tab1);

			TabBean tab2 = new TabBean();
			tab2.setId("1");
			tab2.setTitle(categoryName);
			tabList.add(tab2);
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
			Log.i("getItem Fragment", "" + categoryId);
			// The content tab gets the same argument keys this fragment read, so
			// levelHomeCategoryFragment can read them back the same way.
			Bundle args = new Bundle();
			args.putInt("from", from);
			args.putSerializable("sliderDetailBean", sliderDetailBean);
			args.putString("subcat", categoryName);
			args.putString("subcatid", categoryId);
			args.putString("categoryGroup", categoryGroup);
			
			// A levelHomeCategoryFragment is built on every call, even for position 0, where it is
			// not returned.
			levelHomeCategoryFragment levelFragment = new levelHomeCategoryFragment();
			levelFragment.setArguments(args);
			if (position == 0) {
				// Both branches hide the menu button, so it stays hidden once any page is created.
				ivMenu.setVisibility(View.INVISIBLE);
				// The sub-categories page is created with no arguments.
				return new levelSubCategorySliderFragment();
			} else {
				ivMenu.setVisibility(View.INVISIBLE);
				return levelFragment;
			}
		}

	}

	/**
	 * Three side-menu entries whose titles and icons are looked up by the same index.
	 */
	private class MenuAdapter extends BaseAdapter {

		private final String[] MENU = { "Popularity", "Title", "Author" };
		/**
		 * Must have the same length as MENU, since getCount uses MENU.length and getView indexes
		 * both arrays.
		 */
		private final int[] MENU_ICON = { R.drawable.cart, R.drawable.library, R.drawable.people };

		@Override
		public int getCount() {
			return MENU.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.view_side_menu_item, null);

				holder = new ViewHolder();
				holder.tvMenuTitle = (TextView) convertView.findViewById(R.id.tvMenuTitle);
				holder.ivMenuIcon = (ImageView) convertView.findViewById(R.id.ivMenuIcon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is set below but stays hidden.
			holder.ivMenuIcon.setVisibility(View.INVISIBLE);

			holder.tvMenuTitle.setText(MENU[position]);
			holder.ivMenuIcon.setImageResource(MENU_ICON[position]);
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private class ViewHolder {
			private TextView tvMenuTitle;
			private ImageView ivMenuIcon;
		}
	}

	/**
	 * Single-method callback for a host that can show the store.
	 */
	public interface MainStoreCallback {
		public void showStore();
	}
}
