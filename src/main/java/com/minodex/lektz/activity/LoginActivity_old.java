/*
 * Shows a login form and, when the id is a valid email, the password is non-empty and the device
 * is online, runs LoginAsyncTask. That task calls the login service off the main thread, saves the
 * username and user id as preferences, and on a "success" status starts GetBooksDataAsyncTask. A
 * forgot-password link opens a dialog that checks an email and starts ForgetPasswordAsyncTask. A
 * rejected input or a failed login re-enables the login button, clears the password and shows
 * tvLoginError, and typing in either field hides that error again. The back button and the system
 * back key both finish the activity and start MainActivity.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minodex.lektz.asyntask.ForgetPasswordAsyncTask;
import com.minodex.lektz.asyntask.GetBooksDataAsyncTask;
import com.minodex.lektz.external.NetworkStatus;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity_old extends Activity {

	private Button bBack, bLogin, bsignUp, bCancel;
	/**
	 * Holds the input from the latest login tap; LoginAsyncTask saves strUsername from here rather
	 * than from its own copy.
	 */
	private String strUsername, strPassword;
	private EditText etLektzId, etPassword;
	public static boolean booleanFreeBookDetailLogin;
	public static boolean booleanBookDetailLogin;
	public static boolean booleanStoreLogin;
	private TextView tvLoginError, loginHintInfo, errorMessage;
	private RelativeLayout rvBack;
	private View signup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Sets the process-wide default handler for uncaught exceptions on any thread, replacing
		// whatever default was set before.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		bBack = (Button) findViewById(R.id.bBack);
		bLogin = (Button) findViewById(R.id.bLogin);
		etLektzId = (EditText) findViewById(R.id.etLektzId);
		etPassword = (EditText) findViewById(R.id.etPassword);
		tvLoginError = (TextView) findViewById(R.id.tvLoginError);
		loginHintInfo = (TextView) findViewById(R.id.loginHintInfo);
		signup = (View) findViewById(R.id.forgot_passtext);

		// setTextSize(int) is in sp, so phones get 16sp hint text while tablets keep the size set
		// by the layout.
		if (!Common.isTablet(this)) {
			loginHintInfo.setTextSize(16);
		}

		// Any edit to the id clears a previous login error; the password field gets the same
		// watcher below.
		etLektzId.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tvLoginError.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		etPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tvLoginError.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// rvBack is never looked up, so the back button takes its listener
		bBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish() does not end this method, so MainActivity is still started after it.
				getThis().finish();
				Intent intent = new Intent(getThis(), MainActivity.class);
				startActivity(intent);

			}
		});

		bLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled before any check so another tap cannot start a second task while this
				// one runs; each path that starts no task re-enables it here, and LoginAsyncTask
				// re-enables it on failure.
				bLogin.setEnabled(false);
				strUsername = etLektzId.getText().toString();
				strPassword = etPassword.getText().toString();

				if (new NetworkStatus(getThis()).getstatus()) {
					if ((strUsername.length() != 0) && (strPassword.length() != 0) && isValidEmail(strUsername)) {
						new LoginAsyncTask(getThis(), strUsername, strPassword)
								.execute();
					} else {
						bLogin.setEnabled(true);
						etPassword.setText(null);
						// Clears the password and moves focus back to the id field so the user can
						// retype both.
						etLektzId.setFocusableInTouchMode(true);
						etLektzId.requestFocus();
						tvLoginError.setVisibility(View.VISIBLE);
					}
				} else {
					bLogin.setEnabled(true);
					AELUtil.showAlert(getThis(),
							getResources().getString(R.string.unabletoconnect));
				}
			}
		});
		
		signup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Connectivity is checked when the dialog opens and again on submit; if the device
				// is offline at submit, nothing happens and the dialog stays open.
				if(new NetworkStatus(LoginActivity_old.this).getstatus())
				{
					LayoutInflater li = LayoutInflater.from(getThis());
					View promptsView = li.inflate(R.layout.activity_forgotpassword, null);

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getThis());

					alertDialogBuilder.setView(promptsView);
					
					final AlertDialog alertDialog  = alertDialogBuilder.create();

					final EditText userInput = (EditText) promptsView.findViewById(R.id.edit_mailid);
					// These views are stored in activity fields and replaced each time the dialog
					// is opened.
					errorMessage = (TextView) promptsView .findViewById(R.id.error_message);
					bsignUp = (Button) promptsView.findViewById(R.id.signUpButton);
					bCancel = (Button) promptsView.findViewById(R.id.cancelButton);

					bsignUp .setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							errorMessage.setVisibility(View.INVISIBLE);
							String email = userInput.getText().toString();
							
							if (isValidEmail(email)) {
								
								if(new NetworkStatus(getThis()).getstatus())
								{
									new ForgetPasswordAsyncTask(getThis(), email).execute();
									
									// The dialog closes only once the request task has been
									// started.
									if (alertDialog.isShowing()) {
										alertDialog.dismiss();
									}
								}
								
							} else {
								errorMessage.setVisibility(View.VISIBLE);
							}
							
						}
					});

					bCancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});

					// show it
					alertDialog.show();
				
				}
				else
				{
					AELUtil.showAlert(LoginActivity_old.this, "Device not connected to the internet.");
				}
			}
		});

	}

	/**
	 * Returns false for null; otherwise the whole text must match Patterns.EMAIL_ADDRESS, so an
	 * empty string or one without "@" fails.
	 */
	final static public boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
	
	/**
	 * A non-static inner class, so it can reach the activity's views and fields directly from
	 * onPostExecute.
	 */
	public class LoginAsyncTask extends AsyncTask<Void, Void, Void> {

		private Context context;
		private ProgressDialog progressDialog;
		private String strLoginUName, strLoginPWord;
		private String strJSONResponse;

		public LoginAsyncTask(Context context, String strLoginUName,
				String strLoginPWord) {
			this.strLoginUName = strLoginUName;
			this.strLoginPWord = strLoginPWord;
			this.context = context;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a loading dialog with an empty title, kept up until onPostExecute dismisses
			// it.
			progressDialog = new ProgressDialog(context);
			progressDialog = ProgressDialog.show(context, "",
					getResources().getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the background thread. The reply is parsed as JSON whose "Output" string is
			// JSON again, holding a "Result" string and a "UserInfo" string with "UserId".
			String strJSONResult = new LektzService(context)
					.loginServicesApiCall_Lektz(strLoginUName, strLoginPWord);
			try {
				JSONObject jsonObject = new JSONObject(strJSONResult);
				JSONObject jsonArray = new JSONObject(
						jsonObject.getString("Output"));
				// Saved before UserInfo is parsed, so a failure while reading UserInfo still
				// leaves the Result for onPostExecute to check.
				strJSONResponse = jsonArray.getString("Result");
				JSONObject jsonUserInfo = new JSONObject(
						jsonArray.getString("UserInfo"));

				String userId = jsonUserInfo.getString("UserId");
				// An empty UserId saves nothing; a non-numeric one throws NumberFormatException
				// after Username has already been saved.
				if (userId.length() > 0) {
					AELUtil.setPreference(getThis(), "Username", strUsername);
					AELUtil.setPreference(getThis(), "UserId",
							Integer.parseInt(userId));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			
			// Result must itself be a JSON object with "Status"; the check ignores case, so
			// "SUCCESS" also counts.
			if (strJSONResponse != null) {
				try {
					JSONObject jsonObject = new JSONObject(strJSONResponse);
					if ("success".equalsIgnoreCase(jsonObject
							.getString("Status"))) {
						
						// On success the form is left as it is, with the login button still
						// disabled, and the books task takes over.
						new GetBooksDataAsyncTask(getThis(), MainActivity.arrayLibraryBean)
								.execute();
					} else {
						bLogin.setEnabled(true);
						etPassword.setText(null);
						etLektzId.setFocusable(true);
						tvLoginError.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AELUtil.showAlert(context, getResources().getString(
							R.string.servererror));
					bLogin.setEnabled(true);
				}
			} else {
				AELUtil.showAlert(context, getResources().getString(
						R.string.servererror));
				bLogin.setEnabled(true);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Does the same as bBack; any exception here is ignored.
		try {
			getThis().finish();
			Intent intent = new Intent(getThis(), MainActivity.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Lets the anonymous listeners and the inner task reach the activity, since inside them this
	 * would be the listener or the task.
	 */
	private LoginActivity_old getThis() {
		return this;
	}
}
