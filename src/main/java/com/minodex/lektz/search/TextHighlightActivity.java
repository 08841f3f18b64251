package com.minodex.lektz.search;

import minodex.lektzlite.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.minodex.lektz.activity.EpubReaderActivity;
import com.minodex.lektz.util.Common;

import java.util.ArrayList;

/**
 * Not an Activity: the constructor searches the whole book for a text and shows the hits. Each
 * chapter of Common.bookContents is laid out in the reader's hidden search WebView, with the same
 * page layout as the visible page, so every hit also gets its page inside the chapter. The page
 * script marks the hits (searchString) and reports them through the bridge "lektzSearch"; the
 * next chapter loads when one reports done. The hits go to common.searchResults and a list dialog;
 * a tap opens that page in the reader with the text marked.
 */
public class TextHighlightActivity {

	private static final String TAG = "TextHighlightActivity";
	private static final int SNIPPET = 40;

	private Context mContext;
	private EpubReaderActivity reader;
	private WebView webView;
	private String searchText;
	private int chapter = 0;
	private int collectedChapter = -1;
	private boolean canceled = false;
	private ProgressDialog progressDialog;
	private Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<SearchResults> results = new ArrayList<SearchResults>();

	public TextHighlightActivity(Context context, WebView searchView, String text) {
		this.mContext = context;
		this.webView = searchView;
		this.searchText = text == null ? "" : text.trim();

		if (searchText.length() == 0) {
			return;
		}
		reader = (EpubReaderActivity) context;
		common.searchResults.clear();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new SearchBridge(), "lektzSearch");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Gives the column layout a moment to settle before positions are read.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						markAndCollect();
					}
				}, 150);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});

		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(mContext.getResources().getString(R.string.epub_searching) + " \"" + searchText + "\"");
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				canceled = true;
				showResults();
			}
		});
		progressDialog.show();
		loadNextChapter();
	}

	private void loadNextChapter() {
		if (canceled) {
			return;
		}
		if (chapter >= Common.bookContents.size()) {
			showResults();
			return;
		}
		reader.loadChapterInto(webView, chapter);
	}

	/**
	 * Marks the hits, then reports each with its page and the text around it.
	 */
	private void markAndCollect() {
		// A page can report finished more than once; each chapter is collected once.
		if (canceled || collectedChapter == chapter) {
			return;
		}
		collectedChapter = chapter;
		final int searchedChapter = chapter;
		webView.evaluateJavascript("(function(){" + searchString.searchCallingFun(searchText) + "})()", new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				String collect = "(function(){var spans=document.querySelectorAll('span." + searchString.MARK_CLASS + "');"
						+ "for(var i=0;i<spans.length;i++){var s=spans[i];var r=s.getBoundingClientRect();"
						+ "var page=Math.floor((r.left+window.scrollX)/window.innerWidth)+1;"
						+ "var before=s.previousSibling?s.previousSibling.textContent:'';"
						+ "var after=s.nextSibling?s.nextSibling.textContent:'';"
						+ "before=before.substring(Math.max(0,before.length-" + SNIPPET + "));after=after.substring(0," + SNIPPET + ");"
						+ "lektzSearch.addResult(" + searchedChapter + ",page,before,s.textContent,after);}"
						+ "lektzSearch.chapterDone(" + searchedChapter + ");})()";
				webView.evaluateJavascript(collect, null);
			}
		});
	}

	private void showResults() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		final ArrayList<SearchResults> found;
		synchronized (results) {
			found = new ArrayList<SearchResults>(results);
		}
		common.searchResults.clear();
		common.searchResults.addAll(found);
		Log.i(TAG, "hits " + found.size() + " for " + searchText);
		if (found.size() == 0) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.epub_search_none), Toast.LENGTH_SHORT).show();
			return;
		}
		CharSequence[] rows = new CharSequence[found.size()];
		for (int i = 0; i < found.size(); i++) {
			SearchResults hit = found.get(i);
			rows[i] = Html.fromHtml(mContext.getResources().getString(R.string.epub_search_result_row,
					hit.getChapterIndex() + 1, hit.getPageNumber(), hit.getResultText()));
		}
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getResources().getString(R.string.epub_search_results) + " (" + found.size() + ")")
				.setItems(rows, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reader.openSearchResult(found.get(which));
					}
				})
				.setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
				.show();
	}

	private static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", " ");
	}

	/**
	 * Called from the page script on its own thread.
	 */
	private class SearchBridge {
		@JavascriptInterface
		public void addResult(int chapterIndex, int page, String before, String match, String after) {
			String text = "…" + escapeHtml(before) + "<b>" + escapeHtml(match) + "</b>" + escapeHtml(after) + "…";
			synchronized (results) {
				results.add(new SearchResults(chapterIndex, page, searchText, text));
			}
		}

		@JavascriptInterface
		public void chapterDone(final int chapterIndex) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A late report from a chapter already passed is ignored.
					if (chapterIndex == chapter) {
						chapter++;
						loadNextChapter();
					}
				}
			});
		}
	}
}
