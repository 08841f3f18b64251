package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrito.androidwebviewselection.BTWebView;
import com.minodex.lektz.adapter.AddNoteAdapterEpub;
import com.minodex.lektz.adapter.BookmarkAdapterEpub;
import com.minodex.lektz.adapter.EpubSlideMenuAdapter;
import com.minodex.lektz.adapter.HighLightTocAdapter;
import com.minodex.lektz.adapter.ItemsAdapter;
import com.minodex.lektz.asyntask.SearchAsynTask;
import com.minodex.lektz.bean.BookmarkBean;
import com.minodex.lektz.bean.ContentBean;
import com.minodex.lektz.bean.HighLightBean;
import com.minodex.lektz.bean.NotesBean;
import com.minodex.lektz.bean.TocBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.external.AddBookmark;
import com.minodex.lektz.external.AddNote;
import com.minodex.lektz.extractor.ContentCreator;
import com.minodex.lektz.search.SearchResults;
import com.minodex.lektz.search.TextHighlightActivity;
import com.minodex.lektz.search.searchString;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The reflowable EPUB reader. ExtractePubAsyncTask starts it with no extras: the book is the
 * spine in Common.bookContents (filled by ContentCreator), the id, title and type come from the
 * preferences "bookid", "titlename" and "bookType". Each chapter is laid out in CSS columns one
 * screen wide inside a BTWebView, and a page turn scrolls by one screen; at a chapter's end the
 * next chapter loads, and going back from a chapter's first page loads the previous one at its
 * last page. The reading position is kept in lastredbookDetails. The slide menu
 * (EpubSlideMenuAdapter) holds search, contents, brightness, font size and style, alignment,
 * theme, transition, reader style, share and the sleep and camera settings.
 */
public class EpubReaderActivity extends Activity {

	private static final String TAG = "EpubReaderActivity";
	private static final int REQUEST_CAMERA = 11;

	/** True while text is selected; page turns are blocked meanwhile (BTWebView sets it). */
	public static boolean noPageMove = false;
	/** Hidden WebView laid out like the page, used by TextHighlightActivity to search the book. */
	public static WebView wvERRenderViewSearch;
	/** Right edge of the current page and the page width, in the WebView's pixels. */
	public static int nowatpagewidth = 0;
	public static int btWidth = 0;
	/** Stored entries overlapping a new note; BTWebView sets it before showNoteDialog. */
	public static ArrayList<HighLightBean> dbHLValue;
	/** Page inside the current chapter, from 1. */
	public static int currentPageIndex = 1;
	/** The page kept across a re-layout (see EpubSlideMenuAdapter's font size). */
	public static int currentPage_Index = 1;
	/** Page count of each chapter laid out so far, by chapter index. */
	public static HashMap<Integer, Integer> ChapterPageCount = new HashMap<Integer, Integer>();

	/** Next chapter the background page count lays out. */
	public int backgroundIndex = 0;
	/** Pages of the whole book; 0 until every chapter has been counted. */
	public int totalBookPageCount = 0;

	private int fontSize = 45;
	private int pageCount = 0;
	private boolean config = false;
	private int chapterIndex = 0;
	/** Page to show once the chapter is laid out: from 1, or -1 for its last page. */
	private int pendingPage = 1;
	/** Script returning the page to show (an anchor or a highlight), or null. */
	private String pendingTargetJs;
	private String pendingSearch;
	/** Raised on every new layout so late answers for an old one are dropped. */
	private int layoutGeneration = 0;
	private boolean counting = false;

