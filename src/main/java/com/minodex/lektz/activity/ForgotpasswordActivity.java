/*
 * Reads an e-mail address, checks its form with LoginActivity.isValidEmail and starts
 * ForgetPasswordAsyncTask, with this screen as its context, only when NetworkStatus reports a
 * connection. A malformed address shows the error label instead, and no connection shows an alert
 * with the unabletoconnect text.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minodex.lektz.asyntask.ForgetPasswordAsyncTask;
import com.minodex.lektz.external.NetworkStatus;
import com.minodex.lektz.util.AELUtil;

/**
 * Asks the server to mail the password of an account, given its e-mail address. The screen
 * stays open so ForgetPasswordAsyncTask can show the answer; Cancel returns to the login screen.
 */
public class ForgotpasswordActivity extends Activity {

	private EditText etMailId;
	private TextView errorMessage;
	private Button bSubmit, bCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpassword);

		etMailId = (EditText) findViewById(R.id.edit_mailid);
		errorMessage = (TextView) findViewById(R.id.error_message);
		bSubmit = (Button) findViewById(R.id.signUpButton);
		bCancel = (Button) findViewById(R.id.cancelButton);

		bSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hiding the label first clears any earlier error on each tap; it comes back only
				// if this address also fails the check.
				errorMessage.setVisibility(View.INVISIBLE);
				String email = etMailId.getText().toString().trim();

				if (LoginActivity.isValidEmail(email)) {
					if (new NetworkStatus(getThis()).getstatus()) {
						new ForgetPasswordAsyncTask(getThis(), email).execute();
					} else {
						AELUtil.showAlert(getThis(), getResources().getString(R.string.unabletoconnect));
					}
				} else {
					errorMessage.setVisibility(View.VISIBLE);
				}
			}
		});

		bCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Inside the anonymous listeners "this" is the listener, so this returns the enclosing
	 * activity for the network check, the task and the alert.
	 */
	private ForgotpasswordActivity getThis() {
		return ForgotpasswordActivity.this;
	}
}
