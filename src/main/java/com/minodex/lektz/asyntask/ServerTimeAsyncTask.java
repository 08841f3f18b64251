/*
 * Fetches the server time in the background and stores it locally once the reply reports success.
 * doInBackground keeps the raw reply in a field. onPostExecute then unwraps that reply on the UI
 * thread and passes the "Time" value to ReaderDB.insertserverDate.
 */
package com.minodex.lektz.asyntask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;

import org.json.JSONObject;

public class ServerTimeAsyncTask extends AsyncTask<Void, Void, Void> {

	private Context mContext;
	SharedPreferences sharedPreferences;
private String strFullJsonResponse;

	public ServerTimeAsyncTask(Context context) {

		this.mContext = context;
		sharedPreferences=AELUtil.getSharedPrefrenceInstance(mContext);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Void doInBackground(Void... params) {

		// get the Json response from here
		LektzService lektzServiceURL = new LektzService(mContext);
		strFullJsonResponse = lektzServiceURL.getServerTimeServicesApiCall();
		AELUtil.log("ServerTimebg"+strFullJsonResponse);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		try {

			AELUtil.log("ServerTimebg json response"+strFullJsonResponse);

			// Output and Result are read with getString and parsed again, which works whether the
			// server nests them as JSON text or as objects. A null or malformed reply throws here
			// and is only printed, so nothing is stored.
			JSONObject json = new JSONObject(strFullJsonResponse);

			String strOutputJsonResposne = json.getString("Output");

			JSONObject jsonObject = new JSONObject(strOutputJsonResposne);

			String resultJsonResposne = jsonObject.getString("Result");
			JSONObject resultObject = new JSONObject(resultJsonResposne);

			String status = resultObject.getString("Status");
			if(status.equalsIgnoreCase("success"))
			{

				// Server is read from the Output object, where it sits beside Result rather than
				// inside it.
				String ServerTime = jsonObject.getString("Server");
				JSONObject ServerTimeobject = new JSONObject(ServerTime);

				String mSTime = ServerTimeobject.getString("Time");
				
				new ReaderDB().insertserverDate(mContext, mSTime);
			}
		} catch (Exception e) {

			e.printStackTrace();
			

		}
	}

}
