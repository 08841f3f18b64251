/*
 * Shows SCORM chapters one at a time in a WebView. Each chapter path from
 * Common.arrayListRenderingOrder is wrapped in an HTML frameset together with a scorm_12.js script
 * and loaded against the app's assets. CurrentPageIndex is 1-based: horizontal flings step it
 * within the list and reload, and onStart reloads the current chapter. The title comes from the
 * "titlename" preference, and touching the home icon closes the screen.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;

public class ScormReaderView extends Activity {


	WebView scorm_renderingView;
	TextView pagenumber,title_view;
	ImageView home_icon;
	SharedPreferences preferences;



	/**
	 * 1-based chapter number; the list lookup uses CurrentPageIndex - 1, and the value survives
	 * onStart, so coming back shows the same chapter.
	 */
	int CurrentPageIndex =1;
	/**
	 * Distance is in pixels and velocity is in pixels per second, as MotionEvent and
	 * GestureDetector report them.
	 */
	private  static final  int SWIPE_MIN_DISTANCE=100;
	private  static final  int SWIPE_THRESHOLD_VELOCITY=200;

	GestureDetector gestureDetector;

	boolean load= true;
	Handler handler= new Handler();



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_scorm_reader);

		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		// The views must be looked up first, because the next two calls use these fields.
		DeclareComponents();
		intializeComponents();



		GettingValuesFromPreferences();


	}


	private void GettingValuesFromPreferences()
	{

		preferences = AELUtil.getSharedPrefrenceInstance(this);


		// A missing key gives an empty title.
		String Titlename = preferences.getString("titlename", "");

		title_view.setText(Titlename);



	}





	private void DeclareComponents()
	{
		scorm_renderingView=(WebView) findViewById(R.id.scorm_rendering_view);
		pagenumber=(TextView) findViewById(R.id.pagenumber_view);
		title_view=(TextView) findViewById(R.id.title_view);
		home_icon=(ImageView) findViewById(R.id.home_icon);

	}

	private void intializeComponents()
	{
		WebSettings setting= scorm_renderingView.getSettings();

		// JavaScript is needed for the injected scorm_12.js and the chapter's own scripts.
		setting.setJavaScriptEnabled(true);
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setBuiltInZoomControls(false);

		scorm_renderingView.setVerticalScrollBarEnabled(true);

		scorm_renderingView.setWebViewClient(new WebClient());
		scorm_renderingView.setWebChromeClient(new ChromeClient());


		gestureDetector=new GestureDetector(ScormReaderView.this,new MyGestureDetector());

		// Returns false so the WebView still handles its own touches; swipes are detected in
		// dispatchTouchEvent instead.
		scorm_renderingView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				event.getAction();
				return false;

			}
		});

		home_icon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Runs on the first touch event it receives, the press, not on release.
				finish();

				return false;
			}
		});
	}





	class ChromeClient extends  WebChromeClient
	{

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

			return super.onJsAlert(view, url, message, result);
		}


	}





	class WebClient extends WebViewClient
	{

		@Override
		public void onLoadResource(WebView view, String url) {

		}


		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);	}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
		}

		}


	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// A rightward fling of more than 100px, faster than 200px/s, goes back a chapter. A
			// leftward one goes forward; for example, x from 300 to 150 at -800px/s moves to the
			// next chapter unless this is the last one.
			if(((e2.getX()-e1.getX()>SWIPE_MIN_DISTANCE) && (Math.abs(velocityX)>SWIPE_THRESHOLD_VELOCITY) ))
			{
				if(CurrentPageIndex>1)
				{
					CurrentPageIndex--;
					ScormLoading();
				}
			}

			else if((((e1.getX()-e2.getX())>SWIPE_MIN_DISTANCE) && (Math.abs(velocityX)>SWIPE_THRESHOLD_VELOCITY) ))
			{
				if(CurrentPageIndex<Common.arrayListRenderingOrder.size())
				{
					CurrentPageIndex++;
					ScormLoading();
				}
			}

			return super.onFling(e1, e2, velocityX, velocityY);
		}


	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// The views, including the WebView, handle the event first, and then the gesture detector
		// sees the same event.
		super.dispatchTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		return false;
	}


	@Override
	protected void onStart() {

		super.onStart();

		// onStart runs on first launch and on each return from the stopped state, so the chapter
		// is reloaded each time.
		ScormLoading();

	}

	private void ScormLoading()
	{

		try {
			// For example, chapter 2 of 5 reads "Chapter 2 / 5"; an empty list makes the get below
			// throw, which is caught and printed.
			pagenumber.setText("Chapter "+CurrentPageIndex+" / "+Common.arrayListRenderingOrder.size());

			String filepath =Common.arrayListRenderingOrder.get(CurrentPageIndex-1);

			String data = "<html><frameset cols=\"100%%\"><frame src=\"file://"+filepath+"\" scrolling=\"yes\"></frameset></html>";

			// The literal above always contains "</html>", so this index is always found.
			int indexhtml = data.indexOf("</html>");

			// The SCORM script tag is inserted just before the closing html tag and resolves
			// against baseUrl, the app's assets.
			String datawithscript = data.substring(0, indexhtml)+"<script src=\"scorm_12.js\" type=\"text/javascript\"></script>"+data.substring(indexhtml, data.length());



			String baseUrl = "file:///android_asset/";

			// The asset base URL lets the relative "scorm_12.js" resolve to the app's bundled
			// asset.
			scorm_renderingView.loadDataWithBaseURL(baseUrl, datawithscript, "text/html", "UTF-8", null);
		} catch (Exception e) {

			e.printStackTrace();
		}


	}







}
