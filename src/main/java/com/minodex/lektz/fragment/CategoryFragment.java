/*
 * Lists the categories of the selected store, or the top-level categories when no store is
 * selected, and opens a category's books when it is tapped. CategoryAsync loads the category list
 * and slider data off the UI thread, hands the sliders to Common.mainStoreFragment and installs
 * CategoryAdatper. That adapter reads the same category field the click listener indexes by
 * position. A tap starts CategoryBooksAsync, which fetches that category's books and then opens
 * SubCategoryActivity with them. The host activity must implement CategoryCallback.
 */
package com.minodex.lektz.fragment;

import minodex.lektzlite.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.minodex.lektz.activity.MainActivity;
import com.minodex.lektz.activity.StoreSearchActivity;
import com.minodex.lektz.activity.SubCategoryActivity;
import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.bean.CategoryBean;
import com.minodex.lektz.bean.HomePageContentBean;
import com.minodex.lektz.bean.SliderDetailBean;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {

	/**
	 * Shared by the adapter, the click listener and CategoryAsync, which replaces it. Rows and
	 * positions match because all three read this one field.
	 */
	ArrayList<CategoryBean> category = new ArrayList<>();
	private ArrayList<SliderDetailBean> sliderDetails;
	private ListView lvCategory;
	private CategoryCallback callback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement CategoryCallback.
		callback = (CategoryCallback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_category, null);
		// Replaces the default handler for uncaught exceptions on every thread in the process, and
		// does so each time the view is created.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));

		// initUI must run first because uiActions sets its listener on lvCategory.
		initUI(v);
		uiActions();

		Log.i("onCreateView CategoryFragment ", LektzService.subcategories.size() + "");

		// A new load starts every time the view is created.
		CategoryAsync categoryTask = new CategoryAsync();
		categoryTask.execute();

		// Without this call, the options menu callbacks below are not invoked for this fragment.
		setHasOptionsMenu(true);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		getActivity().getMenuInflater().inflate(R.menu.menu_categorystore, menu);
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {

		Intent intent;

		switch (menu.getItemId()) {

			case R.id.searchStore:

				intent = new Intent(getActivity(), StoreSearchActivity.class);
				startActivity(intent);
				return true;

			case R.id.library:

				intent = new Intent(getActivity(), MainActivity.class);
				startActivity(intent);
				// Finishing the host after starting MainActivity removes the store screen from the
				// back stack.
				getActivity().finish();
				return true;

			default:
				return super.onOptionsItemSelected(menu);
		}

	}

	private void initUI(View v) {
		lvCategory = v.findViewById(R.id.lvCategory);
	}

	private void uiActions() {

		lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// getItem returns null, so the bean is read from the category list at the tapped
				// position.
				CategoryBean cb = category.get(position);
				try {
					CategoryBooksAsync category = new CategoryBooksAsync(cb);

					category.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	private class CategoryAsync extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
			progress = new ProgressDialog(getActivity());
			progress.setMessage("Loading ...");
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... param) {

			// The static LektzService methods below read the context the constructor stores.
			new LektzService(getActivity());
			// With a selected store its categories and the sliders of its store page are loaded.
			if (Common.selectedStore != null) {
				category = LektzService.getCategory();
				sliderDetails = LektzService.getStorePageContent().getSliderDetails();
			} else {
				// use the cached category list unless the store has changed
				if (!Common.BOOL_DBSTORE_CHANGE && AELUtil.getPreference(getActivity(),"BOOL_DBSTORE_CategoryList",false)) {
					// The cached text must have Output.Result.Status equal to success, ignoring
					// case, and an Output.Categories array of objects with CategoryId,
					// CategoryName and CategoryGroup. Book counts are not restored from the cache.
					try {

						Log.v("DBSTORE_boolean ", "265 " + Common.BOOL_DBSTORE_CHANGE);

						final String dbstoreOldCategories = AELUtil.getPreference(getActivity(), "STRING_DBSTORE_CategoryList", "");
						final JSONObject jsonObject = new JSONObject(dbstoreOldCategories);
						final JSONObject jsonOutput = jsonObject.getJSONObject("Output");
						final JSONObject jsonResult = jsonOutput.getJSONObject("Result");
						final String status = jsonResult.getString("Status");

						// When the status is anything else, category and sliderDetails keep their
						// earlier values.
						if (status.equalsIgnoreCase("success")) {

							final JSONArray jsonArray = jsonOutput.getJSONArray("Categories");

							category = new ArrayList<>();
							for (int i = 0; i < jsonArray.length(); i++) {
								CategoryBean cb = new CategoryBean();
								cb.setCategoryId(jsonArray.getJSONObject(i).getString("CategoryId"));
								cb.setCategoryName(jsonArray.getJSONObject(i).getString("CategoryName"));
								cb.setCategoryGroup(jsonArray.getJSONObject(i).getString("CategoryGroup"));

								// Appends to the list created for this run.
								category.add(cb);
							}

							final HomePageContentBean homePageContent = LektzService.getHomePageContent();
							sliderDetails = homePageContent.getSliderDetails();
						}

					} catch (Exception ex) {
						// Any parse error, such as missing keys or malformed JSON, falls back to
						// the same network lists used when there is no cache.
						category = LektzService.getTopCategory();
						final HomePageContentBean homePageContent = LektzService.getHomePageContent();
						sliderDetails = homePageContent.getSliderDetails();
						ex.printStackTrace();

					}
				} else {
					Log.v("DBSTORE_boolean ", "257 " + Common.BOOL_DBSTORE_CHANGE);
					category = LektzService.getTopCategory();
					final HomePageContentBean homePageContent = LektzService.getHomePageContent();
					sliderDetails = homePageContent.getSliderDetails();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}

			// Common.mainStoreFragment must be set before this runs.
			Common.mainStoreFragment.setSliderTabData(sliderDetails);
			// A fresh adapter is set each time, so the list shows whatever category holds now.
			if (lvCategory != null) {
				CategoryAdatper cb = new CategoryAdatper();
				lvCategory.setAdapter(cb);
			}
		}
	}

	private class CategoryAdatper extends BaseAdapter {

		@Override
		public int getCount() {
			return category.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Each row is inflated once and its views are cached in a ViewHolder tag, so reused
			// rows only get new text.
			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.view_category_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvCategoryTitle = convertView.findViewById(R.id.tvCategoryTitle);
				viewHolder.tvBookCount = convertView.findViewById(R.id.tvBookCount);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tvCategoryTitle.setText(category.get(position).getCategoryName());
			viewHolder.tvBookCount.setText(category.get(position).getBooksCount());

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
			private TextView tvCategoryTitle;
			private TextView tvBookCount;
		}
	}

	/**
	 * This is the contract the host activity must implement, since onAttach casts the activity to
	 * it.
	 */
	public interface CategoryCallback {
		void showHomeIndividualCategory(SliderDetailBean sliderDetails, String id, int value, String name, String categoryGroup);
	}

	private class CategoryBooksAsync extends AsyncTask<Void, Void, Void> {
		String count;
		private SliderDetailBean sliderDetailBean = new SliderDetailBean();
		private ArrayList<BookDetailBean> bookDetailBean = new ArrayList<>();
		private ProgressDialog progress;
		/**
		 * Read from the UserId preference, with 0 passed as the default, when the task is
		 * constructed.
		 */
		String user_id = String.valueOf(AELUtil.getPreference(getActivity(), "UserId", 0));
		String categoryGroup;

		public CategoryBooksAsync(CategoryBean cb) {
			sliderDetailBean.setId(cb.getCategoryId());
			sliderDetailBean.setSliderName(cb.getCategoryName());

			count = cb.getBooksCount();
			categoryGroup = cb.getCategoryGroup();

			// The dialog is built here, on the UI thread where the click listener creates the
			// task, and is only shown in onPreExecute.
			progress = new ProgressDialog(getActivity());
			progress.setMessage("Loading...");
			progress.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// When a store is selected, its user id is passed as the store argument; otherwise an
			// empty string is passed, with the other arguments unchanged.
			if (Common.selectedStore != null) {
				Log.i("", "category IF");

				bookDetailBean = new LektzService(getActivity()).getBooksInCategory(sliderDetailBean.getId(), categoryGroup, Common.selectedStore.getUserId(),
					"1", count, user_id);

			} else {
				Log.i("", "category ELSE");
				bookDetailBean = new LektzService(getActivity()).getBooksInCategory(sliderDetailBean.getId(), categoryGroup, "", "1", count, user_id);

			}

			Log.i("free", bookDetailBean.size() + "");

			// The fetched books travel inside the bean that is passed to SubCategoryActivity.
			sliderDetailBean.setSliderBooks(bookDetailBean);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			if (progress.isShowing()) {

				progress.dismiss();
			}

			Intent in = new Intent(getActivity(), SubCategoryActivity.class);
			in.putExtra("subcat", sliderDetailBean.getSliderName());
			in.putExtra("subcatid", sliderDetailBean.getId());
			in.putExtra("categoryGroup", categoryGroup);
			// The bean can be put as an extra only because its class is Serializable or
			// Parcelable.
			in.putExtra("sliderDetailBean", sliderDetailBean);

			Log.i("passed sub", sliderDetailBean.getSliderName());

			startActivity(in);

		}
	}
}