	private String bookId, bookTitle;
	private SharedPreferences preferences;
	private BTWebView wvERRenderView;
	private WebView wvPageCounter;
	private FrameLayout flPages, flCamera;
	private View rlTopBar, llBottomBar;
	private ImageView ivBookmark;
	private TextView tvPageInfo;
	private ExpandableListView elvMenu;
	private EpubSlideMenuAdapter menuAdapter;
	private GestureDetector gestureDetector;
	private boolean gestureOnPage = false;
	private Camera camera;
	private CameraPreview cameraPreview;
	/** The camera was let go in onPause and is opened again in onResume. */
	private boolean cameraPaused = false;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epub_reader);
		preferences = AELUtil.getSharedPrefrenceInstance(this);
		bookId = AELUtil.getPreference(this, "bookid", "");
		bookTitle = AELUtil.getPreference(this, "titlename", "");

		if (Common.bookContents.size() == 0) {
			Toast.makeText(this, getResources().getString(R.string.epub_cannot_open), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		noPageMove = false;
		dbHLValue = null;
		ChapterPageCount.clear();
		preferences.edit().putInt("high_id", -1).commit();
		fontSize = AELUtil.getPreference(this, "fontSize_val", AELUtil.getPreference(this, "fontSize", 45));

		float brightness = AELUtil.getPreference(this, "brightness", -1f);
		if (brightness >= 0) {
			Common.changeBrightness(this, brightness);
		}
		if (AELUtil.getPreference(this, "sleep", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		flPages = (FrameLayout) findViewById(R.id.flEpubPages);
		flCamera = (FrameLayout) findViewById(R.id.flEpubCamera);
		rlTopBar = findViewById(R.id.rlEpubTopBar);
		llBottomBar = findViewById(R.id.llEpubBottomBar);
		ivBookmark = (ImageView) findViewById(R.id.ivEpubBookmark);
		tvPageInfo = (TextView) findViewById(R.id.tvEpubPageInfo);
		elvMenu = (ExpandableListView) findViewById(R.id.elvEpubMenu);
		((TextView) findViewById(R.id.tvEpubTitle)).setText(bookTitle);

		// The hidden views go in first, so the page view lies above them; all three share the
		// same size, so a chapter breaks into the same pages in each.
		wvERRenderViewSearch = new WebView(this);
		setUpHiddenWebView(wvERRenderViewSearch);
		wvPageCounter = new WebView(this);
		setUpHiddenWebView(wvPageCounter);
		wvPageCounter.setWebViewClient(new CounterWebViewClient());

		// BTWebView casts its context to this activity, so it is made here rather than inflated.
		wvERRenderView = new BTWebView(this);
		setUpWebView(wvERRenderView);
		wvERRenderView.addJavascriptInterface(new ReaderJSInterface(), "JSInterface");
		wvERRenderView.setWebViewClient(new ReaderWebViewClient());
		flPages.addView(wvERRenderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setUpControls();
		setUpMenu();
		gestureDetector = new GestureDetector(this, new PageGestureListener());

		int[] last = getLastReadPosition();
		chapterIndex = Math.min(Math.max(last[0], 0), Common.bookContents.size() - 1);
		currentPageIndex = Math.max(last[1], 1);
		loadStoredPageCounts();

		if (AELUtil.getPreference(this, "cameramode", false)) {
			enableCameraMode();
		} else {
			initializeRenderWebView();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nothing to keep when onCreate gave up on an empty book.
		if (wvERRenderView != null) {
			saveLastReadPosition();
		}
		if (camera != null) {
			releaseCamera();
			cameraPaused = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (cameraPaused) {
			cameraPaused = false;
			if (AELUtil.getPreference(this, "cameramode", false)) {
				enableCameraMode();
			}
		}
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		wvERRenderViewSearch = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (elvMenu != null && elvMenu.getVisibility() == View.VISIBLE) {
			elvMenu.setVisibility(View.GONE);
			return;
		}
		super.onBackPressed();
	}

	// ------------------------------------------------------------------ members used by callers

	public int getFontSize() {
		return fontSize;
	}

	/**
	 * Takes the menu's 25 to 85 scale; the page itself is rebuilt by initializeRenderWebView.
	 */
	public void setFontSize(int size) {
		fontSize = size;
	}

	/** True makes the next layout keep the reading position in proportion (Common.totalPageCount). */
	public void setConfig(boolean changed) {
		config = changed;
	}

	/** Pages of the current chapter. */
	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int count) {
		pageCount = count;
	}

	/**
	 * Applies the current settings and lays the current chapter out again. After setConfig(true)
	 * the page is taken from currentPage_Index in proportion to the old count in
	 * Common.totalPageCount; otherwise currentPageIndex is kept.
	 */
	public void initializeRenderWebView() {
		layoutGeneration++;
		counting = false;
		applyWebViewSettings(wvERRenderView);
		applyWebViewSettings(wvERRenderViewSearch);
		applyWebViewSettings(wvPageCounter);
		int page = config ? currentPage_Index : currentPageIndex;
		loadChapter(chapterIndex, page, null);
	}

	/**
	 * Shows the rear camera behind the page; the page background becomes see-through.
	 */
	public void enableCameraMode() {
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
			initializeRenderWebView();
			return;
		}
		releaseCamera();
		try {
			camera = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
			camera = null;
		}
		if (camera == null) {
			cameraUnavailable();
		} else {
			cameraPreview = new CameraPreview(this, camera);
			flCamera.addView(cameraPreview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		initializeRenderWebView();
	}

	public void releaseCamera() {
		if (camera != null) {
			try {
				camera.stopPreview();
				camera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			camera = null;
		}
		if (cameraPreview != null && flCamera != null) {
			flCamera.removeView(cameraPreview);
			cameraPreview = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& AELUtil.getPreference(this, "cameramode", false)) {
				enableCameraMode();
			} else {
				cameraUnavailable();
				initializeRenderWebView();
			}
		}
	}

	/** Turns the camera setting off and says so. */
	private void cameraUnavailable() {
		AELUtil.setPreference(this, "cameramode", false);
		Toast.makeText(this, getResources().getString(R.string.epub_camera_unavailable), Toast.LENGTH_SHORT).show();
		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shares a passage (BTWebView's share action) together with the book title.
	 */
	public void showShareDialog(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, bookTitle);
		intent.putExtra(Intent.EXTRA_TEXT, "\"" + text + "\" - " + bookTitle);
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.epub_share_via)));
	}

	/**
	 * The note dialog. BTWebView passes the selection through the preferences
	 * selectedaddnotedetails, addnotedetails, addnotetimestamp, addnotestartpos, addnoteendpos
	 * and, when an existing note is viewed, high_id. For a new note, the stored entries that
	 * overlap it (dbHLValue) are replaced by the note.
	 */
	public void showNoteDialog() {
		final String selected = preferences.getString("selectedaddnotedetails", "");
		final String oldNote = preferences.getString("addnotedetails", "");
		final String timestamp = preferences.getString("addnotetimestamp", "");
		final int start = preferences.getInt("addnotestartpos", 0);
		final int end = preferences.getInt("addnoteendpos", 0);
		final int highId = preferences.getInt("high_id", -1);
		final ArrayList<HighLightBean> overlapping = dbHLValue;

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = AELUtil.dpToPx(this, 16);
		layout.setPadding(pad, pad, pad, 0);
		TextView tvSelected = new TextView(this);
		tvSelected.setText(selected);
		tvSelected.setTypeface(null, Typeface.ITALIC);
		tvSelected.setMaxLines(4);
		layout.addView(tvSelected);
		final EditText etNote = new EditText(this);
		etNote.setHint(getResources().getString(R.string.epub_note_hint));
		etNote.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		etNote.setMinLines(3);
		etNote.setText(oldNote);
		layout.addView(etNote);

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.btnote))
				.setView(layout)
				.setPositiveButton(getResources().getString(R.string.epub_save), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveNote(etNote.getText().toString(), oldNote, selected, timestamp, start, end, highId, overlapping);
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), null)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// BTWebView sets neither for a new note, so an old one's must not remain.
				preferences.edit().putInt("high_id", -1).putString("addnotedetails", "").commit();
				dbHLValue = null;
			}
		});
		dialog.show();
	}

	// ------------------------------------------------------------------ used by TextHighlightActivity

	/**
	 * Loads a chapter into another WebView of the same size, with the same page layout.
	 */
	public void loadChapterInto(final WebView view, final int chapter) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return buildChapterHtml(chapter);
			}

			@Override
			protected void onPostExecute(String html) {
				view.loadDataWithBaseURL(chapterBaseUrl(chapter), html, "text/html", "UTF-8", null);
			}
		}.execute();
	}

	public void openSearchResult(SearchResults result) {
		pendingSearch = result.getSearchText();
		loadChapter(result.getChapterIndex(), Math.max(result.getPageNumber(), 1), null);
	}

	// ------------------------------------------------------------------ chapters and pages

	/**
	 * Loads a chapter; page is from 1, or -1 for the last page; targetJs, when given, is a script
	 * returning the page to show.
	 */
	private void loadChapter(final int chapter, int page, String targetJs) {
		if (chapter < 0 || chapter >= Common.bookContents.size()) {
			return;
		}
		chapterIndex = chapter;
		pendingPage = page;
		pendingTargetJs = targetJs;
		preferences.edit().putInt("chapter_index", chapter).commit();
		final int generation = layoutGeneration;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return buildChapterHtml(chapter);
			}

			@Override
			protected void onPostExecute(String html) {
				if (generation != layoutGeneration || chapter != chapterIndex) {
					return;
				}
				wvERRenderView.loadDataWithBaseURL(chapterBaseUrl(chapter), html, "text/html", "UTF-8", null);
			}
		}.execute();
	}

	private String chapterBaseUrl(int chapter) {
		File file = new File(((ContentBean) Common.bookContents.get(chapter)).getURL());
		return "file://" + file.getParent() + "/";
	}

	/**
	 * The chapter's text (AELUtil.getHTMLContent, which also decrypts) with the reader's page
	 * layout, settings and scripts added to its head.
	 */
	private String buildChapterHtml(int chapter) {
		File file = new File(((ContentBean) Common.bookContents.get(chapter)).getURL());
		String html = AELUtil.getHTMLContent(this, file);
		String head = readerHead(html);
		Matcher matcher = Pattern.compile("<head[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
		if (matcher.find()) {
			html = html.substring(0, matcher.end()) + head + html.substring(matcher.end());
		} else {
			html = "<html><head>" + head + "</head><body>" + html + "</body></html>";
		}
		return html;
	}

	private String readerHead(String html) {
		StringBuilder head = new StringBuilder();
		head.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" />");
		head.append("<style type=\"text/css\">");
		// Each column plus its gap is exactly one screen (two columns in book style), so a page
		// turn is a scroll by the view's width.
		boolean bookStyle = Common.isTablet(this) && AELUtil.getPreference(this, "READER_STYLE", 0) == 1;
		String columnWidth = bookStyle ? "calc(50vw - 40px)" : "calc(100vw - 40px)";
		head.append("html{box-sizing:border-box !important;height:100vh !important;width:100vw !important;margin:0 !important;")
				.append("padding:20px 20px !important;")
				.append("-webkit-column-width:").append(columnWidth).append(" !important;column-width:").append(columnWidth).append(" !important;")
				.append("-webkit-column-gap:40px !important;column-gap:40px !important;-webkit-column-fill:auto !important;column-fill:auto !important;}");
		head.append("body{margin:0 !important;padding:0 !important;}");
		head.append("img,svg,video{max-width:100% !important;max-height:calc(100vh - 40px) !important;}");
		head.append("@font-face{font-family:'OpenDyslexic';src:url('file:///android_asset/fonts/OpenDyslexic-Regular.otf');}");

		int theme = AELUtil.getPreference(this, "THEMES", 0);
		if (AELUtil.getPreference(this, "cameramode", false) && camera != null) {
			head.append("html,body{background-color:rgba(255,255,255,0.55) !important;color:#000000 !important;}");
		} else if (theme == 1) {
			head.append("html,body{background-color:#F4ECD8 !important;color:#5B4636 !important;}")
					.append("body *{color:inherit !important;background-color:transparent !important;}");
		} else if (theme == 2) {
			head.append("html,body{background-color:#000000 !important;color:#DDDDDD !important;}")
					.append("body *{color:inherit !important;background-color:transparent !important;}")
					.append("a{color:#8AB4F8 !important;}");
		}

		String[] fonts = { null, "Arial, sans-serif", "'Courier New', monospace", "'Times New Roman', serif", "'OpenDyslexic', sans-serif" };
		int fontStyle = AELUtil.getPreference(this, "FONT_STYLE", 0);
		if (fontStyle > 0 && fontStyle < fonts.length) {
			head.append("body,body *{font-family:").append(fonts[fontStyle]).append(" !important;}");
		}
		String[] alignments = { null, "left", "right", "justify" };
		int alignment = AELUtil.getPreference(this, "ALIGNMENT", 0);
		if (alignment > 0 && alignment < alignments.length) {
			head.append("body,body p,body div{text-align:").append(alignments[alignment]).append(" !important;}");
		}
		head.append("</style>");

		// Selection and highlight scripts (android.selection.*, setselectionrange,
		// getchangedtext) and the reader's preference script.
		if (!html.contains("jquery-2.1.0.min.js")) {
			head.append("<script src=\"file:///android_asset/jquery-2.1.0.min.js\"></script>");
		}
		head.append("<script src=\"file:///android_asset/ael.js\"></script>");
		head.append("<script src=\"file:///android_asset/android.selection.js\"></script>");
		String prefsJs = AELUtil.getJavaScript(this);
		if (prefsJs.length() > 0) {
			head.append("<script type=\"text/javascript\">").append(prefsJs).append("</script>");
		}
		return head.toString();
	}

	private static final String PAGE_COUNT_JS = "(function(){return Math.max(1,Math.round(document.documentElement.scrollWidth/window.innerWidth));})()";

	/**
	 * The chapter is laid out: record its pages and show the page asked for.
	 */
	private void onChapterLaidOut(int count) {
		Log.i(TAG, "chapter " + chapterIndex + " has " + count + " pages");
		pageCount = count;
		ChapterPageCount.put(chapterIndex, count);
		int page;
		if (config) {
			// Same place in proportion: page 5 of 10 before becomes page 9 of 18 after.
			int oldCount = Math.max(Common.totalPageCount, 1);
			page = (int) Math.floor((currentPage_Index - 1) * (double) count / oldCount) + 1;
			config = false;
		} else if (pendingPage == -1) {
			page = count;
		} else {
			page = pendingPage;
		}
		page = Math.max(1, Math.min(page, count));
		restoreHighlights();

		if (pendingSearch != null) {
			// The hit's page is known from the search; the text is then marked on it.
			showPage(page, false);
			new SearchAsynTask(this, pendingSearch, wvERRenderView).execute();
			pendingSearch = null;
		} else if (pendingTargetJs != null) {
			final int fallback = page;
			String js = pendingTargetJs;
			pendingTargetJs = null;
			wvERRenderView.evaluateJavascript(js, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					showPage(parsePage(value, fallback), false);
				}
			});
		} else {
			showPage(page, false);
		}
		if (!counting && totalBookPageCount == 0) {
			startPageCounting();
		}
	}

	private int parsePage(String value, int fallback) {
		try {
			return Math.max(1, Math.min(Integer.parseInt(value.replace("\"", "").trim()), pageCount));
		} catch (Exception e) {
			return fallback;
		}
	}

	private void showPage(int page, boolean animate) {
		currentPageIndex = Math.max(1, Math.min(page, Math.max(pageCount, 1)));
		btWidth = wvERRenderView.getWidth();
		nowatpagewidth = currentPageIndex * btWidth;
		wvERRenderView.scrollTo((currentPageIndex - 1) * btWidth, 0);
		wvERRenderView.evaluateJavascript("window.scrollTo(" + (currentPageIndex - 1) + "*window.innerWidth,0);", null);
		if (animate && AELUtil.getPreference(this, "TRANSITION", 1) == 1) {
			AlphaAnimation fade = new AlphaAnimation(0.2f, 1.0f);
			fade.setDuration(300);
			wvERRenderView.startAnimation(fade);
		}
		updatePageInfo();
		// Kept on every page shown, so the place survives however the reader is left.
		saveLastReadPosition();
	}

	private void nextPage() {
		if (noPageMove) {
			return;
		}
		if (currentPageIndex < pageCount) {
			showPage(currentPageIndex + 1, true);
		} else if (chapterIndex < Common.bookContents.size() - 1) {
			loadChapter(chapterIndex + 1, 1, null);
		} else {
			Toast.makeText(this, getResources().getString(R.string.lastPage), Toast.LENGTH_SHORT).show();
		}
	}

	private void previousPage() {
		if (noPageMove) {
			return;
		}
		if (currentPageIndex > 1) {
			showPage(currentPageIndex - 1, true);
		} else if (chapterIndex > 0) {
			loadChapter(chapterIndex - 1, -1, null);
		} else {
			Toast.makeText(this, getResources().getString(R.string.firstPage), Toast.LENGTH_SHORT).show();
		}
	}

	private void updatePageInfo() {
		String info = getResources().getString(R.string.chapter) + (chapterIndex + 1) + "/" + Common.bookContents.size()
				+ "  " + getResources().getString(R.string.page) + " " + currentPageIndex + " "
				+ getResources().getString(R.string.of) + " " + pageCount;
		if (totalBookPageCount > 0) {
			int before = 0;
			for (int i = 0; i < chapterIndex; i++) {
				Integer count = ChapterPageCount.get(i);
				before += count == null ? 0 : count;
			}
			info += "  (" + (before + currentPageIndex) + " / " + totalBookPageCount + ")";
		}
		tvPageInfo.setText(info);
		ivBookmark.setImageResource(new AddBookmark(this).isBookmarked(bookId, chapterIndex, currentPageIndex)
				? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
	}

	/**
	 * Paints the chapter's stored highlights and notes through the page script.
	 */
	private void restoreHighlights() {
		boolean night = AELUtil.getPreference(this, "THEMES", 0) == 2;
		ArrayList<HighLightBean> list = new ReaderDB().getHighlight(this, highlightBookId(), chapterIndex);
		StringBuilder js = new StringBuilder("(function(){if(typeof setselectionrange!='function'){return;}");
		for (HighLightBean bean : list) {
			String type;
			if (bean.getType() == HighLightBean.HighLightType.NOTE) {
				type = night ? HighLightBean.HighLightType.NOTENIGHT.getValue() : HighLightBean.HighLightType.NOTE.getValue();
			} else if (bean.getType() == HighLightBean.HighLightType.HIGHLIGHT) {
				type = night ? HighLightBean.HighLightType.HIGHLIGHTNIGHT.getValue() : HighLightBean.HighLightType.HIGHLIGHT.getValue();
			} else {
				continue;
			}
			js.append("setselectionrange(document.body,").append(bean.getStartpos()).append(",").append(bean.getEndpos())
					.append(",'").append(type).append("');");
		}
		js.append("})()");
		wvERRenderView.evaluateJavascript(js.toString(), null);
	}

	/** The highlight table keys a book by its id followed by the user id, as BTWebView does. */
	private String highlightBookId() {
		return bookId + AELUtil.getPreference(this, "UserId", 0);
	}

	/**
	 * Script returning the page that holds the given character offset of the body text.
	 */
	private static String offsetPageJs(int offset) {
		return "(function(){var w=document.createTreeWalker(document.body,NodeFilter.SHOW_TEXT,null,false);var n;var pos=0;"
				+ "while((n=w.nextNode())){var l=n.nodeValue.length;if(pos+l>" + offset + "){var r=document.createRange();"
				+ "r.setStart(n," + offset + "-pos);r.setEnd(n," + offset + "-pos);var b=r.getBoundingClientRect();"
				+ "if(b.left==0&&b.top==0&&n.parentNode){b=n.parentNode.getBoundingClientRect();}"
				+ "return Math.floor((b.left+window.scrollX)/window.innerWidth)+1;}pos+=l;}return 1;})()";
	}

	/**
	 * Script returning the page that holds the element with this id (or name).
	 */
	private static String anchorPageJs(String anchor) {
		String id = searchString.escapeJs(anchor);
		return "(function(){var e=document.getElementById('" + id + "');if(!e){var n=document.getElementsByName('" + id + "');"
				+ "e=n.length?n[0]:null;}if(!e){return 1;}var b=e.getBoundingClientRect();"
				+ "return Math.floor((b.left+window.scrollX)/window.innerWidth)+1;})()";
	}

	/**
	 * Opens a path inside the book ("…/text/c2.xhtml#s1"); false when it is not a spine item.
	 */
	private boolean openBookPath(String path) {
		String anchor = null;
		if (path.contains("#")) {
			anchor = path.substring(path.indexOf("#") + 1);
			path = path.substring(0, path.indexOf("#"));
		}
		String wanted = ContentCreator.normalizePath(Uri.decode(path));
		for (int i = 0; i < Common.bookContents.size(); i++) {
			String chapterPath = ContentCreator.normalizePath(((ContentBean) Common.bookContents.get(i)).getURL());
			if (chapterPath.equals(wanted)) {
				if (i == chapterIndex && anchor != null && anchor.length() > 0) {
					wvERRenderView.evaluateJavascript(anchorPageJs(anchor), new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							showPage(parsePage(value, currentPageIndex), true);
						}
					});
				} else {
					loadChapter(i, 1, anchor == null || anchor.length() == 0 ? null : anchorPageJs(anchor));
				}
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ web views

	private void setUpWebView(WebView view) {
		WebSettings settings = view.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		view.setHorizontalScrollBarEnabled(false);
		view.setVerticalScrollBarEnabled(false);
		view.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	private void setUpHiddenWebView(WebView view) {
		setUpWebView(view);
		view.setVisibility(View.INVISIBLE);
		flPages.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Font size 25..85 becomes a text zoom of 70%..160% (45 is 100%); the background follows the
	 * theme, or is clear over the camera.
	 */
	private void applyWebViewSettings(WebView view) {
		if (view == null) {
			return;
		}
		view.getSettings().setTextZoom(70 + (fontSize - 25) * 3 / 2);
		int theme = AELUtil.getPreference(this, "THEMES", 0);
		if (camera != null) {
			view.setBackgroundColor(Color.TRANSPARENT);
		} else if (theme == 1) {
			view.setBackgroundColor(Color.rgb(0xF4, 0xEC, 0xD8));
		} else if (theme == 2) {
			view.setBackgroundColor(Color.BLACK);
		} else {
			view.setBackgroundColor(Color.WHITE);
		}
	}

	private class ReaderWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(final WebView view, String url) {
			super.onPageFinished(view, url);
			final int generation = layoutGeneration;
			final int chapter = chapterIndex;
			// The column layout needs a moment after the load before its width is final.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (generation != layoutGeneration || chapter != chapterIndex) {
						return;
					}
					view.evaluateJavascript(PAGE_COUNT_JS, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							if (generation == layoutGeneration && chapter == chapterIndex) {
								onChapterLaidOut(parseCount(value));
							}
						}
					});
				}
			}, 150);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("file://")) {
				openBookPath(url.substring("file://".length()));
			} else if (url.startsWith("http") || url.startsWith("www") || url.startsWith("mailto:")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.startsWith("www") ? "http://" + url : url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}

	private static int parseCount(String value) {
		try {
			return Math.max(1, Integer.parseInt(value.replace("\"", "").trim()));
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Bridge "JSInterface": BTWebView's copy action sends the selected text to getText.
	 */
	private class ReaderJSInterface {
		@JavascriptInterface
		public void getText(final String text) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(ClipData.newPlainText(bookTitle, text));
					Toast.makeText(EpubReaderActivity.this, getResources().getString(R.string.epub_copied), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// ------------------------------------------------------------------ whole-book page count

	/**
	 * Lays every chapter out in the hidden counter view, one after another, to learn the book's
	 * page count; the result is kept in totalpagecount per book and orientation.
	 */
	private void startPageCounting() {
		if (counting || Common.bookContents.size() == 0) {
			return;
		}
		counting = true;
		backgroundIndex = 0;
		countNextChapter(layoutGeneration);
	}

	private void countNextChapter(final int generation) {
		if (generation != layoutGeneration) {
			return;
		}
		if (backgroundIndex >= Common.bookContents.size()) {
			int total = 0;
			StringBuilder counts = new StringBuilder();
			for (int i = 0; i < Common.bookContents.size(); i++) {
				Integer count = ChapterPageCount.get(i);
				total += count == null ? 0 : count;
				counts.append(i > 0 ? "," : "").append(count == null ? 0 : count);
			}
			totalBookPageCount = total;
			counting = false;
			storePageCounts(counts.toString(), total);
			updatePageInfo();
			return;
		}
		wvPageCounter.setTag(Integer.valueOf(generation));
		loadChapterInto(wvPageCounter, backgroundIndex);
	}

	private class CounterWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(final WebView view, String url) {
			super.onPageFinished(view, url);
			final int generation = view.getTag() instanceof Integer ? (Integer) view.getTag() : -1;
			// A second finish for the same load is ignored through the index check.
			final int index = backgroundIndex;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (generation != layoutGeneration || !counting || index != backgroundIndex) {
						return;
					}
					view.evaluateJavascript(PAGE_COUNT_JS, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							if (generation != layoutGeneration || !counting || index != backgroundIndex) {
								return;
							}
							ChapterPageCount.put(backgroundIndex, parseCount(value));
							backgroundIndex++;
							countNextChapter(generation);
						}
					});
				}
			}, 150);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}
	}

	private String orientationKey() {
		return AELUtil.getOrientation(this) == 0 ? "portrait" : "landscape";
	}

	private void loadStoredPageCounts() {
		DBHelper dbHelper = new DBHelper(this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT chapter_page_count, total_page_count FROM totalpagecount WHERE book_id=? AND orientation=?",
					new String[] { bookId, orientationKey() });
			if (c.moveToFirst()) {
				String[] counts = c.getString(0).split(",");
				if (counts.length == Common.bookContents.size()) {
					for (int i = 0; i < counts.length; i++) {
						ChapterPageCount.put(i, Integer.parseInt(counts[i]));
					}
					totalBookPageCount = c.getInt(1);
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		dbHelper.close();
	}

	private void storePageCounts(String counts, int total) {
		DBHelper dbHelper = new DBHelper(this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.delete("totalpagecount", "book_id=? AND orientation=?", new String[] { bookId, orientationKey() });
			ContentValues values = new ContentValues();
			values.put("book_id", bookId);
			values.put("chapter_page_count", counts);
			values.put("total_page_count", total);
			values.put("orientation", orientationKey());
			db.insert("totalpagecount", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		dbHelper.close();
	}

	/**
	 * A setting that changes the layout: the same steps the font-size slider takes.
	 */
	private void relayoutBook() {
		setConfig(true);
		Common.totalPageCount = getPageCount();
		setPageCount(0);
		currentPage_Index = currentPageIndex;
		backgroundIndex = 0;
		ChapterPageCount.clear();
		totalBookPageCount = 0;
		currentPageIndex = 1;
		new ReaderDB().deleteTable(this, "totalpagecount");
		initializeRenderWebView();
	}

	// ------------------------------------------------------------------ reading position

	private void saveLastReadPosition() {
		DBHelper dbHelper = new DBHelper(this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("file_id", bookId);
			values.put("file_name", bookTitle);
			values.put("filetype", "epub");
			values.put("chapter_index", chapterIndex);
			values.put("page_no", currentPageIndex);
			values.put("date_time", DateFormat.getDateTimeInstance().format(new Date()));
			db.delete("lastredbookDetails", "file_id=?", new String[] { bookId });
			db.insert("lastredbookDetails", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		dbHelper.close();
	}

	/**
	 * {chapter, page}; {0, 1} when the book has no stored position.
	 */
	private int[] getLastReadPosition() {
		int[] position = { 0, 1 };
		DBHelper dbHelper = new DBHelper(this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT chapter_index, page_no FROM lastredbookDetails WHERE file_id=?", new String[] { bookId });
			if (c.moveToFirst()) {
				position[0] = c.getInt(0);
				position[1] = c.getInt(1);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		dbHelper.close();
		return position;
	}

	// ------------------------------------------------------------------ notes

	private void saveNote(String note, String oldNote, String selected, String timestamp, int start, int end, int highId,
			ArrayList<HighLightBean> overlapping) {
		ReaderDB readerDB = new ReaderDB();
		boolean night = AELUtil.getPreference(this, "THEMES", 0) == 2;
		String noteType = night ? HighLightBean.HighLightType.NOTENIGHT.getValue() : HighLightBean.HighLightType.NOTE.getValue();
		if (highId == -1 && note.trim().length() == 0) {
			// A new note left empty stores nothing.
			return;
		}
		if (highId > -1) {
			// An existing entry: its text is replaced and it becomes a note.
			ContentValues values = new ContentValues();
			values.put("note_text", note);
			values.put("type", HighLightBean.HighLightType.NOTE.getValue());
			readerDB.updateHighlightId(this, highId, values);
			new AddNote(this).updateNote(bookId, chapterIndex, oldNote, note);
		} else {
			String remove = night ? HighLightBean.HighLightType.REMOVENIGHT.getValue() : HighLightBean.HighLightType.REMOVE.getValue();
			StringBuilder js = new StringBuilder("(function(){if(typeof setselectionrange!='function'){return;}");
			if (overlapping != null) {
				for (HighLightBean bean : overlapping) {
					readerDB.deleteHighlight(this, bean.getHigh_id());
					js.append("setselectionrange(document.body,").append(bean.getStartpos()).append(",").append(bean.getEndpos())
							.append(",'").append(remove).append("');");
				}
			}
			js.append("})()");
			wvERRenderView.evaluateJavascript(js.toString(), null);
			if (timestamp.length() == 0) {
				timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			}
			int maxHighlightId = readerDB.getHighlightMaxId(this);
			readerDB.insertHighlight(this, start, end, selected, highlightBookId(), chapterIndex, timestamp,
					HighLightBean.HighLightType.NOTE.getValue(), note, "Android" + maxHighlightId);
			// The notes list and the server sync read the addnote table.
			new AddNote(this).insertEpub(readerDB.getTotalCount(this), currentPageIndex, chapterIndex, bookTitle,
					currentChapterTitle(), pageCount, timestamp, note, bookId);
		}
		wvERRenderView.evaluateJavascript("(function(){if(typeof setselectionrange=='function'){setselectionrange(document.body,"
				+ start + "," + end + ",'" + noteType + "');}})()", null);
	}

	// ------------------------------------------------------------------ contents, bookmarks, notes

	/**
	 * Index of the contents entry for a chapter: the first entry of the last chapter, up to this
	 * one, that has entries; -1 when there is none.
	 */
	private int tocIndexForChapter(int chapter) {
		int found = -1;
		for (int i = 0; i < Common.tocContents.size(); i++) {
			int tocChapter = chapterOfTocEntry((TocBean) Common.tocContents.get(i));
			if (tocChapter > -1 && tocChapter <= chapter) {
				if (found == -1 || tocChapter > chapterOfTocEntry((TocBean) Common.tocContents.get(found))) {
					found = i;
				}
			}
		}
		return found;
	}

	private int chapterOfTocEntry(TocBean toc) {
		if (toc.getValue() == null) {
			return -1;
		}
		String target = toc.getValue().replace("\\", "/");
		if (target.contains("#")) {
			target = target.substring(0, target.indexOf("#"));
		}
		target = ContentCreator.normalizePath(Uri.decode(target));
		for (int i = 0; i < Common.bookContents.size(); i++) {
			if (ContentCreator.normalizePath(((ContentBean) Common.bookContents.get(i)).getURL()).equals(target)) {
				return i;
			}
		}
		return -1;
	}

	private String currentChapterTitle() {
		int toc = tocIndexForChapter(chapterIndex);
		if (toc > -1) {
			String key = ((TocBean) Common.tocContents.get(toc)).getKey();
			return key == null ? "" : key.trim();
		}
		return "";
	}

	private void toggleBookmark() {
		AddBookmark addBookmark = new AddBookmark(this);
		if (addBookmark.isBookmarked(bookId, chapterIndex, currentPageIndex)) {
			addBookmark.deleteEpub(bookId, chapterIndex, currentPageIndex);
			Toast.makeText(this, getResources().getString(R.string.epub_bookmark_removed), Toast.LENGTH_SHORT).show();
		} else {
			String date = DateFormat.getDateTimeInstance().format(new Date());
			addBookmark.insertEpub(currentPageIndex, chapterIndex, bookTitle, currentChapterTitle(), pageCount, date, bookId);
			Toast.makeText(this, getResources().getString(R.string.epub_bookmarked), Toast.LENGTH_SHORT).show();
		}
		updatePageInfo();
	}

	/**
	 * Contents, bookmarks, highlights and notes in one dialog; the buttons switch the list.
	 */
	private void showTocDialog() {
		View layout = getLayoutInflater().inflate(R.layout.dialog_epub_toc, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).create();
		final ListView list = (ListView) layout.findViewById(R.id.lvEpubToc);
		final TextView empty = (TextView) layout.findViewById(R.id.tvEpubTocEmpty);
		list.setEmptyView(empty);

		final ArrayList<String> chapterNames = new ArrayList<String>();
		for (Object o : Common.tocContents) {
			chapterNames.add(((TocBean) o).getKey());
		}
		final ItemsAdapter chaptersAdapter = new ItemsAdapter(this, R.layout.view_toc_list_item, chapterNames, new ArrayList<String>());

		// BookmarkAdapterEpub titles a row by Common.tocContents.get(pagenumber), so the beans it
		// shows carry the contents index of the bookmark's chapter there; the real rows stay in
		// bookmarkRows.
		final ArrayList<Object> bookmarkRows = new AddBookmark(this).getBookmarks(bookId);
		ArrayList<Object> bookmarkItems = new ArrayList<Object>();
		for (Object o : bookmarkRows) {
			BookmarkBean row = (BookmarkBean) o;
			BookmarkBean item = new BookmarkBean();
			item.setPagenumber(Math.max(tocIndexForChapter(row.getChapterid()), 0));
			item.setTitlename(getResources().getString(R.string.page) + " " + row.getPagenumber());
			bookmarkItems.add(item);
		}
		final BookmarkAdapterEpub bookmarkAdapter = new BookmarkAdapterEpub(this, bookmarkItems);

		final ArrayList<HighLightBean> highlights = new ReaderDB().getHighlightForToc(this, highlightBookId());
		final HighLightTocAdapter highlightAdapter = new HighLightTocAdapter(this, highlights);

		final ArrayList<Object> notes = new AddNote(this).getNotes(bookId);
		final AddNoteAdapterEpub notesAdapter = new AddNoteAdapterEpub(this, notes);

		final BaseAdapter[] adapters = { chaptersAdapter, bookmarkAdapter, highlightAdapter, notesAdapter };
		final int[] emptyTexts = { R.string.no_toc_found, R.string.no_bookmark_found, R.string.epub_no_highlights, R.string.no_high_found };
		final int[] current = { 0 };
		int[] buttons = { R.id.btnEpubTocChapters, R.id.btnEpubTocBookmarks, R.id.btnEpubTocHighlights, R.id.btnEpubTocNotes };
		for (int i = 0; i < buttons.length; i++) {
			final int tab = i;
			((Button) layout.findViewById(buttons[i])).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					current[0] = tab;
					empty.setText(getResources().getString(emptyTexts[tab]));
					list.setAdapter(adapters[tab]);
				}
			});
		}
		empty.setText(getResources().getString(emptyTexts[0]));
		list.setAdapter(chaptersAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				switch (current[0]) {
				case 0:
					TocBean toc = (TocBean) Common.tocContents.get(position);
					if (!openBookPath(toc.getValue().replace("\\", "/"))) {
						Toast.makeText(EpubReaderActivity.this, getResources().getString(R.string.no_toc_found), Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					BookmarkBean bookmark = (BookmarkBean) bookmarkRows.get(position);
					loadChapter(bookmark.getChapterid(), bookmark.getPagenumber(), null);
					break;
				case 2:
					HighLightBean highlight = highlights.get(position);
					loadChapter(highlight.getChapter_id(), 1, offsetPageJs(highlight.getStartpos()));
					break;
				case 3:
					NotesBean note = (NotesBean) notes.get(position);
					loadChapter(note.getChapterid(), Math.max(note.getPagenumber(), 1), null);
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}

	private void showSearchDialog() {
		final EditText etSearch = new EditText(this);
		etSearch.setSingleLine(true);
		etSearch.setHint(getResources().getString(R.string.epub_search_hint));
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.search))
				.setView(etSearch)
				.setPositiveButton(getResources().getString(R.string.search), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = etSearch.getText().toString().trim();
						if (text.length() > 0) {
							new TextHighlightActivity(EpubReaderActivity.this, wvERRenderViewSearch, text);
						}
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), null)
				.show();
	}

	/**
	 * Shares the book to one app (Facebook or Twitter), or through the chooser when that app is
	 * not installed.
	 */
	private void shareBook(String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.epub_share_reading, bookTitle));
		intent.setPackage(packageName);
		if (getPackageManager().resolveActivity(intent, 0) != null) {
			startActivity(intent);
		} else {
			intent.setPackage(null);
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.epub_share_via)));
		}
	}

	// ------------------------------------------------------------------ controls and menu

	private void setUpControls() {
		findViewById(R.id.ivEpubBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ivEpubMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				elvMenu.setVisibility(elvMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.ivEpubToc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTocDialog();
			}
		});
		ivBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBookmark();
			}
		});
	}

	/**
	 * Group titles in the adapter's order: 11 on a tablet, 10 on a phone (no reader style).
	 */
	private void setUpMenu() {
		menuAdapter = new EpubSlideMenuAdapter(this);
		boolean tablet = Common.isTablet(this);
		ArrayList<String> titles = new ArrayList<String>();
		titles.add(getResources().getString(R.string.search));
		titles.add(getResources().getString(R.string.titleofcontent));
		titles.add(getResources().getString(R.string.epub_group_brightness));
		titles.add(getResources().getString(R.string.epub_group_font_size));
		titles.add(getResources().getString(R.string.epub_group_font_style));
		titles.add(getResources().getString(R.string.epub_group_alignment));
		titles.add(getResources().getString(R.string.epub_group_themes));
		titles.add(getResources().getString(R.string.epub_group_transition));
		if (tablet) {
			titles.add(getResources().getString(R.string.epub_group_reader_style));
		}
		titles.add(getResources().getString(R.string.share));
		titles.add(getResources().getString(R.string.epub_group_settings));
		menuAdapter.arrGroupElements = titles.toArray(new String[titles.size()]);
		elvMenu.setAdapter(menuAdapter);

		elvMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (groupPosition == 0 || groupPosition == 1) {
					onMenuAction(groupPosition, 0);
					return true;
				}
				return false;
			}
		});
		elvMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				return onMenuAction(groupPosition, childPosition);
			}
		});
	}

	/**
	 * Menu choices: 0 search, 1 contents, 4 font style, 5 alignment, 6 theme, 7 transition, then
	 * reader style (tablet) and share (Facebook, Twitter). Brightness, font size and the settings
	 * toggles act inside their own rows.
	 */
	private boolean onMenuAction(int group, int child) {
		boolean tablet = Common.isTablet(this);
		int shareGroup = tablet ? 9 : 8;
		switch (group) {
		case 0:
			elvMenu.setVisibility(View.GONE);
			showSearchDialog();
			return true;
		case 1:
			elvMenu.setVisibility(View.GONE);
			showTocDialog();
			return true;
		case 4:
			AELUtil.setPreference(this, "FONT_STYLE", child);
			relayoutBook();
			break;
		case 5:
			AELUtil.setPreference(this, "ALIGNMENT", child);
			relayoutBook();
			break;
		case 6:
			AELUtil.setPreference(this, "THEMES", child);
			initializeRenderWebView();
			break;
		case 7:
			AELUtil.setPreference(this, "TRANSITION", child);
			break;
		default:
			if (tablet && group == 8) {
				AELUtil.setPreference(this, "READER_STYLE", child);
				relayoutBook();
			} else if (group == shareGroup) {
				shareBook(child == 0 ? "com.facebook.katana" : "com.twitter.android");
			} else {
				return false;
			}
			break;
		}
		menuAdapter.notifyDataSetChanged();
		return true;
	}

	private void toggleBars() {
		int visibility = rlTopBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		rlTopBar.setVisibility(visibility);
		llBottomBar.setVisibility(visibility);
		if (visibility == View.GONE) {
			elvMenu.setVisibility(View.GONE);
		}
	}

	private boolean isOver(View view, MotionEvent ev) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return false;
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		float x = ev.getRawX();
		float y = ev.getRawY();
		return x >= location[0] && x < location[0] + view.getWidth() && y >= location[1] && y < location[1] + view.getHeight();
	}

	/**
	 * Page gestures are read here, beside BTWebView's own touch handling, which keeps every move
	 * for text selection.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			gestureOnPage = !isOver(rlTopBar, ev) && !isOver(llBottomBar, ev) && !isOver(elvMenu, ev);
		}
		if (gestureOnPage && gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	private class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (elvMenu.getVisibility() == View.VISIBLE) {
				elvMenu.setVisibility(View.GONE);
				return true;
			}
			if (noPageMove || wvERRenderView.isInSelectionMode()) {
				return false;
			}
			WebView.HitTestResult hit = wvERRenderView.getHitTestResult();
			if (hit != null && (hit.getType() == WebView.HitTestResult.IMAGE_TYPE
					|| hit.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) && hit.getExtra() != null
					&& hit.getExtra().startsWith("file://")) {
				Intent zoom = new Intent(EpubReaderActivity.this, PinchZoomImageActivity.class);
				zoom.putExtra("imageSRC", Uri.decode(hit.getExtra().substring("file://".length())));
				startActivity(zoom);
				return true;
			}
			float width = flPages.getWidth();
			if (e.getX() < width / 4) {
				previousPage();
			} else if (e.getX() > width * 3 / 4) {
				nextPage();
			} else {
				toggleBars();
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null || noPageMove) {
				return false;
			}
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > AELUtil.dpToPx(EpubReaderActivity.this, 50)) {
				if (dx < 0) {
					nextPage();
				} else {
					previousPage();
				}
				return true;
			}
			return false;
		}
	}
}
