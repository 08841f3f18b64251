/*
 * Runs a two-page fixed-layout reader: a paging view holds one DoublePageFragment per spread, and
 * read-aloud audio plays with element highlighting. onCreate scales the page size to the screen,
 * binds views and listeners, and builds chapterIDs and chapterURLs from Common.bookContents. It
 * then shows Common.viewingPage and loads that spread's overlay queue. Each spread change rebuilds
 * nowPlayArr in preparePlayData; PlayAudio, markMOHighlight and overlayPlayer step through it
 * while a Timer polls the MediaPlayer position and posts each next step to the UI thread. A chain
 * of ThumbnailCreationAsync tasks renders one page at a time into a PNG.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minodex.lektz.adapter.FixedlayoutTOCAdapter;
import com.minodex.lektz.adapter.ThumbnailGridAdapter;
import com.minodex.lektz.adapter.ThumbnailListAdapter;
import com.minodex.lektz.bean.ContentBean;
import com.minodex.lektz.customviews.CustomViewPager;
import com.minodex.lektz.customviews.CustomWebView;
import com.minodex.lektz.customviews.HorizontalListView;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.external.AddBookmark;
import com.minodex.lektz.fragment.DoublePageFragment;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.media.MediaOverlay;
import com.minodex.media.MediaOverlayNode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class FixedLayoutActivity extends FragmentActivity {

    private TextView tvContents,tvPageNumber, tvBookTitle;
    private ToggleButton tbMathJax;
    private ImageView ivMenuTrigger, ivBookmark, ivReadAloud, ivGrid, ivBack;
    private WebView webViewThumbnail;
    public int thumbnailHeight, thumbnailWidth;
    /**
     * Gates the thumbnail chain: onPostExecute saves a bitmap and starts the next task only while
     * this is true. Leaving the reader sets it false, and onPreExecute sets it false once the
     * folder holds a file for every page.
     */
    private boolean CAN_CAPTURE_THUMBNAIL;
    // Set by the WebView client on the UI thread, read by the thumbnail task's wait loop.
    private volatile boolean pageLoaded;
    private HorizontalListView hlvThumbnailView;
    private ListView lvFixedlayoutTOC;
    private ViewFlipper vfFixedlayoutMenu;
    private CustomViewPager customViewPager;
    private DoublePageAdapter doublePageAdapter;
    private DoublePageFragment doublePageFragment;
    private RelativeLayout rvThumbnailViewContainer, rvFixedlayoutHeader, rvMenus;
    private ThumbnailGridAdapter thumbnailGridAdapter;
    private ThumbnailListAdapter thumbnailListAdapter;
    private GridView gvFixedlayoutThumbnailGrid;
    private Timer timer;
    private boolean hasAudio;
    /**
     * URLs of the chapters that have an entry in Common.mediaOverlayContents, filled by
     * startLoadingProcess in the same order as chapterIDs.
     */
    private ArrayList<String> mediaUrl = new ArrayList<String>();
    // Page shown before the activity was paused
    private int viewingPageBeforePause;
    public int swipeDirection = 0;
    /**
     * Clip bounds of the current node in milliseconds, set by playStart. The timer task pauses
     * playback once the player position reaches endmp.
     */
    public static int startmp;
    public static int endmp;
    private MediaPlayer overlaymp = null;
    /**
     * True while read-aloud should carry on by itself. With it set, the end of a queue turns the
     * spread in playcompleted, and the new spread's queue starts playing from preparePlayData.
     */
    public static boolean autoPlay;
    /**
     * Page numbers bookmarked for the current book, rebuilt from the database by refreshBookmarks
     * and used by the bookmark button to decide between adding and removing.
     */
    public static ArrayList<Integer> bookmarkList;
    public int pageToShow;
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;
    private double zoomHeightFactor;
    /**
     * Page slots of the spread being highlighted, set by markMOHighlight before its UI-thread work
     * reads them. English spread p uses 2p-1 and 2p; other languages use 2(p+1)-1 and 2(p+1).
     */
    private int leftSlot, rightSlot;
    public String chapterpath = "";

    public String getChapterpath() {
        return chapterpath;
    }

    public void setChapterpath(String chapterpath) {
        this.chapterpath = chapterpath;
    }

    public MediaPlayer getOverlaymp() {
        return overlaymp;
    }

    public void setOverlaymp(MediaPlayer overlaymp) {
        this.overlaymp = overlaymp;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    private int initialWebViewWidth;
    private int initialWebViewHeight;

    public double getZoomHeightFactor() {
        return zoomHeightFactor;
    }

    public void setZoomHeightFactor(double zoomHeightFactor) {
        this.zoomHeightFactor = zoomHeightFactor;
    }

    /**
     * Redraws only the grid of thumbnails; the horizontal strip is refreshed separately by the
     * thumbnail task.
     */
    public void updateThumbnailStatus() {
        thumbnailGridAdapter.notifyDataSetChanged();
    }

    /**
     * In non-English books index 0 and the last index of chapterIDs hold null, so callers can get
     * null back.
     */
    public String getChapterId(int i) {
        return chapterIDs[i];
    }

    /**
     * state is a View visibility constant such as View.VISIBLE or View.INVISIBLE.
     */
    public void setReadAloudState(int state) {
        ivReadAloud.setVisibility(state);
    }

    public ImageView getReadAloud() {
        return ivReadAloud;
    }

    public int getCurrentItem() {
        return customViewPager.getCurrentItem();
    }

    public void setCurrentItem(int i) {
        customViewPager.setCurrentItem(i);
    }

    public void setViewPagerPageNavigationEnable(boolean enable) {
        customViewPager.setPagingEnabled(enable);
    }

    public String mediaOverPath;
    public MediaOverlayNode nowNode;
    /**
     * Overlay nodes of the current spread in play order, replaced as a whole by preparePlayData.
     * nowPlayArrIndex points at the node being played; a value equal to the size means the queue
     * is finished.
     */
    ArrayList<MediaOverlayNode> nowPlayArr;
    int nowPlayArrIndex;
    MediaOverlay nowPlayingMedia;

    /**
     * Reloads bookmarkList from the bookmark table for the book id stored in preferences. The
     * static list is replaced first, so a failing query leaves it empty or partly filled instead
     * of stale.
     */
    private void refreshBookmarks() {
        bookmarkList = new ArrayList<Integer>();

        try {
            DBHelper dbHelper = new DBHelper(getThis(), LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM bookmark WHERE book_id=?", new String[]{AELUtil.getPreference(getThis(), "bookid", "")});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    bookmarkList.add(cursor.getInt(cursor.getColumnIndex("page_number")));
                } while (cursor.moveToNext());
            }
            // Passing the pages through a HashSet drops duplicate rows for the same page, but the
            // resulting list order is the set's order, not the query's.
            HashSet<Integer> s = new HashSet<Integer>();
            s.addAll(bookmarkList);
            bookmarkList.clear();
            bookmarkList.addAll(s);
            cursor.close();
            database.close();
            dbHelper.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Wires every click and item listener. It needs initUI to have bound all views first, since
     * each listener dereferences the fields directly.
     */
    private void actionUI() {
        // The button's tag drives a three-state cycle: "play" starts a new read-aloud run, "pause"
        // means audio is running and pauses it, and "continue" resumes the paused player. The icon
        // shows stop while audio runs and play otherwise.
        ivReadAloud.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if (ivReadAloud.getTag().equals("play")) {
                        ivReadAloud.setTag("pause");
                        ivReadAloud.setImageResource(R.drawable.stop_icon_fixedlayout);
                        tvPageNumber.setVisibility(View.INVISIBLE);
                        rvThumbnailViewContainer.setVisibility(View.INVISIBLE);
                        rvFixedlayoutHeader.setVisibility(View.INVISIBLE);

                        autoPlay = true;
                        PlayAudio();

                    } else if (ivReadAloud.getTag().equals("pause")) {
                        // When overlaymp is null the tag stays "pause", so the next tap lands here
                        // again.
                        try {
                            if (overlaymp != null) {
                                if (overlaymp.isPlaying()) {
                                    overlaymp.pause();
                                    ivReadAloud.setTag("continue");
                                    autoPlay = false;
                                    ivReadAloud.setImageResource(R.drawable.play_icon_fixedlayout);
                                } else { 
                                    ivReadAloud.setTag("continue");
                                    autoPlay = false;
                                    ivReadAloud.setImageResource(R.drawable.play_icon_fixedlayout);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            overlaymp = null;
                        }
                    } else if (ivReadAloud.getTag().equals("continue")) {
                        if (overlaymp != null) {
                            overlaymp.start(); 
                            autoPlay = true;
                            ivReadAloud.setTag("pause");
                            ivReadAloud.setImageResource(R.drawable.stop_icon_fixedlayout);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The first tap only closes an open menu. Otherwise it stops the timer and releases the
        // player before finishing, so no timer tick or completion callback touches this activity
        // afterwards.
        ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (vfFixedlayoutMenu.getVisibility() == View.VISIBLE) {
                    vfFixedlayoutMenu.setVisibility(View.INVISIBLE);
                    rvFixedlayoutHeader.setVisibility(View.INVISIBLE);
                    rvThumbnailViewContainer.setVisibility(View.INVISIBLE);
                } else {
                    autoPlay = false;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (overlaymp != null) {
                        if (overlaymp.isPlaying()) {
                            overlaymp.stop();
                        }
                        overlaymp.release();
                        overlaymp = null;
                    }
                    // Dropping the pager reference makes the timer task's posted step skip, since
                    // it checks customViewPager for null before advancing.
                    customViewPager = null;
                    CAN_CAPTURE_THUMBNAIL = false;
                    finish();
                    // finish only schedules the close, so this assignment still runs and the next
                    // reader starts from the first spread.
                    Common.viewingPage = 0;
                }
            }
        });

        // Opens the menu flipper on its first child, the table of contents, and pauses any playing
        // clip so the button returns to the "continue" state.
        tvContents.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ivReadAloud.setVisibility(View.INVISIBLE);
                ivBookmark.setVisibility(View.INVISIBLE);
                vfFixedlayoutMenu.setVisibility(View.VISIBLE);
                lvFixedlayoutTOC.setVisibility(View.VISIBLE);
                vfFixedlayoutMenu.setDisplayedChild(0);
                rvThumbnailViewContainer.setVisibility(View.INVISIBLE);
                tvPageNumber.setVisibility(View.INVISIBLE);
                if (overlaymp != null) {
                    if (overlaymp.isPlaying()) {
                        overlaymp.pause();
                        ivReadAloud.setTag("continue");
                        autoPlay = false;
                        ivReadAloud.setImageResource(R.drawable.play_icon_fixedlayout);
                    }
                }
            }
        });

        // Toggles between the menu panel and the thumbnail strip; exactly one of the two is
        // visible after each tap.
        ivGrid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (rvMenus.getVisibility() == View.INVISIBLE) {
                    rvMenus.setVisibility(View.VISIBLE);
                    rvMenus.setVisibility(View.VISIBLE);
                    rvThumbnailViewContainer.setVisibility(View.INVISIBLE);
                } else {
                    rvMenus.setVisibility(View.INVISIBLE);
                    rvThumbnailViewContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        // The current spread index is used as the bookmark page number. After the add or delete,
        // the list is reloaded from the database so the icon reflects what was stored.
        ivBookmark.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int pageNumber = customViewPager.getCurrentItem();
                if (bookmarkList.contains(pageNumber)) {
                    new AddBookmark(getThis()).deleteTechmaxBookmark(AELUtil.getPreference(getThis(), "bookid", ""), pageNumber);
                    Toast.makeText(getThis(), "Bookmark removed.", Toast.LENGTH_SHORT).show();
                } else {
                    String createDate = DateFormat.getDateTimeInstance().format(new Date());
                    new AddBookmark(getThis()).insertEpub(pageNumber, 0, AELUtil.getPreference(getThis(), "titlename", ""), null, Common.tocContents.size(), createDate, AELUtil.getPreference(getThis(), "bookid", ""));
                    Toast.makeText(getThis(), "Bookmarked.", Toast.LENGTH_SHORT).show();
                }
                refreshBookmarks();
                if (bookmarkList.contains(customViewPager.getCurrentItem()))
                    setBookmarkded(true);
                else
                    setBookmarkded(false);
            }
        });

        lvFixedlayoutTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

                // stop timer and media player, then end playback
                stopPlayTimer();
                // This listener runs on the UI thread, so playcompleted's work runs at once. If
                // autoPlay is still on it first turns to the next spread, and the jump below then
                // replaces that.
                playcompleted();

                // Resetting nowPlaying on the newly shown fragment makes its read-aloud start
                // again from its first item.
                if (AELUtil.getPreference(getThis(), "bookLang", "en").equals("en")) {
                    customViewPager.setCurrentItem(index);
                    doublePageFragment = (DoublePageFragment) doublePageAdapter.getActiveFragment(customViewPager, customViewPager.getCurrentItem());
                    doublePageFragment.nowPlaying = 0; 
                    Common.viewingPage = index;
                } else {
                    // For non-English books, list index i maps to spread count - 1 - i. In a
                    // 6-spread book, index 1 opens spread 4.
                    customViewPager.setCurrentItem(customViewPager.getAdapter().getCount() - 1 - index);
                    doublePageFragment = (DoublePageFragment) doublePageAdapter.getActiveFragment(customViewPager, customViewPager.getCurrentItem());
                    doublePageFragment.nowPlaying = 0; 
                    Common.viewingPage = customViewPager.getAdapter().getCount() - 1 - index;
                }

                vfFixedlayoutMenu.setVisibility(View.INVISIBLE);
                rvFixedlayoutHeader.setVisibility(View.INVISIBLE);
            }
        });

        // Grid positions map one to one onto spread indexes, with no reversal for non-English
        // books.
        gvFixedlayoutThumbnailGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

                // stop timer and media player, then end playback
                stopPlayTimer();
                playcompleted();

                customViewPager.setCurrentItem(index);
                doublePageFragment = (DoublePageFragment) doublePageAdapter.getActiveFragment(customViewPager, customViewPager.getCurrentItem());
                doublePageFragment.nowPlaying = 0;
                Common.viewingPage = index;
                vfFixedlayoutMenu.setVisibility(View.INVISIBLE);
                rvFixedlayoutHeader.setVisibility(View.INVISIBLE);
            }
        });

        // Same jump as the grid, but from the strip, after which the strip and header are hidden.
        hlvThumbnailView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

                // stop timer and media player, then end playback
                stopPlayTimer();
                playcompleted();

                customViewPager.setCurrentItem(index);
                doublePageFragment = (DoublePageFragment) doublePageAdapter.getActiveFragment(customViewPager, customViewPager.getCurrentItem());
                doublePageFragment.nowPlaying = 0;
                Common.viewingPage = index;
                tvPageNumber.setVisibility(View.INVISIBLE);
                rvThumbnailViewContainer.setVisibility(View.INVISIBLE);
                rvFixedlayoutHeader.setVisibility(View.INVISIBLE);
            }
        });

        // Stores the choice, then notifies the pager; since getItemPosition returns POSITION_NONE,
        // every page is re-instantiated and rebuilt with the new setting.
        tbMathJax.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AELUtil.setPreference(getThis(), "mathjax", true);
                    AELUtil.showToast(getThis(), "MathJax Enabled.");
                } else {
                    AELUtil.setPreference(getThis(), "mathjax", false);
                    AELUtil.showToast(getThis(), "MathJax Disabled.");
                }
                customViewPager.getAdapter().notifyDataSetChanged();
            }
        });

        // Reveals the header, page number and thumbnail strip. The read-aloud button is shown only
        // when Common.containReadAloud is set, which initializeCommonValues clears on each start.
        ivMenuTrigger.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ivMenuTrigger.setVisibility(View.INVISIBLE);
                tvPageNumber.setVisibility(View.VISIBLE);
                ivReadAloud.setVisibility(View.INVISIBLE);
                rvThumbnailViewContainer.setVisibility(View.VISIBLE);
                rvFixedlayoutHeader.setVisibility(View.VISIBLE);

                if (Common.containReadAloud) {
                    ivReadAloud.setVisibility(View.VISIBLE);
                } else {
                    ivReadAloud.setVisibility(View.INVISIBLE);
                }

            }
        });

    }

    /**
     * Binds views, configures the WebView used for thumbnails, starts the thumbnail chain and
     * creates the adapters and pager. thumbnailHeight and thumbnailWidth must already be set by
     * initialScaleCaluclation.
     */
    private void initUI() {

        tvContents = (TextView) findViewById(R.id.tvContents);
        tbMathJax = (ToggleButton) findViewById(R.id.tbMathML);

        ivMenuTrigger = (ImageView) findViewById(R.id.ivMenuTrigger);
        rvMenus = (RelativeLayout) findViewById(R.id.rvMenus);
        gvFixedlayoutThumbnailGrid = (GridView) findViewById(R.id.gvFixedlayoutThumbnailGrid);
        ivGrid = (ImageView) findViewById(R.id.ivGrid);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivReadAloud = (ImageView) findViewById(R.id.ivReadAload);
        ivBookmark = (ImageView) findViewById(R.id.ivBookmark);

        tvPageNumber = (TextView) findViewById(R.id.tvPageNumber);

        // Starting tag of the read-aloud state cycle handled in actionUI.
        ivReadAloud.setTag("play");

        initialWebViewHeight = 0;
        initialWebViewWidth = 0;

        tvBookTitle = (TextView) findViewById(R.id.tvBookTitle);
        tvBookTitle.setText(AELUtil.getPreference(getThis(), "titlename", "Unknown"));

        // Overview mode with a wide viewport and initial scale 1 fits the whole page into the
        // WebView, so each captured thumbnail shows a full page.
        webViewThumbnail = (CustomWebView) findViewById(R.id.webViewThumbnail);
        webViewThumbnail.getSettings().setLoadWithOverviewMode(true);
        webViewThumbnail.getSettings().setUseWideViewPort(true);
        webViewThumbnail.setInitialScale(1);
        webViewThumbnail.setHorizontalScrollBarEnabled(false);
        webViewThumbnail.setVerticalScrollBarEnabled(false);
        // onPageFinished sets pageLoaded, the signal ThumbnailCreationAsync.doInBackground waits
        // for before it captures.
        webViewThumbnail.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageLoaded = true;
            }
        });

        // Both detectors are fed from dispatchTouchEvent, not attached to a view.
        gestureDetector = new GestureDetector(FixedLayoutActivity.this, new ZoomedScrollDetector());
        scaleGestureDetector = new ScaleGestureDetector(this, new PinchZoomDetector());

        rvThumbnailViewContainer = (RelativeLayout) findViewById(R.id.rvThumbnailViewContainer);
        rvFixedlayoutHeader = (RelativeLayout) findViewById(R.id.rvFixedlayoutHeader);

        // execute runs onPreExecute at once on this thread, but onPostExecute comes at least three
        // seconds later, by which time the adapters created below exist.
        CAN_CAPTURE_THUMBNAIL = true;
        new ThumbnailCreationAsync().execute();

        thumbnailListAdapter = new ThumbnailListAdapter(getThis(), thumbnailHeight, thumbnailWidth);
        thumbnailGridAdapter = new ThumbnailGridAdapter(getThis());
        
        hlvThumbnailView = (HorizontalListView) findViewById(R.id.hlvThumbnailView);

        // Arabic books open on the last strip item, which onCreate then passes to setCurrentItem.
        if (AELUtil.getPreference(getThis(), "bookLang", "en").equals("ar")) {
            Common.viewingPage = thumbnailListAdapter.getCount() - 1; 
        }
        hlvThumbnailView.setAdapter(thumbnailListAdapter);
        gvFixedlayoutThumbnailGrid.setAdapter(thumbnailGridAdapter);

        lvFixedlayoutTOC = (ListView) findViewById(R.id.lvFixedlayoutTOC);
        lvFixedlayoutTOC.setAdapter(new FixedlayoutTOCAdapter(getThis(),chapterpath));

        customViewPager = (CustomViewPager) findViewById(R.id.customeViewPager);
        // ViewPager raises limits below 1 to 1, so the neighbouring spreads on each side are still
        // kept alive.
        customViewPager.setOffscreenPageLimit(0);
        // Every selection, whether by swipe, jump or auto-advance, rebuilds the overlay queue for
        // the new spread through preparePlayData.
        customViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                Log.i("onPageSelected", "arg0" + arg0);
                preparePlayData(arg0);
                Log.i("after ", ((arg0 * 2) - 1) + " page load " + (arg0 * 2) + " nowPlayArr size " + nowPlayArr.size());

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                Log.i("onPageScrolled", "arg0 " + arg0 + ",arg1 " + arg1 + ",arg2 " + arg2);
                // While read-aloud is running, the button keeps its stop icon and "pause" tag
                // during a swipe, because preparePlayData will restart playback on the new spread.
                if (autoPlay) {
                    ivReadAloud.setTag("pause");
                    ivReadAloud.setImageResource(R.drawable.stop_icon_fixedlayout);
                }

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The adapter is created here but attached to the pager only in onCreate, after
        // startLoadingProcess and the page scaling have run.
        doublePageAdapter = new DoublePageAdapter(getSupportFragmentManager());
        vfFixedlayoutMenu = (ViewFlipper) findViewById(R.id.vfFixedlayoutMenu);
        // The menu starts on its second child; the contents button switches it to the first.
        vfFixedlayoutMenu.setDisplayedChild(1);

    }

    private void setBookmarkded(boolean status) {
        if (status)
            ivBookmark.setImageResource(R.drawable.bookmark);
        else
            ivBookmark.setImageResource(R.drawable.un_bookmark);
    }

    /**
     * Cleared on each start; the read-aloud button's visibility in the menu trigger depends on it.
     */
    private void initializeCommonValues() {
        Common.containReadAloud = false;
    }

    /**
     * Posts to the UI thread because WebView calls must run there. Both WebViews receive the call,
     * since the last highlighted element could be on either page.
     */
    public void removeLastHighlight() {
        runOnUiThread(new Runnable() {
            public void run() {
                String javaCall = "javascript:(function(){removeHighlight('" + lastspan + "');})()";
                doublePageFragment.getWebViewOne().loadUrl(javaCall);
                doublePageFragment.getWebViewTwo().loadUrl(javaCall);
            }
        });
    }

    int cc = 0;
    String lastspan = "";

    /**
     * Order matters here: page scaling must precede initUI, chapterIDs must be built before
     * preparePlayData, and the pager gets its adapter only after both, so the first spread opens
     * with sizes and chapter data in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixedlayout);
        // FLAG_SECURE stops the system from taking screenshots or showing the window on non-secure
        // displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Non-English books are locked to landscape.
        if (!AELUtil.getPreference(getThis(), "bookLang", "en").equals("en")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        initialScaleCaluclation();
        initUI();
        actionUI();
        initializeCommonValues();
        startLoadingProcess();
        // Records the page size after initialScaleCaluclation has scaled Common's values to the
        // screen.
        initialWebViewWidth = Common.widthOfHTMLFixedLayout;
        initialWebViewHeight = Common.heightOfHTMLFixedLayout;

        customViewPager.setAdapter(doublePageAdapter);
        customViewPager.setCurrentItem(Common.viewingPage);
        // Arabic books start with one more than the last spread index stored as the pause
        // position; for 10 pages that is 6.
        if (AELUtil.getPreference(getThis(), "bookLang", "en").equals("ar")) {
            viewingPageBeforePause = (Common.arrFixedLayoutTOC.size() / 2) + 1;
        }

        // Loads overlay data for the spread shown first; later spreads are loaded from onPageSelected.
        preparePlayData(customViewPager.getCurrentItem());
        
    }

    /**
     * The event goes to the normal view hierarchy first, then to both gesture detectors. It
     * returns false whatever happens, and exceptions from any step are only printed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            super.dispatchTouchEvent(ev);
            gestureDetector.onTouchEvent(ev);
            scaleGestureDetector.onTouchEvent(ev);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Handles flings and taps for the whole reader: flings report the first or last spread, single
     * taps toggle the page number and menus, and double taps hide all overlays.
     */
    private class ZoomedScrollDetector implements GestureDetector.OnGestureListener, View.OnTouchListener, GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }

        /**
         * Only flings starting above the bottom 100 dp and with the menu closed are handled. With
         * the thumbnail strip hidden, any fling stops the timer and releases the player; with it
         * shown, the fling only hides the strip, header and page number.
         */
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            if ((vfFixedlayoutMenu.getVisibility() == View.INVISIBLE) && (event1.getY() < AELUtil.getDeviceHeight(getThis()) - AELUtil.dpToPx(getThis(), 100))) {
                doublePageFragment = (DoublePageFragment) doublePageAdapter.getActiveFragment(customViewPager, customViewPager.getCurrentItem());
                if (rvThumbnailViewContainer.getVisibility() == View.INVISIBLE) {

                    stopPlayTimer();
                    stopMediaplayerOnly();
                    Common.viewingPage = getCurrentItem();
                    // Index of the last spread: size/2 matches getCount() - 1 in
                    // DoublePageAdapter. For 10 pages that is 5.
                    int endOfSetPage = (Common.arrFixedLayoutTOC.size()) / 2;
                    // Edge messages appear only when the page is not zoomed, since a zoomed fling
                    // may be panning instead of turning.
                    if (doublePageFragment.getZoomLevel() == 1.0f) {
                        if (AELUtil.getPreference(getThis(), "bookLang", "en").equals("en")) {
                            // A positive X difference is a right-to-left fling, moving forward in
                            // English books.
                            if (((event1.getX() - event2.getX()) > 0) && (endOfSetPage == Common.viewingPage)) {
                                final Toast toast = Toast.makeText(getThis(), getResources().getString(R.string.lastPage), Toast.LENGTH_SHORT);
                                toast.show();
                                // The toast is cancelled after 500 ms, which is shorter than
                                // LENGTH_SHORT.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        toast.cancel();
                                    }
                                }, 500);
                            }

                            if (((event1.getX() - event2.getX()) < 0) && (Common.viewingPage == 0)) {
                                final Toast toast = Toast.makeText(getThis(), getResources().getString(R.string.firstPage), Toast.LENGTH_SHORT);
                                toast.show();
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        toast.cancel();
                                    }
                                }, 500);
                            }
                        } else {
                            // Non-English spreads are stored in reverse, so the same fling
                            // directions report the opposite end of the book.
                            if (((event1.getX() - event2.getX()) > 0) && (endOfSetPage == Common.viewingPage)) {
                                final Toast toast = Toast.makeText(getThis(), getResources().getString(R.string.firstPage), Toast.LENGTH_SHORT);
                                toast.show();
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        toast.cancel();
                                    }
                                }, 500);
                            }

                            if (((event1.getX() - event2.getX()) < 0) && (Common.viewingPage == 0)) {
                                final Toast toast = Toast.makeText(getThis(), getResources().getString(R.string.lastPage), Toast.LENGTH_SHORT);
                                toast.show();
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        toast.cancel();
                                    }
                                }, 500);
                            }
                        }
                    }

                } else {
                    tvPageNumber.setVisibility(View.INVISIBLE);
                    rvThumbnailViewContainer.setVisibility(View.INVISIBLE);
                    rvFixedlayoutHeader.setVisibility(View.INVISIBLE);
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        /**
         * Taps below the top 50 dp update the page number text and toggle the menu trigger and
         * overlays. The final check hides the read-aloud button whenever the current spread has no
         * overlay nodes.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {

            if (AELUtil.dpToPx(getThis(), 50) < motionEvent.getY()) {
                int currentPage = customViewPager.getCurrentItem();
                // totalCount is the book's page count. In English, spread 3 shows "6 of 10" and
                // spread 0 shows "1".
                int totalCount = Common.arrFixedLayoutTOC.size();
                doublePageFragment = (DoublePageFragment) doublePageAdapter.getActiveFragment(customViewPager, customViewPager.getCurrentItem());
                if (AELUtil.getPreference(getThis(), "bookLang", "en").equals("en")) {
                    if (currentPage == 0) {
                        tvPageNumber.setText((1) + " of " + totalCount);
                    } else {
                        tvPageNumber.setText((currentPage * 2) + " of " + totalCount);
                    }

                } else {
                    if (currentPage == Common.arrFixedLayoutTOC.size() / 2) {
                        tvPageNumber.setText((1) + " \u0645\u0646 " + totalCount);
                    } else {
                        // Reversed books count from the other end: spread i shows the number of the
                        // English spread count - 1 - i. Spread 2 of a 10-page book shows 6. The last
                        // spread index (size/2) would give 0, so it is special-cased to 1 above.
                        tvPageNumber.setText(((customViewPager.getAdapter().getCount() - 1 - currentPage) * 2) + " \u0645\u0646 " + totalCount);
                    }
                }
                // The trigger toggles, but it is shown only while the thumbnail strip is hidden,
                // so the two never appear together through this path.
                if (ivMenuTrigger.getVisibility() == View.INVISIBLE) {
                    if (rvThumbnailViewContainer.getVisibility() == View.INVISIBLE) {
                        ivMenuTrigger.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivMenuTrigger.setVisibility(View.INVISIBLE);
                }

                // If the header is open the tap closes it together with the page number, strip and
                // menu panel.
                if (rvFixedlayoutHeader.getVisibility() == View.VISIBLE) {
                    tvPageNumber.setVisibility(View.INVISIBLE);
                    if (rvThumbnailViewContainer.getVisibility() == View.VISIBLE) {
                        rvThumbnailViewContainer.setVisibility(View.INVISIBLE);
                    }
                    rvFixedlayoutHeader.setVisibility(View.INVISIBLE);
                    if (rvMenus.getVisibility() == View.VISIBLE) {
                        rvMenus.setVisibility(View.INVISIBLE);
                    }
                }

            }
            if (nowPlayArr.size() <= 0) {
                ivReadAloud.setVisibility(View.INVISIBLE);
            }
            return false;
        }

        /**
         * Closes every overlay on double tap and leaves the zoom handling to the views, since it
         * returns false.
         */
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            
            tvPageNumber.setVisibility(View.INVISIBLE);
            rvThumbnailViewContainer.setVisibility(View.INVISIBLE);
            rvFixedlayoutHeader.setVisibility(View.INVISIBLE);
            rvMenus.setVisibility(View.INVISIBLE);

            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return false;
        }

    }

    /**
     * Passes scale events to the default listener, which returns true so the detector keeps
     * tracking the gesture.
     */
    class PinchZoomDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return super.onScale(detector);
        }
    }

    /**
     * Mirrors the back button in the header: first press closes the menu, a later press stops
     * audio and finishes. Only this path also clears the "aelid" and "mathjax" preferences.
     */
    @Override
    public void onBackPressed() {
        if (vfFixedlayoutMenu.getVisibility() == View.VISIBLE) {
            vfFixedlayoutMenu.setVisibility(View.INVISIBLE);
            rvFixedlayoutHeader.setVisibility(View.INVISIBLE);
            rvThumbnailViewContainer.setVisibility(View.INVISIBLE);
            gvFixedlayoutThumbnailGrid.setVisibility(View.INVISIBLE);
            lvFixedlayoutTOC.setVisibility(View.INVISIBLE);
        } else {
            try {
                autoPlay = false;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (overlaymp != null) {
                    if (overlaymp.isPlaying()) {
                        overlaymp.stop();
                    }
                    overlaymp.release();
                    overlaymp = null;
                }
                customViewPager = null;
                CAN_CAPTURE_THUMBNAIL = false;
                finish();
                Common.viewingPage = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            AELUtil.setPreference(getThis(), "aelid", "");
            AELUtil.setPreference(getThis(), "mathjax", false);

        }
    }

    public int getInitialScaleWidth() {
        return initialWebViewWidth;
    }

    public void setInitialScaleWidth(int initialWebViewWidth) {
        this.initialWebViewWidth = initialWebViewWidth;
    }

    public int getInitialScaleHeight() {
        return initialWebViewHeight;
    }

    public void setInitialScaleHeight(int initialWebViewHeight) {
        this.initialWebViewHeight = initialWebViewHeight;
    }

    /**
     * Looks up the fragment of the current spread by its pager tag and forwards the redraw to it.
     */
    public void invalidateUI() {
        doublePageFragment = (DoublePageFragment) doublePageAdapter.getActiveFragment(customViewPager, customViewPager.getCurrentItem());
        doublePageFragment.invalidateUI();
    }

    // Screen orientation change
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When the system delivers a configuration change here instead of recreating the activity,
        // playback is stopped and the reader restarts as a fresh instance, which repeats the page
        // scaling and layout work.
        super.onConfigurationChanged(newConfig);
        stopPlayTimer();
        playcompleted();
        finish();
        Intent intent = new Intent(getThis(), FixedLayoutActivity.class);
        startActivity(intent);
    }

    // Chapter data loading
    private String[] chapterURLs, chapterIDs;

    /**
     * Builds chapterIDs and chapterURLs, the per-slot tables used for overlay lookup and highlight
     * matching, and collects mediaUrl. It must run before the first preparePlayData call.
     */
    public void startLoadingProcess() {
        try {

            if (AELUtil.getPreference(getThis(), "bookLang", "en").equalsIgnoreCase("en")) {

                // English tables run parallel to Common.bookContents: slot i is chapter i.
                chapterIDs = new String[Common.bookContents.size()];
                chapterURLs = new String[Common.bookContents.size()];
                for (int i = 0; i < Common.bookContents.size(); i++) {
                    ContentBean bean = (ContentBean) Common.bookContents.get(i);
                    if (Common.mediaOverlayContents.containsKey(bean.getID())) {
                        mediaUrl.add(bean.getURL());
                    }
                    chapterIDs[i] = bean.getID();
                    chapterURLs[i] = bean.getURL();
                }

            } else {

                // Non-English tables are one longer and reversed: slot 0 stays null, slots 1 to
                // n-1 hold chapters n-1 down to 1, and slot n also stays null. With 5 chapters the
                // IDs are null, c4, c3, c2, c1, null; chapter 0 is not copied.
                chapterIDs = new String[Common.bookContents.size() + 1];
                chapterURLs = new String[Common.bookContents.size() + 1];

                chapterIDs[0] = null;
                chapterURLs[0] = null;

                int counter = 1;
                for (int i = Common.bookContents.size() - 1; i >= 1; i--, counter++) {
                    ContentBean bean = (ContentBean) Common.bookContents.get(i);
                    if (Common.mediaOverlayContents.containsKey(bean.getID())) {
                        mediaUrl.add(bean.getURL());
                    }
                    Log.i("counter", counter + " - " + bean.getID());
                    chapterIDs[counter] = bean.getID();
                    chapterURLs[counter] = bean.getURL();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives anonymous listeners and inner classes a reference to the activity without qualifying
     * this.
     */
    private FixedLayoutActivity getThis() {
        return this;
    }

    /**
     * Pauses a running clip and records the shown spread. In non-English books a stored 0 becomes
     * size/2 + 1, so for 10 pages it becomes 6; otherwise the current spread is kept.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (overlaymp != null && overlaymp.isPlaying()) {
                overlaymp.pause();
                ivReadAloud.setTag("continue");
                autoPlay = false;
                ivReadAloud.setImageResource(R.drawable.play_icon_fixedlayout);
            }

            if (customViewPager != null) {
                if (AELUtil.getPreference(getThis(), "bookLang", "en").equals("en")) {
                    viewingPageBeforePause = customViewPager.getCurrentItem();
                } else {
                    if (viewingPageBeforePause == 0) {
                        viewingPageBeforePause = (Common.arrFixedLayoutTOC.size() / 2) + 1;
                    } else {
                        viewingPageBeforePause = customViewPager.getCurrentItem();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads bookmarks on every return to the reader so changes made elsewhere are reflected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshBookmarks();
    }

    /**
     * Delegates to the fragment last stored in doublePageFragment, which may differ from the
     * current spread if it has not been refreshed.
     */
    public void playonauto() {

        doublePageFragment.playReadAloud();
    }

    /**
     * navigator 1 moves one spread back and 2 one spread forward; any other value does nothing. At
     * either end a toast names the first or last page instead of moving.
     */
    public void navigatePage(int navigator) {

        if (navigator == 1) {
            pageToShow = getItem(-1);
            if (pageToShow >= 0) {
                customViewPager.setCurrentItem(pageToShow, true);
                if (pageToShow == 0) {
                    doublePageFragment = (DoublePageFragment) doublePageAdapter.getActiveFragment(customViewPager, customViewPager.getCurrentItem());
                }
            } else {
                Toast.makeText(getThis(), getResources().getString(R.string.firstPage), Toast.LENGTH_SHORT).show();
                doublePageFragment = (DoublePageFragment) doublePageAdapter.getActiveFragment(customViewPager, customViewPager.getCurrentItem());
                pageToShow = 0;
            }
        } else if (navigator == 2) {
            int nextPage = getItem(1);
            if (nextPage < customViewPager.getAdapter().getCount()) {
                customViewPager.setCurrentItem(nextPage, true);
                if (nextPage == 0) {
                    doublePageFragment = (DoublePageFragment) doublePageAdapter.getActiveFragment(customViewPager, customViewPager.getCurrentItem());
                }

            } else {
                Toast.makeText(getThis(), getResources().getString(R.string.lastPage), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Returns the current spread index shifted by i, which may fall outside the adapter range;
     * navigatePage checks the bounds.
     */
    private int getItem(int i) {
        return customViewPager.getCurrentItem() + i;
    }

    /**
     * Rebuilds the media overlay queue for the given spread and resets the play position to its first
     * node. It runs on every page selection. English books queue the left page (2p-1), then the
     * right page (2p). Other languages add one to spread to match the null slot at chapterIDs[0],
     * and queue the right page first.
     */
    public void preparePlayData(int spread) {
        nowPlayArr = new ArrayList<MediaOverlayNode>();
        nowPlayingMedia = new MediaOverlay();

        // Shifting by one lines non-English spreads up with chapterIDs, whose slot 0 is null.
        // Spread 0 then uses slots 1 and 2.
        if (!AELUtil.getPreference(getThis(), "bookLang", "en").equalsIgnoreCase("en")) {
            spread = spread + 1;
        }

        if (AELUtil.getPreference(getThis(), "bookLang", "en").equalsIgnoreCase("en")) {
            // Each slot is checked against chapterIDs length, so spread 0's slot -1 and the
            // missing right page of the last spread are skipped. For spread 2 in English, slots 3
            // and 4 are queued in that order.
            if (((spread * 2) - 1) >= 0 && ((spread * 2) - 1) < chapterIDs.length && Common.mediaOverlayContents.get(getChapterId((spread * 2) - 1)) != null) {
                nowPlayingMedia.collectArrayListValues(Common.strFixedLayoutContentsPath + Common.mediaOverlayContents.get(getChapterId((spread * 2) - 1)));
            }
            if (((spread * 2)) >= 0 && ((spread * 2)) < chapterIDs.length && Common.mediaOverlayContents.get(getChapterId((spread * 2))) != null) {
                nowPlayingMedia.collectArrayListValues(Common.strFixedLayoutContentsPath + Common.mediaOverlayContents.get(getChapterId((spread * 2))));
            }

        } else {

            // old holds the right page's overlay file so that a file shared by both pages of the
            // spread is collected only once.
            String old = "";
            if (((spread * 2)) >= 0 && ((spread * 2)) < chapterIDs.length && Common.mediaOverlayContents.get(getChapterId((spread * 2))) != null) {
                nowPlayingMedia.collectArrayListValues(Common.strFixedLayoutContentsPath + Common.mediaOverlayContents.get(getChapterId((spread * 2))));
                old = Common.mediaOverlayContents.get(getChapterId((spread * 2)));
            }
            if (((spread * 2) - 1) >= 0 && ((spread * 2) - 1) < chapterIDs.length && Common.mediaOverlayContents.get(getChapterId((spread * 2) - 1)) != null) {
                if (!old.equals(Common.mediaOverlayContents.get(getChapterId((spread * 2) - 1)))) {
                    nowPlayingMedia.collectArrayListValues(Common.strFixedLayoutContentsPath + Common.mediaOverlayContents.get(getChapterId((spread * 2) - 1)));
                } else {
                    if (old.length() == 0) {
                        nowPlayingMedia.collectArrayListValues(Common.strFixedLayoutContentsPath + Common.mediaOverlayContents.get(getChapterId((spread * 2) - 1)));
                    }
                }
            }
        }


        // The fragment is looked up again because a new spread has become current; it can be null
        // while the pager has not created it yet.
        nowPlayArr = nowPlayingMedia.getMediaList();
        doublePageFragment = (DoublePageFragment) doublePageAdapter.getActiveFragment(customViewPager, customViewPager.getCurrentItem());
        nowPlayArrIndex = 0;

        // Clearing lastspan stops markMOHighlight from sending a removal call for an element of
        // the previous spread.
        if (autoPlay) {
            lastspan = "";
            PlayAudio();

        } else {
            // Without auto-play, a paused run is not resumed on the new spread: the tag goes back
            // to "play" so the next tap starts from the first node.
            if (ivReadAloud.getTag().equals("continue")) {
                ivReadAloud.setTag("play");
            }
        }

        // A spread restored with the activity has no views until the activity starts.
        if (doublePageFragment != null && doublePageFragment.getView() != null) {
            doublePageFragment.hideImage();
        }

    }

    /**
     * Advances playback by one step: an index inside the queue highlights that node, an index
     * equal to the size ends the spread, and a larger index does nothing.
     */
    public void PlayAudio() {

        Log.i("nowPlayArrIndex", "nowPlayArrIndex" + nowPlayArrIndex);
        AELUtil.log(nowPlayArr.size() + ">" + nowPlayArrIndex);
        if (nowPlayArr.size() > nowPlayArrIndex) {
            markMOHighlight(nowPlayArr.get(nowPlayArrIndex));

        } else {
            // At the end, a non-empty queue hands over to playcompleted, which turns the spread
            // under auto-play. An empty queue stops auto-play and resets the button, so spreads
            // without audio do not chain.
            if (nowPlayArr.size() == nowPlayArrIndex) {

                stopPlayTimer();
                if (nowPlayArr.size() > 0) {
                    playcompleted();
                } else {
                    autoPlay = false;
                    ivReadAloud.setTag("play");

                    ivReadAloud.setImageResource(R.drawable.play_icon_fixedlayout);
                }
            }

        }
    }

    /**
     * Jumps playback to the node of a tapped element. side picks the page: 0 is the left page (2p-1)
     * and 1 is the right page (2p). Any other value leaves slot at -1, and nothing matches. On a
     * match the timer stops and nowPlayArrIndex is set to that node.
     */
    public void playSelected(String element, int side) {

        int spread = 0;
        if (AELUtil.getPreference(getThis(), "bookLang", "en").equalsIgnoreCase("en")) {
            spread = getCurrentItem();
        } else {
            spread = getCurrentItem() + 1;
        }

        int slot = -1;
        if (side == 0) {
            slot = (spread * 2) - 1;
        } else if (side == 1) {
            slot = (spread * 2);
        }

        Log.i("playSelected", element + " _ " + spread);
        for (int a = 0; a < nowPlayArr.size(); a++) {
            MediaOverlayNode node = nowPlayArr.get(a);

            // A text path has the form file#element; only paths that split into exactly two parts
            // are considered. For "pages/p3.xhtml#w12" the file name is "p3.xhtml" and the element
            // is "w12".
            String[] txtParts = node.getTxtPath().split("#");
            if (txtParts.length == 2) {

                int i = txtParts[0].lastIndexOf("/") + 1;
                String htmlpath = txtParts[0].substring(i, txtParts[0].length());


                // The last spread of an even-sized book has no right page.
                if (slot >= 0 && slot < Common.arrFixedLayoutTOC.size()) {

                    Log.i("playSelected", slot + " _ " + htmlpath);
                    if (AELUtil.getPreference(getThis(), "bookLang", "en").equalsIgnoreCase("en")) {
                        // English matching compares the slot's TOC value, ignoring case, with the
                        // node's file name.
                        if (Common.arrFixedLayoutTOC.get(slot).getValue().equalsIgnoreCase(htmlpath)) {
                            Log.i("arrFixedLayoutTOC", element + " _ " + spread);

                            if (txtParts[1].equalsIgnoreCase(element)) {
                                stopPlayTimer();
                                markMOHighlight(node);
                                nowPlayArrIndex = a;
                            }
                        }
                    } else {
                        AELUtil.log("PLAY : " + getChapterId(slot) + " XXXXXXXXXX " + htmlpath);

                        // Non-English matching looks for the node's file name inside the slot's
                        // chapter URL, using the same reversed slot numbers as preparePlayData.
                        if (chapterURLs[slot].contains(htmlpath)) {
                            Log.i("arrFixedLayoutTOC", element + " _ " + spread);
                            if (txtParts[1].equalsIgnoreCase(element)) {
                                stopPlayTimer();
                                markMOHighlight(node);
                                nowPlayArrIndex = a;
                            }
                        }
                    }

                }
            }

        }
    }

    /**
     * Makes node current, works out the spread's page slots, then on the UI thread removes the
     * last highlight and highlights the node's element in the WebView whose page file matches. A
     * path without exactly one '#' goes to playStart instead; the highlight branch does not start
     * audio here.
     */
    public synchronized void markMOHighlight(MediaOverlayNode node) {

        leftSlot = 0;
        rightSlot = 0;
        final String[] txtParts = node.getTxtPath().split("#");

        if (AELUtil.getPreference(getThis(), "bookLang", "en").equalsIgnoreCase("en")) {

            // Spread 3 in English gives slots 5 and 6; spread 0 gives -1 and 0.
            leftSlot = (getCurrentItem() * 2) - 1;
            rightSlot = (getCurrentItem() * 2);
        } else {
            AELUtil.log("HI : " + getCurrentItem() + ">>>>" + doublePageAdapter.getCount());
            // Non-English spread 0 gives slots 1 and 2, matching the shifted chapterURLs.
            leftSlot = ((getCurrentItem() + 1) * 2) - 1;
            rightSlot = (getCurrentItem() + 1) * 2;
        }

        // nowNode is read by playStart, which takes its clip bounds and audio source from it.
        nowNode = node;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (txtParts.length == 2) {
                    int i = txtParts[0].lastIndexOf("/") + 1;
                    String htmlpath = txtParts[0].substring(i, txtParts[0].length());
                    String javaCall = "javascript:(function(){removeHighlight('" + lastspan + "');})()";

                    // An empty lastspan means nothing is highlighted yet, so no removal call is
                    // sent.
                    if (!lastspan.equals("")) {
                        doublePageFragment.getWebViewOne().loadUrl(javaCall);
                        doublePageFragment.getWebViewTwo().loadUrl(javaCall);
                    }

                    lastspan = txtParts[1];

                    javaCall = "javascript:(function(){srcHighlight('" + txtParts[1] + "');})()";

                    Log.i("markMOHighlight", leftSlot + "*-*" + rightSlot + "*-*" + txtParts[0] + "&*&" + txtParts[1] + "*-* " + Common.arrFixedLayoutTOC.size());
                    if (AELUtil.getPreference(getThis(), "bookLang", "en").equals("en")) {

                        // The first spread has no left page (leftSlot == -1)
                        String old = "";
                        if (leftSlot >= 0) {
                            old = Common.arrFixedLayoutTOC.get(leftSlot).getValue().substring(Common.arrFixedLayoutTOC.get(leftSlot).getValue().lastIndexOf("/") + 1, Common.arrFixedLayoutTOC.get(leftSlot).getValue().length());
                        }
                        // The last spread of an even-sized book has no right page (rightSlot == size)
                        String now = "";
                        if (rightSlot < Common.arrFixedLayoutTOC.size()) {
                            now = Common.arrFixedLayoutTOC.get(rightSlot).getValue().substring(Common.arrFixedLayoutTOC.get(rightSlot).getValue().lastIndexOf("/") + 1, Common.arrFixedLayoutTOC.get(rightSlot).getValue().length());
                        }

                        Log.i("imran", "inhere" + old + "****" + htmlpath);
                        Log.i("imran", "inhere" + now + "****" + htmlpath);

                        // The left page is tried first; when neither page file matches, no WebView
                        // receives the highlight call.
                        if (leftSlot >= 0 && old.equalsIgnoreCase(htmlpath)) {

                            doublePageFragment.getWebViewOne().loadUrl(javaCall);
                        } else if (rightSlot >= 0 && now.equalsIgnoreCase(htmlpath)) {
                            Log.i("imran", "inhere");

                            doublePageFragment.getWebViewTwo().loadUrl(javaCall);
                        }

                    } else {
                        // Non-English pages are matched against chapterURLs, whose slots already
                        // line up with leftSlot and rightSlot.
                        if (leftSlot >= 0 && chapterURLs[leftSlot].contains(htmlpath)) {
                            doublePageFragment.getWebViewOne().loadUrl(javaCall);
                        } else if (rightSlot >= 0 && chapterURLs[rightSlot].contains(htmlpath)) {

                            doublePageFragment.getWebViewTwo().loadUrl(javaCall);
                        }

                    }
                } else {
                    playStart();
                }

            }
        });
    }

    /**
     * Converts the node's start and end from seconds to milliseconds, so 1.5 and 3.25 become 1500
     * and 3250, then plays from the start offset.
     */
    public void playStart() {
        startmp = (int) (nowNode.getStint() * 1000);
        endmp = (int) (nowNode.getEndint() * 1000);
        overlayPlayer(nowNode, nowNode.getAudioSrc(), startmp);
    }

    /**
     * Pauses rather than releases, so the player can be resumed from the "continue" state.
     */
    public void stopPlayTimer() {

        Log.i("stopPlayTimer", "stopPlayTimer");
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (overlaymp != null && overlaymp.isPlaying()) {
            overlaymp.pause();
        }

    }

    /**
     * Unlike stopPlayTimer, this drops the player entirely; a later resume needs a new
     * overlayPlayer call.
     */
    public void stopMediaplayerOnly() {

        if (overlaymp != null) {
            overlaymp.reset();
            overlaymp.release();
            overlaymp = null;
        }
    }

    /**
     * Work is posted to the UI thread because callers include MediaPlayer and timer callbacks.
     * Under auto-play it turns to the next spread in reading order, which fires onPageSelected and
     * continues playback there; at the last spread, or without auto-play, it resets the button to
     * "play".
     */
    public void playcompleted() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (autoPlay) {
                    if (AELUtil.getPreference(getThis(), "bookLang", "en").equals("en")) {
                        if (customViewPager.getAdapter().getCount() > (customViewPager.getCurrentItem() + 1)) {
                            customViewPager.setCurrentItem((customViewPager.getCurrentItem() + 1));
                        } else {
                            ivReadAloud.setTag("play");
                            autoPlay = false;
                            ivReadAloud.setImageResource(R.drawable.play_icon_fixedlayout);
                        }
                    } else {
                        // Non-English spreads are reversed, so reading order moves toward index 0.
                        if ((customViewPager.getCurrentItem() - 1) >= 0) {
                            customViewPager.setCurrentItem((customViewPager.getCurrentItem() - 1));
                        } else {
                            ivReadAloud.setTag("play");
                            autoPlay = false;
                            ivReadAloud.setImageResource(R.drawable.play_icon_fixedlayout);
                        }
                    }
                } else {
                    ivReadAloud.setTag("play");
                    ivReadAloud.setImageResource(R.drawable.play_icon_fixedlayout);
                } 
            }
        });
    }

    /**
     * Replaces any existing player with a new one for the node's audio source, starts it at
     * offset, and makes sure a polling timer runs. The audio source comes from node.getAudioSrc();
     * path is not read.
     */
    public void overlayPlayer(final MediaOverlayNode node, String path, int offset) {

        if (overlaymp != null) {
            overlaymp.reset();
            overlaymp.release();
            overlaymp = null;
            Log.i("overlayPlayer", node.getAudioSrc() + " " + offset);
        }

        try {
            // MediaPlayer.create returns null when the source cannot be prepared, which the check
            // below handles.
            overlaymp = MediaPlayer.create(getApplicationContext(), Uri.parse(node.getAudioSrc()));
            Log.i("overlayPlayer", "" + node.getAudioSrc());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // Without a player, auto-play is switched off first so playcompleted only resets the
        // button instead of turning the spread.
        if (overlaymp == null) {
            autoPlay = false;
            playcompleted();
            return;
        }

        // A positive offset is reached by seeking; the seek listener set below starts playback
        // once the seek finishes.
        if (offset > 0) {
            overlaymp.seekTo(offset);
        } else {
            overlaymp.start();

        }

        // An existing timer is reused, so only one polling task runs at a time; stopPlayTimer and
        // the end check set the field back to null.
        if (timer == null) {
            timer = new Timer();
            // Runs every millisecond from time zero on the timer's own thread.
            timer.schedule(new TimerTask() {
                public void run() {

                    try {
                        if (overlaymp.isPlaying()) {
                            // The clip end is detected by position, because a node covers only
                            // part of the audio file. This runs on the timer thread: advancing
                            // nowPlayArrIndex and calling PlayAudio are posted to the UI thread.
                            if (overlaymp.getCurrentPosition() >= endmp) {

                                overlaymp.pause();
                                if (timer != null) {
                                    timer.cancel();
                                    timer.purge();
                                    timer = null;
                                }

                                // Snapshots taken on the timer thread let the posted step detect
                                // that preparePlayData or playSelected replaced the queue or index
                                // in the meantime.
                                final ArrayList<MediaOverlayNode> playedArr = nowPlayArr;
                                final int playedIndex = nowPlayArrIndex;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Skipped when the reader closed or the queue moved on meanwhile.
                                        if (customViewPager != null && playedArr == nowPlayArr && playedIndex == nowPlayArrIndex) {
                                            nowPlayArrIndex = playedIndex + 1;
                                            PlayAudio();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                }

            }, 0L, 1L);
        }

        // Listeners are attached to each new player because the previous one was released above.
        overlaymp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Log.i("onSeekComplete",mp.getCurrentPosition()+"");
                mp.start();
            } 
            
        });
        
        overlaymp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i("onError",extra+"*"+what+"*"+mp.getCurrentPosition());
                overlaymp.reset();

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                
                
                // Returning false makes MediaPlayer call the completion listener next, which then
                // runs playcompleted.
                return false;
            }
        }); 
        
        // Fires when the audio file ends before endmp is reached, moving on the same way as the
        // end of a queue.
        overlaymp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {

                stopPlayTimer();
                playcompleted();
                Log.i("doublePageFragment.nowPlaying 001", doublePageFragment.nowPlaying + "");
                Log.i("doublePageFragment.nowPlaying 002", doublePageFragment.nowPlaying + "");
                Log.i("overlaymp onCompletion", overlaymp.isPlaying() + "");
            }
        });
       

    }

    // Thumb nail generation
    private void initialScaleCaluclation() {

        // Derives the thumbnail size from a 100 dp target height and scales Common's page size so
        // two pages fit side by side. Because Common's values are overwritten, each run starts
        // from whatever the previous one stored.
        int deviceHeight = AELUtil.getDeviceHeight(getThis());
        int deviceWidth = AELUtil.getDeviceWidth(getThis());

        double desiredHeightForThumbNail = AELUtil.dpToPx(getThis(), 100);
        double desiredWidth;

        // The same factor keeps the aspect ratio: a 600×800 page with a 300 px target gives a
        // 225×300 thumbnail.
        desiredWidth = desiredHeightForThumbNail / Common.heightOfHTMLFixedLayout;
        thumbnailHeight = (int) (Common.heightOfHTMLFixedLayout * desiredWidth);
        thumbnailWidth = (int) (Common.widthOfHTMLFixedLayout * desiredWidth);

        double heightScale = deviceHeight / (double) Common.heightOfHTMLFixedLayout;

        // Two pages side by side: fit to the width if scaling by height is too wide
        if (deviceWidth < (Common.widthOfHTMLFixedLayout * heightScale) * 2) {
            // A 1080×1920 portrait screen with a 600×800 page: height scale 2.4 gives 2880 px for
            // two pages, too wide, so the width scale 1080/1200 = 0.9 yields 540×720.
            double widthScale = deviceWidth / (double) (Common.widthOfHTMLFixedLayout * 2);
            Common.widthOfHTMLFixedLayout = (int) (Common.widthOfHTMLFixedLayout * widthScale);
            Common.heightOfHTMLFixedLayout = (int) (Common.heightOfHTMLFixedLayout * widthScale);
        } else {
            // A 1920×1080 landscape screen: height scale 1.35 gives 1620 px for two pages, which
            // fits, so the page becomes 810×1080.
            Common.widthOfHTMLFixedLayout = (int) (Common.widthOfHTMLFixedLayout * heightScale);
            Common.heightOfHTMLFixedLayout = (int) (Common.heightOfHTMLFixedLayout * heightScale);
        }
    }

    /**
     * Stores Common.viewingPage for the book: an update is tried first and an insert follows only
     * when no row matched, so each book keeps one row.
     */
    private void setLastReadBookPage() {
        DBHelper dbHelper = new DBHelper(getThis(), LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("file_id", AELUtil.getPreference(getThis(), "book_id", ""));
            values.put("chapter_index", Integer.valueOf(Common.viewingPage));
            if (database.update("lastredbookDetails", values, "file_id=?", new String[]{AELUtil.getPreference(getThis(), "book_id", "")}) == 0) {
                database.insert("lastredbookDetails", null, values);
            }
            database.close();
            dbHelper.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the stored spread for the book, or 0 when there is none or the query fails.
     * Non-English books with 0 map to the last spread, size/2, which is 5 for 10 pages.
     */
    private int getLastReadBookPage() {
        int page = 0;
        try {
            DBHelper dbHelper = new DBHelper(getThis(), LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT chapter_index FROM lastredbookDetails WHERE file_id =?", new String[]{AELUtil.getPreference(getThis(), "book_id", "")});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                page = cursor.getInt(0);
                cursor.close();
                database.close();
                dbHelper.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!AELUtil.getPreference(getThis(), "bookLang", "en").equals("en") && page == 0) {
            return (int) (Common.arrFixedLayoutTOC.size() / 2.0f);
        }
        return page;
    }

    /**
     * Captures one page thumbnail per run, then starts a new task for the next page. The number of
     * files already in the thumbnail folder decides which page is next, so the chain resumes where
     * an earlier run stopped.
     */
    private class ThumbnailCreationAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Index of the page being captured; it also names the output file, so page 3 becomes
         * 3.png.
         */
        private int pageToLoad;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before loading, so the background wait lasts until onPageFinished of this
            // page.
            pageLoaded = false;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webViewThumbnail.getLayoutParams();
            // Renders at twice the thumbnail size for the capture.
            params.height = thumbnailHeight * 2;
            params.width = thumbnailWidth * 2;
            webViewThumbnail.setLayoutParams(params);

            try {
                File file = new File(Common.thubnailFolderPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // With 4 files and 10 pages, page 4 is next; with 10 or more files capturing
                // stops. In that case pageToLoad keeps 0, and page 0 still loads but nothing is
                // saved.
                if (file.listFiles().length > 0) {
                    if (file.listFiles().length >= Common.arrFixedLayoutTOC.size()) {
                        CAN_CAPTURE_THUMBNAIL = false;
                    } else {
                        pageToLoad = file.listFiles().length;
                    }
                } else {
                    pageToLoad = 0;
                }
            } catch (Exception ex) {
                pageToLoad = 0;
                ex.printStackTrace();
            }
 
            // A non-empty "aelid" preference loads the page text through AELUtil.getHTMLContent
            // with the contents folder as base URL; otherwise the file is loaded by URL.
            if (AELUtil.getPreference(getThis(), "aelid", "").length() > 0) {
                File f = new File(Common.strFixedLayoutContentsPath + Common.arrFixedLayoutTOC.get(pageToLoad).getValue());
                String content = AELUtil.getHTMLContent(getThis(), f);
                webViewThumbnail.loadDataWithBaseURL("file:///" + Common.strFixedLayoutContentsPath, content, "text/html", "UTF-8", null);
            } else
                webViewThumbnail.loadUrl("file:///" + Common.strFixedLayoutContentsPath + File.separator + Common.arrFixedLayoutTOC.get(pageToLoad).getValue());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Spins until the WebView reports the page finished, then waits three more seconds
                // so rendering can complete before capture.
                while (!pageLoaded) {
                }
                Thread.sleep(3000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Saves the capture, refreshes both thumbnail views, and starts the next task, whose
            // onPreExecute counts one more file and so picks the following page.
            if (CAN_CAPTURE_THUMBNAIL) {
                storeBitmap(new File(Common.thubnailFolderPath + pageToLoad + ".png"), getBitmapFromView());
                thumbnailListAdapter.notifyDataSetChanged();
                thumbnailGridAdapter.notifyDataSetChanged();
                if (pageToLoad < Common.arrFixedLayoutTOC.size()) {
                    new ThumbnailCreationAsync().execute();
                }
            }
        }

        /**
         * Draws the WebView at its current size onto a new bitmap, painting its background or
         * plain white first so blank areas are not transparent.
         */
        public Bitmap getBitmapFromView() {
            Bitmap b = Bitmap.createBitmap(webViewThumbnail.getWidth(), webViewThumbnail.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            Drawable bgDrawable = webViewThumbnail.getBackground();
            if (bgDrawable != null)
                bgDrawable.draw(c);
            else
                c.drawColor(Color.WHITE);
            webViewThumbnail.draw(c);
            return b;
        }

        /**
         * An existing file is left untouched, so a page is never captured twice.
         */
        private void storeBitmap(File bitmapFile, Bitmap bitmap) {
            try {
                if (!bitmapFile.getParentFile().exists()) {
                    bitmapFile.getParentFile().mkdir();
                }
                if (!bitmapFile.exists()) {
                    FileOutputStream out = new FileOutputStream(bitmapFile);
                    // PNG is lossless, so the quality value 70 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
                    out.flush();
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    // Page change inner class
    private class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        /**
         * Pages in view shrink to 85 percent and fade to 50 percent opacity as they slide. At
         * position 0.1 the scale is 0.9 and alpha 0.5 + (0.05 / 0.15) × 0.5 ≈ 0.67; from 0.15
         * outward both stop at their minimums.
         */
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * One fragment per spread: with n pages there are n/2 + 1 spreads, so 10 pages give 6 and 9
     * pages give 5. Spread p holds pages 2p-1 and 2p, so spread 0 has only page 0.
     */
    public class DoublePageAdapter extends FragmentPagerAdapter {
        private FragmentManager fManager;

        public DoublePageAdapter(FragmentManager fm) {
            super(fm);
            this.fManager = fm;
        }

        @Override
        public int getCount() {
            return Common.arrFixedLayoutTOC.size() / 2 + 1;
        }

        @Override
        public Fragment getItem(int index) {
            
            DoublePageFragment fragment = new DoublePageFragment();
            fragment.setPageIndex(index);
            return fragment;
        }

        /**
         * Rebuilds the tag FragmentPagerAdapter gives its fragments when item ids equal positions,
         * and finds the fragment by it. It returns null for a spread whose fragment has not been
         * added yet.
         */
        public Fragment getActiveFragment(ViewPager container, int position) {
            String name = makeFragmentName(container.getId(), position);
            return fManager.findFragmentByTag(name);
        }

        private String makeFragmentName(int viewId, int index) {
            return "android:switcher:" + viewId + ":" + index;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged re-instantiate all pages, which the
            // MathJax toggle relies on.
            return POSITION_NONE;
        }
    }

    /**
     * Fades pages by their distance from the centre: alpha is ||position| - 1|, so 0 gives 1, 0.5
     * gives 0.5 and 1 gives 0.
     */
    public class ScaleFadePageTransformer implements ViewPager.PageTransformer {
        /** need screen x offset of current display in below constructor */
        public ScaleFadePageTransformer() {
            super();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Half the screen width is the largest shift applied to incoming pages.
            mScreenXOffset = wm.getDefaultDisplay().getWidth() / 2;
        }

        private int mScreenXOffset;

        /**
         * Simple Fade page transformation of between two pages
         */
        @Override
        public void transformPage(View view, float position) {
            // Fade the page relative to its size.
            float alpha = Math.abs(Math.abs(position) - 1);
            view.setAlpha(alpha);

            // Only pages to the right shrink and slide; with a 1080 px screen and position 0.5 the
            // shift is -270 px. At position 1 or beyond the shift would reach the full offset, so
            // translation returns to 0.
            if (position > 0) {
                view.setScaleX(alpha);
                view.setScaleY(alpha);
                view.setPivotX(0.5f);
                float mPos = position * -mScreenXOffset;
                if (mPos > -mScreenXOffset) {
                    view.setTranslationX(mPos);
                } else {
                    view.setTranslationX(0f);
                }
            }
        }
    }

    /**
     * Flips pages in place around the vertical axis: every page is moved to the same spot, scaled
     * by 1 - |position|, and rotated by an angle derived from that value.
     */
    public class FlipPageViewTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            final float normalizedposition = 1 - Math.abs(position);

            view.setCameraDistance(1000);
            setTranslation(view);
            setSize(view, position, normalizedposition);
            setRotation(view, position, normalizedposition);

        }

        /**
         * Cancelling the page's offset from the pager scroll stacks all pages at the same screen
         * position, leaving rotation and scale to show the turn.
         */
        private void setTranslation(View view) {
            ViewPager viewPager = (ViewPager) view.getParent();
            int scroll = viewPager.getScrollX();
            int centerX = view.getLeft() - scroll;
            view.setTranslationX(-centerX);
        }

        /**
         * Positions exactly 0 and 1 keep full size; between them a page at 0.25 is drawn at 75
         * percent in both directions.
         */
        private void setSize(View view, float position, float normalizedposition) {
            float scale;
            if (position == 0f || position == 1f) {
                scale = 1f;
            } else {
                scale = normalizedposition;
            }

            view.setScaleX(scale);

            if (position == 0f || position == 1f) {
                scale = 1f;
            } else {
                scale = normalizedposition;
            }

            view.setScaleY(scale);
        }

        private void setRotation(View view, float position, float normalizedposition) {
            float rotation;

            // Pages to the right turn in the negative direction: position 0.5 gives -270 degrees.
            // Position 0 gives 360 and -0.5 gives 270.
            if (position > 0) {
                rotation = -180 * (normalizedposition + 1);
            } else {
                rotation = 180 * (normalizedposition + 1);
            }

            view.setRotationY(rotation);
        }

        private void setVisibility(View view, float position) {
        }

    }

    /**
     * Leftward pages slide normally, while the page to the right stays in place, fades and
     * shrinks. At position 0.5 it has alpha 0.5, is moved back by half its width and scaled to
     * 0.75 + 0.25 × 0.5 = 0.875.
     */
    private class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

}
