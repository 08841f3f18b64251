/*
 * Posts a JSON string for the signed-in user to the server, then opens the order summary screen.
 * onPreExecute shows a progress dialog that cannot be cancelled. doInBackground reads the stored
 * user id and calls LektzService.saveAndContinue. onPostExecute then starts OrderSummaryActivity
 * and closes the dialog.
 */
package com.minodex.lektz.asyntask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.minodex.lektz.activity.OrderSummaryActivity;
import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;

/**
 *Background async task that saves the user details and opens the order summary.
 *
 */
public class SaveUserDetails extends AsyncTask<String, Void, String> {
	private Activity context;
	private BookDetailBean bean;
	private String jsonStruct;
	private ProgressDialog progressDialog;

	public SaveUserDetails(Activity context, String strJson, BookDetailBean bean) {
		this.context=context;
		this.jsonStruct = strJson;
		this.bean = bean;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		// The id defaults to 0 when no "UserId" preference is stored, and it is sent as its
		// decimal string, e.g. 42 becomes "42".
		int userId  = AELUtil.getPreference(context, "UserId", 0);
		String response = null;
		LektzService service =new LektzService(context);
		response = service.saveAndContinue(Integer.toString(userId), jsonStruct);
		System.out.println("getJsonSaveAndContinue"+response);
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		createWalletDialog();
	}

	private void createWalletDialog() {
		// The Intent is built from the application context but started through the Activity, so no
		// new-task flag is needed.
		Intent orderSummary = new Intent(context.getApplicationContext(),OrderSummaryActivity.class);
		context.startActivity(orderSummary);
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
			cancel(true);
		}
	}

}
