/*
 * Sends a sign-up request for an email address and shows the outcome in an alert. The constructor
 * already shows the loading dialog, so the task must be built on the UI thread. doInBackground
 * keeps the raw reply in a field. onPostExecute unwraps Output, then Result, and maps the status
 * to a message.
 */
package com.minodex.lektz.asyntask;

import minodex.lektzlite.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;

import org.json.JSONObject;

public class SignUpAsyncTask extends AsyncTask<Void, Void, Void>
{

	private Context mContext;
	private String strFullJsonResponse;
	private String activationresult;
	private String emailid;
     ProgressDialog progressDialog;

	public SignUpAsyncTask(Context context,String emailid)
	{

		this.mContext = context;
		this.emailid = emailid;
		progressDialog=new ProgressDialog(mContext);
		// This dialog replaces the one created just above and is on screen from construction,
		// before execute is called.
		progressDialog=ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.loading));
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
	}

	@Override
	protected Void doInBackground(Void... params)
	{

		// get the Json response from here
		LektzService lektzService = new LektzService(mContext);
		strFullJsonResponse = lektzService.SignUpServiceApiCall(emailid);

		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);

		try
		{

			/** The output json response **/
			JSONObject json = new JSONObject(strFullJsonResponse);
			
			AELUtil.log("The JSON response value in forget password"+json);

			/** This is for the inner Json response **/
			String strOutputJsonResposne = json.getString("Output");
			JSONObject jsonObject = new JSONObject(strOutputJsonResposne);

			/** This is the result json response **/
			String resultJsonResposne = jsonObject.getString("Result");
			JSONObject resultObject = new JSONObject(resultJsonResposne);

			String status = resultObject.getString("Status");
			if("success".equalsIgnoreCase(status))
			{
				
				activationresult ="An Email has been sent to your Mailbox. Please check your email.";
				AELUtil.showAlert(mContext, activationresult);
			}
			else
			{
				// Two known server messages are reworded for the user, and any other ErrorMessage
				// is shown unchanged. A missing ErrorMessage throws into the catch, which shows
				// the unable-to-connect text instead.
				activationresult=resultObject.getString("ErrorMessage");
				if(activationresult.equalsIgnoreCase("Please check your email"))
				{
					activationresult ="Please provide valid Email ID.";
				}
				else if(activationresult.equalsIgnoreCase("Already registered"))
				{
					activationresult="This Email is already registered. Please login to access your account.";
				}
				AELUtil.showAlert(mContext,activationresult);
			}
		}
		catch (Exception e)
		{

			e.printStackTrace();
			AELUtil.showAlert(mContext, mContext.getResources().getString(R.string.unabletoconnect));

		}
		
		// Placed after the try/catch so the dialog closes on success, on failure and on parse
		// errors alike.
		if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}
	
	
}
