/*
 * Uploads the current book's bookmarks and notes to the server, then closes the calling Activity.
 * doInBackground gets bookmark JSON from ReaderDB, passes it to getAddNotesData and posts the
 * result. onPostExecute dismisses the sync dialog and checks the reply.
 */
package com.minodex.lektz.asyntask;

import minodex.lektzlite.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;

import org.json.JSONObject;

/**
 * This class will send data (Addnotes and addbookmarks) to server.
 */

public class SyncDataWithServerAsyncTask extends	AsyncTask<Void, Void, Void> 
{
	Context mContext;
	SharedPreferences preferences;
	String response;
	ProgressDialog pdSync;
	
	public SyncDataWithServerAsyncTask(Context context) {
		mContext = context;
		preferences=AELUtil.getSharedPrefrenceInstance(mContext);
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		pdSync = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.sync));
	}
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		ReaderDB db = new ReaderDB();
		// Missing preferences fall back to an empty book id and a user id of 0.
		JSONObject outerJsonObject = db.getBookmarkData(mContext, preferences.getString("bookid","" ), preferences.getInt("UserId", 0));
		JSONObject jsonFullJSON = db.getAddNotesData(mContext, preferences.getString("bookid","" ),outerJsonObject);
		
		LektzService lserv = new LektzService(mContext);
		
		response = lserv.DataSyncWithServer(jsonFullJSON.toString());
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (pdSync.isShowing()) {
			pdSync.dismiss();
		}
		// A null reply skips the finish, so the Activity stays open after the dialog closes.
		if (response != null)
		{
			try {
				JSONObject jsonObject = new JSONObject(response);
				// Keys here are lowercase "output" and "status". JSON lookups are case-sensitive,
				// so a reply in any other casing lands in the catch, which also finishes the
				// Activity. The context must be an Activity for these casts.
				JSONObject json = new JSONObject(jsonObject.getString("output"));
				JSONObject resultJson = new JSONObject(json.getString("Result"));
				if ("success".equalsIgnoreCase(resultJson.getString("status"))) 
				{
				((Activity)mContext).finish();
				
				} else {
						((Activity)mContext).finish();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				((Activity)mContext).finish();
			}
		}
	}
}
