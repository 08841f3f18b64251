/*
 * Shows one page of store books and lets the user filter them, buy them, add free ones to the
 * library and fetch samples. HomeCategoryAsync loads the books into bookList, choosing the query
 * by the "from" argument, and both the ListView and the GridView read bookList by field.
 * Common.viewType picks which of the two is visible. A locked drawer lists the rows of
 * LektzService.SortList; checked boxes and the chosen radio build filter strings that filterMethod
 * sends back to the service. Buy and Add to Library park the book in LoginActivity statics when
 * the user is logged out, and onResume resumes the action after login. A sample download runs
 * Filepathcheck, then SyncAsynTask, then startDownloadProcess, with syncProgressDialog shared
 * along that chain.
 */
package com.minodex.lektz.fragment;

import minodex.lektzlite.R;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.minodex.lektz.activity.BillingDetailsActivity;
import com.minodex.lektz.activity.LoginActivity;
import com.minodex.lektz.activity.MainActivity;
import com.minodex.lektz.activity.StoreSearchActivity;
import com.minodex.lektz.activity.SubCategoryActivity;
import com.minodex.lektz.asyntask.DownloadHomeAsyncTask;
import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.bean.SliderDetailBean;
import com.minodex.lektz.bean.StoreFilterBean;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The host activity must implement HomeCategoryCallback, because onAttach casts it. The arguments
 * bundle must carry sliderDetailBean, subcat, categoryGroup, subcatid and from before the fragment
 * is attached.
 */
