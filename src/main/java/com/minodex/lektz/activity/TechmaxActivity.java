/*
 * Shows a fixed-layout book as a swipeable pager with one SinglePage fragment per entry of
 * Common.arrFixedLayoutTOC, plus a slide-out menu, a seek bar, a bookmark toggle, a
 * table-of-contents dialog and a full-text search. onCreate wires the views, loads bookmarks and
 * chapter names from Common.tocContents, attaches the pager adapter and jumps to the page saved in
 * the lastredbookDetails table, which leaving the reader rewrites. Bookmarks live in the bookmark
 * table, filtered by the stored book id, and are re-read into bookmarkList after each change so
 * the toolbar icon matches the current page. Search runs one chapter at a time: SearchAsync loads
 * a chapter into a hidden WebView with search scripts injected, the page reports hits and
 * completion through the JSInterface bridge, and the UI-thread handler then queues the next
 * chapter until all are done or searchCanceled is set.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minodex.lektz.adapter.BookmarkAdapterEpub;
import com.minodex.lektz.adapter.ItemsAdapter;
import com.minodex.lektz.bean.BookmarkBean;
import com.minodex.lektz.bean.TocBean;
import com.minodex.lektz.customviews.CustomViewPager;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.external.AddBookmark;
import com.minodex.lektz.fragment.SinglePage;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;
import com.agimind.widget.SlideHolder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class TechmaxActivity extends FragmentActivity {

	private ImageView ivMenu, ivBack, ivBookmark, ivBookmarked,
			ivStopSearch;
	private TextView tvBookTitle, tvPageCount, tvContents, tvSearch;
	private EditText etSearch;
	private CustomViewPager customViewPager;
	private SeekBar sbBookNavigation;
	private SlideHolder slideHolder;
	/**
	 * Index of the next chapter SearchAsync will load. Each load advances it by one, so while a
	 * page is being searched it is one past that page's index.
	 */
	public int currentChapter;
	private PagerAdapter pageAdapter;
	private WebView webViewSearch;
	private ProgressBar pbSearching;
	/**
	 * Set by the stop button, the back key, a result tap and the search menu item; the handler
	 * checks it before queueing the next chapter, so a search already loading still finishes its
	 * current chapter.
	 */
	public boolean searchCanceled;
	public boolean chapterSearchCompleted;
	private List<SearchResultBean> searchList = new ArrayList<SearchResultBean>();
	private SearchAdapter searchAdapter;
	private ListView lvSearchList;
	private ArrayList<String> chapterNames = new ArrayList<String>();
	private GestureDetector gestureDetector;
	/**
	 * Distinct page indices that have a bookmark for this book, rebuilt from the database by
	 * refreshBookmarks; order is not kept.
	 */
	private ArrayList<Integer> bookmarkList;
	public boolean pageLoaded;
	/**
	 * The fragment the pager last reported as primary, so page changes can call highLight on it.
	 */
	private SinglePage mySinglePage;
	private RelativeLayout rvPageNavigationContainer, rvControlsContainer,
			rvBookContainer, rvSearchContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_techmax);
		// Replaces the handler for uncaught exceptions on every thread of the process, not only
		// this activity's.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		// Order matters: initUI must find the views before initOperations touches the seek bar and
		// pager and before actionUI attaches listeners to them.
		initUI();
		initOperations();
		actionUI();
		customViewPager.setAdapter(pageAdapter);
		// Returns -1 when no page was saved for this book or the query failed, and then the pager
		// stays on its first page.
		int val = getLastReadBookPage();
		if (val != -1) {
			customViewPager.setCurrentItem(val);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-enables swiping after a rotation or other handled configuration change, in case a
		// page had turned paging off through setViewPagerPageNavigationEnable.
		customViewPager.setPagingEnabled(true);
	}

	private void initOperations() {
		bookmarkList = new ArrayList<Integer>();
		// Seek bar progress maps straight to a page index, so the maximum is the last index: with
		// 10 entries the range is 0 to 9.
		sbBookNavigation.setMax(Common.tocContents.size() - 1);
		refreshBookmarks();
		// Sets the bookmark icon from the pager's current item at this point, before the adapter
		// is attached and the saved page restored; page changes later keep it in step.
		if (bookmarkList.contains(customViewPager.getCurrentItem()))
			setBookmarkded(true);
		else
			setBookmarkded(false);

		// Chapter names are collected in TOC order so a row position in the contents dialog is
		// also the pager index it jumps to.
		for (int i = 0; i < Common.tocContents.size(); i++) {
			TocBean defObj = (TocBean) Common.tocContents.get(i);
			chapterNames.add(defObj.getKey());
		}
	}

	private void initUI() {
		currentChapter = 0;
		etSearch = (EditText) findViewById(R.id.etSearch);
		lvSearchList = (ListView) findViewById(R.id.lvSearchList);
		ivStopSearch = (ImageView) findViewById(R.id.ivStopSearch);
		pbSearching = (ProgressBar) findViewById(R.id.pbSearching);

		webViewSearch = (WebView) findViewById(R.id.webViewSearch);
		webViewSearch.getSettings().setUseWideViewPort(true);
		webViewSearch.getSettings().setLoadWithOverviewMode(true);
		webViewSearch.setWebViewClient(new SearchWebViewClient());
		webViewSearch.setWebChromeClient(new WebChromeClient());
		webViewSearch.getSettings().setJavaScriptEnabled(true);
		// Exposes JSInterface to pages loaded in the search WebView under the name "interface";
		// the injected search scripts use it to fetch the query, add results and signal
		// completion.
		webViewSearch.addJavascriptInterface(new JSInterface(), "interface");
		searchAdapter = new SearchAdapter();
		lvSearchList.setAdapter(searchAdapter);

		ivMenu = (ImageView) findViewById(R.id.ivMenu);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBookmark = (ImageView) findViewById(R.id.ivBookmark);
		ivBookmarked = (ImageView) findViewById(R.id.ivBookmarked);
		sbBookNavigation = (SeekBar) findViewById(R.id.sbBookNavigation);
		slideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		// Direction -1 is passed to the SlideHolder drawer library as given; the menu is opened
		// and closed with toggle.
		slideHolder.setDirection(-1);
		tvBookTitle = (TextView) findViewById(R.id.tvBookTitle);
		tvBookTitle.setText(AELUtil.getPreference(getThis(), "titlename", "").trim());
		tvPageCount = (TextView) findViewById(R.id.tvPageCount);
		tvContents = (TextView) findViewById(R.id.tvContents);
		tvSearch = (TextView) findViewById(R.id.tvSearch);
		rvPageNavigationContainer = (RelativeLayout) findViewById(R.id.rvPageNavigationContainer);
		rvControlsContainer = (RelativeLayout) findViewById(R.id.rvControlsContainer);
		rvBookContainer = (RelativeLayout) findViewById(R.id.rvBookContainer);
		rvSearchContainer = (RelativeLayout) findViewById(R.id.rvSearchContainer);
		customViewPager = (CustomViewPager) findViewById(R.id.customeViewPager);
		// Keeps one page on each side of the current one alive, so at most three SinglePage
		// fragments exist at a time.
		customViewPager.setOffscreenPageLimit(1);
		pageAdapter = new PagerAdapter(getSupportFragmentManager());
		// The detector only watches for single taps that show or hide the toolbars.
		gestureDetector = new GestureDetector(getThis(), new TechmaxTouchDetector());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector before normal dispatch, and its result is
		// ignored, so the pager and page views still get every event.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open search panel and stops the running search; only with the book
		// showing does it save the page and close the reader.
		if (rvSearchContainer.getVisibility() == View.VISIBLE) {
			rvSearchContainer.setVisibility(View.INVISIBLE);
			rvBookContainer.setVisibility(View.VISIBLE);
			searchCanceled = true;
		} else {
			// The current page must be saved before finish so the next launch can restore it.
			setLastReadBookPage();
			finish();
			// These shared flags outlive the activity, so they are cleared for whichever screen
			// opens next.
			Common.containAudio = false;
			Common.containVideo = false;
		}
	}

	public int getCurrentViewingPage() {
		return customViewPager.getCurrentItem();
	}

	/**
	 * Moves the pager and also the seek bar, which does not follow pager swipes by itself.
	 */
	public void setCurrentViewingPage(int page) {
		customViewPager.setCurrentItem(page);
		sbBookNavigation.setProgress(page);
	}

	public void setViewPagerPageNavigationEnable(boolean value) {
		customViewPager.setPagingEnabled(value);
	}

	private void setBookmarkded(boolean val) {
		if (val)
			ivBookmark.setImageResource(R.drawable.bookmark);
		else
			ivBookmark.setImageResource(R.drawable.un_bookmark);
	}

	private void actionUI() {
		// The menu icon opens or closes the slide-out panel holding the contents and search
		// entries.
		ivMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slideHolder.toggle();
			}
		});

		tvContents.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bookmarks are re-read first so the dialog's bookmark tab reflects recent
				// changes.
				refreshBookmarks();
				showTOCDialog();
				slideHolder.toggle();
			}
		});

		tvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					slideHolder.toggle();
					// Clears any previous query and results and rewinds the chapter counter, then
					// swaps the book view for the empty search panel and asks for the keyboard.
					Common.SearchText = "";
					currentChapter = 0;
					if (searchList.size() > 0)
						searchList.clear();
					lvSearchList.setAdapter(searchAdapter);
					etSearch.setText("");
					rvSearchContainer.setVisibility(View.VISIBLE);
					rvBookContainer.setVisibility(View.INVISIBLE);
					InputMethodManager imm = (InputMethodManager) getThis()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(etSearch, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLastReadBookPage();
				finish();
				Common.containAudio = false;
				Common.containVideo = false;
			}
		});
		ivBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the bookmark of the page on screen: a page already in bookmarkList is
				// deleted, otherwise a row is inserted with the page index, a zero, the book
				// title, the TOC key of that page, the page total and the current date-time text.
				int current = customViewPager.getCurrentItem();
				if (bookmarkList.contains(current)) {
					new AddBookmark(getThis()).deleteTechmaxBookmark(AELUtil.getPreference(getThis(),"bookid", ""), current);
					// On API 11 and above the animated overlay is shown instead of a toast, since
					// BookmarkAsyc uses view scale and alpha setters.
					if (Common.CURRENT_API_LEVEL >= 11)
						new BookmarkAsyc(false).execute();
					else
						Toast.makeText(getThis(), "Bookmark removed...",Toast.LENGTH_SHORT).show();
				} else {
					TocBean defObj = (TocBean) Common.tocContents.get(current);
					String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
					new AddBookmark(getThis()).insertEpub(current,0, AELUtil.getPreference(getThis(), "titlename", ""),defObj.getKey(),Common.tocContents.size(),currentDateTimeString,AELUtil.getPreference(getThis(),"bookid", ""));
					if (Common.CURRENT_API_LEVEL >= 11)
						new BookmarkAsyc(true).execute();
					else
						Toast.makeText(getThis(), "Bookmarked.",Toast.LENGTH_SHORT).show();
				}
				// The list is reloaded from the database rather than edited in place, so the icon
				// reflects what was actually stored.
				refreshBookmarks();
				if (bookmarkList.contains(customViewPager.getCurrentItem()))
					setBookmarkded(true);
				else
					setBookmarkded(false);
			}
		});
		customViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int currentPage) {
				// Keeps the bookmark icon in step with swipes and seek-bar jumps, then lets the
				// page shown apply its highlights.
				if (bookmarkList.contains(currentPage))
					setBookmarkded(true);
				else
					setBookmarkded(false);
				if (mySinglePage != null)
					mySinglePage.highLight();
			}
		});
		sbBookNavigation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// True only after the user has dragged the thumb, so jumps made from code through
			// setProgress do not move the pager again when tracking stops.
			private boolean changeByUser;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (changeByUser) {
					tvPageCount.setVisibility(View.INVISIBLE);
					// The pager jumps only on release, not on every step of the drag.
					customViewPager.setCurrentItem(seekBar.getProgress());
					changeByUser = false;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				tvPageCount.setVisibility(View.VISIBLE);
				changeByUser = false;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromTouch) {
				// Shows a one-based label: progress 4 with 10 entries reads "5 / 10".
				tvPageCount.setText(((progress + 1) + " / " + Common.tocContents.size()));
				if (fromTouch)
					changeByUser = true;
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// A search starts only from the keyboard's search action and needs at least 4
				// characters.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (etSearch.getText().toString().length() >= 4) {
						Common.SearchText = etSearch.getText().toString();
						searchCanceled = false;
						currentChapter = 0;
						// A fresh list is assigned rather than cleared; the adapter reads the
						// field each time, so it sees the new empty list.
						searchList = new ArrayList<TechmaxActivity.SearchResultBean>();
						searchAdapter.notifyDataSetChanged();
						ivStopSearch.setVisibility(View.VISIBLE);
						pbSearching.setVisibility(View.VISIBLE);
						// Starts the chain with chapter 0; each finished chapter makes the handler
						// queue the next.
						new SearchAsync().execute();
					}else
						Toast.makeText(getThis(),"Minumun 4 letters needed to search", Toast.LENGTH_LONG).show();
						// Both branches return false, leaving the key event to the editor's
						// default handling.
						return false;
				}
				return false;
			}
		});
		ivStopSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the progress views and sets the cancel flag; a chapter already loading may
				// still add results.
				ivStopSearch.setVisibility(View.GONE);
				pbSearching.setVisibility(View.GONE);
				Toast.makeText(getThis(), "Search canceled.", Toast.LENGTH_SHORT).show();
				searchCanceled = true;
			}
		});

		lvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The result's chapter is read before the list is cleared, since clearing first
				// would make the lookup fail.
				searchCanceled = true;
				rvSearchContainer.setVisibility(View.INVISIBLE);
				rvBookContainer.setVisibility(View.VISIBLE);
				customViewPager.setCurrentItem(searchList.get(position).getCurrentChapter());
				if (searchList.size() > 0) {
					searchList.clear();
					lvSearchList.setAdapter(searchAdapter);
				}
				ivStopSearch.setVisibility(View.GONE);
				pbSearching.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Rebuilds bookmarkList from every bookmark row of the current book, then drops duplicate page
	 * numbers through a HashSet. If the query throws, the list stays empty or partly filled.
	 */
	private void refreshBookmarks() {
		bookmarkList.clear();
		try {
			DBHelper openHelper = new DBHelper(getThis(), LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
			SQLiteDatabase mdb = openHelper.getReadableDatabase();
			Cursor bookmarkCursor = mdb.rawQuery("SELECT * FROM bookmark WHERE book_id=?", new String[] { AELUtil.getPreference(getThis(), "bookid", "") });
			if (bookmarkCursor.getCount() > 0) {
				bookmarkCursor.moveToFirst();
				do {
					bookmarkList.add(bookmarkCursor.getInt(bookmarkCursor.getColumnIndex("page_number")));
				} while (bookmarkCursor.moveToNext());
			}
			HashSet<Integer> hs = new HashSet<Integer>();
			hs.addAll(bookmarkList);
			bookmarkList.clear();
			bookmarkList.addAll(hs);
			bookmarkCursor.close();
			mdb.close();
			openHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps one row per book id by deleting any old row before inserting the current pager index.
	 */
	private void setLastReadBookPage() {
		DBHelper openHelper = new DBHelper(getThis(), LektzDB.DB_NAME,null, LektzDB.DB_VERSION);
		SQLiteDatabase mdb = openHelper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("file_id", AELUtil.getPreference(getThis(), "book_id", ""));
			cv.put("page_no", customViewPager.getCurrentItem());
			mdb.execSQL("DELETE FROM lastredbookDetails WHERE file_id=?", new Object[] { AELUtil.getPreference(getThis(), "book_id", "") });
			mdb.insert("lastredbookDetails", null, cv);
			mdb.close();
			openHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the saved page index for the book id preference, or -1 when there is no row or the
	 * read fails.
	 */
	private int getLastReadBookPage() {
		int page = -1;
		try {
			DBHelper openHelper = new DBHelper(getThis(), LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
			SQLiteDatabase mdb = openHelper.getReadableDatabase();
			Cursor lastreddetails = mdb.rawQuery("SELECT * FROM lastredbookDetails WHERE file_id =?", new String[] { AELUtil.getPreference(getThis(), "book_id", "") });
			if (lastreddetails.getCount() > 0) {
				lastreddetails.moveToFirst();
				page = lastreddetails.getInt(lastreddetails.getColumnIndex("page_no"));
			}
			mdb.close();
			openHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return page;
	}

	/**
	 * Supplies one SinglePage per entry of Common.arrFixedLayoutTOC, each told its index, and
	 * tracks the visible one.
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
								   Object object) {
			// The pager calls this with the fragment now in front, which lets onPageSelected reach
			// the shown page without a lookup.
			mySinglePage = (SinglePage) object;
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			SinglePage page = new SinglePage();
			page.setViewPage(position);
			return page;
		}

		@Override
		public int getCount() {
			return Common.arrFixedLayoutTOC.size();
		}
	}

	/**
	 * Marks that a search page finished loading; nothing in this class reads or resets the flag.
	 */
	private class SearchWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pageLoaded = true;
		}
	}

	/**
	 * Bridge methods run on a WebView thread, not the UI thread, so UI work goes through the
	 * handler or runOnUiThread.
	 */
	private class JSInterface {
		@JavascriptInterface
		public void chapterSearchCompleted() {
			// Posts message 0 so the next step of the search runs on the UI thread.
			handler.sendEmptyMessage(0);
		}

		@JavascriptInterface
		public String getSearchText() {
			// Returns the live text of the search box, which matches the query only until the user
			// edits it.
			return etSearch.getText().toString();
		}

		@JavascriptInterface
		public void addToSearchList(final String search_result) {
			// The bridge calls in on its own thread; the list belongs to the UI thread's adapter.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SearchResultBean srb = new SearchResultBean();
					srb.setSearchResult(search_result);
					// SearchAsync advances currentChapter as soon as it queues the page, so the
					// page reporting here is the one before it.
					srb.setCurrentChapter(currentChapter - 1);
					searchList.add(srb);
				}
			});
		}
	}

	/**
	 * Created with the activity, so it runs on the main looper. Message 0 means a chapter
	 * finished: it refreshes the result list and either queues the next chapter, while any remain
	 * and no cancel was asked, or hides the progress views and reports the end.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				searchAdapter.notifyDataSetChanged();
				// Finished when currentChapter reaches the page count: with 12 pages the chain
				// stops after chapter 11 is loaded and counted up to 12.
				if (currentChapter < Common.arrFixedLayoutTOC.size()) {
					if (!searchCanceled)
						new SearchAsync().execute();
				} else {
					ivStopSearch.setVisibility(View.GONE);
					pbSearching.setVisibility(View.GONE);
					String message = "Search finished.";
					if (searchList.size() == 0)
						message += " No results found.";
					Toast.makeText(getThis(), message, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}
	});

	/**
	 * Loads the chapter at currentChapter into the hidden search WebView: the file is read off the
	 * UI thread, scripts are added, and the load and counter increment happen back on the UI
	 * thread.
	 */
	private class SearchAsync extends AsyncTask<Void, Void, Void> {
		private String html;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Drops the previous chapter's page state and cache before the next page loads.
			webViewSearch.clearHistory();
			webViewSearch.clearFormData();
			webViewSearch.clearView();
			webViewSearch.clearCache(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			html = getHTMLContent(Common.strFixedLayoutContentsPath + Common.arrFixedLayoutTOC.get(currentChapter).getValue());
			// Only an exact lowercase "<head>" tag is matched; a file without it loads with no
			// search scripts.
			html = html.replaceAll("<head>", "<head> <script src=\"file:///android_asset/FixedlayoutSearch.js\"></script> <script src=\"file:///android_asset/ael.js\"></script>");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The base URL is the contents folder, so relative links in the chapter resolve
			// against its files.
			webViewSearch.loadDataWithBaseURL("file://" + Common.strFixedLayoutContentsPath,html, "text/html", "UTF-8", null);
			// Advanced right after queueing the load, which is why results are filed under
			// currentChapter - 1.
			currentChapter++;
		}

		/**
		 * Joins the lines without their line breaks. On a read error it returns whatever was read
		 * so far, possibly an empty string.
		 */
		private String getHTMLContent(String strFileName) {
			String line = null;
			StringBuilder finalResult = new StringBuilder();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(strFileName)));
				while ((line = in.readLine()) != null)
					finalResult.append(line);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return finalResult.toString();
		}
	}

	/**
	 * One search hit: the HTML snippet from the page and the zero-based chapter it came from.
	 */
	private class SearchResultBean {
		private int currentChapter;
		private String searchResult;

		public int getCurrentChapter() {
			return currentChapter;
		}

		public void setCurrentChapter(int currentChapter) {
			this.currentChapter = currentChapter;
		}

		public String getSearchResult() {
			return searchResult;
		}

		public void setSearchResult(String searchResult) {
			this.searchResult = searchResult;
		}
	}

	/**
	 * Reads searchList on every call, so swapping or clearing the list needs only
	 * notifyDataSetChanged or resetting the adapter.
	 */
	private class SearchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return searchList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// A new row view is inflated for each call; the recycled view passed in is not reused.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.view_fixedlayout_search_item,null);
			TextView tvSeachText = (TextView) view.findViewById(R.id.tvSeachText);
			TextView tvChapterAndPage = (TextView) view.findViewById(R.id.tvChapterAndPage);
			tvSeachText.setText(Html.fromHtml(searchList.get(position).getSearchResult()));
			// Shows chapters one-based: a hit in chapter 0 reads "Page : 1".
			tvChapterAndPage.setText("Page : "+ (searchList.get(position).getCurrentChapter() + 1));
			return view;
		}
	}

	/**
	 * Toggles the toolbars on a single tap, and only for taps lower than 90 dp from the top while
	 * the drawer is closed and the pager is shown.
	 */
	private class TechmaxTouchDetector implements GestureDetector.OnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			if (ev.getY() > AELUtil.dpToPx(getThis(), 90)
					&& !slideHolder.isOpened()
					&& customViewPager.getVisibility() == View.VISIBLE) {
				if (rvControlsContainer.getVisibility() == View.VISIBLE) {
					rvControlsContainer.setVisibility(View.INVISIBLE);
					rvPageNavigationContainer.setVisibility(View.INVISIBLE);
				} else {
					rvControlsContainer.setVisibility(View.VISIBLE);
					rvPageNavigationContainer.setVisibility(View.VISIBLE);
				}
			}
			// Returns false so the tap is not consumed and the page still receives it.
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {}
	}

	/**
	 * Plays a short grow-and-fade of the bookmark overlay; the background thread only counts time
	 * and the views change on the UI thread.
	 */
	private class BookmarkAsyc extends AsyncTask<Void, Void, Void> {
		private float scale;
		private float alpha = 1f;

		/**
		 * Runs on the UI thread where it is constructed, choosing the filled or empty icon for an
		 * add or a removal.
		 */
		public BookmarkAsyc(boolean val) {
			if (val)
				ivBookmarked.setImageResource(R.drawable.bookmark);
			else
				ivBookmarked.setImageResource(R.drawable.un_bookmark);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ivBookmarked.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// About a hundred steps of 4 ms, roughly 0.4 s: the scale grows from 1.1 toward 11
			// while alpha falls by 0.01 a step from 1 toward 0.
			for (float i = 0.1f; i < 10; i += .1f) {
				scale = 1 + i;
				alpha -= .01f;
				try {
					Thread.sleep(4);
					publishProgress();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Scale is reset to 1 for the next run before the overlay is hidden.
			ivBookmarked.setScaleX(1f);
			ivBookmarked.setScaleY(1f);
			ivBookmarked.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			ivBookmarked.setScaleX(scale);
			ivBookmarked.setScaleY(scale);
			ivBookmarked.setAlpha(alpha);
		}
	}

	/**
	 * Builds a tabbed dialog: a contents list whose rows jump to that pager index, and a bookmark
	 * list filled from the database. Any failure is printed and no dialog is shown.
	 */
	protected void showTOCDialog() {
		try {
			LayoutInflater inflater = (LayoutInflater) getBaseContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_toc, null);
			// Declared final so the row listeners below can dismiss the dialog after jumping.
			final AlertDialog alert = new AELUtil.AELCustomDialog(getThis(), layout);
			TabHost tabhost = (TabHost) layout.findViewById(R.id.tabhost);
			tabhost.setup();

			TabHost.TabSpec tabSpecChap = tabhost.newTabSpec(getResources().getString(R.string.titleofcontent));
			tabSpecChap.setIndicator(getResources().getString(R.string.titleofcontent));
			tabSpecChap.setContent(R.id.relativeLayout2);
			tabhost.addTab(tabSpecChap);

			ListView lvContents = (ListView) tabhost.findViewById(R.id.lvTOCChapters);
			ItemsAdapter adapter = new ItemsAdapter(getThis(),R.layout.view_toc_list_item, chapterNames,new ArrayList<>());
			TextView empty2 = (TextView) tabhost.findViewById(R.id.empty2);
			empty2.setText(getResources().getString(R.string.no_toc_found));
			lvContents.setEmptyView(empty2);
			lvContents.setAdapter(adapter);
			lvContents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					customViewPager.setCurrentItem(position);
					alert.dismiss();
				}
			});

			TabHost.TabSpec tabSpecBook = tabhost.newTabSpec(getResources().getString(R.string.bookmark));
			tabSpecBook.setIndicator(getResources().getString(R.string.bookmark));
			tabSpecBook.setContent(R.id.relativeLayout1);

			// ----------- Bookmark List -------------
			tabhost.addTab(tabSpecBook);
			ListView lvBookmarks = (ListView) tabhost.findViewById(R.id.lvTOCBookmark);
			TextView tvBookmark = (TextView) tabhost.findViewById(R.id.empty1);
			tvBookmark.setText(getResources().getString(R.string.no_bookmark_found));
			lvBookmarks.setEmptyView(tvBookmark);
			final ArrayList<Object> bookmarksall = new ArrayList<Object>();
			bookmarksall.clear();

			// The bookmark tab gets an adapter only when rows exist; otherwise its empty view
			// shows the no-bookmark text.
			boolean booklist = getBookmarkDetails(bookmarksall);
			if (booklist) {
				if (bookmarksall.size() > 0) {
					final BookmarkAdapterEpub adapter1 = new BookmarkAdapterEpub(getThis(), bookmarksall);
					lvBookmarks.setAdapter(adapter1);
					lvBookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							BookmarkBean Obj = (BookmarkBean) adapter1.getItem(arg2);
							// Jumps to the page stored with the bookmark.
							customViewPager.setCurrentItem(Obj.getPagenumber());
							alert.dismiss();
						}
					});
				}
			}

			// ----------- Highlight List -------------

			TabHost.TabSpec tabSpecweb = tabhost.newTabSpec(getResources().getString(R.string.notes));
			tabSpecweb.setIndicator(getResources().getString(R.string.notes));
			tabSpecweb.setContent(R.id.relativeLayouthl);
			ListView lvHighlight = (ListView) tabhost.findViewById(R.id.lvTOCHighlight);
			TextView tvHighlight = (TextView) tabhost.findViewById(R.id.emptyHigh);
			tvHighlight.setText(getResources().getString(R.string.no_high_found));
			lvHighlight.setEmptyView(tvHighlight);
			new ReaderDB();
			lvHighlight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					alert.dismiss();
				}
			});
			RelativeLayout rvTabChapters = (RelativeLayout) layout.findViewById(R.id.relativeLayout1);
			RelativeLayout rvTabContents = (RelativeLayout) layout.findViewById(R.id.relativeLayout2);
			RelativeLayout rvTabHighLights = (RelativeLayout) layout.findViewById(R.id.relativeLayouthl);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Each tab area is sized to the screen height minus 200 pixels; on a 1920-pixel-high
			// screen that is 1720.
			rvTabChapters.getLayoutParams().height = metrics.heightPixels - 200;
			rvTabContents.getLayoutParams().height = metrics.heightPixels - 200;
			rvTabHighLights.getLayoutParams().height = metrics.heightPixels - 200;
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one BookmarkBean per bookmark row of the current book and returns true only when at
	 * least one row was found.
	 */
	private boolean getBookmarkDetails(ArrayList<Object> bookmarksall) {
		boolean isSavedItem = false;
		try {
			DBHelper openHelper = new DBHelper(getThis(), LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
			SQLiteDatabase mdb = openHelper.getReadableDatabase();
			Cursor bookcursor = mdb.rawQuery("select * from bookmark where book_id=?", new String[] { AELUtil.getPreference(getThis(), "bookid", "") });
			if (bookcursor.getCount() > 0) {
				bookcursor.moveToFirst();
				do {
					// The cast makes this float division: page 3 of 40 gives 7.5, shown as "7.5%
					// "; the pattern keeps at most two decimals.
					float page = (float) bookcursor.getInt(bookcursor.getColumnIndex("page_number")) / bookcursor.getInt(bookcursor.getColumnIndex("total_page")) * 100.0F;
					DecimalFormat df = new DecimalFormat("##.##");
					String per = df.format(page) + "% ";
					// Columns are read by position: 2 as page number, 5 as total, 1 as chapter id,
					// 6 as chapter title, 4 as date-time, with the percentage text passed as the
					// title name.
					addObjectToList(bookmarksall,bookcursor.getInt(2),bookcursor.getInt(5),bookcursor.getInt(1),bookcursor.getString(6),per,bookcursor.getString(4));
				} while (bookcursor.moveToNext());
				isSavedItem = true;
			}
			bookcursor.close();
			mdb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSavedItem;
	}

	/**
	 * Copies one bookmark's values into a BookmarkBean for the bookmark adapter; an exception
	 * skips that entry.
	 */
	private void addObjectToList(ArrayList<Object> bookmarksall,int pagenumber, int totalpage, int chapterid, String chapter_title, String titlename, String datttime) {
		try {
			BookmarkBean obj = new BookmarkBean();
			obj.setPagenumber(pagenumber);
			obj.setTotalpage(totalpage);
			obj.setChapterid(chapterid);
			obj.setChapter_title(chapter_title);
			obj.setTitlename(titlename);
			obj.setDattime(datttime);
			bookmarksall.add(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets anonymous listeners and inner classes pass the activity where a plain this would mean
	 * the inner object.
	 */
	private TechmaxActivity getThis() {
		return this;
	}

}
