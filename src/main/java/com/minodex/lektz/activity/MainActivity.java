/*
 * Runs the library screen of an e-book reader. It loads books from local SQLite tables into the
 * shared static list arrayLibraryBean, then filters, sorts and searches that list and shows it
 * through a list adapter and a grid adapter, at most one of them visible at a time. Most refreshes
 * go through sortLibraryList: it rebuilds the list with refreshBookList and sideLoadBooks, orders
 * it, drops time-bound books whose period has ended in expiryBookValidate, and rebuilds both
 * adapters in updateLibraryList. A side drawer menu, whose groups getMenuOptionType fills
 * differently for logged-in users and guests, stores choices in shared preferences that those
 * methods read back. Inner AsyncTask classes run sync, logout and the report of expired books off
 * the main thread; the first two reload or restart the screen when done.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.minodex.lektz.adapter.LibraryGridAdapter;
import com.minodex.lektz.adapter.LibraryListAdapter;
import com.minodex.lektz.adapter.MainSlideMenuAdapter;
import com.minodex.lektz.asyntask.DownloadAsyncTask;
import com.minodex.lektz.asyntask.GetBooksDataAsyncTask;
import com.minodex.lektz.asyntask.RedeemAsyncTask;
import com.minodex.lektz.asyntask.ServerTimeAsyncTask;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.external.NetworkStatus;
import com.minodex.lektz.extractor.AttributeValue;
import com.minodex.lektz.extractor.GetBookDetails;
import com.minodex.lektz.extractor.RandomNameGenerator;
import com.minodex.lektz.extractor.TitleFileFinder;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.service.UnzipService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.AddToList;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;
import com.minodex.lektz.util.ImageLoader;
import com.minodex.lektz.util.StoreDownloadInfo;
import com.minodex.lektz.util.Unzip;
import com.agimind.widget.SlideHolder;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"unchecked", "deprecation"})
public class MainActivity extends FragmentActivity {
    // Shared static book list whose elements are always cast to LibraryBean. The adapters,
    // RedeemAsyncTask and GetBooksDataAsyncTask all receive it. Several methods reassign the field
    // to a new list object instead of refilling it, so anything still holding an older reference
    // keeps the old contents until updateLibraryList builds adapters around the current object.
    public static ArrayList<Object> mcqlist_display = new ArrayList<Object>(), arrayLibraryBean = new ArrayList<>();
    GoogleApiClient mGoogleApiClient;
    // Static, set in initUI. onResume closes the menu list through it, and the menu icon opens or
    // closes the list.
    public static DrawerLayout mDrawerLayout;
    private EditText mBookSearch;
    private SlideHolder mSlideHolder;
    private ImageView ivSync, ivMenu, ivStore, ivSearch, ivBack;
    private ListView lvBookList;
    private GridView gvBookGrid;
    private TextView mShowingBooksCount, tvSyncInfo, mDownloadCount, mDownloadPercent,
            mNoBooksInfoTitle, mNoBooksInfoDesc;
    private RelativeLayout rlSearch, rlMain, mNoBooksInfo;
    private Button mMenu;
    private ProgressBar mDownloadProgress;
    // Becomes true when CancelDownloadProcess cancels a running download.
    // LogoutAsyncTask.onPostExecute skips dismissProcessDialog while it is true. No code in this
    // class sets it back to false.
    public boolean flag;
    private ProgressDialog progressDialog;
    private MainSlideMenuAdapter mSlideMenuAdapter;
    private LibraryListAdapter libraryListAdapter;
    private LibraryGridAdapter libraryGridAdapter;
    private ExpandableListView mMenuList;
    private DBHelper dbHelper;
    // True for 2000 ms after a first back press made outside the search field; a second press
    // within that window exits. onResume clears it.
    private boolean doubleBackToExitPressedOnce;
    // When true, LogoutAsyncTask also deletes book folders, per-book records, the user's book rows
    // and all download info. Both logout confirmations in this class set it to false just before
    // starting the task.
    public boolean deleteOnLogOut = false;
    public int bookCount;
    // Context used by expiredBookAsyncTask. The task's constructor writes this field and its
    // doInBackground reads it.
    private Context mContext;
    // Task started by startDownloadProcess. CancelDownloadProcess and LogoutAsyncTask test whether
    // it is RUNNING; it stays null until a download has been started.
    DownloadAsyncTask downloadAsyncTask;
    // Request body built by expiredBooksListMethod and read by
    // expiredBookAsyncTask.doInBackground. If a later build fails, the field keeps its earlier
    // value.
    private String jsonData;
    // Metadata of the bundled default book, filled by gettingDefaultBook and written into its
    // database row. Because these are fields, they keep their values between calls and stay null
    // when extraction never runs.
    String strAuthor;
    String strExtractedPath;
    String strExtractedThumbnailPath;
    String strTitle;

    /* Common method for giving dimension value in different screen */
    public static float dipToPixels(Context mContext, float dp) {
        // applyDimension with COMPLEX_UNIT_DIP multiplies dp by the display density, so 350 dp at
        // density 2.0 gives 700.0 px. Callers cast the float to int, which drops any fraction.
        Resources resources = mContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float fpp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, metrics);
        return fpp;
    }

    /* Adds the given number of days to a time in milliseconds */
    public static long convertTime(long time, int sum) {
        // Calendar adds whole calendar days in the default time zone. The wall-clock time stays
        // the same across month ends, year ends and daylight-saving changes. A sum of 0 returns
        // the time unchanged, and a negative sum moves back.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.add(Calendar.DAY_OF_YEAR, sum);
        return cal.getTimeInMillis();
    }

    /* Converting string to Calender */
    public static Calendar stringToCalendar(String date, TimeZone time) throws ParseException {
        // Only the leading year-month-day is read. parse(String) ignores trailing text, so a full
        // "yyyy-MM-dd HH:mm:ss" value yields midnight of that day in the given zone. Text whose
        // start does not match throws ParseException to the caller.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(time);
        Date dt = dateFormat.parse(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dt);
        return calendar;
    }

    // Accessors for the sync label and sync icon looked up in initUI; they return null before
    // initUI runs.
    public TextView getSyncInfo() {
        return tvSyncInfo;
    }

    public ImageView getivSyncInfo() {
        return ivSync;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything in this first try block is housekeeping. A failure there is only printed and
        // does not stop the screen from being built below.
        super.onCreate(savedInstanceState);
        try {
            Log.v("Create", "On create");
            Log.v("", "On "
                    + AELUtil.getPreference(getThis(), "UserId", 0));

            // Deletes each direct child of the basePath folder on external storage every time the
            // activity is created. File.delete removes only files and empty folders, so a
            // subfolder that still has content remains.
            File file = new File(
                    Environment.getExternalStorageDirectory() + "/"
                            + Common.basePath);

            if (file.isDirectory()) {
                String[] _children;
                _children = file.list();

                for (int i = 0; i < _children.length; i++) {
                    new File(file, _children[i]).delete();
                }
            }

            // Density times 160 gives the screen's dots per inch; density 2.0 logs 2.0 and 320.0.
            // Both values are only logged.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float dpi = metrics.density;
            float dpiToPixels = (metrics.density * 160f);
            AELUtil.log("DPI : " + dpi + " : " + dpiToPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This helper serves only gettingDefaultBook's inserts. The other database readers in this
        // class open their own DBHelper on each call.
        dbHelper = new DBHelper(this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);

        // The language is set before setContentView, so the layout inflates after the change. The
        // permission check only starts the request; the answer arrives later in
        // onRequestPermissionsResult, which also imports the default book.
        Common.setLanguage(this);
        isStoragePermissionGranted();

        setContentView(R.layout.activity_main);

        // From here on, an uncaught exception on any thread without its own handler goes to
        // ExceptionHandler, which is given this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // Animation style 0 turns off window animations. The soft keyboard stays hidden when the
        // screen opens, even though the search field sits in the action bar.
        getWindow().setWindowAnimations(0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // initUI must come first, because actionUI and getMenuOptionType both use the views and
        // the menu adapter it creates. getMenuOptionType then sets the group titles for the
        // current login state, which the group click handlers chosen in actionUI depend on.
        initUI();
        actionUI();

        getMenuOptionType();

        // The Google client that the logout's Google sign-out uses, connected and disconnected
        // with this activity.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, null)
                .addApi(Auth.GOOGLE_SIGN_IN_API, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build())
                .build();
    }

    // Imports the bundled sample book once. While the "default" flag in the "lektz" preferences is
    // false, it unzips the asset into a generated folder and reads author, title and cover path
    // from the package file named in META-INF/container.xml. It then inserts one downloadedbook
    // row and sets the flag, so later calls do nothing. Being private, it runs only from
    // onRequestPermissionsResult.
    private void gettingDefaultBook() {
        SharedPreferences prefer = this.getSharedPreferences("lektz", Context.MODE_PRIVATE);
        // there is only one default book
        String defaultBookNames[] = new String[]{
                "Lektz Interactive Book.epub",
        };

        // The flag defaults to false, so a fresh install imports the book on the first permission
        // result.
        boolean isFirst = prefer.getBoolean("default", false);
        if (!isFirst) {
            // The loop bound of 1 matches the single name in defaultBookNames; both must change
            // together.
            for (int i = 0; i < 1; i++) {
                Uri pBook = null;
                pBook = Uri.parse("file:///android_asset/books/" + defaultBookNames[i]);
                ContentValues values = new ContentValues();
                String strInfo = "";

                // RandomNameGenerator picks the extraction folder from the asset file name. If
                // that folder already exists, unzip and metadata reading are skipped, and the str
                // fields keep whatever they held, which is null on a first run.
                RandomNameGenerator randomNameGenerator = new RandomNameGenerator(this, new File(pBook.getPath()).getName());
                File tempDirectory = new File(randomNameGenerator.randomfilename());

                InputStream inputStream = null;
                try {
                    inputStream = this.getAssets().open("books/" + defaultBookNames[i]);

                    // Unzip receives the asset stream and the target folder. TitleFileFinder then
                    // reads container.xml inside that folder to locate the package file, whose
                    // path gets forward slashes before AttributeValue and GetBookDetails read it.
                    if (!tempDirectory.exists()) {
                        Unzip unzip = new Unzip(inputStream, tempDirectory
                                .toString());
                        TitleFileFinder finder = new TitleFileFinder(
                                tempDirectory.toString(), tempDirectory
                                + "/META-INF/container.xml");
                        // Backslashes become slashes so a path from a Windows-style entry still
                        // resolves on the device.
                        String OPFPath = finder.getOPF();
                        OPFPath = OPFPath.replace("\\", "/");
                        AttributeValue atrib = new AttributeValue(OPFPath);
                        GetBookDetails bookDetails = null;
                        bookDetails = new GetBookDetails(OPFPath);

                        // An empty author becomes "Unknown Author". An empty title falls back to
                        // the asset name without ".epub", so "Sample Book.epub" would give "Sample
                        // Book".
                        if (atrib.getAuthor().length() != 0) {
                            strAuthor = atrib.getAuthor();
                        } else {
                            strAuthor = "Unknown Author";
                        }

                        if (atrib.getTitle().length() != 0) {
                            strTitle = atrib.getTitle();
                        } else {
                            strTitle = new File(pBook.getPath()).getName().replace(
                                    ".epub", "");
                        }

                        // The extracted folder's path is stored so the reader can open the
                        // unpacked content without unzipping again.
                        strExtractedPath = tempDirectory.getPath();

                        // The cover path comes from the package file, with backslashes turned into
                        // forward slashes like the package path.
                        strExtractedThumbnailPath = atrib.getImagePath().replace(
                                "\\", "/");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // closeQuietly runs whether extraction finished or threw, so the asset stream
                    // is closed on both paths.
                    AELUtil.closeQuietly(inputStream);
                }

                // A usable title goes into the row as is. A null title, left null by an exception
                // before it was set, or a title equal to "Unknown" in any letter case, gets the
                // asset file name instead. Both branches otherwise store the same values.
                if (strTitle != null && !strTitle.equalsIgnoreCase("Unknown")) {
                    SQLiteDatabase db = null;
                    // Gets the data repository in write mode
                    db = dbHelper.getWritableDatabase();
                    // The "sideload_" prefix plus the current milliseconds is what sideLoadBooks
                    // matches to list the book. It also keeps expiryBookValidate from reporting
                    // the book to the server. book_path holds the path part of the asset URI,
                    // "/android_asset/books/" followed by the file name.
                    values.put("book_id", "sideload_" + new Date().getTime());
                    values.put("book_name",
                            strTitle);
                    values.put("book_path",
                            pBook.getPath());
                    values.put("book_author",
                            strAuthor);
                    values.put(
                            "book_thumbnail_path",
                            strExtractedThumbnailPath);
                    values.put("book_info",
                            strInfo);
                    values.put("book_type",
                            "epub");
                    values.put(
                            "extracted_path",
                            strExtractedPath);

                    // Insert the new row, returning the primary key value of
                    // the new row
                    db.insert("downloadedbook", null, values);
                    // The database opened for this insert is closed right away. insert reports a
                    // failed row by returning -1, not by throwing.
                    db.close();
                } else {

                    SQLiteDatabase db = null;
                    // Gets the data repository in write mode
                    db = dbHelper.getWritableDatabase();
                    values.put("book_id", "sideload_" + new Date().getTime());
                    values.put("book_name",
                            defaultBookNames[i]);
                    values.put("book_path",
                            pBook.getPath());
                    values.put("book_author",
                            strAuthor);
                    values.put(
                            "book_thumbnail_path",
                            strExtractedThumbnailPath);
                    values.put("book_info",
                            strInfo);
                    values.put("book_type",
                            "epub");
                    values.put(
                            "extracted_path",
                            strExtractedPath);

                    // Insert the new row, returning the primary key value of
                    // the new row
                    db.insert("downloadedbook", null, values);
                    db.close();
                }

                // The flag is set even when extraction failed, so the import is not tried again.
                // The count text becomes "1" directly followed by the books string, with no space
                // between them.
                prefer.edit().putBoolean("default", true).apply();
                Common.libraryTotalBookCount(getApplicationContext());
                mShowingBooksCount.setText("1" + getResources().getString(R.string.books));
            }
        }
    }

    @Override
    protected void onResume() {
        // Clearing the back-press flag here means a first press made before leaving the screen
        // never counts toward exiting.
        doubleBackToExitPressedOnce = false;
        NetworkStatus networkStatus = new NetworkStatus(getThis());
        networkStatus.getstatus();
        super.onResume();
        Log.v("Resume", "On Resume");
        Log.v("", "On "
                + AELUtil.getPreference(getThis(), "UserId", 0));

        // sortLibraryList reloads, sorts, removes expired books and rebuilds the adapters, so
        // every return to this screen shows current database contents. setNoBookViewVisibility
        // then picks the empty view, the list or the grid from the resulting size.
        sortLibraryList();

        setNoBookViewVisibility(arrayLibraryBean.size());

        // UnzipService is started on every resume. If the service is already running, startService
        // only delivers another start command to it.
        startService(new Intent(getBaseContext(), UnzipService.class));

        // The drawer is closed whenever the screen comes back, including after the file manager,
        // which is opened without finishing this activity.
        mDrawerLayout.closeDrawer(mMenuList);

        // Only a logged-in user, with UserId above 0, has the sync time refreshed here.
        if (AELUtil.getPreference(getThis(), "UserId", 0) > 0) {
            tvSyncInfo.setText(Common.getSyncDateTime(getThis()));
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, before onResume, so the stored original
        // brightness follows the latest system value.
        getSystemBrightness();
    }

    public boolean isStoragePermissionGranted() {
        // From API 23 the permission is checked at runtime. When it is missing, the request with
        // code 100 is shown and false is returned at once; the answer comes later through
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("", "Permission is granted");
                return true;
            } else {

                Log.v("", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("", "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 is the storage request made in isStoragePermissionGranted. An empty results
        // array, as from an interrupted request, counts as a refusal.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Got the storage permission ", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Unable to get storage permission ", Toast.LENGTH_SHORT).show();
                // The refusal dialog cannot be cancelled; its only button opens this app's system
                // settings page, built from the package name.
                new AlertDialog.Builder(this)
                        .setTitle("Permission")
                        .setMessage("This Application need storage permission to read books, Please grant permissions")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }).show();
            }
            // Runs after both outcomes, so the default book import is attempted even when storage
            // permission was refused.
            gettingDefaultBook();
        } else {
            // Any other request code shows the same settings dialog, but this one can be
            // cancelled.
            new AlertDialog.Builder(this)
                    .setTitle("Permission")
                    .setMessage("This Application need storage permission to read books, Please grant permissions")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }).show();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clears the image cache through a new ImageLoader bound to this activity.
        ImageLoader imageLoader = new ImageLoader(MainActivity.this);
        imageLoader.clearCache();
    }

    public void startDownloadProcess(Context mContext,
                                     BaseAdapter BookGridAdapter) {

        // Always downloads the first entry of Common.arrayListDownloadedBooks, so that list must
        // not be empty. THREAD_POOL_EXECUTOR lets the download run beside other AsyncTasks such as
        // sync or logout, instead of waiting behind them on the default serial executor.
        downloadAsyncTask = new DownloadAsyncTask(mContext, BookGridAdapter);
        downloadAsyncTask
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        Common.arrayListDownloadedBooks.get(0));
    }

    public void CancelDownloadProcess() {

        // Only a RUNNING task is cancelled. A pending or finished task is left alone, and flag
        // keeps its value. cancel(true) also interrupts the worker thread.
        if (downloadAsyncTask != null
                && downloadAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            downloadAsyncTask.cancel(true);

            flag = true;
        }
    }

    @Override
    public void onBackPressed() {
        // While the search field has focus, back closes the search bar and hides the keyboard.
        // Clearing the text fires the search watcher with an empty string, and that watcher calls
        // sortLibraryList to restore the full library.
        if (mBookSearch.hasFocus() == true) {
            Log.i("", "mBS focus");
            rlSearch.setVisibility(View.INVISIBLE);
            rlMain.setVisibility(View.VISIBLE);
            mBookSearch.setText("");
            AELUtil.hideSoftKeyboard(getThis());
        } else {
            // On a second press inside the window, a running download is cancelled, the activity
            // finishes and the process is killed. That ends every other component of the app
            // running in the same process.
            if (doubleBackToExitPressedOnce) {
                CancelDownloadProcess();
                this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Press twice to exit", Toast.LENGTH_SHORT).show();
            // The flag resets 2000 ms after the first press, so two presses farther apart only
            // show the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    // Accessors for views looked up in initUI; each returns null before initUI has run.
    public ProgressBar getPbDownload() {
        return mDownloadProgress;
    }

    public TextView getShowingBooksCount() {
        return mShowingBooksCount;
    }

    public TextView getDownloadCount() {
        return mDownloadCount;
    }

    public TextView getDownloadPercent() {
        return mDownloadPercent;
    }

    // A stored filter value of 0 or 1 starts the list afresh with sideloaded books before the
    // account books are added. Any other value keeps what the list already holds. The filter key
    // passed on is login_maingroup[7] when logged in and nologin_maingroup[4] for guests.
    private void refreshBookList(String strGroup) {
        if ((AELUtil.getSharedPrefrenceValue(getThis(), strGroup, 0) == 0)
                || (AELUtil.getSharedPrefrenceValue(getThis(), strGroup, 0) == 1)) {
            // Clearing here drops anything the caller left in the list, so sideloaded books are
            // not added twice.
            arrayLibraryBean.clear();

            if (AELUtil.getPreference(getThis(), "UserId", 0) > 0) {
                sideLoadBooks(Common.login_maingroup[7]);
            } else {
                sideLoadBooks(Common.nologin_maingroup[4]);
            }
        }
        // ReaderDB.getLibraryBooks receives the current list, which may be empty or may already
        // hold sideloaded books, and its result replaces the field.
        arrayLibraryBean = ReaderDB.getLibraryBooks(getThis(), arrayLibraryBean);
        Log.i("Entered Cloud Category", "" + strGroup + "xfxhxh" + AELUtil.getPreference(getThis(), strGroup, 0));
    }

    // Adds sideloaded books, meaning downloadedbook rows whose book_id contains "sideload", to
    // arrayLibraryBean as maps passed to AddToList.addToLibraryList. The stored value under
    // mainGroup filters them: 0 adds every such row, 1 only book_type "pdf", 2 only "epub", in any
    // letter case, and any other value adds none. Returns true when at least one sideloaded row
    // exists, even if the filter added nothing. It never clears the list itself; callers do that
    // when needed.
    public boolean sideLoadBooks(String mainGroup) {
        boolean available = false;
        // A separate helper with the same name and version as dbHelper opens the database for
        // reading just for this query.
        SQLiteDatabase db = new DBHelper(this, LektzDB.DB_NAME, null,
                LektzDB.DB_VERSION).getReadableDatabase();
        try {
            Cursor c = db
                    .rawQuery(
                            "SELECT * FROM downloadedbook",
                            null);
            // With no rows the loop is skipped and false is returned. moveToFirst before the
            // do-while makes sure the first row is processed.
            if (c.getCount() > 0) {

                String strBookId;
                c.moveToFirst();
                do {

                    String filetype = c
                            .getString(c
                                    .getColumnIndex("book_type"));

                    strBookId = c.getString(c
                            .getColumnIndex("book_id"));

                    // contains, not startsWith, so "sideload" anywhere in the id counts.
                    if (strBookId.contains("sideload")) {
                        available = true;
                        // The filter value is read again for every row. Category and Description
                        // are always empty for these books, and ThumbnailUrl holds a local file
                        // path here.
                        if (AELUtil.getSharedPrefrenceValue(getThis(), mainGroup, 0) == 0) {
                            HashMap<String, Object> book = new HashMap<String, Object>();

                            book.put("Book_id", c.getString(c
                                    .getColumnIndex("book_id")));
                            book.put("Author", c.getString(c
                                    .getColumnIndex("book_author")));
                            book.put("Category",
                                    "");
                            book.put("title",
                                    c.getString(c
                                            .getColumnIndex("book_name")));
                            book.put("Description", "");
                            book.put(
                                    "ThumbnailUrl",
                                    c.getString(c
                                            .getColumnIndex("book_thumbnail_path")));
                            book.put("FilePath",
                                    c.getString(c
                                            .getColumnIndex("book_path")));
                            book.put("FileType", c.getString(c
                                    .getColumnIndex("book_type")));

                            AddToList.addToLibraryList(book, arrayLibraryBean);

                        } else if (AELUtil.getSharedPrefrenceValue(getThis(), mainGroup, 0) == 1) {
                            if (filetype.equalsIgnoreCase("pdf")) {
                                HashMap<String, Object> book = new HashMap<String, Object>();

                                book.put("Book_id", c.getString(c
                                        .getColumnIndex("book_id")));
                                book.put("Author", c.getString(c
                                        .getColumnIndex("book_author")));
                                book.put("Category",
                                        "");
                                book.put(
                                        "title",
                                        c.getString(c
                                                .getColumnIndex("book_name")));
                                book.put("Description", "");
                                book.put(
                                        "ThumbnailUrl",
                                        c.getString(c
                                                .getColumnIndex("book_thumbnail_path")));
                                book.put("FilePath",
                                        c.getString(c
                                                .getColumnIndex("book_path")));
                                book.put("FileType",
                                        c.getString(c
                                                .getColumnIndex("book_type")));

                                AddToList.addToLibraryList(book, arrayLibraryBean);

                            }
                        } else if (AELUtil.getSharedPrefrenceValue(getThis(), mainGroup, 0) == 2) {
                            if (filetype.equalsIgnoreCase("epub")) {
                                HashMap<String, Object> book = new HashMap<String, Object>();

                                book.put("Book_id", c.getString(c
                                        .getColumnIndex("book_id")));
                                book.put("Author", c.getString(c
                                        .getColumnIndex("book_author")));
                                book.put("Category",
                                        "");
                                book.put(
                                        "title",
                                        c.getString(c
                                                .getColumnIndex("book_name")));
                                book.put("Description", "");
                                book.put(
                                        "ThumbnailUrl",
                                        c.getString(c
                                                .getColumnIndex("book_thumbnail_path")));
                                book.put("FilePath",
                                        c.getString(c
                                                .getColumnIndex("book_path")));
                                book.put("FileType",
                                        c.getString(c
                                                .getColumnIndex("book_type")));

                                AddToList.addToLibraryList(book, arrayLibraryBean);

                            }
                        }
                    }

                } while (c.moveToNext());
            }
            c.close();
            db.close();
        } catch (Exception e) {
            // A failure partway through keeps the books already added and returns the flag as far
            // as it got.
            e.printStackTrace();
        }

        return available;

    }

    // Map holding one expired book's ids. expiryBookValidate replaces it at the start of each
    // iteration and adds it to expiredIdList.
    HashMap<String, Object> hs = new HashMap<String, Object>();

    // Expired account books, each a map with "bookid" and "orderid", that expiredBooksListMethod
    // turns into the request JSON.
    ArrayList<HashMap<String, Object>> expiredIdList = new ArrayList<HashMap<String, Object>>();

    // Wraps arrayLibraryBean in new list and grid adapters, updates the count line, and returns
    // the number of books shown. The count reads "N books" when N equals the stored
    // LibraryTotalBookCount, and "N / T books" otherwise; for example, 3 shown against a stored 10
    // gives "3 / 10 books". The line is blank for an empty list.
    public int updateLibraryList() {

        AELUtil.log("The ArrayLibraryBeanSize Value" + arrayLibraryBean.size());
        // New adapter objects are built on every call, so they always wrap the list object the
        // field currently points to, even after a reassignment.
        libraryListAdapter = new LibraryListAdapter(this, arrayLibraryBean);
        lvBookList.setAdapter(libraryListAdapter);
        libraryListAdapter.notifyDataSetChanged();

        libraryGridAdapter = new LibraryGridAdapter(this, arrayLibraryBean);
        libraryGridAdapter.notifyDataSetChanged();
        gvBookGrid.setAdapter(libraryGridAdapter);

        if (arrayLibraryBean.size() > 0) {

            int val = AELUtil.getPreference(getThis(), "LibraryTotalBookCount", 0);
            Log.d("", "MA val" + val);

            if (val == arrayLibraryBean.size()) {
                mShowingBooksCount.setText(arrayLibraryBean.size() + " " + getResources().getString(R.string.books));
            } else {
                mShowingBooksCount.setText(arrayLibraryBean.size() + " / " + val + " " + getResources().getString(R.string.books));
            }
        } else {
            mShowingBooksCount.setText("");
        }

        return arrayLibraryBean.size();
    }

    // Working values for expiryBookValidate and expiryDateTimeCalculation, kept as fields.
    // final_serverdate, expiry_datebook and date_final are not reset, so they carry over from one
    // book, and from one call, to the next.
    private String startTimeBoundDate, timeBoundValue, timeBoundBookName, date_final;
    private Date date_serverdate;
    private String final_serverdate, expiry_datebook = null;

    // Walks arrayLibraryBean and removes every time-bound book whose period has ended. For each
    // one it deletes the files and local records, and for account books it also lists the name and
    // queues the ids for the server. The reference time is the last serverdate row when a stored
    // value exists and the device is connected; otherwise it is the device's date. It ends by
    // sending the queued ids when the server is reachable and showing a dialog of expired titles.
    public void expiryBookValidate() {
        NetworkStatus networkStatus = new NetworkStatus(getThis());

        // The adapter collects the names of expired account books and supplies the rows of the
        // dialog shown at the end.
        ArrayAdapter<String> itemsAdapter;
        itemsAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.select_dialog_item);

        // ServerTimeAsyncTask starts only when online, and this method does not wait for it before
        // reading the serverdate table below.
        if (networkStatus.getstatus()) {
            new ServerTimeAsyncTask(getThis()).execute();
        }

        // An explicit Iterator is used because expired books are taken out with bean.remove()
        // during the walk. Removing through the list itself would break the iteration.
        for (Iterator<Object> bean = arrayLibraryBean.iterator(); bean.hasNext(); ) {
            hs = new HashMap<String, Object>();
            // The start date and bound are reset for each book, so a book with no user_books row
            // is not judged by the previous book's values.
            startTimeBoundDate = timeBoundValue = null;

            LibraryBean libraryBean = (LibraryBean) bean.next();

            Log.d("", "EB BookID : " + libraryBean.getBookid());
            Log.d("", "EB BookName : " + libraryBean.getBookName());
            AELUtil.log("bean.getFileType()" + libraryBean.getFileType());
            try {
                // Opens the named database at version 6 through a new DBHelper for each book. It
                // looks for the row matching this book and the current user id; if several rows
                // match, the loop leaves the last row's values.
                SQLiteDatabase db = new DBHelper(this, "AELLektz", null,
                        6).getReadableDatabase();

                AELUtil.log("Book Id in Update Library List " + libraryBean.getBookid());

                String user_info = "SELECT * FROM user_books WHERE book_id=? AND user_id=?";

                Cursor c = db.rawQuery(user_info, new String[]{"" + libraryBean.getBookid(),
                        "" + AELUtil.getPreference(getThis(), "UserId", 0)});
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        startTimeBoundDate = c.getString(c.getColumnIndex("book_timebound_startdate"));
                        timeBoundValue = c.getString(c.getColumnIndex("book_time_bound"));
                        timeBoundBookName = c.getString(3);
                        AELUtil.log("eb Time Bound while query from database" + startTimeBoundDate + " ----- " + timeBoundValue + " " + timeBoundBookName);
                    } while (c.moveToNext());
                }
                c.close();
                db.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty or null start date becomes the text "null", which the next check treats as
            // having no time bound.
            String expiry_date = TextUtils.isEmpty(startTimeBoundDate) ? "null" : startTimeBoundDate;

            AELUtil.log("EB The Expiry Date & timeboundvalue " + expiry_date + " ------ " + timeBoundValue + " " + timeBoundBookName);

            SQLiteDatabase db = null;
            // Only books with both a start date and a bound other than "0" are checked; a bound of
            // "0" keeps the book indefinitely here.
            if (!expiry_date.equals("null") && timeBoundValue != null) {
                if (!timeBoundValue.equals("0")) {
                    // expiry_datebook is the start date plus the bound in days, formatted
                    // "yyyy-MM-dd HH:mm:ss"; expiryDateTimeCalculation shows a traced value.
                    expiry_datebook = expiryDateTimeCalculation(expiry_date, timeBoundValue);

                    if (expiry_datebook != null) {
                        AELUtil.log("The Expiry date Comes here " + expiry_datebook);
                        try {

                            String select_today_date_query = null;
                            db = new DBHelper(this, "AELLektz", null, 6).getReadableDatabase();

                            select_today_date_query = "SELECT * FROM serverdate";

                            Cursor c = db.rawQuery(select_today_date_query, null);
                            Log.i("Count Value", "Count Value " + c.getCount());
                            // The last row the query returns is used, and its column 0 must be a
                            // "yyyy-MM-dd HH:mm:ss" value for the parse below. With no rows,
                            // final_serverdate keeps its earlier value, which may be null.
                            if (c.getCount() > 0) {
                                c.moveToLast();
                                final_serverdate = c.getString(0);
                            }
                            c.close();
                            db.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // One formatter parses both the expiry and the server date, so both
                            // must use the full pattern and are read in the device's time zone.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = formatter.parse(expiry_datebook);
                            // The connection is checked directly through ConnectivityManager. With
                            // no connected network, the device clock is used even when a server
                            // date is stored.
                            NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                            if (final_serverdate != null && info != null && info.isConnected()) {
                                date_serverdate = formatter.parse(final_serverdate);
                                Log.v("The Date Online ", "EB Date Online " + date_serverdate);
                            } else {
                                // Offline, the device's local time is formatted, and then only its
                                // "yyyy-MM-dd" part is parsed as midnight in GMT+10. The
                                // comparison therefore uses the start of the local date as seen in
                                // that zone, not the current time of day.
                                String gmtTime = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
                                AELUtil.log("The Date Local" + gmtTime);
                                Calendar calDate = stringToCalendar(gmtTime, TimeZone.getTimeZone("GMT+0"));
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                sdf.setTimeZone(TimeZone.getTimeZone("GMT+10"));
                                Log.i("The Date Offline", "" + sdf.parse(gmtTime));
                                date_serverdate = sdf.parse(gmtTime);
                                Log.i("The Date Offline", date_serverdate + "");

                            }
                            AELUtil.log("The Expiry Date" + date);
                            System.out.println(formatter.format(date));
                            System.out.println(formatter.format(date_serverdate));
                            // expiry_date holds the start date here, so a stored start of exactly
                            // "0000-00-00" skips removal.
                            if (!expiry_date.equals("0000-00-00")) {
                                // compareTo above 0 means the reference time is later than the
                                // expiry instant; when the two are equal, the book stays.
                                if (date_serverdate.compareTo(date) > 0) {
                                    // FileType "unknown" marks a collection. The loop runs once
                                    // for each member returned by ReaderDB.getCollectionBooks.
                                    // Only the user_books delete uses the member's id; every other
                                    // step uses the collection's id with the user id appended. The
                                    // collection's name and ids are added once per member.
                                    if (libraryBean.getFileType().equals("unknown")) {
                                        ArrayList<Object> arr_coll = new ArrayList<>();
                                        AELUtil.log("Test Collection");
                                        ReaderDB.getCollectionBooks(getThis(), arr_coll, AELUtil.getPreference(getThis(), "UserId", 0) + "", libraryBean.getCollectionBookId());
                                        db = new DBHelper(getThis(), "AELLektz", null,
                                                6).getReadableDatabase();

                                        for (Iterator<Object> it = arr_coll.iterator(); it.hasNext(); ) {
                                            LibraryBean bean1 = (LibraryBean) it.next();
                                            // Local records for an account book are keyed by its
                                            // id followed by the user id.
                                            String bookId = libraryBean.getBookid() + AELUtil.getPreference(getThis(), "UserId", 0);
                                            String colbookId = bean1.getBookid();

                                            ReaderDB readerDB = new ReaderDB();
                                            String extractedPath = readerDB.getExtractedPath(getThis(), bookId);

                                            File fileDir = new File(extractedPath);
                                            AELUtil.deleteAll(fileDir);

                                            // downloadedbook rows are matched on the id with the
                                            // user suffix, while user_books rows are matched on
                                            // the plain book id.
                                            db.delete("downloadedbook",
                                                    "book_id=?", new String[]{bookId});

                                            db.delete("user_books",
                                                    "book_id=?", new String[]{"" + colbookId});

                                            // Download info, page counts and the other ReaderDB
                                            // records are removed under the same suffixed key as
                                            // the folder.
                                            StoreDownloadInfo.deleteDownloadInfo(bookId + "",
                                                    getThis());

                                            readerDB.DeleteTotalPageCount(getThis(), bookId);

                                            readerDB.DeleteDB(getThis(), bookId);
                                            readerDB.DeleteBook(getThis(), bookId, libraryBean.getBookid());

                                            // Sideloaded books are deleted locally but neither
                                            // listed nor sent to the server. Account books go into
                                            // both the dialog list and expiredIdList.
                                            if (!libraryBean.getBookid().contains("sideload")) {
                                                itemsAdapter.add(libraryBean.getBookName());

                                                hs.put("bookid", libraryBean.getBookid());
                                                hs.put("orderid", libraryBean.getOrderId());
                                                expiredIdList.add(hs);
                                            }

                                            readerDB.DeleteBookConfirm(getThis(), libraryBean.getBookid(), libraryBean.getBooktimeboundStartDate());
                                        }
                                    } else {
                                        AELUtil.log("Test Normal Books");
                                        db = new DBHelper(getThis(), "AELLektz", null,
                                                6).getReadableDatabase();

                                        // The key is the book id followed by the user id, so book
                                        // "b12" for user 7 gives "b127". The plain id is used for
                                        // the user_books delete.
                                        String bookId = libraryBean.getBookid() + AELUtil.getPreference(getThis(), "UserId", 0);
                                        String colbookId = libraryBean.getBookid();

                                        ReaderDB readerDB = new ReaderDB();
                                        String extractedPath = readerDB.getExtractedPath(getThis(), bookId);

                                        File fileDir = new File(extractedPath);
                                        AELUtil.deleteAll(fileDir);

                                        db.delete("downloadedbook",
                                                "book_id=?", new String[]{bookId});

                                        db.delete("user_books",
                                                "book_id=?", new String[]{"" + colbookId});

                                        StoreDownloadInfo.deleteDownloadInfo(bookId + "",
                                                getThis());

                                        readerDB.DeleteTotalPageCount(getThis(), bookId);

                                        readerDB.DeleteDB(getThis(), bookId);
                                        readerDB.DeleteBook(getThis(), bookId, libraryBean.getBookid());

                                        if (!libraryBean.getBookid().contains("sideload")) {
                                            itemsAdapter.add(libraryBean.getBookName());

                                            hs.put("bookid", libraryBean.getBookid());
                                            hs.put("orderid", libraryBean.getOrderId());
                                            expiredIdList.add(hs);
                                        }

                                        readerDB.DeleteBookConfirm(getThis(), libraryBean.getBookid(), libraryBean.getBooktimeboundStartDate());

                                    }
                                    System.out.println("How to get here?");
                                    // The expired book leaves arrayLibraryBean through the
                                    // iterator, after either branch has finished its deletes.
                                    bean.remove();
                                } else {
                                    System.out.println("Date1 is after Date2");
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // After each time-bound book is checked, the total is recounted and the
                        // count line refreshed, using the same "N books" or "N / T books" rule as
                        // updateLibraryList.
                        Common.libraryTotalBookCount(getApplicationContext());

                        if (arrayLibraryBean.size() > 0) {

                            int val = AELUtil.getPreference(getThis(), "LibraryTotalBookCount", 0);
                            if (val == arrayLibraryBean.size()) {
                                mShowingBooksCount.setText(arrayLibraryBean.size() + " " + getResources().getString(R.string.books));
                            } else {
                                mShowingBooksCount.setText(arrayLibraryBean.size() + " / " + val + " " + getResources().getString(R.string.books));
                            }
                        } else {
                            mShowingBooksCount.setText("");
                        }
                    }
                }
            }
        }

        // The dialog appears only when at least one account book expired during this call. The
        // server report additionally needs a network and an active server; the dialog shows either
        // way.
        if (itemsAdapter.getCount() > 0) {

            if (AELUtil.isNetworkAvailable(this) && AELUtil.isServerActive()) {
                expiredBooksListMethod(expiredIdList);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setTitle("The following books are expired : ");
            // Not cancelable, so only the OK button closes it.
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            // The adapter supplies the dialog's rows; passing a null listener attaches no action
            // of this class to them.
            builder.setAdapter(itemsAdapter, null);

            builder.show();
        }
    }

    // Returns the start date plus timeBound days as "yyyy-MM-dd HH:mm:ss" in the device's zone. A
    // start at 10:15:00 on some day with a bound of "30" gives 10:15:00 thirty calendar days
    // later. A start that does not match the full pattern, including one with no time part, is
    // printed, and the method returns whatever date_final held before, or null on the first call.
    // A non-numeric bound throws NumberFormatException to the caller.
    public String expiryDateTimeCalculation(String date, String timeBound) {
        Date date_formatted = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date_formatted = formatter.parse(date);
            Log.v("", "EB Date: " + date_formatted);
            Log.v("", "EB dd-MM-yyyy HH:mm:ss format is: " + formatter.format(date_formatted));

            Calendar c = Calendar.getInstance();
            long valu = date_formatted.getTime();
            // parseInt accepts a leading sign, so "-2" moves the date back two days.
            int days = Integer.parseInt(timeBound);
            long time = convertTime(valu, days);
            Log.v("TimeTest", "EB time: " + time);
            Date date2 = new Date(time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.i("Time Format Test ", "EB time format " + sdf.format(date2));
            // The result is stored in the field date_final, and that field is what the method
            // returns.
            date_final = sdf.format(date2);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date_final;
    }

    // Builds the request body {"IdInfo":[...]} with one object per expiredIdList entry, holding
    // "Id", "orderId", the numeric "userId" and the device's "macId". It stores the body in
    // jsonData and starts expiredBookAsyncTask. If building fails, jsonData keeps its earlier
    // value and the task still starts.
    private void expiredBooksListMethod(ArrayList<HashMap<String, Object>> expiredIdList) {
        try {
            JSONArray jArrayExpiredBooks = new JSONArray();
            JSONObject mainJson = new JSONObject();
            Log.i("", "MA 997 " + expiredIdList.size());
            for (int i = 0; i < expiredIdList.size(); i++) {
                JSONObject chalObj = new JSONObject();

                chalObj.put("Id", expiredIdList.get(i).get("bookid"));
                chalObj.put("orderId", expiredIdList.get(i).get("orderid"));
                // userId is written as a number, while Id and orderId keep whatever type the bean
                // returned.
                chalObj.put("userId", AELUtil.getPreference(MainActivity.this, "UserId", 0));
                chalObj.put("macId", AELUtil.getMacAddress(MainActivity.this));

                Log.i("", "MA 1030 " + i);
                Log.i("", "MA 1031 " + chalObj.toString());
                jArrayExpiredBooks.put(chalObj);
            }

            Log.i("", "MA 1034 " + jArrayExpiredBooks.toString());
            mainJson.put("IdInfo", jArrayExpiredBooks);

            Log.i("", "MA 1036 " + mainJson.toString());

            jsonData = mainJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        new expiredBookAsyncTask(mContext, jsonData).execute();

    }

    // Creates the empty book list, installs the custom action bar layout, and looks up every view
    // the other methods use. The list starts visible and the grid hidden. The grid gets 8 columns
    // in landscape and 5 in portrait on a device Common.isTablet accepts, and 5 or 3 otherwise.
    private void initUI() {

        arrayLibraryBean = new ArrayList<>();

        // getActionBar returns null without an action bar in the theme. Hiding the home icon and
        // title leaves only the custom view.
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater
                .inflate(R.layout.actionbar_main, null, false);
        getActionBar().setCustomView(mCustomView);
        getActionBar().setDisplayShowCustomEnabled(true);

        mSlideMenuAdapter = new MainSlideMenuAdapter(this);
        lvBookList = (ListView) findViewById(R.id.lvBookList);
        gvBookGrid = (GridView) findViewById(R.id.gvBookGrid);
        mShowingBooksCount = (TextView) findViewById(R.id.tvShowingBooksCount);
        mNoBooksInfo = (RelativeLayout) findViewById(R.id.no_book_view);
        mNoBooksInfoTitle = (TextView) findViewById(R.id.no_book_view_title);
        mNoBooksInfoDesc = (TextView) findViewById(R.id.no_book_view_desc);
        mDownloadCount = (TextView) findViewById(R.id.tvDownloadCount);
        mDownloadPercent = (TextView) findViewById(R.id.tvDownloadPercent);
        mDownloadProgress = (ProgressBar) findViewById(R.id.pbDownloadProgress);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mMenuList = (ExpandableListView) findViewById(R.id.elvMenuList);
        // The menu adapter is attached before getMenuOptionType fills its group titles. A null
        // group indicator removes the default expand arrow.
        mMenuList.setAdapter(mSlideMenuAdapter);
        mMenuList.setGroupIndicator(null);
        mMenuList.setDividerHeight(2);
        // ivSync and tvSyncInfo come from the content layout. The menu, back, search and store
        // icons, the search field, and the rlMain and rlSearch bars come from the inflated action
        // bar view.
        ivSync = (ImageView) findViewById(R.id.ivSync);
        ivMenu = (ImageView) mCustomView.findViewById(R.id.ivMenu);
        ivBack = (ImageView) mCustomView.findViewById(R.id.ivBack);
        ivSearch = (ImageView) mCustomView.findViewById(R.id.ivSearch);
        ivStore = (ImageView) mCustomView.findViewById(R.id.ivStore);
        tvSyncInfo = (TextView) findViewById(R.id.tvSyncInfo);
        mBookSearch = (EditText) mCustomView.findViewById(R.id.etSearch);
        rlMain = (RelativeLayout) mCustomView.findViewById(R.id.rlMain);
        rlSearch = (RelativeLayout) mCustomView.findViewById(R.id.rlSearch);

        // These starting visibilities are later replaced by setNoBookViewVisibility according to
        // the stored view type.
        lvBookList.setVisibility(View.VISIBLE);
        gvBookGrid.setVisibility(View.INVISIBLE);

        if (Common.isTablet(getThis())) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                gvBookGrid.setNumColumns(8);

            } else {
                gvBookGrid.setNumColumns(5);
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                gvBookGrid.setNumColumns(5);
            } else {
                gvBookGrid.setNumColumns(3);
            }
        }
    }

    // With size 0, shows the empty-library view and hides both list and grid. Its title depends on
    // the stored library choice first and the file-type choice second. Otherwise, hides that view
    // and shows the list or the grid by the stored view type, 0 for list and 1 for grid. When no
    // stored value matches, the texts and visibilities are left as they were.
    public void setNoBookViewVisibility(int size) {
        Log.i("It Comes here setnobook", "Visible&Invisible");
        if (size == 0) {
            mNoBooksInfo.setVisibility(View.VISIBLE);

            // Logged-in order: library choice 1 gives the no-local-books text and 4 the
            // no-downloads text. Otherwise file type 0, 1 or 2 picks one of three titles, each
            // with the same description.
            if (AELUtil.getPreference(getThis(), "UserId", 0) > 0) {
                if (AELUtil.getSharedPrefrenceValue(getThis(), Common.login_maingroup[3], 0) == 1) {
                    String res_Title = getResources().getString(R.string.nolocalbooksinlibrary);
                    mNoBooksInfoTitle.setText(res_Title);
                    mNoBooksInfoDesc.setText(getResources().getString(R.string.nobooksinlibrary4));
                } else if (AELUtil.getSharedPrefrenceValue(getThis(), Common.login_maingroup[3], 0) == 4) {
                    String res_Title = getResources().getString(R.string.nodownloadedBooks);
                    mNoBooksInfoTitle.setText(res_Title);
                    mNoBooksInfoDesc.setText(getResources().getString(R.string.nodownloadedBooks1));
                } else if (AELUtil.getSharedPrefrenceValue(getThis(), Common.login_maingroup[7], 0) == 0) {
                    String res_Title = getResources().getString(R.string.nobooksinlibrary1);
                    mNoBooksInfoTitle.setText(res_Title);
                    mNoBooksInfoDesc.setText(getResources().getString(R.string.nobooksinlibrary4));
                } else if (AELUtil.getSharedPrefrenceValue(getThis(), Common.login_maingroup[7], 0) == 1) {
                    String res_Title = getResources().getString(R.string.nobooksinlibrary2);
                    mNoBooksInfoTitle.setText(res_Title);
                    mNoBooksInfoDesc.setText(getResources().getString(R.string.nobooksinlibrary4));
                } else if (AELUtil.getSharedPrefrenceValue(getThis(), Common.login_maingroup[7], 0) == 2) {
                    String res_Title = getResources().getString(R.string.nobooksinlibrary3);
                    mNoBooksInfoTitle.setText(res_Title);
                    mNoBooksInfoDesc.setText(getResources().getString(R.string.nobooksinlibrary4));
                }
            } else {
                // Guests have no downloaded-books case. Library choice 1 under
                // nologin_maingroup[1] comes first, then the file type under nologin_maingroup[4].
                if (AELUtil.getSharedPrefrenceValue(getThis(), Common.nologin_maingroup[1], 0) == 1) {
                    String res_Title = getResources().getString(R.string.nolocalbooksinlibrary);
                    mNoBooksInfoTitle.setText(res_Title);
                    mNoBooksInfoDesc.setText(getResources().getString(R.string.nobooksinlibrary4));
                } else if (AELUtil.getSharedPrefrenceValue(getThis(), Common.nologin_maingroup[4], 0) == 0) {
                    String res_Title = getResources().getString(R.string.nobooksinlibrary1);
                    mNoBooksInfoTitle.setText(res_Title);
                    mNoBooksInfoDesc.setText(getResources().getString(R.string.nobooksinlibrary4));
                } else if (AELUtil.getSharedPrefrenceValue(getThis(), Common.nologin_maingroup[4], 0) == 1) {
                    String res_Title = getResources().getString(R.string.nobooksinlibrary2);
                    mNoBooksInfoTitle.setText(res_Title);
                    mNoBooksInfoDesc.setText(getResources().getString(R.string.nobooksinlibrary4));
                } else if (AELUtil.getSharedPrefrenceValue(getThis(), Common.nologin_maingroup[4], 0) == 2) {
                    String res_Title = getResources().getString(R.string.nobooksinlibrary3);
                    mNoBooksInfoTitle.setText(res_Title);
                    mNoBooksInfoDesc.setText(getResources().getString(R.string.nobooksinlibrary4));
                }
            }
            // Both views are hidden together so only the empty view remains.
            lvBookList.setVisibility(View.INVISIBLE);
            gvBookGrid.setVisibility(View.INVISIBLE);
        } else {
            // The search field is made visible whenever there are books; the empty branch leaves
            // it as it was.
            mNoBooksInfo.setVisibility(View.INVISIBLE);
            mBookSearch.setVisibility(View.VISIBLE);
            if (AELUtil.getPreference(getThis(), "UserId", 0) > 0) {
                // With view type 0, this branch first sets the hidden empty-view texts by the same
                // rules as above and then shows the list. A stored 1 goes to the grid branch
                // below.
                if (AELUtil.getSharedPrefrenceValue(getThis(), Common.login_maingroup[5], 0) == 0) {
                    if (AELUtil.getPreference(getThis(), "UserId", 0) > 0) {
                        if (AELUtil.getSharedPrefrenceValue(MainActivity.this, Common.login_maingroup[3], 0) == 1) {
                            String res_Title = getResources().getString(R.string.nolocalbooksinlibrary);
                            mNoBooksInfoTitle.setText(res_Title);
                            mNoBooksInfoDesc.setText(getResources().getString(R.string.nobooksinlibrary4));
                        } else if (AELUtil.getSharedPrefrenceValue(MainActivity.this, Common.login_maingroup[3], 0) == 4) {
                            String res_Title = getResources().getString(R.string.nodownloadedBooks);
                            mNoBooksInfoTitle.setText(res_Title);
                            mNoBooksInfoDesc.setText(getResources().getString(R.string.nodownloadedBooks1));
                        } else if (AELUtil.getSharedPrefrenceValue(MainActivity.this, Common.login_maingroup[7], 0) == 0) {
                            String res_Title = getResources().getString(R.string.nobooksinlibrary1);
                            mNoBooksInfoTitle.setText(res_Title);
                            mNoBooksInfoDesc.setText(getResources().getString(R.string.nobooksinlibrary4));
                        } else if (AELUtil.getSharedPrefrenceValue(MainActivity.this, Common.login_maingroup[7], 0) == 1) {
                            String res_Title = getResources().getString(R.string.nobooksinlibrary2);
                            mNoBooksInfoTitle.setText(res_Title);
                            mNoBooksInfoDesc.setText(getResources().getString(R.string.nobooksinlibrary4));
                        } else if (AELUtil.getSharedPrefrenceValue(MainActivity.this, Common.login_maingroup[7], 0) == 2) {
                            String res_Title = getResources().getString(R.string.nobooksinlibrary3);
                            mNoBooksInfoTitle.setText(res_Title);
                            mNoBooksInfoDesc.setText(getResources().getString(R.string.nobooksinlibrary4));
                        }
                    } else {
                        if (AELUtil.getSharedPrefrenceValue(MainActivity.this, Common.nologin_maingroup[2], 0) == 1) {
                            String res_Title = getResources().getString(R.string.nolocalbooksinlibrary);
                            mNoBooksInfoTitle.setText(res_Title);
                            mNoBooksInfoDesc.setText(getResources().getString(R.string.nobooksinlibrary4));
                        } else if (AELUtil.getSharedPrefrenceValue(MainActivity.this, Common.nologin_maingroup[6], 0) == 0) {
                            String res_Title = getResources().getString(R.string.nobooksinlibrary1);
                            mNoBooksInfoTitle.setText(res_Title);
                            mNoBooksInfoDesc.setText(getResources().getString(R.string.nobooksinlibrary4));
                        } else if (AELUtil.getSharedPrefrenceValue(MainActivity.this, Common.nologin_maingroup[6], 0) == 1) {
                            String res_Title = getResources().getString(R.string.nobooksinlibrary2);
                            mNoBooksInfoTitle.setText(res_Title);
                            mNoBooksInfoDesc.setText(getResources().getString(R.string.nobooksinlibrary4));
                        } else if (AELUtil.getSharedPrefrenceValue(MainActivity.this, Common.nologin_maingroup[6], 0) == 2) {
                            String res_Title = getResources().getString(R.string.nobooksinlibrary3);
                            mNoBooksInfoTitle.setText(res_Title);
                            mNoBooksInfoDesc.setText(getResources().getString(R.string.nobooksinlibrary4));
                        }
                    }
                    if (AELUtil.getSharedPrefrenceValue(MainActivity.this, Common.login_maingroup[5], 0) == 0) {
                        lvBookList.setVisibility(View.VISIBLE);
                        gvBookGrid.setVisibility(View.INVISIBLE);
                    } else if (AELUtil.getSharedPrefrenceValue(MainActivity.this, Common.login_maingroup[5], 0) == 1) {
                        lvBookList.setVisibility(View.INVISIBLE);
                        gvBookGrid.setVisibility(View.VISIBLE);
                    }
                } else if (AELUtil.getSharedPrefrenceValue(getThis(), Common.login_maingroup[5], 0) == 0) {
                    lvBookList.setVisibility(View.VISIBLE);
                    gvBookGrid.setVisibility(View.INVISIBLE);
                } else if (AELUtil.getSharedPrefrenceValue(getThis(), Common.login_maingroup[5], 0) == 1) {
                    lvBookList.setVisibility(View.INVISIBLE);
                    gvBookGrid.setVisibility(View.VISIBLE);
                }
            } else {
                // Guests keep their view type under nologin_maingroup[2].
                mNoBooksInfo.setVisibility(View.INVISIBLE);
                mBookSearch.setVisibility(View.VISIBLE);
                if (AELUtil.getSharedPrefrenceValue(MainActivity.this, Common.nologin_maingroup[2], 0) == 0) {
                    lvBookList.setVisibility(View.VISIBLE);
                    gvBookGrid.setVisibility(View.INVISIBLE);
                } else if (AELUtil.getSharedPrefrenceValue(MainActivity.this, Common.nologin_maingroup[2], 0) == 1) {
                    lvBookList.setVisibility(View.INVISIBLE);
                    gvBookGrid.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // Wires the search field, the book list, the action bar icons and the side menu to their
    // handlers. Which group click handler is attached depends on UserId at the moment this runs.
    // The expand listener at the end is attached even if the wiring throws.
    private void actionUI() {
        try {
            mBookSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    AELUtil.log("Size on search" + s.length());
                    // Each keystroke rebuilds the list from the database: searchBook reloads and
                    // filters it, and an empty result shows a toast. An empty field calls
                    // sortLibraryList instead, which restores the sorted, filtered library.
                    if (s.length() > 0) {
                        Log.i("", " searchList before " + arrayLibraryBean.size());
                        // The clear matters because refreshBookList clears the list itself only
                        // for library choices 0 and 1.
                        arrayLibraryBean.clear();
                        Log.i("", "searchList After " + arrayLibraryBean.size());
                        searchBook();
                        if (arrayLibraryBean.size() == 0) {
                            Toast.makeText(getThis(),
                                    getResources().getString(R.string.no_books_found),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        sortLibraryList();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Touching the list hides an open keyboard. Returning false lets the list handle the
            // same touch for scrolling and item clicks as usual.
            lvBookList.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isAcceptingText()) { // verify if the soft keyboard is open
                        imm.hideSoftInputFromWindow(mBookSearch.getWindowToken(), 0);
                    }
                    return false;
                }
            });

            lvBookList.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            ivSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sync needs both a network and AELUtil.isServerActive. When the server is not
                    // active, nothing happens and no message is shown.
                    if (AELUtil.isNetworkAvailable(MainActivity.this)) {
                        if (AELUtil.isServerActive()) {
                            new SyncAsyncTask().execute();
                            // The sync time is stored as soon as the task starts, not when it
                            // finishes.
                            Common.setSyncDateTime(getThis());
                        }
                    } else {
                        AELUtil.showAlert(MainActivity.this,
                                "Device not connected to the internet.");
                    }
                }
            });

            ivStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkStatus networkStatus = new NetworkStatus(getThis());
                    // The store opens only when online. This activity finishes first and then
                    // starts the store, so back from the store does not return to this instance.
                    if (networkStatus.getstatus()) {
                        MainActivity.this.finish();
                        AELUtil.startIntent(MainActivity.this, StoreActivity.class);
                    } else {
                        AELUtil.showAlert(MainActivity.this, getResources()
                                .getString(R.string.unabletoconnect));
                    }
                }
            });

            ivMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDrawerLayout.isDrawerOpen(mMenuList)) {
                        mDrawerLayout.closeDrawer(mMenuList);
                    } else {
                        mDrawerLayout.openDrawer(mMenuList);
                    }
                }
            });

            // Besides opening the search bar, this click wires the listeners again. The set...
            // calls replace the earlier click, touch, scroll, group and child listeners of the
            // same views, including this one. Later search clicks therefore run only the short
            // handler installed below.
            ivSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mBookSearch.setFocusable(true);
                        // addTextChangedListener adds rather than replaces, so after this click
                        // the field carries this watcher in addition to the one attached at the
                        // top of actionUI.
                        mBookSearch.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                AELUtil.log("Size on search" + s.length());
                                if (s.length() > 0) {
                                    Log.i("", " searchList before " + arrayLibraryBean.size());
                                    arrayLibraryBean.clear();
                                    Log.i("", "searchList After " + arrayLibraryBean.size());
                                    searchBook();
                                    if (arrayLibraryBean.size() == 0) {
                                        Toast.makeText(getThis(),
                                                getResources().getString(R.string.no_books_found),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    sortLibraryList();
                                }
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });

                        lvBookList.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm.isAcceptingText()) { // verify if the soft keyboard is open
                                    imm.hideSoftInputFromWindow(mBookSearch.getWindowToken(), 0);
                                }
                                return false;
                            }
                        });

                        lvBookList.setOnScrollListener(new AbsListView.OnScrollListener() {
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                            }

                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            }
                        });

                        ivSync.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AELUtil.isNetworkAvailable(MainActivity.this)) {
                                    if (AELUtil.isServerActive()) {
                                        new SyncAsyncTask().execute();
                                        Common.setSyncDateTime(getThis());
                                    }
                                } else {
                                    AELUtil.showAlert(MainActivity.this,
                                            "Device not connected to the internet.");
                                }
                            }
                        });

                        ivStore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NetworkStatus networkStatus = new NetworkStatus(getThis());
                                if (networkStatus.getstatus()) {
                                    MainActivity.this.finish();
                                    AELUtil.startIntent(MainActivity.this, StoreActivity.class);
                                } else {
                                    AELUtil.showAlert(MainActivity.this, getResources()
                                            .getString(R.string.unabletoconnect));
                                }
                            }
                        });

                        ivMenu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mDrawerLayout.isDrawerOpen(mMenuList)) {
                                    mDrawerLayout.closeDrawer(mMenuList);
                                } else {
                                    mDrawerLayout.openDrawer(mMenuList);
                                }
                            }
                        });

                        // From the second click on, this replaces the outer handler: it closes an
                        // open drawer, shows the search bar and focuses the field, without wiring
                        // anything again.
                        ivSearch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mDrawerLayout.isDrawerOpen(mMenuList)) {
                                    mDrawerLayout.closeDrawer(mMenuList);
                                }
                                rlSearch.setVisibility(View.VISIBLE);
                                rlMain.setVisibility(View.INVISIBLE);
                                mBookSearch.requestFocus();

                            }
                        });

                        ivBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rlSearch.setVisibility(View.INVISIBLE);
                                rlMain.setVisibility(View.VISIBLE);
                                mBookSearch.setText("");
                                AELUtil.hideSoftKeyboard(getThis());
                            }
                        });

                        // Group handlers installed again by the first search click. The logged-in
                        // one follows the twelve titles of getMenuOptionType, like the handler
                        // attached near the end of actionUI.
                        if (AELUtil.getPreference(getThis(), "UserId", 0) > 0) {
                            // login Menu List click Listening
                            mMenuList
                                    .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                        @Override
                                        public boolean onGroupClick(
                                                ExpandableListView parent, View v,
                                                int groupPosition, long id) {

                                            SharedPreferences mPreferences = AELUtil
                                                    .getSharedPrefrenceInstance(MainActivity.this);
                                            final SharedPreferences.Editor mEditor = mPreferences
                                                    .edit();

                                            mSlideMenuAdapter.setSelectedGroup(groupPosition);

                                            if (groupPosition == 0) {
                                                if (AELUtil.getPreference(getThis(),
                                                        "login", false)) {
                                                    mSlideMenuAdapter.arrChildelements[0][0] = mPreferences
                                                            .getString("Username", "");
                                                    return false;
                                                } else if (!AELUtil.getPreference(
                                                        getThis(),
                                                        "login", false)) {
                                                    NetworkStatus networkStatus = new NetworkStatus(MainActivity.this);
                                                    if (networkStatus.getstatus()) {
                                                        MainActivity.this.getThis().finish();

                                                        Intent mLogin = new Intent(MainActivity.this,
                                                                LoginActivity.class);
                                                        MainActivity.this.startActivity(mLogin);

                                                    } else {
                                                        AELUtil.showAlert(MainActivity.this, getResources()
                                                                .getString(R.string.unabletoconnect));
                                                    }
                                                    return true;
                                                }
                                            } else if (groupPosition == 1) {
                                                NetworkStatus networkStatus = new NetworkStatus(MainActivity.this);
                                                if (networkStatus.getstatus()) {
                                                    final Dialog dialog = new Dialog(MainActivity.this);
                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialog.setContentView(R.layout.activity_customdialog);
                                                    dialog.getWindow().setLayout((int) MainActivity.dipToPixels(getThis(), 350),
                                                            (int) MainActivity.dipToPixels(getThis(), 250));

                                                    final EditText edit_activation = (EditText) dialog.findViewById(R.id.edit_activation);
                                                    final EditText edit_ipin = (EditText) dialog.findViewById(R.id.edit_ipin);

                                                    // submit button redeems the activation code
                                                    Button mSubmit = (Button) dialog.findViewById(R.id.btn_submit);

                                                    mSubmit.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            String activationCode = edit_activation.getText().toString();
                                                            String ipin = edit_ipin.getText().toString();


                                                            if (activationCode.isEmpty() && ipin.isEmpty()) {
                                                                AELUtil.showAlert(getThis(), "Please enter your Activation Code & Pin");
                                                            } else if (activationCode.isEmpty()) {
                                                                AELUtil.showAlert(getThis(), "Please enter your Activation Code");
                                                            } else if (ipin.isEmpty()) {
                                                                AELUtil.showAlert(getThis(), "Please enter your Pin");
                                                            } else {
                                                                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                                                String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
                                                                NetworkStatus networkStatus = new NetworkStatus(getThis());
                                                                if (networkStatus.getstatus()) {
                                                                    new RedeemAsyncTask(
                                                                            getThis(),
                                                                            arrayLibraryBean,
                                                                            activationCode,
                                                                            ipin,
                                                                            AELUtil.getPreference(getThis(), "UserId", 0) + "",
                                                                            ip
                                                                    ).execute();
                                                                } else {
                                                                    AELUtil.showAlert(getThis(), getResources()
                                                                            .getString(R.string.unabletoconnect));
                                                                }

                                                                if (dialog.isShowing()) {
                                                                    dialog.dismiss();
                                                                }
                                                            }
                                                        }
                                                    });

                                                    dialog.setCanceledOnTouchOutside(true);
                                                    dialog.show();
                                                } else {
                                                    AELUtil.showAlert(MainActivity.this, getResources()
                                                            .getString(R.string.unabletoconnect));
                                                }
                                                return true;
                                            } else if (groupPosition == 2) {
                                                AELUtil.startIntent(MainActivity.this,
                                                        FileManagerActivity.class);

                                                return true;
                                            } else if (groupPosition == 3) {
                                                return false;
                                            } else if (groupPosition == 4) {
                                                NetworkStatus networkStatus = new NetworkStatus(getThis());
                                                if (networkStatus.getstatus()) {
                                                    MainActivity.this.finish();
                                                    AELUtil.startIntent(MainActivity.this, StoreActivity.class);
                                                } else {
                                                    AELUtil.showAlert(MainActivity.this, getResources()
                                                            .getString(R.string.unabletoconnect));
                                                }

                                                return true;
                                            } else if (groupPosition == 5) {
                                                return false;
                                            } else if (groupPosition == 6) {
                                                return false;
                                            } else if (groupPosition == 7) {
                                                return false;
                                            } else if (groupPosition == 8) {
                                                NetworkStatus networkStatus = new NetworkStatus(MainActivity.this);
                                                if (networkStatus.getstatus()) {
                                                    MainActivity.this.finish();
                                                    AELUtil.startIntent(MainActivity.this, LektzHelpActivity.class);
                                                } else {
                                                    AELUtil.showAlert(MainActivity.this, getResources()
                                                            .getString(R.string.unabletoconnect));
                                                }
                                                return true;
                                            } else if (groupPosition == 9) {
                                                NetworkStatus networkStatus = new NetworkStatus(MainActivity.this);
                                                if (networkStatus.getstatus()) {
                                                    Intent mLogout = new Intent(MainActivity.this,
                                                            FeedbackActivity.class);
                                                    MainActivity.this.finish();
                                                    MainActivity.this
                                                            .startActivity(mLogout);
                                                } else {
                                                    AELUtil.showAlert(MainActivity.this, getResources()
                                                            .getString(R.string.unabletoconnect));
                                                }
                                                return true;
                                            } else if (groupPosition == 10) {
                                                Intent mAbout = new Intent(MainActivity.this.getThis(),
                                                        AboutActivity.class);
                                                MainActivity.this.startActivity(mAbout);
                                                MainActivity.this.finish();

                                                return true;
                                            } else if (groupPosition == 11) {
                                                new AlertDialog.Builder(MainActivity.this)
                                                        .setTitle(getResources().getString(R.string.lektz))
                                                        .setMessage(getResources().getString(R.string.logoutLektz))
                                                        .setPositiveButton(
                                                                R.string.logout_user,
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int which) {
                                                                        deleteOnLogOut = false;
                                                                        new LogoutAsyncTask()
                                                                                .execute();
                                                                        mEditor.putBoolean(
                                                                                "login",
                                                                                false);
                                                                        mEditor.commit();

                                                                        if (AELUtil.getPreference(getThis(), "googleSignIn", false)) {
                                                                            FirebaseAuth.getInstance().signOut();
                                                                            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                                                                            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient);
                                                                        }
                                                                    }
                                                                })
                                                        .setNegativeButton(
                                                                getResources().getString(R.string.no),
                                                                null)
                                                        .show();
                                                return true;
                                            }

                                            LinearLayout ll = (LinearLayout) v;
                                            ll.setBackgroundColor(MainActivity.this.getResources()
                                                    .getColor(android.R.color.black));
                                            return false;
                                        }
                                    });

                        } else {

                            // Non Login Menu List click Listening
                            mMenuList
                                    .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                        public boolean onGroupClick(
                                                ExpandableListView parent, View v,
                                                int groupPosition, long id) {

                                            SharedPreferences mPreferences = AELUtil
                                                    .getSharedPrefrenceInstance(MainActivity.this);
                                            final SharedPreferences.Editor mEditor = mPreferences
                                                    .edit();

                                            mSlideMenuAdapter.setSelectedGroup(groupPosition);

                                            if (groupPosition == 0) {
                                                AELUtil.startIntent(MainActivity.this, FileManagerActivity.class);
                                                return true;
                                            } else if (groupPosition == 1) {
                                                return true;
                                            } else if (groupPosition == 2) {
                                                return false;
                                            } else if (groupPosition == 3) {
                                                return false;
                                            } else if (groupPosition == 4) {
                                                return false;
                                            } else if (groupPosition == 5) {
                                                Intent mAbout = new Intent(MainActivity.this.getThis(),
                                                        AboutActivity.class);
                                                MainActivity.this.startActivity(mAbout);
                                                MainActivity.this.finish();
                                                return true;
                                            } else if (groupPosition == 6) {
                                                return false;
                                            } else if (groupPosition == 7) {
                                                NetworkStatus networkStatus = new NetworkStatus(MainActivity.this);
                                                if (networkStatus.getstatus()) {
                                                    MainActivity.this.finish();
                                                    AELUtil.startIntent(MainActivity.this, LektzHelpActivity.class);
                                                } else {
                                                    AELUtil.showAlert(MainActivity.this, getResources()
                                                            .getString(R.string.unabletoconnect));
                                                }
                                                return true;
                                            } else if (groupPosition == 8) {
                                                Intent mAbout = new Intent(MainActivity.this.getThis(),
                                                        AboutActivity.class);
                                                MainActivity.this.startActivity(mAbout);
                                                MainActivity.this.finish();

                                                return true;
                                            }

                                            LinearLayout ll = (LinearLayout) v;
                                            ll.setBackgroundColor(MainActivity.this.getResources()
                                                    .getColor(android.R.color.black));
                                            return false;
                                        }
                                    });
                        }

                        // Child handler installed by the first search click. Unlike the one
                        // attached at the end of actionUI, it handles each library choice under
                        // group 3 separately and reloads arrayLibraryBean itself before
                        // refreshing.
                        mMenuList
                                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                    @Override
                                    public boolean onChildClick(ExpandableListView parent,
                                                                View v, int groupPosition,
                                                                int childPosition, long id) {

                                        AELUtil.setChildCheck(parent, groupPosition, childPosition);
                                        Log.i("The UserId Value", "" + AELUtil.getPreference(getThis(), "UserId", 0));
                                        if (AELUtil.getPreference(getThis(),
                                                "UserId", 0) > 0) {

                                            AELUtil.log("It enters here on child click event generated");

                                            // Library choice 0 clears the list, adds sideloaded
                                            // books through the file-type filter, then account
                                            // books from ReaderDB. With neither, only the existing
                                            // adapters are notified. Otherwise sortLibraryList
                                            // rebuilds everything, and updateLibraryList then runs
                                            // once more on the result.
                                            if (groupPosition == 3 && childPosition == 0) {
                                                AELUtil.setPreference(MainActivity.this.getThis(), Common.login_maingroup[3], 0);
                                                AELUtil.log("The Set preference Child Click Event1 " + AELUtil.getSharedPrefrenceValue(MainActivity.this.getThis(), Common.login_maingroup[groupPosition], 0));

                                                arrayLibraryBean.clear();
                                                boolean available = sideLoadBooks(Common.login_maingroup[7]);
                                                arrayLibraryBean = ReaderDB.getLibraryBooks(getThis(),
                                                        arrayLibraryBean);

                                                if (!available && arrayLibraryBean.size() <= 0) {
                                                    libraryGridAdapter.notifyDataSetChanged();
                                                    libraryListAdapter.notifyDataSetChanged();

                                                } else {
                                                    sortLibraryList();
                                                    updateLibraryList();
                                                }
                                                setNoBookViewVisibility(arrayLibraryBean.size());

                                            } else if (groupPosition == 3 && childPosition == 1) {
                                                AELUtil.setPreference(MainActivity.this.getThis(), Common.login_maingroup[3], 1);
                                                AELUtil.log("The Set preference Child Click Event 2" + AELUtil.getSharedPrefrenceValue(MainActivity.this.getThis(), Common.login_maingroup[groupPosition], 0));

                                                arrayLibraryBean.clear();
                                                boolean available = sideLoadBooks(Common.login_maingroup[7]);
                                                if (!available) {
                                                    libraryGridAdapter.notifyDataSetChanged();
                                                    libraryListAdapter.notifyDataSetChanged();

                                                } else {
                                                    sortLibraryList();

                                                    libraryGridAdapter.notifyDataSetChanged();
                                                    libraryListAdapter.notifyDataSetChanged();
                                                }
                                                setNoBookViewVisibility(arrayLibraryBean.size());
                                            } else if (groupPosition == 3 && childPosition == 2) {
                                                AELUtil.setPreference(MainActivity.this.getThis(), Common.login_maingroup[3], 2);

                                                arrayLibraryBean.clear();
                                                arrayLibraryBean = ReaderDB.getLibraryBooks(getThis(),
                                                        arrayLibraryBean);

                                                if (arrayLibraryBean.size() > 0) {
                                                    sortLibraryList();
                                                    libraryGridAdapter.notifyDataSetChanged();
                                                    libraryListAdapter.notifyDataSetChanged();
                                                } else {
                                                    libraryGridAdapter.notifyDataSetChanged();
                                                    libraryListAdapter.notifyDataSetChanged();
                                                    // For choice 2 only, an empty result while the
                                                    // "login" preference is false finishes this screen
                                                    // and starts a new MainActivity.
                                                    if (!AELUtil.getPreference(getThis(), "login", false)) {

                                                        MainActivity.this.getThis().finish();
                                                        Intent mMain = new Intent(getThis(),
                                                                MainActivity.class);
                                                        MainActivity.this.startActivity(mMain);
                                                    }
                                                }
                                                setNoBookViewVisibility(arrayLibraryBean.size());
                                            } else if (groupPosition == 3 && childPosition == 3) {
                                                AELUtil.setPreference(MainActivity.this.getThis(), Common.login_maingroup[3], 3);

                                                arrayLibraryBean.clear();
                                                arrayLibraryBean = ReaderDB.getLibraryBooks(getThis(),
                                                        arrayLibraryBean);

                                                if (arrayLibraryBean.size() > 0) {
                                                    sortLibraryList();
                                                    libraryGridAdapter.notifyDataSetChanged();
                                                    libraryListAdapter.notifyDataSetChanged();
                                                } else {
                                                    libraryGridAdapter.notifyDataSetChanged();
                                                    libraryListAdapter.notifyDataSetChanged();
                                                }
                                                setNoBookViewVisibility(arrayLibraryBean.size());
                                            } else if (groupPosition == 3 && childPosition == 4) {
                                                AELUtil.setPreference(MainActivity.this.getThis(), Common.login_maingroup[3], 4);

                                                arrayLibraryBean.clear();
                                                arrayLibraryBean = ReaderDB.getLibraryBooks(getThis(),
                                                        arrayLibraryBean);

                                                if (arrayLibraryBean.size() > 0) {
                                                    sortLibraryList();
                                                    libraryGridAdapter.notifyDataSetChanged();
                                                    libraryListAdapter.notifyDataSetChanged();
                                                } else {
                                                    libraryGridAdapter.notifyDataSetChanged();
                                                    libraryListAdapter.notifyDataSetChanged();
                                                }
                                                setNoBookViewVisibility(arrayLibraryBean.size());
                                            }

                                            if (groupPosition == 5 && childPosition == 0) {
                                                AELUtil.setPreference(MainActivity.this.getThis(), Common.login_maingroup[5], 0);
                                                lvBookList.setVisibility(View.VISIBLE);
                                                gvBookGrid.setVisibility(View.INVISIBLE);
                                                sortLibraryList();
                                                libraryGridAdapter.notifyDataSetChanged();
                                                libraryListAdapter.notifyDataSetChanged();
                                            } else if (groupPosition == 5 && childPosition == 1) {
                                                AELUtil.setPreference(MainActivity.this.getThis(), Common.login_maingroup[5], 1);
                                                gvBookGrid.setVisibility(View.VISIBLE);
                                                lvBookList.setVisibility(View.INVISIBLE);
                                                sortLibraryList();
                                                libraryGridAdapter.notifyDataSetChanged();
                                                libraryListAdapter.notifyDataSetChanged();
                                            }

                                            if (groupPosition == 6) {
                                                AELUtil.setPreference(MainActivity.this.getThis(), Common.login_maingroup[6], childPosition);
                                                Log.i("Child POsition value", "" + childPosition);
                                                sortLibraryList();
                                                setNoBookViewVisibility(arrayLibraryBean.size());
                                            }

                                            if (groupPosition == 7) {
                                                AELUtil.setPreference(MainActivity.this.getThis(), Common.login_maingroup[7], childPosition);
                                                sortLibraryList();
                                                libraryGridAdapter.notifyDataSetChanged();
                                                libraryListAdapter.notifyDataSetChanged();
                                                setNoBookViewVisibility(arrayLibraryBean.size());
                                            }
                                        } else {

                                            if (groupPosition == 2 && childPosition == 0) {
                                                AELUtil.setPreference(MainActivity.this.getThis(), Common.nologin_maingroup[2], 0);
                                                lvBookList.setVisibility(View.VISIBLE);
                                                gvBookGrid.setVisibility(View.INVISIBLE);
                                                sortLibraryList();
                                                libraryGridAdapter.notifyDataSetChanged();
                                                libraryListAdapter.notifyDataSetChanged();
                                            } else if (groupPosition == 2 && childPosition == 1) {
                                                AELUtil.setPreference(MainActivity.this.getThis(), Common.nologin_maingroup[2], 1);
                                                gvBookGrid.setVisibility(View.VISIBLE);
                                                lvBookList.setVisibility(View.INVISIBLE);
                                                sortLibraryList();
                                                libraryGridAdapter.notifyDataSetChanged();
                                                libraryListAdapter.notifyDataSetChanged();
                                            }

                                            if (groupPosition == 3) {
                                                AELUtil.setPreference(MainActivity.this.getThis(), Common.nologin_maingroup[3], childPosition);
                                                sortLibraryList();
                                                setNoBookViewVisibility(arrayLibraryBean.size());
                                            }

                                            if (groupPosition == 4) {
                                                AELUtil.setPreference(MainActivity.this.getThis(), Common.nologin_maingroup[4], childPosition);
                                                sortLibraryList();
                                                libraryGridAdapter.notifyDataSetChanged();
                                                libraryListAdapter.notifyDataSetChanged();
                                                setNoBookViewVisibility(arrayLibraryBean.size());
                                            }

                                        }

                                        mSlideMenuAdapter.notifyDataSetChanged();
                                        return false;
                                    }
                                });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Keeps only one menu group expanded at a time
                    mMenuList
                            .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                int previousgroup = -1;

                                @Override
                                public void onGroupExpand(int groupPosition) {
                                    if (groupPosition != previousgroup)
                                        mMenuList.collapseGroup(previousgroup);
                                    previousgroup = groupPosition;
                                }
                            });

                    // These lines run on the first search click, after the rewiring above; they
                    // show the search bar and focus the field.
                    rlSearch.setVisibility(View.VISIBLE);
                    rlMain.setVisibility(View.INVISIBLE);
                    mBookSearch.requestFocus();
                }
            });

            // Back from search: clearing the text fires the watcher with an empty string, and it
            // calls sortLibraryList to restore the library.
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rlSearch.setVisibility(View.INVISIBLE);
                    rlMain.setVisibility(View.VISIBLE);
                    mBookSearch.setText("");
                    AELUtil.hideSoftKeyboard(getThis());
                }
            });

            // The group handler is chosen once, by UserId at this point. Returning true consumes
            // the tap, so the group neither expands nor collapses; returning false lets
            // ExpandableListView toggle it, which is how groups with children open.
            if (AELUtil.getPreference(getThis(), "UserId", 0) > 0) {
                // login Menu List click Listening
                mMenuList
                        .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(
                                    ExpandableListView parent, View v,
                                    int groupPosition, long id) {

                                SharedPreferences mPreferences = AELUtil
                                        .getSharedPrefrenceInstance(MainActivity.this);
                                final SharedPreferences.Editor mEditor = mPreferences
                                        .edit();

                                mSlideMenuAdapter.setSelectedGroup(groupPosition);

                                // Group 0 is the account. With "login" true, it writes the stored
                                // Username into the group's first child label and lets the group
                                // open. With "login" false, it opens LoginActivity when online and
                                // keeps the group closed.
                                if (groupPosition == 0) {
                                    if (AELUtil.getPreference(getThis(),
                                            "login", false)) {
                                        // arrChildelements[0][0] is the first child label of group
                                        // 0; the adapter shows the new text once the group opens
                                        // on this false return.
                                        mSlideMenuAdapter.arrChildelements[0][0] = mPreferences
                                                .getString("Username", "");
                                        return false;
                                    } else if (!AELUtil.getPreference(
                                            getThis(),
                                            "login", false)) {
                                        NetworkStatus networkStatus = new NetworkStatus(MainActivity.this);
                                        if (networkStatus.getstatus()) {
                                            // LoginActivity starts before this activity finishes.
                                            // Offline, only an alert is shown and the screen
                                            // stays.
                                            MainActivity.this.startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                            MainActivity.this.getThis().finish();
                                        } else {
                                            AELUtil.showAlert(MainActivity.this, getResources()
                                                    .getString(R.string.unabletoconnect));
                                        }
                                        return true;
                                    }
                                } else if (groupPosition == 1) {
                                    NetworkStatus networkStatus = new NetworkStatus(MainActivity.this);
                                    if (networkStatus.getstatus()) {
                                        final Dialog dialog = new Dialog(MainActivity.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.activity_customdialog);
                                        // 350 by 250 dp are converted to pixels, so at density 2.0
                                        // the dialog is 700 by 500 px.
                                        dialog.getWindow().setLayout((int) MainActivity.dipToPixels(getThis(), 350),
                                                (int) MainActivity.dipToPixels(getThis(), 250));

                                        final EditText edit_activation = (EditText) dialog.findViewById(R.id.edit_activation);
                                        final EditText edit_ipin = (EditText) dialog.findViewById(R.id.edit_ipin);

                                        // submit button redeems the activation code
                                        Button mSubmit = (Button) dialog.findViewById(R.id.btn_submit);

                                        mSubmit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                String activationCode = edit_activation.getText().toString();
                                                String ipin = edit_ipin.getText().toString();


                                                // An empty code, an empty pin, or both, each give
                                                // their own message and keep the dialog open.
                                                // Redemption goes ahead only with both fields
                                                // filled.
                                                if (activationCode.isEmpty() && ipin.isEmpty()) {
                                                    AELUtil.showAlert(getThis(), "Please enter your Activation Code & Pin");
                                                } else if (activationCode.isEmpty()) {
                                                    AELUtil.showAlert(getThis(), "Please enter your Activation Code");
                                                } else if (ipin.isEmpty()) {
                                                    AELUtil.showAlert(getThis(), "Please enter your Pin");
                                                } else {
                                                    WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                                    String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
                                                    NetworkStatus networkStatus = new NetworkStatus(getThis());
                                                    // The connection is checked again at submit time.
                                                    // The dialog closes after the task starts or the
                                                    // alert is shown, but stays open after any of the
                                                    // empty-field messages above.
                                                    if (networkStatus.getstatus()) {
                                                        new RedeemAsyncTask(
                                                                getThis(),
                                                                arrayLibraryBean,
                                                                activationCode,
                                                                ipin,
                                                                AELUtil.getPreference(getThis(), "UserId", 0) + "",
                                                                ip
                                                        ).execute();
                                                    } else {
                                                        AELUtil.showAlert(getThis(), getResources()
                                                                .getString(R.string.unabletoconnect));
                                                    }

                                                    if (dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                }
                                            }
                                        });

                                        // Tapping outside the dialog cancels it without redeeming.
                                        dialog.setCanceledOnTouchOutside(true);
                                        dialog.show();
                                    } else {
                                        AELUtil.showAlert(MainActivity.this, getResources()
                                                .getString(R.string.unabletoconnect));
                                    }
                                    return true;
                                } else if (groupPosition == 2) {
                                    AELUtil.startIntent(MainActivity.this,
                                            FileManagerActivity.class);

                                    return true;
                                } else if (groupPosition == 3) {
                                    return false;
                                } else if (groupPosition == 4) {
                                    NetworkStatus networkStatus = new NetworkStatus(
                                            getThis());
                                    // The store needs a connection; this activity finishes before
                                    // the store starts.
                                    if (networkStatus.getstatus()) {
                                        MainActivity.this.finish();
                                        AELUtil.startIntent(MainActivity.this, StoreActivity.class);
                                    } else {
                                        AELUtil.showAlert(MainActivity.this, getResources()
                                                .getString(R.string.unabletoconnect));
                                    }

                                    return true;
                                } else if (groupPosition == 5) {
                                    return false;
                                } else if (groupPosition == 6) {
                                    return false;
                                } else if (groupPosition == 7) {
                                    return false;
                                } else if (groupPosition == 8) {
                                    // Help also needs a connection and finishes this screen first;
                                    // offline, only an alert shows.
                                    NetworkStatus networkStatus = new NetworkStatus(MainActivity.this);
                                    if (networkStatus.getstatus()) {
                                        MainActivity.this.finish();
                                        AELUtil.startIntent(MainActivity.this, LektzHelpActivity.class);
                                    } else {
                                        AELUtil.showAlert(MainActivity.this, getResources()
                                                .getString(R.string.unabletoconnect));
                                    }
                                    return true;
                                } else if (groupPosition == 9) {
                                    NetworkStatus networkStatus = new NetworkStatus(MainActivity.this);
                                    if (networkStatus.getstatus()) {
                                        Intent mLogout = new Intent(MainActivity.this,
                                                FeedbackActivity.class);
                                        MainActivity.this.finish();
                                        MainActivity.this
                                                .startActivity(mLogout);
                                    } else {
                                        AELUtil.showAlert(MainActivity.this, getResources()
                                                .getString(R.string.unabletoconnect));
                                    }
                                    return true;
                                } else if (groupPosition == 10) {
                                    // About needs no network; it starts first and this activity
                                    // then finishes.
                                    Intent mAbout = new Intent(MainActivity.this.getThis(),
                                            AboutActivity.class);
                                    MainActivity.this.startActivity(mAbout);
                                    MainActivity.this.finish();

                                    return true;
                                } else if (groupPosition == 11) {
                                    new AlertDialog.Builder(MainActivity.this)
                                            .setTitle(getResources().getString(R.string.lektz))
                                            .setMessage(getResources().getString(R.string.logoutLektz))
                                            .setPositiveButton(
                                                    R.string.logout_user,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            deleteOnLogOut = false;
                                                            // The task starts before the "login" flag is
                                                            // written. LogoutAsyncTask itself resets UserId to 0
                                                            // on its worker thread.
                                                            new LogoutAsyncTask()
                                                                    .execute();
                                                            mEditor.putBoolean(
                                                                    "login",
                                                                    false);
                                                            mEditor.commit();

                                                            // Only when the googleSignIn preference is true are
                                                            // Firebase and the Google client signed out and
                                                            // access revoked, using the client built in
                                                            // onCreate.
                                                            if (AELUtil.getPreference(getThis(), "googleSignIn", false)) {
                                                                FirebaseAuth.getInstance().signOut();
                                                                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                                                                Auth.GoogleSignInApi
                                                                        .revokeAccess(mGoogleApiClient);
                                                            }
                                                        }
                                                    })
                                            .setNegativeButton(
                                                    getResources().getString(R.string.no),
                                                    null)
                                            .show();
                                    return true;
                                }

                                // Reached only for a group position that no branch above returned
                                // for. It paints the tapped group view black and lets the list
                                // toggle it; the group view must be a LinearLayout for this cast.
                                LinearLayout ll = (LinearLayout) v;
                                ll.setBackgroundColor(MainActivity.this.getResources()
                                        .getColor(android.R.color.black));
                                return false;
                            }
                        });

            } else {

                // Non Login Menu List click Listening
                mMenuList
                        .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            public boolean onGroupClick(
                                    ExpandableListView parent, View v,
                                    int groupPosition, long id) {

                                SharedPreferences mPreferences = AELUtil
                                        .getSharedPrefrenceInstance(MainActivity.this);
                                final SharedPreferences.Editor mEditor = mPreferences
                                        .edit();

                                mSlideMenuAdapter.setSelectedGroup(groupPosition);

                                if (groupPosition == 0) {
                                    AELUtil.startIntent(MainActivity.this, FileManagerActivity.class);
                                    return true;
                                } else if (groupPosition == 1) {
                                    return true;
                                } else if (groupPosition == 2) {
                                    return false;
                                } else if (groupPosition == 3) {
                                    return false;
                                } else if (groupPosition == 4) {
                                    return false;
                                } else if (groupPosition == 5) {
                                    Intent mAbout = new Intent(MainActivity.this.getThis(),
                                            AboutActivity.class);
                                    MainActivity.this.startActivity(mAbout);
                                    MainActivity.this.finish();
                                    return true;
                                } else if (groupPosition == 6) {
                                    return false;
                                } else if (groupPosition == 7) {
                                    NetworkStatus networkStatus = new NetworkStatus(MainActivity.this);
                                    if (networkStatus.getstatus()) {
                                        MainActivity.this.finish();
                                        AELUtil.startIntent(MainActivity.this, LektzHelpActivity.class);
                                    } else {
                                        AELUtil.showAlert(MainActivity.this, getResources()
                                                .getString(R.string.unabletoconnect));
                                    }
                                    return true;
                                } else if (groupPosition == 8) {
                                    Intent mAbout = new Intent(MainActivity.this.getThis(),
                                            AboutActivity.class);
                                    MainActivity.this.startActivity(mAbout);
                                    MainActivity.this.finish();

                                    return true;
                                }

                                // As in the logged-in handler, this runs only for a position with
                                // no branch above.
                                LinearLayout ll = (LinearLayout) v;
                                ll.setBackgroundColor(MainActivity.this.getResources()
                                        .getColor(android.R.color.black));
                                return false;
                            }
                        });
            }

            // Group positions here follow the groups set in getMenuOptionType: logged in, those of
            // Common.login_maingroup (3 library, 5 view type, 6 sort by, 7 file type); as a guest, 0
            // add books, 1 library, 2 view type, 3 sort by, 4 file type, 5 about.
            mMenuList
                    .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(ExpandableListView parent,
                                                    View v, int groupPosition,
                                                    int childPosition, long id) {

                            // setChildCheck is called with the tapped group and child before the
                            // choice is stored.
                            AELUtil.setChildCheck(parent, groupPosition, childPosition);
                            Log.i("The UserId Value", "" + AELUtil.getPreference(getThis(), "UserId", 0));
                            // Login state is read on every child tap, not fixed when the listener
                            // was attached.
                            if (AELUtil.getPreference(getThis(),
                                    "UserId", 0) > 0) {
                                AELUtil.log("It enters here on child click event generated");
                                if (groupPosition == 3) {
                                    // The logged-in library choice, 0 to 4, goes under
                                    // login_maingroup[3], which sortLibraryList reads.
                                    AELUtil.setPreference(MainActivity.this.getThis(), Common.login_maingroup[3], childPosition);
                                    // sortLibraryList reloads under the new library choice, and
                                    // setNoBookViewVisibility picks the view for the new size.
                                    sortLibraryList();
                                    setNoBookViewVisibility(arrayLibraryBean.size());
                                }
                                // View type 0 shows the list and 1 the grid. The choice is stored
                                // first because later setNoBookViewVisibility calls read it back.
                                if (groupPosition == 5 && childPosition == 0) {
                                    AELUtil.setPreference(MainActivity.this.getThis(), Common.login_maingroup[5], 0);
                                    lvBookList.setVisibility(View.VISIBLE);
                                    gvBookGrid.setVisibility(View.INVISIBLE);
                                    sortLibraryList();
                                    libraryGridAdapter.notifyDataSetChanged();
                                    libraryListAdapter.notifyDataSetChanged();
                                } else if (groupPosition == 5 && childPosition == 1) {
                                    AELUtil.setPreference(MainActivity.this.getThis(), Common.login_maingroup[5], 1);
                                    gvBookGrid.setVisibility(View.VISIBLE);
                                    lvBookList.setVisibility(View.INVISIBLE);
                                    sortLibraryList();
                                    libraryGridAdapter.notifyDataSetChanged();
                                    libraryListAdapter.notifyDataSetChanged();
                                }

                                // Sort choice 0 sorts by title, 1 by author and 2 by recently
                                // read, as sortLibraryList reads them. The empty view is refreshed
                                // because the recently-read order can leave no books.
                                if (groupPosition == 6) {
                                    AELUtil.setPreference(MainActivity.this.getThis(), Common.login_maingroup[6], childPosition);
                                    Log.i("Child POsition value", "" + childPosition);
                                    sortLibraryList();
                                    setNoBookViewVisibility(arrayLibraryBean.size());
                                }

                                // File type 0, 1 or 2 reaches sideLoadBooks through
                                // refreshBookList, where 1 keeps PDF and 2 EPUB sideloaded books.
                                // It also selects the empty-view title.
                                if (groupPosition == 7) {
                                    AELUtil.setPreference(MainActivity.this.getThis(), Common.login_maingroup[7], childPosition);
                                    sortLibraryList();
                                    libraryGridAdapter.notifyDataSetChanged();
                                    libraryListAdapter.notifyDataSetChanged();
                                    setNoBookViewVisibility(arrayLibraryBean.size());
                                }

                            } else {

                                // Guests keep their view type, sort and file type under
                                // nologin_maingroup[2], [3] and [4]. Their library choice, read
                                // under nologin_maingroup[1], is not set by this handler.
                                if (groupPosition == 2 && childPosition == 0) {
                                    AELUtil.setPreference(MainActivity.this.getThis(), Common.nologin_maingroup[2], 0);
                                    lvBookList.setVisibility(View.VISIBLE);
                                    gvBookGrid.setVisibility(View.INVISIBLE);
                                    sortLibraryList();
                                    libraryGridAdapter.notifyDataSetChanged();
                                    libraryListAdapter.notifyDataSetChanged();
                                } else if (groupPosition == 2 && childPosition == 1) {
                                    AELUtil.setPreference(MainActivity.this.getThis(), Common.nologin_maingroup[2], 1);
                                    gvBookGrid.setVisibility(View.VISIBLE);
                                    lvBookList.setVisibility(View.INVISIBLE);
                                    sortLibraryList();
                                    libraryGridAdapter.notifyDataSetChanged();
                                    libraryListAdapter.notifyDataSetChanged();
                                }

                                // Guest sort choice under nologin_maingroup[3], with the same 0, 1
                                // and 2 meanings as for logged-in users.
                                if (groupPosition == 3) {
                                    AELUtil.setPreference(MainActivity.this.getThis(), Common.nologin_maingroup[3], childPosition);
                                    sortLibraryList();
                                    setNoBookViewVisibility(arrayLibraryBean.size());
                                }

                                // Guest file type under nologin_maingroup[4], the key
                                // refreshBookList passes to sideLoadBooks for guests.
                                if (groupPosition == 4) {
                                    AELUtil.setPreference(MainActivity.this.getThis(), Common.nologin_maingroup[4], childPosition);
                                    sortLibraryList();
                                    libraryGridAdapter.notifyDataSetChanged();
                                    libraryListAdapter.notifyDataSetChanged();
                                    setNoBookViewVisibility(arrayLibraryBean.size());
                                }

                            }

                            // The menu is redrawn so the marked child shows. Returning false
                            // leaves the click to the list's default handling.
                            mSlideMenuAdapter.notifyDataSetChanged();
                            return false;
                        }
                    });


        } catch (Exception ex) {
            // An exception while wiring skips the rest of this try block; the expand listener
            // below is still attached.
            ex.printStackTrace();
        }

        // Keeps only one menu group expanded at a time
        mMenuList
                .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    // -1 stands for no group expanded yet through this listener. Each expansion
                    // collapses the group recorded before it and then records the new one.
                    int previousgroup = -1;

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if (groupPosition != previousgroup)
                            mMenuList.collapseGroup(previousgroup);
                        previousgroup = groupPosition;
                    }
                });
    }


    // Fills the side menu's group titles; their order fixes the group positions that the click
    // listeners test. Only a logged-in user gets the sync button and the sync time; a guest has
    // neither.
    private void getMenuOptionType() {
        try {

            if (AELUtil.getPreference(
                    getThis(), "UserId", 0) > 0) {

                // The sync icon and time appear only for logged-in users. The text comes from
                // Common.getSyncDateTime, the same value onResume refreshes.
                tvSyncInfo.setVisibility(View.VISIBLE);
                ivSync.setVisibility(View.VISIBLE);
                tvSyncInfo.setText(Common
                        .getSyncDateTime(getThis()));

                // Logged in, the menu has the twelve groups of Common.login_maingroup, the order
                // that MainSlideMenuAdapter and the group click listener use.
                mSlideMenuAdapter.arrGroupelements = new String[12];

                mSlideMenuAdapter.arrGroupelements[0] = getResources().getString(R.string.menuMyAccount);
                mSlideMenuAdapter.arrGroupelements[1] = getResources().getString(R.string.menuActivation);
                mSlideMenuAdapter.arrGroupelements[2] = getResources().getString(R.string.menuAddBooks);
                mSlideMenuAdapter.arrGroupelements[3] = getResources().getString(R.string.menuLibrary);
                mSlideMenuAdapter.arrGroupelements[4] = getResources().getString(R.string.menuStore);
                mSlideMenuAdapter.arrGroupelements[5] = getResources().getString(R.string.menuViewType);
                mSlideMenuAdapter.arrGroupelements[6] = getResources().getString(R.string.menuSortBy);
                mSlideMenuAdapter.arrGroupelements[7] = getResources().getString(R.string.menuFileType);
                mSlideMenuAdapter.arrGroupelements[8] = getResources().getString(R.string.menuHelp);
                mSlideMenuAdapter.arrGroupelements[9] = getResources().getString(R.string.menuFeedback);
                mSlideMenuAdapter.arrGroupelements[10] = getResources().getString(R.string.menuAbout);
                mSlideMenuAdapter.arrGroupelements[11] = getResources().getString(R.string.menuLogout);

            } else {

                tvSyncInfo.setVisibility(View.INVISIBLE);
                ivSync.setVisibility(View.INVISIBLE);

                // Guests get six groups; the guest handlers in actionUI depend on this order.
                mSlideMenuAdapter.arrGroupelements = new String[6];

                mSlideMenuAdapter.arrGroupelements[0] = getResources().getString(R.string.menuAddBooks);
                mSlideMenuAdapter.arrGroupelements[1] = getResources().getString(R.string.menuLibrary);
                mSlideMenuAdapter.arrGroupelements[2] = getResources().getString(R.string.menuViewType);
                mSlideMenuAdapter.arrGroupelements[3] = getResources().getString(R.string.menuSortBy);
                mSlideMenuAdapter.arrGroupelements[4] = getResources().getString(R.string.menuFileType);
                mSlideMenuAdapter.arrGroupelements[5] = getResources().getString(R.string.menuAbout);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Copies the current system brightness into the app preferences as "Originalbrightness". When
    // the setting cannot be read, the exception is printed and the stored value stays as it was.
    private void getSystemBrightness() {
        try {

            int sysBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);

            final SharedPreferences mPreferenceBrightness = AELUtil
                    .getSharedPrefrenceInstance(MainActivity.this);
            SharedPreferences.Editor mEditor = mPreferenceBrightness.edit();
            mEditor.putInt("Originalbrightness", sysBrightness);
            // commit writes the preference synchronously on the calling main thread.
            mEditor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Rebuilds arrayLibraryBean from the database under the current filters, then orders it by the
    // stored sort choice: 0 title, 1 author, 2 recently read. Removes expired rentals, and finally
    // rebuilds the adapters.
    public void sortLibraryList() {
        try {
            // The list is cleared here so refreshBookList, which clears only for library choices 0
            // and 1, always starts from empty.
            arrayLibraryBean.clear();

            // Logged in, the library choice key is login_maingroup[3] and the sort key
            // login_maingroup[6]. Guests use nologin_maingroup[1] and nologin_maingroup[3].
            if (AELUtil.getPreference(getThis(), "UserId", 0) > 0) {
                refreshBookList(Common.login_maingroup[3]);
            } else {
                refreshBookList(Common.nologin_maingroup[1]);
            }

            if (AELUtil.getPreference(getThis(), "UserId", 0) > 0) {
                if (AELUtil.getSharedPrefrenceValue(getThis(), Common.login_maingroup[6], 0) == 0) {
                    // Collections.sort is stable, so books that compare equal keep the order in
                    // which they were loaded.
                    Collections.sort(arrayLibraryBean,
                            new LibraryByTitleComparator());
                } else if (AELUtil.getSharedPrefrenceValue(getThis(), Common.login_maingroup[6], 0) == 1) {
                    Collections.sort(arrayLibraryBean,
                            new LibraryByAuthorComparator());
                } else if (AELUtil.getSharedPrefrenceValue(getThis(), Common.login_maingroup[6], 0) == 2) {
                    // Keeps only books whose name equals an entry of Common.getRecentlyReadBook,
                    // in that list's order; books never read drop out. With recent names "B" then
                    // "A" and a library of A, B and C, the result is B, A. Two books with the same
                    // name both follow their entry.
                    ArrayList<Object> lastBookRead = new ArrayList<>();
                    try {
                        ArrayList<String> lastBook = Common.getRecentlyReadBook(getThis());
                        for (String book : lastBook) {
                            for (Object libBook : arrayLibraryBean) {
                                LibraryBean libraryBook = (LibraryBean) libBook;
                                if (libraryBook.getBookName().equals(book)) {
                                    lastBookRead.add(libBook);
                                }
                            }
                        }
                        arrayLibraryBean.clear();
                        // The field now points at the new list. Anything still holding the old
                        // list object sees it empty.
                        arrayLibraryBean = lastBookRead;
                    } catch (Exception e) {
                        // If reading the recent list throws, the list keeps its unsorted loaded
                        // order.
                        e.printStackTrace();
                    }
                }
            } else {
                if (AELUtil.getSharedPrefrenceValue(getThis(), Common.nologin_maingroup[3], 0) == 0) {
                    Collections.sort(arrayLibraryBean,
                            new LibraryByTitleComparator());
                } else if (AELUtil.getSharedPrefrenceValue(getThis(), Common.nologin_maingroup[3], 0) == 1) {
                    Collections.sort(arrayLibraryBean,
                            new LibraryByAuthorComparator());
                } else if (AELUtil.getSharedPrefrenceValue(getThis(), Common.nologin_maingroup[3], 0) == 2) {
                    ArrayList<Object> lastBookRead = new ArrayList<>();
                    try {
                        ArrayList<String> lastBook = Common.getRecentlyReadBook(getThis());
                        for (String book : lastBook) {
                            for (Object libBook : arrayLibraryBean) {
                                LibraryBean libraryBook = (LibraryBean) libBook;
                                if (libraryBook.getBookName().equals(book)) {
                                    lastBookRead.add(libBook);
                                }
                            }
                        }
                        arrayLibraryBean.clear();
                        arrayLibraryBean = lastBookRead;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Time-bound books whose period has ended leave the list before the adapters are built.
            expiryBookValidate();

            Log.i("ArrayLibraryBean", arrayLibraryBean.size() + "");
            // An empty result switches to the empty view here. With books present, the current
            // list or grid visibility is kept.
            if (arrayLibraryBean.size() == 0) {
                if (AELUtil.getPreference(getThis(), "UserId", 0) > 0) {
                    setNoBookViewVisibility(arrayLibraryBean.size());
                } else {
                    setNoBookViewVisibility(arrayLibraryBean.size());
                }
            }

            // Runs for an empty list too, so the adapters are rebuilt and the count line is
            // cleared.
            updateLibraryList();

        } catch (Exception e) {
            // Any exception, including a NumberFormatException from a non-numeric time bound in
            // expiryBookValidate, ends the refresh early and leaves the adapters as they were.
            e.printStackTrace();
        }
    }

    // Reloads the library for the current library choice, without sorting. It keeps books whose
    // title or author contains the query in any letter case and shows the matches. Searching "sea"
    // keeps a title "Deep Sea Notes" as well as a book whose author field contains "Seaton".
    // Duplicates collapse through a HashSet, by the beans' equals and hashCode, which also drops
    // the load order.
    private void searchBook() {
        ArrayList<Object> searchList = new ArrayList<>();

        if (AELUtil.getPreference(getThis(), "UserId", 0) > 0) {
            refreshBookList(Common.login_maingroup[3]);
        } else {
            refreshBookList(Common.nologin_maingroup[1]);
        }

        String search = mBookSearch.getText().toString();

        Log.i("", " searchList before " + searchList.size());
        searchList.clear();
        Log.i("", "searchList After " + searchList.size());
        for (Object libraryObj : arrayLibraryBean) {
            LibraryBean mLibraryBean = (LibraryBean) libraryObj;

            // toLowerCase uses the default locale for both the book text and the query.
            if (mLibraryBean.getBookName().toLowerCase().contains(search.toLowerCase()) || mLibraryBean.getAuthor().toLowerCase().contains(search.toLowerCase())) {
                searchList.add(libraryObj);
            }
        }
        arrayLibraryBean.clear();

        // This local set hides the field hs within the method.
        HashSet hs = new HashSet();
        hs.addAll(searchList);
        searchList.clear();
        searchList.addAll(hs);
        // The field now holds the filtered list, which updateLibraryList wraps in new adapters.
        arrayLibraryBean = searchList;

        updateLibraryList();
    }

    // Closes the progress dialog, empties the shared list, and restarts this screen by finishing
    // it and starting a new MainActivity, which reloads under the current preferences.
    // progressDialog must already exist, as LogoutAsyncTask.onPreExecute ensures.
    public void dismissProcessDialog() {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        arrayLibraryBean.clear();
        finish();
        AELUtil.startIntent(MainActivity.this, MainActivity.class);
    }

    // Opens a chooser for a feedback message prefilled with a subject, a support address and a
    // footer that gives the device model, OS version, app version and locale. The OS text is found
    // by reflection: each Build.VERSION_CODES constant is compared with SDK_INT, and a match gives
    // the release name followed by two spaces and "(API n)". Any failure is swallowed without
    // output.
    public void sendEmail() {
        try {

            String os = new String();

            for (Field field : Build.VERSION_CODES.class.getFields()) {
                String codeName = Build.VERSION.RELEASE;
                int os_version = -1;
                try {
                    // The fields are static, so the Object passed to getInt is ignored. A field
                    // that cannot be read as an int is printed and leaves -1, which matches no SDK
                    // level.
                    os_version = field.getInt(new Object());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // Several constants can equal SDK_INT; every match gives the same text, since only
                // RELEASE and the level are used.
                if (os_version == Build.VERSION.SDK_INT) {
                    os = codeName + "  (API " + os_version + ")";
                }
            }

            // The body starts with six newlines, so the device details sit below the empty opening
            // lines where the message text begins.
            String emailExtra = "\n\n\n\n\n\nDevice Name : " + Build.MODEL + "\n"
                    + "OS Version : " + os + "\n" + "App Version : "
                    + getResources().getString(R.string.versionname) + "\n" +
                    "Local : " + Locale.getDefault().toString();

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailExtra);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "BookCo Android App [Feedback]");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@bookco.example"});
            startActivity(Intent.createChooser(emailIntent, "Send feedback..."));

        } catch (Exception e) {
            // getMessage only reads the text; nothing is logged or shown.
            e.getMessage();
        }
    }

    // Returns this activity; inner classes use it where a bare this would mean the inner object.
    private MainActivity getThis() {
        return this;
    }

    // Sync: shows a progress dialog and, off the main thread, wipes the local "userinfo" table and
    // the downloaded image folder. It then empties the shared list, detaches both adapters,
    // reloads sideloaded books under the file-type filter, and hands the same list to
    // GetBooksDataAsyncTask.
    class SyncAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog goes into the shared progressDialog field, which onPostExecute dismisses
            // and which LogoutAsyncTask also writes.
            progressDialog = ProgressDialog.show(MainActivity.this, "",
                    getResources().getString(R.string.sync));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread and touches only the table and files, never views.
            ReaderDB mDB = new ReaderDB();
            mDB.deleteTable(MainActivity.this, "userinfo");
            AELUtil.deleteAll(new File(AELUtil
                    .getStoragePathWithinApp(MainActivity.this)
                    + Common.imagePath));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Until new adapters are set, both views show nothing.
            arrayLibraryBean.clear();
            lvBookList.setAdapter(null);
            gvBookGrid.setAdapter(null);

            // Only sideloaded books are added here, under the file-type filter;
            // GetBooksDataAsyncTask receives the same list object.
            if (AELUtil.getPreference(getThis(), "UserId", 0) > 0) {
                sideLoadBooks(Common.login_maingroup[7]);
            } else {
                sideLoadBooks(Common.nologin_maingroup[4]);
            }

            new GetBooksDataAsyncTask(MainActivity.this, arrayLibraryBean)
                    .execute();
        }

    }

    // Logout: stops a running download, optionally deletes local book data, resets download state
    // and the user preferences so that UserId becomes 0, then restarts this screen and, when
    // online, moves to the store.
    class LogoutAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The message says a download is being cancelled when one is running.
            // ProgressDialog.show already displays the dialog, so the extra show() call changes
            // nothing.
            if (downloadAsyncTask != null
                    && downloadAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                progressDialog = ProgressDialog.show(MainActivity.this, "",
                        getResources().getString(R.string.logoutCancelLektz));
                progressDialog.show();
            } else {
                progressDialog = ProgressDialog.show(MainActivity.this, "",
                        getResources().getString(R.string.logout));
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cancelling from the worker thread sets flag, which onPostExecute checks.
            CancelDownloadProcess();

            // Only when deleteOnLogOut is true are the three storage folders, each listed book's
            // records, the user's book rows and all download info deleted. Both logout paths in
            // this class set it to false, so books stay on the device.
            if (deleteOnLogOut) {

                AELUtil.deleteAll(new File(AELUtil
                        .getStoragePathWithinApp(MainActivity.this)
                        + Common.standardNodrmPath));
                AELUtil.deleteAll(new File(AELUtil
                        .getStoragePathWithinApp(MainActivity.this)
                        + Common.standardPath));
                AELUtil.deleteAll(new File(AELUtil
                        .getStoragePathWithinApp(MainActivity.this)
                        + Common.imagePath));

                ReaderDB mReaderDB = new ReaderDB();
                // Each book in the current list has its records removed by id, and by id together
                // with name; the list is read from the worker thread.
                for (int count = 0; count < arrayLibraryBean.size(); count++) {
                    LibraryBean bean = (LibraryBean) arrayLibraryBean.get(count);
                    mReaderDB.DeleteDB(MainActivity.this, bean.getBookid());
                    mReaderDB.DeleteBook(MainActivity.this, bean.getBookid(),
                            bean.getBookName());
                }

                mReaderDB
                        .DeleteUserBooks(
                                MainActivity.this, AELUtil.getPreference(getThis(),
                                        "UserId", 0)
                        );

                new StoreDownloadInfo().deleteAllInfo(MainActivity.this);
            }

            // Common's download fields are reset whether or not data was deleted, so no download
            // looks active afterwards.
            Common.arrayListDownloadedBooks.clear();
            Common.downloading = false;
            Common.progressing = false;
            Common.DownloadComplete = 0;

            // These four stored choices go back to 0. UserId 0 makes every later check in this
            // class treat the user as a guest.
            AELUtil.setPreference(getThis(), "Epub_Group_5", 0);
            AELUtil.setPreference(getThis(), "Epub_Group_6", 0);
            AELUtil.setPreference(getThis(), "Epub_Group_7", 0);
            AELUtil.setPreference(getThis(), "Epub_Group_8", 0);
            AELUtil.setPreference(getThis(), "UserId", 0);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // With flag true after a cancelled download, dismissProcessDialog is skipped, so the
            // dialog is not dismissed and no new MainActivity starts here.
            if (!flag) {
                dismissProcessDialog();
            }

            // The library total is recounted after the data changes.
            Common.libraryTotalBookCount(getApplicationContext());

            // Online, the activity finishes and the store opens. Offline, only the MainActivity
            // started by dismissProcessDialog, if any, remains.
            NetworkStatus networkStatus = new NetworkStatus(MainActivity.this);
            if (networkStatus.getstatus()) {
                MainActivity.this.finish();
                Intent intent = new Intent(MainActivity.this, StoreActivity.class);
                MainActivity.this.startActivity(intent);
            }
        }

    }

    /**
     * Sends the list of expired books to the server.
     */
    public class expiredBookAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Server reply from deleteExpiredBookSync; it is only logged in onPostExecute.
         */
        private String strFullJsonResponse;
        boolean test = false;


        /**
         * Stores the context and body in the activity's mContext and jsonData fields, not in the
         * task, and doInBackground reads them from there. A later write to those fields before
         * doInBackground runs changes what this task sends.
         */
        public expiredBookAsyncTask(Context context, String jsonData) {
            mContext = context;
            MainActivity.this.jsonData = jsonData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.i("", "MA 1064 " + jsonData);
            // The network call runs on the worker thread; its reply is kept only for the log line
            // in onPostExecute.
            strFullJsonResponse = new LektzService(mContext).deleteExpiredBookSync(jsonData);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            AELUtil.log("ServerTimebg json response" + strFullJsonResponse);
        }
    }


}