public class HomeCategoryFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Used as a list index, so startDownloadProcess always hands the download task the first book
     * in Common.arrayListDownloadedBooks.
     */
    private static final int LENGTH = 0;
    /**
     * Row whose spinner last fired. onResume pairs it with freeStoreLoginBookId to finish an Add
     * to Library that was interrupted by login.
     */
    int listItemPosition = 0;
    /**
     * Static, so it is shared by every instance. It holds the free book id parked by the
     * logged-out Add to Library path.
     */
    private static String freeStoreLoginBookId;
    View rootView;
    /**
     * Static and reassigned by initUI and by startDownloadProcess, so it points at the footer of
     * whichever view set it last.
     */
    public static RelativeLayout rlFooter;
    /**
     * Static list that dismissProcessDialog empties.
     */
    public static ArrayList<Object> arrayLibraryBean = new ArrayList<Object>();
    /**
     * When true, MenuAdapter hides every drawer row it builds.
     */
    public static boolean filterBoolean = false;
    ProgressDialog progressDialog, syncProgressDialog;
    private ProgressBar mDownloadProgress;
    private TextView mDownloadPercent, mDownloadCount;
    DownloadHomeAsyncTask downloadAsyncTask;
    /**
     * Set to true once CancelDownloadProcess has cancelled a running task.
     */
    public boolean flag;
    String language_position = "";
    ArrayAdapter<String> dataAdapter;
    String price_position = "";
    String age_position = "";
    String b_user_id = "";
    /**
     * Ids checked in the drawer, each tagged with a two-letter suffix by type: "ln" for language,
     * "pr" for price, "ag" for age. For example, language id 12 is stored as "12ln".
     */
    ArrayList<String> al = new ArrayList<String>();
    /**
     * Copy of the deduplicated ids that the Filter button walks through. onPostExecute in
     * filterMethod empties it after each query.
     */
    ArrayList<String> lt = new ArrayList<String>();
    /**
     * Drawer positions whose checkboxes are ticked, so rows rebuilt by MenuAdapter can restore
     * their check state.
     */
    ArrayList<Integer> posArray = new ArrayList<Integer>();
    /**
     * Removes duplicate tagged ids before they are copied into lt.
     */
    HashSet<String> hs = new HashSet<String>();
    int positionSlider = 0;
    String sortValue = "";
    /**
     * Id of the sort radio last clicked. It is sent as the sort argument of
     * getBooksInCategorySort, and Clear resets it to empty.
     */
    String sort_position = "";
    private TextView tvTitle;
    private View ivStore;
    private View ivSearch;
    private View ivMenu;
    private String categoryGroup;
    /**
     * Needs onCreateView to have run, so that rootView and the progress views exist.
     * Common.arrayListDownloadedBooks must also be non-empty, or get(0) throws
     * IndexOutOfBoundsException. The task runs on the thread-pool executor so it does not queue
     * behind other AsyncTasks.
     */
    public void startDownloadProcess(Context context, HomeCategoryFragment hcFragment) {
        rlFooter = (RelativeLayout) rootView.findViewById(R.id.rlFooter);
        rlFooter.setVisibility(View.VISIBLE);
        mDownloadCount.setVisibility(View.VISIBLE);
        mDownloadPercent.setVisibility(View.VISIBLE);
        mDownloadProgress.setVisibility(View.VISIBLE);
        downloadAsyncTask = new DownloadHomeAsyncTask(context, hcFragment);
        downloadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Common.arrayListDownloadedBooks.get(LENGTH));
    }

    /**
     * Acts only on a task whose status is RUNNING. A pending or finished task, or no task at all,
     * leaves the footer views as they are.
     */
    public void CancelDownloadProcess() {
        if (downloadAsyncTask != null) {
            if (downloadAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                downloadAsyncTask.cancel(true);
                rlFooter.setVisibility(View.GONE);
                mDownloadCount.setVisibility(View.GONE);
                mDownloadPercent.setVisibility(View.GONE);
                mDownloadProgress.setVisibility(View.GONE);
                flag = true;
            }
        }
    }
    /**
     * Empties the static arrayLibraryBean even when no dialog is showing.
     */
    public void dismissProcessDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        arrayLibraryBean.clear();
    }
    /**
     * Accessors that let the download task drive the footer progress views.
     */
    public ProgressBar getPbDownload() {
        return mDownloadProgress;
    }

    public TextView getDownloadPercent() {
        return mDownloadPercent;
    }

    public TextView getDownloadCount() {
        return mDownloadCount;
    }

    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.wtf("HCF", "HomeCategory Fragment ");
        rootView = inflater.inflate(R.layout.fragment_home_category, null);
        // Replaces the handler for uncaught exceptions on every thread of the process, not only
        // for this fragment.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
        // A user id that was never stored reads as 0, giving the string "0".
        b_user_id = String.valueOf(AELUtil.getPreference(getActivity(), "UserId", 0));
        initUI(rootView);
        uiActions();
        Log.i("HomeCategoryFragment onCreateView", "" + subCategoryId);
        if (bookList.size() > 0) {
            lvBooks.setAdapter(new ListBookAdapter());
            lvBooks.setTextFilterEnabled(true);
            // Kept as a separate instance from the adapter set on lvBooks.
            searchBookAdapter = new ListBookAdapter();
            gvBooks.setAdapter(new GridBookAdapter());
        } else {
            new HomeCategoryAsync().execute();
        }
        setHasOptionsMenu(true);
        return rootView;
    }

	@Override
	public void onResume() {
        super.onResume();
        System.out.println("Nov HCF 165 "+LoginActivity.booleanBuyStoreLogin);
        // Set by the Buy path before LoginActivity opens. Reloading here refreshes book statuses
        // for the logged-in user, and clearing the flag keeps this to one reload per login. Every
        // store tab resumes, so only the one listing the parked book at the parked row takes it.
        if (LoginActivity.booleanBuyStoreLogin && bookList.size() > LoginActivity.intPositionBuyStoreLogin
                && bookList.get(LoginActivity.intPositionBuyStoreLogin).getId().equals(LoginActivity.stringBookIdBuyStoreLogin)) {
            // Raised before the reload. ListBookAdapter.getView lowers Common.booleanStoreDetail
            // again when a paid book shows as in_library.
            Common.booleanStoreDetail = true;
			Common.booleanNewStoreDetail = true;
            LoginActivity.booleanBuyStoreLogin = false;
            try {
				new HomeCategoryAsync().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        // Matching the parked id against the row at listItemPosition keeps other store tabs, or a
        // list that has changed, from adding the wrong book. The flag is cleared right after, so
        // the add runs once per login.
        if (LoginActivity.booleanFreeStoreLogin && bookList.size() > listItemPosition
                && bookList.get(listItemPosition).getId().equals(freeStoreLoginBookId)) {
            Log.v("", listItemPosition + " listItemPosition");
            try {
                new freeBookDetailAsync(bookList.get(listItemPosition).getId()).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Raised here, and lowered in getView when a free book is drawn as in_library.
            Common.booleanFreeStoreDetail = true;
            LoginActivity.booleanFreeStoreLogin = false;
        }
    }

    private int from;
    private String subcategoryName;
    private HomeCategoryCallback homeCategoryCallback;
    private SliderDetailBean sliderDetailBean;

    private String storeId;
    public ListView lvBooks;
    private GridView gvBooks;
    private String subCategoryId;

    private DrawerLayout mDrawerLayout;
    private RelativeLayout left_drawer;
    private ListView lvMenu;

    private SearchView mSearchView;

    MenuAdapter menuAdapter;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        homeCategoryCallback = (HomeCategoryCallback) activity;
        sliderDetailBean = (SliderDetailBean) getArguments().getSerializable("sliderDetailBean");
        subcategoryName = getArguments().getString("subcat");
        categoryGroup = getArguments().getString("categoryGroup");
        Log. i("category :"," categoryGroup : "+categoryGroup);
        subCategoryId = getArguments().getString("subcatid");
        from = getArguments().getInt("from");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("onHiddenChanged", "" + from + " " + hidden);
        if (!hidden) {
			LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mCustomView = mInflater.inflate(R.layout.action_bar, null);

			ivMenu = (ImageView) mCustomView.findViewById(R.id.ivMenu);
			ivMenu.setVisibility(View.INVISIBLE);
			tvTitle = (TextView) mCustomView.findViewById(R.id.tvTitle);

			ActionBar actionBar = getActivity().getActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);

			actionBar.setCustomView(mCustomView);
			actionBar.setDisplayShowCustomEnabled(true);

			if (from == Common.FROM_CATEGORY) {
				tvTitle.setText("Store");
				actionBar.setDisplayHomeAsUpEnabled(true);
			} else if (from == Common.FROM_SUBCATEGORY) {
				tvTitle.setText(subcategoryName);
				actionBar.setDisplayHomeAsUpEnabled(true);
			} else {
				tvTitle.setText("Store");
				actionBar.setDisplayHomeAsUpEnabled(false);
			}
		}
	}

	@Override
	public void onDetach() {

		// Leaves the action bar showing "Store" with Up enabled for whatever the host shows next.
		// This is done before calling super.onDetach.
		Log.i("onDetach", "" + from);
		LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mCustomView = mInflater.inflate(R.layout.action_bar, null);

		ivMenu = (ImageView) mCustomView.findViewById(R.id.ivMenu);
		ivMenu.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) mCustomView.findViewById(R.id.tvTitle);

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		tvTitle.setText("Store");
		super.onDetach();
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() instanceof SubCategoryActivity) {
            getActivity().getMenuInflater().inflate(R.menu.menu_searchstore, menu);
        } else {
            getActivity().getMenuInflater().inflate(R.menu.menu_store, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
		case R.id.library:

			Intent libraryIntent = new Intent(getActivity(), MainActivity.class);
			startActivity(libraryIntent);
			getActivity().finish();
			return true;

		case R.id.searchStore:
			startActivity(new Intent(getActivity(), StoreSearchActivity.class));
			return true;
		case R.id.storeFilter:
			if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
				mDrawerLayout.closeDrawers();
			} else {
				mDrawerLayout.openDrawer(left_drawer);
			}
			return true;
		case R.id.viewType:
			// Common.viewType is static, so the list or grid choice carries over to other screens.
			// A value of 0 means the list is visible: the switch to grid shows the list icon so
			// the user can switch back. The change is applied after 500 ms through a Handler on
			// the UI thread.
			if (Common.viewType == 0) {
				final MenuItem m = item;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						m.setIcon(R.drawable.list_view);
						gvBooks.setVisibility(View.VISIBLE);
						lvBooks.setVisibility(View.INVISIBLE);
						Common.viewType = 1;
					}
				}, 500);
			} else {
				final MenuItem m = item;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						m.setIcon(R.drawable.grid_view);
						gvBooks.setVisibility(View.INVISIBLE);
						lvBooks.setVisibility(View.VISIBLE);
						Common.viewType = 0;
					}
				}, 500);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Replaced as a whole object by HomeCategoryAsync and by filterMethod. Both adapters index
     * this field on each call, so they follow the new list after a notify or a fresh setAdapter.
     */
    private ArrayList<BookDetailBean> bookList = new ArrayList<BookDetailBean>();
    ListBookAdapter searchBookAdapter;


	/**
	 * Grid columns are 8 on a tablet in landscape, 5 on a tablet in portrait, 5 on a phone in
	 * landscape and 3 on a phone in portrait. GridBookAdapter repeats this table to size its
	 * thumbnails.
	 */
	private void initUI(View view) {
        gvBooks = (GridView) view.findViewById(R.id.gvBooks);
        lvBooks = (ListView) view.findViewById(R.id.lvBooks);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layoutsub);
        // Locking the drawer closed stops swipe gestures, so only the storeFilter menu item opens
        // it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        left_drawer = (RelativeLayout) view.findViewById(R.id.left_drawersub);
        lvMenu = (ListView) view.findViewById(R.id.lvMenusub);
        rlFooter = (RelativeLayout) view.findViewById(R.id.rlFooter);
        mDownloadCount = (TextView) view.findViewById(R.id.tvDownloadCount);
        mDownloadPercent = (TextView) view.findViewById(R.id.tvDownloadPercent);
        mDownloadProgress = (ProgressBar) view.findViewById(R.id.pbDownloadProgress);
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
        // Only the grid gets an item listener here. List rows set their own click handler inside
        // ListBookAdapter.getView. exitCountIncr runs before each book is opened.
        gvBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
                homeCategoryCallback.exitCountIncr();
                openBook(bookList.get(position));
            }
        });
        // Kept in a field so the Clear button can replace it with a fresh adapter, which resets
        // the selected sort.
        menuAdapter = new MenuAdapter();
        lvMenu.setAdapter(menuAdapter);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Common.isTablet(getActivity())) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                gvBooks.setNumColumns(8);
            } else {
                gvBooks.setNumColumns(5);
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                gvBooks.setNumColumns(5);
            else
                gvBooks.setNumColumns(3);
        }
    }

    /**
     * getItem returns null and getItemId returns 0. The item listener in uiActions therefore reads
     * bookList by position rather than through the adapter.
     */
    private class GridBookAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bookList.size();
        }
        @Override
        public Object getItem(int arg0) {
            return null;
        }
        @Override
        public long getItemId(int arg0) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.view_grid_book, null);
                viewHolder = new ViewHolder();
                viewHolder.tvBookName = (TextView) convertView.findViewById(R.id.tvBookName);
                viewHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
                viewHolder.ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvBookName.setText(bookList.get(position).getBookName());
            viewHolder.tvAuthor.setText(bookList.get(position).getAuthor());
            // Thumbnail width is the full display width divided by the column count, and height is
            // width plus a quarter. For example, a 1080 px phone in portrait gives 1080 / 3 = 360
            // wide and 360 + 90 = 450 tall.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            float length = Common.isTablet(getActivity()) ? getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 8 : 5 : getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.ivThumbnail.getLayoutParams();
            params.width = (int) (size.x / length);
            params.height = params.width + params.width / 4;
            viewHolder.ivThumbnail.setLayoutParams(params);
            String imgUrl = bookList.get(position).getThumbnailUrl();

            // A null URL loads nothing, so a recycled cell can keep its previous image. An empty
            // URL loads the no_book placeholder.
            if (imgUrl != null) {
                if (imgUrl.length() > 0) {
                    Picasso.with(getActivity()).load(AELUtil.encodeURL(imgUrl)).into(viewHolder.ivThumbnail);
                } else {
                    Picasso.with(getActivity()).load(R.drawable.no_book).into(viewHolder.ivThumbnail);
                }
            }
            return convertView;
        }
        public class ViewHolder {
            private TextView tvBookName;
            private TextView tvAuthor;
            private ImageView ivThumbnail;
        }
    }
    /**
     * Each row carries a spinner menu whose list ends with an empty hint entry. The spinner
     * adapter reports one item fewer than the list, which hides the hint, and the selection is
     * parked on the hint index.
     */
    public class ListBookAdapter extends BaseAdapter {
        private RelativeLayout layoutOptionMenu;
        @Override
        public int getCount() {
            return bookList.size();
        }
        @Override
        public Object getItem(int arg0) {
            return arg0;
        }
        @Override
        public long getItemId(int arg0) {
            return arg0;
        }
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            try {
                // Free and Collection books start as [" Buy ", hint]. Other books start as [" Buy
                // ", "Download Sample", hint]. The status checks below may rename entries but
                // never change the count, so listsize is 1 or 2.
                final List<String> list = new ArrayList<String>();
                if (bookList.get(position).getBookType().equals("free") || bookList.get(position).getBookType().equalsIgnoreCase("Collection")) {
				    list.add(" Buy ");
				    list.add("");}
                else {
                    list.add(" Buy ");
                    list.add("Download Sample");
                    list.add("");}

                final int listsize = list.size() - 1;
                // A fresh row view is inflated on every call
                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.view_list_book, null);
                // Final so the click and selection listeners below can capture this row's views.
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.rlBookContainer = (RelativeLayout) convertView.findViewById(R.id.bookContainer);
                viewHolder.tvBookName = (TextView) convertView.findViewById(R.id.tvBookName);
                viewHolder.tvDiscount = (TextView) convertView.findViewById(R.id.tvDiscount);
                viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
                viewHolder.tvOrgPrice = (TextView) convertView.findViewById(R.id.tvOrgPrice);
                viewHolder.tvOrgPrice.setPaintFlags(viewHolder.tvOrgPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
                viewHolder.ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
                viewHolder.ivBookType = (ImageView)convertView.findViewById(R.id.IVBookType);
                viewHolder.ivRating = (ImageView) convertView.findViewById(R.id.ivRating);

                viewHolder.spinnerMenu = (Spinner) convertView.findViewById(R.id.optionMenuSpinner);
                layoutOptionMenu = (RelativeLayout)convertView.findViewById(R.id.layoutMenu);

                // Tapping the menu area opens the spinner and then swaps in a fresh spinner_item
                // adapter parked on the hint. The selection listener is re-registered each time.
                layoutOptionMenu.setOnClickListener(new  View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        viewHolder.spinnerMenu.performClick();
                        dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, list) {
                            @Override
                            public int getCount() {
                                return list.size() - 1; // dont display last item. It is used as hint.
                            }};
                        dataAdapter.notifyDataSetChanged();
                        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                        viewHolder.spinnerMenu.setAdapter(dataAdapter);
                        viewHolder.spinnerMenu.setSelection(listsize);
                        viewHolder.spinnerMenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent,View view, int posi, long id) {
                                final int posValue = posi;
                                Log.i("", "HCF listsize " +listsize);
                                Log.i("", "HCF position " +position);
                                // Recorded before any branch so onResume can find the row after a
                                // login detour.
                                listItemPosition = position;
                                // Selecting the hint index, which setSelection(listsize) can
                                // report, falls through with no action.
                                if(posValue < listsize) {
                                    Log.i("", "HCF posValue " + posValue);
                                    Log.i("", "HCF posValue " + list.get(posValue));
                                    Log.i("", "HCF listItemPosition " + listItemPosition);
                                    if (posValue == 0) {
                                        // These two labels do nothing when chosen. "Added to
                                        // Library" matches none of the branches here either.
                                        if (list.get(posValue).equals("Not For Sale") || list.get(posValue).equals("Not Launched Yet")) {
                                        } else if (list.get(posValue).equals(" Buy ")) {
                                            // When logged in, the book goes straight to billing
                                            // through Common.bookDetailFragmentBean. When logged
                                            // out, the bean, the row and the book id are parked in
                                            // LoginActivity statics, which onResume checks on
                                            // return.
                                            if (AELUtil.getPreference(getActivity(), "login", false)) {
                                                Log.w("", "Edit :");
                                                Intent intent = new Intent(getActivity(), BillingDetailsActivity.class);
                                                Common.bookDetailFragmentBean = bookList.get(listItemPosition);
                                                getActivity().startActivity(intent);
                                            } else {
                                                Common.beanFromBook = bookList.get(listItemPosition);
                                                // Billing prefers bookDetailFragmentBean, so a book
                                                // bought earlier must not stand in for this one.
                                                Common.bookDetailFragmentBean = null;
                                                System.out.println("Nov HCF 1175 "+Common.beanFromBook.getBookName());
                                                LoginActivity.booleanBuyStoreLogin = true;
                                                // HomeCategoryAsync.onPostExecute reads this flag
                                                // after the reload and opens billing if
                                                // Common.booleanBookStatus is set.
                                                LoginActivity.booleanSetIdLogin = true;
                                                LoginActivity.intPositionBuyStoreLogin = listItemPosition;
                                                LoginActivity.stringBookIdBuyStoreLogin = bookList.get(position).getId();
                                                System.out.println("Nov HCF 1173 "+position);
                                                System.out.println("Nov HCF 1174 "+LoginActivity.stringBookIdBuyStoreLogin);
                                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                                startActivity(intent);
                                            }
                                        } else if (list.get(posValue).equals("Add to Library")) {
                                            if (AELUtil.getPreference(getActivity(), "login", false)) {
                                                new freeBookDetailAsync(bookList.get(listItemPosition).getId()).execute();
                                            } else {
                                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                                freeStoreLoginBookId = bookList.get(listItemPosition).getId();
                                                LoginActivity.booleanFreeStoreLogin = true;
                                                startActivity(intent);
                                            }
                                        }
                                    } else if (posValue == 1) {
                                        if (list.get(posValue).contains("Download")) {
                                            BookDetailFragment bookDetailFragment = new BookDetailFragment();

                                            // Starts the sample chain: Filepathcheck checks the
                                            // file size, then SyncAsynTask registers the download.
                                            final Filepathcheck filepathcheck = new Filepathcheck(getActivity(),bookList.get(listItemPosition));
                                            filepathcheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                        } else if (list.get(posValue).contains("Read")) {
                                            // Finishes the current activity before starting
                                            // MainActivity, where the downloaded sample is read.
                                            getActivity().finish();
                                            Intent intentOpenBook = new Intent(getActivity(), MainActivity.class);
                                            startActivity(intentOpenBook);
                                        }

                                    }

                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                Log.i("", "HCF posValue nothing ");
                            }
                        });

                    }
                });
                // A tap anywhere on the row container opens the book's detail page, the same as a
                // grid tap.
                viewHolder.rlBookContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.i("", " position " + parent.getId());
                        homeCategoryCallback.exitCountIncr();
                        openBook(bookList.get(position));
                    }
                });

                convertView.setTag(viewHolder);
				final ViewHolder viewHolder1 = viewHolder;
				// Prices show only when an original amount exists and the action is not
				// not_for_sale. Currencies other than the four named get no prefix. For example,
				// an original of 200, an amount of 150 and a discount of 25 in dollars show "USD
				// 150", a struck-through "USD 200" and "(25% off)".
				String currency = bookList.get(position).getCurrency();
				try {
					if (bookList.get(position).getOrgBookAmount() != null &&
							!(bookList.get(position).getOrgBookAmount().equals(""))&&
							!bookList.get(position).getAction().equalsIgnoreCase("not_for_sale")) {

						String curSym = "";
						if (currency.equals("dollar")) {
							curSym = "USD ";
						} else if (currency.equals("inr")) {
							curSym = "\u0930 ";
						} else if (currency.equals("euro")) {
							curSym = "EURO ";
						} else if (currency.equals("pound")) {
							curSym = "GBP ";
						}

						// Equal amounts show a single price. Otherwise tvOrgPrice shows the old
						// price with the strike-through flag set when the row was inflated.
						if (bookList.get(position).getOrgBookAmount().equals(bookList.get(position).getBookAmount())) {
							viewHolder1.tvPrice.setText(curSym + bookList.get(position).getOrgBookAmount());
							viewHolder1.tvPrice.setVisibility(View.VISIBLE);
						} else {
							viewHolder1.tvPrice.setVisibility(View.VISIBLE);
							viewHolder1.tvOrgPrice.setVisibility(View.VISIBLE);
							viewHolder1.tvDiscount.setVisibility(View.VISIBLE);
							viewHolder1.tvPrice.setText(curSym + bookList.get(position).getBookAmount());
							viewHolder1.tvOrgPrice.setText(curSym + bookList.get(position).getOrgBookAmount());
							viewHolder1.tvDiscount.setText("(" + bookList.get(position).getDiscount() + "% off)");
						}

					}
				} catch(Exception e){
					e.printStackTrace();
				}
				try {
					// A free book's price text is overwritten with "Free" after the price block.
					if (bookList.get(position).getBookType() != null) {
								if (bookList.get(position).getBookType().equals("free")) {
									viewHolder1.tvPrice.setText("Free");
								}
							}
					 ReaderDB readerDB = new ReaderDB();
					try {
						  // The lookup key is "sideload_" + book id + user id. An empty string
						  // back keeps "Download Sample"; anything else relabels the entry "Read
						  // Sample". The size checks skip two-entry lists, which have no sample
						  // entry.
						  boolean isFileAvailable = readerDB.checkdownloadedinfo(getActivity(),b_user_id, "sideload_"+bookList.get(position).getId()+b_user_id).equals("");
						  if (isFileAvailable) {
							  if (list.size() > 2)
								  list.set(1, "Download Sample");
						  } else {
							  if (list.size() > 2)
								  list.set(1, "Read Sample");
							  readerDB.checkdownloadedinfo(getActivity(), String.valueOf(AELUtil.getPreference(getActivity(),
									"UserId", 0)), "sideload_" + bookList.get(position).getId() + AELUtil.getPreference(getActivity(),
									"UserId", 0));

                        }
					}catch(Exception e){
						// If the lookup throws, the entry falls back to "Download Sample".
						e.printStackTrace();
						if (list.size() > 2)
							list.set(1, "Download Sample");
					}
				// A null status leaves the first entry as " Buy ". For buy_it_now books,
				// in_library becomes "Added to Library". Free books that are not_in_library or
				// login_to_continue become "Add to Library", and paid ones stay " Buy ".
				// not_for_sale and not_launched_yet replace the entry, and for paid books they
				// also replace the price text.
				if (bookList.get(position).getBookStatus() != null) {
					if (bookList.get(position).getBookType().equals("free")) {
						if (bookList.get(position).getAction().equals("buy_it_now")) {
							if (bookList.get(position).getBookStatus() != null) {
								if (bookList.get(position).getBookStatus().equals("in_library")) {
									list.set(0, "Added to Library");
									Common.booleanFreeStoreDetail = false;
								} else if (bookList.get(position).getBookStatus().equals("not_in_library")) {
									list.set(0, "Add to Library");
								} else if (bookList.get(position).getBookStatus().equals("login_to_continue")) {
									list.set(0, "Add to Library");
								}
							}
						} else if (bookList.get(position).getAction().equals("not_for_sale")) {
							list.set(0, "Not For Sale");
						} else if (bookList.get(position).getAction().equals("not_launched_yet")) {
							list.set(0, "Not Launched Yet");
						}
					} else {
						if (bookList.get(position).getAction().equals("buy_it_now")) {
							if (bookList.get(position).getBookStatus().equals("in_library")) {
								list.set(0, "Added to Library");
								System.out.println("HCF 1377 "+bookList.get(position).getId()+" "+bookList.get(position).getBookName());
								Common.booleanStoreDetail = false;
							} else if (bookList.get(position).getBookStatus().equals("not_in_library")) {
								list.set(0, " Buy ");

							} else if (bookList.get(position).getBookStatus().equals("login_to_continue")) {
								list.set(0, " Buy ");
							}
						} else if (bookList.get(position).getAction().equals("not_for_sale")) {
							list.set(0, "Not For Sale");
							viewHolder1.tvPrice.setText("Not For Sale");
						} else if (bookList.get(position).getAction().equals("not_launched_yet")) {
							list.set(0, "Not Launched Yet");
							viewHolder1.tvPrice.setText("Not Launched Yet");

						}
					}
				}

					final List<String> list1 = list;
					// The initial spinner adapter, parked on the hint like the one built on tap.
					// The dataAdapter field is overwritten by every row, but each spinner keeps
					// the adapter it was given.
					dataAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item , list){
						@Override
						public int getCount() {
							return list1.size() - 1; // dont display last item. It is used as hint.
						}
					};

					dataAdapter.notifyDataSetChanged();
					dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					viewHolder.spinnerMenu.setAdapter(dataAdapter);
				    viewHolder.spinnerMenu.setSelection(listsize);
					viewHolder1.tvBookName.setText(bookList.get(position).getBookName());
					viewHolder1.tvAuthor.setText(bookList.get(position).getAuthor());
                  Log.i("","HCF 1485 "+bookList.get(position).getBookType());

                       // Collection books get the collection badge; every other type gets the epub
                       // badge.
                       if(bookList.get(position).getBookType().equalsIgnoreCase("collection")){
                            viewHolder1.ivBookType.setImageResource(R.drawable.green_collection);
                       }
                        else{
                            viewHolder1.ivBookType.setImageResource(R.drawable.green_epub);
                       }
					viewHolder.tvPrice.setVisibility(View.VISIBLE);
					viewHolder.ivRating.setVisibility(View.VISIBLE);
					String imgUrl = bookList.get(position).getThumbnailUrl();

					System.out.println("Image URL: " + imgUrl);

					if (imgUrl != null) {
						if (imgUrl.length() > 0) {
							Picasso.with(getActivity()).load(AELUtil.encodeURL(imgUrl)).into(viewHolder1.ivThumbnail);
							System.out.println("Final ThumNail URL: " + AELUtil.encodeURL(imgUrl));
						} else {
							Picasso.with(getActivity()).load( R.drawable.no_book).into(viewHolder1.ivThumbnail);
						}
					}


					double value = 0;
					// Rating text is read as "whole.fraction", and any nonzero fraction becomes a
					// half star: "3.2" gives 3.5 and "4.0" gives 4. A value with no dot counts as
					// having no fraction.
					if (!(bookList.get(position).getRating().equals("null"))&& !(bookList.get(position).getRating().isEmpty())) {
						String containValue = bookList.get(position).getRating();

						String[] value1 = String.valueOf(containValue).split("\\."); //rating
						int value2 = Integer.parseInt(value1[0]);
						int value3 = value1.length > 1 ? Integer.parseInt(value1[1]) : 0;
						if (value3 > 0) {
							value = value2 + 0.5;
						} else {
							value = value2;
						}
					}

					// Maps the rounded value to a drawable in half steps from 0.5 to 5. "null",
					// "0" and empty show rt_0. A value matching no step, such as 0 from "0.0",
					// leaves the layout's own image.
					if(bookList.get(position).getRating().equals("null") || bookList.get(position).getRating().equals("0")|| bookList.get(position).getRating().isEmpty())
						viewHolder1.ivRating.setImageResource(R.drawable.rt_0);
					else if (value == 0.5)
						viewHolder1.ivRating.setImageResource(R.drawable.rt_0_5);
                    else if (value == 1)
                        viewHolder1.ivRating.setImageResource(R.drawable.rt_1);
                    else if (value == 1.5)
                        viewHolder1.ivRating.setImageResource(R.drawable.rt_1_5);
                    else if (value == 2)
                        viewHolder1.ivRating.setImageResource(R.drawable.rt_2);
                    else if (value == 2.5)
                        viewHolder1.ivRating.setImageResource(R.drawable.rt_2_5);
                    else if (value == 3)
                        viewHolder1.ivRating.setImageResource(R.drawable.rt_3);
                    else if (value == 3.5)
                        viewHolder1.ivRating.setImageResource(R.drawable.rt_3_5);
                    else if (value == 4)
                        viewHolder1.ivRating.setImageResource(R.drawable.rt_4);
                    else if (value == 4.5)
                        viewHolder1.ivRating.setImageResource(R.drawable.rt_4_5);
                    else if(value == 5)
                        viewHolder1.ivRating.setImageResource(R.drawable.rt_5);


				} catch (Exception e) {
					Log.d("", "MSG " + e.getLocalizedMessage());
					e.printStackTrace();
				}
			} catch (Exception e) {
				// If the failure happens before inflation, the method returns the incoming
				// convertView, which may be null.
				Log.d("", "MSG " + e.getLocalizedMessage());
				e.printStackTrace();
			}
			return convertView;
		}
	}

    /**
     * Holder for list rows. Only ListBookAdapter fills it.
     */
    public class ViewHolder {
        private ImageView ivBookType;
        private ImageView ivRating;
        private ImageView ivThumbnail;
        private View newConvertView;
        private ImageView optionMenu;
        private RelativeLayout rlBookContainer;
        private Spinner spinnerMenu;
        private TextView tvAuthor;
        private TextView tvBookName;
        private TextView tvDiscount;
        private TextView tvOrgPrice;
        private TextView tvPrice;
    }

	/**
	 * Adds a free book to the user's library on the server behind a modal progress dialog.
	 */
	private class freeBookDetailAsync extends AsyncTask<Void, Void, String> {
		private ProgressDialog progressDialog;

        private String bookid;

        public freeBookDetailAsync(String bookid) {
            this.bookid = bookid;
        }

		@Override
		protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
		@Override
		protected String doInBackground(Void... params) {

            // Rereads the user id so a login that happened since onCreateView is used. The result
            // overwrites the shared b_user_id field.
            b_user_id = String.valueOf(AELUtil.getPreference(getActivity(),"UserId", 0));
            return LektzService.getAddFreeBookToLibrary(bookid, b_user_id);
        }
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {

				// Redraws rows from the current bookList. This task does not change bookList.
				lvBooks.invalidateViews();
                // Only the "Added to Library" reply, matched case-insensitively, shows the dialog.
                // Its close control starts MainActivity. Any other reply just ends the progress
                // dialog, and a null reply throws into the catch below.
                if(result.equalsIgnoreCase("Added to Library")){
                    LayoutInflater l1 = LayoutInflater.from(getActivity());
                    View promptView = l1.inflate(R.layout.close_customdialog, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setView(promptView);

                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    TextView dialog_title = (TextView) promptView.findViewById(R.id.title);
                    dialog_title.setText(result);
                    TextView dialog_text = (TextView) promptView.findViewById(R.id.message);
                    dialog_text.setText(R.string.addedSuccess);

                    TextView dialog_close = (TextView) promptView.findViewById(R.id.close);
                    dialog_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intentBooks = new Intent(getActivity(), MainActivity.class);
                            startActivity(intentBooks);
                        }
                    });

                    alertDialog.setCancelable(false);

                    alertDialog.show();

                    }

            } catch (Exception e) {
				e.printStackTrace();
			}
            // Kept outside the try so the progress dialog closes even when handling the result
            // throws.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }			}
	}

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String handleQuery) {
        return false;
    }

	/**
	 * Loads the page's books by source and swaps them in on the UI thread. user_id is read when
	 * the task object is built, which happens on the calling thread.
	 */
	private class HomeCategoryAsync extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;
		private ArrayList<BookDetailBean> loaded;
		String user_id = String.valueOf(AELUtil.getPreference(getActivity(), "UserId", 0));

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading ...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
				if(from == Common.FROM_HOME){

					LektzService lektzService = new LektzService(getActivity());
					// The current list size is sent as a string. The loaded list is swapped into
					// bookList on the UI thread, in onPostExecute.
					loaded = lektzService.getSeeAllBooks(sliderDetailBean.getId(),storeId, "1",""+ bookList.size(),user_id);
				}else if (from == Common.FROM_CATEGORY) {
					Log.i("", "LektzService.getBooksInCategory");
					LektzService lektzService = new LektzService(getActivity());
					// The category query passes categoryGroup from the arguments bundle.
					loaded = lektzService.getBooksInCategory(sliderDetailBean.getId(),categoryGroup, "", "1", "",user_id);
					Log.i("","category HCF "+categoryGroup);
				} else if (from == Common.FROM_SUBCATEGORY) {
					// The subcategory query is a static call with every optional filter empty.
					loaded = LektzService.getBooksInSubCategory(sliderDetailBean.getId(), "", "", "", "",user_id);
				}
				return null;
			}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (loaded != null)
				bookList = loaded;
			lvMenu.invalidate();
            lvMenu.setAdapter(new MenuAdapter());
            new MenuAdapter().notifyDataSetChanged();
			if(progressDialog.isShowing())
				progressDialog.dismiss();
            // An empty result shows emptyView and hides both book views. A non-empty one sets
            // fresh adapters on both.
            if (bookList.size() > 0) {
					lvBooks.setAdapter(new ListBookAdapter());
					new ListBookAdapter().notifyDataSetChanged();
					gvBooks.setAdapter(new GridBookAdapter());
            } else {
                emptyView.setVisibility(View.VISIBLE);
                gvBooks.setVisibility(View.INVISIBLE);
                lvBooks.setVisibility(View.INVISIBLE);
            }
            System.out.println("Nov HCF 258 "+Common.booleanBookStatus);
			// Runs only after the Buy login path raised booleanSetIdLogin. The flag is cleared
			// whether or not billing opens, so only the first load after that login acts on it.
			if (LoginActivity.booleanSetIdLogin) {
				if (Common.booleanBookStatus) {
					Common.booleanStoreDetail = false;
					Intent iStoreDetailFrag = new Intent(getActivity(), BillingDetailsActivity.class);
					startActivity(iStoreDetailFrag);
				}

               LoginActivity.booleanSetIdLogin = false;
			}

        }
    }
    /**
     * Builds drawer rows from the static LektzService.SortList, inflating a fresh view per call so
     * listeners bind to that position. Empty id, count and type with a non-empty name make a
     * heading: "Filter" and "Sort" show as main titles, other names as subheadings. An empty count
     * alone makes a sort radio. Anything else is a filter checkbox labelled with name and count.
     * Id "Button" with the other fields empty shows the Filter and Clear buttons.
     */
    private class MenuAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return LektzService.SortList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        RadioButton radioBtn;
        StoreFilterBean storefilter;

        TextView name;
        ViewHolder viewHolder = null;
        private RadioButton mSelectedRB;
        /**
         * A value of -1 means no sort radio is chosen. Separate row views cannot form a
         * RadioGroup, so exclusivity is kept by hand with mSelectedRB.
         */
        private int mSelectedPosition = -1;
        @Override
        public int getCount() {
            return LektzService.SortList.size();
        }

        public void setSelected(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
        private int selectedPosition;
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.i("tag parent", "tag parent" + parent.toString());
            Log.i("SortSize ", "HCF 377 SortListSize: " + LektzService.SortList.size());
            if (LektzService.SortList.size() != 0)
                storefilter = LektzService.SortList.get(position);
            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.view_sliderlist, null);
            viewHolder = new ViewHolder();
            viewHolder.svRadioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
            viewHolder.svCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            viewHolder.svMainTextView = (TextView) convertView.findViewById(R.id.svMainTextVew);
            viewHolder.svSubTextView = (TextView) convertView.findViewById(R.id.svSubTextView);
            viewHolder.svClearButton = (Button) convertView.findViewById(R.id.svClearButton);
            viewHolder.svFilterButton = (Button) convertView.findViewById(R.id.svFilterButton);
            convertView.setTag(viewHolder);
            // filterBoolean hides the row even after it is built.
            if (filterBoolean)
                convertView.setVisibility(View.GONE);


            // Records the sort id, unchecks the radio view from a different position and remembers
            // this one. That keeps only one radio checked.
            viewHolder.svRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoreFilterBean bean = LektzService.SortList.get(position);
                    sort_position = bean.getId();
                    if (position != mSelectedPosition && mSelectedRB != null) {
                        mSelectedRB.setChecked(false);
                    }
                    mSelectedPosition = position;
                    mSelectedRB = (RadioButton) v;
                }
            });
            // Checking tags the id by its type and records the position. For example, price id 3
            // adds "3pr". Unchecking removes the matching tagged ids and the position, so rebuilt
            // rows do not re-tick the box.
            viewHolder.svCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox c = (CheckBox) v;
                    StoreFilterBean bean = LektzService.SortList.get(position);
                    if (c.isChecked()) {
                        if (bean.Type().equals("LanguageInfo"))
                            al.add(bean.getId() + "ln");
                        else if (bean.Type().equals("PriceInfo"))
                            al.add(bean.getId() + "pr");
                        else if (bean.Type().equals("AgeInfo"))
                            al.add(bean.getId() + "ag");
                        posArray.add(position);
                    } else {
                        // Unchecking drops the id under its own type's tag only.
                        Iterator<String> iterator = al.iterator();
                        while (iterator.hasNext()) {
                            String value = iterator.next();
                            if (value.equals(bean.getId() + "ln") && bean.Type().equals("LanguageInfo") || value.equals(bean.getId() + "pr") && bean.Type().equals("PriceInfo") || value.equals(bean.getId() + "ag") && bean.Type().equals("AgeInfo"))
                                iterator.remove();
                        }
                        for (int j = 0; j < posArray.size(); j++) {

                            if (posArray.get(j) == position)
                                posArray.remove(j);
                        }
                    }

                }
            });
            // Restores the radio state on rebuild, because the row view is new each time.
            if (mSelectedPosition != position) {
                viewHolder.svRadioButton.setChecked(false);
            } else {
                viewHolder.svRadioButton.setChecked(true);
                if (mSelectedRB != null && viewHolder.svRadioButton != mSelectedRB) {
                    mSelectedRB = viewHolder.svRadioButton;
                }
            }
            if (storefilter != null) {
                if (storefilter.getId().equals("") && storefilter.totalBooksCount().equals("") && storefilter.Type().equals("") && !storefilter.Name().equals("")) {
                    if (storefilter.Name().equals("Filter") || storefilter.Name().equals("Sort")) {
                        viewHolder.svMainTextView.setVisibility(View.VISIBLE);
                        viewHolder.svMainTextView.setText(storefilter.Name());
                        viewHolder.svSubTextView.setVisibility(View.GONE);
                        viewHolder.svCheckBox.setVisibility(View.GONE);
                        viewHolder.svRadioButton.setVisibility(View.GONE);
                    } else {
                        viewHolder.svSubTextView.setVisibility(View.VISIBLE);
                        viewHolder.svSubTextView.setText(storefilter.Name());
                        viewHolder.svMainTextView.setVisibility(View.GONE);
                        viewHolder.svCheckBox.setVisibility(View.GONE);
                        viewHolder.svRadioButton.setVisibility(View.GONE);
                    }
                } else if (storefilter.totalBooksCount().equals("")) {
                    viewHolder.svRadioButton.setText(storefilter.Name());
                    viewHolder.svCheckBox.setVisibility(View.INVISIBLE);
                    viewHolder.svRadioButton.setVisibility(View.VISIBLE);
                    viewHolder.svMainTextView.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.svCheckBox.setText(storefilter.Name() + " " + storefilter.totalBooksCount());
                    for (int i = 0; i < posArray.size(); i++) {
                        posArray.get(i).intValue();
                    }
                    viewHolder.svRadioButton.setVisibility(View.INVISIBLE);
                    viewHolder.svCheckBox.setVisibility(View.VISIBLE);
                    viewHolder.svMainTextView.setVisibility(View.INVISIBLE);
                }
                // Checked after the heading branch, so a button row overrides the visibilities set
                // above.
                if (storefilter.getId().equals("Button") && storefilter.totalBooksCount().equals("") && storefilter.Type().equals("") && storefilter.Name().equals("")) {

                    viewHolder.svMainTextView.setVisibility(View.GONE);
                    viewHolder.svCheckBox.setVisibility(View.GONE);
                    viewHolder.svRadioButton.setVisibility(View.GONE);
                    viewHolder.svSubTextView.setVisibility(View.GONE);
                    viewHolder.svFilterButton.setVisibility(View.VISIBLE);
                    viewHolder.svClearButton.setVisibility(View.VISIBLE);
                }
            }
            // Builds comma-separated id lists per type from the deduplicated checks. For example,
            // al = ["3ln", "7ln", "2pr"] gives language "3,7" or "7,3" depending on HashSet order,
            // and price "2". al and posArray survive the query, so the boxes stay ticked. The
            // three strings are reset when the query finishes.
            viewHolder.svFilterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hs.addAll(al);
                    lt.addAll(hs);
                    for (int i = 0; i < lt.size(); i++) {
                        if (lt.get(i).toString().contains("ln")) {
                            if (language_position.equals("")) {

                                language_position = lt.get(i).toString().replace("ln", "").trim();

                            } else

                            {

                                language_position = language_position + "," + lt.get(i).toString().replace("ln", "").trim();

                            }
                        } else if (lt.get(i).toString().contains("pr")) {
                            if (price_position.equals("")) {

                                price_position = lt.get(i).toString().replace("pr", "").trim();
                            } else {
                                price_position = price_position + "," + lt.get(i).toString().replace("pr", "").trim();
                            }
                        } else if (lt.get(i).toString().contains("ag")) {
                            if (age_position.equals("")) {
                                age_position = lt.get(i).toString().replace("ag", "").trim();

                            } else {
                                age_position = age_position + "," + lt.get(i).toString().replace("ag", "").trim();

                            }
                        }
                    }
                    filterMethod();
                }
            });
            // Clears every filter and the sort, and installs a fresh adapter, which resets
            // mSelectedPosition to -1. It then runs filterMethod with empty strings, which reloads
            // the category without filters.
            viewHolder.svClearButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    posArray.clear();
                    al.clear();
                    sort_position = "";
                    menuAdapter = new MenuAdapter();
                    lvMenu.setAdapter(menuAdapter);
                    // Refers to the last holder this adapter built, not to a particular row.
                    MenuAdapter.this.viewHolder.svCheckBox.setChecked(false);
                    mDrawerLayout.closeDrawers();
                    filterMethod();
                }
            });
            // Ticks the box for positions recorded in posArray when the row is rebuilt.
            if (checkSort(position, posArray)) {
                viewHolder.svCheckBox.setChecked(true);

            }

            // The Price subheading is hidden when LektzService.isPrice() is false.
            if (viewHolder.svSubTextView.getText().toString().equalsIgnoreCase("Price") && !(LektzService.isPrice())) {
                viewHolder.svSubTextView.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Linear search of the ticked positions. Each Integer is unboxed for the == comparison
         * with position.
         */
        public boolean checkSort(int position, List<Integer> posArray) {
            for (Integer tempObj : posArray) {
                if (tempObj == position) {
                    return true;
                }
            }
            return false;
        }

        private class ViewHolder {
            private TextView tvMenuTitle, svSubTextView, svMainTextView;
            private CheckBox svCheckBox;
            private RadioButton svRadioButton;
            private Button svClearButton, svFilterButton;
            private ImageView ivMenuIcon;
        }
    }


    /**
     * Notifies whichever adapters are set. Both are BaseAdapter subclasses, and an unset view is
     * skipped.
     */
    private void notifyBookAdapters() {
        if (lvBooks.getAdapter() != null)
            ((BaseAdapter) lvBooks.getAdapter()).notifyDataSetChanged();
        if (gvBooks.getAdapter() != null)
            ((BaseAdapter) gvBooks.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Must run on a thread with a Looper, because it creates a Handler. The query starts 2 s
     * later in the background, and its result is shown on that same thread. bookList is emptied
     * first, so rows drawn in the meantime show nothing.
     */
    public void filterMethod() {
        bookList.clear();
        notifyBookAdapters();

        final ProgressDialog pd = new ProgressDialog(getActivity());
        mDrawerLayout.closeDrawers();
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();
        // Lifts every StrictMode thread policy on the calling thread for the rest of its life.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        final String user_id = String.valueOf(AELUtil.getPreference(getActivity(), "UserId", 0));

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                new AsyncTask<Void, Void, ArrayList<BookDetailBean>>() {
                    @Override
                    protected ArrayList<BookDetailBean> doInBackground(Void... params) {
                        return LektzService.getBooksInCategorySort(sliderDetailBean.getId(), categoryGroup, "", "", "", language_position, price_position, age_position, sort_position, user_id);
                    }

                    @Override
                    protected void onPostExecute(ArrayList<BookDetailBean> result) {
                        // The result replaces bookList outright. The filter strings are then
                        // cleared so the next Filter press rebuilds them from al.
                        bookList = result;
                        notifyBookAdapters();
                        hs.clear();
                        lt.clear();
                        language_position = "";
                        age_position = "";
                        price_position = "";

                        if (bookList.size() > 0) {
                            new ListBookAdapter().notifyDataSetChanged();
                            new GridBookAdapter().notifyDataSetChanged();
                            lvBooks.invalidateViews();
                            gvBooks.invalidateViews();
                            lvBooks.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.INVISIBLE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            gvBooks.setVisibility(View.INVISIBLE);
                            lvBooks.setVisibility(View.INVISIBLE);
                        }
                        pd.dismiss();
                    }
                }.execute();
            }
        }, 2000);
    }

	  /**
	   * Checks that the sample file is available before registering a download. syncProgressDialog
	   * opens here and is closed either here or by SyncAsynTask.
	   */
	  public class Filepathcheck extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
		  BookDetailBean libraryBean;
        String bookid, path;
        private boolean candownload;
        Context mContext;
        public Filepathcheck (Context context, BookDetailBean libraryBean) {
			this.libraryBean = libraryBean;
			mContext = context;
        }
		  @Override
		  protected void onPreExecute() {
			  super.onPreExecute();
			  syncProgressDialog = new ProgressDialog(mContext);
			  syncProgressDialog.setMessage("loading...");
			syncProgressDialog.setCanceledOnTouchOutside(false);
			syncProgressDialog.show();

        }

		  @Override
		  protected Void doInBackground(Void... params) {
			  try {
				  // path and bookid are set in the background, so the catch and onPostExecute can
				  // use them.
				  path = libraryBean.getFilePath();

				  bookid = libraryBean.getId();
                  URL u = new URL(path);
                  URLConnection conn = u.openConnection();
                  conn.connect();
                  int lenghtOfFile = conn.getContentLength();
                  if (conn instanceof HttpURLConnection)
                      ((HttpURLConnection) conn).disconnect();
                  AELUtil.log("HCF 1791 Lenfth of file "+lenghtOfFile+ "Path "+path);
                  // Files of 3 KB or less are treated as not yet available
                  if(lenghtOfFile <= 3072){
                      candownload = false;
                      Common.DownloadIdList.remove(bookid);
                      AELUtil.log("It comes for no file path");
                  } else {
                      candownload = true;
                  }
              } catch (Exception e) {
                  // Any failure clears candownload and the DownloadIdList entry here.
                  candownload = false;
                  Common.DownloadIdList.remove(bookid);
                  e.printStackTrace();
              }
			return null;
		}

		  @Override
          protected void onPostExecute(Void result) {
              super.onPostExecute(result);

              // When the check passes, the progress dialog stays open and SyncAsynTask takes it
              // over.
              if (candownload) {
				  new SyncAsynTask(mContext, libraryBean).execute();
			  }
              else {
                  AELUtil.log("HCF 1791 Path " + path);
                  AELUtil.showAlert(getActivity(), "Book will be available in short time");
                  if (syncProgressDialog.isShowing())
                      syncProgressDialog.dismiss();
              }
              }
        }
    /**
     * Registers the download with the server, then queues the book and starts the download task if
     * none is running. Because syncProgressDialog is first created by Filepathcheck, this task has
     * to follow it.
     */
    public class SyncAsynTask extends  AsyncTask < Void, Void, Void > {
		BookDetailBean libraryBean;
		Context mContext;
		String strJsonResponse;
        public SyncAsynTask (Context context, BookDetailBean libraryBean) {
			this.libraryBean = libraryBean;
			mContext = context;
        }
        @Override
        protected void onPreExecute() {
            if (!syncProgressDialog.isShowing())
                syncProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void...params) {
            String deviceID = AELUtil.getMacAddress(mContext);
            String deviceName = Build.MANUFACTURER + Build.MODEL;
            // DownloadSyncProcess is called twice, with a last argument of 0 and then 1. Only the
            // first reply is parsed; the second is only logged.
            strJsonResponse = new LektzService(mContext).DownloadSyncProcess(libraryBean.getId(), libraryBean.getId(),
                    AELUtil.getPreference(mContext, "UserId", 0),
                    deviceID, deviceName, 0);
            AELUtil.log("The Str response 1 " + strJsonResponse);
            AELUtil.log("The Str response 2 " + new LektzService(mContext).DownloadSyncProcess(libraryBean.getId(), libraryBean.getId(),
                    AELUtil.getPreference(mContext, "UserId", 0),
                    deviceID, deviceName, 1));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // The reply nests JSON in strings: Output holds a JSON string, whose Result holds
                // another, whose fields are Status and ErrorMessage. A parse failure lands in the
                // catch, which closes the dialog and removes the id from DownloadIdList.
                JSONObject outputobj = new JSONObject(strJsonResponse);
                String strOuput = outputobj.getString("Output");
                JSONObject resultobj = new JSONObject(strOuput);
                String strResult = resultobj.getString("Result");
                JSONObject statusobj = new JSONObject(strResult);
                String strStatus = statusobj.getString("Status");
                String strErrorMessage = statusobj.getString("ErrorMessage");
                AELUtil.log("The Status Value " + strStatus);
                // Status "1" queues the book once and bumps downloadCount. Statuses "4" and "7"
                // show the server's message under a Refund title. Any other status shows the
                // limit_exceed text. Every non-"1" outcome removes the id from DownloadIdList.
                if (strStatus.equalsIgnoreCase("1")) {
                    if (!Common.arrayListDownloadedBooks.contains(libraryBean))
                        Common.arrayListDownloadedBooks.add(libraryBean);
                    Common.downloadCount += 1;
					// Both flags are entered only while false, so each toggle sets it to true. A
					// download that is already running keeps the new book queued, without starting
					// a second task.
					if (!Common.downloading) {
						Common.downloading = !Common.downloading;
                        if (!Common.progressing) {
                            Common.DownloadComplete++;
                            Common.progressing = !Common.progressing;
                            startDownloadProcess(mContext, HomeCategoryFragment.this);
                        }
                    }
						if (syncProgressDialog.isShowing())
							syncProgressDialog.dismiss();
                }
                else if (strStatus.equalsIgnoreCase("4")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                    alertDialog.setTitle("Refund");
                    alertDialog.setMessage(strErrorMessage).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                    if (syncProgressDialog.isShowing())
                        syncProgressDialog.dismiss();
                    Common.DownloadIdList.remove(libraryBean.getId());
                } else if (strStatus.equalsIgnoreCase("7")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                    alertDialog.setTitle("Refund");
                    alertDialog.setMessage(strErrorMessage).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                    if (syncProgressDialog.isShowing())
                        syncProgressDialog.dismiss();
                    Common.DownloadIdList.remove(libraryBean.getId());
                } else {
                    if (syncProgressDialog.isShowing())
                        syncProgressDialog.dismiss();
                    Common.DownloadIdList.remove(libraryBean.getId());
                    AELUtil.showAlert(mContext, mContext.getResources().getString(R.string.limit_exceed));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (syncProgressDialog.isShowing())
                    syncProgressDialog.dismiss();
                Common.DownloadIdList.remove(libraryBean.getId());
            }
        }
    }
    /**
     * Hides this fragment and adds the detail fragment to R.id.container on the back stack, so
     * Back shows this page again and fires onHiddenChanged. The detail fragment gets the bean, the
     * subcategory name and the same "from" value.
     */
    private void openBook(BookDetailBean bookbean) {
        Bundle args = new Bundle();
        args.putSerializable("bookDetailBean", bookbean);
        args.putString("subcat", subcategoryName);
        args.putInt("from", from);
        Log.i("openBook", "" + from);
        BookDetailFragment fragment = new BookDetailFragment();
        fragment.setArguments(args);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.hide(HomeCategoryFragment.this);
// Commit the transaction
        transaction.add(R.id.container, fragment).commit();
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.actionbar_main, null);
        ivMenu = (ImageView) mCustomView.findViewById(R.id.ivMenu);
        ivStore = (ImageView) mCustomView.findViewById(R.id.ivStore);
        ivSearch = (ImageView) mCustomView.findViewById(R.id.ivSearch);
        ivMenu.setVisibility(View.INVISIBLE);
        ivStore.setVisibility(View.VISIBLE);
        ivSearch.setVisibility(View.VISIBLE);
        ((ImageView) ivStore).setImageResource(R.drawable.library_store_white);
        tvTitle = (TextView) mCustomView.findViewById(R.id.tvTitle);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);
        // Both branches set the same "Store" title.
        if (Common.selectedStore != null) {
            tvTitle.setText("Store");
        } else {
            tvTitle.setText("Store");
        }
        // The store icon starts MainActivity without finishing this activity, unlike the library
        // menu item.
        ivStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent libraryIntent = new Intent(getActivity(), MainActivity.class);
                startActivity(libraryIntent);
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), StoreSearchActivity.class));
            }
        });
    }
    protected boolean isAlwaysExpanded() {
        // Returns false for every instance.
        return false;
    }
    // Container Activity must implement this interface
    public interface HomeCategoryCallback {
        public void showBookDetail(BookDetailBean bookdetailBean);
        public void exitCountIncr();

    }
}
