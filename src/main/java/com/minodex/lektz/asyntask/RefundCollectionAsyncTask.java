/*
 * Refunds collections: it sends each refunded collection to the server and, once the server
 * confirms, removes the collection's member books and collection records locally, then reopens the
 * main screen. doInBackground looks up the member books of each refunded "bookid" with
 * ReaderDB.getCollectionBookId and keeps the results in totalCollectionBookId in the same order.
 * It also posts one JSON entry per refund under "IdInfo". On success, onPostExecute checks every
 * member of every collection against downloadedbookIdList, then deletes the user_books row keyed
 * by the member's "collectionid". The context must be an Activity, because it is cast and finished
 * after the reply is handled, whether or not the refund succeeded.
 */
package com.minodex.lektz.asyntask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.minodex.lektz.activity.MainActivity;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.StoreDownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundCollectionAsyncTask extends AsyncTask<Void, Void, Void> {

	private Context mContext;
	private String strFullJsonResponse;
	private String jsonData;
	ArrayList<HashMap<String, Object>> refundidList;
	/**
	 * Downloaded books; each "bookid" here is compared with a member id followed by the user id.
	 */
	ArrayList<HashMap<String, String>> downloadedbookIdList;
	/**
	 * Member list of the collection currently being read; replaced on each loop pass.
	 */
	ArrayList<HashMap<String, String>> collection_bookid;
	/**
	 * One member list per refund entry, in the same order as refundidList.
	 */
	ArrayList<ArrayList<HashMap<String, String>>> totalCollectionBookId;

	public RefundCollectionAsyncTask(Context mContext,
			ArrayList<HashMap<String, Object>> refundidList,
			ArrayList<HashMap<String, String>> downloadedbookIdList) {
		this.mContext = mContext;
		this.refundidList = refundidList;
		this.downloadedbookIdList = downloadedbookIdList;
		totalCollectionBookId = new ArrayList<ArrayList<HashMap<String, String>>>();

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		try {
			JSONArray jsonResults = new JSONArray();
			JSONObject IdInfo = new JSONObject();
			AELUtil.log("The Refund ID List Size " + refundidList.size());
			for (int index = 0; index < refundidList.size(); index++) {
				ReaderDB readable = new ReaderDB();
				AELUtil.log("The Refund Id List Size Value with index"
						+ (String) refundidList.get(index).get("bookid"));
				// The lookup passes the stored user id as a string and the refunded "bookid"; each
				// returned map supplies the "bookid" and "collectionid" keys read later.
				collection_bookid = readable.getCollectionBookId(
						mContext,
						AELUtil.getPreference(mContext, "UserId", 0) + "",
						(String) refundidList.get(index).get("bookid"));
				AELUtil.log("The Collection Book Id Array Size Value"
						+ collection_bookid);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Id", refundidList.get(index).get("bookid"));
				jsonObject.put("userId",
						AELUtil.getPreference(mContext, "UserId", 0));
				jsonObject.put("macId", AELUtil.getMacAddress(mContext));
				jsonObject.put("orderId",
						refundidList.get(index).get("orderid"));
				jsonResults.put(jsonObject);

				totalCollectionBookId.add(collection_bookid);
			}
			IdInfo.put("IdInfo", jsonResults);
			Log.i("RefundJson", IdInfo.toString());
			jsonData = IdInfo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		strFullJsonResponse = new LektzService(mContext)
				.deleteRefundSync(jsonData);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			AELUtil.log("ServerTimebg json response" + strFullJsonResponse);
			JSONObject responseObject = new JSONObject(strFullJsonResponse);
			String output = responseObject.getString("Output");
			final JSONObject outputObject = new JSONObject(output);
			String resultstr = outputObject.getString("Result");
			JSONObject resultObject = new JSONObject(resultstr);
			String status = resultObject.getString("Status");

			// The status check ignores case, so "Success" and "SUCCESS" also pass.
			if (status.equalsIgnoreCase("success")) {
				AELUtil.log("The Total Collection Book Id size"
						+ totalCollectionBookId);

				// The outer loop goes over collections, the middle loop over their members, and
				// the inner loop over downloaded books.
				for (int size = 0; size < totalCollectionBookId.size(); size++) {
					for (int collectionsize = 0; collectionsize < totalCollectionBookId
							.get(size).size(); collectionsize++) {
						AELUtil.log("The Downloaded Book Id Size Value in refundcollection"
								+ downloadedbookIdList);

						for (int index = 0; index < downloadedbookIdList.size(); index++) {
							AELUtil.log("The Value of total & download"
									+ totalCollectionBookId.get(size)
											.get(collectionsize).get("bookid")
									+ "------"
									+ downloadedbookIdList.get(index).get(
											"bookid"));
							// Downloaded book ids carry the user id as suffix
							if (!((totalCollectionBookId.get(size)
									.get(collectionsize).get("bookid")
									+ "" + AELUtil.getPreference(mContext,
									"UserId", 0)).equals(downloadedbookIdList
									.get(index).get("bookid")))) {
								// Runs when the member's user-suffixed id differs from this
								// downloaded entry; for example, member "5" with user 12 gives
								// "512", which differs from a downloaded "712".
								DBHelper db = new DBHelper(mContext, "AELLektz",
										null, 6);
								SQLiteDatabase database = db
										.getReadableDatabase();
								AELUtil.log("It does not contain in bean value"
										+ totalCollectionBookId.get(size)
												.get(collectionsize)
												.get("bookid"));
								// book_id is the user-suffixed form used for the extracted path,
								// the downloadedbook row and the download info; only_id is the
								// bare id used for confirm_books.
								String book_id = totalCollectionBookId
										.get(size).get(collectionsize)
										.get("bookid")
										+ ""
										+ AELUtil.getPreference(mContext,
												"UserId", 0);
								String only_id = totalCollectionBookId
										.get(size).get(collectionsize)
										.get("bookid");

								ReaderDB readerDB = new ReaderDB();
								String extractArrayList = readerDB
										.getExtractedPath(mContext, book_id);
								AELUtil.deleteAll(new File(extractArrayList));

								database.delete("downloadedbook", "book_id=?",
										new String[] { String.valueOf(book_id) });
								database.delete("confirm_books", "book_id=?",
										new String[] { String.valueOf(only_id) });

								StoreDownloadInfo.deleteDownloadInfo(book_id
										+ "", mContext);
							}
						}
						AELUtil.log("The TotalCollection Book Id Get BookId Value"
								+ totalCollectionBookId.get(size)
										.get(collectionsize).get("collectionid"));
						// Runs once per member after the downloaded-book pass, whatever that pass
						// found.
						DBHelper db = new DBHelper(mContext, "AELLektz", null,
								6);
						SQLiteDatabase database = db.getReadableDatabase();
						database.delete(
								"user_books",
								"book_id=?",
								new String[] { String.valueOf(totalCollectionBookId
										.get(size).get(collectionsize)
										.get("collectionid")) });
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		((Activity) mContext).finish();
		// MainActivity is started after the current activity is finished, both on success and when
		// parsing fails.
		Intent intent = new Intent(mContext, MainActivity.class);
		mContext.startActivity(intent);

	}

}
