/*
 * Reports refunded books to the server and, once the server confirms, removes local copies of
 * books the user no longer has. doInBackground builds one JSON entry per refund map from its
 * "bookid" and "orderid", the stored user id and the device MAC address, wraps the entries under
 * "IdInfo", and sends them through deleteRefundSync. onPostExecute unwraps the nested reply. On a
 * "Success" status it walks bookIdList and, for each entry whose "bookid" is absent from
 * bookIdbeanList, deletes the extracted files, the downloadedbook and user_books rows, and the
 * stored download info.
 */
package com.minodex.lektz.asyntask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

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

public class RefundAsyncTask extends AsyncTask<Void, Void, Void> {

	private Context mContext;
	private String strFullJsonResponse;
	private String jsonData;
	private int Userid;
	/**
	 * Refund entries; each map is read by its "bookid" and "orderid" keys.
	 */
	ArrayList<HashMap<String, Object>> refundidList;
	/**
	 * Local books to check; each map is read by its "bookid" and "onlybookid" keys.
	 */
	ArrayList<HashMap<String, String>> bookIdList;
	/**
	 * Book ids the user still has; an entry of bookIdList whose "bookid" appears here is left
	 * alone.
	 */
	ArrayList<String> bookIdbeanList;

	public RefundAsyncTask(Context mContext,
			ArrayList<HashMap<String, Object>> refundidList,
			ArrayList<String> bookIdbeanList,
			ArrayList<HashMap<String, String>> bookIdList) {
		Log.i("Rat", "ServerTime");
		this.mContext = mContext;
		this.refundidList = refundidList;
		this.bookIdbeanList = bookIdbeanList;
		this.bookIdList = bookIdList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... arg) {

		try {
			// For example, two refunds give {"IdInfo":[{...},{...}]}, where each object holds Id,
			// userId, macId and orderId.
			JSONArray jsonResults = new JSONArray();
			JSONObject IdInfo = new JSONObject();
			AELUtil.log("The Refund ID List Size " + refundidList.size());
			for (int index = 0; index < refundidList.size(); index++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Id", refundidList.get(index).get("bookid"));
				jsonObject.put("userId",
						AELUtil.getPreference(mContext, "UserId", 0));
				jsonObject.put("macId", AELUtil.getMacAddress(mContext));
				jsonObject.put("orderId",
						refundidList.get(index).get("orderid"));
				jsonResults.put(jsonObject);
			}
			IdInfo.put("IdInfo", jsonResults);
			Log.i("RefundJson", IdInfo.toString());
			jsonData = IdInfo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent even when building threw, in which case jsonData keeps whatever it held before.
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

			// The comparison ignores case, so "success" also passes.
			if ("Success".equalsIgnoreCase(status)) {
				DBHelper db = new DBHelper(mContext, "AELLektz", null, 6);
				SQLiteDatabase database = db.getReadableDatabase();

				// Remove local files and records of books no longer in the user's list
				for (int index = 0; index < bookIdList.size(); index++) {
					if (!bookIdbeanList.contains(bookIdList.get(index).get(
							"bookid"))) {
						AELUtil.log("It does not contain in bean value on refund async atsk"
								+ bookIdList.get(index).get("bookid")
								+ "-----"
								+ bookIdList.get(index).get("onlybookid"));
						String book_id = bookIdList.get(index).get("bookid");
						String only_id = bookIdList.get(index)
								.get("onlybookid");

						ReaderDB readerDB = new ReaderDB();
						// Extracted files are stored per user: book id followed by user id
						String user_funny_id = book_id
								+ AELUtil.getPreference(mContext, "UserId", 0);
						// Looks up the extracted folder stored under the user-suffixed id, e.g.
						// book 5 for user 12 gives "512"; that whole folder is deleted.
						String extractArrayList = readerDB.getExtractedPath(
								mContext, user_funny_id);
						AELUtil.deleteAll(new File(extractArrayList));

						// downloadedbook rows are keyed by "bookid", while user_books rows are
						// keyed by "onlybookid".
						database.delete("downloadedbook", "book_id=?",
								new String[] { String.valueOf(book_id) });
						database.delete("user_books", "book_id=?",
								new String[] { String.valueOf(only_id) });

						// Download info is cleared under the same user-suffixed id used for the
						// extracted path.
						StoreDownloadInfo.deleteDownloadInfo(user_funny_id
								+ "", mContext);
					}
				}

			}
		} catch (Exception e) {
			// Any failure, including a null reply, is only printed and stops the remaining
			// deletes.
			e.printStackTrace();
		}
	}
}
