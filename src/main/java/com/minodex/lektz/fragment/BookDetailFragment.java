/*
 * Shows one store book's detail page and the purchase, free-add and sample-download actions that
 * start from it. The arguments give the header fields, and BookDetailAsync then loads the full
 * details and sets price, rating, reviews, related books and the two button labels, and those
 * labels later decide what each tap does. A sample download runs as a chain: Filepathcheck checks
 * the file size, SyncAsynTask registers the download with the server, and startDownloadProcess
 * runs DownloadBookAsyncTask against this fragment's footer views. State is shared through public
 * static fields and flags in Common and LoginActivity. Before LoginActivity opens, a login flag is
 * set; onResume reads it, reloads the details and sets a Common flag that the end of
 * BookDetailAsync.onPostExecute uses to open billing or add the free book.
 */
package com.minodex.lektz.fragment;

import minodex.lektzlite.R;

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
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.minodex.lektz.activity.BillingDetailsActivity;
import com.minodex.lektz.activity.LoginActivity;
import com.minodex.lektz.activity.MainActivity;
import com.minodex.lektz.activity.allReviewsActivity;
import com.minodex.lektz.activity.ebsActivity;
import com.minodex.lektz.asyntask.DownloadBookAsyncTask;
import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.bean.CollectionBookBean;
import com.minodex.lektz.bean.ReviewBean;
import com.minodex.lektz.bean.StoreBookBean;
import com.minodex.lektz.customviews.HorizontalListView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many fields here are static, so they are shared by every instance of this fragment, and the most
 * recently created view or loaded book overwrites them.
 */
public class BookDetailFragment extends Fragment {

    /**
     * String form of the stored UserId preference, which is "0" when the preference is absent
     * because the default is 0; it is refreshed before each server call that uses it.
     */
    String b_user_id = "";
    /**
     * Set only when ReaderDB already has a sample record for this book and user; otherwise it
     * stays empty.
     */
    String Extra_path = "";
    private TextView tvTitleBook, tvOverviewTitleText, tvAuthor, tvOverviewAuthorText, tvRevRating;
    private ImageView ivThumbnail, ivOverView, ivArrowReview, ivBookType;
    private RelativeLayout rvOverView;
    /**
     * Written by BookDetailAsync.doInBackground; the buy tap passes it to Common, so billing or
     * login always gets the most recently loaded detail bean.
     */
    private static BookDetailBean details_book;
    private static BookDetailBean allReviewsBean;
    /**
     * Filled from the loaded book's collection info whenever the loaded bean is non-null.
     */
    public static ArrayList<CollectionBookBean> mCollectionOfBooksList;
    private LinearLayout llReview, llDiscountDetails;
    /**
     * True while the description is collapsed to two lines; each tap on rvOverView flips it.
     */
    public boolean descBoolean = true;
    private View reviewView;
    private TextView tvDescriptionText, tvOrgPrice, tvDiscount, tvreviewDesc;
    private ImageView ivRating, ivRevRating;
    /**
     * These static views are reassigned on every onCreateView, so they point at the newest
     * instance's widgets.
     */
    public static TextView tvPrice;
    public static Button buy_button, read_book;
    /**
     * Origin code from the arguments; onDetach compares it with Common.FROM_SUBCATEGORY and
     * Common.FROM_CATEGORY to choose the title and the up button.
     */
    private int from;
    /**
     * Set only in onResume after a login round trip; its id is what the pending free-book add
     * uses.
     */
    private BookDetailBean beanResumeBookDetail;
    /**
     * Progress Sync
     */
    public static RelativeLayout rlFooter;
    /**
     * Footer widgets for download progress, handed to DownloadBookAsyncTask through the getters
     * below.
     */
    private TextView mDownloadCount, tvTitle;
    private TextView mDownloadPercent;
    private ProgressBar mDownloadProgress;
    Context mContext;
    /**
     * Latest download task started by startDownloadProcess; CancelDownloadProcess acts on it only
     * while it is RUNNING.
     */
    DownloadBookAsyncTask downloadAsyncTask;
    private String subcategoryName;
    /**
     * Set to true only by CancelDownloadProcess in this class.
     */
    public boolean flag;

    /**
     * Shared by Filepathcheck and SyncAsynTask. Filepathcheck replaces and shows it, and
     * SyncAsynTask shows it only if it is not already showing, so one dialog stays up across both
     * tasks until SyncAsynTask reaches a result.
     */
    private ProgressDialog syncProgressDialog;
    /**
     * Static list that dismissProcessDialog empties.
     */
    public static ArrayList<Object> arrayLibraryBean = new ArrayList<>();

    private ProgressDialog progressDialog;


    @Override
    public void onAttach(Activity activity) {
        // Kept for the buy tap, which starts BillingDetailsActivity from this context.
        mContext = activity;
        super.onAttach(activity);
    }

    protected static final int LENGTH = 0;

    private HorizontalListView gvRelatedBooks;

    private ImageView ivMenu;

    /**
     * Order and payment values shared as statics. BookDetailAsync fills the s_ fields from the
     * loaded book, payment_Initial_async sends them in the order request, and it fills the pay_
     * fields from the reply before starting ebsActivity. All start as empty strings.
     */
    public static String s_vat_tax = "", s_service_tax = "", s_book_id = "", s_currency_id = "", s_book_amount = "",
            s_discount_amount = "", s_discount_per = "", pay_url = "", pay_acc_no = "", pay_return_url = "", pay_mode = "",
            pay_ref_no = "", pay_amount = "", pay_email = "", pay_hash = "", pay_desc = "", pay_name = "", pay_addr = "",
            pay_city = "", pay_postal = "", pay_country = "", pay_phone = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments must hold a serialized BookDetailBean under "bookDetailBean"; it gives
        // only the header fields, and the full record comes from BookDetailAsync at the end of
        // this method. "subcat" and "from" are kept for onDetach.
        BookDetailBean bean = (BookDetailBean) getArguments().getSerializable("bookDetailBean");
        subcategoryName = getArguments().getString("subcat");
        from = getArguments().getInt("from");

        // Created up front so SyncAsynTask always has a dialog, although Filepathcheck later
        // replaces it with its own.
        syncProgressDialog = new ProgressDialog(getActivity());
        syncProgressDialog.setMessage(getActivity().getResources().getString(R.string.loading));

        // With a null parent the XML root's layout params are not applied; the fragment manager
        // attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_book_detail, null);
        // Replaces the process-wide default handler for uncaught exceptions on every thread, not
        // just for this fragment, with one bound to the current activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
        rvOverView = (RelativeLayout) view.findViewById(R.id.rvOverView);
        llReview = (LinearLayout) view.findViewById(R.id.llReview);

