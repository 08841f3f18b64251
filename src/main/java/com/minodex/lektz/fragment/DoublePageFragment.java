/*
 * Shows two fixed-layout book pages side by side, each as a WebView backed by an ImageView
 * thumbnail. It also relays calls from the pages' JavaScript to the host FixedLayoutActivity for
 * read-aloud playback and embedded video. onCreateView runs initUI, actionUI and loadPage in that
 * order. loadPage maps pageIndex to two entries of the shared Common.arrFixedLayoutTOC, counting
 * spreads from the end when the "bookLang" preference lacks "en". JSInterfaceOne and
 * JSInterfaceTwo share nowPlaying, indexOne, indexTwo and PARENT_ADJ with the fragment and write
 * static timing fields on the activity. VideoPlayerDialog plays a chapter video full screen, with
 * a seek bar updated by a polling thread.
 */
package com.minodex.lektz.fragment;

import minodex.lektzlite.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.minodex.lektz.activity.FixedLayoutActivity;
import com.minodex.lektz.customviews.CustomWebView;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import java.io.File;
import java.io.IOException;

import pl.polidea.view.ZoomView;

public class DoublePageFragment extends Fragment {

    private ImageView ivPageOne;
    private ImageView ivPageTwo;
    private ZoomView zoomContainer;
    protected long lastTapTime;
    private CustomWebView webViewPageOne;
    private CustomWebView webViewPageTwo;
    private RelativeLayout rvFixedlayoutMenu;
    private FixedLayoutActivity activity;
    /**
     * TOC indices that loadPage last put on page one and page two. Branches that leave a side
     * blank don't touch them, so they keep their previous value (0 at first). Each onready reads
     * one of them to find its chapter's media overlay.
     */
    private int indexOne;
    private int indexTwo;
    /**
     * Whether the menu counts as shown. showMenu flips it, and it starts false, so the first call
     * fades the menu in.
     */
    private boolean boolMenuState;
 /**
  * Written by mediaPath, chapterCompleted and JSInterfaceOne.setPlayVisible, and read by
  * playReadAloud to choose the page whose PlayAudio() runs.
  */
 public   int nowPlaying=0; // 0 - page one, 1 - page two
    private LinearLayout llContainer;
    /**
     * Spread number within the book. It must be set through setPageIndex before onCreateView,
     * because loadPage reads it while the view is created.
     */
    private int pageIndex;
    /**
     * The two fades only animate. The listeners attached in actionUI set the menu's final
     * visibility when each animation ends.
     */
    private Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    private Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
    /**
     * Only PARENT_ADJ is initialised to "", so PARENT stays null until loadPage assigns the
     * contents root. PARENT_ADJ holds the directory of whichever chapter file loadPage handled
     * last, plus a separator. startAELVideoPlayer resolves relative video paths against it.
     */
    String PARENT, PARENT_ADJ = "";

    public int getPageIndex() {
        return pageIndex;
    }
    /**
     * Hides both thumbnail images and leaves the two WebViews as the only visible page content.
     */
    public void hideImage(){
        ivPageOne.setVisibility(View.GONE);
        ivPageTwo.setVisibility(View.GONE);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }


    /**
     * Asks the container and both pages to redraw. Views are null until initUI runs, so this may
     * only be called after onCreateView.
     */
    public void invalidateUI() {
        llContainer.invalidate();
        webViewPageOne.invalidate();
        webViewPageTwo.invalidate();

    }


