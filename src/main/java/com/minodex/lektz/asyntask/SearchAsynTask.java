/*
 * Builds highlighting JavaScript for a search string off the UI thread and runs it in a WebView,
 * showing a progress dialog in the meantime.
 */
package com.minodex.lektz.asyntask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.minodex.lektz.external.SearchStringProcess;

public class SearchAsynTask extends AsyncTask<Void, Void, Void> {

	Context mContext;
	String search;
	ProgressDialog dialog;
	String highJS;

	WebView webview;

	public SearchAsynTask(Context context, String search, WebView view) {
		this.mContext = context;
		this.search = search;
		this.webview = view;

	}

	@Override
	protected Void doInBackground(Void... params) {

		highJS = SearchStringProcess.searchFunction(search);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// The generated script is wrapped in an immediately invoked function and loaded as a
		// javascript: URL, so its variables stay local to that call.
		webview.loadUrl("javascript:(function(){" + highJS + "})()");

		if (dialog.isShowing()) {

			dialog.dismiss();

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(mContext);
		dialog.show();

	}

}