        ivBookType = (ImageView) view.findViewById(R.id.IVBookType);
        llDiscountDetails = (LinearLayout) view.findViewById(R.id.llDiscountDetails);

        read_book = (Button) view.findViewById(R.id.read_book);
        ivThumbnail = (ImageView) view.findViewById(R.id.ivThumbnail);
        ivOverView = (ImageView) view.findViewById(R.id.ivOverView);
        tvTitleBook = (TextView) view.findViewById(R.id.tvTitleBook);
        tvOverviewTitleText = (TextView) view.findViewById(R.id.tvOverviewTitleText);
        tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
        tvOverviewAuthorText = (TextView) view.findViewById(R.id.tvOverviewAuthorText);
        ivRating = (ImageView) view.findViewById(R.id.ivRating);
        ivRevRating = (ImageView) view.findViewById(R.id.ivRevRating);
        tvRevRating = (TextView) view.findViewById(R.id.tvRevRating);
        tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        tvOrgPrice = (TextView) view.findViewById(R.id.tvOrgPrice);
        tvDiscount = (TextView) view.findViewById(R.id.tvDiscount);
        tvDescriptionText = (TextView) view.findViewById(R.id.tvDescriptionText);
        buy_button = (Button) view.findViewById(R.id.buy_button);
        gvRelatedBooks = (HorizontalListView) view.findViewById(R.id.gvRelatedBooks);
        tvRevAll = (TextView) view.findViewById(R.id.tvRevAll);
        tvTitleBook.setText(bean.getBookName());
        tvOverviewTitleText.setText(bean.getBookName());
        tvAuthor.setText(bean.getAuthor());

        Log.i("", "HCF 1485 " + bean.getBookType());


        // Book type is matched here ignoring case, so any casing of "collection" gets the
        // collection icon; every other type gets the epub icon.
        if (bean.getBookType().equalsIgnoreCase("collection")) {
            ivBookType.setImageResource(R.drawable.green_collection);
        } else {
            ivBookType.setImageResource(R.drawable.green_epub);
        }
        tvOverviewAuthorText.setText(bean.getAuthor());

        b_user_id = String.valueOf(AELUtil.getPreference(getActivity(), "UserId", 0));

        /**
         * Progress
         */
        rlFooter = (RelativeLayout) view.findViewById(R.id.rlFooter);
        mDownloadCount = (TextView) view.findViewById(R.id.tvDownloadCount);
        mDownloadPercent = (TextView) view.findViewById(R.id.tvDownloadPercent);
        mDownloadProgress = (ProgressBar) view.findViewById(R.id.pbDownloadProgress);
        // Hidden until startDownloadProcess shows it when a download begins.
        rlFooter.setVisibility(View.GONE);

