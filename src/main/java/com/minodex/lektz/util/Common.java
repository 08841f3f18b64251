/*
 * Holds app-wide state as public static fields that other classes read and write directly, plus
 * helpers for preferences, display and a recently-read table. setSyncDateTime saves the sync time
 * as Date.toString() text, and getSyncDateTime parses it back into a short label. The library
 * count and the language are likewise written to or read from preferences. storeRecentlyReadBook,
 * deleteRecentlyReadBook and getRecentlyReadBook each open their own database helper on the
 * RecentlyReadBook table and close the database when done. Nothing here synchronizes access to the
 * shared fields.
 */
package com.minodex.lektz.util;

import minodex.lektzlite.R;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.bean.StoreBean;
import com.minodex.lektz.bean.TocBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.fragment.MainStoreFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Common {
    public static String BOOK_ID = "bookid";
    public static String BOOK_NAME = "bookname";

    public static final int FROM_HOME = 0;
    public static final int FROM_CATEGORY = 1;
    public static final int FROM_SUBCATEGORY = 2;
    public static int USER_ID = 0;
    public static int positionMSF_int = 1;
    public static int localcurrentpageIndex = 1;
    /**
     * Three-letter month labels indexed by Date.getMonth(), which counts January as 0, so index 11
     * gives DEC.
     */
    private static String[] months = new String[]{
            "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT",
            "NOV", "DEC"
    };

    public static String[] login_maingroup = {"MyAccount", "Activation",
            "AddedBooks", "Library", "Store", "ViewType", "SortBy", "FileType", "FAQ", "Feedback", "About", "Logout"};
    public static String[] nologin_maingroup = {"Add Books",
            "Library", "ViewType", "SortBy", "FileType", "About"};
    /**
     * Starts null; nothing in this class assigns it.
     */
    public static BookType bookType;
    public static StoreBean selectedStore;
    public static boolean highFlag = false;
    public static String strFixedLayoutContentsPath = new String();
    public static String MATHJAX_SCRIPT = "<script type='text/x-mathjax-config'> MathJax.Hub.Queue(function () {  document.getElementById('hide_page').style.visibility = '';   });" +
            "</script><script type='text/javascript' src='file:///mnt/sdcard/mathjax/mathjax/MathJax.js?config=TeX-MML-AM_HTMLorMML'></script>";
    public static MainStoreFragment mainStoreFragment;
    public static BookDetailBean beanFromBook;
    public static boolean categories_Position_Boolean;
    public static boolean booleanBookStatus;
    public static boolean booleanBookDetail;
    public static boolean booleanStoreDetail;
    public static boolean booleanFreeBookDetail;
    public static boolean booleanFreeStoreDetail;
    public static boolean booleanNewStoreDetail;
    public static BookDetailBean bookDetailFragmentBean;
    public static BookDetailBean allReviewsBean;
    public static boolean BOOL_DBSTORE_CHANGE = false;
    public static boolean store_visible = false;
    public static boolean libraryItemClicked = false;
    public static String SearchText;
    public static int SearchPageNumber = 0;
    public static int SearchTxtXPos = 0;
    public static int SearchTxtYPos = 0;
    public static ArrayList<String> lektzFonts = new ArrayList<String>();
    public static String lang = "en";
    public static String assetpath = "file:///android_asset/";
    public static boolean containAudio = false;
    public static boolean containVideo = false;
    public static boolean containReadAloud = true;
    public static boolean haveMediaOverlay = false;
    public static ArrayList<Object> bookContents = new ArrayList<Object>();
    public static HashMap<String, String> mediaOverlayContents = new HashMap<String, String>();
    public static ArrayList<Object> tocContents = new ArrayList<Object>();
    public static ArrayList<TocBean> arrFixedLayoutTOC = new ArrayList<TocBean>();
    public static HashMap<String, String> hsmap = new HashMap<String, String>();
    public static ArrayList<String> arrayListItems = new ArrayList<String>();
    public static ArrayList<String> arrayListRenderingOrder = new ArrayList<String>();
    public static HashMap<String, String> parameter = new HashMap<String, String>();
    public static ArrayList<Object> arrayListDownloadedBooks = new ArrayList<Object>();
    public static ArrayList<String> DownloadIdList = new ArrayList<String>();
    public static int totalPageCount = 0;
    public static String download = "Download/";
    public static String basePath = "lektzlite_root/";
    public static String standardPath = "lektzlite_files/";
    public static String standardNodrmPath = "lektzlite_files/";
    public static String imagePath = "thumbnail_images";
    /**
     * Folder of the page thumbnails of the open book, ending in "/"; files are named page + ".png".
     */
    public static String thubnailFolderPath;
    public static String collectionBookId = "";
    public static String collectionOrderId = "";
    public static boolean isPdfLoading = false;
    public static boolean progressing = false;
    public static int pageWidth = 0;
    public static int PageHeight = 0;
    public static int CurrentPageIndex = 1;
    public static int downloadCount;
    public static int viewingPage;
    public static int CURRENT_API_LEVEL;
    public static int DownloadComplete = 0;
    public static String[] links;
    public static int widthOfHTMLFixedLayout;
    public static int heightOfHTMLFixedLayout;
    public static boolean downloading = false;
    public static ArrayList<TocBean> arrFixedLayoutTOC_arabic;
    public static String fixedlayoutTitle;
    public static int viewType = 0;

    static {
        // Set once when the class loads; Build.VERSION.SDK_INT is the API level of the running
        // device.
        CURRENT_API_LEVEL = Build.VERSION.SDK_INT;
    }

    /**
     * Stores the current time in Date.toString() form under SyncDateTime; getSyncDateTime parses
     * exactly that format, so the two must change together.
     */
    public static void setSyncDateTime(Context mContext) {
        AELUtil.setPreference(mContext, "SyncDateTime", new Date().toString());
    }

    /**
     * Adds the sideloaded-book count to the service-book count for the stored UserId preference (0
     * when unset) and saves the sum under LibraryTotalBookCount; for example, 3 and 5 store 8.
     */
    public static void libraryTotalBookCount(Context mContext) {
        ReaderDB readerDb = new ReaderDB();
        int sidloadBookCount = readerDb.getLibrarySideLoadBooksCount(mContext);
        int servicesBookCount = ReaderDB.getLibraryServiceBooksCount(mContext, AELUtil.getPreference(mContext, "UserId", 0));
        Log.i("", "COMMON 331 " + sidloadBookCount + " " + servicesBookCount);
        int totalCount = sidloadBookCount + servicesBookCount;
        AELUtil.setPreference(mContext, "LibraryTotalBookCount", totalCount);
    }

    /**
     * Builds the lastSynced text followed by a label such as "Today, 09:30 AM" or "MAR 3, 02:05
     * PM". With no stored value the default is the current time, so the label reads as today.
     */
    public static String getSyncDateTime(Context mContext) {
        String syncDate = AELUtil.getSharedPrefrenceValue(mContext, "SyncDateTime", new Date().toString());
        String syncDateValue = new String();
        // Parses with English day and month names, as Date.toString() writes them; a stored value
        // that does not parse falls back to the current time.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

        Date syncFileDate = null;
        try {
            syncFileDate = formatter.parse(syncDate);
        } catch (ParseException e) {
            e.printStackTrace();
            syncFileDate = new Date();
        }
        Date date = new Date();
        // Compares the day, month and year fields. A matching calendar day prints "Today";
        // otherwise it prints the month label and the unpadded day, for example MAR 3.
        if (date.getDate() == syncFileDate.getDate()
                && date.getMonth() == syncFileDate.getMonth()
                && date.getYear() == syncFileDate.getYear())
            syncDateValue = "Today, ";
        else
            syncDateValue = months[syncFileDate.getMonth()] + " "
                    + (syncFileDate.getDate()) + ", ";
        // Maps the 0–23 hour to a 12-hour clock: 0 gives 12 AM, 12 gives 12 PM and 13 gives 1 PM.
        int hours = syncFileDate.getHours() % 12;
        if (syncFileDate.getHours() == 12)
            hours = 12;
        if (hours == 0)
            hours = 12;
        String ampm;
        if (syncFileDate.getHours() >= 12)
            ampm = " PM";
        else
            ampm = " AM";
        // Hours and minutes below 10 get a leading zero, so 1:05 in the afternoon becomes 01:05
        // PM.
        syncDateValue += ((hours > 9) ? hours : "0" + hours) + ":";
        syncDateValue += ((syncFileDate.getMinutes() > 9) ? syncFileDate
                .getMinutes() : "0" + syncFileDate.getMinutes())
                + ampm;
        return mContext.getResources().getString(R.string.lastSynced) + " "
                + syncDateValue;
    }

    /**
     * Reads the lang preference (default en) and keeps it in the static lang field. It then
     * applies that language both as the JVM default locale and to this context's resources, so
     * strings loaded afterwards come in that language.
     */
    public static void setLanguage(Context mContext) {
        lang = AELUtil.getPreference(mContext, "lang", "en");
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration conf = new android.content.res.Configuration();
        conf.locale = myLocale;
        mContext.getResources().updateConfiguration(conf,
                mContext.getResources().getDisplayMetrics());
    }

    /**
     * Changes only this activity window's brightness; per Android, a value from 0 to 1 sets the
     * level and a negative value follows the system setting.
     */
    public static void changeBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Each call adds a new row even for a book already listed, so one file can have many rows;
     * getRecentlyReadBook keeps only the newest. There is no try block, so an exception while
     * opening the database reaches the caller.
     */
    public static void storeRecentlyReadBook(Context context, String fileName, String fileType) {
        DBHelper aelDb = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
        SQLiteDatabase db = aelDb.getWritableDatabase();

        ContentValues itemProperties = new ContentValues();
        itemProperties.put("file_Name", fileName);
        itemProperties.put("file_Type", fileType);
        // Wall-clock time in milliseconds; the value is stored as text.
        itemProperties.put("read_Date", "" + System.currentTimeMillis());

        db.insert("RecentlyReadBook", null, itemProperties);
        db.close();
    }

    /**
     * Removes every row with this exact file name; the name is bound as a parameter, so quotes in
     * it need no escaping.
     */
    public static void deleteRecentlyReadBook(Context context, String fileName) {
        DBHelper aelDb = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
        SQLiteDatabase db = aelDb.getWritableDatabase();

        String sqlQuery = "DELETE FROM RecentlyReadBook WHERE file_Name=?";
        db.execSQL(sqlQuery, new Object[]{fileName});
        db.close();
    }

    /**
     * Returns distinct file names in recency order. An empty table gives an empty list; on an
     * exception the trace is printed and the names read so far are returned.
     */
    public static ArrayList<String> getRecentlyReadBook(Context context) {
        ArrayList<String> itemsList = new ArrayList<String>();
        DBHelper aelDb = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
        SQLiteDatabase db = aelDb.getReadableDatabase();

        // Newest first, the stored time compared as a number; a repeated name keeps its first,
        // newest position. Column 0 is taken as the file name.
        String sqlQuery = "SELECT * FROM RecentlyReadBook ORDER BY CAST(read_Date AS INTEGER) DESC";
        try {
            Cursor cursor = db.rawQuery(sqlQuery, null);
            // moveToFirst runs only when rows exist, so the do-while never reads from an empty
            // cursor.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String fileName = cursor.getString(0);
                    if (!itemsList.contains(fileName)) {
                        itemsList.add(fileName);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemsList;
    }

    /**
     * Masks the size bits of screenLayout, so large and xlarge screens count as tablets while
     * small and normal ones do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public enum BookType {
        NORMAL_BOOK,

        /**
         * HTML Fixed Layout Book Type
         */
        FIXEDLAYOUT_HTML,

        FIXEDLAYOUT_SVG
    }
}
