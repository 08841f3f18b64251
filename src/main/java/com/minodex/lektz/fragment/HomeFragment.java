/*
 * Loads either the home page content or, when Common.selectedStore is set, that store's page
 * content on a background task, then builds the screen from the result. The screen is a list of
 * groups, each with a title, a "see all" link and a grid of book thumbnails. An optional banner
 * pager with a circle indicator sits above the list as its header. The fetched banners and groups
 * are kept in fields that the adapters read by position on every call. The groups are also passed
 * to Common.mainStoreFragment. The hosting activity must implement HomeCallback, because taps on a
 * book or on "see all" are forwarded to it.
 */
package com.minodex.lektz.fragment;

import minodex.lektzlite.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minodex.lektz.bean.BannerBean;
import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.bean.HomePageContentBean;
import com.minodex.lektz.bean.SliderDetailBean;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/* This class represent Fragment page of for home page contents 
 * (or store page contents when a store is selected). */
public class HomeFragment extends Fragment {

    private ListView lvGroupList;
    private ViewPager vpBanner;
    private CirclePageIndicator indicator;
    private View banner;
    /**
     * Filled only in onPostExecute, before any adapter that reads it is created.
     */
    private ArrayList<SliderDetailBean> sliderDetails;
    private ArrayList<BannerBean> banners;
    private HomeCallback homeCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement
        // HomeCallback.
        homeCallback = (HomeCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, null);
        // Replaces the JVM-wide default uncaught exception handler every time this view is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));

