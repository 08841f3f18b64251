/*
 * Takes one e-mail address, checks it with LoginActivity.isValidEmail and starts SignUpAsyncTask
 * only when NetworkStatus reports a connection; otherwise it shows the inline error label or an
 * alert. The error label is hidden by a text watcher as soon as the user edits the field, not on
 * the next tap of Submit.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minodex.lektz.asyntask.SignUpAsyncTask;
import com.minodex.lektz.external.NetworkStatus;
import com.minodex.lektz.util.AELUtil;

/**
 * Registers a new account from an e-mail address alone; the server mails the password. The
 * screen stays open so SignUpAsyncTask can show the server's answer, and Back returns to the
 * login screen.
 */
public class SignUpActivity extends Activity {

	private EditText etEmail;
	private TextView tvError;
	private Button bSubmit, bBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		etEmail = (EditText) findViewById(R.id.etSignUpEmail);
		tvError = (TextView) findViewById(R.id.tvSignUpError);
		bSubmit = (Button) findViewById(R.id.bSignUpSubmit);
		bBack = (Button) findViewById(R.id.bBack);

		// Finishing returns to whichever screen started this one.
		bBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Any edit hides the error label.
		etEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tvError.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		bSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed so that surrounding spaces neither fail the check nor reach
				// SignUpAsyncTask.
				String email = etEmail.getText().toString().trim();
				// An invalid address stops here, before the network check, so no task starts and
				// the label stays visible until the next edit.
				if (!LoginActivity.isValidEmail(email)) {
					tvError.setVisibility(View.VISIBLE);
					return;
				}
				// A new NetworkStatus is asked on each tap, so a connection that comes back later
				// is picked up without reopening the screen.
				if (new NetworkStatus(getThis()).getstatus()) {
					new SignUpAsyncTask(getThis(), email).execute();
				} else {
					AELUtil.showAlert(getThis(), getResources().getString(R.string.unabletoconnect));
				}
			}
		});
	}

	/**
	 * Gives the listeners the activity rather than the anonymous listener object.
	 */
	private SignUpActivity getThis() {
		return SignUpActivity.this;
	}
}
