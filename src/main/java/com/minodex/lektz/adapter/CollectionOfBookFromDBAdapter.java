/*
 * Backs a list of collection books, stored as CollectionBookBean objects, with one row per book
 * showing its title, author, last-read date, cover and download state. Tapping a row whose book is
 * already local opens it: sideloaded PDFs go to PDFReaderActivity and other books to
 * ExtractePubAsyncTask. Tapping a row that still needs a download, while the network is up, starts
 * Filepathcheck to probe the remote file. Free books are then queued directly, and other books
 * first go through SyncAsynTask's server check. State shared with other code lives in Common, and
 * one progress dialog is shared by the adapter and both tasks.
 */
package com.minodex.lektz.adapter;

import minodex.lektzlite.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import com.minodex.lektz.bean.CollectionBookBean;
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

public class CollectionOfBookFromDBAdapter extends BaseAdapter {

	ImageLoader imageLoader;
	DBHelper dbHelper;
	Context context;
	/**
	 * Every read casts an element to CollectionBookBean, so only that type may be stored. The
	 * constructor assigns the caller's list by reference, so removals made on delete also change
	 * the caller's list.
	 */
	ArrayList<Object> arrayLibraryBean = new ArrayList<Object>();
	/**
	 * Holds the bean most recently bound or clicked. Each getView call overwrites it, and the
	 * click handlers reassign it from their own position before reading it.
	 */
	CollectionBookBean collectionBookBean;
	/**
	 * Built once in the constructor and reused by every Filepathcheck and SyncAsynTask.
	 * Overlapping tasks therefore show and dismiss the same dialog.
	 */
	ProgressDialog syncProgressDialog ;