    /**
     * initUI must run first because it binds every view that the other steps use. actionUI
     * installs the WebViewClients before loadPage issues the first loads, so link handling is
     * active from the start.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_double_page, container, false);
        initUI(v);
        actionUI();
        loadPage();


        return v;
    }


    public void showMenu() {

        // The flag changes at once, but the menu's visibility changes only when the animation
        // ends. Two quick calls can therefore start opposite fades before either listener has run.
        if (boolMenuState) {
            boolMenuState = false;
            rvFixedlayoutMenu.startAnimation(fadeOut);
        } else {
            boolMenuState = true;
            rvFixedlayoutMenu.startAnimation(fadeIn);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public float getZoomLevel() {
        // Current zoom factor of the ZoomView that wraps both pages.
        return zoomContainer.getZoom();
    }


    //======================  UI Related ======================//

    private void initUI(View v) {
        // The host activity must be a FixedLayoutActivity, or this cast throws ClassCastException.
        // The field is used later for sizes, chapter ids and playback.
        activity = (FixedLayoutActivity) getActivity();
        rvFixedlayoutMenu = v.findViewById(R.id.rvFixedlayoutMenu);
        llContainer = v.findViewById(R.id.container);

        // When AELUtil reports orientation 0, the whole two-page container is scaled by 1.8 on
        // both axes, on top of the per-page sizes set below.
        if(AELUtil.getOrientation(activity)==0){
            llContainer.setScaleX((float)1.8);
            llContainer.setScaleY((float)1.8);
        }

        zoomContainer = v.findViewById(R.id.zoomContainer);
        ivPageOne = v.findViewById(R.id.ivPageOne);
        ivPageTwo = v.findViewById(R.id.ivPageTwo);
        webViewPageOne = v.findViewById(R.id.webViewPageOne);
        // Wide viewport, overview mode and initial scale 1 make the WebView lay the page out at
        // its declared width and fit it to the view. Zoom is disabled here because ZoomView
        // handles zoom.
        webViewPageOne.getSettings().setUseWideViewPort(true);
        webViewPageOne.setWebChromeClient(new WebChromeClient());
        webViewPageOne.getSettings().setLoadWithOverviewMode(true);
        webViewPageOne.setHorizontalScrollBarEnabled(false);
        webViewPageOne.setVerticalScrollBarEnabled(false);
        webViewPageOne.getSettings().setSupportZoom(false);
        webViewPageOne.getSettings().setAllowFileAccess(true);
        webViewPageOne.setInitialScale(1);
        webViewPageOne.getSettings().setJavaScriptEnabled(true);
        // Both pages register under the same name "interface", but each WebView gets its own
        // object. So calls from page one reach JSInterfaceOne and calls from page two reach
        // JSInterfaceTwo.
        webViewPageOne.addJavascriptInterface(new JSInterfaceOne(), "interface");
        webViewPageOne.getSettings().setBuiltInZoomControls(false);
        webViewPageOne.getSettings().setSupportZoom(false);

        webViewPageTwo = v.findViewById(R.id.webViewPageTwo);
        webViewPageTwo.setWebChromeClient(new WebChromeClient());
        webViewPageTwo.getSettings().setUseWideViewPort(true);
        webViewPageTwo.getSettings().setLoadWithOverviewMode(true);
        webViewPageTwo.setHorizontalScrollBarEnabled(false);
        webViewPageTwo.setVerticalScrollBarEnabled(false);
        webViewPageTwo.setInitialScale(1);
        webViewPageTwo.getSettings().setSupportZoom(false);
        webViewPageTwo.getSettings().setAllowFileAccess(true);
        webViewPageTwo.getSettings().setJavaScriptEnabled(true);

        webViewPageTwo.addJavascriptInterface(new JSInterfaceTwo(), "interface");
        // Both pages are rendered in software layers.
        webViewPageOne.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webViewPageTwo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // One LayoutParams instance is given to all four views. They all get the activity's
        // initial width and height, and any later change to this object affects every one of them.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webViewPageOne.getLayoutParams();

        layoutParams.width = activity.getInitialScaleWidth();
        layoutParams.height = activity.getInitialScaleHeight();

        webViewPageOne.setLayoutParams(layoutParams);
        webViewPageTwo.setLayoutParams(layoutParams);
        webViewPageOne.invalidate();
        webViewPageTwo.invalidate();

        ivPageOne.setLayoutParams(layoutParams);
        ivPageTwo.setLayoutParams(layoutParams);
        ivPageOne.invalidate();
        ivPageTwo.invalidate();
    }

    //======================== Actions Related ========================//

    private void actionUI() {
        // Only onAnimationEnd matters here: the menu becomes VISIBLE after the fade-in finishes.
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rvFixedlayoutMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // After the fade-out finishes the menu is set INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rvFixedlayoutMenu.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Links starting with "http" or "www" open in an external viewer. Any other URL is
        // matched, ignoring case, against the TOC entries, and the first entry whose value the URL
        // contains selects the spread. The method returns true on every path, so the WebView never
        // navigates by itself.
        webViewPageOne.setWebViewClient(new WebViewClient() {
                                            @Override
                                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                if (url.startsWith("http") || url.startsWith("www")) {
                                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    startActivity(browserIntent);
                                                } else {
                                                    for (int i = 0; i < Common.arrFixedLayoutTOC.size(); i++) {
                                                        String chapter = Common.arrFixedLayoutTOC.get(i).getValue();
                                                        if (url.toLowerCase().contains(chapter.toLowerCase())) {
                                                            // An odd index is rounded up before halving, so a
                                                            // chapter maps to the spread that shows it. For
                                                            // example, i=3 becomes 4 and 4/2=2, and i=4 also
                                                            // gives 2, which matches loadPage putting 2p-1 and
                                                            // 2p on spread p. i=0 gives 0.
                                                            if (i % 2 == 1) {
                                                                i = i + 1;
                                                            }
                                                            int pageIndex = (int) ((float) i / (float) 2);
                                                            activity.setCurrentItem(pageIndex);
                                                            return true;
                                                        }
                                                    }
                                                }
                                                return true;
                                            }
                                        }
        );
        // Same link handling as page one: external links go to a viewer, and internal links jump
        // to the spread holding the first matching TOC entry.
        webViewPageTwo.setWebViewClient(new WebViewClient() {
                                            @Override
                                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                if (url.startsWith("http") || url.startsWith("www")) {
                                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    startActivity(browserIntent);
                                                } else {
                                                    for (int i = 0; i < Common.arrFixedLayoutTOC.size(); i++) {
                                                        String chapter = Common.arrFixedLayoutTOC.get(i).getValue();
                                                        if (url.toLowerCase().contains(chapter.toLowerCase())) {
                                                            if (i % 2 == 1) {
                                                                i = i + 1;
                                                            }
                                                            int pageIndex = (int) ((float) i / (float) 2);
                                                            activity.setCurrentItem(pageIndex);
                                                            return true;
                                                        }
                                                    }
                                                }
                                                return true;
                                            }
                                        }
        );

    }

    /**
     * Picks the two TOC entries for pageIndex and loads each into its WebView, with its thumbnail
     * in the matching ImageView. A side with no chapter gets a bare document that only loads the
     * jQuery and fixlayael.js assets. Each chapter is first passed to
     * checkViewingChapterContainMediaOverlay, and PARENT_ADJ is updated from each chapter's
     * directory.
     */
    @SuppressWarnings("deprecation")
    public void loadPage() {

        PARENT = Common.strFixedLayoutContentsPath;
        // A "bookLang" preference containing "en" uses forward order: spread 0 is the cover alone
        // and spread p shows entries 2p-1 and 2p. Otherwise the order is reversed from the end of
        // the TOC.
        if (AELUtil.getPreference(getActivity(), "bookLang", "en").contains("en")) {
            // On the first spread, entry 0 goes on the right-hand page two. Page one gets the bare
            // script-only document in both orientation branches.
            if (getPageIndex() == 0) {
                indexTwo = 0;
                checkViewingChapterContainMediaOverlay(indexTwo);


                File chapterFile = new File(PARENT + Common.arrFixedLayoutTOC.get(indexTwo).getValue());
                PARENT_ADJ = chapterFile.getParent() + File.separator;

                // The base URL is the chapter's own directory, so relative images, styles and
                // scripts in the HTML from AELUtil.getHTMLContent resolve next to the chapter
                // file.
                webViewPageTwo.loadDataWithBaseURL("file://" + chapterFile.getParent() + File.separator, AELUtil.getHTMLContent(getActivity(), chapterFile), "text/html", "UTF-8", null);
                if(AELUtil.getOrientation(getActivity())==0) {
                    webViewPageOne.loadDataWithBaseURL("file://" + PARENT, "<html><head> <script src='file:///android_asset/jquery-3.4.1.min.js'></script> <script src='file:///android_asset/fixlayael.js'></script></head><body></body></html>", "text/html", "UTF-8", null);
                }else{
                    webViewPageOne.loadDataWithBaseURL("file://" + PARENT, "<html><head> <script src='file:///android_asset/jquery-3.4.1.min.js'></script> <script src='file:///android_asset/fixlayael.js'></script></head><body></body></html>", "text/html", "UTF-8", null);
                }
                ivPageTwo.setImageBitmap(AELUtil.getThumbnail(0));
            } else {
                // Page one shows entry 2p-1, for example entry 5 when pageIndex is 3. The load is
                // attempted only when the TOC size is at least 2p-1; otherwise page two is given
                // the bare document.
                if (Common.arrFixedLayoutTOC.size() >= (getPageIndex() * 2 - 1)) {
                    indexOne = (getPageIndex() * 2 - 1);
                    checkViewingChapterContainMediaOverlay(indexOne);
                    ivPageOne.setImageBitmap(AELUtil.getThumbnail(indexOne));
                    File chapterFile = new File(PARENT + Common.arrFixedLayoutTOC.get(indexOne).getValue());
                    PARENT_ADJ = chapterFile.getParent() + File.separator;
                    webViewPageOne.loadDataWithBaseURL("file://" + chapterFile.getParent() + File.separator, AELUtil.getHTMLContent(getActivity(), chapterFile), "text/html", "UTF-8", null);
                } else {
                    webViewPageTwo.loadDataWithBaseURL("file://" + PARENT, "<html><head> <script src='file:///android_asset/jquery-3.4.1.min.js'></script> <script src='file:///android_asset/fixlayael.js'></script></head><body></body></html>", "text/html", "UTF-8", null);

                }
                // Page two shows entry 2p, for example 6 when pageIndex is 3. Any exception while
                // fetching the entry, reading the file or loading it falls back to the bare
                // document on page two.
                if (Common.arrFixedLayoutTOC.size() >= (getPageIndex() * 2)) {
                    try {
                        {
                            indexTwo = (getPageIndex() * 2);
                            checkViewingChapterContainMediaOverlay(indexTwo);
                            ivPageTwo.setImageBitmap(AELUtil.getThumbnail(indexTwo));
                            File chapterFile = new File(PARENT + Common.arrFixedLayoutTOC.get(indexTwo).getValue());
                            PARENT_ADJ = chapterFile.getParent() + File.separator;
                            webViewPageTwo.loadDataWithBaseURL("file://" + chapterFile.getParent() + File.separator, AELUtil.getHTMLContent(getActivity(), chapterFile), "text/html", "UTF-8", null);
                        }
                    } catch (Exception e) {
                        webViewPageTwo.loadDataWithBaseURL("file://" + PARENT, "<html><head> <script src='file:///android_asset/jquery-3.4.1.min.js'></script> <script src='file:///android_asset/fixlayael.js'></script></head><body></body></html>", "text/html", "UTF-8", null);
                    }
                } else {
                    webViewPageTwo.loadDataWithBaseURL("file://" + PARENT, "<html><head> <script src='file:///android_asset/jquery-3.4.1.min.js'></script> <script src='file:///android_asset/fixlayael.js'></script></head><body></body></html>", "text/html", "UTF-8", null);

                }
            }}else{
            // In reverse order the spreads count from the end of the TOC, and the higher index of
            // each pair goes on page one. The handling depends on whether the TOC size is even or
            // odd.
            int size = Common.arrFixedLayoutTOC.size();

            if (size % 2 == 0) {

                // With an even size, the spread pageIndex == size/2 holds entry 0 on page one; for
                // size 10 that is spread 5. In orientation 0 page two is hidden entirely.
                // Otherwise page two gets the bare document, based in the chapter's directory.
                if (getPageIndex() == (size / 2)) {

                    indexOne = 0;
                    checkViewingChapterContainMediaOverlay(indexOne);
                    File chapterFile = new File(PARENT + Common.arrFixedLayoutTOC.get(indexOne).getValue());
                    ivPageOne.setImageBitmap(AELUtil.getThumbnail(indexOne));

                    PARENT_ADJ = chapterFile.getParent() + File.separator;
                    webViewPageOne.loadDataWithBaseURL("file://" + chapterFile.getParent() + File.separator, AELUtil.getHTMLContent(getActivity(), chapterFile), "text/html", "UTF-8", null);
                    if(AELUtil.getOrientation(getActivity())==0)
                         {
                            webViewPageTwo.setVisibility(View.GONE);
                         }
                    else {  ivPageOne.setImageBitmap(AELUtil.getThumbnail(indexOne));
                        webViewPageTwo.loadDataWithBaseURL("file://" + chapterFile.getParent() + File.separator, "<html><head> <script src='file:///android_asset/jquery-3.4.1.min.js'></script> <script src='file:///android_asset/fixlayael.js'></script></head><body></body></html>", "text/html", "UTF-8", null);
                     }
                } else {
                    if (Common.arrFixedLayoutTOC.size() >= (getPageIndex() * 2 - 1)) {

                        // Page two takes size - 2p - 1 and page one takes size - 2p. For size 10
                        // and pageIndex 1 that is entries 7 and 8; for pageIndex 4 it is entries 1
                        // and 2.
                        indexTwo = (size - getPageIndex() * 2 - 1);
                        checkViewingChapterContainMediaOverlay(indexTwo);
                        File chapterFile = new File(PARENT + Common.arrFixedLayoutTOC.get(indexTwo).getValue());
                        PARENT_ADJ = chapterFile.getParent() + File.separator;
                        ivPageTwo.setImageBitmap(AELUtil.getThumbnail(indexTwo));

                        webViewPageTwo.loadDataWithBaseURL("file://" + chapterFile.getParent() + File.separator, AELUtil.getHTMLContent(getActivity(), chapterFile), "text/html", "UTF-8", null);
                    } else {
                        webViewPageTwo.loadDataWithBaseURL("file://" + PARENT, "<html><head> <script src='file:///android_asset/jquery-3.4.1.min.js'></script> <script src='file:///android_asset/fixlayael.js'></script></head><body></body></html>", "text/html", "UTF-8", null);

                    }
                    if (Common.arrFixedLayoutTOC.size() >= (getPageIndex() * 2)) {
                        // An exception while fetching or loading page one's entry puts the bare
                        // document on page one instead.
                        try {
                            indexOne = (size - getPageIndex() * 2);
                            checkViewingChapterContainMediaOverlay(indexOne);
                            File chapterFile = new File(PARENT + Common.arrFixedLayoutTOC.get(indexOne).getValue());
                            PARENT_ADJ = chapterFile.getParent() + File.separator;
                            ivPageOne.setImageBitmap(AELUtil.getThumbnail(indexOne));

                            webViewPageOne.loadDataWithBaseURL("file://" + chapterFile.getParent() + File.separator, AELUtil.getHTMLContent(getActivity(), chapterFile), "text/html", "UTF-8", null);
                        } catch (Exception e) {
                            webViewPageOne.loadDataWithBaseURL("file://" + PARENT, "<html><head> <script src='file:///android_asset/jquery-3.4.1.min.js'></script> <script src='file:///android_asset/fixlayael.js'></script></head><body></body></html>", "text/html", "UTF-8", null);
                        }
                    } else {
                        webViewPageOne.loadDataWithBaseURL("file://" + PARENT, "<html><head> <script src='file:///android_asset/jquery-3.4.1.min.js'></script> <script src='file:///android_asset/fixlayael.js'></script></head><body></body></html>", "text/html", "UTF-8", null);

                    }
                }
            } else {
                // With an odd size, size/2 uses integer division: for size 9, spread 4 holds entry
                // 0 on page one. Page two is hidden in orientation 0, and otherwise gets the bare
                // document.
                if (getPageIndex() == Common.arrFixedLayoutTOC.size() / 2) {
                    indexOne = 0;
                    checkViewingChapterContainMediaOverlay(indexOne);
                    File chapterFile = new File(Common.strFixedLayoutContentsPath + Common.arrFixedLayoutTOC.get(indexOne).getValue());
                    PARENT_ADJ = chapterFile.getParent() + File.separator;
                    ivPageOne.setImageBitmap(AELUtil.getThumbnail(indexOne));

                    webViewPageOne.loadDataWithBaseURL("file://" + chapterFile.getParent() + File.separator, AELUtil.getHTMLContent(getActivity(), chapterFile), "text/html", "UTF-8", null);
                    if(AELUtil.getOrientation(getActivity())==0){   webViewPageTwo.setVisibility(View.GONE);}
                    else { ivPageTwo.setImageBitmap(AELUtil.getThumbnail(indexTwo));
                        webViewPageTwo.loadDataWithBaseURL("file://" + chapterFile.getParent() + File.separator,"<html><head> <script src='file:///android_asset/jquery-3.4.1.min.js'></script> <script src='file:///android_asset/fixlayael.js'></script></head><body></body></html>", "text/html", "UTF-8", null);}

                } else {
                    // Page one takes size - 2p - 1 and page two takes size - 2p - 2. For size 9
                    // and pageIndex 0 that is entries 8 and 7; for pageIndex 3 it is entries 2 and
                    // 1.
                    indexOne = Common.arrFixedLayoutTOC.size() - ((getPageIndex() + 1) * 2 - 1);
                    checkViewingChapterContainMediaOverlay(indexOne);
                    if (Common.arrFixedLayoutTOC.size() - ((getPageIndex() + 1) * 2 - 1) < Common.arrFixedLayoutTOC.size()) {
                        File chapterFile = new File(Common.strFixedLayoutContentsPath + Common.arrFixedLayoutTOC.get(indexOne).getValue());
                        PARENT_ADJ = chapterFile.getParent() + File.separator;
                        // A chapter whose path contains "dummy-page.html" is not rendered: page
                        // one gets the bare document and its thumbnail is not set.
                        if (chapterFile.getAbsolutePath().contains("dummy-page.html")) {
                            webViewPageOne.loadDataWithBaseURL("file://" + chapterFile.getParent() + File.separator, "<html><head> <script src='file:///android_asset/jquery-3.4.1.min.js'></script> <script src='file:///android_asset/fixlayael.js'></script></head><body></body></html>", "text/html", "UTF-8", null);
                        } else {
                            ivPageOne.setImageBitmap(AELUtil.getThumbnail(indexOne));
                            webViewPageOne.loadDataWithBaseURL("file://" + chapterFile.getParent() + File.separator, AELUtil.getHTMLContent(getActivity(), chapterFile), "text/html", "UTF-8", null);
                        }

                    }
                    if (Common.arrFixedLayoutTOC.size() - ((getPageIndex() + 1) * 2) <= Common.arrFixedLayoutTOC.size()) {
                        indexTwo = Common.arrFixedLayoutTOC.size() - ((getPageIndex() + 1) * 2);
                        checkViewingChapterContainMediaOverlay(indexTwo);
                        File chapterFile = new File(Common.strFixedLayoutContentsPath + Common.arrFixedLayoutTOC.get(indexTwo).getValue());
                        PARENT_ADJ = chapterFile.getParent() + File.separator;
                        // For page two, a dummy-page entry likewise gets the bare document, based
                        // on PARENT rather than on the chapter's directory, and no thumbnail.
                        if (chapterFile.getAbsolutePath().contains("dummy-page.html")) {
                            webViewPageTwo.loadDataWithBaseURL("file://" + PARENT, "<html><head> <script src='file:///android_asset/jquery-3.4.1.min.js'></script> <script src='file:///android_asset/fixlayael.js'></script></head><body></body></html>", "text/html", "UTF-8", null);
                        } else {
                            ivPageTwo.setImageBitmap(AELUtil.getThumbnail(indexTwo));

                            webViewPageTwo.loadDataWithBaseURL("file://" + chapterFile.getParent() + File.separator, AELUtil.getHTMLContent(getActivity(), chapterFile), "text/html", "UTF-8", null);
                        }

                    }
                }
            }

        }
    }

