/*
 * Loads the user's billing details from the server, shows them in an editable form and passes the
 * edited form on for saving. onCreate picks the book bean from Common, binds the views, locks the
 * country spinner and starts GetUserDetailsBillActivity. That task shows a blocking progress
 * dialog and fetches the details for the stored UserId in the background. On a success status it
 * fills the fields and loads the country list from ReaderDB, then stays alive as the Save button's
 * click listener and the spinner's selection listener. Save builds a JSON object from the fields
 * and hands it, with the bean, to SaveUserDetails when the network and server checks pass.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.minodex.lektz.asyntask.SaveUserDetails;
import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.bean.CountryDetails;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingDetailsActivity extends Activity {

	Button save;
	EditText email_editText, fname_editText, lname_editText, address_editText,
			city_editText, pincode_editText, phone_editText;
	TextView phone_code_editText;
	Spinner country_spinner;
	private BookDetailBean beanFromBookDetail;
	Button bBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.billing_details);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		try {
			// The bean from the book detail fragment takes priority and beanFromBook is the
			// fallback; Common.beanFromBook is cleared only on the catch path.
			if (Common.bookDetailFragmentBean != null)
				beanFromBookDetail = Common.bookDetailFragmentBean;
			else
				beanFromBookDetail = Common.beanFromBook;
		} catch (Exception e) {
			beanFromBookDetail = Common.beanFromBook;
			Common.beanFromBook = null;
		}

		email_editText = (EditText) findViewById(R.id.email_billdetails);
		fname_editText = (EditText) findViewById(R.id.first_name);
		lname_editText = (EditText) findViewById(R.id.last_name);
		address_editText = (EditText) findViewById(R.id.street_ddress);
		city_editText = (EditText) findViewById(R.id.city_billdetails);
		pincode_editText = (EditText) findViewById(R.id.pincode_billdetails);
		phone_editText = (EditText) findViewById(R.id.phone_billdetails);
		phone_code_editText = (TextView) findViewById(R.id.phone_code);
		save = (Button) findViewById(R.id.save_continue);
		bBack = (Button) findViewById(R.id.bBack);
		country_spinner = (Spinner) findViewById(R.id.country_billdetails);
		// The user cannot change the country, but the selection made in setAdapter still reaches
		// onItemSelected, which sets the phone code.
		country_spinner.setEnabled(false);

		bBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Started last, so every view bound above exists when onPostExecute fills it.
		new GetUserDetailsBillActivity().execute();
	}

	/**
	 * One instance both loads the data and later handles Save clicks and spinner selections. Its
	 * own view fields are assigned only on the success path in onPostExecute, and onClick reads
	 * them.
	 */
	public class GetUserDetailsBillActivity extends AsyncTask<String, Void, String>
			implements AdapterView.OnItemSelectedListener, View.OnClickListener {
		private ProgressDialog progressDialog;
		private Button saveAndContinueButton;
		private TextView codeEditText;
		private EditText emailEditText, fNameEditText, lNameEditText, addressEditText, cityEditText,
				pincodeEditText, phoneEditText;
		private ArrayAdapter<String> adapter;
		// Array list for spinner adapter
		private ArrayList<String> countryList;
		/**
		 * Set only by onItemSelected; it stays null until a selection event arrives.
		 */
		private String spinnerSelectedCountry;

		@Override
		protected void onPreExecute() {
			// showing progress dialog while doing background work
			super.onPreExecute();

			progressDialog = new ProgressDialog(BillingDetailsActivity.this);
			// Not cancelable, so the form cannot be used until the fetch ends; onPostExecute
			// dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// creating object for service handler
			int userId = AELUtil.getPreference(getApplicationContext(), "UserId", 0);
			System.out.println("UserID" + userId);
			LektzService lektzService = new LektzService(getApplicationContext());
			// Whatever getDetailsBilling returns goes to onPostExecute; a null result skips all
			// parsing there.
			return lektzService.getDetailsBilling("" + userId);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result != null) {
				try {
					// Each level is read with getString and parsed again, so Output, Result and
					// UserInfo can arrive either as nested objects or as JSON text.
					JSONObject jsonObject = new JSONObject(result);

					String outputJson = jsonObject.getString("Output");
					JSONObject jsonObjectOutput = new JSONObject(outputJson);
					String resultJson = jsonObjectOutput.getString("Result");
					JSONObject userResult = new JSONObject(resultJson);

					System.out.println("status" + userResult.getString("Status"));
					// Status is trimmed and compared without case; a status other than success or
					// error leaves the form empty and shows nothing.
					if (userResult.getString("Status").trim().equalsIgnoreCase("success")) {
						String userInfo = jsonObjectOutput.getString("UserInfo");
						JSONObject userInfoJson_Object = new JSONObject(userInfo);
						String email = userInfoJson_Object.getString("Email");
						String firstName = userInfoJson_Object.getString("FirstName");
						String lastName = userInfoJson_Object.getString("LastName");
						String address = userInfoJson_Object.getString("Address");
						String city = userInfoJson_Object.getString("City");
						String pincode = userInfoJson_Object.getString("Pincode");
						String countryEditText = userInfoJson_Object.getString("Country");
						// The value read for MobileCode is discarded, but a missing key still
						// throws JSONException. Any missing key in this block aborts the success
						// path before a single field is filled.
						userInfoJson_Object.getString("MobileCode").isEmpty();
						String phone = userInfoJson_Object.getString("Phone");

						// org.json turns a JSON null into the text "null"; for the phone that case
						// shows as an empty field.
						if (phone.equals("null"))
							phone = "";

						// Copies the activity's views into the task's fields, which onClick reads
						// later.
						saveAndContinueButton = save;
						fNameEditText = fname_editText;
						lNameEditText = lname_editText;
						cityEditText = city_editText;
						pincodeEditText = pincode_editText;
						phoneEditText = phone_editText;
						emailEditText = email_editText;
						addressEditText = address_editText;
						codeEditText = phone_code_editText;

						// Listeners are attached only here, so before a successful load, or after
						// an error status, Save does nothing.
						saveAndContinueButton.setOnClickListener(this);
						country_spinner.setOnItemSelectedListener(this);

						BillingDetailsActivity.this.email_editText.setText(email);
						BillingDetailsActivity.this.fname_editText.setText(firstName);
						BillingDetailsActivity.this.lname_editText.setText(lastName);
						BillingDetailsActivity.this.address_editText.setText(address);
						BillingDetailsActivity.this.city_editText.setText(city);
						BillingDetailsActivity.this.pincode_editText.setText(pincode);
						// Shown until a spinner selection replaces it with the chosen country's
						// calling code.
						BillingDetailsActivity.this.phone_code_editText.setText("+" + "91");
						BillingDetailsActivity.this.phone_editText.setText(phone);
						
						// Runs after every field is set, so the selection callback's phone code is
						// the last one written.
						setAdapter(country_spinner, countryEditText);
					} else if (userResult.getString("Status").trim().equalsIgnoreCase("error")) {

						new AlertDialog.Builder(BillingDetailsActivity.this)
								.setMessage(userResult.getString("ErrorMessage"))
								.setTitle("Error Message")
								.setNeutralButton(getResources().getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												// Finishing first means Back from StoreActivity does
												// not return to this form.
												finish();
												Intent intent = new Intent(BillingDetailsActivity.this,
														StoreActivity.class);
												startActivity(intent);

											}
										})
								.show();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The task has already finished by now, so this leaves the result unchanged; the
			// object keeps serving as the listeners attached above.
			this.cancel(true);
		}

		/** Setting spinner adapter values */
		private void setAdapter(Spinner spinnerName, String country) {
			ReaderDB db = new ReaderDB();
			countryList = new ArrayList<String>();
			ArrayList<CountryDetails> countryDatas = db.fetchCountryDetails(getApplicationContext());
			for (int i = 0; i < countryDatas.size(); i++) {
				countryList.add(countryDatas.get(i).getCountryName());
				countryDatas.get(i).getCallingCode();
			}
			Log.i("", "GUDBA 174 : " + countryList.size());

			adapter = new ArrayAdapter<String>(BillingDetailsActivity.this,
					android.R.layout.simple_spinner_dropdown_item, countryList);
			spinnerName.setAdapter(adapter);
			int spinnerPostion = adapter.getPosition(country);
			System.out.println("spinnerPostion" + spinnerPostion);
			spinnerName.setSelection(spinnerPostion);
		}

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int postion, long arg3) {

			// adapter is null until setAdapter runs, so selection events before that are ignored.
			if (adapter != null) {

				spinnerSelectedCountry = adapter.getItem(postion);
				ReaderDB db = new ReaderDB();
				ArrayList<CountryDetails> countryDatas = db.fetchCountryDetails(getApplicationContext());

				// Reads the country table again and takes the record at the adapter position. For
				// example, position 3 shows "+" followed by the fourth record's calling code.
				phone_code_editText.setText("+" + countryDatas.get(postion).getCallingCode());
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> adapter) {
		}

		@Override
		public void onClick(View view) {
			try {

				// Each value is the trimmed field text; the country comes from the last spinner
				// selection rather than from reading the spinner.
				JSONObject json = new JSONObject();
				json.put("Email", emailEditText.getText().toString().trim());
				json.put("FirstName", fNameEditText.getText().toString().trim());
				json.put("LastName", lNameEditText.getText().toString().trim());
				json.put("Address", addressEditText.getText().toString().trim());
				json.put("City", cityEditText.getText().toString().trim());
				// String.valueOf sends an unset selection as the text "null".
				json.put("Country", String.valueOf(spinnerSelectedCountry));
				json.put("Pincode", pincodeEditText.getText().toString().trim());
				json.put("MobileCode", codeEditText.getText().toString().trim());
				json.put("Phone", phoneEditText.getText().toString().trim());
				String jsonFormatString = json.toString();

				System.out.println("EUDA 262 formattedjson " + jsonFormatString);

				Context context = BillingDetailsActivity.this;
				// Both checks must pass, or only an alert is shown and nothing is sent. Any
				// exception thrown while building the JSON is printed and swallowed.
				if (AELUtil.isNetworkAvailable(context) && AELUtil.isServerActive()) {
						SaveUserDetails saveUserDetails = new SaveUserDetails(
								BillingDetailsActivity.this, jsonFormatString, beanFromBookDetail);
						saveUserDetails.execute();
				} else {
					AELUtil.showAlert(BillingDetailsActivity.this, "Device not connected to the internet.");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@SuppressWarnings("unused")
		private boolean checkValidation() {

			if (AELUtil.isEmpty(fNameEditText.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "Please Enter First Name", Toast.LENGTH_SHORT).show();
				fname_editText.setFocusable(true);
				((InputMethodManager) BillingDetailsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

				return false;
			} else if (AELUtil.isEmpty(lNameEditText.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "Please Enter Last Name", Toast.LENGTH_SHORT).show();
				lname_editText.setFocusable(true);
				((InputMethodManager) BillingDetailsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
				return false;
			} else if (AELUtil.isEmpty(addressEditText.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "Please Enter Address", Toast.LENGTH_SHORT).show();
				address_editText.setFocusable(true);
				((InputMethodManager) BillingDetailsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
				return false;
			} else if (AELUtil.isEmpty(cityEditText.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "Please Enter City", Toast.LENGTH_SHORT).show();
				city_editText.setFocusable(true);
				((InputMethodManager) BillingDetailsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
				return false;
			} else if ((country_spinner.getSelectedItem() != null) && (!(AELUtil.isEmpty(spinnerSelectedCountry)))
					&& (spinnerSelectedCountry != null)) {
				if (AELUtil.isEmpty(pincodeEditText.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "Please Enter Pincode", Toast.LENGTH_SHORT).show();
					pincode_editText.setFocusable(true);
					((InputMethodManager) BillingDetailsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
					return false;
				} else if (AELUtil.isEmpty(codeEditText.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "Please Enter Code Number", Toast.LENGTH_SHORT).show();
					phone_code_editText.setFocusable(true);
					((InputMethodManager) BillingDetailsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
					return false;
				} else if (AELUtil.isEmpty(phoneEditText.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "Please Enter Phone Number", Toast.LENGTH_SHORT).show();
					phone_editText.setFocusable(true);
					((InputMethodManager) BillingDetailsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
					return false;
				} else
					return true;
			} else {
				return true;
			}
		}

		public String requote(String jsonString) {
			return jsonString.replace('\'', '\"');
		}

		private class MyFocusChangeListener implements View.OnFocusChangeListener {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// hide the keyboard when the pincode field loses focus
				if (v.getId() == R.id.pincode_billdetails && hasFocus == false) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}
}
