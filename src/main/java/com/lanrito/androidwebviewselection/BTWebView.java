/*
 * Lets the user select text in a page rendered by this WebView, and then highlight it, attach a
 * note, share it or search for it. A long click asks the page script to select text, and the
 * script answers through tsjiSelectionChanged with a "start:end" range, the text and bounds as
 * JSON. handleSelection turns the bounds into pixels, attaches a drag layer with two handle images
 * and positions them. A ReaderDB lookup of stored highlights in the range then decides whether the
 * QuickAction menu offers add or remove items. The chosen item repaints the page through
 * setselectionrange and changes ReaderDB, or passes values to EpubReaderActivity through
 * SharedPreferences. Extending an overlapping highlight takes a second round trip: getchangedtext
 * in the page, answered by tsjisetChangedText. Selection start, end and handle drawing go through
 * Handlers bound to the thread that built the view, so callers on other threads only post a
 * message.
 */
package com.lanrito.androidwebviewselection;

import minodex.lektzlite.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.minodex.lektz.activity.EpubReaderActivity;
import com.minodex.lektz.bean.HighLightBean;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.external.AddNote;
import com.minodex.lektz.search.TextHighlightActivity;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.blahti.drag.DragController;
import com.blahti.drag.DragLayer;
import com.blahti.drag.DragListener;
import com.blahti.drag.DragSource;
import com.blahti.drag.MyAbsoluteLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a WebView that allows users to select a range of text
 */
