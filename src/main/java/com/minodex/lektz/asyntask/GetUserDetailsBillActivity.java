/*
 * Loads the signed-in user's billing details into a form dialog and checks the form when its save
 * button is pressed. onPreExecute shows a blocking progress dialog, and doInBackground requests
 * the details with the stored "UserId" preference. onPostExecute unwraps the nested JSON reply. On
 * a success status it looks up the dialog's views, caches them in fields, registers itself as the
 * click and spinner listener, and fills the country spinner from the local database. The field
 * references exist only after a success reply, so onClick and checkValidation depend on that path
 * having run first. Spinner choices are kept in spinnerSelectedCountry and used when the save
 * button builds its payload.
 */
package com.minodex.lektz.asyntask;

import minodex.lektzlite.R;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.bean.CountryDetails;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDetailsBillActivity extends
		AsyncTask<String, Void, String> implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {

	private EditText fNameEditText;
	private EditText lNameEditText;
	private EditText cityEditText;
	private EditText pincodeEditText;
	private EditText phoneEditText;
	private EditText emailEditText;
	private EditText addressEditText;
	private EditText codeEditText;
	private ProgressDialog progressDialog;
	/**
	 * Country names in database order; rebuilt on each setAdapter call.
	 */
	private ArrayList<String> countryList;
	/**
	 * Null until onItemSelected runs; it is concatenated into the save payload as it is.
	 */
	private String spinnerSelectedCountry;
	private ArrayAdapter<String> adapter;
	private Button saveAndContinueButton;
	private Context context;
	private BookDetailBean bean;

	public GetUserDetailsBillActivity(Dialog customDialog, Context context,
			BookDetailBean bean) {
		this.customDialog = customDialog;
		this.context = context;
		this.bean = bean;
	}

	/**
	 * Dialog holding the billing form; every view lookup in onPostExecute goes through it.
	 */
	private Dialog customDialog;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Not cancelable, so the user cannot close it while the request runs; onPostExecute
		// dismisses it before parsing.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {

		// Falls back to 0 when no "UserId" preference is stored; the number is sent as its decimal
		// string, e.g. 0 becomes "0".
		int UserID = AELUtil.getPreference(context, "UserId", 0);
		System.out.println("UserID" + UserID);
		String getJsonResults = new LektzService(context)
				.getDetailsBilling(Integer.toString(UserID));
		System.out.println("getJsonResults" + getJsonResults);
		return getJsonResults;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		// A null reply skips all parsing and leaves the form unfilled.
		if (result != null) {
			try {
				JSONObject responseObject = new JSONObject(result);
				String output = responseObject.getString("Output");
				final JSONObject outputObject = new JSONObject(output);
				String results = outputObject.getString("Result");
				JSONObject resultObject = new JSONObject(results);
				String status = resultObject.getString("Status");
				System.out.println("status" + status);
				// The status is trimmed before the case-insensitive check, so " Success " also
				// matches.
				if (status.trim().equalsIgnoreCase("success")) {
					// "UserInfo" sits in the Output object next to "Result" and is itself a JSON
					// string that is parsed again.
					String userInfo = outputObject.getString("UserInfo");
					JSONObject userInfoObject = new JSONObject(userInfo);

					String email = userInfoObject.getString("Email");
					String firstName = userInfoObject.getString("FirstName");
					String lastName = userInfoObject.getString("LastName");
					String address = userInfoObject.getString("Address");
					String city = userInfoObject.getString("City");
					String pincode = userInfoObject.getString("Pincode");
					String phone = userInfoObject.getString("Phone");
					String mobileCode = userInfoObject.getString("MobileCode");

					EditText email_billdetails = (EditText) customDialog
							.findViewById(R.id.email_billdetails);
					EditText first_Name = (EditText) customDialog
							.findViewById(R.id.first_name);
					EditText last_Name = (EditText) customDialog
							.findViewById(R.id.last_name);
					EditText street_ddress = (EditText) customDialog
							.findViewById(R.id.street_ddress);
					EditText city_billdetails = (EditText) customDialog
							.findViewById(R.id.city_billdetails);
					Spinner country_billdetails = (Spinner) customDialog
							.findViewById(R.id.country_billdetails);
					EditText pincode_billdetails = (EditText) customDialog
							.findViewById(R.id.pincode_billdetails);
					EditText phone_billdetails = (EditText) customDialog
							.findViewById(R.id.phone_billdetails);
					EditText phone_code = (EditText) customDialog
							.findViewById(R.id.phone_code);
					saveAndContinueButton = (Button) customDialog
							.findViewById(R.id.save_continue);

					// checkValidation and onClick read these fields later; only this success
					// branch assigns them.
					fNameEditText = first_Name;
					lNameEditText = last_Name;
					cityEditText = city_billdetails;
					pincodeEditText = pincode_billdetails;
					phoneEditText = phone_billdetails;
					emailEditText = email_billdetails;
					addressEditText = street_ddress;
					codeEditText = phone_code;
					// Both listeners are registered before the spinner gets its items, so
					// selections on the filled spinner are recorded.
					saveAndContinueButton.setOnClickListener(this);
					country_billdetails.setOnItemSelectedListener(this);

					email_billdetails.setText(email);
					first_Name.setText(firstName);
					last_Name.setText(lastName);
					street_ddress.setText(address);
					city_billdetails.setText(city);
					pincode_billdetails.setText(pincode);
					phone_billdetails.setText(phone);
					phone_code.setText(mobileCode);

					setAdapter(country_billdetails);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Marks the task cancelled once the reply has been handled, whether or not parsing
		// succeeded; JSONException is the only exception caught above.
		this.cancel(true);

	}

	private void setAdapter(Spinner country) {
		// Builds the spinner items from ReaderDB.fetchCountryDetails, keeping only each country's
		// name in the order returned.
		ReaderDB readerdb = new ReaderDB();
		countryList = new ArrayList<String>();

		ArrayList<CountryDetails> countryDetail = readerdb
				.fetchCountryDetails(context);

		for (int i = 0; i < countryDetail.size(); i++) {
			countryList.add(countryDetail.get(i).getCountryName());

		}
		Log.i("", "GUDBA 174 : " + countryList.size());
		adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, countryList);
		country.setAdapter(adapter);

	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int flag, long id) {
		// adapter is null until setAdapter has run; flag is the selected position, so
		// getItem(flag) gives that country's name.
		if (adapter != null) {
			spinnerSelectedCountry = adapter.getItem(flag);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onClick(View v) {
		// The payload is built only when every required field passes checkValidation.
		if (checkValidation()) {

			// Values are trimmed and wrapped in single quotes here; requote below turns those
			// quotes into double quotes.
			String saveUserDetails =

			"{" + "'Email': '"
					+ emailEditText.getText().toString().trim() + "',"
					+ "'FirstName': '"
					+ fNameEditText.getText().toString().trim() + "',"
					+ "'LastName': '"
					+ lNameEditText.getText().toString().trim() + "',"
					+ "'Address': '"
					+ addressEditText.getText().toString().trim() + "','City': '"
					+ cityEditText.getText().toString().trim()
					+ "'," + " 'Country':'" + spinnerSelectedCountry + "',"
					+ "'Pincode': '"
					+ pincodeEditText.getText().toString().trim() + "',"
					+ "'MobileCode': '"
					+ codeEditText.getText().toString().trim() + "',"
					+ "'Phone': '" + phoneEditText.getText().toString().trim()
					+ "'" + "}";

			String formattedjson = saveUserDetails;
			System.out.println("formattedjson" + requote(formattedjson));
			System.out.println("beanbookSaveUserDetails" + bean.getCurrency());

		}

	}

	/**
	 * Checks the fields in a fixed order and stops at the first empty one with a single toast;
	 * email and country are not checked. For example, a blank first name and a blank last name
	 * show only "Please Enter First Name".
	 */
	private boolean checkValidation() {

		if (AELUtil.isEmpty(fNameEditText.getText().toString().trim())) {
			Toast.makeText(context, "Please Enter First Name",
					Toast.LENGTH_SHORT).show();
			return false;

		}

		if (AELUtil.isEmpty(lNameEditText.getText().toString().trim())) {
			Toast.makeText(context, "Please Enter Last Name", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		if (AELUtil.isEmpty(addressEditText.getText().toString().trim())) {
			Toast.makeText(context, "Please Enter Address", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		if (AELUtil.isEmpty(cityEditText.getText().toString().trim())) {
			Toast.makeText(context, "Please Enter City", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		if (AELUtil.isEmpty(pincodeEditText.getText().toString().trim())) {
			Toast.makeText(context, "Please Enter Pincode", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		if (AELUtil.isEmpty(codeEditText.getText().toString().trim())) {
			Toast.makeText(context, "Please Enter Code Number",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (AELUtil.isEmpty(phoneEditText.getText().toString().trim())) {
			Toast.makeText(context, "Please Enter Phone Number",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;

	}

	/**
	 * Replaces every single quote with a double quote; for example, {'A': 'b'} becomes {"A": "b"}.
	 */
	public static String requote(String string) {
		return string.replace('\'', '\"');
	}
}