    /**
     * Both paths are canonicalised, which resolves ".." segments and symbolic links. The candidate
     * must then start with the contents root plus a separator. For a root "/data/book", the
     * candidate "/data/book/../x.mp4" becomes "/data/x.mp4" and is rejected, and so is
     * "/data/book2/x.mp4". Any exception, including one from a null PARENT, yields false.
     */
    private boolean isInsideContents(String path) {
        try {
            String base = new File(PARENT).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return new File(path).getCanonicalPath().startsWith(prefix);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets the global Common.containReadAloud flag when the chapter id at this TOC index has a
     * media-overlay entry. Nothing here ever sets the flag back to false, so once a chapter with
     * overlay is seen it stays true.
     */
    private void checkViewingChapterContainMediaOverlay(int index) {
        String chapterId = activity.getChapterId(index);
        if (Common.mediaOverlayContents.containsKey(chapterId)) {
            Common.containReadAloud = true;
        }
    }

    public CustomWebView getWebViewOne() {
        return webViewPageOne;
    }

    public CustomWebView getWebViewTwo() {
        return webViewPageTwo;
    }

    /**
     * Shows a toast on spread 0 and another when 2p-1 reaches the TOC size. For size 10, spread 6
     * (11 >= 10) counts as last and spread 5 (9) does not.
     */
    public void firstLastPageIndication() {
        if (getPageIndex() == 0) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.firstPage), Toast.LENGTH_SHORT).show();
        }
        if ((getPageIndex() * 2 - 1) >= Common.arrFixedLayoutTOC.size()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.lastPage), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs a script in both pages that sets every span's background to transparent, clearing
     * read-aloud highlights left from the previous spread.
     */
    public void removeAllHighlightOnPageNavigation() {
        webViewPageOne.loadUrl("javascript:(function(){" + "var spans = document.getElementsByTagName('span');" + "for(i=0; i<spans.length; i++) {\tspans[i].style.backgroundColor = 'transparent'" + "}" + "})()");
        webViewPageTwo.loadUrl("javascript:(function(){" + "var spans = document.getElementsByTagName('span');" + "for(i=0; i<spans.length; i++) {\tspans[i].style.backgroundColor = 'transparent'" + "}" + "})()");
    }

