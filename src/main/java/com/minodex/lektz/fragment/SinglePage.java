/*
 * Shows one page of a fixed-layout book in a WebView and can highlight search text on it. On each
 * resume the page file picked by viewPage from Common.arrFixedLayoutTOC is decrypted and loaded.
 * The WebView client sets pageLoaded when loading ends, and HighlightAsync waits on that flag
 * before injecting the search script for Common.SearchText. Links to http or www open in another
 * app, while other links move the hosting TechmaxActivity to the matching TOC page.
 */
package com.minodex.lektz.fragment;

import minodex.lektzlite.R;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.minodex.lektz.activity.TechmaxActivity;
import com.minodex.lektz.external.DecryptionProcess;
import com.minodex.lektz.search.searchString;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

public class SinglePage extends Fragment {

	/**
	 * Index into Common.arrFixedLayoutTOC. It must be set before onResume runs, because onResume
	 * reads it to choose the file.
	 */
	private int viewPage;
	private WebView webView;
	/**
	 * Written on the UI thread by the WebView client and polled from HighlightAsync's background
	 * thread, hence volatile.
	 */
	protected volatile boolean pageLoaded; 

	public int getViewPage() {
		return viewPage;
	}

	public void setViewPage(int viewPage) {
		this.viewPage = viewPage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_single_page, null);

		// Replaces the process-wide uncaught exception handler each time the view is created.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));

		initUI(view);

		return view;
	}

	public void highLight() {
		new HighlightAsync().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		String strChapterURI = Common.strFixedLayoutContentsPath + Common.arrFixedLayoutTOC.get(getViewPage()).getValue();
		
		String htmlContent = new String();
		try {
			// The decryption key is the stored "aelid" preference with a fixed suffix appended.
			htmlContent = new DecryptionProcess().DecryptionProcessEpub(getActivity(),
					new FileInputStream(strChapterURI),
					AELUtil.getPreference(getActivity(), "aelid", "") + "B00k5RUP");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// An empty page is loaded when the chapter file could not be opened
		pageLoaded = false;
		webView.loadDataWithBaseURL("file://" + Common.strFixedLayoutContentsPath, htmlContent, "text/html",
				"UTF-8", null);
	}

	private void initUI(View view) {

		pageLoaded = false;
		webView = (WebView) view.findViewById(R.id.webView);

		// Wide viewport with overview mode scales the fixed-layout page to the screen width.
		// JavaScript is required for the highlight script injected by HighlightAsync.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new TechmaxWebViewClient());
	}

	private String getHTMLContent(String htmlFileName) {

		String strReturn = new String();
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(htmlFileName)));
			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text.toString();
	}
	
	private class TechmaxWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pageLoaded = true;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true in both branches stops the WebView from navigating on its own.
			if (url.startsWith("http") || url.startsWith("www") ) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			} else {
				// Internal link: jump to the last TOC entry whose file the link contains
				int newViewingPage = -1;
				for (int iCurrentPage = 0; iCurrentPage < Common.arrFixedLayoutTOC.size(); iCurrentPage++) {
					if (url.contains(Common.arrFixedLayoutTOC.get(iCurrentPage).getValue())) {
						newViewingPage = iCurrentPage;
					}
				}
				if (newViewingPage > -1) {
					((TechmaxActivity) getActivity()).setCurrentViewingPage(newViewingPage);
				}
			}
			return true;
		}
	}
	
	private class HighlightAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			while(!pageLoaded);
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The progress update is queued ahead of the result, so onProgressUpdate reads the
			// search text before onPostExecute clears it.
			publishProgress();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Clearing the text makes a search highlight apply once. Later highlight calls do
			// nothing until a new search text is set.
			Common.SearchText = "";
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			
			if(Common.SearchText == null || Common.SearchText.length() == 0) {
				return;
			}
			
			String strJS = searchString.searchCallingFun(Common.SearchText);
			webView.loadUrl("javascript:(function(){" + strJS + "})()");
		}
		
	}

}
