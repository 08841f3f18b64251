/*
 * Downloads the books queued in Common.arrayListDownloadedBooks one at a time, saving each under
 * the app's storage path and recording it in the database and the stored download info. It then
 * unzips each book into a freshly named folder whose path is stored against the book. Progress
 * reaches MainActivity's bar, percent and count views through publishProgress, while per-item
 * results and connection loss travel through a Handler. The queue and Common.DownloadIdList are
 * static lists in Common and lose their head together after each item. onPostExecute resets the
 * shared download state once the queue is empty, and onCancelled removes the partial file and its
 * row.
 */
package com.minodex.lektz.asyntask;

import minodex.lektzlite.R;

import android.app.Activity;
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

import com.minodex.lektz.activity.MainActivity;
import com.minodex.lektz.adapter.LibraryGridAdapter;
import com.minodex.lektz.adapter.LibraryListAdapter;
import com.minodex.lektz.bean.LibraryBean;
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

/**
 * AsyncTask implementation to download book(s)
 */
public class DownloadAsyncTask extends AsyncTask<Object, Integer, String> {

	/**
	 * Same object as context; the constructor casts it, so the task must be built from a
	 * MainActivity.
	 */
	private MainActivity activity;
	private Context context;
	/**
	 * At most one adapter is set, by the type passed in; the handler notifies whichever is
	 * non-null.
	 */
	private LibraryListAdapter libraryListAdapter;
	private LibraryGridAdapter libraryGridAdapter;
	LibraryBean librayBean;
	private String errorMessage;
	/**
	 * Server-reported byte length of the current item; the percent maths here and in
	 * onProgressUpdate divide by it.
	 */
	int lenghtOfFile;

	/**
	 * Book id with the user id appended, e.g. "57" and UserId 3 give "573"; onCancelled deletes
	 * the row of the item in flight by it.
	 */
	private String currentDownloadBookID;
	/**
	 * Full local path of the current zip, read for unzipping and deleted by onCancelled.
	 */
	private String currentDownloadBook;

	public DownloadAsyncTask(Context context, BaseAdapter adapter) {
		this.context = context;
		activity = (MainActivity) this.context;
		if (adapter instanceof LibraryListAdapter) {
			libraryListAdapter = (LibraryListAdapter) adapter;
		} else if (adapter instanceof LibraryGridAdapter) {
			libraryGridAdapter = (LibraryGridAdapter) adapter;
		}
	}