    /**
     * Bridge for page one's JavaScript. WebView calls these methods on its own bridge thread, not
     * the UI thread, which is why every method that touches views posts its work with
     * runOnUiThread.
     */
    public class JSInterfaceOne {
        /**
         * Index last resolved by onready, taken from indexOne and clamped to 0.
         */
        private int index;

        /**
         * Starts playback of the tapped element only when the static FixedLayoutActivity.autoPlay
         * is on, and tells the activity the tap came from page 0.
         */
        @JavascriptInterface
        public void touchPlay(String id) {
            Log.i("touchPlay 2", "" + id);
            if (FixedLayoutActivity.autoPlay) {
                activity.playSelected(id, 0);
            }
        }

        /**
         * Posts activity.playStart() 100 ms later through a Handler created on the calling thread,
         * rather than calling it directly from the bridge.
         */
        @JavascriptInterface
        public void setHighLightDone() {
            Log.i("setHighLightDone", "setHighLightDone");
            Handler hr = new Handler();
            hr.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.playStart();
                }
            }, 100);

        }


        /**
         * The video path is relative to the last loaded chapter's directory. The dialog opens only
         * if the resolved path passes isInsideContents; otherwise the call does nothing.
         */
        @JavascriptInterface
        public void startAELVideoPlayer(String videoPath) {
            if (!isInsideContents(PARENT_ADJ + videoPath)) {
                return;
            }
VideoPlayerDialog videoPlayerDialog=new VideoPlayerDialog(PARENT_ADJ+videoPath);
videoPlayerDialog.show(getFragmentManager(),"");
        }

        /**
         * Records whether the page has audio and shows or hides the activity's read-aloud button.
         * Unlike page two's version, it also resets nowPlaying to 0 so playback restarts from page
         * one.
         */
        @JavascriptInterface
        public void setPlayVisible(final boolean visibility) {
            activity.setHasAudio(visibility);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("play on visible 1", visibility + "");
                    if (visibility) {
                        activity.getReadAloud().setVisibility(View.VISIBLE);
                    } else {
                        activity.getReadAloud().setVisibility(View.INVISIBLE);
                    }
                    nowPlaying = 0;
                }
            });
        }

        /**
         * State 0 tags the read-aloud button "play" with the play icon. State 1 tags it "pause"
         * with the stop icon. Any other value changes nothing.
         */
        @JavascriptInterface
        public void changePlayState(final int state) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case 0: //play stop
                            activity.getReadAloud().setTag("play");
                            activity.getReadAloud().setImageResource(R.drawable.play_icon_fixedlayout);
                            break;
                        case 1: //pause
                            activity.getReadAloud().setTag("pause");
                            activity.getReadAloud().setImageResource(R.drawable.stop_icon_fixedlayout);

                            break;

                    }

                }
            });
        }

        /**
         * When the overlay player is still playing, the activity is told first. Then, on the UI
         * thread, finishing page one (nowPlaying 0) moves on to page two and starts its
         * read-aloud. Finishing page two resets to 0 and reports the spread complete.
         */
        @JavascriptInterface
        public void chapterCompleted() {
            if (isOverlayPlaying()) {
                activity.playcompleted();
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (nowPlaying == 0) {
                        nowPlaying = 1;
                        playReadAloud();
                    } else if (nowPlaying == 1) {
                        nowPlaying = 0;
                        activity.playcompleted();
                    }
                }
            });
        }

        /**
         * Stores the start and end positions exactly as passed, unlike mediaPath, which converts
         * seconds to milliseconds.
         */
        @JavascriptInterface
        public void mediaStartEnd(int startmp, int endmp) {
            FixedLayoutActivity.startmp = startmp;
            FixedLayoutActivity.endmp = endmp;
        }

        /**
         * False when the activity has no overlay player yet; otherwise reports whether that player
         * is playing.
         */
        @JavascriptInterface
        public boolean isOverlayPlaying() {
            if (activity.getOverlaymp() != null) {
                return activity.getOverlaymp().isPlaying();
            }
            return false;
        }

        /**
         * Marks page one as the playing side and converts the second strings to milliseconds, so
         * "2.5" becomes 2500. A non-numeric string throws NumberFormatException before any state
         * changes. It then stops the activity's play timer and clears highlights on page two, so
         * only one page shows highlighting.
         */
        @JavascriptInterface
        public void mediaPath(String path, String startmp, String endmp, final String spanid) {

            nowPlaying = 0;
            FixedLayoutActivity.startmp = (int) (Float.parseFloat(startmp) * 1000);
            FixedLayoutActivity.endmp = (int) (Float.parseFloat(endmp) * 1000);

            Log.i("JS mediaPath", FixedLayoutActivity.startmp + "()" + startmp + "_*" + Common.strFixedLayoutContentsPath + path);
            activity.stopPlayTimer();
            try {
                webViewPageTwo.loadUrl("javascript:(function(){removeAllHighlight();})()");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        /**
         * Only stores the converted start and end times. It doesn't touch nowPlaying, the timer or
         * highlights.
         */
        @JavascriptInterface
        public void mediaPath(String path, String startmp, String endmp) {
            FixedLayoutActivity.startmp = (int) (Float.parseFloat(startmp) * 1000);
            FixedLayoutActivity.endmp = (int) (Float.parseFloat(endmp) * 1000);
            Log.i("JS mediaPath", FixedLayoutActivity.startmp + "()" + startmp + "_*");
        }

        /**
         * Same conversion as the three-argument mediaPath, with a log line that includes the full
         * content path.
         */
        @JavascriptInterface
        public void mediaPathNoId(String path, String startmp, String endmp) {
            FixedLayoutActivity.startmp = (int) (Float.parseFloat(startmp) * 1000);
            FixedLayoutActivity.endmp = (int) (Float.parseFloat(endmp) * 1000);

            Log.i("JS mediaPath", FixedLayoutActivity.startmp + "()" + startmp + "_*" + Common.strFixedLayoutContentsPath + path);
        }


        /**
         * Returns the media-overlay path for page one's chapter, or "" if there is none, and
         * mirrors it into activity.mediaOverPath. The overlay is used only when indexTwo is not 0.
         * On the forward first spread indexTwo is 0 and page one holds the bare document, so page
         * one reports no audio there.
         */
        @JavascriptInterface
        public String onready() {


            activity.mediaOverPath = "";
            index = indexOne;
            if (index < 0) index = 0;
            if (Common.mediaOverlayContents.containsKey(activity.getChapterId(index))) {
                if (indexTwo != 0) {
                    Log.i("onready", "" + activity.getChapterId(index) + Common.mediaOverlayContents.get(activity.getChapterId(index)));
                    activity.mediaOverPath = Common.mediaOverlayContents.get(activity.getChapterId(index));
                }
            }
            Log.i("onready", "onready" + index);
            return activity.mediaOverPath;
        }
    }

    /**
     * Bridge for page two's JavaScript, matching JSInterfaceOne with side 1. Its mediaPath marks
     * page two as playing and clears page one's highlights. Its setPlayVisible leaves nowPlaying
     * alone, and its onready has no indexTwo check.
     */
    @SuppressWarnings("InnerClassMayBeStatic")
    public class JSInterfaceTwo {

        @JavascriptInterface
        public void touchPlay(String id) {
            Log.i("touchPlay 1", "" + id);
            if (FixedLayoutActivity.autoPlay) {
                activity.playSelected(id, 1);
            }

        }

        /**
         * Index last resolved by onready, taken from indexTwo and clamped to 0.
         */
        private int index;

        @JavascriptInterface
        public void setHighLightDone() {
            Log.i("setHighLightDone", "setHighLightDone");
            Handler hr = new Handler();
            hr.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.playStart();
                }
            }, 100);

        }

        /**
         * Same check and dialog as page one. PARENT_ADJ is shared, so both pages resolve against
         * the directory of whichever chapter loadPage handled last.
         */
        @JavascriptInterface
        public void startAELVideoPlayer(String videoPath) {
            if (!isInsideContents(PARENT_ADJ + videoPath)) {
                return;
            }
            VideoPlayerDialog videoPlayerDialog=new VideoPlayerDialog(PARENT_ADJ+videoPath);
            videoPlayerDialog.show(getFragmentManager(),"");
        }


        /**
         * Records audio availability and toggles the read-aloud button on the UI thread.
         * nowPlaying is not reset here.
         */
        @JavascriptInterface
        public void setPlayVisible(final boolean visibility) {
            Log.i("play visible", visibility + "");
            activity.setHasAudio(visibility);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("play on visible 2", FixedLayoutActivity.autoPlay + "657" + !isOverlayPlaying());
                    if (visibility) {
                        activity.getReadAloud().setVisibility(View.VISIBLE);
                    } else {
                        activity.getReadAloud().setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void changePlayState(final int state) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case 0: //play stop
                            activity.getReadAloud().setTag("play");
                            activity.getReadAloud().setImageResource(R.drawable.play_icon_fixedlayout);
                            break;
                        case 1: //pause
                            activity.getReadAloud().setTag("pause");
                            activity.getReadAloud().setImageResource(R.drawable.stop_icon_fixedlayout);

                            break;

                    }

                }
            });
        }

        /**
         * Logs the coordinates sent from the page together with page one's width.
         */
        @JavascriptInterface
        public void LogCord(int x, int y) {
            Log.i("xcord", x + "*_*" + y + "*_*" + webViewPageOne.getWidth());
        }

        /**
         * Same hand-over as page one: page two can also start the other side when nowPlaying is 0,
         * and it ends the spread when nowPlaying is 1.
         */
        @JavascriptInterface
        public void chapterCompleted() {
            if (isOverlayPlaying()) {
                activity.playcompleted();
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (nowPlaying == 0) {
                        nowPlaying = 1;
                        playReadAloud();
                    } else if (nowPlaying == 1) {
                        nowPlaying = 0;
                        activity.playcompleted();
                    }
                }
            });
        }

        @JavascriptInterface
        public void mediaStartEnd(int startmp, int endmp) {
            FixedLayoutActivity.startmp = startmp;
            FixedLayoutActivity.endmp = endmp;
        }

        @JavascriptInterface
        public boolean isOverlayPlaying() {
            if (activity.getOverlaymp() != null) {
                return activity.getOverlaymp().isPlaying();
            }
            return false;
        }

        /**
         * Marks page two as the playing side and stores the millisecond times. It then stops the
         * play timer and clears highlights on page one.
         */
        @JavascriptInterface
        public void mediaPath(String path, String startmp, String endmp, final String spanid) {

            nowPlaying = 1;
            FixedLayoutActivity.startmp = (int) (Float.parseFloat(startmp) * 1000);
            FixedLayoutActivity.endmp = (int) (Float.parseFloat(endmp) * 1000);
            Log.i("JS mediaPath", FixedLayoutActivity.startmp + "()" + startmp + "_*" + Common.strFixedLayoutContentsPath + path);
            activity.stopPlayTimer();
            try {
                AELUtil.log("ENtered...");
                webViewPageOne.loadUrl("javascript:(function(){removeAllHighlight();})()");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void mediaPath(String path, String startmp, String endmp) {
            FixedLayoutActivity.startmp = (int) (Float.parseFloat(startmp) * 1000);
            FixedLayoutActivity.endmp = (int) (Float.parseFloat(endmp) * 1000);
            Log.i("JS mediaPath", FixedLayoutActivity.startmp + "()" + startmp + "_*" + Common.strFixedLayoutContentsPath + path);
        }

        @JavascriptInterface
        public void mediaPathNoId(String path, String startmp, String endmp) {
            FixedLayoutActivity.startmp = (int) (Float.parseFloat(startmp) * 1000);
            FixedLayoutActivity.endmp = (int) (Float.parseFloat(endmp) * 1000);
            Log.i("JS mediaPath", FixedLayoutActivity.startmp + "()" + startmp + "_*" + Common.strFixedLayoutContentsPath + path);
        }

        /**
         * Resolves the media-overlay path for page two's chapter without any further condition. It
         * returns "" when the chapter has no overlay entry.
         */
        @JavascriptInterface
        public String onready() {
            activity.mediaOverPath = "";
            index = indexTwo;
            if (index < 0) index = 0;

            if (Common.mediaOverlayContents.containsKey(activity.getChapterId(index))) {
                Log.i("onready", "" + activity.getChapterId(index) + Common.mediaOverlayContents.get(activity.getChapterId(index)));
                activity.mediaOverPath = Common.mediaOverlayContents.get(activity.getChapterId(index));
            }
            Log.i("onready", "onready" + index);
            return activity.mediaOverPath;
        }
    }



    /**
     * Runs the page script's PlayAudio() on the side chosen by nowPlaying. In forward order 0
     * means page one and 1 means page two; in reverse order the sides swap. Exceptions are only
     * printed.
     */
    public void playReadAloud() {
        try {
            Log.i("playReadAloud", "" + nowPlaying);
            if (nowPlaying == 0) {
                if(AELUtil.getPreference(getActivity(), "bookLang", "en").contains("en")) {
                    webViewPageOne.loadUrl("javascript:(function(){PlayAudio();})()");
                }else{
                    webViewPageTwo.loadUrl("javascript:(function(){PlayAudio();})()");

                }} else if (nowPlaying == 1) {
                if(AELUtil.getPreference(getActivity(), "bookLang", "en").contains("en")) {

                    webViewPageTwo.loadUrl("javascript:(function(){PlayAudio();})()");
                }else{
                    webViewPageOne.loadUrl("javascript:(function(){PlayAudio();})()");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Static so the framework can recreate the dialog with its no-argument constructor. The video
     * path therefore travels in the arguments Bundle, not in a constructor field.
     */
    public static class VideoPlayerDialog extends DialogFragment implements SurfaceHolder.Callback {
        private Dialog dialog;
        private ImageView ivCloseVideo;
        private ImageView ivVideoPause;
        private ImageView ivVideoPlay;
        private String videoPath;
        private SeekBar sbVideoTimeline;
        private SurfaceView svVideoSpace;
        private MediaPlayer mediaPlayer;
        private SurfaceHolder surfaceHolder;
        /**
         * Polling thread that moves the seek bar. surfaceCreated starts one; the play button
         * starts one only if none exists; onDismiss interrupts it and waits for it to end.
         */
        private Thread timeline;

        /** Used when the dialog is restored; the path comes back with its arguments. */
        public VideoPlayerDialog() {
        }

        /**
         * Stores the path in the arguments so that onCreateDialog can read it both on first
         * creation and after recreation.
         */
        public VideoPlayerDialog(String videoPath) {
            Bundle arguments = new Bundle();
            arguments.putString("videoPath", videoPath);
            setArguments(arguments);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // initUI must run before actionUI because the listeners are attached to views that
            // initUI finds. The dialog is shown here and also returned to the DialogFragment.
            videoPath = getArguments().getString("videoPath");
            initUI();
            actionUI();
            dialog.show();
            return dialog;
        }

        private void initUI() {
            try {

                dialog = new Dialog(getActivity());
                // The no-title feature must be requested before setContentView, or the window
                // rejects it.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(R.layout.dialog_fixedlayout_video_player);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Switches the activity window's pixel format.
                getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);

                ivCloseVideo = dialog.findViewById(R.id.ivCloseVideo);
                ivVideoPause = dialog.findViewById(R.id.ivVideoPause);
                ivVideoPlay = dialog.findViewById(R.id.ivVideoPlay);
                sbVideoTimeline = dialog.findViewById(R.id.sbVideoTimeline);
                svVideoSpace = dialog.findViewById(R.id.svVideoSpace);

                // Registering this dialog as the surface callback is what starts playback. When
                // the surface is created, surfaceCreated attaches the player and starts the video,
                // so the player must already exist by then.
                surfaceHolder = svVideoSpace.getHolder();
                surfaceHolder.addCallback(this);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                mediaPlayer = new MediaPlayer();


                // for hide Background Dim
                Window window = dialog.getWindow();
                // Sets the dim amount to zero and requests blur behind the dialog window.
                WindowManager.LayoutParams params = window.getAttributes();
                params.dimAmount = 0.0f;
                window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                window.setAttributes(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void actionUI() {
            // Stops the video and dismisses. Releasing the player and ending the timeline thread
            // are left to onDismiss.
            ivCloseVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaPlayer.stop();
                    dismiss();
                }
            });

            // The buttons swap at once, but the player only resumes 1000 ms later.
            ivVideoPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivVideoPlay.setVisibility(View.INVISIBLE);
                    ivVideoPause.setVisibility(View.VISIBLE);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mediaPlayer.start();
                            // The timeline polling started with the video goes on through pauses.
                            if (timeline == null) {
                                timeline = new Thread(new VideoTimelineController());
                                timeline.start();
                            }
                        }
                    }, 1000);

                }
            });

            // Pauses and swaps the buttons back. The timeline thread keeps running but stops
            // updating while the play button is visible.
            ivVideoPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaPlayer.pause();
                    ivVideoPlay.setVisibility(View.VISIBLE);
                    ivVideoPause.setVisibility(View.INVISIBLE);
                }
            });

            // Only changes made by the user while the video plays (play button hidden) seek.
            // Progress is a percentage of the duration: with a 120000 ms video, progress 25 seeks
            // to 30000 ms.
            sbVideoTimeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (mediaPlayer != null) {
                            if (ivVideoPlay.getVisibility() == View.INVISIBLE) {
                                int changePosition = mediaPlayer.getDuration() * progress / 100;
                                mediaPlayer.seekTo(changePosition);
                            }
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        /**
         * Runs once the surface exists. It attaches the display, loads and synchronously prepares
         * the file, starts playback and the timeline thread, and shows the pause button. Any of
         * the caught failures is only printed, which leaves the player unstarted and the play
         * button visible.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mediaPlayer.setDisplay(surfaceHolder);
            try {
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                timeline = new Thread(new VideoTimelineController());
                timeline.start();
                ivVideoPlay.setVisibility(View.INVISIBLE);
                ivVideoPause.setVisibility(View.VISIBLE);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        /**
         * Nothing is released here; cleanup happens in onDismiss.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }

        /**
         * Closed by its button or by Back: the timeline polling ends, then the player is released.
         */
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // The thread is interrupted and joined before release, so the polling loop stops
            // calling the player before the player is released.
            super.onDismiss(dialogInterface);
            if (timeline != null) {
                timeline.interrupt();
                try {
                    timeline.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mediaPlayer.release();
        }

        /**
         * Loops on its own thread until interrupted, checking the flag on each pass without
         * sleeping. While the video plays it sets progress to position*100/duration, for example
         * 30000*100/120000 = 25.
         */
        private class VideoTimelineController implements Runnable {

            @Override
            public void run() {

                while (!Thread.currentThread().isInterrupted()) {
                    if (mediaPlayer != null) {
                        if (ivVideoPlay.getVisibility() == View.INVISIBLE) {
                            int duration = mediaPlayer.getDuration();
                            int needProgress = mediaPlayer.getCurrentPosition() * 100 / duration;
                            sbVideoTimeline.setProgress(needProgress);
                        }
                    } else {
                        sbVideoTimeline.setProgress(0);
                    }
                }
            }
        }
    }
}
