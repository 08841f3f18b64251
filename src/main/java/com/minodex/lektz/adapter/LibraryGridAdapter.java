/*
 * Binds library books (cloud downloads, collections and sideloaded files) into grid cells that
 * show the cover, title, author, ribbon and a download or collection icon. A tap opens the book
 * through the PDF reader, the epub extraction task or the collection screen. If the book still
 * needs downloading, the tap starts a chain: getView's click handler runs Filepathcheck to test
 * the remote file size, then free books are queued at once and all others first pass through
 * SyncAsynTaskGrid's server sync before MainActivity.startDownloadProcess is called. A long press
 * offers deletion for downloaded or sideloaded books. The adapter shares state through static
 * fields on Common (DownloadIdList, arrayListDownloadedBooks and the downloading and progressing
 * flags) and through one progress dialog used by both tasks; the context must be a MainActivity
 * wherever it is cast.
 */
package com.minodex.lektz.adapter;

import minodex.lektzlite.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minodex.lektz.activity.CollectionBooksActivity;
import com.minodex.lektz.activity.MainActivity;
import com.minodex.lektz.asyntask.ExtractePubAsyncTask;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.external.NetworkStatus;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.pdf.PDFReaderActivity;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ImageLoader;
import com.minodex.lektz.util.StoreDownloadInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Adapter for Grid view to show the downloaded and sideload books
 */
public class LibraryGridAdapter extends BaseAdapter {

    /**
     * Used for inflating, dialogs and preferences, and cast to MainActivity in the delete and
     * download paths, so those paths need a MainActivity here.
     */
    private Context context;
    /**
     * Every element is cast to LibraryBean. The constructor stores the caller's list itself, so
     * removals made here on sideload delete change that list too.
     */
    private ArrayList<Object> arrayLibraryBean = new ArrayList<Object>();
    private ImageLoader imageLoader;
    /**
     * One loading dialog for the whole adapter. Filepathcheck shows it, and it is dismissed on
     * every outcome of Filepathcheck or SyncAsynTaskGrid.
     */
    private ProgressDialog syncProgressDialog;
    /**
     * Bean of the cell bound or clicked most recently; getView and the click handler both
     * overwrite it, so listeners that need their own item read arrayLibraryBean by position
     * instead.
     */
    private LibraryBean libraryBean;

    /**
     * Constructor of the class
     *
     * @param context           - context of the Activity
     * @param arrayLibraryBeans - Array list containing the list of library beans
     */
    public LibraryGridAdapter(Context context, ArrayList<Object> arrayLibraryBeans) {
        // Keeps the reference, so the grid reflects later changes made to the caller's list.
        this.arrayLibraryBean = arrayLibraryBeans;
        this.context = context;

        // Create imageloader object
        imageLoader = new ImageLoader(context);
        // Built once with the loading text and reused for every download attempt from this grid.
        syncProgressDialog = new ProgressDialog(context);
        syncProgressDialog.setMessage(context.getResources().getString(R.string.loading));

    }