	@Override
	protected String doInBackground(Object... params) {
		// Stays null if the queue is empty at start; the expiry task in onPostExecute then throws
		// and is caught.
		librayBean = null;
		// Drains the shared queue from its head, one book per pass, until it is empty or the task is
		// cancelled. A failed item is still removed below, so an error never stops the loop.
		while (!isCancelled() && Common.arrayListDownloadedBooks.size() > 0) {
			errorMessage = null; // each book is recorded or reported on its own outcome
			InputStream input = null;
			OutputStream output = null;
			try {
				// Zero tells onProgressUpdate a new item began, resetting the bar and refreshing
				// the count text.
				publishProgress(0);
				// The head is read but removed only after the item finishes, so the count views
				// still include it during download.
				librayBean = (LibraryBean) Common.arrayListDownloadedBooks
						.get(0);
				String filePath = librayBean.getPath();
				URL url = new URL(librayBean.getPath());
				URLConnection conection = url.openConnection();
				conection.connect();
				lenghtOfFile = conection.getContentLength();
				input = new BufferedInputStream(url.openStream());
				File file = new File(AELUtil.getStoragePathWithinApp(context) + Common.standardNodrmPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				// The local name is the last URL path segment, e.g. .../files/abc.zip gives
				// abc.zip.
				String fileName = filePath.substring(
						filePath.lastIndexOf("/") + 1, filePath.length());
				output = new FileOutputStream(AELUtil.getStoragePathWithinApp(context) + Common.standardNodrmPath + fileName);
				currentDownloadBookID = librayBean.getBookid()
						+ AELUtil.getPreference(context, "UserId", 0);
				currentDownloadBook = AELUtil.getStoragePathWithinApp(context)
						+ Common.standardNodrmPath + fileName;
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				int progress = -1;
				// Progress is published only when the whole-number percent changes, sending the
				// byte total rather than the percent: for 2,048,000 bytes, reaching 20,480 gives
				// percent 1 and publishes 20480. A length of 0 makes the division throw, reported
				// as Server Error by the last catch.
				while ((count = input.read(data)) != -1) {
					
					total += count;
					int percent = (int) ((total * 100) / lenghtOfFile);
					if (progress != percent) {
						publishProgress(Integer.parseInt(String.valueOf(total)));
						progress = percent;
					}
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (SocketException e) {
				errorMessage = "Server Error";
				e.printStackTrace();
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
				// Closing again here releases the streams even when the copy fails part-way.
				AELUtil.closeQuietly(output);
				AELUtil.closeQuietly(input);
			}
			// Only a clean download is recorded: a downloadedbook row marked noncollection with
			// the device MAC and user id, then the download info under the composite id.
			if (TextUtils.isEmpty(errorMessage)) {
				ReaderDB rdb = new ReaderDB();
				rdb.insertDownloadedBook(
						context,
						librayBean,
						AELUtil.getMacAddress(context),
						AELUtil.getPreference(context, "UserId", 0) + "",
						"noncollection");
				// record the download info
				String book_id = librayBean.getBookid()
						+ AELUtil.getPreference(context, "UserId", 0);
				new StoreDownloadInfo().StoreInfo(context, book_id + "");

			}

			// Unzipping is skipped after a failed download, and also when the destination folder
			// already exists, leaving the stored path unchanged.
			if (TextUtils.isEmpty(errorMessage)) {
			File myInternalFile = new File(currentDownloadBook);
			// Create random folder name.
			RandomNameGenerator rndName = new RandomNameGenerator(context,
					myInternalFile.getName());
			File destinationfile = new File(rndName.randomfilename());

			FileInputStream unzipinputStream = null;
			try {
				unzipinputStream = new FileInputStream(currentDownloadBook);

				if (!destinationfile.exists()) {
					// The folder path is stored only after the Unzip call returns, keyed by the
					// composite book id.
					new Unzip(unzipinputStream, destinationfile.toString());
					ReaderDB rdb1 = new ReaderDB();
					String book_id1 = librayBean.getBookid()
							+ AELUtil.getPreference(context, "UserId", 0);
					rdb1.updateExtractedPath(context, destinationfile.getPath(),
							book_id1);
				}

			} catch (FileNotFoundException e1) {
				// An unzip failure is toasted as an error, though the row inserted above remains.
				errorMessage = "Server Error";

				e1.printStackTrace();
			} finally {
				AELUtil.closeQuietly(unzipinputStream);
			}
			}

			// Both lists lose their head together, so they must stay index-aligned; the size check
			// covers a queue already emptied by message 1.
			synchronized (Common.arrayListDownloadedBooks) {
			if (Common.arrayListDownloadedBooks.size() > 0) {
				Common.arrayListDownloadedBooks.remove(0);
				Common.DownloadIdList.remove(0);
				if (Common.DownloadIdList.size() == 0) {
					Common.DownloadIdList.clear();
				}
			}
			}
			// Message 0 refreshes the count and the library list after each item, and carries that
			// item's error text, on the looper of the thread that created this task.
			handler.obtainMessage(0, errorMessage).sendToTarget();

		}
		return null;
	}

	// Update progress of download count and percent
	protected void onProgressUpdate(final Integer... progress) {
		// Any value but 0 is a byte total turned into a percent of lenghtOfFile, e.g. 20480 of
		// 2,048,000 gives 1.
		if (progress[0].equals(0)) {
		activity.getPbDownload().setProgress(progress[0]);
		activity.getDownloadPercent().setText(progress[0] + "%");
		activity.getDownloadCount().setText(Common.DownloadComplete + " "+ context.getResources().getString(R.string.of) + " "+ Common.arrayListDownloadedBooks.size()+ " "+ context.getResources().getString(R.string.books));
		}else{
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					long val = ((progress[0].intValue() * 100L) / lenghtOfFile);
					int val2 = progress[0].intValue()/ (1024*1024);
					activity.getPbDownload().setProgress((int) val);
					activity.getDownloadPercent().setText(val+ " % ");
					activity.getDownloadCount().setText(Common.DownloadComplete + " "+ context.getResources().getString(R.string.of) + " "+ Common.arrayListDownloadedBooks.size()+ " "+ context.getResources().getString(R.string.books));
				}
			});
			
		}
	}

