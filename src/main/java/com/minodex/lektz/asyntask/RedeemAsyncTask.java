/*
 * Sends an activation-code redemption request on a background thread and shows the server's
 * message in an alert. onPreExecute resets activationstatus and shows a progress dialog, and
 * doInBackground stores the raw reply in strFullJsonResponse. onPostExecute unwraps the nested
 * "Output" and "Result" JSON strings and reads "ErrorMessage" from the result for a success status
 * and for any other status. Both branches of the final check show the alert and dismiss the
 * dialog.
 */
package com.minodex.lektz.asyntask;

import minodex.lektzlite.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.FindDevice;
import com.minodex.lektz.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class RedeemAsyncTask extends AsyncTask<Void, Void, Void> {

	private Context mContext;
	private ProgressDialog mDialog;
	private Cursor c;
	private Bitmap mIcon11;

	ArrayList<String> bundle_idlist;
	ArrayList<String> bundle_titlelist;
	ArrayList<String> duplicatebundle_idlist;
	ArrayList<String> duplicatebundle_titlelist;
	HashMap<String, ArrayList<String>> hash_bundle;
	private String exist;
	/**
	 * Raw reply passed from doInBackground to onPostExecute; AsyncTask runs the second only after
	 * the first returns.
	 */
	private String strFullJsonResponse;
	private String bundle_id, bundle_title, title, thumnailurl, description,
			author, Bookid;

	/**
	 * Text shown in the alert; stays null if parsing throws before "ErrorMessage" is read.
	 */
	String activationresult;
	boolean activationstatus = false;
	private String ActivationCode;
	private String Ipin;
	private String UserId;
	private String Ip;

	/**
	 * Converts a dp value to pixels using the display metrics; for example, 10 dp at a density of
	 * 2.0 gives 20 px.
	 */
	public static float dipToPixels(Context mContext, float dipValue) {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
				metrics);
	}

	DBHelper db;

	FindDevice findDevice;
	ImageLoader imageLoader;

	public RedeemAsyncTask(Context _mContext, ArrayList<Object> list,
			String ActivationCode, String Ipin, String UserId, String Ip) {
		mContext = _mContext;
		findDevice = new FindDevice(mContext);
		this.ActivationCode = ActivationCode;
		this.Ipin = Ipin;
		this.UserId = UserId;
		this.Ip = Ip;
		imageLoader = new ImageLoader(mContext);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activationstatus = false;
		mDialog = ProgressDialog.show(mContext, "", mContext.getResources()
				.getString(R.string.loading));
	}

	@Override
	protected Void doInBackground(Void... params) {
		AELUtil.getSharedPrefrenceInstance(mContext).getInt("UserId", 0);

		LektzService service = new LektzService(mContext);
		// Sends the four values given to the constructor unchanged.
		strFullJsonResponse = service.RedeemAsync(ActivationCode, Ipin, UserId,
				Ip);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		JSONObject jsonobject;

		try {
			jsonobject = new JSONObject(strFullJsonResponse);
			System.out.println("The Value of jsonobject" + strFullJsonResponse);

			String getJsonObject = jsonobject.getString("Output");
			JSONObject jsonoutput = new JSONObject(getJsonObject);
			String RedeemresultOutputStr = jsonoutput.getString("Result");

			JSONObject jsonresult = new JSONObject(RedeemresultOutputStr);
			String status = jsonresult.getString("Status");
			if (status.equalsIgnoreCase("success")) {

				// The server's "ErrorMessage" field is the message shown, even on success.
				activationresult = jsonresult.getString("ErrorMessage");
				AELUtil.log("Test Success Check");

			} else {
				activationstatus = false;
				activationresult = jsonresult.getString("ErrorMessage");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Parse errors are only printed, so this block still runs and the dialog is still
		// dismissed.
		if (activationstatus) {
			AELUtil.showAlert(mContext, activationresult);
			if (mDialog.isShowing())
				mDialog.dismiss();

		} else {
			AELUtil.showAlert(mContext, activationresult);

			if (mDialog.isShowing())
				mDialog.dismiss();

		}
	}
}
