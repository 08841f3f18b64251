/*
 * Runs the card payment for an order inside a WebView and then reports the result. onCreate builds
 * a form body from static fields of OrderSummaryActivity and posts it to the gateway at
 * URL_STRING. myWebClient watches every page load, and when one goes to RESULT_URL_STRING it
 * stores the encResp and orderNo query values in fields and starts payment_response_async. That
 * task sends those values with dr and the stored user id to LektzService.ResponseOrder off the UI
 * thread. It then shows a success or failure dialog whose close link opens MainActivity.
 * ebsBoolean ensures the result is only submitted once.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.ExceptionHandler;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ebsActivity extends Activity{
	/**
	 * dr stays empty and is passed as is; encResponse and orderNumber are filled on the UI thread
	 * before the task that reads them is started.
	 */
	String dr = "",encResponse = "",orderNumber = "", userId ="";
	/**
	 * ebsBoolean turns true when the result page is first seen, blocking a second submission and
	 * the early close in onPageFinished.
	 */
	public boolean ebsBoolean = false,ebsPaymentBoolean = false;
	// The gateway's address and the result page it sends the buyer back to; the system properties
	// point them elsewhere (a stand-in), the defaults are the live gateway.
	String URL_STRING = System.getProperty("lektz.payment.url", "https://payments.example/ccavenue/index.php");
	/**
	 * Matched with contains, so any URL that includes this text, query string and all, counts as
	 * the result page.
	 */
	String RESULT_URL_STRING = System.getProperty("lektz.payment.result.url", "https://payments.example/ccavenue/mobile_get.php");

	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" }) @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auro_ebs);
					System.out.println("EBSA 49 Oncreate");
		// Replaces the default uncaught-exception handler for every thread in the process, not
		// just this screen.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		WebView webview = (WebView) findViewById(R.id.webview01);
		
		userId = String.valueOf(AELUtil.getPreference(getApplicationContext(), "UserId", 0));
		// The body begins with '&' and joins each static payment field of OrderSummaryActivity as
		// name=value; those fields must be filled before this activity starts.
		String http = "&amount="+OrderSummaryActivity.pay_amount+"&reference_no="+OrderSummaryActivity.pay_ref_no+"&currency="+OrderSummaryActivity.pay_currency+"&billing_email="+OrderSummaryActivity.pay_email+"" +
				"&description="+OrderSummaryActivity.pay_desc+"&billing_name="+OrderSummaryActivity.pay_name+"&billing_address="+OrderSummaryActivity.pay_addr+"&billing_city="+OrderSummaryActivity.pay_city+"" +
						"&postal_code="+OrderSummaryActivity.pay_postal+"&billing_country="+OrderSummaryActivity.pay_country+"&phone="+OrderSummaryActivity.pay_phone+"&return_url="+OrderSummaryActivity.pay_return_url+"";
		
		
		Log.i("URL result ", "EBS URL postdata : "+http);
		
		webview.getSettings().setJavaScriptEnabled(true);			
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.postUrl(URL_STRING, EncodingUtils.getBytes(http,"BASE64"));
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.setWebViewClient(new myWebClient());
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

		// Reject pages with certificate errors
		handler.cancel();
	}
	
	public class myWebClient extends WebViewClient 
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			Log.i("", "EBS URL response url : "+url);
			// The gateway redirects here with the encrypted payment result
			if(url.contains(RESULT_URL_STRING) && !ebsBoolean)
			{
				Uri uri = Uri.parse(url);
				Log.i("", "EBS URL url if condition : "+url);
				// Uri.getQueryParameter gives null when the parameter is absent, and that null is
				// passed on to the service unchanged.
				encResponse  = uri.getQueryParameter("encResp");
				orderNumber = uri.getQueryParameter("orderNo");
				Log.i("", "EBS URL encResponse : "+encResponse);
				Log.i("", "EBS URL orderNumber : "+orderNumber);
				ebsBoolean = true;
				new payment_response_async().execute();
			}
			
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading every link in this same WebView keeps redirects passing through
			// onPageStarted, where the result URL is caught.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// Closes the screen when a page carrying both orderNo and encResp finishes loading
			// without having been taken as the result page in onPageStarted.
			if(!ebsBoolean && url.contains("orderNo") && url.contains("encResp") && !ebsPaymentBoolean){
				Log.i("onPageFinished", "URL : "+url);
				finish();
			}
			super.onPageFinished(view, url);
		}
		
		
	}
	
	public class payment_response_async extends AsyncTask<Void, Void, String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}


		@Override
		protected String doInBackground(Void... params) {
			return LektzService.ResponseOrder(dr,encResponse,orderNumber,userId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		try {
			System.out.println("EbsREsponse URLURL : "+result);
			// Expects a reply shaped like {"Output":{"Result":{"Status":...}}}; any other shape
			// throws JSONException, which is only printed, so no dialog appears and the screen
			// stays open.
			JSONObject object = new JSONObject(result);
			object = object.getJSONObject("Output");
			LayoutInflater li = LayoutInflater.from(ebsActivity.this);
			View dialogeview = li.inflate(R.layout.close_customdialog, null, false);
			AlertDialog.Builder alert = new AlertDialog.Builder(ebsActivity.this);
			alert.setView(dialogeview);										
			final AlertDialog alertdialog = alert.create();
			
			TextView title = (TextView)dialogeview.findViewById(R.id.title);
			TextView message = (TextView)dialogeview.findViewById(R.id.message);
			
			JSONObject resultobj = object.getJSONObject("Result");

			// Compared without regard to case; any other status, including an empty one, shows the
			// failure text.
			if (resultobj.getString("Status").equalsIgnoreCase("success"))	
			{
				title.setText(R.string.paymentsuccessful);
		    	message.setText(R.string.ebsSuccess);
			}
			else
			{
				title.setText(R.string.paymentfailed);
				message.setText(R.string.ebsFail);
			}
			TextView close = (TextView)dialogeview.findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v){
					// Closing the dialog opens the main screen and finishes this one.
					Intent main = new Intent(ebsActivity.this, MainActivity.class);
					startActivity(main);
					finish();
				}
			});
			// Not cancellable, so back or an outside tap does not dismiss it; the close link is
			// the only way out.
			alertdialog.setCancelable(false);
			alertdialog.show();
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		}
		
	}
	

}