public class BTWebView extends WebView implements TextSelectionJavascriptInterfaceListener,
        View.OnTouchListener, View.OnLongClickListener, PopupWindow.OnDismissListener,
        DragListener {

    private static final String TAG = "BTWebView";
    /**
     * Id of the last QuickAction item clicked. tsjisetChangedText reads it later, when the page
     * answers getchangedtext, to choose between highlighting (1) and the note dialog (2).
     */
    protected int actionIdCT;
    /**
     * Selection offsets parsed from mSelectedRange when a menu item is clicked. Before the merge
     * round trip they may be widened to cover an overlapping stored highlight.
     */
    protected int startCT;
    protected int endCT;
    protected Context mContext;
    protected DragController mDragController;
    protected DragLayer mSelectionDragLayer;
    protected ImageView mStartSelectionHandle;
    protected ImageView mEndSelectionHandle;
    /**
     * updateHigh is set by tsjiSelectionChanged when the selection is not inside a stored
     * highlight but overlaps one at its start, its end or both. A menu action then merges those
     * entries instead of inserting a plain one. updateHighenum is only reset and logged.
     */
    protected boolean updateHigh, updateHighenum;
    protected QuickAction mContextMenu;
    private Object searchString;
    /**
     * Search queries longer than this many characters are lowercased and cut to this length.
     */
    private int searchTextLength = 15;
    String data = "";

    /**
     * Handle ids are stored as view tags and compared with mLastTouchedSelectionHandle in
     * onDragEnd.
     */
    protected final int SELECTION_START_HANDLE = 0;
    protected final int SELECTION_END_HANDLE = 1;
    /**
     * Tag of the handle pressed most recently; -1 while no handle has been touched since selection
     * mode ended.
     */
    protected int mLastTouchedSelectionHandle = -1;

    protected String time = "";
    /**
     * Selection rectangle in view pixels. A null value makes startSelectionModeHandler do nothing,
     * and endSelectionModeHandler resets it to null.
     */
    protected Rect mSelectionBounds = null;
    protected Region mLastSelectedRegion = null;
    /**
     * Range reported by the page script as "start:end" text offsets, split on ':' and parsed as
     * two integers.
     */
    protected String mSelectedRange = "";
    protected String mSelectedText = "";
    /**
     * removeHigh switches the menu to remove items when stored entries lie within the selection.
     * viewNote adds a view-note item when one of those entries has type NOTE.
     */
    protected boolean removeHigh = false;
    protected boolean viewNote = false;
    /**
     * Stored entries touching the current selection. In remove mode these are the entries found
     * within the range; otherwise they are the start, end and both lists appended together. Every
     * action that deletes or merges works over this list.
     */
    protected ArrayList<HighLightBean> HighdbValue = null;
    protected ArrayList<HighLightBean> HighdbValueBoth = null;
    protected ArrayList<HighLightBean> HighdbValueStart = null;
    protected ArrayList<HighLightBean> HighdbValueEnd = null;
    protected TextSelectionJavascriptInterface mTextSelectionJSInterface = null;
    protected boolean mInSelectionMode = false;
    protected boolean mDragging = false;
    protected boolean mContextMenuVisible = false;
    /**
     * Width in device pixels reported by the page through tsjiSetContentWidth; used as the width
     * of the drag layer.
     */
    protected int mContentWidth = 0;
    protected float mCurrentScale = 1.0f;
    SharedPreferences preferences;
    /**
     * Set by onLongClick. The next ACTION_UP only clears it, so lifting the finger after a long
     * press does not end the selection the press just started.
     */
    private boolean mScrolling = false;
    private float mScrollDiffY = 0;
    private float mLastTouchY = 0;
    private float mScrollDiffX = 0;
    private float mLastTouchX = 0;
    private GestureDetector mDetector;
    /**
     * Action mode created through CustomActionModeCallback; CustomGestureListener finishes it on a
     * single tap.
     */
    private ActionMode mActionMode;
    /**
     * Platform selection callback captured before KitKat, so that its onDestroyActionMode still
     * runs when the custom mode ends.
     */
    private ActionMode.Callback mSelectActionModeCallback;

    /**
     * Every constructor runs setup before reading the shared preferences. Setup does not touch
     * preferences, which are first used by the selection callbacks.
     */
    public BTWebView(Context context) {
        super(context);
        mContext = context;

        setup(context);
        preferences = AELUtil.getSharedPrefrenceInstance(mContext);
    }

    public BTWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setup(context);
        preferences = AELUtil.getSharedPrefrenceInstance(mContext);
    }

    public BTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        setup(context);
        preferences = AELUtil.getSharedPrefrenceInstance(mContext);
    }

    /**
     * Replaces any callback offered by the platform with CustomActionModeCallback, so the menu
     * comes from R.menu.menu_select. Without a parent there is nowhere to start the mode, so null
     * is returned. Before KitKat, the platform selection callback is recognised by its class name
     * and kept, together with a gesture detector whose listener can finish the mode on a tap.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        ViewParent parent = getParent();
        if (parent == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT
                && callback.getClass().toString().contains("SelectActionModeCallback")) {
            this.mSelectActionModeCallback = callback;
            mDetector = new GestureDetector(this.mContext, new CustomGestureListener());

        }
        return parent.startActionModeForChild(this, new CustomActionModeCallback());
    }

    /*
     * Passes the selected text to the JavaScript interface
     */
    private void getSelectedData() {
        //For KITKAT and above use evaluateJavascript instead of loadUrl
        String selectTxtJs = "javascript:"
                + "(function getSelectedText() {"
                + "var txt;" + "if (window.getSelection) {"
                + "txt = window.getSelection().toString();"
                + "} else if (window.document.getSelection) {"
                + "txt = window.document.getSelection().toString();"
                + "} else if (window.document.selection) {"
                + "txt = window.document.selection.createRange().text;"
                + "}JSInterface.getText(txt);})()";

        // evaluateJavascript exists from KitKat on; older releases run the same javascript: URL
        // through loadUrl. Either way, the script reports the text by calling getText on the
        // object the page knows as JSInterface.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(selectTxtJs, null);
        } else {
            loadUrl(selectTxtJs);
        }
    }

    /**
     * ACTION_DOWN is reported to the page and still returns false, so the WebView sees the press
     * and can detect the long click. ACTION_UP ends selection mode unless it follows a long press.
     * Move events are consumed here, so the WebView's own touch handling never receives them.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pixels are turned into dp and divided by the scale after the same conversion. At
        // densityDpi 320 (factor 2), an x of 200 px becomes 100; a scale of 2.0 becomes 1.0, so
        // the page receives 100.
        float x = getDensityIndependentValue(event.getX(), mContext) / getDensityIndependentValue(getScale(), mContext);
        float y = getDensityIndependentValue(event.getY(), mContext) / getDensityIndependentValue(getScale(), mContext);

        String url;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.i("BTWebView", "startTouch(%f, %f) " + x + "-" + y);
            url = "javascript:android.selection.startTouch(" + x + ", " + y + ");";
            Log.i("BTWebView", "startTouch(%f, %f) " + url);
            mLastTouchX = x;
            mLastTouchY = y;
            Log.i("BTWebView", "scale " + getScale());
            this.loadUrl(url);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // A plain tap ends selection mode and returns false, letting the WebView handle the
            // tap. An up after a long press resets the scroll state and is consumed.
            if (!mScrolling) {
                mScrolling = false;

                endSelectionMode();
                return false;
            } else {
                mScrollDiffX = 0.0f;
                mScrollDiffY = 0.0f;
                mScrolling = false;
            }


            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            return true;

        }

        // Returning false passes ACTION_DOWN and any other action, such as cancel, on to the
        // WebView.
        return false;
    }

    /**
     * Acts only outside selection mode. It stops page turning through
     * EpubReaderActivity.noPageMove, which endSelectionModeHandler clears again, and asks the page
     * script to select at the touched point. Returning true consumes the long click, so no default
     * long-press behaviour follows.
     */
    @Override
    public boolean onLongClick(View v) {

        if (!isInSelectionMode()) {
            System.out.println("Long Clicked - Before JS");
            EpubReaderActivity.noPageMove = true;
            loadUrl("javascript:android.selection.longTouch();");
            mScrolling = true;

            System.out.println("Long Clicked - After JS");
        }
        return true;
    }

    /**
     * JavaScript must be enabled for every javascript: URL this class loads. The client keeps
     * mCurrentScale in step with zooming. The interface object is registered under the name it
     * reports, and the handle layer is built once here and reused for every selection.
     */
    @SuppressWarnings("deprecation")
    protected void setup(Context context) {
        this.setOnLongClickListener(this);
        this.setOnTouchListener(this);

        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);

        WebViewClient wvc = new WebViewClient() {
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);

                mCurrentScale = newScale;
            }

        };
        setWebViewClient(wvc);

        mTextSelectionJSInterface = new TextSelectionJavascriptInterface(context, this);
        // Objects added with addJavascriptInterface become visible to pages loaded after this
        // call, so setup has to run before content is loaded.
        addJavascriptInterface(mTextSelectionJSInterface, mTextSelectionJSInterface.getInterfaceName());
        createSelectionLayer(context);

        Region r = new Region();
        r.setEmpty();
        mLastSelectedRegion = r;
    }

    /**
     * The layer is inflated without a parent and attached to this WebView only while a selection
     * is shown; isInSelectionMode tests exactly that. Each handle is tagged with its Integer id.
     * Pressing a handle starts a drag in the layer and records which handle it was, for onDragEnd.
     */
    protected void createSelectionLayer(Context c) {
        LayoutInflater inf = ((LayoutInflater)
                c.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        mSelectionDragLayer = (DragLayer) inf.inflate(R.layout.selection_drag_layer, null);
        mDragController = new DragController(c);
        mDragController.setDragListener(this);
        // The layer is both the drop target and the layer the drag runs in, so a handle can be
        // dropped anywhere inside it.
        mDragController.addDropTarget(mSelectionDragLayer);
        mSelectionDragLayer.setDragController(mDragController);

        mStartSelectionHandle = (ImageView) mSelectionDragLayer.findViewById(R.id.startHandle);
        mStartSelectionHandle.setTag(new Integer(SELECTION_START_HANDLE));
        mEndSelectionHandle = (ImageView) mSelectionDragLayer.findViewById(R.id.endHandle);
        mEndSelectionHandle.setTag(new Integer(SELECTION_END_HANDLE));

        if (Common.CURRENT_API_LEVEL == 21) {
        } else if (Common.CURRENT_API_LEVEL > 21) {
        }

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                boolean handled = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    Log.i("EpubReaderActivity.noPageMove", EpubReaderActivity.noPageMove + "");
                    // startDrag always returns true, so a press on a handle is consumed; other
                    // actions on a handle return false.
                    handled = (startDrag(v));
                    mLastTouchedSelectionHandle = (Integer) v.getTag();
                }

                return handled;
            }
        };

        mStartSelectionHandle.setOnTouchListener(touchListener);
        mEndSelectionHandle.setOnTouchListener(touchListener);
    }

    /**
     * startSelectionMode, endSelectionMode and drawSelectionHandles only post a message; the view
     * work happens later in the matching Handler.
     */
    public void startSelectionMode() {
        startSelectionModeHandler.sendEmptyMessage(0);

    }

    public void endSelectionMode() {
        endSelectionModeHandler.sendEmptyMessage(0);
    }

    private void drawSelectionHandles() {
        drawSelectionHandlesHandler.sendEmptyMessage(0);
    }

    /**
     * True exactly while the drag layer has a parent: startSelectionModeHandler adds it and
     * endSelectionModeHandler removes it.
     */
    public boolean isInSelectionMode() {
        return (mSelectionDragLayer.getParent() != null);
    }

    public boolean isDragging() {
        return mDragging;
    }

    /**
     * Created during construction, so it runs on the thread that built the view.
     */
    private Handler startSelectionModeHandler = new Handler() {
        // Without bounds there is nothing to show. The layer is attached and a handle redraw is
        // posted, then the layer is sized to the whole content: getContentHeight is in CSS pixels
        // and is scaled to device pixels. A content height of 1500 at densityDpi 480 gives 4500
        // px, so handles can be placed anywhere on the page.
        public void handleMessage(Message msg) {

            if (mSelectionBounds == null) {
                return;
            }

            BTWebView.this.addView(mSelectionDragLayer);
            BTWebView.this.drawSelectionHandles();

            int height = (int) Math.ceil(getDensityDependentValue(getContentHeight(), mContext));
            ViewGroup.LayoutParams lp = mSelectionDragLayer.getLayoutParams();
            lp.height = height;
            lp.width = mContentWidth;
            mSelectionDragLayer.setLayoutParams(lp);
        }
    };

    /**
     * mDragging stays true until onDragEnd clears it. The handle is moved, not copied, within the
     * selection layer.
     */
    private boolean startDrag(View v) {
        mDragging = true;

        mDragController.startDrag(v, mSelectionDragLayer, v,
                DragController.DRAG_ACTION_MOVE);

        return true;
    }

    public void onDragStart(DragSource source, Object info, int dragAction) {
    }

    /**
     * Turns both handle positions back into page coordinates: scroll is subtracted, then the same
     * dp and scale conversion as onTouch is applied. Only the handle touched last is reported, and
     * only when both its coordinates are above zero. Example: start x 460 px, scrollX 0, factor 2,
     * scale 2.0 gives scaleDip 1.0, so setStartPos gets 230.
     */
    public void onDragEnd() {
        MyAbsoluteLayout.LayoutParams startParams =
                (MyAbsoluteLayout.LayoutParams) mStartSelectionHandle.getLayoutParams();
        MyAbsoluteLayout.LayoutParams endParams =
                (MyAbsoluteLayout.LayoutParams) mEndSelectionHandle.getLayoutParams();

        float scaleDip = getDensityIndependentValue(getScale(), mContext);
        float spx = startParams.x - getScrollX();
        float spy = startParams.y - getScrollY();
        float epx = endParams.x - getScrollX();
        float epy = endParams.y - getScrollY();
        spx = getDensityIndependentValue(spx, mContext) / scaleDip;
        spy = getDensityIndependentValue(spy, mContext) / scaleDip;
        epx = getDensityIndependentValue(epx, mContext) / scaleDip;
        epy = getDensityIndependentValue(epy, mContext) / scaleDip;

        if (mLastTouchedSelectionHandle == SELECTION_START_HANDLE && spx > 0 && spy > 0) {
            String url = "javascript: android.selection.setStartPos(" + spx + ", " + spy + ");";
            this.loadUrl(url);
        }
        if (mLastTouchedSelectionHandle == SELECTION_END_HANDLE && epx > 0 && epy > 0) {
            String url = "javascript: android.selection.setEndPos(" + epx + ", " + epy + ");";
            this.loadUrl(url);
        }

        mDragging = false;
    }

    /**
     * Returns at once while a menu is already visible. In remove mode, id 1 is remove note or
     * remove highlight, and id 2 (view note) is added only when a note is involved. Otherwise id 1
     * is highlight and id 2 is note. Share (3) and search (4) are always added. Because ids 1 and
     * 2 mean different things per mode, the click handler branches on removeHigh first.
     */
    protected void showContextMenu(Rect rect) {
        if (mContextMenuVisible) {
            return;
        }

        // An empty selection has no width, so no context menu is shown for it
        if (rect.right <= rect.left) {
            return;
        }

        // Create Quick action context menu
        mContextMenu = new QuickAction(getContext(), 1);
        mContextMenu.setOnDismissListener(this);
        ActionItem nextItem = new ActionItem();

        ActionItem shareItem = new ActionItem();


        ActionItem searchItem = new ActionItem();
        if (removeHigh) {
            if (viewNote) {
                nextItem.setTitle(getResources().getString(R.string.btremovenote));
                nextItem.setActionId(1);
                mContextMenu.addActionItem(nextItem);
                ActionItem viewNoteItem = new ActionItem();
                viewNoteItem.setTitle(getResources().getString(R.string.btviewnote));
                viewNoteItem.setActionId(2);
                mContextMenu.addActionItem(viewNoteItem);
            } else {
                nextItem.setTitle(getResources().getString(R.string.btremovehighlight));
                nextItem.setActionId(1);
                mContextMenu.addActionItem(nextItem);
            }
        } else {
            nextItem.setTitle(getResources().getString(R.string.bthighlight));
            nextItem.setActionId(1);
            ActionItem prevItem = new ActionItem();
            prevItem.setTitle(getResources().getString(R.string.btnote));
            prevItem.setActionId(2);
            mContextMenu.addActionItem(nextItem);
            mContextMenu.addActionItem(prevItem);
        }
        shareItem.setTitle(getResources().getString(R.string.share));
        shareItem.setActionId(3);
        searchItem.setTitle(getResources().getString(R.string.search));
        searchItem.setActionId(4);
        mContextMenu.addActionItem(shareItem);
        mContextMenu.addActionItem(searchItem);
        mContextMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Kept for tsjisetChangedText, which handles the merge answer after this click
                // handler has finished.
                actionIdCT = actionId;

                Log.i("actionId", actionIdCT + "" + actionId);
                ActionItem actionItem = mContextMenu.getActionItem(pos);
                String actionName = actionItem.getTitle();
                ReaderDB readerDB = new ReaderDB();
                if (removeHigh) {
                    if (actionId == 4) {

                        String searchText;
                        // Example: "Hello Wonderful World" (21 characters) becomes "hello
                        // wonderful". Text of 15 characters or fewer is passed on unchanged, case
                        // included.
                        if (mSelectedText.length() > searchTextLength) {
                            searchText = mSelectedText.toLowerCase().substring(0, searchTextLength);
                        } else {
                            searchText = mSelectedText;
                        }
                        // Search is started by constructing TextHighlightActivity with the
                        // activity's search WebView and the text.
                        TextHighlightActivity searchAct = new TextHighlightActivity(mContext, EpubReaderActivity.wvERRenderViewSearch, searchText);
                    } else if (actionId == 3) {
                        ((EpubReaderActivity) mContext).showShareDialog(mSelectedText);
                    } else if (actionId == 1) {
                        // Every stored entry overlapping the selection is deleted (a note from the
                        // notes list too) and repainted in the remove style; theme 2 picks the night
                        // variants.
                        for (int i = 0; i < HighdbValue.size(); i++) {
                            // Deletion goes by id, and every entry is repainted over its own
                            // stored range, not the current selection.
                            HighLightBean entry = HighdbValue.get(i);
                            readerDB.deleteHighlight(mContext, entry.getHigh_id());
                            if (entry.getType() == HighLightBean.HighLightType.NOTE) {
                                new AddNote(mContext).deleteNote(preferences.getString("bookid", ""), preferences.getInt("chapter_index", -1), entry.getNotetext());
                            }
                            Log.i("setselectionrange", entry.getStartpos() + "," + entry.getEndpos());
                            String remove;
                            if ((AELUtil.getPreference(mContext, "THEMES", 0) == 2)) {
                                remove = HighLightBean.HighLightType.REMOVENIGHT.getValue();
                            } else {
                                remove = HighLightBean.HighLightType.REMOVE.getValue();
                            }

                            loadUrl("javascript:(function(){setselectionrange(document.body,"
                                    + entry.getStartpos() + "," + entry.getEndpos()
                                    + ",'" + remove + "');})()");
                        }
                    } else if (actionId == 2) {

                        // Only the first overlapping note entry is offered to the note dialog; its
                        // values travel through preferences.
                        HighLightBean entry = HighdbValue.get(0);
                        // When no entry has type NOTE, the first entry in the list is used.
                        for (HighLightBean candidate : HighdbValue) {
                            if (candidate.getType() == HighLightBean.HighLightType.NOTE) {
                                entry = candidate;
                                break;
                            }
                        }
                        // commit writes synchronously, so the values are stored before
                        // showNoteDialog reads them.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("selectedaddnotedetails", entry.getSelectedtext());
                        editor.putString("addnotedetails", entry.getNotetext());
                        editor.putInt("high_id", entry.getHigh_id());
                        editor.putInt("addnotestartpos", entry.getStartpos());
                        editor.putInt("addnoteendpos", entry.getEndpos());
                        editor.commit();
                        ((EpubReaderActivity) mContext).showNoteDialog();
                    }

                } else {
                    Log.i("updateHighenum", updateHighenum + "");
                    // Timestamp with minute precision in the default time zone; it is stored with
                    // a new highlight or handed to the note dialog.
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    time = sdf.format(date.getTime());
                    // Example: "120:245" gives startCT 120 and endCT 245.
                    String[] splittedRange = mSelectedRange.split(":");
                    startCT = Integer.parseInt(splittedRange[0]);
                    endCT = Integer.parseInt(splittedRange[1]);
                    if (actionId == 4) {

                        String searchText;
                        if (mSelectedText.length() > searchTextLength) {
                            searchText = mSelectedText.toLowerCase().substring(0, searchTextLength);
                        } else {
                            searchText = mSelectedText;
                        }
                        TextHighlightActivity searchAct = new TextHighlightActivity(mContext, EpubReaderActivity.wvERRenderViewSearch, searchText);
                    } else if (actionId == 3) {
                        ((EpubReaderActivity) mContext).showShareDialog(mSelectedText);
                    } else if (updateHigh) {
                        // This branch serves both highlight and note, since share and search are
                        // handled above. When exactly one stored entry lies on the start side and
                        // ends later, the end grows to its end: selection 120:245 and entry
                        // 200:300 give endCT 300. The start side is treated the same way. With two
                        // or more entries on a side, that side is left as it is. getchangedtext
                        // then asks the page for the widened text, and tsjisetChangedText
                        // completes the action.
                        if (HighdbValueStart.size() == 1) {
                            HighLightBean entry = HighdbValueStart.get(0);
                            if (endCT < entry.getEndpos()) {
                                endCT = entry.getEndpos();
                                Log.i("End changed", endCT + "");
                                Log.i("changeed text", mSelectedText);
                            }
                        }
                        if (HighdbValueEnd.size() == 1) {
                            HighLightBean entry = HighdbValueEnd.get(0);
                            if (startCT > entry.getStartpos()) {
                                startCT = entry.getStartpos();
                                Log.i("Start changed", startCT + "");
                                Log.i("changeed text", mSelectedText);
                            }
                        }

                        String fb = "javascript:(function(){getchangedtext(document.body," + startCT + "," + endCT
                                + ",'" + HighLightBean.HighLightType.HIGHLIGHT.getValue() + "');})()";
                        loadUrl(fb);

                    } else if (preferences.getInt("chapter_index", -1) > -1) {
                        // Plain add happens only when a chapter index is stored; the default of -1
                        // skips it.
                        Log.i("high time", time.toString());
                        if (actionId == 1) {
                            // The highest stored id is read before the insert and passed as
                            // "Android" followed by that number.
                            int maxHighlightId = readerDB.getHighlightMaxId(mContext);
                            String highlight;
                            // The night theme (THEMES 2) changes only the painted style; the row
                            // is always stored with type HIGHLIGHT.
                            if ((AELUtil.getPreference(mContext, "THEMES", 0) == 2)) {
                                highlight = HighLightBean.HighLightType.HIGHLIGHTNIGHT.getValue();

                            } else {
                                highlight = HighLightBean.HighLightType.HIGHLIGHT.getValue();

                            }
                            String fb = "javascript:(function(){setselectionrange(document.body," + startCT + "," + endCT
                                    + ",'" + highlight + "');})()";
                            loadUrl(fb);
                            // The book key is the stored book id followed by the digits of the
                            // UserId preference, which defaults to 0.
                            String bookid = preferences.getString("bookid", "") +
                                    AELUtil.getPreference(mContext, "UserId", 0);
                            readerDB.insertHighlight(mContext, startCT, endCT, mSelectedText, bookid, preferences.getInt("chapter_index", -1),
                                    time, HighLightBean.HighLightType.HIGHLIGHT.getValue(), "", "Android" + maxHighlightId);


                        } else if (actionId == 2) {
                            // Nothing is written to ReaderDB here. The dialog receives the text,
                            // offsets and time through preferences, and the current entries
                            // through EpubReaderActivity.dbHLValue.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("selectedaddnotedetails", mSelectedText);
                            editor.putString("addnotetimestamp", time.toString());
                            editor.putInt("addnotestartpos", startCT);
                            editor.putInt("addnoteendpos", endCT);
                            editor.commit();
                            EpubReaderActivity.dbHLValue = HighdbValue;
                            ((EpubReaderActivity) mContext).showNoteDialog();

                        }
                    }
                }
                // Every click ends selection mode, including clicks still waiting for the page's
                // getchangedtext answer. endSelectionMode only posts a message, so the clearing
                // happens after this handler returns.
                mContextMenuVisible = false;
                endSelectionMode();
            }
        });
        // Set before show, so a selection callback that arrives while the menu is open returns
        // early; onDismiss clears it.
        mContextMenuVisible = true;
        mContextMenu.show(this, rect);
    }

    /**
     * Called when the QuickAction closes, which lets the next selection open a menu again.
     */
    @Override
    public void onDismiss() {
        mContextMenuVisible = false;
    }

    /**
     * Dispatches a left-shift key-down with zero times, repeat and meta state to this view. Any
     * exception is logged and swallowed, so tsjiSelectionChanged still goes on to handle the
     * selection.
     */
    private void dispatchShiftPress() {
        try {
            KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
            shiftPressEvent.dispatch(this);
            Log.d("", "SELECTION: select_text_now");


        } catch (Exception e) {
            Log.e("dd", "SELECTION: Exception in emulateShiftHeld()", e);
        }
    }

    /**
     * Errors reported by the page script are only logged.
     */
    @Override
    public void tsjiJSError(String error) {
        Log.e(TAG, "JSError: " + error);
    }

    @Override
    public void tsjiStartSelectionMode() {
        startSelectionMode();
    }

    @Override
    public void tsjiEndSelectionMode() {
        endSelectionMode();
    }

    /**
     * handleSelection runs first, storing bounds, range and text and starting selection mode. Then
     * all highlight state from the previous selection is reset before ReaderDB is asked about the
     * new range. Entries found within the range choose remove mode. Otherwise the start, end and
     * both lookups are merged for the update path. The menu opens last, anchored to the
     * context-menu bounds.
     */
    @Override
    public void tsjiSelectionChanged(String selectionRange, String selectionStr,
                                     String selectionBoundsStr, String contextMenuBoundsStr) {
        dispatchShiftPress();
        handleSelection(selectionRange, selectionStr, selectionBoundsStr);

        updateHighenum = false;
        updateHigh = false;
        HighdbValue = new ArrayList<HighLightBean>();
        HighdbValueStart = new ArrayList<HighLightBean>();

        HighdbValueEnd = new ArrayList<HighLightBean>();
        HighdbValueBoth = new ArrayList<HighLightBean>();
        removeHigh = false;
        viewNote = false;
        // Both parts must parse as integers; otherwise Integer.parseInt throws
        // NumberFormatException out of this callback.
        String[] rangeParts = selectionRange.split(":");

        // Without a stored chapter index, all lists stay empty and the menu offers the plain add
        // items.
        if (preferences.getInt("chapter_index", -1) > -1) {
            ReaderDB readerDB = new ReaderDB();
            String bookid = preferences.getString("bookid", "") + AELUtil.getPreference(mContext, "UserId", 0);
            HighdbValue = readerDB.getHighlightForPosWithIn(mContext, bookid, preferences.getInt("chapter_index", -1),
                    Integer.parseInt(rangeParts[0]), Integer.parseInt(rangeParts[1]));
            if (HighdbValue.size() > 0) {
                removeHigh = true; //--showing remove highlight
                if (HighdbValue.size() > 0) {
                    for (int index = 0; index < HighdbValue.size(); index++) {
                        HighLightBean entry = HighdbValue.get(index);
                        if (entry.getType() == HighLightBean.HighLightType.NOTE) {
                            viewNote = true;
                        }
                    }
                }

            } else {
                HighdbValueEnd = readerDB.checkHighlightGreaterPosEnd(mContext, bookid, preferences.getInt("chapter_index", -1),
                        Integer.parseInt(rangeParts[0]), Integer.parseInt(rangeParts[1]));
                HighdbValueStart = readerDB.checkHighlightGreaterPosStart(mContext, bookid, preferences.getInt("chapter_index", -1),
                        Integer.parseInt(rangeParts[0]), Integer.parseInt(rangeParts[1]));
                HighdbValueBoth = readerDB.getHighlightForPosOver(mContext, bookid, preferences.getInt("chapter_index", -1),
                        Integer.parseInt(rangeParts[0]), Integer.parseInt(rangeParts[1]));
                Log.i("three test", "end=" + HighdbValueEnd.size() + " start=" + HighdbValueStart.size() + " both=" + HighdbValueBoth.size());

                // Each non-empty list sets updateHigh and is appended to HighdbValue, start
                // entries first, then end entries.
                if (HighdbValueStart.size() > 0) {
                    updateHigh = true;
                    HighdbValue.addAll(HighdbValueStart);
                }
                if (HighdbValueEnd.size() > 0) {
                    updateHigh = true;
                    HighdbValue.addAll(HighdbValueEnd);
                }

                // Whatever the mix of start and end entries, a non-empty both list is appended and
                // sets updateHigh.
                if (HighdbValueBoth.size() > 0) {
                    if ((HighdbValueStart.size() > 0) && (HighdbValueEnd.size() == 0)) {
                        updateHigh = true;
                        HighdbValue.addAll(HighdbValueBoth);
                    } else if ((HighdbValueEnd.size() > 0) && (HighdbValueStart.size() == 0)) {
                        updateHigh = true;
                        HighdbValue.addAll(HighdbValueBoth);
                    } else {
                        updateHigh = true;
                        HighdbValue.addAll(HighdbValueBoth);
                    }

                }
                if (HighdbValue != null) {
                    Log.i("HighdbValue size", HighdbValue.size() + "");
                }
                removeHigh = false; // --show Add highlight
            }

        }

        //set the bounds for the context menu
        Rect r = getContextMenuBounds(contextMenuBoundsStr);
        // getContextMenuBounds returns null when the JSON is invalid or lacks a key, and then no
        // menu is shown.
        if (r != null) {
            showContextMenu(r);
        }
    }

    /**
     * The page reports its width in CSS pixels; 360 at densityDpi 480 becomes 1080 device pixels,
     * truncated to an int.
     */
    @Override
    public void tsjiSetContentWidth(float contentWidth) {
        mContentWidth = (int) getDensityDependentValue(contentWidth, mContext);
    }

    /**
     * Each bound is multiplied by the density factor and then by the scale divided by that factor,
     * so density cancels and pixel = CSS value × scale. Example: left 100 at scale 2.0 gives 200.
     * Invalid JSON or a missing key only prints the stack trace and leaves the earlier selection
     * state unchanged.
     */
    protected void handleSelection(String range, String rangeStr, String boundsStr) {
        try {
            JSONObject reader = new JSONObject(boundsStr);

            float scaleDip = getDensityIndependentValue(getScale(), mContext);

            Rect selectionBounds = new Rect();
            selectionBounds.left = (int) (getDensityDependentValue(reader.getInt("left"), getContext()) * scaleDip);
            selectionBounds.top = (int) (getDensityDependentValue(reader.getInt("top"), getContext()) * scaleDip);
            selectionBounds.right = (int) (getDensityDependentValue(reader.getInt("right"), getContext()) * scaleDip);
            selectionBounds.bottom = (int) (getDensityDependentValue(reader.getInt("bottom"), getContext()) * scaleDip);

            mSelectionBounds = (selectionBounds);
            mSelectedRange = range;
            mSelectedText = rangeStr;

            // The layer is attached only when selection mode is not already on; later changes only
            // move the handles.
            if (!isInSelectionMode()) {
                startSelectionMode();
            }

            drawSelectionHandles();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same conversion as handleSelection, but moves top up and bottom down by 25 CSS
     * pixels first, so the menu anchor is 50 CSS pixels taller than the selection. Example: top
     * 300 at scale 1.5 gives (300 - 25) × 1.5 = 412.5, truncated to 412.
     */
    protected Rect getContextMenuBounds(String boundsStr) {
        try {
            JSONObject reader = new JSONObject(boundsStr);
            float scaleDip = getDensityIndependentValue(getScale(), mContext);

            Rect bounds = new Rect();
            bounds.left = (int) (getDensityDependentValue(reader.getInt("left"), getContext()) * scaleDip);
            bounds.top = (int) (getDensityDependentValue(reader.getInt("top") - 25, getContext()) * scaleDip);
            bounds.right = (int) (getDensityDependentValue(reader.getInt("right"), getContext()) * scaleDip);
            bounds.bottom = (int) (getDensityDependentValue(reader.getInt("bottom") + 25, getContext()) * scaleDip);

            return bounds;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Dismisses the menu only while the view is attached and the menu is flagged visible, ignoring
     * any exception. It then clears the bounds and last handle, asks the page to clear its
     * selection, lets page turning resume and detaches the layer, so isInSelectionMode becomes
     * false. Plain taps call this too; removeView does nothing when the layer is not attached.
     */
    private Handler endSelectionModeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if ((BTWebView.this.getParent() != null) && (mContextMenu != null) && mContextMenuVisible) {
                try {
                    mContextMenu.dismiss();
                } catch (Exception aa) {
                }
            }

            mSelectionBounds = null;
            mLastTouchedSelectionHandle = -1;

            String url = "javascript: android.selection.clearSelection();";
            BTWebView.this.loadUrl(url);
            Log.i("endSelectionModeHandler", "he he he he");

            EpubReaderActivity.noPageMove = false;
            BTWebView.this.removeView(mSelectionDragLayer);
        }
    };

    /**
     * Needs mSelectionBounds to be set, which handleSelection does before posting this message.
     * The shift results are written back into mSelectionBounds, so drawing the same bounds a
     * second time finds a zero left shift.
     */
    private Handler drawSelectionHandlesHandler = new Handler() {
        public void handleMessage(Message msg) {
            MyAbsoluteLayout.LayoutParams startParams =
                    (MyAbsoluteLayout.LayoutParams) mStartSelectionHandle.getLayoutParams();

            // Moves a selection that starts near the left edge towards the page width
            int leftShift;
            if (mSelectionBounds.left != 0
                    && mSelectionBounds.left < EpubReaderActivity.nowatpagewidth - EpubReaderActivity.btWidth) {
                // A non-zero left edge below nowatpagewidth - btWidth is moved exactly onto that
                // limit. With a limit of 400, a left of 150 is shifted by 250 to 400; a left of 0
                // or 400 and above stays put.
                leftShift = EpubReaderActivity.nowatpagewidth - EpubReaderActivity.btWidth - mSelectionBounds.left;
            } else {
                leftShift = 0;
            }
            mSelectionBounds.left = mSelectionBounds.left + leftShift;

            // The start handle sits above and left of the selection, its bottom-right corner at
            // the selection's top-left. Negative coordinates are clamped to 0.
            startParams.x = mSelectionBounds.left - mStartSelectionHandle.getDrawable().getIntrinsicWidth();
            startParams.y = mSelectionBounds.top - mStartSelectionHandle.getDrawable().getIntrinsicHeight();
            Log.i("mStartSelectionHandle 1", "EpubReaderActivity.nowatpagewidth" + EpubReaderActivity.nowatpagewidth
                    + "mSelectionBounds.left" + mSelectionBounds.left + "mSelectionBounds.top" + mSelectionBounds.top);

            startParams.x = (startParams.x < 0) ? 0 : startParams.x;
            startParams.y = (startParams.y < 0) ? 0 : startParams.y;
            Log.i("mStartSelectionHandle 2", "startParams.x" + startParams.x + "startParams.y" + startParams.y);
            mStartSelectionHandle.setLayoutParams(startParams);

            MyAbsoluteLayout.LayoutParams endParams =
                    (MyAbsoluteLayout.LayoutParams) mEndSelectionHandle.getLayoutParams();

            // A right edge past nowatpagewidth is pulled back onto it: page width 1000 and right
            // 1200 give a shift of 200. Otherwise right moves left by the same leftShift, so 700
            // with a shift of 250 becomes 450.
            int rightShift = mSelectionBounds.right > EpubReaderActivity.nowatpagewidth
                    ? mSelectionBounds.right - EpubReaderActivity.nowatpagewidth : leftShift;
            mSelectionBounds.right = mSelectionBounds.right - rightShift;

            // The end handle's top-left corner sits at the selection's bottom-right, clamped to 0
            // like the start handle.
            endParams.x = mSelectionBounds.right;
            endParams.y = mSelectionBounds.bottom;
            Log.i("mEndSelectionHandle 1", " mSelectionBounds.right" + mSelectionBounds.right
                    + " mSelectionBounds.bottom" + mSelectionBounds.bottom);

            endParams.x = (endParams.x < 0) ? 0 : endParams.x;
            endParams.y = (endParams.y < 0) ? 0 : endParams.y;
            Log.i("mEndSelectionHandle 2", "endParams.x" + endParams.x + "endParams.y" + endParams.y);
            mEndSelectionHandle.setLayoutParams(endParams);
        }
    };

    /**
     * Converts dp to pixels as val × densityDpi / 160; 10 at 480 dpi gives 30. Metrics are read
     * from the default display on every call.
     */
    public float getDensityDependentValue(float val, Context ctx) {
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float d = val * (metrics.densityDpi / 160f);
        return d;
    }

    /**
     * Converts pixels to dp, the inverse of getDensityDependentValue: 30 at 480 dpi gives 10.
     */
    public float getDensityIndependentValue(float val, Context ctx) {
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float i = val / (metrics.densityDpi / 160f);
        return i;
    }

    /**
     * The page's answer to getchangedtext; the message becomes the text of the widened range
     * startCT to endCT. Note texts of all current entries are joined, each followed by a newline,
     * so notes "a" and "b" give "a\nb\n". For action 1, every old entry is deleted and repainted
     * in the remove style, then the merged range is painted and stored once. It is stored as NOTE
     * when any note text was collected, otherwise as HIGHLIGHT. For action 2, the merged notes go
     * to the note dialog and nothing is deleted here.
     */
    @Override
    public void tsjisetChangedText(String message) {
        mSelectedText = message;
        Log.i("changed tect from js", mSelectedText);
        ReaderDB readerDb = new ReaderDB();
        if (preferences.getInt("chapter_index", -1) > -1) {

            String mergedNotes = "";
            if (updateHigh) {
                mergedNotes = "";

                for (int index = 0; index < HighdbValue.size(); index++) {
                    HighLightBean entry = HighdbValue.get(index);

                    if (entry.getType() == HighLightBean.HighLightType.NOTE) {

                        mergedNotes = mergedNotes + entry.getNotetext() + "\n";
                    }
                    Log.i("BTWebView", "Hit beandel.getHigh_id()" + entry.getHigh_id());


                }
            }

            if (actionIdCT == 1) {
                int maxHighlightId = readerDb.getHighlightMaxId(mContext);
                String highlight, remove;
                if ((AELUtil.getPreference(mContext, "THEMES", 0) == 2)) {
                    highlight = HighLightBean.HighLightType.HIGHLIGHTNIGHT.getValue();
                    remove = HighLightBean.HighLightType.REMOVENIGHT.getValue();
                } else {
                    highlight = HighLightBean.HighLightType.HIGHLIGHT.getValue();
                    remove = HighLightBean.HighLightType.REMOVE.getValue();
                }


                for (int j = 0; j < HighdbValue.size(); j++) {
                    HighLightBean entry = HighdbValue.get(j);
                    readerDb.deleteHighlight(mContext, entry.getHigh_id());

                    String fb = "javascript:(function(){setselectionrange(document.body," + entry.getStartpos()
                            + "," + entry.getEndpos() + ",'" + remove + "');})()";
                    BTWebView.this.loadUrl(fb);
                }
                String bookid = preferences.getString("bookid", "") + AELUtil.getPreference(mContext, "UserId", 0);
                AELUtil.log("The BookUserId in BTWebview Selection Process" + bookid);
                String fb = "javascript:(function(){setselectionrange(document.body," + startCT + "," + endCT
                        + ",'" + highlight + "');})()";
                BTWebView.this.loadUrl(fb);
                if (mergedNotes.equals("")) {
                    readerDb.insertHighlight(mContext, startCT, endCT, mSelectedText, bookid, preferences.getInt("chapter_index", -1),
                            time, HighLightBean.HighLightType.HIGHLIGHT.getValue(), mergedNotes, "Android" + maxHighlightId);
                } else {
                    readerDb.insertHighlight(mContext, startCT, endCT, mSelectedText, bookid, preferences.getInt("chapter_index", -1),
                            time, HighLightBean.HighLightType.NOTE.getValue(), mergedNotes, "Android" + maxHighlightId);
                }


            } else if (actionIdCT == 2) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("selectedaddnotedetails", mSelectedText);
                editor.putString("addnotedetails", mergedNotes);
                editor.putString("addnotetimestamp", time.toString());
                editor.putInt("addnotestartpos", startCT);
                editor.putInt("addnoteendpos", endCT);
                editor.commit();
                EpubReaderActivity.dbHLValue = HighdbValue;
                ((EpubReaderActivity) mContext).showNoteDialog();
                Log.i("BTWebView", "Hit Button 2" + mergedNotes);
            }
        }
    }

    /**
     * Handed to the parent in place of the platform callback. It records the mode in mActionMode
     * and fills the menu from R.menu.menu_select.
     */
    private class CustomActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            mActionMode = mode;
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_select, menu);

            return false;
        }

        // Handles the custom items of the action mode menu
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Copy sends the page selection to JSInterface.getText and closes the mode. Share only
            // closes it. Any other item closes the mode and returns false.
            switch (item.getItemId()) {
                case R.id.copy:
                    getSelectedData();
                    mode.finish();
                    return true;

                case R.id.share:
                    mode.finish();
                    return true;

                default:
                    mode.finish();
                    break;
            }
            return false;
        }

        /**
         * From KitKat on, leaving the mode only clears focus. Earlier releases forward to the
         * saved platform callback, so its own selection cleanup runs, and then drop the reference
         * to the mode.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                clearFocus();
            } else {
                if (mSelectActionModeCallback != null) {
                    mSelectActionModeCallback.onDestroyActionMode(mode);
                }

                mActionMode = null;
            }
        }

        /**
         * Nothing in the menu changes when the mode is prepared, so false is returned.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    }

    private class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * A tap while an action mode is open finishes the mode and consumes the tap; otherwise the
         * tap is left to other handlers.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            if (mActionMode != null) {
                mActionMode.finish();
                return true;
            }
            return false;
        }
    }
}