	public CollectionOfBookFromDBAdapter(Context _context,
			ArrayList<Object> _arrayLibraryBook) {
		this.arrayLibraryBean = _arrayLibraryBook;
		this.context = _context;
		this.imageLoader = new ImageLoader(context);
		this.dbHelper = new DBHelper(context, LektzDB.DB_NAME, null,
				LektzDB.DB_VERSION);
		syncProgressDialog=new ProgressDialog(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored. Each row's listeners
		// therefore capture the views and position from this call only.
		View rowView = inflater.inflate(R.layout.view_collection_list_item, null,false);
		collectionBookBean = (CollectionBookBean) arrayLibraryBean.get(position);

		RelativeLayout rel = (RelativeLayout) rowView.findViewById(R.id.rel);


		final TextView tvFileName = (TextView) rowView
				.findViewById(R.id.tvFileName);
		ImageView ivFileIcon = (ImageView) rowView
				.findViewById(R.id.ivFileIcon);
		TextView txtViewAuthor = (TextView) rowView
				.findViewById(R.id.txtViewAuthor);
		final TextView txtViewBookType = (TextView) rowView
				.findViewById(R.id.txtViewBookType);


		final Button bDownload = (Button) rowView.findViewById(R.id.download);
		final TextView tvDownloadStatus = (TextView) rowView.findViewById(R.id.statustext);

		final String bookname = collectionBookBean.getTitle();

		tvFileName.setText(bookname);

		String _ivFileIcon = collectionBookBean.getThumbnailUrl();
		// Sideloaded books are recognised by "sideload" in their collection book id, and their
		// thumbnail is a local file path. It is decoded with inSampleSize 2, which halves each
		// dimension, so a 600x800 cover becomes 300x400. An empty path or a failed decode falls
		// back to the no_book drawable.
		if (collectionBookBean.getCollectionBookId().contains("sideload")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			if (_ivFileIcon.length() != 0) {
				Bitmap bmImg = BitmapFactory.decodeFile(_ivFileIcon, options);
				if (bmImg != null)
					ivFileIcon.setImageBitmap(bmImg);
				else
					ivFileIcon.setImageResource(R.drawable.no_book);
			} else {
				ivFileIcon.setImageResource(R.drawable.no_book);
			}

		} else {

			// For books that are not sideloaded, the thumbnail value is handed to ImageLoader
			// instead of being decoded here.
			imageLoader.DisplayImage(_ivFileIcon, ivFileIcon);

		}

		txtViewAuthor.setText(collectionBookBean.getAuthor());
		// This view shows the date returned by ReaderDB.getBookLastReadDate for the bare
		// collection book id.
		txtViewBookType.setText(ReaderDB.getBookLastReadDate(context,
				collectionBookBean.getCollectionBookId()));


		StoreDownloadInfo storeDownloadInfo=new StoreDownloadInfo();

		// Download records are keyed per user: the collection book id with the stored UserId
		// appended. For example, id "42" with user 7 gives "427".
		String  bookid=collectionBookBean.getCollectionBookId()+AELUtil.getPreference(context,"UserId",0);

		// A downloaded book hides the button. A book that is not downloaded shows the download
		// text, unless it is sideloaded; sideloaded books are local, so both views stay hidden.
		if(storeDownloadInfo.checkBookDownloaded(context,""+bookid))
		{
			tvDownloadStatus.setText("");
			bDownload.setVisibility(View.INVISIBLE);
		}
		else {
			tvDownloadStatus.setText(context.getResources().getString(R.string.download));
			if (collectionBookBean.getCollectionBookId().contains("sideload")) {
				bDownload.setVisibility(View.INVISIBLE);
				tvDownloadStatus.setVisibility(View.INVISIBLE);
			} else {
				bDownload.setVisibility(View.VISIBLE);
				tvDownloadStatus.setVisibility(View.VISIBLE);
			}
		}

		// DownloadIdList holds bare ids, with no user suffix, of books whose check or download is
		// under way. Rebuilt rows for those books show the downloading state.
		if(Common.DownloadIdList.contains(collectionBookBean.getCollectionBookId())){
			tvDownloadStatus.setText(context.getResources().getString(R.string.downloading));
			bDownload.setBackgroundResource(R.drawable.downloading_icon);
		}

		// Whenever the button ends up invisible, the status text is emptied. Both click handlers
		// treat empty status text or a hidden button as meaning the book can be opened.
		if(bDownload.getVisibility()==View.INVISIBLE)
		{
			tvDownloadStatus.setText(null);
			tvDownloadStatus.setVisibility(View.INVISIBLE);
		}

		//Delete Books...

		String str_bookType = collectionBookBean.getOrderId();

		// The long press is consumed when the delete dialog is offered, so the row's click listener
		// doesn't also run. The delete dialog is offered only for books already downloaded or
		// sideloaded; other rows ignore the long press.
		rel.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides any open soft keyboard before the delete dialog appears.
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				StoreDownloadInfo storeDownloadInfo = new StoreDownloadInfo();
				final CollectionBookBean bean = (CollectionBookBean) arrayLibraryBean
						.get(position);

				// The per-user key is recomputed here, so the check reflects download state at the
				// time of the press rather than when the row was built.
				String bookid = bean.getCollectionBookId()+AELUtil.getPreference(context,"UserId",0);

				if (storeDownloadInfo.checkBookDownloaded(context,bookid)
						|| bean.getCollectionBookId().contains("sideload")) {
					try {
						String bookname = ((CollectionBookBean) arrayLibraryBean.get(position))
								.getTitle();
						new AlertDialog.Builder(context)
								.setTitle(
										context.getResources().getString(
												R.string.deleteBook))
								.setMessage(
										context.getResources().getString(
												R.string.doDelete)
												+ " '"
												+ bookname
												+ "'?")
								.setPositiveButton(
										context.getResources().getString(
												R.string.yes),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {

													// Clears the preference stored under the bare id
													// before any files or records are removed.
													AELUtil.setPreference(
															context,
															bean.getCollectionBookId(),
															"");

													// Sideloaded books keep their records under the bare
													// id. The extracted folder is deleted only when its
													// path does not contain ".pdf", so a sideloaded PDF
													// file stays on disk.
													if (bean
															.getCollectionBookId()
															.contains(
																	"sideload")) {

														ReaderDB readerDB = new ReaderDB();
														String extractedPath = readerDB
																.getExtractedPath(
																		context,
																		bean.getCollectionBookId());

														File filePath = new File(
																extractedPath);

														if (extractedPath
																.contains(".pdf") == false) {
															AELUtil.deleteAll(filePath);
														}
														readerDB.DeleteTotalPageCount(
																context,
																bean.getCollectionBookId());

														readerDB.DeleteDB(
																context,
																bean.getCollectionBookId());

														readerDB.DeleteBook(
																context,
																bean.getCollectionBookId(),bean.getTitle());

														// Relies on position still indexing this same bean.
														// Only the sideload branch removes the row from the
														// list.
														arrayLibraryBean.remove(position);

														((MainActivity)context).setNoBookViewVisibility(arrayLibraryBean.size());

														notifyDataSetChanged();

													} else {

														// Downloaded books use the per-user key to find the
														// extracted path, the download info, the page count
														// and the book record.
														ReaderDB readerDB = new ReaderDB();

														String bookid = bean.getCollectionBookId()+AELUtil.getPreference(context,"UserId",0);

														String extractedPath = readerDB
																.getExtractedPath(
																		context,
																		bookid);

														File filePath = new File(extractedPath);

														AELUtil.deleteAll(filePath);
														
														StoreDownloadInfo.deleteDownloadInfo(""+bookid,context);

														readerDB.DeleteTotalPageCount(
																context,
																bookid);

														readerDB.DeleteDB(
																context,
																bookid);

														readerDB.DeleteBook(
																context,
																bookid,bean.getTitle());

													}

												} catch (Exception e) {
													e.printStackTrace();
												}
												
												// The toast and the refresh run even when the
												// deletion threw, because the catch only prints the
												// stack trace.
												Toast.makeText(
														context,
														context.getResources()
																.getString(
																		R.string.bookDelete),
														Toast.LENGTH_SHORT)
														.show();

												// Recomputes the library's total book count after
												// the removal.
												Common.libraryTotalBookCount(context);

												notifyDataSetChanged();

												((CollectionBooksActivity) context).updateCollectionBooks();

												// The last-read row is deleted by its per-user
												// file_id through a helper opened only for this
												// delete and closed straight after.
												DBHelper helper=new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
												SQLiteDatabase db = helper.getWritableDatabase();
												
												db.delete("lastredbookDetails", "file_id=?",
														new String[] {
															  bean.getCollectionBookId()+AELUtil.getPreference(context,"UserId",0)
															});
												helper.close();
											}
										})
								.setNegativeButton(
										context.getResources().getString(
												R.string.no), null
								).show();

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning true consumes the press, so the row's click listener does not also
					// fire.
					return true;
				}
				return false;
			}
		});

		rel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				// Re-reads the bean for this row's position, because the shared field may since
				// have been overwritten by another row.
				collectionBookBean = (CollectionBookBean) arrayLibraryBean.get(position);
				final String filepath = collectionBookBean.getFilePath();
				final String OrderIdFor_Refund_List = collectionBookBean.getOrderId();

				final File filename = new File(filepath);

				// Ready test: empty status text or a hidden button means the book is downloaded or
				// sideloaded. Anything else sends the tap down the download path.
				if (tvDownloadStatus.getText().toString().equals("")
						|| bDownload.getVisibility() == View.INVISIBLE) {

					Common.storeRecentlyReadBook(context,
							collectionBookBean.getTitle(),
							collectionBookBean.getFileType());

						/* next activity */
					AELUtil.setPreference(context, "booktitle",
							collectionBookBean.getTitle());
					// Copies the collection bean's fields into a LibraryBean, which is the type
					// ExtractePubAsyncTask takes.
					LibraryBean libraryBean = new LibraryBean();
					libraryBean.setAuthor(collectionBookBean.getAuthor());
					libraryBean.setIsbn(collectionBookBean.getISBN());
					libraryBean.setBookid(collectionBookBean.getCollectionBookId());
					libraryBean.setBookName(collectionBookBean.getTitle());
					libraryBean.setBookTypeNew(collectionBookBean.getBookType());
					libraryBean.setCategory(collectionBookBean.getCategory());
					libraryBean.setCollectionBookId(collectionBookBean.getCollectionBookId());
					libraryBean.setDescription(collectionBookBean.getDescription());
					libraryBean.setPath(collectionBookBean.getFilePath());
					libraryBean.setFileType(collectionBookBean.getFileType());
					libraryBean.setThumbnailUrl(collectionBookBean.getThumbnailUrl());
					libraryBean.setOrderId(collectionBookBean.getOrderId());

					if (collectionBookBean.getCollectionBookId().contains(
							"sideload")) {

						AELUtil.setPreference(context, "bookType", "sideload");

						// A sideloaded PDF opens only if its file exists. The path is passed as
						// the intent's data Uri, with the id and title as extras. A missing file
						// shows the filenotfound alert instead.
						if (collectionBookBean.getFileType().equals("pdf")) {

							if (filename.exists()) {

								Uri uri = Uri.parse(filepath);
								Intent intent = new Intent(context,
										PDFReaderActivity.class);
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.putExtra("bookid", collectionBookBean.getCollectionBookId());
								intent.putExtra("bookname",collectionBookBean.getTitle());
								intent.setData(uri);
								context.startActivity(intent);
							} else {

								new AlertDialog.Builder(context)
										.setMessage(
												context.getResources()
														.getString(
																R.string.filenotfound))
										.setPositiveButton(
												context.getResources()
														.getString(R.string.ok),
												null).show();
							}
						} else if (collectionBookBean.getFileType().equals(
								"epub")) {

							// THREAD_POOL_EXECUTOR lets the extraction run alongside other tasks
							// rather than waiting on AsyncTask's serial default executor.
							new ExtractePubAsyncTask(context, libraryBean)
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new Void[0]);
						}
					} else {
						// Cloud books record the thumbnail URL under "BookURL" and the "cloud"
						// book type before extraction starts.
						AELUtil.setPreference(context, "BookURL",libraryBean.getThumbnailUrl());
						AELUtil.setPreference(context, "bookType", "cloud");
						new ExtractePubAsyncTask(context, libraryBean)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new Void[0]);
					}
				} else {

					// With no connection, only the unabletoconnect alert is shown, and nothing is
					// added to DownloadIdList.
					NetworkStatus status = new NetworkStatus(context);

					if (status.getstatus()) {

						// The bare book id goes into DownloadIdList before the check starts, so a
						// second tap cannot start another download. It leaves the list again in
						// Filepathcheck when the file is too small or the check fails, and in
						// SyncAsynTask on any status other than "1".
						if (!Common.DownloadIdList.contains(collectionBookBean.getCollectionBookId())) {

							AELUtil.log("The Download Id List comes here "+Common.DownloadIdList.contains(collectionBookBean.getCollectionBookId()));

							Common.DownloadIdList.add(collectionBookBean.getCollectionBookId());
// download
							new Filepathcheck(context,collectionBookBean,tvDownloadStatus,bDownload)
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
							AELUtil.log("The Bean Order Id Final Value " + OrderIdFor_Refund_List);
						}
					} else {
						new AlertDialog.Builder(context).setMessage(R.string.unabletoconnect)
								.setNeutralButton("ok", null).show();
					}

				}

			}
		});

		bDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Mirrors the row click on the download path. On the ready path it records the
				// recent read and preferences and opens sideloaded PDFs only; its epub and cloud
				// branches start nothing.
				collectionBookBean = (CollectionBookBean) arrayLibraryBean.get(position);
				final String filepath = collectionBookBean.getFilePath();
				final String OrderIdFor_Refund_List = collectionBookBean.getOrderId();

				final File filename = new File(filepath);

				if (tvDownloadStatus.getText().toString().equals("")
						|| bDownload.getVisibility() == View.INVISIBLE) {

					Common.storeRecentlyReadBook(context,
							collectionBookBean.getTitle(),
							collectionBookBean.getFileType());

					AELUtil.setPreference(context, "booktitle",
							collectionBookBean.getTitle());
					if (collectionBookBean.getCollectionBookId().contains(
							"sideload")) {

						AELUtil.setPreference(context, "bookType", "sideload");

						if (collectionBookBean.getFileType().equals("pdf")) {

							if (filename.exists()) {

								Uri uri = Uri.parse(filepath);
								Intent intent = new Intent(context,
										PDFReaderActivity.class);
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.putExtra("bookid",collectionBookBean.getCollectionBookId());
								intent.putExtra("bookname",collectionBookBean.getTitle());
								intent.setData(uri);
								context.startActivity(intent);
							} else {

								new AlertDialog.Builder(context)
										.setMessage(
												context.getResources()
														.getString(
																R.string.filenotfound))
										.setPositiveButton(
												context.getResources()
														.getString(R.string.ok),
												null).show();
							}
						} else if (collectionBookBean.getFileType().equals(
								"epub")) {
							
						}
					} else {

						AELUtil.setPreference(context, "bookType", "cloud");

					}
				} else {

					NetworkStatus status = new NetworkStatus(context);

					if (status.getstatus()) {

						// Same guard as the row click: a book already in DownloadIdList is
						// ignored, so repeated taps start no second check.
						if (!Common.DownloadIdList.contains(collectionBookBean.getCollectionBookId())) {

							AELUtil.log("The Download Id List comes here"+Common.DownloadIdList.contains(collectionBookBean.getCollectionBookId()));

							Common.DownloadIdList.add(collectionBookBean.getCollectionBookId());
// download
							new Filepathcheck(context,collectionBookBean,tvDownloadStatus,bDownload)
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
							AELUtil.log("The Bean Order Id Final Value" + OrderIdFor_Refund_List);
						}

					} else {
						new AlertDialog.Builder(context).setMessage(R.string.unabletoconnect)
								.setNeutralButton("ok", null).show();
					}

				}

			}
		});

		return rowView;
	}


	/**
	 * Checks, off the UI thread, whether the remote file is large enough to be worth downloading.
	 * On the UI thread it then either queues a free book, hands other books to SyncAsynTask, or
	 * tells the user the book is not ready.
	 */
	public class Filepathcheck extends AsyncTask<Void, Void, Void> {

		Context mContext;
		ProgressDialog pd;
		CollectionBookBean collectionBookBean;
		TextView downloadingStatusView;
		Button downloadButtonView;
		String bookid, path;
		/**
		 * Set in doInBackground and read in onPostExecute. It stays false unless the length check
		 * passes.
		 */
		boolean candownload;

		public Filepathcheck(Context context,CollectionBookBean _libraryBook, TextView downloadingStatus, Button downloadButton) {
			this.collectionBookBean = _libraryBook;
			this.mContext = context;
			this.downloadingStatusView = downloadingStatus;
			this.downloadButtonView = downloadButton;

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stops the shared dialog from being dismissed by a tap outside it while the check
			// runs.
			syncProgressDialog.setCanceledOnTouchOutside(false);
			syncProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// For these books the file path holds a URL. The connection is opened only to read
				// Content-Length and is closed without reading the body.
				path = collectionBookBean.getFilePath();
				bookid = collectionBookBean.getCollectionBookId();
					URL url = new URL(path);
					Log.i("CommonStandard comes 10", "error 10");
					URLConnection connection = url.openConnection();
					connection.connect();
					// URLConnection.getContentLength returns -1 when the length is unknown. That
					// value passes the 3 KB test below, so such a file is treated as unavailable.
					int lengthOfFile = connection.getContentLength();
					if (connection instanceof HttpURLConnection) {
						((HttpURLConnection) connection).disconnect();
					}
					AELUtil.log("The Path Of file " + path + " & lengthOfFile " + lengthOfFile);
					AELUtil.log("The Length of file in filepath check" + lengthOfFile);
					// files of 3 KB or less are treated as not yet available
					if (lengthOfFile <= 3072) {
						candownload = false;
						// Removing the bare id lets a later tap retry the check.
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

			try {
				super.onPostExecute(result);

				if (candownload) {
					String bookType = collectionBookBean.getBookType();
					// Null is checked first so equals is never called on a missing type. Any type
					// other than "Free", including null, goes to SyncAsynTask.
					if (bookType != null
							&& collectionBookBean.getBookType().equals("Free")) {

						// The contains check keeps the same bean from being queued twice.
						if (!Common.arrayListDownloadedBooks.contains(collectionBookBean)) {

							Common.arrayListDownloadedBooks.add(collectionBookBean);
						}

						Common.downloadCount++;
						downloadingStatusView.setText(mContext.getResources()
								.getString(R.string.downloading));
						downloadButtonView
								.setBackgroundResource(R.drawable.downloading_icon);

						((MainActivity) mContext).getShowingBooksCount().setVisibility(View.INVISIBLE);
						((MainActivity) mContext).getivSyncInfo().setVisibility(View.INVISIBLE);
						((MainActivity) mContext).getSyncInfo().setVisibility(View.INVISIBLE);
						((MainActivity) mContext).getPbDownload().setVisibility(View.VISIBLE);
						((MainActivity) mContext).getDownloadCount().setVisibility(View.VISIBLE);
						((MainActivity) mContext).getDownloadPercent().setVisibility(View.VISIBLE);
						((MainActivity) mContext).getDownloadCount().setText(mContext.getResources().getString(R.string.downloading)+ " " + Common.DownloadComplete + " "+ mContext.getResources().getString(R.string.of) + " "+ Common.arrayListDownloadedBooks.size() + " "+ mContext.getResources().getString(R.string.books));
						// While either flag is set, a newly checked book is only appended to
						// arrayListDownloadedBooks and counted. When both are clear, they are set,
						// DownloadComplete is incremented and MainActivity.startDownloadProcess is
						// called with this adapter.
						if (!Common.downloading) {
							Common.downloading = !Common.downloading;
							if (!Common.progressing) {
								Common.DownloadComplete++;
								Common.progressing = !Common.progressing;
								((MainActivity) mContext).startDownloadProcess(
										mContext, CollectionOfBookFromDBAdapter.this);
							}
						}
						// Only the free branch dismisses the dialog here. The paid branch leaves
						// it open for SyncAsynTask, whose onPreExecute shows it only if it is not
						// already showing.
						if(syncProgressDialog.isShowing()){
							syncProgressDialog.dismiss();
						}
					} else {
						new SyncAsynTask(mContext,collectionBookBean,downloadingStatusView,downloadButtonView).execute(new Void[0]);
					}
				} else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Alert");
                    builder.setMessage("Book will be available in short time.")
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    dialog.dismiss();

                                }
                            }).create().show();
                    // In the unavailable case, the dialog is dismissed after the alert is shown.
                    // DownloadIdList was already cleared in doInBackground.
                    syncProgressDialog.dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Asks the server whether this device may download a paid book, then either queues it, as the
	 * free path in Filepathcheck does, or reports the server's message. Every outcome other than
	 * status "1" clears the book from DownloadIdList and dismisses the shared dialog.
	 */
	class SyncAsynTask extends AsyncTask<Void, Void, Void> {

		Context mContext;
		CollectionBookBean libraryBean;
		TextView downloadingStatusView;
		Button downloadButtonView;
		/**
		 * The first response comes from the call with flag 0; the second is the one onPostExecute
		 * parses.
		 */
		private String strJsonResponse0, strJsonResponse1;

		public SyncAsynTask(Context mContext, CollectionBookBean _libraryBook,
				TextView downloadingStatus, Button downloadButton) {

			this.libraryBean = _libraryBook;
			this.mContext = mContext;
			this.downloadingStatusView = downloadingStatus;
			this.downloadButtonView = downloadButton;
		}

		@Override
		protected void onPreExecute() {

			if (!syncProgressDialog.isShowing()) {
				syncProgressDialog.show();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Device identifiers sent with the request. The model string is the manufacturer and
			// model joined with no separator, so "Acme" and "X1" give "AcmeX1".
			final String macAddr = AELUtil.getMacAddress(mContext);
			final String model = Build.MANUFACTURER
					+ Build.MODEL;

			LektzService refundService = new LektzService(mContext);
			// The final argument 0 marks the first sync call.
			strJsonResponse0 = refundService.DownloadSyncProcess(
					libraryBean.getBookId(), libraryBean.getOrderId(),
					AELUtil.getPreference(mContext, "UserId", 0), macAddr,
					model, 0);

			try {

				// The reply is nested: Output is a JSON string whose Result is another JSON
				// string, and that one holds Status. Each layer is parsed in turn.
				String resultxml0 = new JSONObject(strJsonResponse0)
						.getString("Output");
				String response0 = new JSONObject(resultxml0).getString("Result");

				JSONObject jsonObj = new JSONObject(response0);
				String Str_status0 = jsonObj.getString("Status");

				// status 0 requires a second sync call before the download is granted
				if (Str_status0.equalsIgnoreCase("0")) {

					// The second call passes flag 1, and its reply replaces the first as the one
					// to act on.
					strJsonResponse1 = new LektzService(mContext).DownloadSyncProcess(
							libraryBean.getBookId(), libraryBean.getOrderId(),
							AELUtil.getPreference(mContext, "UserId", 0),
							macAddr, model, 1);

				} else {
					// Any other status reuses the first reply, so onPostExecute always parses
					// strJsonResponse1. If parsing here threw, that field stays unset, and the
					// parse in onPostExecute falls into its catch.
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

				String resultxml1 = new JSONObject(strJsonResponse1)
						.getString("Output");
				String response1 = new JSONObject(resultxml1)
						.getString("Result");

				JSONObject jsonObj = new JSONObject(response1);
				String Str_status = jsonObj.getString("Status");
				// ErrorMessage is read before the status branch, so a reply without it goes to the
				// catch even when the status is "1".
				String Str_Erromessage = jsonObj.getString("ErrorMessage");
				AELUtil.log("The Str Status Value refund status " + Str_status);
				// Status "1" grants the download. The book is queued and the start gate works the
				// same way as in Filepathcheck, but through CollectionBooksActivity.
				if (Str_status.equalsIgnoreCase("1")) {

					// add download list
					if (!Common.arrayListDownloadedBooks.contains(libraryBean)) {

						 Common.arrayListDownloadedBooks.add(libraryBean);
					}

					Common.downloadCount++;
					downloadingStatusView.setText(mContext.getResources()
							.getString(R.string.downloading));
					downloadButtonView
							.setBackgroundResource(R.drawable.downloading_icon);

					((CollectionBooksActivity) mContext).getShwoingBooksCount().setVisibility(View.INVISIBLE);
					((CollectionBooksActivity) mContext).getPbDownload().setVisibility(View.VISIBLE);
					((CollectionBooksActivity) mContext).getDownloadCount().setVisibility(View.VISIBLE);
					((CollectionBooksActivity) mContext).getDownloadPercent().setVisibility(View.VISIBLE);
					((CollectionBooksActivity) mContext).getDownloadCount().setText(mContext.getResources().getString(R.string.downloading)+ " "+ Common.DownloadComplete + " "+ mContext.getResources().getString(R.string.of) + " "+ Common.arrayListDownloadedBooks.size() + " "+ mContext.getResources().getString(R.string.books));

					if (!Common.downloading) {
						Common.downloading = !Common.downloading;
						if (!Common.progressing) {
							Common.DownloadComplete++;
							Common.progressing = !Common.progressing;
							((CollectionBooksActivity) mContext).startDownloadProcess(
									mContext,CollectionOfBookFromDBAdapter.this);
						}

					}
					if(syncProgressDialog.isShowing()){
						syncProgressDialog.dismiss();
					}
				}
				else if (Str_status.equalsIgnoreCase("4")) {

					// Statuses "4" and "7" show the server's ErrorMessage in a "Refund" dialog,
					// then dismiss the progress dialog and free the book id.
					AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
					dlg.setTitle("Refund");
					dlg.setMessage(Str_Erromessage)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {

									dialog.dismiss();
								}
							}).create().show();

					if(syncProgressDialog.isShowing()){
						syncProgressDialog.dismiss();
					}

					Common.DownloadIdList.remove(libraryBean.getCollectionBookId());

				}
				else if(Str_status.equalsIgnoreCase("7"))
				{
					AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
					dlg.setTitle("Refund");
					dlg.setMessage(Str_Erromessage)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {

									dialog.dismiss();
								}
							}).create().show();
					if(syncProgressDialog.isShowing()){
						syncProgressDialog.dismiss();
					}
					Common.DownloadIdList.remove(libraryBean.getCollectionBookId());

				}
				else {
					if(syncProgressDialog.isShowing()){
						syncProgressDialog.dismiss();
					}

					Common.DownloadIdList.remove(libraryBean.getCollectionBookId());

                    // Any other status shows the server's ErrorMessage through AELUtil.showAlert,
                    // after the id has been removed.
                    AELUtil.showAlert(mContext, Str_Erromessage);

				}
			} catch (Exception e) {
				e.printStackTrace();
				if(syncProgressDialog.isShowing()){
					syncProgressDialog.dismiss();
				}
				// A parse failure also frees the id, so the book can be tried again.
				Common.DownloadIdList.remove(libraryBean.getCollectionBookId());
			}

		}

	}
}
