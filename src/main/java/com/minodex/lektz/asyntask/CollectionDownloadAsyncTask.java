/*
 * Downloads the books queued in Common's shared list one at a time on a background thread. Each
 * book is saved under the app's no-DRM folder, recorded in the reader database and unzipped into a
 * generated directory. Byte progress reaches the CollectionBooksActivity through onProgressUpdate,
 * while a Handler carries per-book results and connection failures back to the UI. After each pass
 * the head of the book list and of its parallel id list are removed under a lock on the book list.
 * When the loop ends, the shared download state is reset and a BookExpiryDateAsyncTask starts for
 * the last book. On cancel, the current book's row, its stored info and its file are removed.
 */
package com.minodex.lektz.asyntask;

import minodex.lektzlite.R;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.minodex.lektz.activity.CollectionBooksActivity;
import com.minodex.lektz.adapter.LibraryGridAdapter;
import com.minodex.lektz.adapter.LibraryListAdapter;
import com.minodex.lektz.bean.CollectionBookBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.extractor.RandomNameGenerator;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.StoreDownloadInfo;
import com.minodex.lektz.util.Unzip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

public class CollectionDownloadAsyncTask extends AsyncTask<Object, String, String> {

    private Context context;
    private CollectionBooksActivity activity;
    private String errorMessage;

    /**
     * Holds the book being processed. After the loop it is the last book taken, which
     * onPostExecute passes to the expiry task.
     */
    CollectionBookBean librayBean = null;

