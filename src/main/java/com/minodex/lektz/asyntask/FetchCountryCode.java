/*
 * Fetches the country list from LektzService in the background and stores each country in ReaderDB
 * on the UI thread. Rows are written only when the nested Result status is "success"; a null
 * result leaves the database untouched, and a JSON error stops the parse and is logged.
 */
package com.minodex.lektz.asyntask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.minodex.lektz.bean.CountryDetails;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.net.LektzService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCountryCode extends AsyncTask<String, Void, String> {
	private Context context;

	public FetchCountryCode(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... uri) {
		// A null return from the service skips all parsing in onPostExecute.
		String getJsonResults = new LektzService(context).getCountryCode();
		System.out.println("getJsonResults " + getJsonResults);
		return getJsonResults;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			ReaderDB reader = new ReaderDB();
			try {
				// The reply is nested: "output" holds JSON text containing "Result", with its own
				// "status", and a "Country" array.
				JSONObject rootObj = new JSONObject(result);
				String OutputStr = rootObj.getString("output");
				JSONObject OutputObj = new JSONObject(OutputStr);
				String ResultStr = OutputObj.getString("Result");
				JSONObject ResultObj = new JSONObject(ResultStr);
				String status = ResultObj.getString("status");
				if (status.equalsIgnoreCase("success")) {

					String country_details = OutputObj.getString("Country");
					JSONArray jObj = new JSONArray(country_details);
					// Each entry's code, id, name and calling_code become one row; a missing key
					// aborts the remaining entries, and the rows before it stay stored.
					for (int i = 0; i < jObj.length(); i++) {
						JSONObject object = jObj.getJSONObject(i);
						
						reader.addCountryDetails(
								context,
								new CountryDetails(object.getString("code"),
										object.getString("id"), object
												.getString("name"), object
												.getString("calling_code")));

					}

				}

			} catch (JSONException e) {
				Log.w("warning", "" + "warning 69 " + e.getLocalizedMessage());

				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

}
