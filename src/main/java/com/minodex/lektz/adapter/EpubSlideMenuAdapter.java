/*
 * Drives the reader's expandable side menu, where each group is one reader setting and its
 * children are ticked option rows, a brightness slider, a font-size slider or on/off toggles. The
 * constructor builds the child lists once. It builds eleven lists on tablets, including a
 * reader-style group, and ten on other devices. getGroupView, getChildView and setChildTickStatus
 * repeat the same tablet test to map positions to icons, preference keys and toggles, so positions
 * must stay aligned across all of them. Settings live in AELUtil preferences, which the views read
 * each time they are built and write when the user acts. Handlers also change the host activity
 * directly: window brightness, the keep-screen-on flag, font size with a pagination reset, and
 * camera mode, after which notifyDataSetChanged rebuilds the rows.
 */
package com.minodex.lektz.adapter;

import minodex.lektzlite.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.minodex.lektz.activity.EpubReaderActivity;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.SeekbarWithIntervals;

import java.util.ArrayList;
import java.util.List;

/**
 * Group positions are plain indices. Groups 2 and 3 get slider views, the settings group (10 on
 * tablets, 9 otherwise) gets toggles, and every other group shows text rows ticked from a stored
 * index.
 */
public class EpubSlideMenuAdapter extends BaseExpandableListAdapter {

    private EpubReaderActivity mContext;
    /**
     * Last brightness fraction the slider produced, kept at 0.1 or more once it has moved;
     * onStopTrackingTouch saves whatever this holds, so a touch that never changes progress saves
     * 0.3 or the previous value.
     */
    private float backLightValue = 0.3f;
    /**
     * Most recent font-slider listener; the plus and minus buttons call its onStopTrackingTouch by
     * hand, because a programmatic setProgress reaches onProgressChanged but never produces a
     * stop-tracking event.
     */
    private SeekBar.OnSeekBarChangeListener fontListener;

    /**
     * Group titles. Its length is the group count, so it must hold exactly as many entries as
     * arrChildElements has lists, and a null slot shows as empty text in the group row.
     */
    public String[] arrGroupElements = new String[7];
    /**
     * Child labels per group, indexed by group position; filled once in the constructor and read
     * by getChild, getChildrenCount and the text rows.
     */
    public final ArrayList<ArrayList<String>> arrChildElements = new ArrayList<ArrayList<String>>();
    /**
     * Preference key per tablet group position, read by setChildTickStatus; index 8 is the
     * reader-style group, which only the tablet layout has.
     */
    private static final String[] cloudTable = { "SEARCH", "TOC", "BRIGHTNESS", "FONT_SIZE", "FONT_STYLE",
            "ALIGNMENT", "THEMES", "TRANSITION", "READER_STYLE", "SHARE", "ADVANCED_SETTING" };

    /**
     * Holds the same keys as cloudTable and is used on tablets when the stored bookType is not
     * cloud.
     */
    private static final String[] sideloadTable = { "SEARCH", "TOC", "BRIGHTNESS", "FONT_SIZE", "FONT_STYLE",
            "ALIGNMENT", "THEMES", "TRANSITION", "READER_STYLE", "SHARE", "ADVANCED_SETTING" };
    
    /**
     * Phone key table without READER_STYLE, so SHARE and ADVANCED_SETTING sit at 8 and 9, matching
     * the phone child lists and icons.
     */
    private static final String[] cloudMobile = { "SEARCH", "TOC", "BRIGHTNESS", "FONT_SIZE", "FONT_STYLE",
        "ALIGNMENT", "THEMES", "TRANSITION", "SHARE", "ADVANCED_SETTING" };

/**
 * Holds the same keys as cloudMobile and is used for non-cloud books on phones.
 */
private static final String[] sideloadMobile = { "SEARCH", "TOC", "BRIGHTNESS", "FONT_SIZE", "FONT_STYLE",
        "ALIGNMENT", "THEMES", "TRANSITION", "SHARE", "ADVANCED_SETTING" };

    private Camera camera;
    /**
     * Result of the last back-facing camera search, made only when the user tries to switch camera
     * mode on.
     */
    private boolean checkCamera;
      /**
       * Sleep toggle from the most recently bound settings row; it is reassigned on every bind, so
       * it refers to whichever row view was built last.
       */
      public ToggleButton tbSleep;
    