    /**
     * Set for each download and read by onCancelled to undo the book in progress.
     */
    private String currentDownloadBookID;
    private String currentDownloadBook;
    private LibraryListAdapter libraryListAdapter;
    private LibraryGridAdapter libraryGridAdapter;
    /**
     * The Handler uses the Looper of the thread that builds the task, so messages from
     * doInBackground make their UI changes there. Message 0 means a book's pass ended, with its
     * error message or null as obj. Message 1 means the connection failed, and the shared queue
     * state is reset.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 0) {

                // Shows the books still queued against the total that was queued.
                activity.getDownloadCount().setText(
                        Common.arrayListDownloadedBooks.size() + "/" + Common.downloadCount);
                if(!TextUtils.isEmpty((String) msg.obj)){
                    Toast.makeText(context,(String) msg.obj,Toast.LENGTH_LONG).show();
                }
                activity.updateCollectionBooks();
                if(libraryListAdapter != null){
                    libraryListAdapter.notifyDataSetChanged();
                }else if(libraryGridAdapter != null){
                    libraryGridAdapter.notifyDataSetChanged();
                }


            } else if (msg.what == 1) {

                activity.getPbDownload().setVisibility(View.INVISIBLE);
                activity.getDownloadCount().setVisibility(View.INVISIBLE);
                activity.getDownloadPercent().setVisibility(View.GONE);
                activity.getShwoingBooksCount().setVisibility(View.VISIBLE);
                // The list is cleared under the same lock doInBackground holds when it removes the
                // head.
                synchronized (Common.arrayListDownloadedBooks) {
                    Common.arrayListDownloadedBooks.clear();
                }
                Common.DownloadComplete = 0;
                Common.downloadCount = 0;
                Common.downloading = false;
                Common.DownloadIdList.clear();
                activity.updateCollectionBooks();
                if(libraryListAdapter != null){
                    libraryListAdapter.notifyDataSetChanged();
                }else if(libraryGridAdapter != null){
                    libraryGridAdapter.notifyDataSetChanged();
                }

                new AlertDialog.Builder(context).setTitle("Info").setMessage("Net connection unavailable")
                        .setPositiveButton(context.getResources().getString(R.string.ok), null).show();
            }
            return false;
        }
    });

    public CollectionDownloadAsyncTask(Context context, BaseAdapter mAdapter) {
        this.context = context;
        // The context must be a CollectionBooksActivity, since its UI getters are called later;
        // any other context throws ClassCastException here.
        activity = (CollectionBooksActivity) context;
        // Only the adapter whose type matches is kept and refreshed; an adapter of any other type
        // is never refreshed.
        if(mAdapter instanceof LibraryListAdapter){
            libraryListAdapter = (LibraryListAdapter) mAdapter;
        }else if(mAdapter instanceof LibraryGridAdapter) {
            libraryGridAdapter = (LibraryGridAdapter) mAdapter;
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        // Loops until the queue is empty or the task is cancelled. The head is removed at the end
        // of every pass, whether or not its download worked.
        while (!isCancelled() && Common.arrayListDownloadedBooks.size() > 0) {
            errorMessage = null; // each book is recorded or reported on its own outcome
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // Resets the bar to 0% before each book.
                publishProgress("0");
                librayBean = (CollectionBookBean) Common.arrayListDownloadedBooks.get(0);
                String bookUrl = librayBean.getFilePath();
                URL url = new URL(librayBean.getFilePath());
                URLConnection connection = url.openConnection();
                connection.connect();

                // The content length comes from a first connection, and the bytes come from a
                // second stream opened on the same URL.
                int fileSize = connection.getContentLength();
                inputStream = new BufferedInputStream(url.openStream());


                File direct = new File(AELUtil.getStoragePathWithinApp(context) + Common.standardNodrmPath);
                if (!direct.exists()) {
                    direct.mkdirs();
                }

                // The file name is the last URL path segment, so ".../books/abc.epub" gives
                // "abc.epub".
                String bookName = bookUrl.substring(bookUrl.lastIndexOf("/") + 1, bookUrl.length());
                outputStream = new FileOutputStream(AELUtil.getStoragePathWithinApp(context) + Common.standardNodrmPath + bookName);

                // The collection book id with the user id appended: "42" and user 7 give "427".
                // The same key is used for the database row, the stored info and the extracted
                // path.
                currentDownloadBookID = (librayBean.getCollectionBookId() + AELUtil.getPreference(context, "UserId", 0));
                currentDownloadBook = AELUtil.getStoragePathWithinApp(context) + Common.standardNodrmPath + bookName;

                long total = 0;

                byte data[] = new byte[1024];
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // Percent of bytes read so far: 512,000 of 2,048,000 bytes gives 25.
                    publishProgress("" + (int) ((total * 100) / fileSize));
                    outputStream.write(data, 0, count);
                }
                outputStream.flush();

                outputStream.close();
                inputStream.close();
            } catch (SocketException e) {
                errorMessage = "Server Error";
                e.printStackTrace();
                // Only a SocketException sends message 1, which resets the shared state and shows
                // the offline dialog; the rest of this pass still runs.
                handler.sendEmptyMessage(1);
            } catch (FileNotFoundException e) {
                errorMessage = "File Not Found";
                e.printStackTrace();
            } catch (IOException e) {
                errorMessage = "Server Error";
                e.printStackTrace();
            } catch (Exception e) {
                errorMessage = "Server Error";
                e.printStackTrace();
            } finally {
                // The streams are closed quietly here so they are released on failure too, because
                // the explicit closes above run only on success.
                AELUtil.closeQuietly(outputStream);
                AELUtil.closeQuietly(inputStream);
            }
            // A book is recorded only when its download raised no exception.
            if(TextUtils.isEmpty(errorMessage)){
                ReaderDB readerDB = new ReaderDB();
                readerDB.insertDownloadedBook(context, librayBean, AELUtil.getMacAddress(context), "" + AELUtil.getPreference(context, "UserId", 0), "undercollection");
                String BookId_NodrmPath = librayBean.getCollectionBookId() + AELUtil.getPreference(context, "UserId", 0);
                new StoreDownloadInfo().StoreInfo(context,String.valueOf(BookId_NodrmPath));
            }
            if (TextUtils.isEmpty(errorMessage)) {
            // The book is extracted to a directory that RandomNameGenerator names from the file
            // name. If that directory already exists, nothing is unzipped and the extracted path
            // is not updated.
            RandomNameGenerator mRandomNameGenerator = new RandomNameGenerator(context, new File(currentDownloadBook).getName());
            File directory = new File(mRandomNameGenerator.randomfilename());
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(currentDownloadBook);
                if (!directory.exists()) {
                    new Unzip(fin, directory.toString());
                    String BookId_extractpath = librayBean.getCollectionBookId() + AELUtil.getPreference(context, "UserId", 0);
                    ReaderDB mReaderDB = new ReaderDB();
                    mReaderDB.updateExtractedPath(context, directory.getPath(), BookId_extractpath);
                }
            } catch (FileNotFoundException e) {
                // If the saved file cannot be opened, the database row inserted above stays and
                // only the message reports the failure.
                errorMessage = "Server Error";
                e.printStackTrace();
            } finally {
                AELUtil.closeQuietly(fin);
            }
            }

            // Remove the processed book from the pending download lists
            synchronized (Common.arrayListDownloadedBooks) {
            // The heads of both lists are removed together, so the book list and DownloadIdList
            // must keep the same order and length.
            if (Common.arrayListDownloadedBooks.size() > 0) {
                Common.arrayListDownloadedBooks.remove(0);

                Common.DownloadIdList.remove(0);

                if (Common.DownloadIdList.size() == 0) {
                    Common.DownloadIdList.clear();
                }
            }
            }

            // Sent after every pass. errorMessage is null on success, so the handler shows no
            // toast.
            handler.obtainMessage(0, errorMessage).sendToTarget();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // values[0] is always a whole-number percent string passed to publishProgress.
        activity.getPbDownload().setProgress(Integer.parseInt(values[0]));
        activity.getDownloadPercent().setText(Integer.parseInt(values[0]) + "%");
        // Shows DownloadComplete against the books still queued, including the one being
        // downloaded.
        activity.getDownloadCount().setText(
                context.getResources().getString(R.string.downloading) + " "
                        + Common.DownloadComplete + " "
                        + context.getResources().getString(R.string.of) + " "
                        + Common.arrayListDownloadedBooks.size() + " "
                        + context.getResources().getString(R.string.books));
    }

    @Override
    protected void onPostExecute(String result) {

        // The shared counters and the downloading flag are reset only when the queue is empty.
        if (Common.arrayListDownloadedBooks.size() == 0) {
            activity.getPbDownload().setVisibility(View.INVISIBLE);
            activity.getDownloadCount().setVisibility(View.INVISIBLE);
            activity.getDownloadPercent().setVisibility(View.GONE);
            activity.getShwoingBooksCount().setVisibility(View.VISIBLE);
            Common.arrayListDownloadedBooks.clear();
            Common.DownloadComplete = 0;
            Common.downloadCount = 0;
            Common.downloading = false;
        }

        //UpdateBookDetails
        BookExpiryDateAsyncTask mAsyntask = new BookExpiryDateAsyncTask(context,librayBean.getCollectionBookId(),librayBean.getOrderId());
        // The expiry lookup uses the ids of librayBean, the last book taken from the queue.
        mAsyntask.execute();

        // Common.progressing is inverted once each time this task finishes.
        Common.progressing = !Common.progressing;
    }

    /**
     * AsyncTask calls onCancelled instead of onPostExecute after a cancel. This undoes the book in
     * progress by deleting its row and its partly written file, and it clears all stored download
     * info.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        try {
            DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The row is matched on the user-suffixed key built for the book in progress.
            db.delete("downloadedbook", "book_id=?",
                    new String[]{String.valueOf(currentDownloadBookID)});
            db.close();
            File file = new File(currentDownloadBook);
            new StoreDownloadInfo().deleteAllInfo(context);
            // The file is checked first because the download may have stopped before the file was
            // created.
            if (file.exists()) {

                file.delete();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