    @Override
    public int getCount() {
        // Item count is the list size, including items removed by a sideload delete before
        // notifyDataSetChanged.
        return arrayLibraryBean.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayLibraryBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh cell is inflated on every call and convertView is ignored, so each bind gets new
        // widgets and new listeners with nothing carried over from an earlier item.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(R.layout.view_library_grid_item, null, false);

        // Overwrites the shared field; the code below reads it for this position only.
        libraryBean = (LibraryBean) arrayLibraryBean.get(position);
        // Instantiate the Widgets
        RelativeLayout rlDetails = (RelativeLayout) gridView
                .findViewById(R.id.rlThumbnailContainer);
        ImageView ivImage = (ImageView) gridView.findViewById(R.id.ivThumbnail);
        ImageView ivRibbon = (ImageView) gridView.findViewById(R.id.ivIconRibbon);
        TextView tvBookTitle = (TextView) gridView.findViewById(R.id.tvBookTitle);
        TextView tvAuthorName = (TextView) gridView.findViewById(R.id.tvAuthorName);
        TextView tvBookType = (TextView) gridView.findViewById(R.id.tvBookType);
        final ImageView ivDownload = (ImageView) gridView.findViewById(R.id.ivDownload);
        final Button collection_icon = (Button) gridView.findViewById(R.id.collection_icon);

        // Set the values from the model to the Widgets
        tvBookTitle.setText(libraryBean.getBookName());
        // Captured as finals so the collection listeners keep this cell's ids even after the
        // shared libraryBean field changes.
        final String collection_thumbnailUrl = libraryBean.getThumbnailUrl();
        final String collection_bookid = libraryBean.getBookid();
        final String collection_orderid = libraryBean.getOrderId();
        try {
            // Sideloaded books have "sideload" in their id and a local cover path, in which "%20"
            // is turned back into spaces, e.g. "/covers/My%20Book.jpg" becomes "/covers/My
            // Book.jpg"; cloud covers are URLs passed through AELUtil.encodeURL.
            if (libraryBean.getBookid().contains("sideload")) {
                Picasso.with(context).load(new File(collection_thumbnailUrl.replaceAll("%20", " ")))
                        .error(R.drawable.no_book).into(ivImage);
            } else {
                Picasso.with(context).load(AELUtil.encodeURL(collection_thumbnailUrl)).error(R.drawable.no_book)
                        .into(ivImage);
            }
        } catch (IllegalArgumentException e) {
            // If building the Picasso request throws IllegalArgumentException, the placeholder
            // cover is loaded instead.
            e.printStackTrace();
            Picasso.with(context).load(R.drawable.no_book).into(ivImage);
        }

        tvAuthorName.setText(libraryBean.getAuthor());
        // Only the value "Free" changes the label; any other type leaves the layout's default
        // text.
        if (libraryBean.getBookTypeNew() != null && !libraryBean.getBookTypeNew().isEmpty()) {
            if (libraryBean.getBookTypeNew().equals("Free")) {
                tvBookType.setText("Free Book");
            }
        }

        // A known show type picks its ribbon drawable and any other value hides the ribbon; a null
        // show type leaves the layout's default visibility.
        if (libraryBean.getBookShowType() != null) {
            if (libraryBean.getBookShowType().equals("Complimentary")) {
                ivRibbon.setImageResource(R.drawable.rib_complimentary);
                ivRibbon.setVisibility(View.VISIBLE);
            } else if (libraryBean.getBookShowType().equals("Gift")) {
                ivRibbon.setImageResource(R.drawable.rib_gift);
                ivRibbon.setVisibility(View.VISIBLE);
            } else if (libraryBean.getBookShowType().equals("Promotion")) {
                ivRibbon.setImageResource(R.drawable.rib_promotion);
                ivRibbon.setVisibility(View.VISIBLE);
            } else {
                ivRibbon.setVisibility(View.INVISIBLE);
            }
        }

        // Used to test whether this user already has the book stored locally.
        StoreDownloadInfo sdi = new StoreDownloadInfo();

        // Download records are keyed per user: book id plus the stored UserId, e.g. id "B12" with
        // UserId 7 gives "B127".
        String file_key = libraryBean.getBookid()
                + AELUtil.getPreference(context, "UserId", 0);

        // Icon rules: downloaded with file type "unknown" shows the collection button; downloaded
        // otherwise shows neither icon; not downloaded and sideloaded shows neither; not
        // downloaded with "unknown" shows the collection button; otherwise the download icon
        // shows. The click handler later reads ivDownload's visibility to choose between opening
        // and downloading.
        if (sdi.checkBookDownloaded(context, "" + file_key)) {
            if (libraryBean.getFileType().equals("unknown")) {
                collection_icon.setVisibility(View.VISIBLE);
                ivDownload.setVisibility(View.INVISIBLE);
            } else {
                ivDownload.setVisibility(View.INVISIBLE);
                collection_icon.setVisibility(View.INVISIBLE);
            }
        } else {
            if (libraryBean.getBookid().contains("sideload")) {
                ivDownload.setVisibility(View.INVISIBLE);
                collection_icon.setVisibility(View.INVISIBLE);
            } else {
                if (libraryBean.getFileType().equals("unknown")) {
                    collection_icon.setVisibility(View.VISIBLE);
                    ivDownload.setVisibility(View.INVISIBLE);
                } else {
                    ivDownload.setVisibility(View.VISIBLE);
                    collection_icon.setVisibility(View.INVISIBLE);
                }
            }

        }

        // Chks if the book is being downloaded currently with the
        // DownloadIDList.
        boolean isBookAlreadyDownloading = false;

        // DownloadIdList holds raw book ids, not the per-user file keys, for books queued or being
        // checked.
        if (Common.DownloadIdList.contains(libraryBean.getBookid())) {
            isBookAlreadyDownloading = true;
        }

        // If the book is being downloaded, show the downloading image
        if (isBookAlreadyDownloading) {
            // Only the drawable changes; the visibility chosen above still decides what a tap
            // does.
            ivDownload.setImageResource(R.drawable.grid_downloading_icon);
        }

        // The listener is attached only while the button is visible, so hidden buttons do nothing.
        if (collection_icon.getVisibility() == View.VISIBLE) {
            collection_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CollectionBooksActivity.class);

                    // Reads the bean by position rather than from the shared field, which may
                    // point at another item by the time of the click.
                    AELUtil.setPreference(context, "BookIsbn", ((LibraryBean) arrayLibraryBean.get(position)).getIsbn());
                    intent.putExtra("collection", "collectionbooks");

                    // The collection's book and order ids are handed over through static fields on
                    // Common, not through the intent.
                    Common.collectionBookId = collection_bookid;
                    Common.collectionOrderId = collection_orderid;

                    context.startActivity(intent);

                }
            });
        }

        // Set the long click listener for the Grid view item to show the delete
        // option.
        rlDetails.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                // Hides any open soft keyboard before the delete dialog appears.
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(arg0.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // Recomputes the per-user key for the long-pressed item, as in getView.
                StoreDownloadInfo sdi = new StoreDownloadInfo();
                final LibraryBean bean = (LibraryBean) arrayLibraryBean.get(position);

                String file_key = bean
                        .getBookid()
                        + AELUtil.getPreference(context, "UserId", 0);

                // Delete is offered only for books stored locally or sideloaded; for anything else
                // false is returned so the long press is not consumed.
                if (sdi.checkBookDownloaded(context, file_key)
                        || bean.getBookid().contains("sideload")) {
                    try {
                        String strBookTitle = ((LibraryBean) arrayLibraryBean
                                .get(position)).getBookName();

                        // The message combines the confirm text with the quoted title, e.g. a
                        // title "Emma" gives the confirm text followed by " 'Emma'?".
                        new AlertDialog.Builder(context)
                                .setTitle(context.getResources().getString(R.string.deleteBook))
                                .setMessage(
                                        context.getResources().getString(R.string.doDelete)
                                                + " '" + strBookTitle + "'?")
                                .setPositiveButton(
                                        context.getResources().getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String strBookPath;

                                                try {

                                                    // Clears the preference stored under the bare book
                                                    // id.
                                                    AELUtil.setPreference(context,
                                                            bean.getBookid(), "");

                                                    // Sideloaded books are keyed by the bare book id in
                                                    // ReaderDB, while cloud books use the per-user file
                                                    // key.
                                                    if (bean.getBookid().contains("sideload")) {

                                                        ReaderDB reader_db = new ReaderDB();
                                                        strBookPath = reader_db
                                                                .getExtractedPath(
                                                                        context,
                                                                        bean.getBookid());

                                                        File f = new File(strBookPath);

                                                        // Extracted epub folders are removed recursively; a
                                                        // path containing ".pdf" is left on disk and only
                                                        // its records are deleted.
                                                        if (!strBookPath.contains(".pdf")) {
                                                            AELUtil.deleteAll(f);
                                                        }
                                                        // Removes page count, reader data and the book row,
                                                        // in that order, all keyed by the bare id.
                                                        reader_db.DeleteTotalPageCount(context,
                                                                bean.getBookid());

                                                        reader_db.DeleteDB(context, bean.getBookid());
                                                        reader_db.DeleteBook(context, bean.getBookid(),
                                                                bean.getBookName());

                                                        // Removes by position, then lets MainActivity show
                                                        // its empty view when the size reaches 0, before the
                                                        // grid refreshes.
                                                        arrayLibraryBean.remove(position);

                                                        ((MainActivity) context)
                                                                .setNoBookViewVisibility(arrayLibraryBean
                                                                        .size());
                                                        notifyDataSetChanged();
                                                    } else {

                                                        ReaderDB reader_db = new ReaderDB();

                                                        // Same per-user key as in getView, so it matches the
                                                        // record made at download time.
                                                        String file_key = bean
                                                                .getBookid() + AELUtil.getPreference(context, "UserId", 0);

                                                        strBookPath = reader_db.getExtractedPath(context, file_key);

                                                        // The cloud branch deletes files and records but
                                                        // leaves the list entry, which is refreshed through
                                                        // updateLibraryList below.
                                                        File f = new File(strBookPath);
                                                        AELUtil.deleteAll(f);
                                                        StoreDownloadInfo.deleteDownloadInfo("" + file_key, context);
                                                        reader_db.DeleteTotalPageCount(context, file_key);
                                                        reader_db.DeleteDB(context, file_key);
                                                        reader_db.DeleteBook(context, file_key, bean.getBookName());

                                                    }

                                                } catch (Exception e) {
                                                    // A failure stops the remaining delete steps, but
                                                    // the toast, recount, refresh and last-read cleanup
                                                    // below still run.
                                                    e.printStackTrace();
                                                }

                                                Toast.makeText(
                                                        context,
                                                        context.getResources().getString(
                                                                R.string.bookDelete),
                                                        Toast.LENGTH_SHORT).show();
                                                // Recomputes the library total after the delete.
                                                Common.libraryTotalBookCount(context);
                                                LibraryGridAdapter.this.notifyDataSetChanged();

                                                ((MainActivity) context).updateLibraryList();

                                                // The last-read entry is keyed by the bare book id
                                                // for both sideloaded and cloud books, so it is
                                                // removed in either case.
                                                DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
                                                SQLiteDatabase db = dbHelper.getWritableDatabase();

                                                db.delete("lastredbookDetails", "file_id=?", new String[]{bean.getBookid()});
                                                db.close();
                                                dbHelper.close();

                                            }
                                        })
                                .setNegativeButton(
                                        context.getResources().getString(R.string.no),
                                        null).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Consumes the long press so no normal click follows it.
                    return true;
                }

                // Not consumed, so the normal click behavior still applies to books not stored
                // locally.
                return false;
            }
        });

        // Set the click listener for the Grid view item to open or download the book.
        rlDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-reads the bean for this position, since the shared field may have been
                // changed by later binds.
                libraryBean = (LibraryBean) arrayLibraryBean.get(position);

                String path = libraryBean.getPath();

                // For sideloaded books the path is a local file; for cloud books it is a remote
                // URL, and the File is only checked in the sideload PDF branch.
                File f = new File(path);

                // A hidden download icon means the book can be opened now (local, sideloaded or a
                // collection); a visible one means it must be downloaded first.
                if (ivDownload.getVisibility() == View.INVISIBLE) {

                    // The recently-read record and title preference are written before the book or
                    // collection opens.
                    Common.storeRecentlyReadBook(context, libraryBean.getBookName(), libraryBean.getFileType());

                    AELUtil.setPreference(context, "booktitle", libraryBean.getBookName());

                    if (libraryBean.getBookid().contains("sideload")) {

                        // Marks the open as sideloaded so the reader side can tell it apart from
                        // "cloud".
                        AELUtil.setPreference(context, "bookType", "sideload");
                        // A PDF opens in PDFReaderActivity with its path as the intent data; if
                        // the file is gone, a not-found dialog is shown instead.
                        if (libraryBean.getFileType().equals("pdf")) {
                            if (f.exists()) {
                                Uri uri = Uri.parse(path);
                                Intent intentViewer = new Intent(context, PDFReaderActivity.class);
                                intentViewer.setAction(android.content.Intent.ACTION_VIEW);
                                intentViewer.putExtra("bookid", libraryBean.getBookid());
                                intentViewer.putExtra("bookname", libraryBean.getBookName());
                                intentViewer.setData(uri);
                                context.startActivity(intentViewer);
                            } else {
                                new AlertDialog.Builder(context)
                                        .setMessage(
                                                context.getResources().getString(R.string.filenotfound))
                                        .setPositiveButton(
                                                context.getResources().getString(R.string.ok), null)
                                        .show();

                            }
                        } else if (libraryBean.getFileType().equals("epub")) {

                            // Epubs go to the extraction task; any other sideloaded file type does
                            // nothing on tap.
                            new ExtractePubAsyncTask(context, libraryBean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }
                    } else {
                        // Collections open the collection screen instead of a reader.
                        if (collection_icon.getVisibility() == View.VISIBLE) {
                            Intent collection_intent = new Intent(context, CollectionBooksActivity.class);

                            AELUtil.setPreference(context, "BookIsbn", libraryBean.getIsbn());
                            collection_intent.putExtra("collection", "collectionbooks");

                            Common.collectionBookId = collection_bookid;
                            Common.collectionOrderId = collection_orderid;

                            context.startActivity(collection_intent);
                        } else {
                            // Cloud books store ISBN, cover URL and the "cloud" type before the
                            // extraction task runs.
                            AELUtil.setPreference(context, "BookIsbn", libraryBean.getIsbn());
                            AELUtil.setPreference(context, "BookURL", libraryBean.getThumbnailUrl());
                            AELUtil.setPreference(context, "bookType", "cloud");
                            new ExtractePubAsyncTask(context, libraryBean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                } else {

                    // Downloading is attempted only when NetworkStatus reports a connection.
                    NetworkStatus ns = new NetworkStatus(context);
                    boolean internetpresent = ns.getstatus();
                    if (internetpresent) {
                        // A book already in DownloadIdList is ignored, so repeated taps do not
                        // queue it twice.
                        if (!Common.DownloadIdList.contains(libraryBean
                                .getBookid())) {

                            // The id is added before the file check starts; Filepathcheck or
                            // SyncAsynTaskGrid removes it again when the attempt fails.
                            Common.DownloadIdList.add(libraryBean.getBookid());

                            new Filepathcheck(context, libraryBean, ivDownload).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }

                    } else {
                        // Offline taps only show the connection dialog; nothing is queued.
                        new AlertDialog.Builder(context)
                                .setMessage(R.string.unabletoconnect)
                                .setNeutralButton("ok", null).show();
                    }
                }

            }
        });

        // Returned with all listeners bound to this position.
        return gridView;
    }

    /**
     * Async task to sync the book download with the server and start the download.
     */
    class SyncAsynTaskGrid extends AsyncTask<Void, Void, Void> {

        /**
         * Per-task copies of the context, bean and icon, so the task works on the item that was
         * tapped.
         */
        private Context mContext;
        private LibraryBean libraryBean;
        private ImageView ivDownload;
        /**
         * strJsonResponse0 holds the first sync reply; strJsonResponse1 holds the reply that
         * onPostExecute reads.
         */
        String strJsonResponse0, strJsonResponse1;

        public SyncAsynTaskGrid(Context mContext, LibraryBean Object, ImageView ivDownload) {
            super();
            this.mContext = mContext;
            this.libraryBean = Object;
            this.ivDownload = ivDownload;
        }

        @Override
        protected void onPreExecute() {
            // Filepathcheck has normally already shown the dialog, so it is only shown here if it
            // is not already up.
            if (!syncProgressDialog.isShowing()) {
                syncProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The device is identified by MAC address and by manufacturer and model joined without
            // a separator, e.g. "Acme" and "X1" give "AcmeX1".
            String macID = AELUtil.getMacAddress(mContext);
            String deviceInfo = Build.MANUFACTURER + Build.MODEL;

            // The final argument selects the sync step; 0 is the first call.
            strJsonResponse0 = new LektzService(mContext).DownloadSyncProcess(libraryBean.getBookid(),
                    libraryBean.getOrderId(),
                    AELUtil.getPreference(mContext, "UserId", 0),
                    macID,
                    deviceInfo, 0);

            try {
                // The reply is nested: the top object's "Output" is a JSON string whose "Result"
                // is another JSON string holding "Status", so each level is parsed separately.
                JSONObject jsonoutput0 = new JSONObject(strJsonResponse0);
                String outputd0 = jsonoutput0.getString("Output");
                JSONObject jsonoutputd0 = new JSONObject(outputd0);
                String resultd0 = jsonoutputd0.getString("Result");
                JSONObject resultvariableNew0 = new JSONObject(resultd0);
                String statusvd0 = resultvariableNew0.getString("Status");

                // Status "0" from the first step triggers a second call with step 1; any other
                // status makes the first reply the final one.
                if (statusvd0.equalsIgnoreCase("0")) {
                    strJsonResponse1 = new LektzService(mContext).DownloadSyncProcess(libraryBean.getBookid(),
                            libraryBean.getOrderId(),
                            AELUtil.getPreference(mContext, "UserId", 0),
                            macID,
                            deviceInfo, 1);
                } else {
                    strJsonResponse1 = strJsonResponse0;
                }
            } catch (Exception e) {
                // If the call or parsing fails, strJsonResponse1 may stay null; parsing it in
                // onPostExecute then throws and that method's catch block reports the failure.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {

                // Unwraps the final reply the same way, and also needs "ErrorMessage"; if any key
                // is missing, getString throws into the catch below.
                JSONObject jsonoutputd = new JSONObject(strJsonResponse1);
                String outputd = jsonoutputd.getString("Output");
                JSONObject jsonoutputN = new JSONObject(outputd);
                String resultd = jsonoutputN.getString("Result");
                JSONObject jsonoutputRNew = new JSONObject(resultd);
                String status, errormessage;

                status = jsonoutputRNew.getString("Status");
                errormessage = jsonoutputRNew.getString("ErrorMessage");

                // Status "1" means the sync succeeded and the book joins the download queue.
                if (status.equalsIgnoreCase("1")) {

                    // The contains check keeps the queue free of duplicate entries.
                    if (!Common.arrayListDownloadedBooks.contains(libraryBean)) {
                        Common.arrayListDownloadedBooks.add(libraryBean);
                    }

                    Common.downloadCount = Common.downloadCount + 1;

                    // The cell switches to the downloading icon once the book is queued.
                    ivDownload.setImageResource(R.drawable.grid_downloading_icon);

                    ((MainActivity) mContext).getShowingBooksCount().setVisibility(View.INVISIBLE);
                    ((MainActivity) mContext).getSyncInfo().setVisibility(View.INVISIBLE);
                    ((MainActivity) mContext).getivSyncInfo().setVisibility(View.INVISIBLE);
                    ((MainActivity) mContext).getPbDownload().setVisibility(View.VISIBLE);
                    ((MainActivity) mContext).getDownloadCount().setVisibility(View.VISIBLE);
                    ((MainActivity) mContext).getDownloadPercent().setVisibility(View.VISIBLE);
                    ((MainActivity) mContext).getDownloadCount().setText(
                            mContext.getResources().getString(R.string.downloading)
                                    + " " + Common.DownloadComplete
                                    + " " + mContext.getResources().getString(R.string.of)
                                    + " " + Common.arrayListDownloadedBooks.size()
                                    + " " + mContext.getResources().getString(R.string.books));

                    // A download is started only when none is running; both flags are flipped to
                    // true, and DownloadComplete counts the book now starting. Otherwise the book
                    // only joins arrayListDownloadedBooks.
                    if (Common.downloading == false) {
                        Common.downloading = !Common.downloading;

                        if (!Common.progressing) {

                            Common.DownloadComplete++;

                            Common.progressing = !Common.progressing;

                            ((MainActivity) mContext).startDownloadProcess(mContext,
                                    LibraryGridAdapter.this);

                        }

                    }

                    if (LibraryGridAdapter.this.syncProgressDialog.isShowing()) {
                        LibraryGridAdapter.this.syncProgressDialog.dismiss();
                    }

                } else if (status.equalsIgnoreCase("4")) {
                    String title = "Refund";
                    String messagepopup = "Refund in process book cannot be downloaded";
                    String text1 = "Ok";

                    final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle(title);
                    dialog.setMessage(messagepopup)
                            .setPositiveButton(text1, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();

                    if (LibraryGridAdapter.this.syncProgressDialog.isShowing()) {
                        LibraryGridAdapter.this.syncProgressDialog.dismiss();
                    }

                    Common.DownloadIdList.remove(libraryBean.getBookid());
                } else if (status.equalsIgnoreCase("7")) {
                    String title = "Refund";
                    String messagepopup = errormessage;
                    String text1 = "Ok";

                    final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle(title);
                    dialog.setMessage(messagepopup)
                            .setPositiveButton(text1, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    if (LibraryGridAdapter.this.syncProgressDialog.isShowing()) {
                        LibraryGridAdapter.this.syncProgressDialog.dismiss();
                    }
                    Common.DownloadIdList.remove(libraryBean.getBookid());
                } else {
                    // For any other status, free books are queued anyway, as in the status "1"
                    // branch; all other books are freed and the server's error message is shown.
                    if ("Free".equals(libraryBean.getBookShowType())) {
                        if (!Common.arrayListDownloadedBooks.contains(libraryBean)) {
                            Common.arrayListDownloadedBooks.add(libraryBean);
                        }

                        Common.downloadCount = Common.downloadCount + 1;

                        ivDownload.setImageResource(R.drawable.grid_downloading_icon);

                        ((MainActivity) mContext).getShowingBooksCount().setVisibility(View.INVISIBLE);
                        ((MainActivity) mContext).getSyncInfo().setVisibility(View.INVISIBLE);
                        ((MainActivity) mContext).getivSyncInfo().setVisibility(View.INVISIBLE);
                        ((MainActivity) mContext).getPbDownload().setVisibility(View.VISIBLE);
                        ((MainActivity) mContext).getDownloadCount().setVisibility(View.VISIBLE);
                        ((MainActivity) mContext).getDownloadPercent().setVisibility(View.VISIBLE);
                        ((MainActivity) mContext).getDownloadCount().setText(
                                mContext.getResources().getString(R.string.downloading)
                                        + " " + Common.DownloadComplete
                                        + " " + mContext.getResources().getString(R.string.of)
                                        + " " + Common.arrayListDownloadedBooks.size()
                                        + " " + mContext.getResources().getString(R.string.books));

                        if (Common.downloading == false) {
                            Common.downloading = !Common.downloading;

                            if (!Common.progressing) {

                                Common.DownloadComplete++;

                                Common.progressing = !Common.progressing;

                                ((MainActivity) mContext).startDownloadProcess(mContext,
                                        LibraryGridAdapter.this);

                            }

                        }

                        if (LibraryGridAdapter.this.syncProgressDialog.isShowing()) {
                            LibraryGridAdapter.this.syncProgressDialog.dismiss();
                        }
                    } else {
                        if (LibraryGridAdapter.this.syncProgressDialog.isShowing()) {
                            LibraryGridAdapter.this.syncProgressDialog.dismiss();
                        }
                        Common.DownloadIdList.remove(libraryBean.getBookid());
                        AELUtil.showAlert(mContext, errormessage);
                    }
                }
            } catch (Exception d) {
                // Any failure in reading the reply is reported as a connection problem, and the id
                // is freed for a retry.
                d.printStackTrace();
                if (LibraryGridAdapter.this.syncProgressDialog.isShowing()) {
                    LibraryGridAdapter.this.syncProgressDialog.dismiss();
                }
                Common.DownloadIdList.remove(libraryBean.getBookid());
                AELUtil.showAlert(mContext, mContext.getResources().getString(R.string.unabletoconnect));
            }

        }

    }

    /**
     * Async task to check whether the path contains the valid file.
     */
    public class Filepathcheck extends AsyncTask<Void, Void, Void> {

        /**
         * candownload carries the result of the background check to onPostExecute.
         */
        LibraryBean libraryBean;
        Context mContext;
        ProgressDialog pd;
        TextView downloadingStatusView;
        Button downloadButtonView;
        String path;
        String bookid;
        ImageView ivDownload;
        /**
         * Stays false unless the remote file passes the size check.
         */
        boolean candownload;

        public Filepathcheck(Context mContext, LibraryBean object, ImageView ivDownload) {
            this.libraryBean = object;
            this.mContext = mContext;
            this.ivDownload = ivDownload;
        }

        /**
         * Runs on the UI thread before the size check starts.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is made modal to outside touches and shown for the whole check;
            // SyncAsynTaskGrid reuses it.
            syncProgressDialog.setCanceledOnTouchOutside(false);
            syncProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                path = libraryBean.getPath();


                bookid = libraryBean.getBookid();

                // The book path is treated as a URL here; a malformed or unreachable one throws
                // and the catch below runs.
                URL url1 = new URL(path);
                Log.i("CommonStandard comes 10", "error 10");
                URLConnection ucon = url1.openConnection();

                ucon.connect();

                // Only the content length is read and the connection is then closed; no book data
                // is fetched here.
                int lengthOfFile = ucon.getContentLength();
                if (ucon instanceof HttpURLConnection) {
                    ((HttpURLConnection) ucon).disconnect();
                }
                AELUtil.log("The Path Of file " + path + " & lengthOfFile " + lengthOfFile);
                AELUtil.log("The Length of file in filepath check" + lengthOfFile);

                // The limit is 3 * 1024 = 3072 bytes; a reply of 3072 bytes or less, or an unknown
                // length of -1, counts as no file. For example, 2048 is rejected and 500000
                // passes.
                if (lengthOfFile <= 3 * 1024) {
                    candownload = false;
                    // Freeing the id here lets the user tap the book again later.
                    Common.DownloadIdList.remove(bookid);
                    AELUtil.log("It comes for no file path");

                } else {
                    candownload = true;

                }

            } catch (Exception e) {
                // Any failure clears the flag and the queued id, so the book can be retried.
                candownload = false;
                Common.DownloadIdList.remove(bookid);
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Only books that passed the size check reach the queue or the sync task.
            if (candownload) {
                // Free books skip the server sync and are queued at once. All others go through
                // SyncAsynTaskGrid first. A missing show type counts as not free.
                if ("Free".equals(libraryBean.getBookShowType())) {
                    // Queues the free book once, the same way SyncAsynTaskGrid does after a
                    // successful sync.
                    if (!Common.arrayListDownloadedBooks.contains(libraryBean)) {
                        Common.arrayListDownloadedBooks.add(libraryBean);
                    }

                    Common.downloadCount = Common.downloadCount + 1;
                    // The status views are optional and only updated when they were set
                    if (downloadingStatusView != null) {
                        downloadingStatusView.setText(mContext.getResources().getString(R.string.downloading));
                    }
                    if (downloadButtonView != null) {
                        downloadButtonView.setBackgroundResource(R.drawable.downloading_icon);
                    }

                    ((MainActivity) mContext).getShowingBooksCount().setVisibility(View.INVISIBLE);
                    ((MainActivity) mContext).getivSyncInfo().setVisibility(View.INVISIBLE);
                    ((MainActivity) mContext).getSyncInfo().setVisibility(View.INVISIBLE);
                    ((MainActivity) mContext).getPbDownload().setVisibility(View.VISIBLE);
                    ((MainActivity) mContext).getDownloadCount().setVisibility(View.VISIBLE);
                    ((MainActivity) mContext).getDownloadPercent().setVisibility(View.VISIBLE);
                    ((MainActivity) mContext).getDownloadCount().setText(mContext.getResources().getString(R.string.downloading)
                            + " " + Common.DownloadComplete
                            + " " + mContext.getResources().getString(R.string.of)
                            + " " + Common.arrayListDownloadedBooks.size()
                            + " " + mContext.getResources().getString(R.string.books));

                    // Starts a download only when none is running; otherwise the book waits in
                    // arrayListDownloadedBooks.
                    if (Common.downloading == false) {
                        Common.downloading = !Common.downloading;

                        if (!Common.progressing) {

                            Common.DownloadComplete++;

                            Common.progressing = !Common.progressing;
                            ((MainActivity) mContext).startDownloadProcess(mContext, LibraryGridAdapter.this);

                        }

                    }

                    // The dialog is closed here for free books; for other books SyncAsynTaskGrid
                    // closes it when it finishes.
                    if (syncProgressDialog.isShowing()) {
                        syncProgressDialog.dismiss();
                    }

                } else {
                    // Hands the book and its cell icon to the sync task, which keeps the progress
                    // dialog open until the server replies.
                    new SyncAsynTaskGrid(context, libraryBean, ivDownload).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                // Shown when the file is too small, has an unknown length or cannot be reached;
                // the id was already removed from DownloadIdList in doInBackground.
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle("Alert");

                dialog.setMessage("Book will be available in short time.")
                        .setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();

                // Closes the loading dialog that onPreExecute opened.
                syncProgressDialog.dismiss();
            }
        }

    }

}
