/*
 * Shows the subcategories held in LektzService.subcategories as a list and, on a tap, fetches that
 * category's books in the background. When the service then reports sub-subcategories it opens
 * levelSubCategoryActivity; otherwise it hands the books to the host activity through
 * SubCategoryCallback. The list view, adapter, data list and context are static, so the one shared
 * adapter draws from whatever categories and mcontext hold at the time. onAttach requires the host
 * activity to implement SubCategoryCallback, and onCreateView must set mcontext before any row is
 * inflated.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.minodex.lektz.activity.levelSubCategoryActivity;
import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.bean.CategoryBean;
import com.minodex.lektz.bean.SliderDetailBean;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;

import java.util.ArrayList;

public class SubCategorySliderFragment extends Fragment {
	/**
	 * Static so the static adapter and the async tasks can reach the list; it is set in initUI and
	 * cleared in onDestroyView.
	 */
	public static ListView lvCategory;
	/**
	 * One adapter is shared by every instance; it holds no data of its own and reads the static
	 * categories and mcontext on every call.
	 */
	public static CategoryAdatper newAdatper = new CategoryAdatper();
	public static ArrayList<CategoryBean> categories;
	public static Context mcontext;
	private SubCategoryCallback categoryCallback;
	public boolean subCategoryBoolean;

	static {
		categories = new ArrayList<CategoryBean>();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host does not implement SubCategoryCallback;
		// the callback is used later in CategoryBooksAsync.onPostExecute.
		categoryCallback = (SubCategoryCallback) activity;
	}

	// Callback implemented by the host activity to show a single category
	public interface SubCategoryCallback {
		void showHomeIndividualCategory(SliderDetailBean sliderDetail, String storeId, int from, String categoryname,
				String categoryId);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_category, container, false);
		// Replaces the process-wide default handler each time a view is created.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
		mcontext = getActivity();
		initUI(v);
		// uiActions needs lvCategory, so initUI must run first.
		uiActions();

		Log.i("", "SCSF 63 : " + LektzService.subcategories.size());
		Log.i("", "SCSF 64 : " + LektzService.subSubCategories.size());
		// Points at the service's own list instead of copying it, so later changes to that list
		// show after notifyDataSetChanged.
		categories = LektzService.subcategories;

		categories.size();

		if (lvCategory != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						lvCategory.setAdapter(newAdatper);
						newAdatper.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
			});
		}
		setHasOptionsMenu(true);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A newer copy may already hold the shared fields; only this copy's are cleared.
		if (mcontext == getActivity()) {
			if (lvCategory != null) {
				lvCategory.setAdapter(null);
			}
			lvCategory = null;
			mcontext = null;
		}
	}

	private void initUI(View v) {
		lvCategory = (ListView) v.findViewById(R.id.lvCategory);
	}

	private void uiActions() {
		lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same static list the adapter drew the rows from, so a tap
				// maps to the row shown.
				CategoryBean select = categories.get(position);
				try {
					// Each tap starts its own task, so two quick taps start two fetches.
					new CategoryBooksAsync(select).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static class CategoryAdatper extends BaseAdapter {

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// Inflating depends on mcontext, which onDestroyView may set to null.
				LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.view_category_item, null);

				holder = new ViewHolder();
				holder.tvCategoryTitle = (TextView) convertView.findViewById(R.id.tvCategoryTitle);
				holder.tvBookCount = (TextView) convertView.findViewById(R.id.tvBookCount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvCategoryTitle.setText(categories.get(position).getCategoryName());
			// getBooksCount yields a String (it is also stored in CategoryBooksAsync.count), so
			// setText shows it as text.
			holder.tvBookCount.setText(categories.get(position).getBooksCount());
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

		@Override
		public int getCount() {
			// The row count follows the static list; an empty list shows no rows.
			return categories.size();
		}
	}

	public class CategoryAsync extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;
		private ArrayList<CategoryBean> loaded;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The store's categories are loaded when Common.selectedStore is set, the top
			// categories otherwise.
			if (Common.selectedStore != null)
				loaded = LektzService.getCategory();
			else
				loaded = LektzService.getTopCategory();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Replaces the shared list, so later rows and taps read the loaded categories.
			categories = loaded;
			if (lvCategory != null) {
				// onPostExecute already runs on the UI thread, so this block runs at once.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						try {
							lvCategory.setAdapter(newAdatper);
							newAdatper.notifyDataSetChanged();
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}

	private class CategoryBooksAsync extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;
		/**
		 * Carries the category id, name and fetched books to the next screen.
		 */
		private SliderDetailBean sliderDetailBean = new SliderDetailBean();
		private ArrayList<BookDetailBean> bookDetailBean = new ArrayList<BookDetailBean>();
		private String count, categoryGroup;
		/**
		 * Read when the task is built; with no stored "UserId" the default 0 gives the string "0".
		 */
		String user_id = String.valueOf(AELUtil.getPreference(getActivity(), "UserId", 0));

		public CategoryBooksAsync(CategoryBean cbean) {
			sliderDetailBean.setId(cbean.getCategoryId());
			sliderDetailBean.setSliderName(cbean.getCategoryName());
			count = cbean.getBooksCount();
			categoryGroup = cbean.getCategoryGroup();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading...");
			// Not cancelable, so the user waits until the fetch finishes.
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (Common.selectedStore != null)
				bookDetailBean = LektzService.getBooksInSubCategory(sliderDetailBean.getId(), "",
						Common.selectedStore.getUserId(), "1", count, user_id);
			else
				bookDetailBean = LektzService.getBooksInSubCategory(sliderDetailBean.getId(), "", "", "1", count,
						user_id);

			// Any sub-subcategories open the next level in onPostExecute.
			if (LektzService.subSubCategories.size() > 0) {
				// This flag is a field of the fragment, set on the background thread and read and
				// reset in onPostExecute.
				subCategoryBoolean = true;
			}
			sliderDetailBean.setSliderBooks(bookDetailBean);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			try {
				if (subCategoryBoolean) {

					// Reset before leaving, so a later tap with no sub-subcategories takes the
					// callback path.
					subCategoryBoolean = false;
					Intent subCategory = new Intent(getActivity(), levelSubCategoryActivity.class);
					subCategory.putExtra("subcat", sliderDetailBean.getSliderName());
					subCategory.putExtra("subcatid", sliderDetailBean.getId());
					// levelSubCategoryFragment reads this extra back with getSerializable.
					subCategory.putExtra("sliderDetailBean", sliderDetailBean);
					startActivity(subCategory);
				} else {
					// No store id is passed, and Common.FROM_SUBCATEGORY marks where the request
					// came from.
					categoryCallback.showHomeIndividualCategory(sliderDetailBean, "", Common.FROM_SUBCATEGORY,
							sliderDetailBean.getSliderName(), sliderDetailBean.getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