    /**
     * Builds the child lists in group order; the tablet test picks the tail of the list, and both
     * bookType branches add the same lists.
     */
    public EpubSlideMenuAdapter(Context c) {
        // Throws ClassCastException at construction if the Context is not an EpubReaderActivity,
        // since every handler relies on activity methods.
        mContext = (EpubReaderActivity) c;

        // One list with a single empty label serves as the only child of groups 0 to 3; groups 2
        // and 3 swap that child for slider views, so only its size of one matters there.
        ArrayList<String> Search = new ArrayList<String>();
        Search.add("");

        // The same list object is added four times, so any change to it shows in all four groups.
        arrChildElements.add(Search);
        arrChildElements.add(Search);
        arrChildElements.add(Search);
        arrChildElements.add(Search);

        // Group 4. A child's index is what setChildTickStatus compares with the stored FONT_STYLE
        // value, so reordering these changes which saved choice gets ticked.
        ArrayList<String> fontType = new ArrayList<String>();
        fontType.add(mContext.getResources().getString(R.string.childPublisherDefault));
        fontType.add("Arial");
        fontType.add("Courier New");
        fontType.add("Times New Roman");
        fontType.add("Open Dyslexic");

        arrChildElements.add(fontType);

        // Group 5; indices are compared with the stored ALIGNMENT value in the same way.
        ArrayList<String> Text_alignment = new ArrayList<String>();
        Text_alignment.add(mContext.getResources().getString(R.string.childPublisherDefault));
        Text_alignment.add(mContext.getResources().getString(R.string.childLeft));
        Text_alignment.add(mContext.getResources().getString(R.string.childRight));
        Text_alignment.add(mContext.getResources().getString(R.string.childJustify));

        arrChildElements.add(Text_alignment);

        // Group 6 for colour themes; getGroupView blanks its header while camera mode is on.
        ArrayList<String> Color_mode = new ArrayList<String>();
        Color_mode.add(mContext.getResources().getString(R.string.childPublisherDefault));
        Color_mode.add(mContext.getResources().getString(R.string.childSepia));
        Color_mode.add(mContext.getResources().getString(R.string.childNight));

        arrChildElements.add(Color_mode);

        // Group 7. With no stored TRANSITION value the tick defaults to index 1, and accepting
        // camera mode stores 0 so None is ticked.
        ArrayList<String> Page_transaction = new ArrayList<String>();
        Page_transaction.add(mContext.getResources().getString(R.string.childNone));
        Page_transaction.add(mContext.getResources().getString(R.string.childPageFade));

        // Group 8 on tablets only; phones leave it out, shifting share and settings down by one.
        ArrayList<String> mReaderStyle = new ArrayList<String>();
        mReaderStyle.add(mContext.getResources().getString(R.string.childNormal));
        mReaderStyle.add(mContext.getResources().getString(R.string.childBook));

        ArrayList<String> mode = new ArrayList<String>();
        mode.add("Facebook");
        mode.add("Twitter");
        
        // Settings group: getChildView binds child 0 as the sleep toggle and child 1 as the
        // camera-mode toggle, so this order decides which toggle each row gets.
        ArrayList<String> setting = new ArrayList<String>();
        setting.add(mContext.getResources().getString(R.string.childSleep));
        setting.add(mContext.getResources().getString(R.string.camera_mode));

        // Tablets append transition, reader style, share and settings at 7 to 10; phones append
        // transition, share and settings at 7 to 9.
        if (Common.isTablet(mContext)) {
            if (AELUtil.getSharedPrefrenceValue(mContext, "bookType", "cloud").equals("cloud")) {
                arrChildElements.add(Page_transaction);
                arrChildElements.add(mReaderStyle);
                arrChildElements.add(mode);
                arrChildElements.add(setting);
            } else {
                arrChildElements.add(Page_transaction);
                arrChildElements.add(mReaderStyle);
                arrChildElements.add(mode);
                arrChildElements.add(setting);
            }
        } else {
            if (AELUtil.getSharedPrefrenceValue(mContext, "bookType", "cloud").equals("cloud")) {
                arrChildElements.add(Page_transaction);
                arrChildElements.add(mode);
                arrChildElements.add(setting);
            } else {
                arrChildElements.add(Page_transaction);
                arrChildElements.add(mode);
                arrChildElements.add(setting);
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the label string; throws IndexOutOfBoundsException for a group past the built
        // lists or a child past that group's size.
        return arrChildElements.get(groupPosition).get(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean arg2, View convertView, ViewGroup arg4) {
        View childView;
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Brightness group: a 0 to 100 slider whose value is applied to this activity's window,
        // not to the system brightness setting.
        if (groupPosition == 2) {
            childView = mInflater.inflate(R.layout.dialog_brightness, null);
            final SeekBar seekbar = (SeekBar) childView.findViewById(R.id.seekBar1);
            seekbar.setMax(100);

            WindowManager.LayoutParams layout = mContext.getWindow().getAttributes();
            // Start position is the saved fraction times 100, falling back to the window's current
            // brightness; saved 0.45 gives progress 45. A window with no override of its own
            // reports a negative value, which the SeekBar clamps to 0.
            int brightnessValue = (int) (AELUtil.getPreference(mContext, "brightness", layout.screenBrightness) * 100);
            seekbar.setProgress(brightnessValue);

            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Saved with the same 0.1 floor as the live value, so the stored brightness is
                    // never below 0.1.
                    if (backLightValue < 0.1f)
                        backLightValue = 0.1f;
                    AELUtil.setPreference(mContext, "brightness", backLightValue);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (progress >= 15)
                        seekbar.setProgress(progress);
                    // Example: progress 60 gives 0.6, while progress 5 gives 0.05, which is raised
                    // to the 0.1 floor.
                    backLightValue = (float) progress / (float) 100;
                    WindowManager.LayoutParams layout = mContext.getWindow().getAttributes();
                    if (backLightValue < 0.1f)
                        backLightValue = 0.1f;
                    layout.screenBrightness = backLightValue;
                    // setAttributes is what makes the change take effect; editing the returned
                    // params alone does not update the window.
                    mContext.getWindow().setAttributes(layout);
                }
            });

        } else if (groupPosition == 3) {

            final EpubReaderActivity reader = mContext;
            // Seven interval labels give slider positions 0 to 6, one for each font-size step.
            List<String> intervals = getIntervals();

            SeekbarWithIntervals seekbar;

            childView = mInflater.inflate(R.layout.dialog_font_setting, null);
            seekbar = (SeekbarWithIntervals) childView.findViewById(R.id.sbFont);
            seekbar.setIntervals(intervals);

            ImageView minusFonts = (ImageView) childView.findViewById(R.id.seekminusfontstyle);
            ImageView plusFonts = (ImageView) childView.findViewById(R.id.seekplusfontstyle);

            minusFonts.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Steps one position and then runs the stop handler so the book is laid out
                    // again after each tap; fontListener is already set by the time any click can
                    // arrive.
                    seekbar.setProgress(seekbar.getSeekBar().getProgress() - 1);
                    fontListener.onStopTrackingTouch(seekbar.getSeekBar());
                }
            });
            plusFonts.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    seekbar.setProgress(seekbar.getSeekBar().getProgress() + 1);
                    fontListener.onStopTrackingTouch(seekbar.getSeekBar());
                }
            });
            seekbar.setEnabled(true);
            // Stored size maps to a slider position as (size - 25) / 10, so 25 gives 0 and 85
            // gives 6; any value not listed leaves position 0.
            int fontsize_value =AELUtil.getPreference(mContext, "fontSize_val", reader.getFontSize());
            Log.i("", "font val "+fontsize_value);
            int value = 0;
            switch(fontsize_value)
            {
            case 25  :
               value=0;
               break; 
            case 35  :
                value=1;
               break; 
            case 45  :
                value=2;
               break; 
            case 55  :
                value=3;
               break; 
            case 65  :
                value=4;
               break; 
            case 75  :
                value=5;
               break; 
            case 85  :
                value=6;
               break; 
              
            }
            Log.i("", "font value "+value);
            float multiplier = mContext.getResources().getDisplayMetrics().density;

            if (Common.isTablet(mContext)) {
                // Both branches set the same position, and setProgress(value) below replaces it
                // before the listener is attached, so the mapped stored size is what the slider
                // shows.
                seekbar.setProgress(reader.getFontSize() - 14);
            } else {
                seekbar.setProgress(reader.getFontSize() - 14);
            }
            seekbar.setProgress(value);
            // Attached after the thumb is placed, so that initial placement does not run this
            // listener; the field keeps a reference for the plus and minus buttons.
            seekbar.setOnSeekBarChangeListener(fontListener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Resets pagination so the book is measured again at the new size. The page
                    // index in effect before the change survives only in currentPage_Index, so the
                    // copy must come before currentPageIndex is set back to 1.
                    reader.setConfig(true);
                    Common.totalPageCount = reader.getPageCount();
                    reader.setPageCount(0);
                    EpubReaderActivity.currentPage_Index = EpubReaderActivity.currentPageIndex;
                    mContext.backgroundIndex = 0;
                    EpubReaderActivity.ChapterPageCount.clear();
                    mContext.totalBookPageCount = 0;
                    EpubReaderActivity.currentPageIndex = 1;
                    // Saves the size onProgressChanged already applied, under the fontSize key,
                    // which is separate from the fontSize_val key the slider position is read
                    // from.
                    AELUtil.setPreference(mContext, "fontSize", reader.getFontSize());

                    // Page counts stored for the old size are deleted before
                    // initializeRenderWebView rebuilds the rendering.
                    ReaderDB mReaderDB = new ReaderDB();
                    mReaderDB.deleteTable(mContext, "totalpagecount");
                    reader.initializeRenderWebView();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Log.i("", "font value pro"+progress);
                    	// Tablet and phone branches run the same mapping and store the same key.
                    	if(Common.isTablet(mContext))
                    	{
                    	int font_value=25;
                    	switch(progress)
                    	{
                    	
						case 0:
							font_value=25;
							
							break;
						case 1:
							font_value=35;
							break;
						case 2:
							font_value=45;	
							break;
						case 3:
							font_value=55;	
							break;
						case 4:
							font_value=65;	
							break;
						case 5:
							font_value=75;
							break;
						case 6:
							font_value=85;
							break;
						default:
							break;
						}
                    	AELUtil.setPreference(mContext, "fontSize_val", font_value);
                    	reader.setFontSize(font_value);	
                    }
                    else
                    	{
                    	int font_value=25;
                    	switch(progress)
                    	{
                    	
						case 0:
							font_value=25;
							
							break;
						case 1:
							font_value=35;
							break;
						case 2:
							font_value=45;	
							break;
						case 3:
							font_value=55;	
							break;
						case 4:
							font_value=65;	
							break;
						case 5:
							font_value=75;
							break;
						case 6:
							font_value=85;
							break;
						default:
							break;
						}
                    	Log.i("", "font value ++"+font_value);
                    	AELUtil.setPreference(mContext, "fontSize_val", font_value);
                    	reader.setFontSize(font_value);	
                    	}
                    	Log.i("", "font "+(progress + 14));
                    	Log.i("", "font size "+reader.getFontSize());
                  
                }

            });

        } else {
            // Text rows: the toggle is shown only in the settings group, and whether the tick
            // shows is decided afterwards by setChildTickStatus.
            childView = mInflater.inflate(R.layout.view_child_row, null);
            TextView childName = (TextView) childView.findViewById(R.id.tvChildName);
            final ImageView check = (ImageView) childView.findViewById(R.id.ivSelectIcon);

            final ToggleButton tbRTL = (ToggleButton) childView.findViewById(R.id.rtlToggle);

            // Start with the tick hidden and the toggle shown; the branches below hide the toggle
            // for every group other than settings.
            childName.setClickable(false);
            check.setVisibility(View.INVISIBLE);
            tbRTL.setVisibility(View.VISIBLE);
            // The settings group is 10 on tablets and 9 on phones, matching the constructor; both
            // bookType branches behave the same.
            if (Common.isTablet(mContext)) {
                if (AELUtil.getPreference(mContext, "bookType", "cloud").equals("cloud")) {
                    if (groupPosition == 10) {
                        check.setVisibility(View.INVISIBLE);
                        if (childPosition == 0) {
                            this.doSleepOperation(childView);
                        } else if (childPosition == 1) {
                            doenablecameramode(childView);
                        }
                    } else {
                        tbRTL.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (groupPosition == 10) {
                        check.setVisibility(View.INVISIBLE);
                        if (childPosition == 0) {
                            doSleepOperation(childView);
                        } else if (childPosition == 1) {
                            doenablecameramode(childView);
                        }

                    } else {
                        tbRTL.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (AELUtil.getPreference(mContext, "bookType", "cloud").equals("cloud")) {
                if (groupPosition == 9) {
                    check.setVisibility(View.INVISIBLE);
                    if (childPosition == 0) {
                        doSleepOperation(childView);
                    } else if (childPosition == 1) {
                        doenablecameramode(childView);
                    }
                } else {
                    tbRTL.setVisibility(View.INVISIBLE);
                }
            } else {
                if (groupPosition == 9) {
                    check.setVisibility(View.INVISIBLE);
                    if (childPosition == 0) {
                        doSleepOperation(childView);
                    } else if (childPosition == 1) {
                        doenablecameramode(childView);
                    }
                } else {
                    tbRTL.setVisibility(View.INVISIBLE);
                }
            }

            // Runs for settings rows too, where setChildTickStatus hides the tick again.
            setChildTickStatus(groupPosition, childPosition, check);
            childName.setText(arrChildElements.get(groupPosition).get(childPosition));
        }
        return childView;
    }

    /**
     * Returns seven "." labels. The count sets slider positions 0 to 6, which the two font
     * switches map to sizes, so adding a size means adding an entry here and cases in both
     * switches.
     */
    private List<String> getIntervals() {
        return new ArrayList<String>() {
            // Needed because the anonymous subclass inherits Serializable from ArrayList.
            private static final long serialVersionUID = 1L;

            {
                add(".");
                add(".");
                add(".");
                add(".");
                add(".");
                add(".");
                add(".");
            }
        };
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Groups 0 to 3 report one child each; for groups 2 and 3 that child is the slider view.
        return arrChildElements.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the boxed position rather than a title.
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        // Counts titles, not child lists, so a position beyond arrChildElements would fail when
        // its children are counted.
        return arrGroupElements.length;
    }

    public ArrayList<ArrayList<String>> getGroupElements() {
        // Returns the live list, not a copy; anyone changing it should call notifyDataSetChanged
        // so the menu reflects it.
        return arrChildElements;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is only the child index, so ids repeat across groups; hasStableIds reports
        // false accordingly.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View arg2, ViewGroup arg3) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.view_group_row, null);

        if (isExpanded) {
            // Expanded groups get a dark background; collapsed rows keep the layout's own.
            v.setBackgroundColor(Color.parseColor("#252525"));
        }
        TextView groupName = (TextView) v.findViewById(R.id.tvGroupName);
        groupName.setText(arrGroupElements[groupPosition]);

        ImageView groupIcon = (ImageView) v.findViewById(R.id.ivGroupIcon);
        ImageView sideArrow = (ImageView) v.findViewById(R.id.ivGroupArrow);
        // Arrow starts hidden; groups 0 and 1 keep it that way, and every group from 2 upward
        // shows it.
        sideArrow.setVisibility(View.INVISIBLE);

        // Icons follow the constructor's layout. Tablets use the book icon at 8, share at 9 and
        // settings at 10, and both bookType branches set the same icons.
        if (Common.isTablet(mContext)) {
            if (AELUtil.getSharedPrefrenceValue(mContext, "bookType", "cloud").equals("cloud")) {
                switch (groupPosition) {
                case 0:
                    groupIcon.setImageResource(R.drawable.ic_search);
                    break;
                case 1:
                    groupIcon.setImageResource(R.drawable.ic_toc);
                    break;
                case 2:
                    groupIcon.setImageResource(R.drawable.ic_brightness);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    groupIcon.setImageResource(R.drawable.ic_font);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    groupIcon.setImageResource(R.drawable.ic_font_style);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    groupIcon.setImageResource(R.drawable.ic_alignment);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    groupIcon.setImageResource(R.drawable.ic_themes);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    groupIcon.setImageResource(R.drawable.ic_transition);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    groupIcon.setImageResource(R.drawable.ic_book_icon);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    groupIcon.setImageResource(R.drawable.ic_share);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    groupIcon.setImageResource(R.drawable.ic_settings);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
            } else {
                switch (groupPosition) {
                case 0:
                    groupIcon.setImageResource(R.drawable.ic_search);
                    break;
                case 1:
                    groupIcon.setImageResource(R.drawable.ic_toc);
                    break;
                case 2:
                    groupIcon.setImageResource(R.drawable.ic_brightness);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    groupIcon.setImageResource(R.drawable.ic_font);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    groupIcon.setImageResource(R.drawable.ic_font_style);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    groupIcon.setImageResource(R.drawable.ic_alignment);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    groupIcon.setImageResource(R.drawable.ic_themes);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    groupIcon.setImageResource(R.drawable.ic_transition);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    groupIcon.setImageResource(R.drawable.ic_book_icon);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    groupIcon.setImageResource(R.drawable.ic_share);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    groupIcon.setImageResource(R.drawable.ic_settings);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
            }
        } else { // non-tablet devices.
            // Phones have no book-style group, so share is at 8 and settings at 9, with identical
            // icons for both book types.
            if (AELUtil.getSharedPrefrenceValue(mContext, "bookType", "cloud").equals("cloud")) {
                switch (groupPosition) {
                case 0:
                    groupIcon.setImageResource(R.drawable.ic_search);
                    break;
                case 1:
                    groupIcon.setImageResource(R.drawable.ic_toc);
                    break;
                case 2:
                    groupIcon.setImageResource(R.drawable.ic_brightness);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    groupIcon.setImageResource(R.drawable.ic_font);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    groupIcon.setImageResource(R.drawable.ic_font_style);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    groupIcon.setImageResource(R.drawable.ic_alignment);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    groupIcon.setImageResource(R.drawable.ic_themes);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    groupIcon.setImageResource(R.drawable.ic_transition);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    groupIcon.setImageResource(R.drawable.ic_share);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    groupIcon.setImageResource(R.drawable.ic_settings);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
            } else {
                switch (groupPosition) {
                case 0:
                    groupIcon.setImageResource(R.drawable.ic_search);
                    break;
                case 1:
                    groupIcon.setImageResource(R.drawable.ic_toc);
                    break;
                case 2:
                    groupIcon.setImageResource(R.drawable.ic_brightness);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    groupIcon.setImageResource(R.drawable.ic_font);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    groupIcon.setImageResource(R.drawable.ic_font_style);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    groupIcon.setImageResource(R.drawable.ic_alignment);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    groupIcon.setImageResource(R.drawable.ic_themes);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    groupIcon.setImageResource(R.drawable.ic_transition);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    groupIcon.setImageResource(R.drawable.ic_share);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    groupIcon.setImageResource(R.drawable.ic_settings);
                    sideArrow.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
            }
        }

        // The arrow points down while expanded and right while collapsed, even where it stays
        // hidden.
        if (isExpanded) {
            sideArrow.setImageResource(R.drawable.ic_arrow_down);
        } else {
            sideArrow.setImageResource(R.drawable.ic_arrow_right);
        }
        // In camera mode, groups 6 and 7 (themes and transition in both layouts) return an empty
        // layout instead. The camera toggle calls notifyDataSetChanged, so this runs again
        // whenever the mode changes.
        if (AELUtil.getPreference(mContext, "cameramode", false))
            if (groupPosition == 6 || groupPosition == 7) {
                View blankLayout = mInflater.inflate(R.layout.blank_layout, null);
                return blankLayout;
            }
        return v;
    }

    /**
     * Ticks the child whose index equals the int stored under this group's key. TRANSITION
     * defaults to 1 and every other key to 0, so with nothing stored group 7 ticks Page Fade and
     * other groups tick their first option. A group past the table's length throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setChildTickStatus(int groupPosition, int childPosition, ImageView v) {

        if (Common.isTablet(mContext)) {
            if (AELUtil.getPreference(mContext, "bookType", "cloud").equals("cloud")) {
                if (((cloudTable[groupPosition].equals("TRANSITION")) ? (AELUtil.getPreference(mContext, cloudTable[groupPosition], 1)) : (AELUtil
                        .getPreference(mContext, cloudTable[groupPosition], 0))) == childPosition) {
                    v.setVisibility(View.VISIBLE);
                }
                // Share and settings rows never show a tick, whatever is stored under their keys.
                if (groupPosition == 9 || groupPosition == 10) {
                    v.setVisibility(View.INVISIBLE);
                }
            } else {
                if (((sideloadTable[groupPosition].equals("TRANSITION")) ? (AELUtil.getPreference(mContext, sideloadTable[groupPosition], 1))
                        : (AELUtil.getPreference(mContext, sideloadTable[groupPosition], 0))) == childPosition) {
                    v.setVisibility(View.VISIBLE);
                }
                if (groupPosition == 9 || groupPosition == 10) {
                    v.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (AELUtil.getPreference(mContext, "bookType", "cloud").equals("cloud")) {
                if (((cloudMobile[groupPosition].equals("TRANSITION")) ? (AELUtil.getPreference(mContext, cloudMobile[groupPosition], 1)) : (AELUtil
                        .getPreference(mContext, cloudMobile[groupPosition], 0))) == childPosition) {
                    v.setVisibility(View.VISIBLE);
                }
                // Phone tables put share and settings at 8 and 9, so those positions are cleared
                // here instead.
                if (groupPosition == 8 || groupPosition == 9) {
                    v.setVisibility(View.INVISIBLE);
                }
            } else {
                if (((sideloadMobile[groupPosition].equals("TRANSITION")) ? (AELUtil.getPreference(mContext, sideloadMobile[groupPosition], 1)) : (AELUtil
                        .getPreference(mContext, sideloadMobile[groupPosition], 0))) == childPosition) {
                    v.setVisibility(View.VISIBLE);
                }
                if (groupPosition == 8 || groupPosition == 9) {
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports selectable, including slider and toggle rows.
        return true;
    }

    /**
     * Binds a toggle to the stored rtl_settings flag. On click, the stored value decides the new
     * state and the toggle is forced to match it, overriding the button's own flip.
     */
    private void doRTLOperation(View childView) {
        final ToggleButton tbRTL = (ToggleButton) childView.findViewById(R.id.rtlToggle);

        if (AELUtil.getPreference(mContext, "rtl_settings", false)) {
            tbRTL.setChecked(true);
        } else {
            tbRTL.setChecked(false);
        }
        tbRTL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AELUtil.getPreference(mContext, "rtl_settings", false)) {
                    tbRTL.setChecked(false);
                    AELUtil.setPreference(mContext, "rtl_settings", false);
                    Toast.makeText(mContext, "RTL Disable", Toast.LENGTH_LONG).show();
                } else {
                    tbRTL.setChecked(true);
                    AELUtil.setPreference(mContext, "rtl_settings", true);
                    Toast.makeText(mContext, "RTL Enable", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Binds the sleep row's toggle and applies the stored flag to the window at bind time, so each
     * rebuild of the row reasserts it; a stored true keeps the screen on.
     */
    public void doSleepOperation(View childView) {
        this.tbSleep = (ToggleButton) childView.findViewById(R.id.rtlToggle);

        if (AELUtil.getPreference(mContext, "sleep", false)) {
            tbSleep.setChecked(true);
            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            tbSleep.setChecked(false);
            mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        tbSleep.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // ToggleButton flips its checked state before the click listener runs, so
                // isChecked is the new state: unchecked stores false and lets the screen turn off,
                // checked stores true and keeps it on.
                if (!tbSleep.isChecked()) {
                    AELUtil.setPreference(mContext, "sleep", false);
                    mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Toast.makeText(mContext, "Sleep Enabled", Toast.LENGTH_LONG).show();
                } else if (tbSleep.isChecked()) {
                    AELUtil.setPreference(mContext, "sleep", true);
                    mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Toast.makeText(mContext, "Sleep Disabled.", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Binds the camera-mode toggle and applies the stored mode's keep-screen-on flag at bind time.
     * The sleep toggle drives the same window flag, so camera mode off clears it only when the
     * stored sleep value is off.
     */
    private void doenablecameramode(View childView) {
        // All toggle rows use the rtlToggle id, but each row inflates its own layout, so this
        // finds the camera row's button.
        final ToggleButton tbCamera = (ToggleButton) childView.findViewById(R.id.rtlToggle);
        if (AELUtil.getPreference(mContext, "cameramode", false)) {
            tbCamera.setChecked(true);
            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            tbCamera.setChecked(false);
            if (!AELUtil.getPreference(mContext, "sleep", false))
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        tbCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turning off restores the normal reader: it clears the flag unless the sleep
                // setting keeps the screen on, rebuilds the render
                // view and releases the camera. notifyDataSetChanged brings groups 6 and 7 back.
                if (AELUtil.getPreference(mContext, "cameramode", false)) {
                    tbCamera.setChecked(false);
                    AELUtil.setPreference(mContext, "cameramode", false);
                    if (!AELUtil.getPreference(mContext, "sleep", false))
                        mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    mContext.initializeRenderWebView();
                    mContext.releaseCamera();
                    notifyDataSetChanged();
                } else {
                    // Turning on requires the camera feature and a back-facing camera; otherwise
                    // the toggle, already flipped by the click, is set back and a toast is shown.
                    if (isDeviceSupportCamera()) {
                        checkCamera = findFrontFacingCamera();
                        if (checkCamera) {
                            // cameramode is stored and the screen kept on before the dialog opens.
                            // The dialog cannot be dismissed without a button: Cancel stores false
                            // again and unchecks the toggle, while Agree confirms the mode.
                            AELUtil.setPreference(mContext, "cameramode", true);
                            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View view = inflater.inflate(R.layout.view_disclaimer, null);

                            new AlertDialog.Builder(mContext).setView(view).setCancelable(false)
                                    .setPositiveButton(mContext.getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            tbCamera.setChecked(true);
                                            AELUtil.setPreference(mContext, "cameramode", true);
                                            // Resetting TRANSITION to 0 makes group 7 tick None
                                            // once camera mode is on.
                                            AELUtil.setPreference(mContext, "TRANSITION", 0);
                                            mContext.enableCameraMode();
                                            // Rebuilds the rows so the themes and transition
                                            // headers turn blank.
                                            notifyDataSetChanged();
                                        }
                                    })
                                    .setNegativeButton(mContext.getResources().getString(R.string.bCancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            tbCamera.setChecked(false);
                                            AELUtil.setPreference(mContext, "cameramode", false);
                                        }
                                    }).show();
                        } else {
                            tbCamera.setChecked(false);
                            Toast.makeText(mContext, "Rear camera not available", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        tbCamera.setChecked(false);
                        Toast.makeText(mContext, "Rear camera not available", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });

    }

    private boolean isDeviceSupportCamera() {
        // True when the package manager reports FEATURE_CAMERA, which on Android denotes a
        // back-facing camera.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Scans camera ids in order and stops at the first whose facing is back; with zero cameras the
     * loop does not run and the result is false.
     */
    private boolean findFrontFacingCamera() {
        boolean cameraFound = false;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraFound = true;
                Log.d("Ael", "Camera found");
                break;
            }
        }
        return cameraFound;
    }

    /**
     * Same pattern as the RTL toggle, for the lektz_style flag: the stored value read at click
     * time decides the new state, and the toggle is set to match.
     */
    private void doLektzStyle(final ToggleButton tbRTL) {

        if (AELUtil.getPreference(mContext, "lektz_style", false)) {
            tbRTL.setChecked(true);
        } else {
            tbRTL.setChecked(false);
        }
        tbRTL.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (AELUtil.getPreference(mContext, "lektz_style", false)) {
                    tbRTL.setChecked(false);
                    AELUtil.setPreference(mContext, "lektz_style", false);
                    Toast.makeText(mContext, "Lektz Style Disabled", Toast.LENGTH_LONG).show();
                } else {
                    tbRTL.setChecked(true);
                    AELUtil.setPreference(mContext, "lektz_style", true);
                    Toast.makeText(mContext, "Lektz Style Enabled", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

}