        String thumbnailUrl = bean.getThumbnailUrl();
        // An empty URL loads the placeholder drawable instead; Picasso loads either one into the
        // view asynchronously.
        if (thumbnailUrl.length() > 0) {
            Picasso.with(getActivity()).load(thumbnailUrl).into(ivThumbnail);
        } else {
            Picasso.with(getActivity()).load(R.drawable.no_book).into(ivThumbnail);
        }
        // The "all reviews" link is made visible only when more than two reviews loaded; by then
        // BookDetailAsync has already stored the loaded bean in Common.allReviewsBean.
        tvRevAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent aintent = new Intent(getActivity().getApplicationContext(),
                            allReviewsActivity.class);
                    getActivity().startActivity(aintent);

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        });

        // The action comes from the button's current label, which BookDetailAsync sets, and the
        // match is exact and case-sensitive. The labels "Not For Sale" and "Not Launched Yet" do
        // nothing, and "Added to Library" matches neither inner branch, so it also does nothing.
        // Without network or an active server, only an alert is shown.
        buy_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (AELUtil.isNetworkAvailable(getActivity()) && AELUtil.isServerActive()) {
                        if (!buy_button.getText().toString().equals("Not For Sale")
                                && !buy_button.getText().toString().equals("Not Launched Yet")) {
                            if (buy_button.getText().toString().equals("Buy")) {

                                if (AELUtil.getPreference(getActivity(), "login", false)) {

                                    Intent i = new Intent(mContext, BillingDetailsActivity.class);
                                    // Hands billing the static details_book, which is the bean
                                    // from the most recent detail load.
                                    Common.bookDetailFragmentBean = details_book;
                                    mContext.startActivity(i);

                                } else {

                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    // Parks the bean in Common and raises booleanBuyBookLogin;
                                    // when this fragment resumes after LoginActivity, onResume
                                    // reloads the details and sets the flag that opens billing.
                                    Common.beanFromBook = details_book;
                                    Common.bookDetailFragmentBean = null;
                                    LoginActivity.booleanBuyBookLogin = true;
                                    startActivity(intent);

                                }
                            } else if (buy_button.getText().toString().equals("Add to Library")) {
                                if (AELUtil.getPreference(getActivity(), "login", false)) {
                                    // s_book_id is the id from the last detail load, so the add
                                    // always targets the book currently shown.
                                    new freeBookDetailAsync(s_book_id)
                                            .execute();
                                } else {

                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    // After login, onResume sees this flag, reloads the details
                                    // and raises Common.booleanFreeBookDetail, which makes
                                    // BookDetailAsync start the free add.
                                    LoginActivity.booleanFreeBookLogin = true;
                                    startActivity(intent);
                                }
                            }
                        }
                    } else {
                        AELUtil.showAlert(getActivity(), "Device not connected to the internet.");
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }


            }
        });

        rvOverView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (descBoolean) {
                    // Integer.MAX_VALUE removes the line limit, so the full description shows; the
                    // arrow image mirrors the state.
                    tvDescriptionText.setMaxLines(Integer.MAX_VALUE);
                    descBoolean = false;
                    ivOverView.setImageResource(R.drawable.up_arrow);
                } else {
                    tvDescriptionText.setMaxLines(2);
                    descBoolean = true;
                    ivOverView.setImageResource(R.drawable.down_arrow);
                }

            }
        });


        // Starts the full detail load; onResume starts the same task again after a login round
        // trip.
        new BookDetailAsync(bean.getId(), bean.getBookType()).execute();
        return view;
    }

    /**
     * Sends the order built from the s_ statics, copies the payment fields from the reply into the
     * pay_ statics, and then opens ebsActivity.
     */
    public class payment_Initial_async extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Not cancelable, so the page stays blocked until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            String response = LektzService.InitiateOrderNew(s_book_id, b_user_id, s_currency_id, s_book_amount, s_discount_per, s_service_tax, s_vat_tax);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            try {
                // The reply must be an object whose "Output" holds the arrays "PaymentItemInfo"
                // and "PaymentInfo"; only element 0 of each is read. A missing key, an empty array
                // or non-JSON text throws JSONException, which is caught, so ebsActivity does not
                // start, but the dialog is still dismissed.
                JSONObject jobj = new JSONObject(result);
                JSONObject jobj_output = jobj.getJSONObject("Output");
                JSONArray jarray = jobj_output.getJSONArray("PaymentItemInfo");
                JSONArray jarray_paymentInfo = jobj_output.getJSONArray("PaymentInfo");
                JSONObject JP = jarray_paymentInfo.getJSONObject(0);
                pay_url = JP.getString("Url");
                pay_return_url = jarray.getJSONObject(0).getString("return_url");
                pay_ref_no = jarray.getJSONObject(0).getString("reference_no");
                pay_amount = jarray.getJSONObject(0).getString("amount");
                pay_email = jarray.getJSONObject(0).getString("email");
                pay_desc = jarray.getJSONObject(0).getString("description");
                pay_name = jarray.getJSONObject(0).getString("name");
                pay_addr = jarray.getJSONObject(0).getString("address");
                pay_city = jarray.getJSONObject(0).getString("city");
                pay_postal = jarray.getJSONObject(0).getString("postal_code");
                pay_country = jarray.getJSONObject(0).getString("country");
                pay_phone = jarray.getJSONObject(0).getString("phone");
                // Started only after every pay_ field above has been assigned.
                Intent i_ebs = new Intent(getActivity(), ebsActivity.class);
                startActivity(i_ebs);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    /**
     * Loads one book's full details off the main thread, then sets labels, prices, rating, reviews
     * and related books, and finally acts on any pending post-login flag.
     */
    private class BookDetailAsync extends AsyncTask<Void, Void, BookDetailBean> {
        private ProgressDialog progressDialog;
        private String bookid;
        private String booktype;

        public BookDetailAsync(String bookid, String booktype) {
            this.bookid = bookid;
            this.booktype = booktype;
            // The constructor runs on the caller's thread, so the user id is refreshed before the
            // background request reads it.
            b_user_id = String.valueOf(AELUtil
                    .getPreference(getActivity(), "UserId", 0));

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
        protected BookDetailBean doInBackground(Void... params) {
            BookDetailBean detailBean = LektzService.getBookDetails(bookid,
                    b_user_id, booktype);
            // These statics are written from the background thread; the buy tap and
            // Common.allReviewsBean users see the new bean after this point.
            details_book = detailBean;
            Common.allReviewsBean = details_book;

            return detailBean;
        }

        @Override
        protected void onPostExecute(final BookDetailBean bookDetailBean) {
            super.onPostExecute(bookDetailBean);

            String readText = "", status = "";
            ReaderDB _ReaderDB = new ReaderDB();

            if (bookDetailBean != null)
                mCollectionOfBooksList = bookDetailBean.getCollectionInfo();

            s_currency_id = bookDetailBean.getCurrency();
            s_book_id = bookDetailBean.getId();
            System.out.println("currencyCode" + bookDetailBean.getCurrency() + "id"
                    + bookDetailBean.getId() + "s_book_id" + s_book_id);
            s_discount_amount = bookDetailBean.getDiscountAmount();
            try {
                // The lookup key is "sideload_" + id + userId; for example, id "42" with user "7"
                // gives "sideload_427". An empty result means no sample is stored, and any
                // exception also falls back to the download label.
                status = _ReaderDB.checkdownloadedinfo(getActivity(),
                        b_user_id, "sideload_" + bookDetailBean.getId()
                                + b_user_id);

                if (status.equals("")) {
                    // The padding spaces are harmless, because the tap handler trims the label and
                    // tests it with contains("Download").
                    read_book.setText(" Download Sample ");

                } else {

                    read_book.setText("Read Sample");
                    // Repeats the same key lookup, building the user id straight from the
                    // preference, and keeps the returned value.
                    Extra_path = _ReaderDB
                            .checkdownloadedinfo(
                                    getActivity(),
                                    String.valueOf(AELUtil
                                            .getPreference(getActivity(),
                                                    "UserId", 0)),
                                    "sideload_"
                                            + bookDetailBean.getId()
                                            + AELUtil
                                            .getPreference(getActivity(),
                                                    "UserId", 0));

                }
            } catch (Exception e) {
                read_book.setText(" Download Sample ");
            }
            tvDescriptionText.setText(bookDetailBean.getDescription());

            // Type "free" is matched case-sensitively here, unlike "Collection" below. For
            // buy_it_now, "in_library" gives "Added to Library" and clears
            // Common.booleanFreeBookDetail, so a pending post-login add is skipped;
            // "not_in_library" and "login_to_continue" give "Add to Library". Any action or status
            // not listed leaves readText empty, so the button shows no text.
            if (bookDetailBean.getBookType().equals("free")) {
                if (bookDetailBean.getAction().equals("buy_it_now")) {
                    if (bookDetailBean.getBookStatus().equals("in_library")) {
                        Common.booleanFreeBookDetail = false;
                        readText = "Added to Library";
                    } else if (bookDetailBean.getBookStatus().equals("not_in_library")) {
                        readText = "Add to Library";
                    } else if (bookDetailBean.getBookStatus().equals(
                            "login_to_continue")) {
                        readText = "Add to Library";
                    }
                } else if (bookDetailBean.getAction().equals("not_for_sale")) {
                    readText = "Not For Sale";

                } else if (bookDetailBean.getAction().equals("not_launched_yet")) {
                    readText = "Not Launched Yet";
                }

                if (bookDetailBean.getBookType().equals("free")) {
                    // Free books get no sample button.
                    read_book.setVisibility(View.GONE);
                    // The price text becomes "Free" at 18sp; INVISIBLE hides the discount row but
                    // keeps its space in the layout.
                    tvPrice.setText("Free");
                    tvPrice.setTextSize(18f);

                    llDiscountDetails.setVisibility(View.INVISIBLE);
                }

            } else if (bookDetailBean.getBookType().equalsIgnoreCase("Collection")) {
                read_book.setVisibility(View.VISIBLE);
                read_book.setText("List of books");

                if (bookDetailBean.getAction().equals("buy_it_now")) {
                    if (bookDetailBean.getBookStatus().equals("in_library")) {
                        Common.booleanBookDetail = false;
                        readText = "Added to Library";
                    } else if (bookDetailBean.getBookStatus().equals("not_in_library")) {
                        readText = "Buy";
                    } else if (bookDetailBean.getBookStatus().equals(
                            "login_to_continue")) {
                        readText = "Buy";
                    }
                } else if (bookDetailBean.getAction().equals("not_for_sale")) {
                    readText = "Not For Sale";

                } else if (bookDetailBean.getAction().equals("not_launched_yet")) {
                    readText = "Not Launched Yet";
                }
            } else {
                // Paid non-collection books use the same label table as collections, but the
                // sample button keeps the label chosen from ReaderDB.
                if (bookDetailBean.getAction().equals("buy_it_now")) {
                    if (bookDetailBean.getBookStatus().equals("in_library")) {
                        Common.booleanBookDetail = false;
                        readText = "Added to Library";
                    } else if (bookDetailBean.getBookStatus().equals("not_in_library")) {
                        readText = "Buy";
                    } else if (bookDetailBean.getBookStatus().equals(
                            "login_to_continue")) {
                        readText = "Buy";
                    }
                } else if (bookDetailBean.getAction().equals("not_for_sale")) {
                    readText = "Not For Sale";

                } else if (bookDetailBean.getAction().equals("not_launched_yet")) {
                    readText = "Not Launched Yet";
                }
            }

            try {

                // A price is shown only when the original amount is non-null and non-empty and the
                // action is not "not_for_sale" in any case; otherwise only the button and its
                // label are shown.
                if (bookDetailBean.getOrgBookAmount() != null && !bookDetailBean.getOrgBookAmount().equals("") && !bookDetailBean.getAction().equalsIgnoreCase("not_for_sale")) {
                    String currency = "";
                    // The currency code picks a prefix; an unrecognized code leaves the prefix
                    // empty, so only the number is shown.
                    if (s_currency_id.equals("dollar")) {
                        currency = "USD ";
                    } else if (s_currency_id.equals("inr")) {
                        currency = "\u0930 ";
                    } else if (s_currency_id.equals("euro")) {
                        currency = "EURO ";
                    } else if (s_currency_id.equals("pound")) {
                        currency = "GBP ";
                    }
                    // Amounts are compared as strings, so "500" and "500.00" count as different
                    // and take the discount branch.
                    if (bookDetailBean.getOrgBookAmount().equals(
                            bookDetailBean.getBookAmount())) {
                        tvPrice.setText(currency + bookDetailBean.getBookAmount());
                        tvPrice.setVisibility(View.VISIBLE);
                        buy_button.setVisibility(View.VISIBLE);
                        buy_button.setText(readText);
                        s_book_amount = bookDetailBean.getOrgBookAmount();

                    } else {
                        tvPrice.setVisibility(View.VISIBLE);
                        tvOrgPrice.setVisibility(View.VISIBLE);
                        tvDiscount.setVisibility(View.VISIBLE);
                        buy_button.setVisibility(View.VISIBLE);
                        buy_button.setText(readText);
                        // Example: original "500", amount "400", discount "20" and currency
                        // "dollar" show "USD 400", a struck-through "USD 500" and "(20% off)", and
                        // set s_book_amount to "400".
                        s_discount_per = bookDetailBean.getDiscount();
                        tvPrice.setText(currency + bookDetailBean.getBookAmount());

                        tvOrgPrice.setPaintFlags(tvOrgPrice.getPaintFlags()
                                | Paint.STRIKE_THRU_TEXT_FLAG);
                        tvOrgPrice.setText(currency + bookDetailBean.getOrgBookAmount());
                        tvDiscount.setText("(" + bookDetailBean.getDiscount() + "% off)");
                        s_book_amount = bookDetailBean.getBookAmount();
                    }
                } else {
                    buy_button.setVisibility(View.VISIBLE);
                    buy_button.setText(readText);
                }

                read_book.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // For free books and collections, only the "List of books" label acts;
                        // free books have this button hidden anyway.
                        if (bookDetailBean.getBookType().equals("free")
                                || bookDetailBean.getBookType().equalsIgnoreCase("Collection")) {
                            if (read_book.getText().toString().trim().equalsIgnoreCase("List of books")) {
                                CollectionOfBooksFragment fragment = new CollectionOfBooksFragment();
                                FragmentTransaction transaction = getActivity()
                                        .getSupportFragmentManager()
                                        .beginTransaction();
                                // The transaction goes on the back stack, and add (not replace)
                                // keeps this detail view underneath, so Back returns to it.
                                transaction.addToBackStack(null);
                                transaction.add(R.id.container, fragment)
                                        .commit();
                            }

                        } else {
                            if (read_book.getText().toString().trim()
                                    .contains("Download")) {
                                // An empty file path only shows an alert. Otherwise the size check
                                // runs on the thread pool, so it does not wait behind tasks queued
                                // on the serial executor.
                                if (bookDetailBean.getFilePath().isEmpty() && bookDetailBean.getFilePath().length() == 0) {
                                    AELUtil.log("HCF 1791 Path " + bookDetailBean.getFilePath());
                                    AELUtil.showAlert(getActivity(), "Book will be available in short time");
                                } else {
                                    new Filepathcheck(getActivity(), bookDetailBean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

                            } else if (read_book.getText().toString().trim()
                                    .equalsIgnoreCase("Read Sample")) {

                                // The host activity is finished and then MainActivity is started,
                                // so the detail page is gone from the task.
                                getActivity().finish();

                                Intent newintent = new Intent(getActivity(), MainActivity.class);
                                startActivity(newintent);
                            }
                        }

                    }
                });

                // Rounds the rating string to half steps by its integer and fraction parts: "3.7"
                // becomes 3 and 7, giving 3.5; "4.0" and "4" give 4. Any non-zero fraction adds
                // 0.5, so "3.05" also gives 3.5. A part that is not an integer throws, and the
                // catch below leaves the rating images and text unchanged.
                double doubleValue = 0;

                if (!bookDetailBean.getRating().equals("null")
                        && !bookDetailBean.getRating().isEmpty()) {
                    String values[] = String.valueOf(bookDetailBean.getRating())
                            .split("\\.");
                    int valueInt[] = {Integer.parseInt(values[0]),
                            values.length > 1 ? Integer.parseInt(values[1]) : 0};
                    if (valueInt[1] > 0) {
                        doubleValue = valueInt[0] + 0.5;
                    } else {
                        doubleValue = valueInt[0];
                    }
                }

                // "null", "0" and empty all show the zero-star image. A value such as "0.0" yields
                // 0, matches no branch and leaves both images as they were.
                if (bookDetailBean.getRating().equals("null")
                        || bookDetailBean.getRating().equals("0")
                        || bookDetailBean.getRating().isEmpty()) {
                    ivRating.setImageResource(R.drawable.rt_0);
                    ivRevRating.setImageResource(R.drawable.rt_0);
                } else {

                    if (doubleValue == 0.5) {
                        ivRating.setImageResource(R.drawable.rt_0_5);
                        ivRevRating.setImageResource(R.drawable.rt_0_5);
                    } else if (doubleValue == 1) {
                        ivRating.setImageResource(R.drawable.rt_1);
                        ivRevRating.setImageResource(R.drawable.rt_1);
                    } else if (doubleValue == 1.5) {
                        ivRating.setImageResource(R.drawable.rt_1_5);
                        ivRevRating.setImageResource(R.drawable.rt_1_5);
                    } else if (doubleValue == 2) {
                        ivRating.setImageResource(R.drawable.rt_2);
                        ivRevRating.setImageResource(R.drawable.rt_2);
                    } else if (doubleValue == 2.5) {
                        ivRating.setImageResource(R.drawable.rt_2_5);
                        ivRevRating.setImageResource(R.drawable.rt_2_5);
                    } else if (doubleValue == 3) {
                        ivRating.setImageResource(R.drawable.rt_3);
                        ivRevRating.setImageResource(R.drawable.rt_3);
                    } else if (doubleValue == 3.5) {
                        ivRating.setImageResource(R.drawable.rt_3_5);
                        ivRevRating.setImageResource(R.drawable.rt_3_5);
                    } else if (doubleValue == 4) {
                        ivRating.setImageResource(R.drawable.rt_4);
                        ivRevRating.setImageResource(R.drawable.rt_4);
                    } else if (doubleValue == 4.5) {
                        ivRating.setImageResource(R.drawable.rt_4_5);
                        ivRevRating.setImageResource(R.drawable.rt_4_5);
                    } else if (doubleValue == 5) {
                        ivRating.setImageResource(R.drawable.rt_5);
                        ivRevRating.setImageResource(R.drawable.rt_5);
                    }

                }

                // The text shows the raw rating string, except that "null" is shown as "0".
                if (bookDetailBean.getRating().equals("null")) {
                    tvRevRating.setText("0");
                } else {
                    tvRevRating.setText(bookDetailBean.getRating());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The field is replaced before the adapter is created, because the adapter reads
            // relatedBooks directly.
            if (bookDetailBean.getRelatedBooks().size() > 0) {
                relatedBooks = bookDetailBean.getRelatedBooks();
                gvRelatedBooks.setAdapter(new RelatedBooksAdapter());

            }

            if (bookDetailBean.getReviewList().size() > 0) {
                try {

                    reviewList = bookDetailBean.getReviewList();

                    // Show at most two reviews inline
                    if (reviewList.size() > 2) {
                        // With more than two reviews, only the first two are inflated and the "all
                        // reviews" link is shown.
                        tvRevAll.setVisibility(View.VISIBLE);
                        // Clearing first stops a reload after login from stacking duplicate review
                        // rows.
                        llReview.removeAllViews();
                        for (int i = 0; i < 2; i++) {
                            LayoutInflater mInflater = (LayoutInflater) getActivity()
                                    .getSystemService(
                                            Context.LAYOUT_INFLATER_SERVICE);
                            reviewView = mInflater.inflate(R.layout.reviewlist,
                                    null);
                            LinearLayout lvReviewList = (LinearLayout) reviewView
                                    .findViewById(R.id.lvReviewList);
                            TextView tvUsername = (TextView) reviewView
                                    .findViewById(R.id.tvUserNameRev);
                            tvUsername.setText(reviewList.get(i)
                                    .getRevUserName());
                            TextView tvDate = (TextView) reviewView.findViewById(R.id.tvDate);
                            // Each hyphen in the date becomes a slash; nothing else is
                            // reformatted.
                            String custDate = reviewList.get(i).getDate().replace("-", "/");

                            tvDate.setText(custDate);
                            TextView tvreviewTitle = (TextView) reviewView
                                    .findViewById(R.id.tvreviewTitle);
                            tvreviewTitle.setText(reviewList.get(i)
                                    .getRevTitle());
                            tvreviewDesc = (TextView) reviewView
                                    .findViewById(R.id.tvreviewDesc);
                            tvreviewDesc.setText(reviewList.get(i)
                                    .getRevContent());
                            ivArrowReview = (ImageView) reviewView
                                    .findViewById(R.id.ivArrowReview);
                            ImageView ivRatingRev = (ImageView) reviewView
                                    .findViewById(R.id.ivRatingRev);
                            // Only the exact strings "null" and "1" through "5" are matched; any
                            // other value, such as "4.5" or "0", keeps the layout's default image.
                            if (reviewList.get(i).getRevRating()
                                    .equals("null")) {
                                ivRatingRev.setImageResource(R.drawable.rt_0);
                            } else if (reviewList.get(i).getRevRating()
                                    .equals("1")) {
                                ivRatingRev.setImageResource(R.drawable.rt_1);
                            } else if (reviewList.get(i).getRevRating()
                                    .equals("2")) {
                                ivRatingRev.setImageResource(R.drawable.rt_2);
                            } else if (reviewList.get(i).getRevRating()
                                    .equals("3")) {
                                ivRatingRev.setImageResource(R.drawable.rt_3);
                            } else if (reviewList.get(i).getRevRating()
                                    .equals("4")) {
                                ivRatingRev.setImageResource(R.drawable.rt_4);
                            } else if (reviewList.get(i).getRevRating()
                                    .equals("5")) {
                                ivRatingRev.setImageResource(R.drawable.rt_5);
                            }

                            // The listener captures this row's own text and arrow views; the
                            // fields tvreviewDesc and ivArrowReview are overwritten on every pass,
                            // so the listener's copies are what tie each tap to its own row.
                            reviewView.setOnClickListener(new customClass(i,
                                    tvreviewDesc, ivArrowReview));

                            llReview.addView(reviewView);

                        }

                    } else if (reviewList.size() <= 2) {
                        // With one or two reviews, all of them are shown and the link is hidden;
                        // an empty list never reaches here because of the size check above.
                        tvRevAll.setVisibility(View.GONE);
                        llReview.removeAllViews();
                        for (int i = 0; i < reviewList.size(); i++) {
                            LayoutInflater mInflater = (LayoutInflater) getActivity()
                                    .getSystemService(
                                            Context.LAYOUT_INFLATER_SERVICE);
                            reviewView = mInflater.inflate(R.layout.reviewlist,
                                    null);

                            LinearLayout lvReviewList = (LinearLayout) reviewView
                                    .findViewById(R.id.lvReviewList);
                            TextView tvUsername = (TextView) reviewView
                                    .findViewById(R.id.tvUserNameRev);
                            tvUsername.setText(reviewList.get(i)
                                    .getRevUserName());
                            TextView tvDate = (TextView) reviewView
                                    .findViewById(R.id.tvDate);
                            String custDate = reviewList.get(i).getDate().replace("-", "/");

                            tvDate.setText(custDate);
                            TextView tvreviewTitle = (TextView) reviewView
                                    .findViewById(R.id.tvreviewTitle);
                            tvreviewTitle.setText(reviewList.get(i)
                                    .getRevTitle());

                            tvreviewDesc = (TextView) reviewView
                                    .findViewById(R.id.tvreviewDesc);
                            tvreviewDesc.setText(reviewList.get(i)
                                    .getRevContent());
                            ivArrowReview = (ImageView) reviewView
                                    .findViewById(R.id.ivArrowReview);
                            ImageView ivRatingRev = (ImageView) reviewView
                                    .findViewById(R.id.ivRatingRev);
                            if (reviewList.get(i).getRevRating()
                                    .equals("null")) {
                                ivRatingRev.setImageResource(R.drawable.rt_0);
                            } else if (reviewList.get(i).getRevRating()
                                    .equals("1")) {
                                ivRatingRev.setImageResource(R.drawable.rt_1);
                            } else if (reviewList.get(i).getRevRating()
                                    .equals("2")) {
                                ivRatingRev.setImageResource(R.drawable.rt_2);
                            } else if (reviewList.get(i).getRevRating()
                                    .equals("3")) {
                                ivRatingRev.setImageResource(R.drawable.rt_3);
                            } else if (reviewList.get(i).getRevRating()
                                    .equals("4")) {
                                ivRatingRev.setImageResource(R.drawable.rt_4);
                            } else if (reviewList.get(i).getRevRating()
                                    .equals("5")) {
                                ivRatingRev.setImageResource(R.drawable.rt_5);
                            }

                            reviewView.setOnClickListener(new customClass(i,
                                    tvreviewDesc, ivArrowReview));

                            llReview.addView(reviewView);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // onResume raises this flag after a buy-login and the in-library branch above may
            // already have cleared it; it is reset after opening billing, so billing opens once.
            if (Common.booleanBookDetail) {
                Intent i = new Intent(getActivity(), BillingDetailsActivity.class);
                startActivity(i);
                Common.booleanBookDetail = false;
            }
            if (Common.booleanFreeBookDetail) {
                // Cleared before the add starts, which uses the bean that onResume stored from the
                // arguments.
                Common.booleanFreeBookDetail = false;
                new freeBookDetailAsync(beanResumeBookDetail.getId())
                        .execute();
            }
            // Dismissed last, so the page stays blocked while every view above is filled.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Asks the server to add a free book to the user's library and confirms with a dialog when the
     * reply says it was added.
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
            // The user id is read again here on the background thread, so a login that just
            // finished is used.
            b_user_id = String.valueOf(AELUtil.getPreference(getActivity(), "UserId", 0));
            String bookStatus = LektzService.getAddFreeBookToLibrary(
                    bookid, b_user_id);

            return bookStatus;
        }

        @Override
        protected void onPostExecute(final String bookStatus) {
            super.onPostExecute(bookStatus);
            try {

                // Only a reply equal to "Added to Library", in any case, shows the dialog; any
                // other reply just dismisses the progress dialog.
                if (bookStatus.equalsIgnoreCase("Added to Library")) {

                    View alertview = (LayoutInflater.from(getActivity())).inflate(R.layout.close_customdialog, null);

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    alert.setView(alertview);
                    final AlertDialog dialog = alert.create();

                    TextView tv_title = (TextView) alertview.findViewById(R.id.title);
                    tv_title.setText(bookStatus);

                    TextView tv_msg = (TextView) alertview.findViewById(R.id.message);
                    tv_msg.setText(R.string.addedSuccess);

                    TextView tv_close = (TextView) alertview.findViewById(R.id.close);

                    // The only way out of the non-cancelable dialog is this close text, which
                    // opens MainActivity.
                    tv_close.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View closeView) {

                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                        }
                    });

                    dialog.setCancelable(false);
                    dialog.show();

                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Replaced by BookDetailAsync after a load; both adapters read these lists at draw time.
     */
    ArrayList<StoreBookBean> relatedBooks = new ArrayList<StoreBookBean>();
    private TextView tvRevAll;

    ArrayList<ReviewBean> reviewList = new ArrayList<ReviewBean>();

    /**
     * Feeds the horizontal related-books strip. getItem returns null and getItemId returns 0, and
     * each getView inflates a new row without reusing convertView.
     */
    private class RelatedBooksAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return relatedBooks.size();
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
        public View getView(int pos, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = mInflater.inflate(R.layout.view_book, null);
            RelativeLayout bookContainer = (RelativeLayout) vi.findViewById(R.id.bookContainer);
            TextView tvBookName = (TextView) vi.findViewById(R.id.tvBookName);
            tvBookName.setText(relatedBooks.get(pos).getBookName());
            TextView tvAuthor = (TextView) vi.findViewById(R.id.tvAuthor);
            tvAuthor.setText(relatedBooks.get(pos).getAuthor());
            ImageView ivThumbnail = (ImageView) vi.findViewById(R.id.ivThumbnail);

            // Tile width is screen width divided by a count set by device class and orientation (2
            // is landscape): tablets use 8 or 5, phones use 5 or 3.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            float divideWidthBy = 1;
            if (isTablet(getActivity())) {
                if (getResources().getConfiguration().orientation == 2) {
                    divideWidthBy = 8;
                } else {
                    divideWidthBy = 5;
                }
            } else {
                if (getResources().getConfiguration().orientation == 2) {
                    divideWidthBy = 5;
                } else {
                    divideWidthBy = 3;
                }
            }

            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) ivThumbnail.getLayoutParams();
            imageParams.width = (int) (size.x / divideWidthBy);
            // Height is width plus a third of it, in integer math; for example, a 1080px-wide
            // phone in portrait gets 1080 / 3 = 360 wide and 360 + 120 = 480 high.
            imageParams.height = imageParams.width + (imageParams.width / 3);
            ivThumbnail.setLayoutParams(imageParams);

            String thumbnail = relatedBooks.get(pos).getThumbnailUrl();
            // A null URL loads nothing, so the layout's own image stays; an empty URL loads the
            // placeholder.
            if (thumbnail != null) {
                if (thumbnail.length() > 0) {
                    Picasso.with(getActivity()).load(thumbnail).into(ivThumbnail);
                } else {
                    Picasso.with(getActivity()).load(R.drawable.no_book).into(ivThumbnail);
                }
            }

            return vi;
        }

    }

    /**
     * Builds one review row per position in the same way as the inline rows, but attaches no
     * expand listener.
     */
    private class ReviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return reviewList.size();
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
        public View getView(int pos, View convertView, ViewGroup parent) {

            LayoutInflater mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = mInflater.inflate(R.layout.reviewlist, null);
            LinearLayout lvReviewList = (LinearLayout) vi
                    .findViewById(R.id.lvReviewList);
            TextView tvUserNameRev = (TextView) vi
                    .findViewById(R.id.tvUserNameRev);
            tvUserNameRev.setText(reviewList.get(pos).getRevUserName());
            TextView tvDate = (TextView) vi.findViewById(R.id.tvDate);
            String custDate = reviewList.get(pos).getDate().replace("-", "/");

            tvDate.setText(custDate);
            TextView tvreviewTitle = (TextView) vi
                    .findViewById(R.id.tvreviewTitle);
            tvreviewTitle.setText(reviewList.get(pos).getRevTitle());

            // These assignments overwrite the fragment-level fields that the inline rows also
            // write.
            tvreviewDesc = (TextView) vi.findViewById(R.id.tvreviewDesc);
            tvreviewDesc.setText(reviewList.get(pos).getRevContent());
            ivArrowReview = (ImageView) vi.findViewById(R.id.ivArrowReview);

            ImageView ivRatingRev = (ImageView) vi.findViewById(R.id.ivRatingRev);
            if (reviewList.get(pos).getRevRating().equals("null")) {
                ivRatingRev.setImageResource(R.drawable.rt_0);
            } else if (reviewList.get(pos).getRevRating().equals("1")) {
                ivRatingRev.setImageResource(R.drawable.rt_1);
            } else if (reviewList.get(pos).getRevRating().equals("2")) {
                ivRatingRev.setImageResource(R.drawable.rt_2);
            } else if (reviewList.get(pos).getRevRating().equals("3")) {
                ivRatingRev.setImageResource(R.drawable.rt_3);
            } else if (reviewList.get(pos).getRevRating().equals("4")) {
                ivRatingRev.setImageResource(R.drawable.rt_4);
            } else if (reviewList.get(pos).getRevRating().equals("5")) {
                ivRatingRev.setImageResource(R.drawable.rt_5);
            }

            return vi;
        }

    }

    /**
     * Click listener that expands or collapses one review's text and swaps its arrow image.
     */
    public class customClass implements OnClickListener {
        private ImageView ivArrowReview;
        private TextView tvreviewDesc;
        private int position;
        private boolean descCollapsed = true;

        public customClass(int pos, TextView tvreviewDesc,
                           ImageView ivArrowReview) {
            this.tvreviewDesc = tvreviewDesc;
            this.ivArrowReview = ivArrowReview;
            position = pos;
        }

        @Override
        public void onClick(View v) {

            // Each review row keeps its own expanded state, so a tap flips only this row. The
            // stored position is not read.
            if (descCollapsed) {
                tvreviewDesc.setMaxLines(Integer.MAX_VALUE);
                descCollapsed = false;
                ivArrowReview.setImageResource(R.drawable.up_arrow);
            } else {
                tvreviewDesc.setMaxLines(2);
                descCollapsed = true;
                ivArrowReview.setImageResource(R.drawable.down_arrow);
            }

        }
    }


    /**
     * Registers a sample download with the server and, on success, queues the book and starts the
     * download if none is in progress; on refusal, it shows the server's message and drops the
     * book id from Common.DownloadIdList.
     */
    public class SyncAsynTask extends AsyncTask<Void, Void, Void> {
        String strJsonResponse;
        Context mContext;
        BookDetailBean libraryBean;

        public SyncAsynTask(Context context, BookDetailBean book) {
            libraryBean = book;
            mContext = context;
        }

        @Override
        protected void onPreExecute() {

            // Filepathcheck has usually already shown this dialog, so it is shown only if hidden,
            // and the single dialog carries over.
            if (!syncProgressDialog.isShowing())
                syncProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String mac_id = AELUtil.getMacAddress(mContext);
            // Manufacturer and model are joined with no separator.
            String deviceName = Build.MANUFACTURER + Build.MODEL;
            LektzService _LektzService = new LektzService(mContext);
            // The sync call runs twice, with last argument 0 and then 1; only the first reply is
            // kept and parsed, and the second is only logged.
            strJsonResponse = _LektzService.DownloadSyncProcess(libraryBean.getId(), libraryBean.getId(), AELUtil.getPreference(mContext, "UserId", 0), mac_id, deviceName, 0);

            AELUtil.log("The Str response 1 " + strJsonResponse);

            AELUtil.log("The Str response 2 " + new LektzService(mContext).DownloadSyncProcess(libraryBean.getId(), libraryBean.getId(), AELUtil.getPreference(mContext, "UserId", 0), mac_id, deviceName, 1));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            try {
                // "Output" is read as a string and parsed again, and its "Result" is parsed the
                // same way; "Status" and "ErrorMessage" come from that inner object. Any parse
                // error goes to the catch, which dismisses the dialog and drops the id.
                JSONObject Jobj = new JSONObject(strJsonResponse);

                String str_parse_result = Jobj.getString("Output");
                JSONObject jobj_parseResult = new JSONObject(str_parse_result);
                JSONObject jobj_obj1 = new JSONObject(jobj_parseResult.getString("Result"));

                String str_stausValue = jobj_obj1.getString("Status");
                String str_errMessage = jobj_obj1.getString("ErrorMessage");
                AELUtil.log("The Status Value " + str_stausValue);
                if (str_stausValue.equalsIgnoreCase("1")) {

                    // The bean is queued only if the list does not already report containing it,
                    // but the download count goes up on every success.
                    if (!Common.arrayListDownloadedBooks.contains(libraryBean)) {
                        Common.arrayListDownloadedBooks.add(libraryBean);
                    }

                    Common.downloadCount++;

                        /* Start Progress Here  */

                    if (!Common.downloading) {

                        // Inside this branch the negation always sets the flag to true, so a
                        // second success while one download runs only queues the book.
                        Common.downloading = !Common.downloading;

                        if (!Common.progressing) {

                            Common.DownloadComplete += 1;

                            Common.progressing = !Common.progressing;

                            // Starts only when neither downloading nor progressing was set;
                            // startDownloadProcess takes the first queued book.
                            startDownloadProcess(mContext, BookDetailFragment.this);
                        }
                    }
                    if (syncProgressDialog.isShowing())
                        syncProgressDialog.dismiss();

                } else if (str_stausValue.equalsIgnoreCase("4")) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle("Refund");
                    dialog.setMessage(str_errMessage)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                    if (syncProgressDialog.isShowing())
                        syncProgressDialog.dismiss();

                    Common.DownloadIdList.remove(libraryBean.getId());


                } else if (str_stausValue.equalsIgnoreCase("7")) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle("Refund");

                    dialog.setMessage(str_errMessage)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                    if (syncProgressDialog.isShowing())
                        syncProgressDialog.dismiss();

                    Common.DownloadIdList.remove(libraryBean.getId());


                } else {
                    // Any other status drops the id and shows the limit-exceeded alert.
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
     * Checks that the sample file at the book's path is larger than 3072 bytes before handing off
     * to SyncAsynTask.
     */
    public class Filepathcheck extends AsyncTask<Void, Void, Void> {
        String path, bookid;
        private boolean candownload;
        ProgressDialog pd;
        BookDetailBean libraryBean;
        Context mContext;


        public Filepathcheck(Context context, BookDetailBean book) {

            this.libraryBean = book;
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Replaces the shared dialog; outside taps cannot close it, and it stays up into
            // SyncAsynTask when the check passes.
            syncProgressDialog = new ProgressDialog(mContext);
            syncProgressDialog.setMessage("loading...");
            syncProgressDialog.setCanceledOnTouchOutside(false);
            syncProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                path = libraryBean.getFilePath();
                bookid = libraryBean.getId();
                URL url = new URL(path);

                AELUtil.log("The Path Of Special Mcq" + path);
                Log.i("CommonStandard comes 10", "error 10");
                URLConnection conection = url.openConnection();
                conection.connect();
                // getContentLength gives -1 when the size is unknown, which also falls at or below
                // 3072, so such files are refused.
                int lenghtOfFile = conection.getContentLength();
                // Only the connection is needed to read the size, so an HTTP connection is closed
                // right after it.
                if (conection instanceof HttpURLConnection) {
                    ((HttpURLConnection) conection).disconnect();
                }

                AELUtil.log("The Length of file in filepath check" + lenghtOfFile);
                if (lenghtOfFile <= 3072) {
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
            // On success, the dialog is left showing for SyncAsynTask to close; on failure, it is
            // dismissed here after the alert.
            if (candownload) {
                new SyncAsynTask(mContext, libraryBean).execute();
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle("Alert");
                dialog.setMessage("Books will be available in short time").setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
                if (syncProgressDialog.isShowing())
                    syncProgressDialog.dismiss();
            }

        }
    }

    /**
     * Start Progress Bar Process
     */
    public void startDownloadProcess(Context mContext, BookDetailFragment fragment) {

        // Requires Common.arrayListDownloadedBooks to be non-empty, which SyncAsynTask ensures
        // before calling. The fragment is passed so the task can reach the progress views through
        // the getters.
        rlFooter.setVisibility(View.VISIBLE);
        mDownloadCount.setVisibility(View.VISIBLE);
        mDownloadPercent.setVisibility(View.VISIBLE);
        mDownloadProgress.setVisibility(View.VISIBLE);

        downloadAsyncTask = new DownloadBookAsyncTask(mContext, fragment);

        downloadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Common.arrayListDownloadedBooks.get(0));
    }

    /**
     * Cancel the running download and hide its progress views
     */
    public void CancelDownloadProcess() {

        // Does nothing unless a task exists and is RUNNING; a finished or pending task leaves the
        // footer as it is.
        if (downloadAsyncTask != null) {

            if (downloadAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {

                // Passing true allows the running thread to be interrupted.
                downloadAsyncTask.cancel(true);

                rlFooter.setVisibility(View.GONE);
                mDownloadCount.setVisibility(View.GONE);
                mDownloadPercent.setVisibility(View.GONE);
                mDownloadProgress.setVisibility(View.GONE);
                flag = true;
            }
        }
    }


    public void dismissProcessDialog() {
        // Also clears the static arrayLibraryBean, which every instance shares.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        arrayLibraryBean.clear();
    }

    /**
     * Progress Sync Management
     */

    public ProgressBar getPbDownload() {
        // Accessors that DownloadBookAsyncTask can use to update the footer.
        return mDownloadProgress;
    }

    public TextView getDownloadPercent() {
        return mDownloadPercent;
    }

    public TextView getDownloadCount() {
        return mDownloadCount;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {

        // Both login flags are raised only by this fragment's buttons before LoginActivity starts,
        // so on a normal first resume nothing here runs.
        if (LoginActivity.booleanBuyBookLogin || LoginActivity.booleanFreeBookLogin) {
            if (LoginActivity.booleanBuyBookLogin) {
                beanResumeBookDetail = (BookDetailBean) getArguments().getSerializable("bookDetailBean");
                try {
                    new BookDetailAsync(beanResumeBookDetail.getId(),
                            beanResumeBookDetail.getBookType()).execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set after execute() returns, but onPostExecute runs later on the main thread, so
                // it still sees the flag as true unless the book is already in the library.
                Common.booleanBookDetail = true;
                LoginActivity.booleanBuyBookLogin = false;
            }
            if (LoginActivity.booleanFreeBookLogin) {
                beanResumeBookDetail = (BookDetailBean) getArguments()
                        .getSerializable("bookDetailBean");
                try {
                    new BookDetailAsync(beanResumeBookDetail.getId(),
                            beanResumeBookDetail.getBookType()).execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same timing as the buy flag; BookDetailAsync then starts the free add using
                // beanResumeBookDetail.
                Common.booleanFreeBookDetail = true;
                LoginActivity.booleanFreeBookLogin = false;
            }
        }

        super.onResume();
    }

    /**
     * Restore the store action bar
     */
    @Override
    public void onDetach() {

        // On detach, the shared action bar gets a fresh custom view, so the screen underneath
        // shows its own title again.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.action_bar, null);
        ivMenu = (ImageView) view.findViewById(R.id.ivMenu);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        getActivity().getActionBar().setDisplayShowHomeEnabled(false);
        getActivity().getActionBar().setDisplayShowTitleEnabled(false);
        getActivity().getActionBar().setCustomView(view);
        getActivity().getActionBar().setDisplayShowCustomEnabled(true);

        // Subcategory origin shows the subcategory name with an up arrow, category origin shows
        // "Store" with an up arrow, and any other origin shows "Store" without one.
        if (from == Common.FROM_SUBCATEGORY) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            tvTitle.setText(subcategoryName);
        } else if (from == Common.FROM_CATEGORY) {
            tvTitle.setText("Store");
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            tvTitle.setText("Store");
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
        }
        super.onDetach();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        HomeCategoryFragment.ListBookAdapter listBook = new HomeCategoryFragment().new ListBookAdapter();
        listBook.notifyDataSetChanged();
    }

    /**
     * The screen counts as a tablet when its size bits are LARGE or XLARGE; NORMAL and SMALL
     * screens count as phones.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


}
