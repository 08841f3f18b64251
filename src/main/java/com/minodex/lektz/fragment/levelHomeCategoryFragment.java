/*
 * Shows the books of a home slider, category or subcategory as a grid or a list that the user can
 * switch between, with a side drawer of sort and filter choices. onAttach reads the arguments and
 * the host callback. onCreateView then either rebinds an existing bookList or starts
 * HomeCategoryAsync, which fetches books through LektzService by the `from` value. Both book
 * adapters and both click handlers read the shared bookList field, so each reload assigns that
 * field and then sets fresh adapters. The drawer's MenuAdapter draws LektzService.SortList and
 * records choices in al and sort_position. Its Filter button turns those choices into comma lists
 * that filterMethod sends to getBooksInCategorySort.
 */
package com.minodex.lektz.fragment;

import minodex.lektzlite.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.minodex.lektz.activity.MainActivity;
import com.minodex.lektz.activity.StoreSearchActivity;
import com.minodex.lektz.activity.levelSubCategoryActivity;
import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.bean.SliderDetailBean;
import com.minodex.lektz.bean.StoreFilterBean;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class levelHomeCategoryFragment extends Fragment implements SearchView.OnQueryTextListener {
    private GridView gvBooks;
    private ListView lvBooks;
    private String storeId;
    /**
     * Compared against Common.FROM_HOME, FROM_CATEGORY and FROM_SUBCATEGORY to pick the fetch call
     * and the title, and passed on to BookDetailFragment. A missing "from" argument reads as 0.
     */
    private int from;
    private SliderDetailBean sliderDetailBean;
    /**
     * The host activity, cast in onAttach, so any host that does not implement the interface makes
     * onAttach throw ClassCastException.
     */
    private levelHomeCategoryCallback levelhomeCategoryCallback;
    private static final int LENGTH = 0;
    public boolean detachedOnce = false;
    private TextView emptyView;
    private SearchView mSearchView;
    private String subcategoryName;
    private TextView tvTitle;
    private View ivMenu;
    private ListView lvMenu;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout left_drawer;
    MenuAdapter menuAdapter;
    /**
     * Comma-separated filter ids built by the Filter button, for example "3,5", and reset to ""
     * after each filtered fetch.
     */
    String language_position = "", price_position = "", age_position = "";
    /**
     * al collects tagged filter ids as checkboxes are clicked. hs removes duplicates when Filter
     * is pressed, and lt is the list then walked to build the comma lists. al is cleared only by
     * the Clear button, so otherwise its entries carry over from one apply to the next.
     */
    ArrayList<String> al = new ArrayList<>();
    ArrayList<String> lt = new ArrayList<>();
    HashSet<String> hs = new HashSet<>();
    int positionSlider = 0;

    ListBookAdapter searchBookAdapter;
    private String subCategoryId;
    private String categoryGroup;
    /**
     * Grid and list positions index straight into this list, so it must be the list the current
     * adapters show. Each reload replaces it wholesale.
     */
    private ArrayList<BookDetailBean> bookList = new ArrayList<BookDetailBean>();
    /**
     * sort_position holds the id of the sort radio row last clicked. The Clear button resets it to
     * "".
     */
    String sortValue="",sort_position="";
    /**
     * Static, so it is shared by every instance; while it is true every drawer row is set to GONE.
     */
    public static boolean filterBoolean;
    /**
     * Read from the "UserId" preference with default 0, so an unset user gives "0".
     */
    String user_id;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        user_id = String.valueOf(AELUtil.getPreference(activity,"UserId",0));
        levelhomeCategoryCallback = (levelHomeCategoryCallback) activity;
        // getArguments() must be non-null and carry these keys; a missing string key yields null
        // here.
        sliderDetailBean = (SliderDetailBean) getArguments().getSerializable("sliderDetailBean");
        subcategoryName = getArguments().getString("subcat");
        categoryGroup = getArguments().getString("categoryGroup");
        Log.i("category :"," categoryGroup : "+categoryGroup);
        subCategoryId=getArguments().getString("subcatid");
        from = getArguments().getInt("from");

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("onHiddenChanged", from + " " + hidden);
        // Runs only when the fragment becomes visible again, for example after the back stack pops
        // the BookDetailFragment that openBook added over it. openBook replaced the action bar
        // view, so it is rebuilt here.
        if (!hidden) {
            LayoutInflater inflator = (LayoutInflater) getActivity().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new action bar view is inflated each time, and ivMenu and tvTitle are repointed at
            // it.
            View v = inflator.inflate(R.layout.action_bar, null);
            ivMenu = ((ImageView) v.findViewById(R.id.ivMenu));
            ivMenu.setVisibility(View.INVISIBLE);
            tvTitle = ((TextView) v.findViewById(R.id.tvTitle));
            getActivity().getActionBar().setDisplayShowHomeEnabled(false);
            getActivity().getActionBar().setDisplayShowTitleEnabled(false);
            getActivity().getActionBar().setCustomView(v);
            getActivity().getActionBar().setDisplayShowCustomEnabled(true);
            // FROM_SUBCATEGORY titles the bar with the subcategory name. FROM_CATEGORY and any
            // other value show "Store".
            if (from == Common.FROM_CATEGORY) {
                tvTitle.setText("Store");
                getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            } else if (from == Common.FROM_SUBCATEGORY) {
                tvTitle.setText(subcategoryName);
                getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                tvTitle.setText("Store");
                getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
            }
            // This last call sets the up arrow on for category and subcategory and off otherwise,
            // whatever the branches above did.
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(from == Common.FROM_CATEGORY || from == Common.FROM_SUBCATEGORY);
        }
    }

    /**
     * detachedOnce makes levelHomeBoolean get set only on the first detach of this instance. The
     * action bar is reset to a "Store" title before super.onDetach().
     */
    public void onDetach() {
        if (!detachedOnce) {
            // A static flag on levelSubCategoryActivity, set on this instance's first detach.
            levelSubCategoryActivity.levelHomeBoolean = true;
        }
        if (!detachedOnce) {
            detachedOnce = true;
        }
        Log.i("onDetach", "" + from);
        // Runs while getActivity() still returns the host, which is why the restyling comes before
        // super.onDetach().
        LayoutInflater inflator = (LayoutInflater) getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.action_bar, null);
        ivMenu = ((ImageView) v.findViewById(R.id.ivMenu));
        ivMenu.setVisibility(View.INVISIBLE);
        tvTitle = ((TextView) v.findViewById(R.id.tvTitle));
        getActivity().getActionBar().setDisplayShowHomeEnabled(false);
        getActivity().getActionBar().setDisplayShowTitleEnabled(false);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setCustomView(v);
        getActivity().getActionBar().setDisplayShowCustomEnabled(true);
        tvTitle.setText("Store");
        super.onDetach();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu depends on the host: levelSubCategoryActivity gets menu_searchstore and other
        // hosts get menu_store. Both are inflated with the activity's inflater, not the one passed
        // in.
        if(getActivity() instanceof levelSubCategoryActivity){
            getActivity().getMenuInflater().inflate(R.menu.menu_searchstore, menu);
        }else{
            getActivity().getMenuInflater().inflate(R.menu.menu_store, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.library:
                // Finishing the host means Back from the library does not return to this store
                // screen.
                startActivity(new Intent(getActivity(),MainActivity.class));
                getActivity().finish();
                return true;
            case R.id.searchStore:
                startActivity(new Intent(getActivity(),StoreSearchActivity.class));
                return true;
            case R.id.viewType:
                // Common.viewType is static: 0 means the list is showing and this tap switches to
                // the grid, while 1 switches back. The switch and the new value are applied 500 ms
                // later on the main-thread handler.
                if (Common.viewType==0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // While the grid shows, the icon shows the list view, the one the next
                            // tap switches to.
                            item.setIcon(R.drawable.list_view);
                            gvBooks.setVisibility(View.VISIBLE);
                            lvBooks.setVisibility(View.INVISIBLE);
                            Common.viewType=1;
                        }
                    }, 500);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            item.setIcon(R.drawable.grid_view);
                            gvBooks.setVisibility(View.INVISIBLE);
                            lvBooks.setVisibility(View.VISIBLE);
                            Common.viewType=0;
                        }
                    }, 500);
                }
                return true;
            case R.id.storeFilter:
                // Toggles the filter drawer. The open state is checked by Gravity.START and the
                // drawer is opened by its view, left_drawer.
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawers();
                } else {
                    mDrawerLayout.openDrawer(left_drawer);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_category, null);
        // Installs ExceptionHandler as the process-wide default handler for uncaught exceptions,
        // again each time the view is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler( getActivity()));
        initUI(v);
        uiActions();
        Log.i("HomeCategoryFragment onCreateView", "" + subCategoryId);
        // When the view is recreated while books are already loaded, the adapters are rebound
        // without a fetch. An empty list, including an empty earlier result, starts a new fetch.
        if (bookList.size() > 0) {
            lvBooks.setAdapter(new ListBookAdapter());
            lvBooks.setTextFilterEnabled(true);
            searchBookAdapter= new ListBookAdapter();
            gvBooks.setAdapter(new GridBookAdapter());
        } else {
            new HomeCategoryAsync().execute();
        }
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);
        return v;
    }


    private void initUI(View v) {
        gvBooks = (GridView) v.findViewById(R.id.gvBooks);
        lvBooks = (ListView) v.findViewById(R.id.lvBooks);
        emptyView = (TextView) v.findViewById(R.id.emptyView);

        mDrawerLayout = (DrawerLayout) v.findViewById(R.id.drawer_layoutsub);
        // Locked closed, so swiping can't open the drawer; the storeFilter menu item opens it with
        // openDrawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        left_drawer = (RelativeLayout) v.findViewById(R.id.left_drawersub);
        lvMenu = (ListView) v.findViewById(R.id.lvMenusub);

        // Columns are 8 on a tablet in landscape, 5 on a tablet in portrait, 5 on a phone in
        // landscape and 3 on a phone in portrait. The same table appears in onConfigurationChanged
        // and in GridBookAdapter's thumbnail width, so the three must change together.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host's counter is bumped before each book opens.
                levelhomeCategoryCallback.exitCountIncr();
                openBook(bookList.get(position));
            }
        });

        lvBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                levelhomeCategoryCallback.exitCountIncr();
                openBook(bookList.get(position));
            }
        });
        // The first drawer adapter shows SortList as it stands now; onPostExecute of the fetch
        // sets a fresh one.
        menuAdapter = new MenuAdapter();
        lvMenu.setAdapter(menuAdapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Common.isTablet(getActivity())) {
            // The orientation is read from the current resources rather than from newConfig.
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

    protected boolean isAlwaysExpanded() {
        return false;
    }

    /**
     * The detail fragment is added and this one hidden, not replaced, so this fragment keeps its
     * views and bookList. The back stack entry undoes both steps, and onHiddenChanged(false)
     * restores the bar.
     */
    private void openBook(BookDetailBean bookDetailBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bookDetailBean", bookDetailBean);
        bundle.putString("subcat", subcategoryName);
        bundle.putInt("from", from);
        Log.i("openBook", "" + from);
        BookDetailFragment bookDetailFragment = new BookDetailFragment();
        bookDetailFragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.hide(this);
        transaction.add(R.id.container, bookDetailFragment).commit();
        LayoutInflater inflator = (LayoutInflater) getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.action_bar, null);
        ivMenu = ((ImageView) v.findViewById(R.id.ivMenu));
        ivMenu.setVisibility(View.INVISIBLE);
        tvTitle = ((TextView) v.findViewById(R.id.tvTitle));
        getActivity().getActionBar().setDisplayShowHomeEnabled(false);
        getActivity().getActionBar().setDisplayShowTitleEnabled(false);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setCustomView(v);
        getActivity().getActionBar().setDisplayShowCustomEnabled(true);
        // With Common.selectedStore set, a store named "Kids" gives the title "Kids Store";
        // otherwise the book's name is shown.
        if (Common.selectedStore != null) {
            tvTitle.setText(Common.selectedStore.getName() + " Store");
        } else {
            tvTitle.setText(bookDetailBean.getBookName());
        }
    }

    /**
     * Hosts of this fragment must implement this interface; here only exitCountIncr is called.
     */
    public interface levelHomeCategoryCallback {
        public void showBookDetail(BookDetailBean bookDetailBean);
        public void exitCountIncr();
    }

    /**
     * Shows a non-cancelable dialog, fetches bookList on a worker thread and binds the adapters on
     * the main thread in onPostExecute.
     */
    private class HomeCategoryAsync extends AsyncTask<Void, Void, Void> {
        /**
         * This initializer runs when the task is constructed on the calling thread, so
         * getActivity() must be non-null at that point.
         */
        String user_id = String.valueOf(AELUtil.getPreference(getActivity(),"UserId",0));
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // One of three service calls is picked by `from`; for any other value bookList keeps
            // its current contents. The home call passes the list size as a string, "0" on a first
            // load, since this task starts only when the list is empty.
            if (from == Common.FROM_HOME) {
                bookList = new LektzService(getActivity()).getSeeAllBooks(sliderDetailBean.getId(), storeId, "1", "" + bookList.size(), user_id);
            } else if (from == Common.FROM_CATEGORY) {
                Log.i("", "LektzService.getBooksInCategory");
                bookList = new LektzService(getActivity()).getBooksInCategory(sliderDetailBean.getId(), categoryGroup, "", "1", "", user_id);
                Log.i("", "category " + categoryGroup);
            } else if (from == Common.FROM_SUBCATEGORY) {
                bookList = LektzService.getBooksInSubCategory(sliderDetailBean.getId(), "", "", "", "", user_id);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            lvMenu.invalidate();
            // A new MenuAdapter rebuilds the drawer rows from SortList as it now stands and starts
            // with no radio selected (mSelectedPosition of -1).
            lvMenu.setAdapter(new MenuAdapter());
            new MenuAdapter().notifyDataSetChanged();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // An empty result shows emptyView and hides both book views instead of binding empty
            // adapters.
            if (bookList.size() > 0) {
                gvBooks.setAdapter(new GridBookAdapter());
                lvBooks.setAdapter(new ListBookAdapter());
            } else {
                emptyView.setVisibility(View.VISIBLE);
                gvBooks.setVisibility(View.INVISIBLE);
                lvBooks.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * getItem returns null and getItemId returns 0, since clicks go through bookList by position
     * rather than through the adapter.
     */
    private class GridBookAdapter extends BaseAdapter {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled view reuses the holder kept in its tag; only a new view is inflated and
            // looked up.
            if (convertView == null) {
                LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflator.inflate(R.layout.view_grid_book, null);
                holder = new ViewHolder();
                holder.tvBookName = (TextView) convertView.findViewById(R.id.tvBookName);
                holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
                holder.ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvBookName.setText(bookList.get(position).getBookName());
            holder.tvAuthor.setText(bookList.get(position).getAuthor());
            // The thumbnail width is the screen width over the column count, and the height is
            // width plus a quarter of it in integer division. For example, a 1080 px phone in
            // portrait gives n = 3, width 360 and height 450.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The start value of 5 is what a tablet in portrait keeps, matching its 5-column grid.
            float n = 5;
            if (Common.isTablet(getActivity())) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    n = 8;
                }
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    n = 5;
                } else {
                    n = 3;
                }
            }
            // The cast requires ivThumbnail's parent in view_grid_book to be a RelativeLayout, or
            // it throws ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.ivThumbnail.getLayoutParams();
            layoutParams.width = (int) (size.x / n);
            layoutParams.height = layoutParams.width + (layoutParams.width / 4);
            holder.ivThumbnail.setLayoutParams(layoutParams);
            String url = bookList.get(position).getThumbnailUrl();
            // An empty url loads the no_book drawable. A null url starts no load, so a recycled
            // view keeps the image it last showed.
            if (url != null) {
                if (url.length() > 0) {
                    Picasso.with(getActivity()).load(AELUtil.encodeURL(url)).into(holder.ivThumbnail);
                } else {
                    Picasso.with(getActivity()).load(R.drawable.no_book).into(holder.ivThumbnail);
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
     * Binds the same bookList as the grid but in view_list_book rows. getItem and getItemId give
     * no real data here either.
     */
    private class ListBookAdapter extends BaseAdapter {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflator.inflate(R.layout.view_list_book, null);
                holder = new ViewHolder();
                holder.tvBookName = (TextView) convertView.findViewById(R.id.tvBookName);
                holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
                holder.ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
                holder.ivRating = (ImageView) convertView.findViewById(R.id.ivRating);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvBookName.setText(bookList.get(position).getBookName());
            holder.tvAuthor.setText(bookList.get(position).getAuthor());
            // Price and rating are hidden on every bind and keep their space in the row.
            holder.tvPrice.setVisibility(View.INVISIBLE);
            holder.ivRating.setVisibility(View.INVISIBLE);
            String url = bookList.get(position).getThumbnailUrl();
            if (url != null) {
                if (url.length() > 0) {
                    Picasso.with(getActivity()).load(AELUtil.encodeURL(url)).into(holder.ivThumbnail);
                } else {
                    Picasso.with(getActivity()).load(R.drawable.no_book).into(holder.ivThumbnail);
                }
            }
            return convertView;
        }

        public class ViewHolder {
            private TextView tvBookName;
            private TextView tvAuthor;
            private TextView tvPrice;
            private ImageView ivThumbnail;
            private ImageView ivRating;
        }
    }

    /**
     * Draws the static LektzService.SortList. The kind of each row (heading, sort radio, filter
     * checkbox or button row) comes from which fields of its StoreFilterBean are empty.
     */
    private class MenuAdapter extends BaseAdapter {
        TextView name;
        RadioButton radioBtn;
        StoreFilterBean storefilter;
        ViewHolder viewHolder = null;
        /**
         * -1 means no sort row is chosen. The radio buttons sit in separate rows, not one
         * RadioGroup, so mSelectedRB keeps the last one clicked in order to uncheck it when
         * another is picked.
         */
        private int mSelectedPosition = -1;
        private RadioButton mSelectedRB;
        private int selectedPosition;

        @Override
        public int getCount() {
            return LektzService.SortList.size();
        }

        @Override
        public Object getItem(int i) {
            return LektzService.SortList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        public void setSelected(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Log.i("tag parent","tag parent"+parent.toString());

            Log.i("SortSize ", "LHCF 377 SortListSize: "+LektzService.SortList.size());
            // getCount is SortList's size, so with an empty list no rows are asked for. The
            // storefilter field holds the bean for the row being built.
            if (LektzService.SortList.size() != 0) {
                storefilter = LektzService.SortList.get(position);
            }
            // A fresh row is inflated on every call and convertView is ignored, so no visibility,
            // check state or listener carries over from another row.
            LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.view_sliderlist, null);
            viewHolder = new ViewHolder();
            viewHolder.svRadioButton = ((RadioButton) convertView.findViewById(R.id.radioButton));
            viewHolder.svCheckBox = ((CheckBox) convertView.findViewById(R.id.checkBox));
            viewHolder.svMainTextView = ((TextView) convertView.findViewById(R.id.svMainTextVew));
            viewHolder.svSubTextView = ((TextView) convertView.findViewById(R.id.svSubTextView));
            viewHolder.svClearButton = ((Button) convertView.findViewById(R.id.svClearButton));
            viewHolder.svFilterButton = ((Button) convertView.findViewById(R.id.svFilterButton));
            convertView.setTag(viewHolder);
            if(filterBoolean == true){
                convertView.setVisibility(View.GONE);
            }

            // A radio click stores the row bean's id in sort_position and unchecks the radio of a
            // different, earlier chosen row.
            viewHolder.svRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreFilterBean storefilter = LektzService.SortList.get(position);
                    sort_position = storefilter.getId();
                    if (position != mSelectedPosition && mSelectedRB != null) {
                        mSelectedRB.setChecked(false);
                    }
                    mSelectedPosition = position;
                    mSelectedRB = (RadioButton) view;
                }
            });
            // isChecked() gives the state after the click toggled it. Unchecking a box adds its
            // tagged id, and checking it removes the id. For example, unchecking LanguageInfo id
            // "12" adds "12ln" to al, and checking it again removes every "12ln", "12pr" and
            // "12ag".
            viewHolder.svCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox cb = (CheckBox) view;
                    StoreFilterBean storefilter = LektzService.SortList.get(position);
                    // Filter ids are tagged by type: "ln" language, "pr" price, "ag" age
                    if (!cb.isChecked()) {
                        // A type other than these three adds nothing to al.
                        if (storefilter.Type().equals("LanguageInfo")) {
                            al.add(storefilter.getId()+ "ln");
                        } else if (storefilter.Type().equals("PriceInfo")) {
                            al.add(storefilter.getId()+ "pr");
                        } else if (storefilter.Type().equals("AgeInfo")) {
                            al.add(storefilter.getId()+ "ag");
                        }
                    } else {
                        // Iterator.remove deletes entries during the walk without a
                        // ConcurrentModificationException, and it drops every copy of a matching
                        // id.
                        Iterator<String> iterator = al.iterator();
                        while (iterator.hasNext()) {
                            String input = iterator.next();
                            if (input.equals(storefilter.getId()+ "ln")
                                    || input.equals(storefilter.getId()+ "pr")
                                    || input.equals(storefilter.getId()+ "ag")) {
                                iterator.remove();
                            }
                        }
                    }
                }
            });
            // Rows are reinflated, so the radio's check state is restored from mSelectedPosition.
            // mSelectedRB moves to the new button only if it was already set.
            if (mSelectedPosition != position) {
                viewHolder.svRadioButton.setChecked(false);
            } else {
                viewHolder.svRadioButton.setChecked(true);
                if (mSelectedRB != null && viewHolder.svRadioButton != mSelectedRB) {
                    mSelectedRB = viewHolder.svRadioButton;
                }
            }
            // A bean with empty id, count and type but a name is a heading: "Filter" and "Sort"
            // become main titles and other names become subheadings. Otherwise an empty count
            // makes a sort radio. Any other bean becomes a filter checkbox labeled name and count,
            // for example "English 42".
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
                    // A box shows checked unless its tagged id is in al, which matches the click
                    // handler adding ids on uncheck.
                    viewHolder.svCheckBox.setChecked(!(al.contains(storefilter.getId() + "ln")
                            || al.contains(storefilter.getId() + "pr")
                            || al.contains(storefilter.getId() + "ag")));
                    viewHolder.svRadioButton.setVisibility(View.INVISIBLE);
                    viewHolder.svCheckBox.setVisibility(View.VISIBLE);
                    viewHolder.svMainTextView.setVisibility(View.INVISIBLE);
                }
                // The "Button" row falls into the radio branch above because its count is empty.
                // This later check then hides the radio and shows the Filter and Clear buttons.
                if (storefilter.getId().equals("Button") && storefilter.totalBooksCount().equals("") && storefilter.Type().equals("") && storefilter.Name().equals("")) {
                    viewHolder.svMainTextView.setVisibility(View.GONE);
                    viewHolder.svCheckBox.setVisibility(View.GONE);
                    viewHolder.svRadioButton.setVisibility(View.GONE);
                    viewHolder.svSubTextView.setVisibility(View.GONE);
                    viewHolder.svFilterButton.setVisibility(View.VISIBLE);
                    viewHolder.svClearButton.setVisibility(View.VISIBLE);
                }
            }
            // hs drops duplicate entries of al, and lt is then walked to split ids by tag. HashSet
            // order is unspecified, so al holding "3ln", "5ln" and "7pr" gives language_position
            // "3,5" or "5,3" and price_position "7".
            viewHolder.svFilterButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hs.addAll(al);
                    lt.addAll(hs);
                    for (int i = 0; i < lt.size(); i++) {
                        // The tag is matched with contains, and replace strips every occurrence of
                        // it from the entry.
                        if (lt.get(i).toString().contains("ln")) {
                            if (language_position.equals("")) {
                                language_position = lt.get(i).toString().replace("ln","").trim();
                            } else {
                                language_position = language_position + "," + lt.get(i).toString().replace("ln","").trim();
                            }
                        } else if (lt.get(i).toString().contains("pr")) {
                            if (price_position.equals("")) {
                                price_position = lt.get(i).toString().replace("pr","").trim();
                            } else {
                                price_position = price_position + "," + lt.get(i).toString().replace("pr","").trim();
                            }
                        } else if (lt.get(i).toString().contains("ag")) {
                            if (age_position.equals("")) {
                                age_position = lt.get(i).toString().replace("ag","").trim();
                            } else {
                                age_position = age_position + "," + lt.get(i).toString().replace("ag","").trim();
                            }
                        }
                    }
                    filterMethod();
                }
            });
            // Clear empties al and the sort choice, and redraws so every checkbox shows checked
            // and no radio is selected. It closes the drawer without a fetch, so the shown books
            // stay until the next Filter.
            viewHolder.svClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    al.clear();
                    sort_position = "";
                    mSelectedPosition = -1;
                    mSelectedRB = null;
                    notifyDataSetChanged();
                    mDrawerLayout.closeDrawers();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private ImageView ivMenuIcon;
            private CheckBox svCheckBox;
            private TextView tvMenuTitle;
            private RadioButton svRadioButton;
            private TextView svMainTextView;
            private TextView svSubTextView;
            private Button svClearButton;
            private Button svFilterButton;
        }
    }

    /**
     * Empties the current list at once, then after a 2000 ms delay on this thread's handler
     * fetches the filtered list in the background. sort_position is kept between applies. The
     * three filter strings, hs and lt are reset after each fetch, so the next apply rebuilds them
     * from al.
     */
    public void filterMethod(){
        // Clearing the list and setting fresh adapters first makes both views show empty while the
        // fetch runs.
        bookList.clear();
        gvBooks.setAdapter(new GridBookAdapter());
        lvBooks.setAdapter(new ListBookAdapter());
        final ProgressDialog progressDialog=new ProgressDialog(getActivity());
        mDrawerLayout.closeDrawers();
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // From here on, StrictMode raises no violations for the calling thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // new Handler() binds to the calling thread's looper, so the task is created and started
        // there after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<Void, Void, ArrayList<BookDetailBean>>() {
                    @Override
                    protected ArrayList<BookDetailBean> doInBackground(Void... params) {
                        // Runs on the worker thread and reads the filter strings and sort_position
                        // as they are when it starts.
                        return LektzService.getBooksInCategorySort(sliderDetailBean.getId(),"","","","",language_position,price_position,age_position,sort_position,user_id);
                    }

                    @Override
                    protected void onPostExecute(ArrayList<BookDetailBean> result) {
                        bookList = result;
                        // Clearing hs and lt here means the next Filter press builds its lists
                        // from al alone, instead of adding the old entries again.
                        hs.clear();
                        lt.clear();
                        language_position = "";
                        age_position = "";
                        price_position = "";
                        lvBooks.setAdapter(new ListBookAdapter());
                        gvBooks.setAdapter(new GridBookAdapter());
                        // New adapters already rebind both views; invalidateViews also redraws any
                        // child views they hold.
                        lvBooks.invalidateViews();
                        gvBooks.invalidateViews();
                        progressDialog.dismiss();
                    }
                }.execute();
            }
        }, 2000);
    }
}