        lvGroupList = view.findViewById(R.id.lvGroupList);
        // The banner view is inflated on its own because it becomes a list header, and only when
        // the content has at least one banner.
        banner = inflater.inflate(R.layout.view_book_banner, null);
        vpBanner = banner.findViewById(R.id.vpPager);
        indicator = banner.findViewById(R.id.indicator);
        // A fresh load starts every time the view is created, for example after a rotation.
        new HomePageConentAsync().execute();
        return view;
    }

    public void refreshStorePageContents() {

    }

    private class HomePageConentAsync extends AsyncTask<String, Void, HomePageContentBean> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by the user and is dismissed only at the end of
            // onPostExecute.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading 410...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected HomePageContentBean doInBackground(String... params) {
            HomePageContentBean homePageContentBean = null;
            // A selected store switches the request from home content to that store's content; the
            // result type is the same either way.
            if (Common.selectedStore != null) {
                homePageContentBean = LektzService.getStorePageContent();
            } else {
                homePageContentBean = LektzService.getHomePageContent();
            }
            return homePageContentBean;
        }

        @Override
        protected void onPostExecute(HomePageContentBean result) {
            // A fragment left while loading (rotated or replaced) has no activity to fill.
            if (!isAdded()) {
                return;
            }

            banners = result.getBanners();
            if (banners != null) {
                // The child fragment manager is used because the banner pages are fragments nested
                // inside this fragment.
                vpBanner.setAdapter(new BannerAdapter(getChildFragmentManager()));
                indicator.setViewPager(vpBanner);
                if (banners.size() > 0) {
                    // The header is added before the list adapter is set below, because older
                    // Android versions accept ListView headers only before an adapter is attached.
                    lvGroupList.addHeaderView(banner);
                }

            }
            sliderDetails = result.getSliderDetails();
            lvGroupList.setAdapter(new GroupAdapter());
            // The same group list is also handed to the main store fragment for its slider tabs.
            Common.mainStoreFragment.setSliderTabData(sliderDetails);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /* This class will responsible for displaying the books for individual group type. */
    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows are read straight from sliderDetails by position; getItem and getItemId are not
            // used for binding.
            return sliderDetails.size();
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
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Row views are reused: a new row is inflated and its holder stored only when there is
            // no view to recycle.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.view_book_group, null);
                holder = new ViewHolder();
                holder.tvGroupTitle = view.findViewById(R.id.tvGroupTitle);
                holder.tvSeeAll = view.findViewById(R.id.tvSeeAll);
                holder.gvBookList = view.findViewById(R.id.gvBookList);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvGroupTitle.setText(sliderDetails.get(position).getSliderName());

            // The listener is set again on every bind, so a recycled row opens the group for its
            // current position. For a store, the store's user id is passed; for home, an empty
            // string.
            holder.tvSeeAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Common.selectedStore != null) {
                        homeCallback.showHomeIndividualCategory(sliderDetails.get(position), Common.selectedStore.getUserId(), Common.FROM_HOME);
                    } else {
                        homeCallback.showHomeIndividualCategory(sliderDetails.get(position), "", Common.FROM_HOME);
                    }

                }
            });
            // Reset to visible because a recycled row may have been hidden for an earlier group.
            holder.tvSeeAll.setVisibility(View.VISIBLE);
            /* We are applying grid differently for the tablet and mobile. */
            if (Common.isTablet(getActivity())) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    holder.gvBookList.setNumColumns(8);
                    if (sliderDetails.get(position).getSliderBooks().size() < 8) {
                        holder.tvSeeAll.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.gvBookList.setNumColumns(5);
                    if (sliderDetails.get(position).getSliderBooks().size() < 5) {
                        holder.tvSeeAll.setVisibility(View.INVISIBLE);
                    }
                }

            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    holder.gvBookList.setNumColumns(5);
                    if (sliderDetails.get(position).getSliderBooks().size() < 5) {
                        holder.tvSeeAll.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.gvBookList.setNumColumns(3);
                    if (sliderDetails.get(position).getSliderBooks().size() < 3) {
                        holder.tvSeeAll.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Each bind creates a new grid adapter over that group's books.
            holder.gvBookList.setAdapter(new BookAdapter(sliderDetails.get(position).getSliderBooks()));

            return view;
        }

        private class ViewHolder {
            private TextView tvGroupTitle;
            private GridView gvBookList;
            private TextView tvSeeAll;
        }
    }

    /* this class will responsible for displaying each each book with formatting. */
    private class BookAdapter extends BaseAdapter {

        /**
         * The books of one group, as passed in by GroupAdapter.
         */
        private ArrayList<BookDetailBean> categoryBooks;

        public BookAdapter(ArrayList<BookDetailBean> categoryBooks) {
            this.categoryBooks = categoryBooks;
        }

        @Override
        public int getCount() {
            return categoryBooks.size();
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
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.view_grid_book, null);
                holder = new ViewHolder();
                holder.tvBookName = view.findViewById(R.id.tvBookName);
                holder.tvAuthor = view.findViewById(R.id.tvAuthor);
                holder.ivThumbnail = view.findViewById(R.id.ivThumbnail);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvBookName.setText(categoryBooks.get(position).getBookName());
            holder.tvAuthor.setText(categoryBooks.get(position).getAuthor());
            // The screen size in pixels is used to fit the thumbnails to the column count.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            /*
             * if device is tablet then it will check for orientation and adjust height
             * and width based on tablet orientation another normal mobile
             */
            float k = 3f;
            if (Common.isTablet(getActivity())) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    k = 8f;
                } else {
                    k = 5f;
                }
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    k = 5f;
                } else {
                    k = 3f;
                }
            }
            // The cast requires the thumbnail's parent in view_grid_book to be a RelativeLayout.
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) holder.ivThumbnail.getLayoutParams();
            int width = (int) (size.x / k);
            int height = width + (width / 4);
            rlParams.width = width;
            rlParams.height = height;

            holder.ivThumbnail.setLayoutParams(rlParams);

            String strImg = categoryBooks.get(position).getThumbnailUrl();
            // An empty URL shows the no_book drawable, while a null URL starts no image load at
            // all.
            if (strImg != null) {
                if (strImg.length() > 0) {
                    // The URL is passed through AELUtil.encodeURL before Picasso fetches it.
                    Picasso.with(getActivity()).load(AELUtil.encodeURL(strImg)).into(holder.ivThumbnail);
                } else {
                    Picasso.with(getActivity()).load(R.drawable.no_book).into(holder.ivThumbnail);
                }
            }
            // Tapping a book tile passes that book to the activity through the callback.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeCallback.showBookDetail(categoryBooks.get(position));
                }
            });
            return view;
        }

        public class ViewHolder {
            private TextView tvBookName, tvAuthor;
            private ImageView ivThumbnail;
        }
    }

    /**
     * Pages the banners: each page is a new BannerFragment whose arguments carry its position and
     * that banner's URL.
     */
    private class BannerAdapter extends FragmentPagerAdapter {
        public BannerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            BannerFragment bannerFragment = new BannerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putString("url", banners.get(position).getUrl());
            bannerFragment.setArguments(bundle);
            return bannerFragment;
        }

        @Override
        public int getCount() {
            return banners.size();
        }
    }

    /**
     * Implemented by the hosting activity. This class always passes Common.FROM_HOME as the last
     * argument of showHomeIndividualCategory.
     */
    public interface HomeCallback {
        public void showBookDetail(BookDetailBean bookDetailBean);

        public void showHomeIndividualCategory(SliderDetailBean sliderDetailBean, String storeId, int zero);
    }

    /**
     * Advances the banner pager every 2 seconds. The index is stepped and wrapped on the
     * background thread, and the UI thread moves the pager through publishProgress.
     */
    private class BannerChangeAsync extends AsyncTask<Void, Void, Void> {
        private int position;

        @Override
        protected Void doInBackground(Void... params) {
            // The loop has no exit of its own; it keeps going until the task is cancelled.
            while (true) {
                try {
                    Thread.sleep(2000);
                    position = position + 1;
                    // The index cycles 0, 1, 2, 0, … regardless of how many banners there are.
                    if (position > 2) {
                        position = 0;
                    }
                    publishProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            try {
                if (vpBanner != null) {
                    // setCurrentItem runs here because view changes must happen on the UI thread;
                    // onProgressUpdate runs there.
                    vpBanner.setCurrentItem(position);
                } else {
                    // With no pager left, the task asks to be cancelled and interrupts its
                    // background thread.
                    cancel(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
