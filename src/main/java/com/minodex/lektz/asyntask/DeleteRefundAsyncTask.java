/*
 * Sends the refund or delete request on a worker thread, then, on the main thread, removes the
 * refunded books' extracted files, database rows and download records and reloads the library. The
 * constructor fixes which branch runs. The five-argument one can set test to true and supplies a
 * flat list of book maps plus the ids to match against. The four-argument one leaves test false
 * and supplies per-collection book lists plus the downloaded books. Names gathered for refunded
 * single books are then shown in a dialog that cannot be cancelled.
 */
package com.minodex.lektz.asyntask;

import minodex.lektzlite.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.minodex.lektz.activity.MainActivity;
import com.minodex.lektz.adapter.LibraryListAdapter;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.StoreDownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class DeleteRefundAsyncTask extends AsyncTask<Void, Void, Void> {

	private String jsonData;
	private String strFullJsonResponse;
	private String activationresult;
	private Context mContext;
	/**
	 * Static, so one list serves every instance; it is passed to ReaderDB.getLibraryBooks,
	 * replaced by the result, then wrapped in a fresh LibraryListAdapter.
	 */
	public static ArrayList<Object> arrayLibraryBean = new ArrayList<Object>();
	private LibraryListAdapter libraryListAdapter;
	ArrayList<ArrayList<HashMap<String, String>>> totalCollectionBookId;
	ArrayList<HashMap<String, String>> downloadedbookIdList;
	ArrayList<HashMap<String, String>> bookIdList;
	ArrayList<String> bookIdbeanList;
	/**
	 * Stays false unless the five-argument constructor sets it, and picks the branch taken in
	 * onPostExecute.
	 */
	boolean test;

	/**
	 * Collection refunds: each inner list holds one collection's book maps keyed by bookid and
	 * collectionid, and each downloaded entry's bookid is compared with a collection bookid plus
	 * the user id.
	 */
	public DeleteRefundAsyncTask(Context context, String jsonData,
			ArrayList<ArrayList<HashMap<String, String>>> totalCollectionBookId,
			ArrayList<HashMap<String, String>> downloadedbookIdList) {
		this.mContext = context;
		this.jsonData = jsonData;
		this.totalCollectionBookId = totalCollectionBookId;
		this.downloadedbookIdList = downloadedbookIdList;
	}

	/**
	 * Single-book refunds: an entry of bookIdList is acted on only if its bookid also appears in
	 * bookIdbeanList.
	 */
	public DeleteRefundAsyncTask(Context context, String jsonData,
			ArrayList<String> bookIdbeanList, ArrayList<HashMap<String, String>> bookIdList,
			boolean test) {
		this.mContext = context;
		this.jsonData = jsonData;
		this.bookIdbeanList = bookIdbeanList;
		this.bookIdList = bookIdList;
		this.test = test;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		AELUtil.log("DRAT 72 " + jsonData);
		strFullJsonResponse = new LektzService(mContext)
				.deleteRefundSync(jsonData);
		return null;
	}

	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// Only books_List reaches the closing dialog; collections_List gathers names in the
		// collection branch.
		ArrayAdapter<String> books_List = new ArrayAdapter<String>(mContext,
				android.R.layout.select_dialog_item);
		ArrayAdapter<String> collections_List = new ArrayAdapter<String>(
				mContext, android.R.layout.select_dialog_item);
		AELUtil.log("DRAT 84 " + strFullJsonResponse);
		if (test) {
			try {
				AELUtil.log(" DRAT 88 " + strFullJsonResponse);
				// The reply is read as nested JSON text, Output and then Result, before any local
				// change, so a missing key or bad text throws here and leaves local data as it
				// was.
				JSONObject ljson = new JSONObject(strFullJsonResponse);
				String outputjson = ljson.getString("Output");
				JSONObject outjson = new JSONObject(outputjson);
				String library = outjson.getString("Result");
				JSONObject json = new JSONObject(library);
				DBHelper dbHelper = new DBHelper(mContext,
						"AELLektz", null,
						6);
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				AELUtil.log(" DRAT 97 " + bookIdbeanList + "------" + bookIdList);
				// Every bookIdList entry is checked, so several refunded books in one reply are
				// each handled, and each match again finishes and restarts MainActivity.
				for (int i = 0; i < bookIdList.size()  ; i++) {
						if (bookIdbeanList
								.contains(bookIdList.get(i).get("bookid"))) {

							AELUtil.log("It does not contain in bean value on refund async atsk "
									+ bookIdList.get(i).get("bookid")
									+ "-----"
									+ bookIdList.get(i).get("onlybookid"));

							String refundBookId = bookIdList.get(i).get(
									"bookid");

							String refundNonCollectionBookId = bookIdList.get(i).get(
									"onlybookid");
							ReaderDB rdb = new ReaderDB();

							// The user id is appended as text, e.g. bookid "57" with UserId 3
							// gives "573".
							String book_id = refundBookId
									+ AELUtil.getPreference(mContext, "UserId",
											0);

							String refundbookname = rdb.getRefundBookName(
									mContext, refundBookId);

							books_List.add(refundbookname);
							Toast.makeText(mContext,
									" '" + refundbookname + "' book refunded",
									Toast.LENGTH_LONG).show();
							// The path is looked up before the deletes below remove this book's
							// rows.
							// The download's path, row and marker are keyed by book id plus user id
							// (book_id); user_books is keyed by the bare id.
							String extractedpath = rdb.getExtractedPath(
									mContext, book_id);
							File file = new File(extractedpath);
							AELUtil.deleteAll(file);
							db.delete("downloadedbook", "book_id=?", new String[] { String.valueOf(book_id) });
							db.delete("user_books", "book_id=?", new String[] { String.valueOf(refundBookId) });
							StoreDownloadInfo.deleteDownloadInfo(
									book_id + "", mContext);
							// Recount and reload run after the deletes so the rebuilt list no
							// longer holds this book.
							Common.libraryTotalBookCount(mContext);
							arrayLibraryBean = ReaderDB.getLibraryBooks(
									mContext, arrayLibraryBean);
							libraryListAdapter = new LibraryListAdapter(
									mContext, arrayLibraryBean);
							libraryListAdapter.notifyDataSetChanged();

							((Activity) mContext).finish();
							// The finish() call above needs mContext to be an Activity; a new
							// MainActivity is started for each refunded book handled.
							Intent samsungIntent = new Intent(mContext,
									MainActivity.class);
							mContext.startActivity(samsungIntent);
						}

				}

			} catch (Exception e) {
				// A failure part-way ends the loop; books already handled stay deleted, and the
				// dialog step below still runs.
				e.printStackTrace();
			}
		} else {

			try {
				AELUtil.log("ServerTimebg json response" + strFullJsonResponse);
				JSONObject ljson = new JSONObject(strFullJsonResponse);
				String outputjson = ljson.getString("Output");
				JSONObject outjson = new JSONObject(outputjson);
				String library = outjson.getString("Result");
				JSONObject json = new JSONObject(library);
				// Only a Status of success, in any letter case, leads to local deletes; any other
				// value changes nothing.
				String status = json.getString("Status");
				if (status.equalsIgnoreCase("success")) {
					AELUtil.log("The Total Collection Book Id"
							+ totalCollectionBookId);
					for (int i = 0; i < totalCollectionBookId.size(); i++) {
						for (int j = 0; j < totalCollectionBookId.get(i).size(); j++) {
							AELUtil.log("The Downloaded Book Id Size Value in refundcollection"
									+ downloadedbookIdList);
							// The inner block runs once for every downloaded entry whose bookid
							// differs from this book's composite id, so one book may be processed
							// several times; with no downloaded entries it never runs, though the
							// user_books delete below still does.
							for (int k = 0; k < downloadedbookIdList.size(); k++) {
								AELUtil.log("The Value of total & download"
										+ totalCollectionBookId.get(i).get(j)
												.get("bookid")
										+ "------"
										+ downloadedbookIdList.get(k).get(
												"bookid"));
								if (!(totalCollectionBookId.get(i).get(j).get(
										"bookid")
										+ AELUtil.getPreference(mContext,
												"UserId", 0)).equals(downloadedbookIdList
										.get(k).get("bookid"))) {
									DBHelper dbHelper = new DBHelper(mContext,
											"AELLektz",
											null,
											6);
									SQLiteDatabase db = dbHelper
											.getReadableDatabase();
									AELUtil.log("It does not contain in bean value"
											+ totalCollectionBookId.get(i)
													.get(j).get("bookid"));
									// The composite id (bookid plus user id) names the download
									// row, files and info, while the bare bookid keys
									// confirm_books.
									String refundBookId = totalCollectionBookId
											.get(i).get(j).get("bookid")
											+ AELUtil.getPreference(mContext,
													"UserId", 0);
									String refundNonCollectionBookId = totalCollectionBookId
											.get(i).get(j).get("bookid");

									ReaderDB rdb = new ReaderDB();

									String refundbookname = rdb
											.getRefundCollectionName(mContext,
													refundBookId);

									collections_List.add(refundbookname);

									String extractedpath = rdb.getExtractedPath(
											mContext, refundBookId);
									File file = new File(extractedpath);
									AELUtil.deleteAll(file);

									db.delete("downloadedbook", "book_id=?", new String[] { refundBookId });
									db.delete("confirm_books", "book_id=?", new String[] { String.valueOf(refundNonCollectionBookId) });
									StoreDownloadInfo.deleteDownloadInfo(
											refundBookId + "", mContext);

								}
							}

							AELUtil.log("The TotalCollection Book Id Get BookId Value"
									+ totalCollectionBookId.get(i).get(j)
											.get("collectionid"));
							DBHelper dbHelper = new DBHelper(mContext,
									"AELLektz", null,
									6);
							SQLiteDatabase db = dbHelper.getReadableDatabase();

							// Runs once per collection book whatever the download loop did, so the
							// book leaves user_books even when nothing was downloaded.
							db.delete("user_books",
									"book_id=?",
									new String[] { String.valueOf(totalCollectionBookId.get(i)
													.get(j).get("bookid")) });

							Common.libraryTotalBookCount(mContext);
							arrayLibraryBean = ReaderDB.getLibraryBooks(
									mContext, arrayLibraryBean);
							libraryListAdapter = new LibraryListAdapter(
									mContext, arrayLibraryBean);
							libraryListAdapter.notifyDataSetChanged();
							((Activity) mContext).finish();
							// As in the other branch, the current Activity is replaced by a fresh
							// MainActivity on every pass of the j loop.
							Intent samsungIntent = new Intent(mContext,
									MainActivity.class);
							mContext.startActivity(samsungIntent);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// Only the single-book branch fills books_List, so the dialog appears only after
			// matched single-book refunds, listing names added before any failure above.
			if (books_List.getCount() > 0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						(MainActivity) mContext);
				builder.setTitle("The following books are refunded : ");
				// Not cancelable, so OK is the only way out, and it again replaces the screen with
				// a new MainActivity.
				builder.setCancelable(false);
				builder.setNegativeButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								((Activity) mContext).finish();
								Intent samsungIntent = new Intent(mContext,
										MainActivity.class);

								mContext.startActivity(samsungIntent);
							}

						});
				// With a null listener, tapping a listed name triggers no action.
				builder.setAdapter(books_List, null);
				builder.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void name() {
	}
}
