/*
 * Downloads each queued book in turn on a background thread and saves it under the app's
 * Common.standardNodrmPath folder. Each saved book is then recorded in ReaderDB and
 * StoreDownloadInfo and unzipped into a generated folder. The queue is the shared list
 * Common.arrayListDownloadedBooks: every pass reads entry 0 and removes it only after that book
 * has been handled. Byte progress goes to BookDetailFragment through publishProgress, and the
 * per-book outcome goes through the handler. onPostExecute resets the shared counters once the
 * queue is empty, and onCancelled removes the database row and file of the book that was in
 * flight.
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
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.minodex.lektz.adapter.LibraryGridAdapter;
import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.extractor.RandomNameGenerator;
import com.minodex.lektz.fragment.BookDetailFragment;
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

public class DownloadBookAsyncTask extends AsyncTask<Object, String, String> {

	private static final int LENGTH = 0;
	private Context context;
	private BookDetailFragment activity;
	private String errorMessage;
	private LibraryGridAdapter libraryGridAdapter;
	/**
	 * Book at the head of the queue in the current pass; the later steps of the same pass read it.
	 */
	BookDetailBean librayBean;
	/**
	 * Absolute path of the file being written; onCancelled deletes this file.
	 */
	private String currentDownloadBook;
	/**
	 * Book id joined with the UserId preference; onCancelled deletes the downloadedbook row with
	 * this id.
	 */
	private String currentDownloadBookID;

	/**
	 * The handler is built when the task is constructed, so it runs on the Looper of the
	 * constructing thread; this is what lets doInBackground touch the fragment's views through it.
	 * Message 0 follows every book, and message 1 follows a SocketException.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == 0) {
				// Shows books remaining over books queued, so 2 books left of 5 reads "2/5"; the
				// book's error text, if any, is then toasted.
				activity.getDownloadCount().setText(
						Common.arrayListDownloadedBooks.size() + "/"
								+ Common.downloadCount);
				if (!TextUtils.isEmpty((String) msg.obj)) {
					Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG)
							.show();
				}

			} else if (msg.what == 1) {
				// Abandons the whole run: it hides the footer, empties the queue and zeroes the
				// shared counters, so the loop in doInBackground finds the list empty and stops.
				BookDetailFragment.rlFooter.setVisibility(View.INVISIBLE);
				activity.getPbDownload().setVisibility(View.INVISIBLE);
				activity.getDownloadCount().setVisibility(View.INVISIBLE);
				activity.getDownloadPercent().setVisibility(View.GONE);
				synchronized (Common.arrayListDownloadedBooks) {
					Common.arrayListDownloadedBooks.clear();
				}
				Common.DownloadComplete = 0;
				Common.downloadCount = 0;
				Common.downloading = false;
				Common.DownloadIdList.clear();
				AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
						context);
				alertDialog2.setTitle("Info");
				alertDialog2.setMessage("Net connection unavailable");
				alertDialog2.setPositiveButton(context.getResources()
						.getString(R.string.ok), null);

				alertDialog2.show();
			}
			return false;
		}
	});

	public DownloadBookAsyncTask(Context context, BookDetailFragment activity) {
		this.context = context;
		this.activity = activity;
		if (activity instanceof BookDetailFragment) {
			this.activity = activity;
		}

	}

	@Override
	protected String doInBackground(Object... params) {

		librayBean = null;

		// The head entry stays in the list until it has been handled, so the "of N books" text in
		// onProgressUpdate counts the book in flight. A cancel stops the loop before the next book.
		while (!isCancelled() && Common.arrayListDownloadedBooks.size() > 0) {
			errorMessage = null; // each book is recorded or reported on its own outcome
			InputStream input = null;
			OutputStream output = null;

			try {

				// Resets the bar to 0% for the new book before any network work starts.
				publishProgress("" + 0);

				librayBean = (BookDetailBean) Common.arrayListDownloadedBooks.get(0);

				String downloadFileURL = librayBean.getFilePath();

				URL url = new URL(librayBean.getFilePath());
				// This connection is used only to read the content length; url.openStream below
				// opens a second connection for the body.
				URLConnection conection = url.openConnection();
				conection.connect();
				// getting file length
				int lenghtOfFile = conection.getContentLength();
				// input stream to read file - with 8k buffer
				input = new BufferedInputStream(url.openStream());
				// Output stream to write file
                String pathTOStore = AELUtil.getStoragePathWithinApp(context)
                        + Common.standardNodrmPath;
                File checkdir = new File(pathTOStore);
                if (!checkdir.exists()) {
                    checkdir.mkdirs();
                }
               
				// The saved name is the URL's last path segment, so a URL ending in
				// /books/abc.epub is written as abc.epub, replacing any earlier file with that
				// name.
				String filename = downloadFileURL.substring(downloadFileURL
						.lastIndexOf("/") + 1, downloadFileURL.length());
                output = new FileOutputStream(pathTOStore + filename);

				// Both parts are concatenated as strings, so book id 12 with UserId 7 gives "127".
				currentDownloadBookID = (librayBean.getId() + AELUtil
						.getPreference(context, "UserId", 0));
				currentDownloadBook = (pathTOStore + filename);

				byte data[] = new byte[1024];

				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {

					// total is a long, so total * 100 cannot overflow for an int-sized file;
					// 512000 of 2048000 bytes gives 25.
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called
					int completedProgress = (int) ((total * 100) / lenghtOfFile);
					publishProgress("" + completedProgress);
					// writing data to file
					output.write(data, 0, count);
				}
				// flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();

            } catch (SocketException exception) {
				errorMessage = "Server Error";
				exception.printStackTrace();
				// Besides flagging this book, this asks the UI thread to clear the queue and show
				// the offline alert; this pass still continues to the removal step below.
				handler.sendEmptyMessage(1);

			} catch (FileNotFoundException exception) {
				// This catch must come before the IOException one, because FileNotFoundException
				// is a subclass and a later catch for it would be unreachable.
				errorMessage = "File Not Found";
				exception.printStackTrace();
			} catch (IOException exception) {
				errorMessage = "Server Error";
				exception.printStackTrace();
			} catch (Exception exception) {
				errorMessage = "Server Error";
				exception.printStackTrace();
			} finally {
				// This runs on every path, so a failure partway through the copy still releases
				// both streams.
				AELUtil.closeQuietly(output);
				AELUtil.closeQuietly(input);
			}

			// The book is recorded only if its own pass set no error.
			if (TextUtils.isEmpty(errorMessage)) {

				ReaderDB readerDb = new ReaderDB();
				// Stores the book with this device's MAC address, the user id as text and the
				// "noncollection" tag.
				readerDb.insertDownloadedBook1(context, librayBean,
						AELUtil.getMacAddress(context), AELUtil
								.getPreference(context, "UserId", 0) + "",
						"noncollection");

				String book_id=(librayBean.getId() + AELUtil
						.getPreference(context, "UserId", 0));
				StoreDownloadInfo store = new StoreDownloadInfo();
				store.StoreInfo(context, String.valueOf(book_id));

			}
			
			if (TextUtils.isEmpty(errorMessage)) {
			// Extraction runs only if the download and recording both succeeded; the target folder
			// name is generated from the saved file's name.
			RandomNameGenerator randomNameGenerator = new RandomNameGenerator(
					context, new File(currentDownloadBook).getName());

			// creating file object with created epub temp path
			final File filename = new File(
					randomNameGenerator.randomfilename());
			FileInputStream epubIn = null;
			try {
				epubIn = new FileInputStream(currentDownloadBook);
				// If the target already exists, unzipping and the path update are skipped, and the
				// earlier extraction is kept.
				if (!filename.exists()) {
					/* Unzip is used to unzip the epub file */
					new Unzip(epubIn, filename.toString());
					// stored file path with respective book id
					ReaderDB readerDb = new ReaderDB();
					// The extracted path is filed under "sideload_" plus the combined id, for
					// example "sideload_127".
					String sideloadbookid = "sideload_"+ librayBean.getId() + AELUtil.getPreference(context, "UserId", 0);
							readerDb.updateExtractedPath(context,filename.getPath(), sideloadbookid);
							Log.i("link", "" + filename.getPath());
					

				}

			} catch (FileNotFoundException exception) {
				// An error set here still reaches the user through the toast in message 0, even
				// though the book was already recorded.
				errorMessage = "Server Error";
				exception.printStackTrace();
			} finally {
				AELUtil.closeQuietly(epubIn);
			}
			}

			// Locks the same list as the handler's clear. The size check matters because message 1
			// may already have emptied the list, and remove(0) on an empty list would throw.
			synchronized (Common.arrayListDownloadedBooks) {
			if (Common.arrayListDownloadedBooks.size() > 0) {
				Common.arrayListDownloadedBooks.remove(0);
				if (Common.DownloadIdList.size() == 0) {
					Common.DownloadIdList.clear();
				}
			}
			}

			// Sent after every book, successful or not; a null errorMessage leaves the toast out.
			handler.obtainMessage(0, errorMessage).sendToTarget();

		}

		return null;
	}

	/**
	 * Each value is a whole-number percent string, parsed once for the bar and once for the label.
	 */
	@Override
	protected void onProgressUpdate(String... progress) {
		// setting progress percentage
		activity.getPbDownload().setProgress(Integer.parseInt(progress[0]));

	

		activity.getDownloadPercent().setText(Integer.parseInt(progress[0]) + "%");

		activity.getDownloadCount().setText(
				context.getResources().getString(R.string.downloading) + " "
						+ Common.DownloadComplete + " "
						+ context.getResources().getString(R.string.of) + " "
						+ Common.arrayListDownloadedBooks.size() + " "
						+ context.getResources().getString(R.string.books));
	}

	/**
	 * AsyncTask calls this only when the task was not cancelled. The list can be non-empty here
	 * only if a book was queued after the loop ended, and then the footer and counters are left
	 * unchanged.
	 */
	@Override
	protected void onPostExecute(String unused) {

		if (Common.arrayListDownloadedBooks.size() == 0) {
			activity.getPbDownload().setVisibility(View.INVISIBLE);
			activity.getDownloadCount().setVisibility(View.INVISIBLE);
			activity.getDownloadPercent().setVisibility(View.GONE);
			BookDetailFragment.rlFooter.setVisibility(View.INVISIBLE);
			BookDetailFragment.read_book.setText("Read Sample");

			Common.arrayListDownloadedBooks.clear();
			Common.DownloadComplete = 0;
			Common.downloadCount = 0;
			// The flag is set rather than toggled, so it ends false whichever path ended the run.
			Common.downloading = false;
		}
		// This toggles on every finished run, so two runs return the flag to its starting value.
		Common.progressing ^= true;

	}

	/**
	 * AsyncTask calls this instead of onPostExecute after cancel(). It undoes only the last book
	 * the loop started, and it clears every StoreDownloadInfo entry, not just that book's.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		try {

			DBHelper openHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);

			SQLiteDatabase database = openHelper.getWritableDatabase();
			database.delete("downloadedbook", "book_id=?",
					new String[] { String.valueOf(currentDownloadBookID) });
			database.close();
           
			// If the cancel came before any book set currentDownloadBook, new File(null) throws a
			// NullPointerException; the catch below absorbs it, so the dialog is still dismissed.
			File file = new File(currentDownloadBook);
			StoreDownloadInfo hnf = new StoreDownloadInfo();
			hnf.deleteAllInfo(context);
			if (file.exists()) {
				file.delete();
			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}
		activity.dismissProcessDialog();
	}

}
