/*
 * Loads feedback natures once on creation, refetches the types each time a nature is picked, and
 * posts the chosen ids with the typed message. The four lists are shared between the spinner
 * adapters and the AsyncTask callbacks. Those callbacks run on the UI thread, where they clear and
 * refill a pair of lists and then notify its adapter. Submitting reads only the current spinner
 * positions and lists, so it needs no other state.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.FindDevice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a complaint or suggestion with the server. The natures of feedback come from
 * NatureComplaints; choosing one loads its types from TypesComplaints (feedbackId = the nature's
 * Id). Submit sends RegisterComplaint with JsonData
 * {"userId","email","natureId","typeId","message","deviceName","appVersion"}.
 * Both lists are read from Output.NatureInfo[] / Output.TypeInfo[] as {Id, Name}, after
 * Output.Result.Status is "success". MainActivity finishes itself before opening this screen, so
 * leaving it starts a fresh MainActivity.
 */
public class FeedbackActivity extends Activity {

	private Spinner spNature, spType;
	private EditText etMessage;
	private Button bSubmit, bBack;

	/**
	 * Each pair of lists is kept parallel: index i of the ids belongs to index i of the names
	 * shown in the spinner, so a spinner position maps straight to an id.
	 */
	private ArrayList<String> natureIds = new ArrayList<String>();
	private ArrayList<String> natureNames = new ArrayList<String>();
	private ArrayList<String> typeIds = new ArrayList<String>();
	private ArrayList<String> typeNames = new ArrayList<String>();
	/**
	 * Both adapters are built over these same name lists, so refreshing a spinner means changing
	 * its list and then calling notifyDataSetChanged.
	 */
	private ArrayAdapter<String> natureAdapter, typeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		spNature = (Spinner) findViewById(R.id.spFeedbackNature);
		spType = (Spinner) findViewById(R.id.spFeedbackType);
		etMessage = (EditText) findViewById(R.id.etFeedbackMessage);
		bSubmit = (Button) findViewById(R.id.bFeedbackSubmit);
		bBack = (Button) findViewById(R.id.bBack);

		natureAdapter = new ArrayAdapter<String>(getThis(), android.R.layout.simple_spinner_item, natureNames);
		natureAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spNature.setAdapter(natureAdapter);
		typeAdapter = new ArrayAdapter<String>(getThis(), android.R.layout.simple_spinner_item, typeNames);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spType.setAdapter(typeAdapter);

		bBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeFeedback();
			}
		});

		spNature.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The types always belong to the nature currently shown.
				typeIds.clear();
				typeNames.clear();
				typeAdapter.notifyDataSetChanged();
				// The position indexes natureIds because each nature's id and name were added at
				// the same index.
				new FeedbackTypeAsyncTask(getThis(), natureIds.get(position)).execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		bSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bounds check rejects position -1 from an empty spinner and stale positions.
				// For example, while a type fetch is pending typeIds.size() is 0, so any type
				// position fails and the alert is shown.
				int nature = spNature.getSelectedItemPosition();
				int type = spType.getSelectedItemPosition();
				// Trimming makes a message of only spaces count as empty: "   " becomes length 0
				// and is rejected.
				String message = etMessage.getText().toString().trim();
				if (nature < 0 || nature >= natureIds.size() || type < 0 || type >= typeIds.size()
						|| message.length() == 0) {
					AELUtil.showAlert(getThis(), getResources().getString(R.string.feedback_empty));
					return;
				}
				try {
					JSONObject feedback = new JSONObject();
					// The UserId preference defaults to 0 and is turned into text, so 42 is sent
					// as "42" and a missing user as "0".
					feedback.put("userId", "" + AELUtil.getPreference(getThis(), "UserId", 0));
					feedback.put("email", AELUtil.getPreference(getThis(), "Username", ""));
					feedback.put("natureId", natureIds.get(nature));
					feedback.put("typeId", typeIds.get(type));
					feedback.put("message", message);
					feedback.put("deviceName", new FindDevice(getThis()).getDeviceName());
					feedback.put("appVersion", getResources().getString(R.string.versionname));
					new RegisterFeedbackAsyncTask(getThis(), feedback.toString()).execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// The nature fetch starts only after the selection listener is attached, so the first
		// selection made when its results arrive triggers a type fetch.
		new FeedbackNatureAsyncTask(getThis()).execute();
	}

	@Override
	public void onBackPressed() {
		closeFeedback();
	}

	/**
	 * The back button and the system back key both come here, so leaving always finishes this
	 * screen and opens MainActivity.
	 */
	private void closeFeedback() {
		finish();
		startActivity(new Intent(getThis(), MainActivity.class));
	}

	private FeedbackActivity getThis() {
		return FeedbackActivity.this;
	}

	/**
	 * Returns the Output object of a reply once its Result.Status is "success"; otherwise throws.
	 */
	private static JSONObject successOutput(String reply) throws JSONException {
		// A null or non-JSON reply throws here, and the callers catch any Exception.
		JSONObject json = new JSONObject(reply);
		// Reading Output and Result with getString and parsing again accepts each of them either
		// as a nested object or as a string holding JSON text.
		JSONObject objOutput = new JSONObject(json.getString("Output"));
		JSONObject objResult = new JSONObject(objOutput.getString("Result"));
		// The comparison ignores case, so "Success" passes. Any other status becomes a
		// JSONException, so callers treat it like a malformed reply.
		if (!"success".equalsIgnoreCase(objResult.getString("Status"))) {
			throw new JSONException("Status " + objResult.getString("Status"));
		}
		return objOutput;
	}

	private static void readIdNames(JSONArray array, ArrayList<String> ids, ArrayList<String> names)
			throws JSONException {
		// Items are appended to the given lists without clearing them first; both callers clear
		// the lists before calling.
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			ids.add(item.getString("Id"));
			names.add(item.getString("Name"));
		}
	}

	public class FeedbackNatureAsyncTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		String result;
		Context thisContext;

		public FeedbackNatureAsyncTask(Context thisContext) {
			this.thisContext = thisContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The nature load shows a blocking progress dialog. The type task has none, so
			// switching natures shows no dialog.
			dialog = ProgressDialog.show(thisContext, "", thisContext.getResources().getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			result = new LektzService(thisContext).getFeedNatureServicesApiCall();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Clearing before parsing means a failed load leaves the nature spinner empty rather
			// than stale, and submit's bounds check then rejects it.
			natureIds.clear();
			natureNames.clear();
			try {
				JSONObject objOutput = successOutput(result);
				readIdNames(new JSONArray(objOutput.getString("NatureInfo")), natureIds, natureNames);
			} catch (Exception e) {
				e.printStackTrace();
				AELUtil.showAlert(thisContext, thisContext.getResources().getString(R.string.servererror));
			}
			// Filling the list selects the first nature, which loads its types.
			natureAdapter.notifyDataSetChanged();
		}
	}

	public class FeedbackTypeAsyncTask extends AsyncTask<Void, Void, Void> {

		String result;
		String feedbackId;
		Context thisContext;

		public FeedbackTypeAsyncTask(Context thisContext, String feedbackId) {
			this.thisContext = thisContext;
			this.feedbackId = feedbackId;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			result = new LektzService(thisContext).getFeedBackType(feedbackId);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Clearing again here drops any types that were added after the selection listener's
			// own clear.
			typeIds.clear();
			typeNames.clear();
			try {
				JSONObject objOutput = successOutput(result);
				readIdNames(new JSONArray(objOutput.getString("TypeInfo")), typeIds, typeNames);
			} catch (Exception e) {
				e.printStackTrace();
				AELUtil.showAlert(thisContext, thisContext.getResources().getString(R.string.servererror));
			}
			// On failure the type list stays empty, so submitting shows the feedback_empty alert
			// until a later load succeeds.
			typeAdapter.notifyDataSetChanged();
		}
	}

	public class RegisterFeedbackAsyncTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		String result;
		String feedback;
		Context thisContext;

		public RegisterFeedbackAsyncTask(Context thisContext, String feedback) {
			this.thisContext = thisContext;
			this.feedback = feedback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(thisContext, "", thisContext.getResources().getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The JSON text built in the submit handler is passed through unchanged as this task's
			// payload.
			result = new LektzService(thisContext).postFeedBackType(feedback);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				// The status is read here rather than through successOutput, so a non-success
				// reply can still show the server's own ErrorMessage.
				JSONObject objOutput = new JSONObject(new JSONObject(result).getString("Output"));
				JSONObject objResult = new JSONObject(objOutput.getString("Result"));
				if ("success".equalsIgnoreCase(objResult.getString("Status"))) {
					// The message is cleared only on success, so after a failure the same text
					// stays in place and can be sent again.
					etMessage.setText("");
					AELUtil.showAlert(thisContext, thisContext.getResources().getString(R.string.feedback_sent));
				} else {
					// optString returns "" when ErrorMessage is absent, and that empty value falls
					// back to the generic servererror text.
					String error = objResult.optString("ErrorMessage");
					AELUtil.showAlert(thisContext, error.length() > 0 ? error
							: thisContext.getResources().getString(R.string.servererror));
				}
			} catch (Exception e) {
				// Covers a null reply (no connection) as well as one that is not JSON.
				e.printStackTrace();
				AELUtil.showAlert(thisContext, thisContext.getResources().getString(R.string.servererror));
			}
		}
	}
}
