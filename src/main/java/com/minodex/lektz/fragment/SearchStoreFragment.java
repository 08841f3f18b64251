/*
 * Runs a store book search from a text field placed in the activity's action bar and lists the
 * matching books below it. Each edit of that field, or the IME Done action once the bar is rebuilt
 * on reshow, starts a HomeCategoryAsync. That task reads the text into keyword, fetches results
 * from LektzService off the UI thread, then swaps them into bookList and a fresh ListBookAdapter.
 * Both adapters and both item click listeners index the shared bookList by position, and that list
 * is only replaced in onPostExecute, on the UI thread. Picking a book hides this fragment, adds a
 * BookDetailFragment over it and swaps the action bar; onHiddenChanged rebuilds the search bar
 * when the fragment is shown again.
 */
package com.minodex.lektz.fragment;

import minodex.lektzlite.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.bean.SliderDetailBean;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchStoreFragment extends Fragment {

	private TextView emptyView;
	private TextView tvTitle;
	private GridView gvBooks;
	private ListView lvBooks;
	protected static final int LENGTH = 0;
	private View ivBack, ivMenu, ivSearch;
	private RelativeLayout rlSearch;
	private EditText etSearch;
	private RelativeLayout rlMain;
	/**
	 * Current results; starts empty and is replaced as a whole by each finished search, never
	 * edited in place.
	 */
	private ArrayList<BookDetailBean> bookList = new ArrayList<BookDetailBean>();
	private SliderDetailBean sliderDetailBean;
	private String categoryGroup;
	private String storeId;
	private String subCategoryId,subcategoryName;
	/**
	 * Last searched text, captured in HomeCategoryAsync.onPreExecute and written back into the
	 * rebuilt search field by onHiddenChanged.
	 */
	public String keyword;
	/**
	 * Only logged and passed unchanged to BookDetailFragment under "from"; nothing in this class
	 * assigns it, so it stays 0 here.
	 */
	private int from;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}	

	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i("onHiddenChanged", from+" "+hidden);
		if (!hidden) {
			LayoutInflater mInflater = (LayoutInflater) getActivity()
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			View customView = mInflater.inflate(R.layout.actionbar_main, null);

			ivBack = (ImageView) customView.findViewById(R.id.ivBack);
			ivBack.setVisibility(View.GONE);
			ivMenu = (ImageView) customView.findViewById(R.id.ivMenu);
			ivMenu.setVisibility(View.INVISIBLE);
			tvTitle = (TextView) customView.findViewById(R.id.tvTitle);
			etSearch = (EditText) customView.findViewById(R.id.etSearch);
			// Restores the last searched text; this newly inflated field has no TextWatcher, so
			// setting its text does not start a search.
			etSearch.setText(keyword);
			etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					
					// The rebuilt field searches only on the IME Done action; returning false
					// leaves the action unconsumed, so the editor's own handling still runs.
					if(actionId == EditorInfo.IME_ACTION_DONE) {
						new HomeCategoryAsync().execute();
					}
					
					return false;
				}
			});
			ivSearch = (ImageView) customView.findViewById(R.id.ivSearch);
			rlSearch = (RelativeLayout) customView.findViewById(R.id.rlSearch);
			rlMain = (RelativeLayout) customView.findViewById(R.id.rlMain);

			// Up, home and title are switched off before the custom view is installed, and up is
			// switched back on afterwards, leaving the custom view plus the up affordance.
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
			getActivity().getActionBar().setDisplayShowHomeEnabled(false);
			getActivity().getActionBar().setDisplayShowTitleEnabled(false);

			getActivity().getActionBar().setCustomView(customView);
			getActivity().getActionBar().setDisplayShowCustomEnabled(true);
			getActivity().getActionBar().setHomeButtonEnabled(true);

			tvTitle.setText("Store Search");
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
			rlSearch.setVisibility(View.VISIBLE);
			// The search box is shown and the main title row hidden, so the bar works as a search
			// field.
			rlMain.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home_category,
				null);
		// Replaces the process-wide default uncaught-exception handler with one bound to this
		// activity, each time the view is created.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
		// initUI must run first, because uiActions attaches listeners to the grid and list that
		// initUI looks up.
		initUI(rootView);
		uiActions();
		return rootView;
	}

	private void initUI(View rootView) {
		gvBooks = (GridView) rootView.findViewById(R.id.gvBooks);
		lvBooks = (ListView) rootView.findViewById(R.id.lvBooks);
		emptyView = (TextView) rootView.findViewById(R.id.emptyView);

		LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View customView = mInflater.inflate(R.layout.actionbar_main, null);

		ivBack = (ImageView) customView.findViewById(R.id.ivBack);
		ivBack.setVisibility(View.GONE);
		ivMenu = (ImageView) customView.findViewById(R.id.ivMenu);
		ivMenu.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) customView.findViewById(R.id.tvTitle);
		etSearch = (EditText) customView.findViewById(R.id.etSearch);
		etSearch.setFocusable(true);
		etSearch.setFocusableInTouchMode(true);
		// The grid starts hidden; results are shown through lvBooks by HomeCategoryAsync.
		gvBooks.setVisibility(View.INVISIBLE);
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every change, deletions included, so each keystroke starts its own
				// search; tasks started with execute run one after another on a single background
				// thread, and each onPostExecute replaces the list in turn.
				new HomeCategoryAsync().execute();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		ivSearch = (ImageView) customView.findViewById(R.id.ivSearch);
		rlSearch = (RelativeLayout) customView.findViewById(R.id.rlSearch);
		rlMain = (RelativeLayout) customView.findViewById(R.id.rlMain);

		getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
		getActivity().getActionBar().setDisplayShowHomeEnabled(false);
		getActivity().getActionBar().setDisplayShowTitleEnabled(false);

		getActivity().getActionBar().setCustomView(customView);
		getActivity().getActionBar().setDisplayShowCustomEnabled(true);
		getActivity().getActionBar().setHomeButtonEnabled(true);

		tvTitle.setText("Store Search");
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		rlSearch.setVisibility(View.VISIBLE);
		rlMain.setVisibility(View.INVISIBLE);

		// Column table: tablet 8 in landscape and 5 in portrait, phone 5 and 3; GridBookAdapter
		// repeats the same table to size its thumbnails, so the two must change together.
		if (Common.isTablet(getActivity())) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				gvBooks.setNumColumns(8);
			} else {
				gvBooks.setNumColumns(5);
			}
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				gvBooks.setNumColumns(5);
			} else {
				gvBooks.setNumColumns(3);
			}
		}

	}

	private void uiActions() {
		gvBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position maps straight into bookList because the adapters read that same list
				// in the same order.
				openBook(bookList.get(position));
			}
		});
		
		lvBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openBook(bookList.get(position));
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Applies the same column table as initUI after a configuration change, so an orientation
		// switch updates the grid.
		if (Common.isTablet(getActivity())) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				gvBooks.setNumColumns(8);
			} else {
				gvBooks.setNumColumns(5);
			}
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				gvBooks.setNumColumns(5);
			} else {
				gvBooks.setNumColumns(3);
			}
		}
	}

	/**
	 * Grid cell adapter over bookList; getItem returns null and getItemId 0, so book data is read
	 * from bookList by position.
	 */
	private class GridBookAdapter extends BaseAdapter {

		public class ViewHolder {
			private TextView tvBookName;
			private TextView tvAuthor;
			private RelativeLayout bookContainer;
			private ImageView ivThumbnail;
		}

		@Override
		public int getCount() {
			return bookList.size();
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

			final ViewHolder holder;
			// A fresh cell gets a new ViewHolder stored in its tag, while a recycled cell gets its
			// holder back from that tag.
			if (convertView == null) {

				LayoutInflater mInflater = (LayoutInflater) getActivity()
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.view_grid_book, null);
				holder = new ViewHolder();
				holder.bookContainer = (RelativeLayout) convertView
						.findViewById(R.id.bookContainer);
				holder.tvBookName = (TextView) convertView
						.findViewById(R.id.tvBookName);

				holder.tvAuthor = (TextView) convertView
						.findViewById(R.id.tvAuthor);
				holder.ivThumbnail = (ImageView) convertView
						.findViewById(R.id.ivThumbnail);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.bookContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), "Click ", Toast.LENGTH_LONG)
							.show();
				}
			});

			holder.tvBookName.setText(bookList.get(position).getBookName());
			holder.tvAuthor.setText(bookList.get(position).getAuthor());

			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			// Must match the column count chosen in initUI, so that each thumbnail takes one
			// column's share of the screen width.
			float windowWidth = 3.0f;

			if (Common.isTablet(getActivity())) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					windowWidth = 8.0f;
				} else {
					windowWidth = 5.0f;
				}
			} else {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					windowWidth = 5.0f;
				} else {
					windowWidth = 3.0f;
				}
			}

			RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) holder.ivThumbnail.getLayoutParams();
			// Width is the screen width divided by the column count and height adds a quarter, a
			// 4:5 cover; e.g. a 1080 px portrait phone gives 1080/3 = 360 wide and 360 + 90 = 450
			// high.
			rlParams.width = (int) (size.x / windowWidth);
			rlParams.height = rlParams.width + (rlParams.width / 4);
			holder.ivThumbnail.setLayoutParams(rlParams);

			String url = bookList.get(position).getThumbnailUrl();
			// A null URL skips loading, an empty one shows the no_book drawable, and any other URL
			// goes through AELUtil.encodeURL before Picasso loads it.
			if (url != null) {
				if (url.length() > 0) {
					Picasso.with(getActivity())
							.load(AELUtil.encodeURL(url))
							.into(holder.ivThumbnail);
				} else {
					Picasso.with(getActivity()).load(R.drawable.no_book).into(holder.ivThumbnail);
				}
			}

			return convertView;
		}
	}


	/**
	 * List row adapter over bookList that renders the title, author, format icon, price text and
	 * star rating of each book.
	 */
	private class ListBookAdapter extends BaseAdapter {

		public class ViewHolder {
			private TextView tvBookName, tvDiscount, tvPrice, tvAuthor,
					tvOrgPrice;
			private Spinner spinnerMenu;
			private ImageView ivThumbnail, ivBookType, ivRating;
		}

		@Override
		public int getCount() {
			return bookList.size();
		}

		/**
		 * Holds the menu layout of the most recently bound row; each row's menu is hidden right
		 * after inflation.
		 */
		private RelativeLayout layoutOptionMenu;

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
			BookDetailBean bookDetailBean = bookList.get(position);

			LayoutInflater mInflater = (LayoutInflater) getActivity()
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// Inflates a new row on every call rather than reusing convertView, so every row
			// starts from the layout's default visibility and images.
			convertView = mInflater.inflate(R.layout.view_list_book, null);

			final ViewHolder holder = new ViewHolder();
			holder.tvBookName = (TextView) convertView
					.findViewById(R.id.tvBookName);
			holder.tvDiscount = (TextView) convertView
					.findViewById(R.id.tvDiscount);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvOrgPrice = (TextView) convertView
					.findViewById(R.id.tvOrgPrice);
			layoutOptionMenu = (RelativeLayout) convertView
					.findViewById(R.id.layoutMenu);
			layoutOptionMenu.setVisibility(View.INVISIBLE);
			holder.spinnerMenu = (Spinner) convertView
					.findViewById(R.id.optionMenuSpinner);

			// Strikes through the original price, which is made visible only when a discount
			// applies.
			holder.tvOrgPrice.setPaintFlags(holder.tvOrgPrice.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tvAuthor = (TextView) convertView
					.findViewById(R.id.tvAuthor);
			holder.ivThumbnail = (ImageView) convertView
					.findViewById(R.id.ivThumbnail);
			holder.ivBookType = (ImageView) convertView
					.findViewById(R.id.IVBookType);
			holder.ivRating = (ImageView) convertView
					.findViewById(R.id.ivRating);
			convertView.setTag(holder);

			String currency;
			holder.tvBookName.setText(bookDetailBean.getBookName());

			holder.tvAuthor.setText(bookDetailBean.getAuthor());
			Log.i("", "HCF 1485 " + bookList.get(position).getBookType());
			// Only a "collection" type, in any case, gets the collection icon; every other type,
			// "free" included, gets the epub icon.
			if (bookList.get(position).getBookType()
					.equalsIgnoreCase("collection")) {
				holder.ivBookType.setImageResource(R.drawable.green_collection);
			} else {
				holder.ivBookType.setImageResource(R.drawable.green_epub);
			}

			currency = bookList.get(position).getCurrency();

			String sCurrency = "";
			try {
				// Prices are filled only when an original amount exists and the book is for sale;
				// an exception here, such as one from a null currency, is printed and the row
				// keeps the layout's price text.
				if (bookList.get(position).getOrgBookAmount() != null
						&& !bookList.get(position).getOrgBookAmount()
								.equals("")) {
					if (!bookList.get(position).getAction()
							.equalsIgnoreCase("not_for_sale")) {

						// A currency code not listed here leaves the prefix empty, so the bare
						// amount is shown.
						if (currency.equals("dollar")) {
							sCurrency = "USD ";
						} else if (currency.equals("inr")) {
							sCurrency = "र ";
						} else if (currency.equals("euro")) {
							sCurrency = "EURO ";
						} else if (currency.equals("pound")) {
							sCurrency = "GBP ";
						}

						// Equal amounts mean no discount and a single price; otherwise, e.g.
						// amount 80, original 100 and discount 20 in dollars show "USD 80", a
						// struck "USD 100" and "(20% off)".
						if (bookList
								.get(position)
								.getOrgBookAmount()
								.equals(bookList.get(position).getBookAmount())) {
							holder.tvPrice
									.setText(sCurrency
											+ bookList.get(position)
													.getOrgBookAmount());
							holder.tvPrice.setVisibility(View.VISIBLE);
						} else {
							holder.tvPrice.setVisibility(View.VISIBLE);
							holder.tvOrgPrice.setVisibility(View.VISIBLE);
							holder.tvDiscount.setVisibility(View.VISIBLE);
							holder.tvPrice
									.setText(sCurrency
											+ bookList.get(position)
													.getBookAmount());
							holder.tvOrgPrice
									.setText(sCurrency
											+ bookList.get(position)
													.getOrgBookAmount());
							holder.tvDiscount.setText("("
									+ bookList.get(position).getDiscount()
									+ "% off)");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// These status labels run after the price block and override its text; the "free"
			// check below runs last, so a free book shows "Free" whatever its action.
			if (bookList.get(position).getAction().equals("not_for_sale")) {
				holder.tvPrice.setText("Not For Sale");
			} else if (bookList.get(position).getAction()
					.equals("not_launched_yet")) {
				holder.tvPrice.setText("Not Launched Yet");
			}

			if (bookList.get(position).getBookType() != null
					&& bookList.get(position).getBookType().equals("free")) {
				holder.tvPrice.setText("Free");
			}

			String url = bookDetailBean.getThumbnailUrl();
			if (url != null) {
				if (url.length() > 0) {
					Picasso.with(getActivity())
							.load(AELUtil.encodeURL(url))
							.into(holder.ivThumbnail);
				} else {
					Picasso.with(getActivity()).load(R.drawable.no_book).into(holder.ivThumbnail);
				}
			}

			// Any fractional part rounds the rating to the next half star
			double starRating = 0;
			int rating[] = { 0, 0 };
			// The string "null" or an empty rating leaves starRating at 0; otherwise "3.2" splits
			// into 3 and 2 and gives 3.5, while "4" and "4.0" both give 4.
			if (!bookList.get(position).getRating().equals("null")
					&& !bookList.get(position).getRating().isEmpty()) {
				String[] arrRating = (String.valueOf(bookList.get(position)
						.getRating())).split("\\.");

				rating[0] = Integer.parseInt(arrRating[0]);
				rating[1] = arrRating.length > 1 ? Integer.parseInt(arrRating[1]) : 0;
				if (rating[1] > 0) {
					starRating = rating[0] + 0.5;
				} else {
					starRating = rating[0];
				}
			}
			// Ratings "null", "0" and empty get rt_0; any other value is matched against half-star
			// steps up to 5, and one that matches none, such as "0.0" or "6", keeps the layout's
			// image.
			if (!bookList.get(position).getRating().equals("null")
					&& !bookList.get(position).getRating().equals("0")
					&& !bookList.get(position).getRating().isEmpty()) {
				if (starRating == 0.5)
					holder.ivRating.setImageResource(R.drawable.rt_0_5);
				else if (starRating == 1)
					holder.ivRating.setImageResource(R.drawable.rt_1);
				else if (starRating == 1.5)
					holder.ivRating.setImageResource(R.drawable.rt_1_5);
				else if (starRating == 2)
					holder.ivRating.setImageResource(R.drawable.rt_2);
				else if (starRating == 2.5)
					holder.ivRating.setImageResource(R.drawable.rt_2_5);
				else if (starRating == 3)
					holder.ivRating.setImageResource(R.drawable.rt_3);
				else if (starRating == 3.5)
					holder.ivRating.setImageResource(R.drawable.rt_3_5);
				else if (starRating == 4)
					holder.ivRating.setImageResource(R.drawable.rt_4);
				else if (starRating == 4.5)
					holder.ivRating.setImageResource(R.drawable.rt_4_5);
				else if (starRating == 5) {
					holder.ivRating.setImageResource(R.drawable.rt_5);
				}
			} else {
				holder.ivRating.setImageResource(R.drawable.rt_0);
			}

			return convertView;
		}

	}

	/**
	 * The detail screen receives the book, the subcategory name and from as its arguments.
	 */
	private void openBook(BookDetailBean bookDetailBean) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("bookDetailBean", bookDetailBean);
		bundle.putString("subcat", subcategoryName);
		bundle.putInt("from", from);
		Log.i("openBook", ""+from);
		BookDetailFragment fragment = new BookDetailFragment();
		fragment.setArguments(bundle);
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		// Hiding rather than replacing keeps this fragment and its results alive underneath, so
		// showing it again triggers onHiddenChanged instead of recreating its view.
		transaction.hide(this);
		transaction.add(R.id.container, fragment).commit();

		LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Swaps the search bar for the plain action_bar layout shown over the detail screen.
		View customView = mInflater.inflate(R.layout.action_bar, null);
		ivMenu = (ImageView) customView.findViewById(R.id.ivMenu);
		ivMenu.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) customView.findViewById(R.id.tvTitle);

		getActivity().getActionBar().setDisplayShowHomeEnabled(false);
		getActivity().getActionBar().setDisplayShowTitleEnabled(false);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		getActivity().getActionBar().setCustomView(customView);
		getActivity().getActionBar().setDisplayShowCustomEnabled(true);

		// The title is the selected store's name plus " Store" when Common.selectedStore is set,
		// otherwise the book's name.
		if(Common.selectedStore != null){
			tvTitle.setText(Common.selectedStore.getName()+" Store");
		}else{
			tvTitle.setText(bookDetailBean.getBookName());
		}
		
	}

	/**
	 * One search run; a new instance is created for each trigger because an AsyncTask can execute
	 * only once.
	 */
	private class HomeCategoryAsync extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;
		private ArrayList<BookDetailBean> searchResult;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Read on the UI thread before doInBackground, so the background step never touches
			// the view.
			keyword = etSearch.getText().toString();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The results are kept here and swapped into bookList on the UI thread, together with
			// the new adapter, so the adapters and click listeners never see a half-applied list.
			searchResult = LektzService.getBooksForSearch(keyword, "", "");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			bookList = searchResult;
			Log.i("HomeCategoryAsync", ""+bookList.size());
			// A non-empty result shows the list and hides the empty message; an empty one still
			// installs an adapter over the empty list so the old rows disappear, then shows
			// emptyView.
			if (bookList.size() > 0) {
				emptyView.setVisibility(View.INVISIBLE);
				lvBooks.setVisibility(ListView.VISIBLE);
				lvBooks.setAdapter(new ListBookAdapter());
				new ListBookAdapter().notifyDataSetChanged();
				lvBooks.invalidate();
				gvBooks.invalidate();
			} else {
				lvBooks.setAdapter(new ListBookAdapter());
				new ListBookAdapter().notifyDataSetChanged();
				emptyView.setVisibility(View.VISIBLE);
				lvBooks.setVisibility(ListView.INVISIBLE);
			}

		}
	}

	public interface HomeCategoryCallback {
		public void showBookDetail(BookDetailBean bookListBean);
	}

}
