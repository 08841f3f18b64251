/*
 * Lets the user browse device storage, tick EPUB and PDF files, and import the ticked ones into
 * the local library database. getDir lists a folder into the shared arrayBean and rebinds the
 * list, and it records the current location in strTmpFileName, which Back and Upload both read.
 * Row clicks either open a folder or toggle a file's path in arrayAddedbook. Upload starts
 * UploadAsynTask, which walks arrayAddedbook on a worker thread and inserts one downloadedbook row
 * per new book. For EPUBs it first calls unzipFile, whose results come back through shared fields
 * and checkForFixedlayoutBook's setting of Common.bookType; the task then shows a toast and closes
 * the screen.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.minodex.lektz.adapter.FileExplorerAdapter;
import com.minodex.lektz.bean.FileExplorerBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.extractor.AttributeValue;
import com.minodex.lektz.extractor.FileExplorerViewHolder;
import com.minodex.lektz.extractor.GetBookDetails;
import com.minodex.lektz.extractor.RandomNameGenerator;
import com.minodex.lektz.extractor.TitleFileFinder;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;
import com.minodex.lektz.util.Unzip;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FileManagerActivity extends Activity {

    /**
     * Rows of the folder now shown, and the list the adapter is built on. getDir only appends to
     * it, so every navigation clears it first, or the old folder's rows would stay.
     */
    private ArrayList<FileExplorerBean> arrayBean;
    private FileExplorerAdapter fileExplorerAdapter;
    private ListView lvFileList;
    private Button bBack, bUpload;
    /**
     * Start folder when no saved path is usable, and the folder at which the Back button closes
     * the screen instead of going up.
     */
    public static final String ROOT = "/storage/emulated/0";
    /**
     * Scratch File reused by Back, getDir and row clicks; nothing relies on its value between
     * calls.
     */
    private File file;
    /**
     * Path last passed to getDir. Back goes up from it, and Upload saves it, or its folder if it
     * names a file, as file_explorer_path.
     */
    private String strTmpFileName;
    private String strFileType;
    private ProgressDialog progressDialog;
    /**
     * Paths the user ticked, kept free of duplicates by the contains checks before each add. The
     * upload task iterates it and onPostExecute empties it.
     */
    private ArrayList<String> arrayAddedbook;
    private String strePubFile;
    private DBHelper dbHelper;
    /**
     * The four fields below are written by unzipFile and read by doInBackground right after each
     * call, so they carry only the result of the most recent unpack; a null here means the unpack
     * failed and the book row is not inserted.
     */
    private String strExtractedPath;
    private String strExtractedThumbnailPath;
    private String strTitle;
    private String strAuthor;
    private boolean boolArabic;
    /**
     * Number of single-file entries handled so far, shown in the progress text as
     * intCount/selected.
     */
    private int intCount = 0;
    /**
     * Stays true until the progress dialog's Cancel button is pressed; after that, the upload loop
     * stops importing.
     */
    private boolean boolBookUploaded = true;
    /**
     * Set when any EPUB or PDF is met during an upload, even one already in the library, and
     * chooses which toast onPostExecute shows.
     */
    private boolean boolBooksFound = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explorer);
        // Installs the handler process-wide, so it covers uncaught exceptions on every thread,
        // including the upload task's worker.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // Order matters: getDir needs arrayBean from initVariables and lvFileList from initUI.
        initVariables();
        initUI();
        // Reopens the folder saved at the last upload; an empty preference or a path that no
        // longer exists falls back to ROOT.
        String path = AELUtil.getPreference(getThis(), "file_explorer_path", "");
        if (path.length() > 0) {
            if (new File(path).exists()) {
                getDir(path);
            } else {
                getDir(ROOT);
            }
        } else {
            getDir(ROOT);
        }
        // Listeners are attached after the first listing, because Back reads strTmpFileName, which
        // getDir has just set.
        actionUI();
    }

    /**
     * Returns the live selection list, not a copy, so changes made through it change what gets
     * uploaded.
     */
    public ArrayList<String> getArrayAddedbook() {
        return arrayAddedbook;
    }

    /**
     * this method is use to initialize variables
     */
    private void initVariables() {
        // Only the helper is made here; the upload task opens a writable database from it per
        // selected entry.
        dbHelper = new DBHelper(this, LektzDB.DB_NAME,
                null, LektzDB.DB_VERSION);
        boolArabic = AELUtil.getPreference(getThis(), "arabic", false);
        arrayBean = new ArrayList();
        arrayAddedbook = new ArrayList<>();
    }

    /**
     * This method is used to initialize ui elements
     */
    private void initUI() {
        // Resets the shared Common media flags and book type when the screen opens;
        // checkForFixedlayoutBook may later change bookType while books are unpacked.
        Common.containVideo = false;
        Common.containAudio = false;
        Common.bookType = Common.BookType.NORMAL_BOOK;
        lvFileList = (ListView) findViewById(R.id.lvFMFileList);
        // One listener serves both navigation (folders) and selection (EPUB/PDF rows).
        lvFileList.setOnItemClickListener(new FileItemClick());
        bBack = (Button) findViewById(R.id.bFMBack);
        bUpload = (Button) findViewById(R.id.bFMUpload);
    }

    public void actionUI() {
        bBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At ROOT the screen closes. Elsewhere it lists the parent, so
                // "/storage/emulated/0/Books" goes to "/storage/emulated/0". At "/" getParent
                // would give null, so "/" is listed again.
                file = new File(strTmpFileName);
                if (file.getAbsolutePath().equals(ROOT)) {
                    finish();
                } else {
                    arrayBean.clear();
                    if (!"/".equalsIgnoreCase(strTmpFileName)) {
                        getDir(file.getParent());
                    } else {
                        getDir("/");
                    }
                }
            }
        });
        bUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "side" preference is set on every press, even when the press only brings up
                // the empty-selection alert.
                AELUtil.setPreference(getThis(), "side", true);
                // At least one ticked path is required; otherwise an alert appears whose OK button
                // just closes it.
                if (arrayAddedbook.size() > 0) {
                    File tempfile = new File(strTmpFileName);
                    if (tempfile.isFile()) {
                        // Drops the last path segment: "/storage/emulated/0/Books/a.epub" is saved
                        // as "/storage/emulated/0/Books".
                        String path = strTmpFileName.substring(0, strTmpFileName.lastIndexOf("/"));
                        AELUtil.setPreference(getThis(), "file_explorer_path", path);
                    } else {
                        AELUtil.setPreference(getThis(), "file_explorer_path", strTmpFileName);
                    }

                    // The task receives arrayBean, but its loop reads the selected paths from
                    // arrayAddedbook.
                    new UploadAsynTask(arrayBean).execute();
                } else {

                    new AlertDialog.Builder(FileManagerActivity.this)
                            .setTitle(getResources().getString(R.string.alert))
                            .setMessage(getResources().getString(R.string.atleastonebook))
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The hardware Back key always closes the screen, unlike the on-screen Back button, which
        // climbs folders first.
        finish();
    }

    /**
     * A file path is only recorded as the current location and leaves the list unchanged. For a
     * folder, the entries are read, sorted, filtered to visible folders plus .epub/.pdf files,
     * appended to arrayBean, and shown through a new adapter.
     */
    private void getDir(String dirPath) {
        if (new File(dirPath).isFile()) {
            strTmpFileName = dirPath;
        } else {
            strTmpFileName = dirPath;

            file = new File(dirPath);

            File fileOfFolder[] = file.listFiles();
            // listFiles() gives null for folders that cannot be read
            if (fileOfFolder == null) {
                fileOfFolder = new File[0];
            }
            // Folders come before files, and each group is ordered by lower-cased name; for
            // example, folder "b", file "A.pdf" and folder "a" end up as a, b, A.pdf.
            Arrays.sort(fileOfFolder, new Comparator<Object>() {
                public int compare(Object o1, Object o2) {
                    if (((File) o1).isDirectory()) {
                        if (((File) o2).isDirectory()) {
                            return ((File) o1).getName().toLowerCase().compareTo(((File) o2).getName().toLowerCase());
                        } else {
                            return -1;
                        }
                    } else if (((File) o2).isDirectory()) {
                        return 1;
                    } else {
                        return ((File) o1).getName().toLowerCase().compareTo(((File) o2).getName().toLowerCase());
                    }
                }
            });
            for (int i = 0; i < fileOfFolder.length; i++) {
                File f = fileOfFolder[i];
                if (f.isDirectory()) {
                    // Folders whose names start with a dot are hidden; files are filtered only by
                    // extension.
                    if (!f.getName().startsWith(".")) {
                        addItemToBean(f.getPath(), f.getName(), "folder");
                    }
                } else {
                    strePubFile = f.getName();
                    // The extension is the text after the last dot, compared case-sensitively.
                    // "Book.EPUB" yields "EPUB" and is not listed; a name with no dot yields the
                    // whole name, since lastIndexOf gives -1.
                    strePubFile = strePubFile.substring(strePubFile.lastIndexOf(".") + 1);
                    if (strePubFile.equals("epub")) {
                        addItemToBean(f.getPath(), f.getName(), "epub");
                    } else if (strePubFile.equals("pdf")) {
                        addItemToBean(f.getPath(), f.getName(), "pdf");
                    }
                }
            }
            // Re-read on each listing, so the progress text layout follows the current preference.
            boolArabic = AELUtil.getPreference(getThis(), "arabic", false);
            fileExplorerAdapter = new FileExplorerAdapter(this, arrayBean, R.layout.view_file_row);
            lvFileList.setItemsCanFocus(false);
            // Multiple-choice mode lets several rows be ticked; what is actually uploaded is
            // tracked separately in arrayAddedbook.
            lvFileList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            lvFileList.setAdapter(fileExplorerAdapter);

        }
    }

    /**
     * A readable folder is opened and an unreadable one brings up an alert. A file row flips its
     * bean's checked flag, mirrors that flag onto the row's checkbox through the view holder kept
     * in the row's tag, and then adds its path to, or removes it from, arrayAddedbook. The EPUB
     * and PDF branches do the same thing.
     */
    public class FileItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FileExplorerBean fileExplorerBean = fileExplorerAdapter.getItem(position);
            file = new File(fileExplorerBean.getFilePath());
            fileExplorerAdapter.setNotifyOnChange(true);
            if (file.isDirectory()) {
                if (file.canRead()) {
                    // Cleared before getDir because getDir appends rows rather than replacing
                    // them.
                    arrayBean.clear();
                    getDir(fileExplorerBean.getFilePath());
                } else {
                    new AlertDialog.Builder(FileManagerActivity.this)
                            .setIcon(R.drawable.app_icon_58_58)
                            .setTitle("[" + file.getName() + "] " + getResources().getString(R.string.foldercannotread))
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                }
            } else {

                strFileType = fileExplorerBean.getFilePath();
                // Same extension rule as getDir. Since getDir lists only folders and .epub/.pdf
                // files, these two branches cover every listed file.
                strFileType = strFileType.substring(strFileType.lastIndexOf(".") + 1);
                if (strFileType.equals("epub")) {
                    fileExplorerBean.toggleChecked();
                    FileExplorerViewHolder viewHolder = (FileExplorerViewHolder) view.getTag();
                    viewHolder.getCheckBox().setChecked(
                            fileExplorerBean.isChecked());
                    // The checkbox state, just copied from the bean, decides whether the path
                    // joins or leaves the selection, so the list follows the checkbox state shown
                    // in the row.
                    if (viewHolder.getCheckBox().isChecked()) {

                        if (!arrayAddedbook.contains(fileExplorerBean.getFilePath())) {
                            arrayAddedbook.add(fileExplorerBean.getFilePath());
                        }
                    } else {

                        if (arrayAddedbook.contains(fileExplorerBean.getFilePath())) {
                            arrayAddedbook.remove(fileExplorerBean.getFilePath());
                        }
                    }
                } else if (strFileType.equals("pdf")) {
                    fileExplorerBean.toggleChecked();
                    FileExplorerViewHolder viewHolder = (FileExplorerViewHolder) view.getTag();
                    viewHolder.getCheckBox().setChecked(
                            fileExplorerBean.isChecked());
                    if (viewHolder.getCheckBox().isChecked()) {
                        if (!arrayAddedbook.contains(fileExplorerBean.getFilePath())) {
                            arrayAddedbook.add(fileExplorerBean.getFilePath());
                        }
                    } else {

                        if (arrayAddedbook.contains(fileExplorerBean.getFilePath())) {
                            arrayAddedbook.remove(fileExplorerBean.getFilePath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends one row to arrayBean; filetype is one of "folder", "epub" or "pdf", as passed by
     * getDir.
     */
    private void addItemToBean(String path, String filename, String filetype) {
        FileExplorerBean fileExplorerBean = new FileExplorerBean();
        fileExplorerBean.setFilePath(path);
        fileExplorerBean.setFilename(filename);
        fileExplorerBean.setFiletype(filetype);

        arrayBean.add(fileExplorerBean);
    }

    /**
     * Imports the selection off the main thread: onPreExecute shows a progress dialog,
     * doInBackground inserts rows, and onPostExecute tidies up on the main thread and closes the
     * screen.
     */
    class UploadAsynTask extends AsyncTask<String, Void, Void> {
        ArrayList<FileExplorerBean> explorerBean;

        public UploadAsynTask(ArrayList<FileExplorerBean> explorerBean) {
            this.explorerBean = explorerBean;
            // Reset per run, so the final toast reflects only this upload.
            boolBooksFound = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = ProgressDialog.show(FileManagerActivity.this, "", getResources().getString(R.string.loadingbooktolibrary));
                // The dialog cannot be dismissed by Back or an outside tap. Its Cancel button
                // clears boolBookUploaded, so the entry in progress still finishes and later
                // entries are skipped.
                progressDialog.setCancelable(false);
                progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.sendEmptyMessage(1);
                                boolBookUploaded = false;
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // load_flag stays false while the import runs and is set back to true in
            // onPostExecute.
            AELUtil.setPreference(getThis(), "load_flag", false);

        }

        @Override
        protected Void doInBackground(String... params) {

            // size() is re-read on each pass, so clearing the list after a cancel makes it zero
            // and ends the loop.
            for (int i = 0; i < arrayAddedbook.size(); i++) {
                File file = new File(arrayAddedbook.get(i));
                if (boolBookUploaded) {
                    // A fresh writable handle is taken for each selected entry and closed at the
                    // end of that entry.
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues values;
                    ReaderDB readerDB = new ReaderDB();

                    // For a folder entry, only the files directly inside it are scanned;
                    // subfolders are not entered.
                    if (file.isDirectory()) {
                        try {
                            File[] sdcardFile = file.listFiles();
                            for (int j = 0; j < sdcardFile.length; j++) {
                                // The library list is fetched again for each file, so a book added
                                // earlier in this same run already counts as present. The check
                                // compares the file name against that list.
                                ArrayList<String> arrayBookItems = readerDB.getSideLoadBookList(FileManagerActivity.this);
                                // Unlike getDir, this extension test ignores case.
                                String strFileType = sdcardFile[j].getPath().substring(sdcardFile[j].getPath().lastIndexOf(".") + 1, sdcardFile[j].getPath().length());
                                if ("epub".equalsIgnoreCase(strFileType)) {
                                    try {
                                        boolBooksFound = true;
                                        // Files whose names are already in the list are skipped,
                                        // so importing the same file twice adds no second row.
                                        if (!arrayBookItems.contains(sdcardFile[j].getName())) {
                                            values = new ContentValues();
                                            int size = arrayBookItems.size();
                                            DateFormat df = new SimpleDateFormat("dd/MM/yy_HH:mm:ss");
                                            String date = df.format(new Date());
                                            // The id has the form sideload_dd/MM/yy_HH:mm:ss_i_j.
                                            // The indexes i and j separate entries handled
                                            // within the same second.
                                            date = date + "_" + i + "_" + j;
                                            // Must run before the puts below, which read strTitle,
                                            // strAuthor, strExtractedThumbnailPath and
                                            // strExtractedPath as this call leaves them.
                                            unzipFile(arrayAddedbook.get(i) + "/" + sdcardFile[j].getName(), "sideload_" + date);
                                            System.out.println("Date : sideload_" + date);
                                            values.put("book_id", "sideload_" + date);
                                            values.put("book_name", strTitle);
                                            values.put("book_path", arrayAddedbook.get(i) + "/" + sdcardFile[j].getName());
                                            values.put("book_author", strAuthor);
                                            values.put("book_thumbnail_path", strExtractedThumbnailPath);
                                            values.put("book_info", "");
                                            values.put("book_type", strFileType);
                                            values.put("extracted_path", strExtractedPath);
                                            // A failed unpack leaves strExtractedPath null, and
                                            // then no row is written for this book.
                                            if (strExtractedPath != null) db.insert("downloadedbook", null, values);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if ("pdf".equalsIgnoreCase(strFileType)) {
                                    boolBooksFound = true;
                                    // Every PDF found here sets the drm preference to false.
                                    AELUtil.setPreference(getThis(), "drm", false);
                                    try {
                                        if (!arrayBookItems.contains(sdcardFile[j].getName())) {
                                            values = new ContentValues();
                                            int size = arrayBookItems.size();
                                            DateFormat df = new SimpleDateFormat("dd/MM/yy_HH:mm:ss");
                                            String date = df.format(new Date());
                                            date = date + "_" + i + "_" + j;
                                            System.out.println("Date : sideload_" + date);
                                            values.put("book_id", "sideload_" + date);
                                            // PDFs are not unpacked: the name is the file name,
                                            // and both book_path and extracted_path point at the
                                            // PDF itself.
                                            values.put("book_name", sdcardFile[j].getName());
                                            values.put("book_path", arrayAddedbook.get(i) + "/" + sdcardFile[j].getName());
                                            values.put("book_author", "");
                                            values.put("book_thumbnail_path", "");
                                            values.put("book_info", "");
                                            values.put("book_type", strFileType);
                                            values.put("extracted_path", arrayAddedbook.get(i) + "/" + sdcardFile[j].getName());
                                            db.insert("downloadedbook", null, values);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ArrayList<String> arrayBookItems = readerDB.getSideLoadBookList(FileManagerActivity.this);
                        // For "/storage/emulated/0/Books/a.epub", the type is "epub" and the name
                        // is "a.epub".
                        String strFileType = arrayAddedbook.get(i).substring((arrayAddedbook.get(i).lastIndexOf(".") + 1), arrayAddedbook.get(i).length());
                        String strFileName = arrayAddedbook.get(i).substring(arrayAddedbook.get(i).lastIndexOf("/") + 1, arrayAddedbook.get(i).length());
                        if ("epub".equalsIgnoreCase(strFileType)) {
                            try {
                                AELUtil.log(strFileType);
                                boolBooksFound = true;
                                if (!arrayBookItems.contains(strFileName)) {
                                    values = new ContentValues();
                                    int size = arrayBookItems.size();
                                    DateFormat df = new SimpleDateFormat("dd/MM/yy_HH:mm:ss");
                                    String date = df.format(new Date());
                                    // Single-file ids carry only the selected index, e.g. "_3" for
                                    // the fourth selected path, after the second-resolution
                                    // timestamp.
                                    date = date + "_" + i;
                                    System.out.println("Date : sideload_" + date);
                                    // Fills the shared fields read by the puts below, so it has to
                                    // come first.
                                    unzipFile(arrayAddedbook.get(i), "sideload_" + date);
                                    values.put("book_id", "sideload_" + date);
                                    values.put("book_name", strTitle);
                                    values.put("book_path", arrayAddedbook.get(i));
                                    values.put("book_author", strAuthor);
                                    values.put("book_thumbnail_path", strExtractedThumbnailPath);
                                    values.put("book_info", "");
                                    values.put("book_type", strFileType);
                                    values.put("extracted_path", strExtractedPath);
                                    if (strExtractedPath != null) db.insert("downloadedbook", null, values);
                                    db.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("pdf".equalsIgnoreCase(strFileType)) {
                            try {
                                boolBooksFound = true;
                                if (!arrayBookItems.contains(strFileName)) {
                                    values = new ContentValues();
                                    int size = arrayBookItems.size();
                                    DateFormat df = new SimpleDateFormat("dd/MM/yy_HH:mm:ss");
                                    String date = df.format(new Date());
                                    date = date + "_" + i;
                                    System.out.println("Date : sideload_" + date);
                                    values.put("book_id", "sideload_" + date);
                                    values.put("book_name", strFileName);
                                    values.put("book_path", arrayAddedbook.get(i));
                                    values.put("book_author", "");
                                    values.put("book_thumbnail_path", "");
                                    values.put("book_info", "");
                                    values.put("book_type", strFileType);
                                    values.put("extracted_path", arrayAddedbook.get(i));
                                    db.insert("downloadedbook", null, values);
                                    db.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Posts a progress update to the main thread. Only this single-file branch
                        // counts towards intCount.
                        handler.sendEmptyMessage(0);
                        intCount++;
                    }
                    db.close();
                } else {
                    // Once the run is cancelled, emptying the selection ends the loop at its next
                    // size check.
                    arrayAddedbook.clear();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the loop ends, whether it finished or was cancelled.
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            AELUtil.setPreference(getThis(), "load_flag", true);
            arrayAddedbook.clear();
            // Hands screen orientation back to the device sensor before the screen closes.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // The toast reports whether any EPUB or PDF was met, not how many rows were inserted.
            if (boolBooksFound) {
                Toast.makeText(getThis(), getResources().getString(R.string.booksAdded), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getThis(), getResources().getString(R.string.noBooksFound), Toast.LENGTH_SHORT).show();
            }
            // The library count is refreshed with the application context before finish, because
            // the activity is about to close.
            Common.libraryTotalBookCount(getApplicationContext());
            finish();
        }
    }

    /**
     * Built as a field of the activity, so it is tied to the main thread and can change the
     * progress dialog. Only message 0 is acted on: with intCount 2 and 5 selected, the text
     * becomes "<loading text>2/5", or "2/5   <loading text>" when the Arabic preference is on.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (boolArabic) {
                    progressDialog.setMessage((intCount) + "/" + arrayAddedbook.size() + "   " + getResources().getString(R.string.loadingbooktolibrary));
                } else {
                    progressDialog.setMessage(getResources().getString(R.string.loadingbooktolibrary) + (intCount) + "/" + arrayAddedbook.size());
                }
            }

            return false;
        }
    });


    /**
     * This method is used to check the dir all
     *
     * @param book        -: the file or folder to check
     * @param addOrDelete -: true to add the books found, false to remove them
     */
    public void checkDirAll(File book, boolean addOrDelete) {

        try {
            if (book.isFile()) {
                if (book.getAbsolutePath().endsWith("pdf") || book.getAbsolutePath().endsWith("epub")) {
                    if (addOrDelete) {
                        if (!arrayAddedbook.contains(book.getAbsolutePath())) {
                            arrayAddedbook.add(book.getAbsolutePath());
                        }
                    } else {
                        if (arrayAddedbook.contains(book.getAbsolutePath())) {
                            arrayAddedbook.remove(book.getAbsolutePath());
                        }
                    }
                }
            } else if (book.isDirectory()) {

                File[] childFile = book.listFiles();
                if (childFile != null) {
                    for (int i = 0; i < childFile.length; i++) {
                        checkDirAll(childFile[i], addOrDelete);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unpacks an EPUB into a folder named by RandomNameGenerator from the book's file name. It
     * locates the package document through META-INF/container.xml, reads the title, author and
     * cover path from it, and lets checkForFixedlayoutBook set the book type. Results go into the
     * shared fields, not a return value. When the target folder already exists, nothing is
     * unpacked and the fields are left as they were.
     */
    public void unzipFile(String bookPath, String bookId) {
        RandomNameGenerator obj = new RandomNameGenerator(FileManagerActivity.this,
                (new File(bookPath)).getName());
        File directory = new File(obj.randomfilename());
        // try-with-resources closes the input stream whether or not the unpack succeeds.
        try (FileInputStream in = new FileInputStream(bookPath)) {
            if (!directory.exists()) {
                new Unzip(in, directory.toString());
                String file = directory + "/META-INF/container.xml";
                String filename = new TitleFileFinder(directory.toString(),
                        file).getOPF().replace("\\", "/");

                AttributeValue meta = new AttributeValue(filename);
                new GetBookDetails(filename);

                if (meta.getAuthor().length() != 0) {
                    strAuthor = meta.getAuthor();
                } else {
                    // An empty author becomes "Unknown Author".
                    strAuthor = "Unknown Author";
                }
                if (meta.getTitle().length() != 0) {
                    strTitle = meta.getTitle();
                } else {
                    // An empty title falls back to the file name without ".epub": "My Book.epub"
                    // becomes "My Book". The replace is case-sensitive, so "Book.EPUB" stays as it
                    // is.
                    strTitle = (new File(bookPath)).getName().replace(".epub", "");
                }
                strExtractedPath = directory.getPath();
                // The cover path gets the same backslash-to-slash conversion as the package
                // document path.
                strExtractedThumbnailPath = (meta.getImagePath()).replace("\\", "/");
                checkForFixedlayoutBook(filename);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed unpack leaves strExtractedPath null so callers do not store the book.
            strExtractedPath = null;
        }
    }

    /**
     * The result is reported only through Common.bookType. It becomes FIXEDLAYOUT_SVG if any
     * package meta has property rendition:layout with text pre-paginated. While it is still
     * NORMAL_BOOK, the first XHTML manifest item is opened, and a meta named viewport there makes
     * it FIXEDLAYOUT_HTML. On any error the stack trace is printed, and bookType keeps whatever
     * was set before the error.
     */
    public static void checkForFixedlayoutBook(String packageDocument) {
        try {
            // Manifest hrefs are relative to the folder holding the package document, so its
            // parent is kept for resolving them.
            String opfPath = new File(packageDocument).getParent();
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // book files must not pull in external entities
            try {
                // Each feature is set separately inside the try, so a parser that rejects them
                // still builds a DocumentBuilder and parses.
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // Only %20 is turned back into a space before the file is opened.
            Document doc = dBuilder.parse(new File(packageDocument.replace("%20", " ")));
            //optional, but recommended
            doc.getDocumentElement().normalize();
            NodeList fixedlayoutnodeList = doc.getElementsByTagName("meta");
            for (int fixedlayoutindex = 0; fixedlayoutindex < fixedlayoutnodeList.getLength(); fixedlayoutindex++) {
                Element element = (Element) fixedlayoutnodeList.item(fixedlayoutindex);
                String property = element.getAttribute("property");

                // Only a rendition:layout of pre-paginated marks the book as FIXEDLAYOUT_SVG.
                if (property.equalsIgnoreCase("rendition:layout") && element.getTextContent().trim().equalsIgnoreCase("pre-paginated")) {
                    Common.bookType = Common.BookType.FIXEDLAYOUT_SVG;
                }
            }

            // The XHTML check is skipped when the meta scan has already found a pre-paginated
            // layout.
            if (Common.bookType == Common.BookType.NORMAL_BOOK) { //Check For Fixed Layout Books ie., *.xhtml
                NodeList nodeList = doc.getElementsByTagName("item");
                String strRootPage = "";
                for (int itr = 0; itr < nodeList.getLength(); itr++) {
                    Element element = (Element) nodeList.item(itr);
                    String mediaType = element.getAttribute("media-type");
                    if (mediaType.equalsIgnoreCase("application/xhtml+xml")) {
                        strRootPage = element.getAttribute("href");
                    }

                    // Items of other media types leave strRootPage empty, so the loop moves on
                    // until the first XHTML item is found.
                    if (strRootPage.length() > 0) {
                        break;
                    }
                }
                // strRootPage holds the href of the first manifest item with media-type
                // application/xhtml+xml and is resolved against the folder of the package
                // document. Only %20 is turned back into a space; other escapes stay as written.
                doc = dBuilder.parse(new File((opfPath + File.separator + strRootPage).replace("%20", " ")));
                doc.getDocumentElement().normalize();
                NodeList htmlFixedLayoutMetaNodeList = doc.getElementsByTagName("meta");
                for (int itr2 = 0; itr2 < htmlFixedLayoutMetaNodeList.getLength(); itr2++) {
                    Element transcodingElem = (Element) htmlFixedLayoutMetaNodeList.item(itr2);
                    String transcodingAttr = transcodingElem.getAttribute("name");
                    // Any meta named viewport, in any letter case, is enough to mark the book as
                    // FIXEDLAYOUT_HTML.
                    if (transcodingAttr.equalsIgnoreCase("viewport")) {
                        Common.bookType = Common.BookType.FIXEDLAYOUT_HTML;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the activity instance from inside anonymous listeners and the task, where this would
     * refer to the inner object.
     */
    private FileManagerActivity getThis() {
        return this;
    }
}
