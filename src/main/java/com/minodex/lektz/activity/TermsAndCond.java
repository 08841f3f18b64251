/*
 * Shows terms-and-conditions text in a WebView. onCreate wires the Back button to finish the
 * activity and starts a task that fetches content-management entry "2" off the UI thread, showing
 * a loading dialog meanwhile. When the task finishes, it unwraps the nested JSON response and
 * loads the content into the page as justified HTML.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.minodex.lektz.net.LektzService;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsAndCond  extends Activity {
    WebView webview;
    Button bBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.termsandconditions);
        webview = (WebView) findViewById(R.id.webview);
        bBack = (Button) findViewById(R.id.bLIBack);
        bBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        new contentManagemetAsyncTask(this, "2").execute();

    }

    public class contentManagemetAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog cmDialog;
        String result;
        String contentManNo;
        Context thisContext;

        public contentManagemetAsyncTask(Context thisContext, String contentManNo) {
            this.contentManNo = contentManNo;
            this.thisContext = thisContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cmDialog = new ProgressDialog(thisContext);
            // ProgressDialog.show creates and displays its own dialog, so the instance built on
            // the previous line is replaced before it is ever shown.
            cmDialog = ProgressDialog.show(thisContext, "", "Loading...");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The service call runs in the background; its raw string is parsed only after the
            // task returns to the UI thread.
            result = new LektzService(thisContext).ContentManagement(contentManNo);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The response nests JSON inside strings: "Output" holds a JSON text whose
                // "Result" text carries "Status", while "ContentManagement" sits at the Output
                // level, beside Result.
                JSONObject jsonObject = new JSONObject(result);
                String output = jsonObject.getString("Output");
                JSONObject jsonO = new JSONObject(output);
                String res = jsonO.getString("Result");
                JSONObject jsonob = new JSONObject(res);
                String status = jsonob.getString("Status");
                // Any status other than success, in any letter case, leaves the page blank with no
                // message.
                if (status.equalsIgnoreCase("success")) {
                    String cm = jsonO.getString("ContentManagement");
                    String tempStr = new JSONObject(cm).getString("content");
                    // The content is wrapped in a body with justified text and loaded with a null
                    // base URL.
                    webview.loadDataWithBaseURL(null, String.format("<html><body style=\"text-align:justify\"> %s </body></Html>", tempStr), "text/html", "utf-8", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // the loading dialog cannot be cancelled, so close it whatever the response
                if (cmDialog.isShowing()) {
                    cmDialog.dismiss();
                }
            }

        }
    }


}
