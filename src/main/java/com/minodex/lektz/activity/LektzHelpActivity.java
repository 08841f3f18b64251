package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Shows how to use the library. MainActivity finishes itself before opening this screen, so
 * leaving it starts a fresh MainActivity, as AboutActivity does.
 */
public class LektzHelpActivity extends Activity {

	private Button bBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lektz_help);

		bBack = (Button) findViewById(R.id.bBack);
		bBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeHelp();
			}
		});
	}

	@Override
	public void onBackPressed() {
		closeHelp();
	}

	private void closeHelp() {
		finish();
		startActivity(new Intent(LektzHelpActivity.this, MainActivity.class));
	}
}