	protected void onPostExecute(String result) {
		// The loop ends only with an empty queue or on cancel, which calls onCancelled instead, so
		// the queue is non-empty here only if items were added after the loop ended.
		if (Common.arrayListDownloadedBooks.size() == 0) {
			activity.getPbDownload().setVisibility(View.INVISIBLE);
			activity.getDownloadCount().setVisibility(View.INVISIBLE);
			activity.getDownloadPercent().setVisibility(View.GONE);
			// Sync views reappear only when the stored UserId is above 0.
			if(AELUtil.getPreference(context, "UserId", 0) > 0){
				activity.getivSyncInfo().setVisibility(View.VISIBLE);
				activity.getSyncInfo().setVisibility(View.VISIBLE);
			}
			activity.getShowingBooksCount().setVisibility(View.VISIBLE);
			Common.arrayListDownloadedBooks.clear();
			Common.DownloadComplete = 0;
			Common.downloadCount = 0;
			// The flag is set rather than toggled, so it ends false whichever path ended the run.
			Common.downloading = false;
		}
		
		try {
		
			// Uses the last book processed, so only that book's expiry date is requested.
			new BookExpiryDateAsyncTask(context, librayBean.getBookid(),librayBean.getOrderId()).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Flipped, not set, so its value after a run depends on its value before.
		Common.progressing = !Common.progressing;

	}

	// When cancelling the download process, delete the downloaded book
	// file and its record.
	protected void onCancelled() {
		// If no item started, currentDownloadBook is null, the File constructor throws, and the
		// catch skips the info and file deletes; the dialog is still dismissed.
		super.onCancelled();
		try {
			DBHelper dbhelper = new DBHelper(context,
					LektzDB.DB_NAME, null,
					LektzDB.DB_VERSION);
			SQLiteDatabase database = dbhelper.getWritableDatabase();
			// Only the in-flight item's row goes, but deleteAllInfo below clears all stored
			// download info.
			database.delete("downloadedbook", "book_id=?", new String[] { String.valueOf(currentDownloadBookID) });
			database.close();
			File zipCanceledfile = new File(currentDownloadBook);
			new StoreDownloadInfo().deleteAllInfo(context);

			if (zipCanceledfile.exists()) {
				zipCanceledfile.delete();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.dismissProcessDialog();
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Message 0 arrives after every item, message 1 only on a socket failure.
			if (msg.what == 0) {
				// Shows the remaining queue size over Common.downloadCount.
				activity.getDownloadCount().setText(Common.arrayListDownloadedBooks.size()+ "/" + Common.downloadCount);
				if (!TextUtils.isEmpty((String) msg.obj)) {
					Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
				}
				activity.sortLibraryList();
				activity.updateLibraryList();
				if (libraryListAdapter != null) {
					libraryListAdapter.notifyDataSetChanged();
				} else if (libraryGridAdapter != null) {
					libraryGridAdapter.notifyDataSetChanged();
				}
			}else if(msg.what == 1){
				// Resets what onPostExecute resets, but unconditionally and also clearing
				// DownloadIdList, then reports the lost connection.
				activity.getPbDownload().setVisibility(View.INVISIBLE);
				activity.getDownloadCount().setVisibility(View.INVISIBLE);
				activity.getDownloadPercent().setVisibility(View.GONE);
				activity.getivSyncInfo().setVisibility(View.VISIBLE);
				activity.getSyncInfo().setVisibility(View.VISIBLE);
				activity.getShowingBooksCount().setVisibility(View.VISIBLE);
				// Locked like the head removal in doInBackground, so the two cannot interleave.
				synchronized (Common.arrayListDownloadedBooks) {
					Common.arrayListDownloadedBooks.clear();
				}
				Common.DownloadComplete = 0;
				Common.downloadCount = 0;
				Common.downloading = false;
				Common.DownloadIdList.clear();
				activity.sortLibraryList();
				activity.updateLibraryList();
				if (libraryListAdapter != null) {
					libraryListAdapter.notifyDataSetChanged();
					} else if (libraryGridAdapter != null) {
					libraryGridAdapter.notifyDataSetChanged();
						}
				
				new AlertDialog.Builder(context)
				.setTitle("Info")
				.setMessage("Net connection unavailable")
				.setPositiveButton(context.getResources().getString(R.string.ok),
						null).show();
			}
			// Returning false lets the Handler fall through to its own handleMessage, which does
			// nothing in a plain Handler.
			return false;
		}
	});

}
