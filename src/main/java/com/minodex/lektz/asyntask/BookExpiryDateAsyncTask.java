/*
 * Asks the server in the background for a book's time-bound details for the stored user and this
 * device, then, on the UI thread, writes the returned start time into the local library table. The
 * book and order ids come from the constructor, and the response is parsed only in onPostExecute.
 */
package com.minodex.lektz.asyntask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;

import org.json.JSONObject;

public class BookExpiryDateAsyncTask extends AsyncTask<Void, Void, Void> {

	private Context mContext;
	private String strFullJsonResponse;
	LibraryBean libraryBean;
	String Bookid;
	String OrderId;
	SharedPreferences sharedPreferences;
	int UserId;

	public BookExpiryDateAsyncTask(Context mContext, String BookId, String OrderId){
		Log.i("Rat", "ServerTime");
		this.mContext = mContext;
		sharedPreferences = AELUtil.getSharedPrefrenceInstance(this.mContext);
		// Read on the thread that creates the task, and 0 when no user id is stored.
		UserId = AELUtil.getPreference(this.mContext, "UserId", 0);
		Bookid = BookId;
		this.OrderId = OrderId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		String deviceId = AELUtil.getMacAddress(mContext);
		String productName = Build.MANUFACTURER + Build.MODEL;
		strFullJsonResponse = new LektzService(mContext).DownloadSyncProcess(Bookid,OrderId, UserId, deviceId, productName, 2);

		AELUtil.log("ServerTimebg in bookexpirydate "+ strFullJsonResponse);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		try {
			AELUtil.log("ServerTimebg json response in bookexpirydate "+ strFullJsonResponse);
			// Output and then Result are each read with getString and parsed again. That accepts
			// either a nested JSON object or a JSON-encoded string at each level.
			JSONObject jsonObject = new JSONObject(strFullJsonResponse);
			String str_OutputResult = jsonObject.getString("Output");
			JSONObject jsonOutputObject = new JSONObject(str_OutputResult);
			String str_ResultArray = jsonOutputObject.getString("Result");
			JSONObject jsonobjectResultArray	= new JSONObject(str_ResultArray);

			String Status = jsonobjectResultArray.getString("Status");
			// Only status "5" or "6" updates the book, and both store TimeBoundStart the same way.
			// Any other status leaves the database untouched.
			if(Status.equals("5")){
				String TimeBoundStart_1 = jsonobjectResultArray.getString("TimeBoundStart");
					AELUtil.log("Time Bound Start 1"+ TimeBoundStart_1);
					ReaderDB readerDB = new ReaderDB();
					readerDB.updateUserLibraryBooks(mContext, TimeBoundStart_1, Bookid, UserId);

			}else if(Status.equals("6")){
				String TimeBoundStart_6 = jsonobjectResultArray.getString("TimeBoundStart");
				AELUtil.log("Time Bound Start 1 "+ TimeBoundStart_6);
				ReaderDB readerDB = new ReaderDB();
				readerDB.updateUserLibraryBooks(mContext, TimeBoundStart_6, Bookid, UserId);

			}

		} catch (Exception e) {
			// This covers a null or malformed response and missing keys: nothing is stored and the
			// error is only printed.
			e.printStackTrace();
		}

	}

}
