/*
 * Backs a list of library books in which each row shows a thumbnail, author, last-read date and a
 * download state, and lets the user open, download or delete the book. A tap on a downloaded or
 * sideloaded book opens it, either as a PDF in PDFReaderActivity or through ExtractePubAsyncTask.
 * Any other tap, when the network is up, puts the book id into the shared Common.DownloadIdList
 * and runs Filepathcheck. Filepathcheck probes the book's URL and, when the file is large enough,
 * hands off to SyncAsynTask, which registers the download with LektzService and may start the
 * activity's download process. Both tasks share syncProgressDialog, and each of their outcomes
 * either dismisses or cancels it.
 */
package com.minodex.lektz.adapter;

import minodex.lektzlite.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CollectionListAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list by reference, so removing a row on delete also changes the caller's
	 * list.
	 */
	ArrayList<Object> arrayLibraryBean = new ArrayList<Object>();
	/**
	 * Overwritten by every getView call and by the click handlers, so it holds whichever row was
	 * touched last, not the row being handled.
	 */
	LibraryBean libraryBean;
	Context context;
	ImageLoader imageLoader;
	DBHelper dbHelper;
	/**
	 * Shown by Filepathcheck before the URL probe and kept up through SyncAsynTask, so a single
	 * dialog covers both steps.
	 */
	ProgressDialog syncProgressDialog;

	public CollectionListAdapter(Context context, ArrayList<Object> arrayLibraryBean) {
		this.arrayLibraryBean = arrayLibraryBean;
		this.context = context;
		imageLoader = new ImageLoader(context);
		dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		syncProgressDialog = new ProgressDialog(context);
		syncProgressDialog.setMessage(context.getResources().getString(R.string.loading));
	}

	@Override
	public int getCount() {
		return arrayLibraryBean.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayLibraryBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// a new row view is inflated on every call
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.view_collection_list_item, null, false);

		// Every row is looked up by position; a cast fails if the list holds anything but
		// LibraryBean.
		libraryBean = (LibraryBean) arrayLibraryBean.get(position);
		RelativeLayout relParent = (RelativeLayout) view.findViewById(R.id.rel);
		TextView tvFileName = (TextView) view.findViewById(R.id.tvFileName);
		ImageView ivFileIcon = (ImageView) view.findViewById(R.id.ivFileIcon);
		TextView txtviewAuthor = (TextView) view.findViewById(R.id.txtViewAuthor);
		TextView txtviewLastReadDate = (TextView) view.findViewById(R.id.txtViewBookType);
		Button Download = (Button) view.findViewById(R.id.download);
		TextView Downloadstatus = (TextView) view.findViewById(R.id.statustext);

		tvFileName.setText(libraryBean.getBookName());
		String thumbnailPath = libraryBean.getThumbnailUrl();


		// Sideloaded books carry a local thumbnail file; other books load theirs from a URL
		// through ImageLoader.
		if (libraryBean.getBookid().contains("sideload")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 halves each dimension, so a 400x600 thumbnail decodes to 200x300
			// and uses a quarter of the memory.
			options.inSampleSize = 2;
			// An empty path or a file that fails to decode both fall back to the no_book drawable.
			if (thumbnailPath.length() != 0) {
				Bitmap imgBitmap = BitmapFactory.decodeFile(thumbnailPath, options);
				if (imgBitmap != null) {
					ivFileIcon.setImageBitmap(imgBitmap);
				} else {
					ivFileIcon.setImageResource(R.drawable.no_book);
				}
			} else {
				ivFileIcon.setImageResource(R.drawable.no_book);
			}

		} else {
			imageLoader.DisplayImage(thumbnailPath, ivFileIcon);

		}
		String strAuthor = libraryBean.getAuthor();
		txtviewAuthor.setText(strAuthor);
		txtviewLastReadDate.setText(ReaderDB.getBookLastReadDate(context, libraryBean.getBookid()));
		String strStaus, bookkey;
		StoreDownloadInfo bookDownloadInfo = new StoreDownloadInfo();
		// The download key joins the book id and the user id with no separator, so book "123" for
		// user 45 gives "12345".
		bookkey = libraryBean.getBookid() + "" + AELUtil.getPreference(context, "UserId", 0);
		// A downloaded book hides the button and shows empty status text; the button is hidden for
		// sideloads too, since they have nothing to download.
		if (bookDownloadInfo.checkBookDownloaded(context, "" + bookkey)) {
			strStaus = "";
			Downloadstatus.setText(strStaus);
			Download.setVisibility(View.INVISIBLE);
		} else {
			strStaus = context.getResources().getString(R.string.download);
			Downloadstatus.setText(strStaus);
			if (libraryBean.getBookid().contains("sideload")) {
				Download.setVisibility(View.INVISIBLE);
				Downloadstatus.setVisibility(View.INVISIBLE);
			} else {
				Download.setVisibility(View.VISIBLE);
				Downloadstatus.setVisibility(View.VISIBLE);
			}
		}
		boolean isDownloading = false;
		// Membership in Common.DownloadIdList means a download was started for this book, so the
		// row shows the downloading text and icon in place of the download prompt.
		if (Common.DownloadIdList.contains(libraryBean.getBookid())) {
			isDownloading = true;
		} else {
			isDownloading = false;
		}
		if (isDownloading) {
			strStaus = context.getResources().getString(R.string.downloading);
			Downloadstatus.setText(strStaus);
			Download.setBackgroundResource(R.drawable.downloading_icon);
		}
		// This runs after the downloading check, so a hidden button always clears and hides the
		// status text, even for a book that is in DownloadIdList.
		if (Download.getVisibility() == View.INVISIBLE) {
			strStaus = null;
			Downloadstatus.setText(null);
			Downloadstatus.setVisibility(View.INVISIBLE);
		}
		libraryBean.getOrderId();

		relParent.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(final View view) {
				// The keyboard is hidden before the delete dialog so that it does not cover the
				// dialog.
				InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				String bookkey;
				StoreDownloadInfo bookDownloadInfo = new StoreDownloadInfo();
				final LibraryBean bean = (LibraryBean) arrayLibraryBean.get(position);
				bookkey = bean.getBookid() + "" + AELUtil.getPreference(context, "UserId", 0);

				// Deleting is offered only for books that are downloaded or sideloaded; any other
				// book falls through to the return of false below.
				if (bookDownloadInfo.checkBookDownloaded(context, bookkey) || bean.getBookid().contains("sideload")) {
					try {
						String bookName = ((LibraryBean) arrayLibraryBean.get(position)).getBookName();
						new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.deleteBook))
								.setMessage(context.getResources().getString(R.string.doDelete) + " '" + bookName + "'?")
								.setPositiveButton(context.getResources().getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											// Clears the preference stored under the bare book id
											// before the book's records are removed.
											AELUtil.setPreference(context, bean.getBookid(), "");
											if (bean.getBookid().contains("sideload")) {
												ReaderDB readerDB = new ReaderDB();
												// Sideloaded books are keyed by their bare book id,
												// while cloud books below use the book id plus user
												// id key.
												String strBookExtractPath = readerDB.getExtractedPath(context, bean.getBookid());
												File fileBookPath = new File(strBookExtractPath);
												// A sideloaded PDF keeps its file on disk, and only
												// its database records are removed; other extracted
												// paths are deleted recursively.
												if (!strBookExtractPath.contains(".pdf")) {
													AELUtil.deleteAll(fileBookPath);
												}
												readerDB.DeleteTotalPageCount(context, bean.getBookid());
												readerDB.DeleteDB(context, bean.getBookid());
												readerDB.DeleteBook(context, bean.getBookid(), bean.getBookName());
												// Only sideloaded rows leave the list, and the
												// no-book view is updated from the new size. A cloud
												// book's row stays, and only its stored files and
												// records go.
												arrayLibraryBean.remove(position);
												((MainActivity) context).setNoBookViewVisibility(arrayLibraryBean.size());
												notifyDataSetChanged();
											} else {
												ReaderDB readerDB = new ReaderDB();
												String bookid = bean.getBookid() + "" + AELUtil.getPreference(context, "UserId", 0);
												String strBookExtractPath = readerDB.getExtractedPath(context, bookid);
												AELUtil.deleteAll(new File(strBookExtractPath));
												StoreDownloadInfo.deleteDownloadInfo("" + bookid, context);
												readerDB.DeleteTotalPageCount(context, bookid);
												readerDB.DeleteDB(context, bookid);
												readerDB.DeleteBook(context, bookid, bean.getBookName());
											}

										} catch (Exception e) {
											e.printStackTrace();
										}
										Toast.makeText(context, context.getResources().getString(R.string.bookDelete), Toast.LENGTH_SHORT).show();
										// After either branch the library count is recomputed, the
										// list is redrawn and the activity reloads its collection.
										Common.libraryTotalBookCount(context);
										notifyDataSetChanged();
										((CollectionBooksActivity) context).updateCollectionBooks();
										// deleting the recently read book entry
										DBHelper lastReadHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
										// The recently read entry is keyed by book id plus user id
										// in both branches, even for sideloads whose other records
										// use the bare id.
										lastReadHelper.getWritableDatabase().delete("lastredbookDetails", "file_id=?",
												new String[] { bean.getBookid() + "" + AELUtil.getPreference(context, "UserId", 0) });
										lastReadHelper.close();

									}
								}).setNegativeButton(context.getResources().getString(R.string.no), null).show();

					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				// When no delete dialog is offered, returning false leaves the long press
				// unconsumed, so the row's click listener can also fire after it.
				return false;
			}

		});

		relParent.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Re-reads the bean by position because the shared libraryBean field may point at
				// another row by the time of the tap.
				libraryBean = (LibraryBean) arrayLibraryBean.get(position);
				String filepath1 = libraryBean.getPath();
				final String bookid = libraryBean.getOrderId();
				final File file = new File(filepath1);
				// A row counts as openable when its status text is empty or its button is hidden,
				// which covers downloaded books and sideloads; every other row takes the download
				// path.
				if (Downloadstatus.getText().toString().equals("") || Download.getVisibility() == View.INVISIBLE) {
					// The recent-book record and the title preference are stored before the reader
					// starts.
					Common.storeRecentlyReadBook(context, libraryBean.getBookName(), libraryBean.getFileType());
					AELUtil.setPreference(context, "booktitle", libraryBean.getBookName());
					if (libraryBean.getBookid().contains("sideload")) {
						AELUtil.setPreference(context, "bookType", "sideload");
						// A sideloaded PDF opens straight in PDFReaderActivity with its path as
						// data, and a missing file shows a not-found alert. A sideloaded EPUB goes
						// through ExtractePubAsyncTask.
						if (libraryBean.getFileType().equals("pdf")) {
							if (file.exists()) {
								Uri path = Uri.parse(filepath1);
								Intent intent = new Intent(context, PDFReaderActivity.class);
								intent.setAction(Intent.ACTION_VIEW);
								intent.putExtra("bookid", libraryBean.getBookid());
								intent.putExtra("bookname", libraryBean.getBookName());
								intent.setData(path);
								context.startActivity(intent);
							} else {
								AlertDialog.Builder alert = new AlertDialog.Builder(context);
								alert.setMessage(context.getResources().getString(R.string.filenotfound));
								alert.setPositiveButton(context.getResources().getString(R.string.ok), null);
								alert.show();
							}
						} else if (libraryBean.getFileType().equals("epub")) {
							new ExtractePubAsyncTask(context, libraryBean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					} else {
						// Downloaded cloud books always open through ExtractePubAsyncTask,
						// whatever their file type.
						AELUtil.setPreference(context, "bookType", "cloud");
						new ExtractePubAsyncTask(context, libraryBean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} else {
					if (new NetworkStatus(context).getstatus()) {
						// The id goes into DownloadIdList before the task starts, so repeated taps
						// on the same row don't start a second check. Filepathcheck or
						// SyncAsynTask removes it again when the download can't proceed.
						if (!Common.DownloadIdList.contains(libraryBean.getBookid())) {
							AELUtil.log("The Download Id List comes here" + Common.DownloadIdList.contains(libraryBean.getBookid()));
							Common.DownloadIdList.add(libraryBean.getBookid());
							new Filepathcheck(context, libraryBean, Downloadstatus, Download).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							AELUtil.log("The Bean Order Id Final Value" + bookid);
						}
					} else {
						// With no network, only an alert is shown, and DownloadIdList is left
						// unchanged.
						new AlertDialog.Builder(context).setMessage(R.string.unabletoconnect).setNeutralButton("ok", null).show();
					}
				}
			}
		});

		// The download button repeats the row click logic, so tapping the button or the row does
		// the same thing.
		Download.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				libraryBean = (LibraryBean) arrayLibraryBean.get(position);
				String filepath1 = libraryBean.getPath();
				final String bookOrderId = libraryBean.getOrderId();
				final File file = new File(filepath1);
				if (Downloadstatus.getText().toString().equals("") || Download.getVisibility() == View.INVISIBLE) {
					Common.storeRecentlyReadBook(context, libraryBean.getBookName(), libraryBean.getFileType());
					AELUtil.setPreference(context, "booktitle", libraryBean.getBookName());
					if (libraryBean.getBookid().contains("sideload")) {
						AELUtil.setPreference(context, "bookType", "sideload");
						if (libraryBean.getFileType().equals("pdf")) {
							if (file.exists()) {
								Uri path = Uri.parse(filepath1);
								Intent intent = new Intent(context, PDFReaderActivity.class);
								intent.setAction(Intent.ACTION_VIEW);
								intent.putExtra("bookid", libraryBean.getBookid());
								intent.putExtra("bookname", libraryBean.getBookName());
								intent.setData(path);
								context.startActivity(intent);
							} else {
								AlertDialog.Builder alert = new AlertDialog.Builder(context);
								alert.setMessage(context.getResources().getString(R.string.filenotfound));
								alert.setPositiveButton(context.getResources().getString(R.string.ok), null);
								alert.show();
							}
						} else if (libraryBean.getFileType().equals("epub")) {
							new ExtractePubAsyncTask(context, libraryBean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					} else {
						AELUtil.setPreference(context, "bookType", "cloud");
						new ExtractePubAsyncTask(context, libraryBean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} else {
					if (new NetworkStatus(context).getstatus()) {
						if (!Common.DownloadIdList.contains(libraryBean.getBookid())) {
							AELUtil.log("The Download Id List comes here" + Common.DownloadIdList.contains(libraryBean.getBookid()));
							Common.DownloadIdList.add(libraryBean.getBookid());
							new Filepathcheck(context, libraryBean, Downloadstatus, Download).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							AELUtil.log("The Bean Order Id Final Value" + bookOrderId);
						}
					} else {
						new AlertDialog.Builder(context).setMessage(R.string.unabletoconnect).setNeutralButton("ok", null).show();
					}
				}
			}
		});
		return view;
	}

	/**
	 * Registers a book download with LektzService, then updates the activity's download display
	 * from the reply. It is started only from Filepathcheck after a successful URL probe.
	 */
	class SyncAsynTask extends AsyncTask<Void, Void, Void> {

		String strJsonResponse0, strJsonResponse1;
		LibraryBean libraryBean;
		Context mContext;
		TextView downloadingStatusView;
		Button downloadButtonView;

		public SyncAsynTask(Context mContext, LibraryBean libraryBean, TextView downloadingStatusView, Button downloadButtonView) {
			this.libraryBean = libraryBean;
			this.mContext = mContext;
			this.downloadingStatusView = downloadingStatusView;
			this.downloadButtonView = downloadButtonView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Filepathcheck has usually shown the dialog already, so it is shown here only if it
			// is not already up.
			if (!syncProgressDialog.isShowing())
				syncProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... args) {
			String macAddress = AELUtil.getMacAddress(mContext);
			String modelName = Build.MANUFACTURER + Build.MODEL;
			AELUtil.log("The Library Bean Passed Value for Download AsyncTask Process1---" + libraryBean.getCollectionBookId() + "2------" + libraryBean.getOrderId());
			// The reply is nested JSON: the Output string holds an object whose Result string
			// holds the object with Status.
			strJsonResponse0 = new LektzService(mContext).DownloadSyncProcess(libraryBean.getBookid(), libraryBean.getOrderId(), AELUtil.getPreference(mContext, "UserId", 0), macAddress, modelName, 0);
			try {
				JSONObject jsonObject = new JSONObject(strJsonResponse0);
				String strOutput1 = jsonObject.getString("Output");
				JSONObject jsonObject2 = new JSONObject(strOutput1);
				String Result = jsonObject2.getString("Result");
				JSONObject jsonObject3 = new JSONObject(Result);
				String Status = jsonObject3.getString("Status");
				// Status "0" from the first call, which passes 0 as its last argument, triggers a
				// second call that passes 1; any other status reuses the first reply.
				if (Status.equalsIgnoreCase("0")) {
					strJsonResponse1 = new LektzService(mContext).DownloadSyncProcess(libraryBean.getBookid(), libraryBean.getOrderId(), AELUtil.getPreference(mContext, "UserId", 0), macAddress, modelName, 1);
				} else {
					strJsonResponse1 = strJsonResponse0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject4 = new JSONObject(strJsonResponse1);
				String strOutput2 = jsonObject4.getString("Output");
				JSONObject jsonObject5 = new JSONObject(strOutput2);
				String Result1 = jsonObject5.getString("Result");
				JSONObject jsonObject6 = new JSONObject(Result1);
				String StrStatusvalue = jsonObject6.getString("Status");
				String StrErrorMessage = jsonObject6.getString("ErrorMessage");
				AELUtil.log("The Str Status Value refund status " + StrStatusvalue);
				// Status "1" is the only case that keeps the id in DownloadIdList and queues the
				// book; every other status and any parse failure removes the id again.
				if (StrStatusvalue.equalsIgnoreCase("1")) {
					// The contains check keeps a book from being listed twice, but downloadCount
					// grows on every call that takes this branch.
					if (!Common.arrayListDownloadedBooks.contains(libraryBean))
						Common.arrayListDownloadedBooks.add(libraryBean);
					Common.downloadCount = Common.downloadCount + 1;
					downloadingStatusView.setText(mContext.getResources().getString(R.string.downloading));
					downloadButtonView.setBackgroundResource(R.drawable.downloading_icon);
					((CollectionBooksActivity) mContext).getShwoingBooksCount().setVisibility(View.INVISIBLE);
					((CollectionBooksActivity) mContext).getPbDownload().setVisibility(View.VISIBLE);
					((CollectionBooksActivity) mContext).getDownloadCount().setVisibility(View.VISIBLE);
					((CollectionBooksActivity) mContext).getDownloadPercent().setVisibility(View.VISIBLE);
					((CollectionBooksActivity) mContext).getDownloadCount().setText(mContext.getResources().getString(R.string.downloading) + " " + Common.DownloadComplete + " " + mContext.getResources().getString(R.string.of) + " " + Common.arrayListDownloadedBooks.size() + " " + mContext.getResources().getString(R.string.books));
					// startDownloadProcess is called only when both Common.downloading and
					// Common.progressing are false. Both flags are set here, so later books only
					// join arrayListDownloadedBooks while a download is running.
					if (!Common.downloading) {
						Common.downloading = !Common.downloading;
						if (!Common.progressing) {
							Common.DownloadComplete++;
							Common.progressing = !Common.progressing;
							((CollectionBooksActivity) mContext).startDownloadProcess(mContext, CollectionListAdapter.this);
						}
					}
					if (syncProgressDialog.isShowing())
						syncProgressDialog.dismiss();

				} else if (StrStatusvalue.equalsIgnoreCase("4")) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
					alertDialog.setTitle("Refund");
					alertDialog.setMessage(StrErrorMessage).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create().show();
					if (syncProgressDialog.isShowing())
						syncProgressDialog.dismiss();
					Common.DownloadIdList.remove(libraryBean.getBookid());
				} else if (StrStatusvalue.equalsIgnoreCase("7")) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
					alertDialog.setTitle("Refund");
					alertDialog.setMessage(StrErrorMessage).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create().show();
					if (syncProgressDialog.isShowing())
						syncProgressDialog.dismiss();
					Common.DownloadIdList.remove(libraryBean.getBookid());
				} else {
					if (syncProgressDialog.isShowing())
						syncProgressDialog.dismiss();
					Common.DownloadIdList.remove(libraryBean.getBookid());
					AELUtil.showAlert(mContext, StrErrorMessage);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (syncProgressDialog.isShowing())
					syncProgressDialog.dismiss();
				Common.DownloadIdList.remove(libraryBean.getBookid());
			}
		}
	}

	/**
	 * Probes the book's URL for its content length before any download is registered, and starts
	 * SyncAsynTask only when the file passes the size check.
	 */
	class Filepathcheck extends AsyncTask<Void, Void, Void> {

		Context mContext;
		LibraryBean libraryBean;
		String path, bookid;
		TextView downloadingStatusView;
		Button downloadButtonView;
		ProgressDialog pd;
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes writes from the
		 * background step visible to onPostExecute.
		 */
		private boolean candownload;

		public Filepathcheck(Context context, LibraryBean libraryBean, TextView statustext, Button download) {
			this.libraryBean = libraryBean;
			this.mContext = context;
			this.downloadingStatusView = statustext;
			this.downloadButtonView = download;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Touches outside the dialog can't dismiss it while the probe runs.
			syncProgressDialog.setCanceledOnTouchOutside(false);
			syncProgressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... args) {
			URLConnection conexion = null;
			try {
				path = libraryBean.getPath();
				bookid = libraryBean.getBookid();
				URL url = new URL(path);
				AELUtil.log("The Path Of Special Mcq" + path);
				Log.i("CommonStandard comes 10", "error 10");
				conexion = url.openConnection();
				conexion.connect();
				// getContentLength returns -1 when the server sends no length, so an unknown
				// length also fails the check below.
				int lenghtOfFile = conexion.getContentLength();
				AELUtil.log("The Length of file in filepath check" + lenghtOfFile);
				// Any length of 3072 bytes or less, such as 2048 or -1, blocks the download and
				// frees the id; 3073 bytes or more allows it.
				if (lenghtOfFile <= 3072) {
					candownload = false;
					Common.DownloadIdList.remove(bookid);
					AELUtil.log("It comes for no file path");
				} else {
					candownload = true;
				}
			} catch (Exception e) {
				// Any failure resets the flag and frees the id.
				candownload = false;
				Common.DownloadIdList.remove(bookid);
				e.printStackTrace();
			} finally {
				// The instanceof test is false for a null connection, so nothing is disconnected
				// when the URL could not be opened.
				if (conexion instanceof HttpURLConnection)
					((HttpURLConnection) conexion).disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (candownload) {
				// SyncAsynTask runs on AsyncTask's default executor and keeps the shared dialog up
				// until its reply is handled.
				new SyncAsynTask(mContext, libraryBean, downloadingStatusView, downloadButtonView).execute();
			} else {
				// Cancelling dismisses the shared dialog before the alert is shown.
				syncProgressDialog.cancel();
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("Alert");
				// Shown for both a too-small file and a failed check.
				builder.setMessage("Books will be available in short time").setNeutralButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}
}
