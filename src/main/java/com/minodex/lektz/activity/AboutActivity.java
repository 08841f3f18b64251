/*
 * Shows the about screen: a version line read from the package manager, several link lines, a
 * terms line and a Back button. The review, more, follow and privacy lines share one
 * ClickListener, which picks a URL from the clicked view's id, stores it in the static LINK and
 * opens it with an ACTION_VIEW intent. The Back button and the back key both end in closeAbout,
 * which finishes this screen and starts MainActivity.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minodex.lektz.util.ExceptionHandler;

public class AboutActivity extends Activity {

	private TextView tvFollow, tvMore, tvTerms, tvPrivacy,tvReview;
	private Button bBack;
	private static String LINK = "https://play.google.com/store/apps/details?id=com.example.reader";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lektz_about);
		// Registers an ExceptionHandler for this activity as the process-wide default for uncaught
		// exceptions, replacing any handler set earlier.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		TextView tView = (TextView) findViewById(R.id.aboutLine_1);
		try {
			// If the package lookup fails, the stack trace is printed and the line keeps its
			// layout text.
			tView.setText("Ebook lite Reader - Version: "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The link lines open their pages through ClickListener; the terms line shows the store's
		// terms in TermsAndCond, whose Back returns here.
		ClickListener links = new ClickListener();
		tvReview = (TextView) findViewById(R.id.aboutLine_2);
		tvMore = (TextView) findViewById(R.id.aboutLine_3);
		tvFollow = (TextView) findViewById(R.id.aboutLine_4);
		tvTerms = (TextView) findViewById(R.id.aboutLine_5);
		tvPrivacy = (TextView) findViewById(R.id.aboutLine_6);
		tvReview.setOnClickListener(links);
		tvMore.setOnClickListener(links);
		tvFollow.setOnClickListener(links);
		tvPrivacy.setOnClickListener(links);
		tvTerms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getThis() supplies the activity, because this here is the anonymous listener.
				startActivity(new Intent(getThis(), TermsAndCond.class));
			}
		});

		bBack = (Button) findViewById(R.id.bBack);
		bBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeAbout();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The default handling already finishes the activity; closeAbout then starts MainActivity,
		// so the back key ends where the Back button does.
		super.onBackPressed();
		closeAbout();
	}

	private AboutActivity getThis() {
		return AboutActivity.this;
	}

	private void closeAbout() {
		finish();
		startActivity(new Intent(getThis(), MainActivity.class));
	}
	
	
	 public class ClickListener implements View.OnClickListener {
		 
		 @Override
			public void onClick(View view) {
		 // LINK is static and overwritten on every click; an id that matches no branch opens the
		 // URL left by the previous click, or the initial value.
		 if( view.getId() == R.id.aboutLine_2){
				LINK = "https://play.google.com/store/apps/details?id=com.example.reader";
			}else if( view.getId() == R.id.aboutLine_3){
				LINK = "https://play.google.com/store/apps/details?id=com.example.reader";
			}else if( view.getId() == R.id.aboutLine_4){
				LINK = "https://twitter.com/ExampleReader";
			}else if( view.getId() == R.id.aboutLine_5){
				LINK = "http://www.reader.example/homes/terms_of_use";
			}else if( view.getId() == R.id.aboutLine_6){
				LINK = "http://www.reader.example/homes/privacy_policy";
			}

		 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
		 startActivity(intent);
		 
	}
	 }
}
