/*
 * Shows a splash layout and, after a two-second delay, routes the launch intent. A file handed in
 * with an "AbsolutePath" extra, or through an open-with data URI, is registered as a sideloaded
 * book, and PDFs are opened in a reader at once; a plain launch goes to MainActivity. Content URIs
 * are first copied into the download folder by publish, so the rest of the flow works on a real
 * file path. UploadAsynTask inserts or looks up the downloadedbook row and fills the shared
 * LibraryBean, and for EPUBs its post-execute step hands that bean to ExtractePubAsyncTask.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.minodex.lektz.asyntask.ExtractePubAsyncTask;
import com.minodex.lektz.asyntask.FetchCountryCode;
import com.minodex.lektz.bean.FileExplorerBean;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.external.NetworkStatus;
import com.minodex.lektz.extractor.AttributeValue;
import com.minodex.lektz.extractor.RandomNameGenerator;
import com.minodex.lektz.extractor.TitleFileFinder;
import com.minodex.lektz.pdf.LocalPDFReader;
import com.minodex.lektz.pdf.PDFReaderActivity;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.Unzip;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplashActivity extends Activity{
	/**
	 * Stream fields used by publish; they are kept as fields so its catch block can close
	 * whichever stream had been opened.
	 */
	InputStream is = null;
	FileOutputStream os = null;
	/**
	 * Destination path of the last publish copy; on a copy failure the partial file at this path
	 * is deleted.
	 */
	String fullPath = null;
	SharedPreferences prefs_Common;
	/**
	 * Replaced by each UploadAsynTask constructor, filled in its doInBackground and read in its
	 * onPostExecute.
	 */
	LibraryBean bean;
	DBHelper dbh;
	SensorManager sensorManager;
	SharedPreferences.Editor edit_Common;
	List<Sensor> sensor;	
	/**
	 * Collects the FileExplorerBean entries appended by addItemToBean during intent routing.
	 */
	private ArrayList<FileExplorerBean> arrayBean;
	private ReaderDB getDbInstance = new ReaderDB();
	Thread t1;
	String filetype;
	/**
	 * Path from an open-with intent; for content URIs it is overwritten with the local copy
	 * returned by publish.
	 */
	static String pathOfFile;

	/**
	 * Integer.toHexString sign-extends negative bytes to eight digits, so only the last two are
	 * kept, and a single digit gets a leading zero. Example: {0x0A, (byte)0xF3} gives "a" → "0A"
	 * and "fffffff3" → "F3", joined as "0A:F3". An empty array yields "".
	 */
	public static String byte2HexFormatted(byte[] arr) {
		StringBuilder str = new StringBuilder(arr.length * 2);
		for (int i = 0; i < arr.length; i++) {
			String h = Integer.toHexString(arr[i]);
			int l = h.length();
			if (l == 1)
				h = "0" + h;
			if (l > 2)
				h = h.substring(l - 2, l);
			str.append(h.toUpperCase());
			if (i < (arr.length - 1))
				str.append(':');
		}
		return str.toString();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashxml);
		// The sensor list is only logged for debugging.
		sensorManager=(SensorManager) getSystemService(SENSOR_SERVICE);
        sensor=sensorManager.getSensorList(Sensor.TYPE_ALL);
        
        for(int i=0;i<sensor.size();i++)
        	Log.d("SplashActivity", "SplashActivity : "+sensor.get(i).toString());
        // The billing screen's country list is read from the local table; it is fetched from
        // the server while the table is still empty.
        if (getDbInstance.fetchCountryDetails(SplashActivity.this).size() == 0)
        	new FetchCountryCode(getApplicationContext()).execute();
        prefs_Common = AELUtil.getSharedPrefrenceInstance(this);
        edit_Common = prefs_Common.edit();
        arrayBean = new ArrayList<>();
        // This helper supplies the writable database that UploadAsynTask.doInBackground inserts
        // into.
        dbh=new DBHelper(SplashActivity.this,LektzDB.DB_NAME, null, LektzDB.DB_VERSION);

		// The routing below runs on the main thread once the 2000 ms delay has elapsed.
		new Handler().postDelayed(new Runnable() {				
          	@SuppressWarnings("unchecked")
			public void run() {
         		// When both a data URI and an explicit AbsolutePath extra are present, the extra
         		// names the file to import; the URI only serves the scheme check.
         		if(getIntent().getData()!= null && getIntent().hasExtra("AbsolutePath")){
					Uri appLinkData = getIntent().getData();
					Bundle bundle = getIntent().getExtras();
					String scheme = appLinkData.getScheme();
					if("ulektz".equalsIgnoreCase(scheme)) {
					} else {
						String filepath = bundle.getString("AbsolutePath");
						String name = new File(filepath).getName();
						// The type is the text after the last dot. A name without a dot yields the
						// whole name, which matches neither branch, so the activity just stays
						// open.
						String filetype = name.substring(name.lastIndexOf(".") + 1, name.length());
						ReaderDB rDb=new ReaderDB();
						ArrayList<String> bookList= rDb.getSideLoadBookList(SplashActivity.this);
						System.out.println("bookList=="+bookList);
						edit_Common = prefs_Common.edit();
						// load_flag is committed as false before any import starts.
						edit_Common.putBoolean("load_flag", false).commit();
						if(filetype.equalsIgnoreCase("epub")){
							addItemToBean(filepath,name,"epub");
							// EPUB import does not finish the activity here; extraction follows
							// from UploadAsynTask.onPostExecute.
							new UploadAsynTask(filepath).execute();
						}
						else if(filetype.equalsIgnoreCase("pdf")){
							addItemToBean(filepath,name,"pdf");
							// The PDF is registered in the background while the reader opens
							// immediately with the fixed "sideload_" book id, not the generated
							// one.
							new UploadAsynTask(filepath).execute();
							Uri uri = Uri.parse(filepath);
							Intent i = new Intent(SplashActivity.this, LocalPDFReader.class);
							i.setAction(Intent.ACTION_VIEW);
							AELUtil.setPreference(getApplicationContext(), "bookname", name);
							AELUtil.setPreference(getApplicationContext(), "titlename", name);
							i.putExtra("bookid", "sideload_");
							i.putExtra("bookname", name);
							i.putExtra("localBook",true);
							i.putExtra("localPath",filepath);
							i.setData(uri);
							startActivity(i);
							finish();
						}
					}
         		}
				else if(getIntent().getData()!=null) {
					Uri appLinkData = getIntent().getData();
					String scheme=appLinkData.getScheme();
					// The raw URI path is the starting point; for content URIs it is replaced
					// below by the local copy.
					pathOfFile = getIntent().getData().getPath();
					String type = getIntent().getType();
					File f=new File(pathOfFile);
					String filePAth=f.getName();

					if ("lektz".equalsIgnoreCase(scheme)) {

						} else {
						// This is the standard OPEN WITH Intent
						if(scheme.equals("content")){
							try {
								pathOfFile = publish(appLinkData);
								if (pathOfFile == null) {
									finish();
									return;
								}
								// From here the name passed to the bean and the bookname extra is
								// the full copied path, not a bare file name.
								filePAth = pathOfFile;
							}catch (Exception e){
								e.printStackTrace();
							}
						}else
							filePAth  = f.getName();
						// This assigns the activity's filetype field. Without a dot it keeps its
						// earlier value, and the MIME type can still select a branch.
						if(filePAth.contains("."))
							filetype = filePAth.substring(filePAth.lastIndexOf(".") + 1, filePAth.length());
						ReaderDB rDb=new ReaderDB();
						ArrayList<String> bookList= rDb.getSideLoadBookList(SplashActivity.this);
						System.out.println("bookList=="+bookList);
						edit_Common = prefs_Common.edit();
						edit_Common.putBoolean("load_flag", false).commit();
						if("epub".equalsIgnoreCase(filetype) || "application/epub+zip".equalsIgnoreCase(type)){
							addItemToBean(pathOfFile,filePAth,"epub");
							new UploadAsynTask(pathOfFile).execute();
						}
						else if("pdf".equalsIgnoreCase(filetype) || "application/pdf".equalsIgnoreCase(type)){
							addItemToBean(pathOfFile,filePAth,"pdf");
							new UploadAsynTask(pathOfFile).execute();
							Uri uri = Uri.parse(pathOfFile);
							// This branch opens PDFReaderActivity, without the localBook/localPath
							// extras that the AbsolutePath branch passes to LocalPDFReader.
							Intent i = new Intent(SplashActivity.this, PDFReaderActivity.class);
							i.setAction(Intent.ACTION_VIEW);
							i.putExtra("bookid", "sideload_");
							i.putExtra("bookname", filePAth);
							i.setData(uri);
							startActivity(i);
							finish();
						}
					}
				}else{
					// A plain launch ends in MainActivity whatever the network state and stored
					// UserId are.
					NetworkStatus status = new NetworkStatus(getThis());
					boolean g = status.getstatus();
					if(g && AELUtil.getPreference(SplashActivity.this, "UserId", 0) == 0){
						Intent i = new Intent(SplashActivity.this, MainActivity.class);
						startActivity(i);
						finish();
					}else {
						Intent i = new Intent(SplashActivity.this, MainActivity.class);
						startActivity(i);
						finish();
					}
				}
           	}
      	}, 2000);
		NetworkStatus status = new NetworkStatus(getThis());
		boolean g=status.getstatus();
	}
	/**
	 * On API 23+ this returns true only if write access is already granted. Otherwise it requests
	 * it with code 100 and returns false, and the answer arrives in onRequestPermissionsResult.
	 * Below API 23 it returns true.
	 */
	public boolean isStoragePermissionGranted() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				Log.v("", "Permission is granted");
				return true;
			} else {

				Log.v("", "Permission is revoked");
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
				return false;
			}
		}
		else { //permission is automatically granted on sdk<23 upon installation
			Log.v("", "Permission is granted");
			return true;
		}
	}
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Code 100 matches the request above. A denial shows a non-cancelable dialog whose button
		// opens this app's details settings; any other code shows the same dialog, but cancelable.
		if(requestCode==100){
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				Toast.makeText(getApplicationContext(),"Got the storage permission ",Toast.LENGTH_SHORT).show();
			} else{

				Toast.makeText(getApplicationContext(),"Unable to get storage permission ",Toast.LENGTH_SHORT).show();
				new AlertDialog.Builder(this)
						.setTitle("Permission")
						.setMessage("This Application need storage permission to read books, Please grant permissions")
						.setCancelable(false)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent i= new Intent();
								i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								i.setData(Uri.fromParts("package", getPackageName(), null));
								startActivity(i);
							}
						})
						.show();
			}
		}
		else{
			new AlertDialog.Builder(this)
					.setTitle("Permission")
					.setMessage("This Application need storage permission to read books, Please grant permissions")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent i= new Intent();
							i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							i.setData(Uri.fromParts("package", getPackageName(), null));
							startActivity(i);
						}
					})
					.show();
		}
	}
	/**
	 * Reads the first signature of this package, parses it as an X.509 certificate, and takes
	 * SHA-1 over the whole encoded certificate. The digest is formatted by byte2HexFormatted as
	 * colon-separated uppercase hex, then logged and returned. Each checked exception is only
	 * printed.
	 */
	private String getCertificateSHA1Fingerprint() {
		PackageManager pm = getApplicationContext().getPackageManager();
		String packageName = getApplicationContext().getPackageName();
		int flags = PackageManager.GET_SIGNATURES;
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Signature[] signatures = packageInfo.signatures;
		byte[] cert = signatures[0].toByteArray();
		InputStream input = new ByteArrayInputStream(cert);
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		X509Certificate c = null;
		try {
			c = (X509Certificate) cf.generateCertificate(input);
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		String hexString = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] publicKey = md.digest(c.getEncoded());
			hexString = byte2HexFormatted(publicKey);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}
		Log.d("", "HEXASTRING " + hexString);
		return hexString;
	}




	/**
	 * Copies the content behind the uri into the download folder and
	 * returns the local path, or null if it is no epub/pdf or copying fails.
	 */
	public String publish(Uri uri) {
		// Only the DISPLAY_NAME column is requested; the cursor's first row supplies the file
		// name.
		Cursor returnCursor =getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);

		returnCursor.moveToFirst();
		int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		String name = "";
		// File.getName reduces the display name to its last path segment, so the postfix built
		// from it has no directory part.
		if(nameIndex >= 0){
			name = returnCursor.getString(nameIndex);
			if (name != null) {
				name = new File(name).getName();
			}
		}
		returnCursor.close();

		String type = getIntent().getType();
		String extension = "";
		String postfix = "";
		// The extension is the text from the last dot, dot included. Example: "Book.v2.PDF" gives
		// postfix "Book.v2" and extension ".PDF". Anything other than .epub or .pdf, in any case,
		// returns null.
		if (name.contains(".")) {
			int lastIndexDot = name.lastIndexOf(".");
			if (lastIndexDot == -1) {
				extension = "";
				postfix = name;            // We have no extension
			} else {
				postfix = name.substring(0, lastIndexDot);
				extension = name.substring(lastIndexDot);
			}

			if(!extension.equalsIgnoreCase(".epub") && !extension.equalsIgnoreCase(".pdf")){
				return null;
			}
		}else{
			// With no dot in the name, the intent's MIME type picks the extension. Any other type
			// leaves it empty, and the copy below then goes to a .pdf destination.
			if(type.equalsIgnoreCase("application/epub+zip")) {
				extension = ".epub";
				postfix = name;
			}
			else if(type.equalsIgnoreCase("application/pdf")) {
				extension = ".pdf";
				postfix = name;
			}
			else {
				postfix = name;
			}
		}

		try {
			// The destination is external storage, then "/", Common.download, the postfix and a
			// lowercase extension. FileOutputStream overwrites an existing file of that name.
			if(extension.equalsIgnoreCase(".epub"))
				fullPath = AELUtil.getExternalStoragePath() + "/"+ Common.download + postfix + ".epub";
			else
				fullPath = AELUtil.getExternalStoragePath() + "/"+ Common.download + postfix + ".pdf";
			is = getContentResolver().openInputStream(uri);
			os = new FileOutputStream(fullPath);
			// Copies in 4096-byte chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[4096];
			int length = 0;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			os.close();
			is.close();
		} catch (Exception exception) {
			if (is != null) try {
				is.close();
			} catch (Exception ex) {
			}
			if (os != null) try {
				os.close();
			} catch (Exception ex) {
			}
			if (fullPath != null) {
				File partFile = new File(fullPath);
				partFile.delete();
			}
			return null;
		}
		return fullPath;
	}

	/**
	 * Appends one FileExplorerBean with the given path, name and type to arrayBean.
	 */
	public void addItemToBean(String filePath, String filename, String filetype) {

		FileExplorerBean fileEx = new FileExplorerBean();
		FileExplorerBean bean = new FileExplorerBean();
		bean.setFilePath(filePath);
		bean.setFilename(filename);
		bean.setFiletype(filetype);
		arrayBean.add(bean);
	}

	/**
	 * The extraction directory name comes from RandomNameGenerator, based on the file's name. If
	 * that directory already exists, nothing is extracted and no database path is updated.
	 * Otherwise Unzip extracts the archive, META-INF/container.xml leads to the OPF file, and the
	 * extracted folder and cover image paths, with backslashes turned into slashes, are stored
	 * against bookId.
	 */
	public void unzipFile(String zipfilepath, String bookId){
		RandomNameGenerator rand = new RandomNameGenerator(SplashActivity.this, new File(zipfilepath).getName());
		File extractpath = new File(rand.randomfilename());
		FileInputStream ins = null;
		try {
			ins = new FileInputStream(zipfilepath);
			if (!extractpath.exists()) {
				new Unzip(ins, extractpath.toString());
				TitleFileFinder titleFinder = new TitleFileFinder(extractpath.toString(), extractpath + "/META-INF/container.xml");
				String getOPFPath = titleFinder.getOPF();
				getOPFPath = getOPFPath.replace("\\", "/");
				AttributeValue coverImage = new AttributeValue(getOPFPath);
				ReaderDB rdb=new ReaderDB();
				rdb.updateExtractedPath(this, extractpath.getPath().toString(), bookId);
				rdb.updateThumbPath(this, coverImage.getImagePath().replace("\\","/"), bookId);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The input stream is closed quietly whether extraction succeeded or threw.
			AELUtil.closeQuietly(ins);
		}
	}

	private Context getThis(){
		return this;
	}

	/**
	 * Registers one sideloaded file in the downloadedbook table on a background thread and fills
	 * the shared bean that onPostExecute acts on.
	 */
	public class UploadAsynTask extends AsyncTask<String, Void,Void>{

		String mpath;
		public UploadAsynTask(String mpath) {
			this.mpath = mpath;
			bean = new LibraryBean();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// load_flag is committed as false again on the main thread before the background work
			// begins.
			prefs_Common = AELUtil.getSharedPrefrenceInstance(SplashActivity.this);
			edit_Common = prefs_Common.edit();
			edit_Common.putBoolean("load_flag",false);
			edit_Common.commit();
		}
		@Override
		protected Void doInBackground(String... params) {
			SQLiteDatabase dba =dbh.getWritableDatabase();
			ReaderDB rbd=new ReaderDB();
			// The title is checked against the side-load list. If it is present, the existing row
			// with that book_name fills the bean and nothing is inserted.
			ArrayList<String> bookList= rbd.getSideLoadBookList(SplashActivity.this);
			// Example: "/sdcard/Download/My.Book.epub" gives extns "epub" and title
			// "My.Book.epub".
			String extns = mpath.substring(mpath.lastIndexOf(".")+1, mpath.length());
			String title = mpath.substring(mpath.lastIndexOf("/")+1,mpath.length());
			if("epub".equalsIgnoreCase(extns)){
				try {
				if (!bookList.contains(title)) {

					ContentValues values = new ContentValues();
					int count = bookList.size();
					// The book id is "sideload_" plus a timestamp to the second in the pattern
					// dd/MM/yy_HH:mm:ss, so two imports within the same second get the same id.
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy_HH:mm:ss");
					Date date = new Date();
					final DateFormat df = dateFormat;
					System.out.println(df.format(date));
					String formattedDate =df.format(date);
					Log.i("", "sideload_"+formattedDate);
					values.put("book_id", "sideload_"+formattedDate);
					bean.setBookid("sideload_"+formattedDate);
					values.put("book_name", title);
					bean.setBookName(title);
					values.put("book_path", mpath);
					bean.setPath(mpath);
					values.put("book_author", "");
					bean.setFileType(extns);
					values.put("book_thumbnail_path", "");
					values.put("book_info", "");
					values.put("book_type", extns);
					long book= dba.insert("downloadedbook", null, values);
					// The database is closed before unzipFile, which records its paths through
					// ReaderDB, still on this background thread.
					dba.close();
					unzipFile(mpath, "sideload_"+formattedDate);
				} else {
					try {
						// If no row matches, reading the first row throws; the exception is
						// printed and the bean keeps only the fields already set.
						Cursor cursor	= dba.rawQuery("SELECT * FROM downloadedbook WHERE book_name = ?", new String[]{title});
						cursor.moveToFirst();
						bean.setBookid(cursor.getString(cursor.getColumnIndex("book_id")));
						bean.setBookName(title);
						bean.setPath(cursor.getString(cursor.getColumnIndex("book_path")));
						bean.setFileType(cursor.getString(cursor.getColumnIndex("book_type")));
						cursor.close();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				}catch(Exception e){
				}
			}
			else if ("pdf".equalsIgnoreCase(extns)) {
				try {
				if (!bookList.contains(title)) {
					ContentValues values = new ContentValues();
					int count = bookList.size();
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy_HH:mm:ss");
					Date date = new Date();
					final DateFormat df = dateFormat;
					System.out.println(df.format(date));
					String formattedDate =df.format(date);
					values.put("book_id", "sideload_"+formattedDate);
					bean.setBookid("sideload_"+formattedDate);
					values.put("book_name", title);
					bean.setBookName(title);
					values.put("book_path", mpath);
					bean.setPath(mpath);
					values.put("book_author", "");
					values.put("book_thumbnail_path", "");
					values.put("book_info", "");
					values.put("book_type", extns);
					bean.setFileType(extns);
					long book= dba.insert("downloadedbook", null, values);
					dba.close();
				} else {
					try {
						Cursor cursor	= dba.rawQuery("SELECT * FROM downloadedbook WHERE book_name = ?", new String[]{title});
						cursor.moveToFirst();
						bean.setBookid(cursor.getString(cursor.getColumnIndex("book_id")));
						bean.setBookName(title);
						bean.setPath(cursor.getString(cursor.getColumnIndex("book_path")));
						bean.setFileType(cursor.getString(cursor.getColumnIndex("book_type")));
						cursor.close();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				}catch(Exception e){
				}
			}
			dba.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread. Only EPUB beans are passed to ExtractePubAsyncTask, and for
			// an existing row the stored book_type decides this.
			if("epub".equalsIgnoreCase(bean.getFileType())){
				new ExtractePubAsyncTask(SplashActivity.this, bean).execute();
			}
		}

	}
}
