/*
 * Lists sub-categories held in LektzService.subSubCategories in a ListView. Tapping a row loads
 * that category's books in the background, then either opens levelSubCategoryActivity or passes
 * the result to the host activity through levelSubCategoryCallback. The categories field is shared
 * by the adapter, the click listener and both tasks, and CategoryAsync can replace it with store
 * or top categories. subCatBoolean is set in the background step of CategoryBooksAsync, then read
 * and reset in its onPostExecute.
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
import android.widget.Toast;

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

public class levelSubCategorySliderFragment extends Fragment {
    private ListView lvCategory;
    /**
     * Set to true by CategoryBooksAsync when LektzService.subSubCategories is non-empty after a
     * fetch, and reset to false before it opens levelSubCategoryActivity, so each true value
     * drives one navigation.
     */
    public boolean subCatBoolean;
    /**
     * The host activity, cast in onAttach; onPostExecute of CategoryBooksAsync calls it when no
     * further sub-categories exist.
     */
    private levelSubCategoryCallback categoryCallback;
    /**
     * The ListView is given its own CategoryAdatper instances in onCreateView and CategoryAsync;
     * this instance is the one notifyDataSetChanged is called on.
     */
    public CategoryAdatper newAdatper = new CategoryAdatper();

    /**
     * Interface for call back methods when an book category or sub category
     * view click
     */
    public interface levelSubCategoryCallback {
        /**
         * call back when an book category view click
         *
         * @param sliderDetailBean
         *            - contains category info
         */
        void showHomeIndividualCategory(SliderDetailBean sliderDetailBean, String type, int sliderType, String category, final String categoryID);


    }

    /**
     * Row source for the adapter and the click handler; both index it by list position, so it must
     * not change size between a draw and a tap.
     */
    public ArrayList<CategoryBean> categories = new ArrayList<CategoryBean>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i("", "SCSF 49 : " + LektzService.subcategories.size());
        Log.i("", "SCSF 49 : " + LektzService.subcategories.size());
        // Throws ClassCastException if the host activity does not implement
        // levelSubCategoryCallback.
        categoryCallback = (levelSubCategoryCallback) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.level_fragment_category, null);
        // Replaces the process-wide default uncaught exception handler each time the view is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                getActivity()));

        Toast.makeText(getActivity(),"LSCSF 63",Toast.LENGTH_SHORT).show();
        initUI(view);
        uiActions();
        Log.i("", "SCSF 63 : " + LektzService.subcategories.size());
        Log.i("", "SCSF 64 : " + LektzService.subSubCategories.size());
        // Assigns the same list object, not a copy, so later changes to the contents of
        // LektzService.subSubCategories show up in the rows.
        categories = LektzService.subSubCategories;

        int size = categories.size();
        if(lvCategory!=null)
        {
            try
            {
                // The adapter reads the categories field on every call, so categories must be
                // assigned before the list asks for rows; any exception here is swallowed.
                lvCategory.setAdapter(new CategoryAdatper());
                lvCategory.invalidate();
                newAdatper.notifyDataSetChanged();
            }
            catch(Exception e)
            {

            }

        }
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Method to get UI objects from the resource
     * @param rootView - root view
     */
    private void initUI(View rootView) {
        lvCategory = (ListView)rootView.findViewById(R.id.lvLevelCategory);
    }

    /**
     * UI on click listeners
     */
    private void uiActions() {

        // Must run after initUI, because a null lvCategory would throw here.
        lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position maps straight to categories, matching what getCount and getView
                // use.
                CategoryBean bean = categories.get(position);
                try
                {
                    // A new task is built per tap because an AsyncTask instance can only be
                    // executed once.
                    new CategoryBooksAsync(bean).execute();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }



    /**
     * Adapter with view holder pattern for Category list
     */
    private class CategoryAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();

        }

        @Override
        public Object getItem(int arg0) {

            // Rows are read from categories by position, so getItem and getItemId are not used by
            // this fragment.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View view, ViewGroup arg2) {
            ViewHolder holder;
            // Recycles row views and keeps their TextViews in a ViewHolder stored as the view's
            // tag, which avoids repeated findViewById calls.
            if (view == null) {
                LayoutInflater inflator = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflator.inflate(R.layout.view_category_item, null);
                holder = new ViewHolder();
                holder.tvCategoryTitle = (TextView) view
                        .findViewById(R.id.tvCategoryTitle);
                holder.tvBookCount = (TextView) view
                        .findViewById(R.id.tvBookCount);


                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.tvCategoryTitle.setText(categories.get(arg0).getCategoryName());
            holder.tvBookCount.setText(categories.get(arg0).getBooksCount());
            return view;
        }

        /**
         * Holder Class for better performance of the list view
         */
        private class ViewHolder {
            private TextView tvCategoryTitle, tvBookCount;
        }
    }


    /**
     * Async task for get categories to populate Main category list
     */
    public class CategoryAsync extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;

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
            // With a store selected, loads that store's categories; otherwise it loads the top
            // categories. Either result replaces categories.
            if (Common.selectedStore != null) {
                categories = LektzService.getCategory();
            } else {
                categories = LektzService.getTopCategory();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if(lvCategory!=null)
            {
                try
                {
                    // Rebuilds the adapter after the load so the list reflects the new categories.
                    lvCategory.setAdapter(new CategoryAdatper());
                    lvCategory.invalidate();
                    newAdatper.notifyDataSetChanged();
                }
                catch(Exception e)
                {

                }

            }


        }
    }

    /**
     * Async task to load the books of a selected category
     */
    private class CategoryBooksAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Read when the task is constructed; the default of 0 gives "0" when no UserId preference
         * is stored.
         */
        String user_id = String.valueOf(AELUtil.getPreference(
                getActivity(), "UserId", 0));
        private SliderDetailBean sliderDetailBean = new SliderDetailBean();
        private ArrayList<BookDetailBean> bookDetailBean = new ArrayList<BookDetailBean>();
        private ProgressDialog progressDialog;
        private String count,categoryGroup;

        /**
         * Constructor to initialize values
         *
         * @param categoryBean
         *            - contains category info
         */
        public CategoryBooksAsync(CategoryBean categoryBean) {
            sliderDetailBean.setId(categoryBean.getCategoryId());
            sliderDetailBean.setSliderName(categoryBean.getCategoryName());
            // Passed to getBooksInSubCategory as the number of books to request alongside the
            // category id.
            count = categoryBean.getBooksCount();
            categoryGroup = categoryBean.getCategoryGroup();
            // Built in the constructor, which therefore needs an attached activity. Because it
            // cannot be cancelled, the user waits for the load to finish.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The third argument is the selected store's user id, or an empty string when no store
            // is selected. The other arguments are the same in both branches.
            if (Common.selectedStore != null) {
                bookDetailBean = LektzService.getBooksInSubCategory(
                        sliderDetailBean.getId(),"", Common.selectedStore
                                .getUserId(), "1", count, user_id);
            } else {
                bookDetailBean = LektzService.getBooksInSubCategory(
                        sliderDetailBean.getId(),"", "", "1", count,user_id);
            }
            // Decides the branch taken in onPostExecute from the global sub-sub-category list as
            // it stands after the book fetch.
            if(LektzService.subSubCategories.size()>0)
                subCatBoolean = true;
            // Attaches the fetched books to the bean that is handed on in onPostExecute.
            sliderDetailBean.setSliderBooks(bookDetailBean);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                // With sub-categories present, opens a nested levelSubCategoryActivity and passes
                // the category name, id and bean as extras. Otherwise it asks the host to show the
                // category, with Common.FROM_SUBCATEGORY as the slider type.
                if (subCatBoolean) {
                    subCatBoolean = false;
                    Intent categoryIntent = new Intent(getActivity(), levelSubCategoryActivity.class);
                    categoryIntent.putExtra("subcat", sliderDetailBean.getSliderName());
                    categoryIntent.putExtra("subcatid", sliderDetailBean.getId());
                    categoryIntent.putExtra("sliderDetailBean", sliderDetailBean);
                    startActivity(categoryIntent);
                }
                else
                {
                    categoryCallback.showHomeIndividualCategory(sliderDetailBean, "", Common.FROM_SUBCATEGORY, sliderDetailBean.getSliderName(), sliderDetailBean.getId());
                }

            } catch (Exception e) {
                // Exceptions from navigation, for example a detached fragment, are logged here and
                // not rethrown.
                Log.i("", "SCSF 201 crash: ");
                e.printStackTrace();
            }
        }

    }

}
