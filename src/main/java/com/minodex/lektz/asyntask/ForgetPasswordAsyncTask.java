/*
 * Sends a forgot-password request for one email address off the UI thread and reports the result
 * in an alert. The loading dialog is shown by the constructor. doInBackground only stores the raw
 * server reply. onPostExecute parses Output, then Result, then Status, shows a success or
 * invalid-email message, and then dismisses the dialog.
 */
package com.minodex.lektz.asyntask;

import minodex.lektzlite.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;

import org.json.JSONObject;

public class ForgetPasswordAsyncTask extends AsyncTask<Void, Void, Void> {
	
	private Context mContext;
	private String emailid,activationresult,strFullJsonResponse;
	ProgressDialog progressDialog;
	
	public ForgetPasswordAsyncTask(Context mContext, String emailid){
		this.mContext = mContext;
		this.emailid = emailid;
		progressDialog = new ProgressDialog(mContext);
		// The dialog appears as soon as the task is constructed, before execute() is called; it
		// replaces the instance created on the previous line.
		progressDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.loading));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Only the raw reply is kept here; parsing and alerts wait for onPostExecute on the UI
		// thread.
		strFullJsonResponse=new LektzService(mContext).ForgetPasswordService(emailid);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			JSONObject activation = new JSONObject(strFullJsonResponse);
			AELUtil.log("The JSON response value in forget password"+activation);
			 String strOutput = activation.getString("Output");
			 
			 // Each nesting level is read as a string and parsed again as a new JSONObject.
			 JSONObject objOutput = new JSONObject(strOutput);
			 String strResult = objOutput.getString("Result");
				JSONObject objResult = new JSONObject(strResult);
				String status = objResult.getString("Status");
				// Any status other than "success" (case ignored) shows the generic invalid-email
				// text.
				if("success".equalsIgnoreCase(status))
				{
					activationresult="An Email has been sent to your Mailbox. Please check your email.";
					AELUtil.showAlert(mContext,activationresult);
				}else
				{
					String error=objResult.optString("ErrorMessage");
					activationresult="Please provide valid Email ID.";
					AELUtil.showAlert(mContext,activationresult);
				}
				 
			
		} catch (Exception e) {
			e.printStackTrace();
			// A null reply, malformed JSON or a missing key all end up here and show the
			// unable-to-connect message.
			AELUtil.showAlert(mContext, mContext.getResources().getString(R.string.unabletoconnect));
		}
		
		// Reached after both the success and the failure paths, so the dialog is dismissed
		// whichever alert was shown.
		if(progressDialog != null)
			progressDialog.dismiss();
	}

}
