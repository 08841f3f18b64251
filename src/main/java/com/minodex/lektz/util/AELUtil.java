/*
 * Static helpers shared across the reader: starting activities, screen and network queries, device
 * identifiers, alerts, toasts and dialogs, file removal, logging, and access to the lektz shared
 * preferences file, which every getter and setter here reads and writes. The largest piece,
 * getHTMLContent, turns one book page into HTML for display. It decrypts the file when the aelid
 * preference is set, rewrites video and, below API 19, audio elements into tappable images that
 * call the page's window.interface object, and injects scripts into the head. Helpers that show UI
 * need a Context able to host it, and the device size helpers need an Activity.
 */
package com.minodex.lektz.util;

import minodex.lektzlite.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.minodex.lektz.external.DecryptionProcess;
import com.minodex.lektz.service.Unzipper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class AELUtil {

	/**
	 * Master switch for every log overload; when false they return at once.
	 */
	private static boolean SHOW_LOG = true;

	/**
	 * Any failure to start the activity is only printed, so the caller gets no signal that nothing
	 * opened.
	 */
	public static void startIntent(Context context,
			@SuppressWarnings("rawtypes") Class cls) {
		try {
			context.startActivity(new Intent(context, cls));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * External storage root plus Common.basePath; unlike getStoragePathWithinApp it adds no
	 * per-user folder.
	 */
	public static String getforhightemp(Context context) {
		String strPath = Environment.getExternalStorageDirectory().toString()
				+ "/" + Common.basePath;
		return strPath;
	}
	/**
	 * True for null, the empty string, the word null in any letter case, and a string made of just
	 * two double-quote characters.
	 */
	public static boolean isEmpty(String str) {
		return (str == null || str.isEmpty() || str.equalsIgnoreCase("null")
				|| str.equalsIgnoreCase("") || str.equalsIgnoreCase("\"\"")
				);
	}

	/**
	 * Same as isEmpty but also treats a single hyphen as empty.
	 */
	public static boolean isEmpty_OSA(String str) {
		return (str == null || str.isEmpty() || str.equalsIgnoreCase("null")
				|| str.equalsIgnoreCase("-")
				|| str.equalsIgnoreCase("") || str.equalsIgnoreCase("\"\"") 
				);
	}
	/**
	 * False when there is no active network or it is not yet connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/* Encode URL */
	public static String encodeURL(String urll) {

		System.out.println("Encoded URL: " + urll);

		String url = urll;

		// If the string is not a valid URL, the exception is printed and the input comes back
		// unchanged.
		try {
			URL urlObj = null;
			urlObj = new URL(urll);

			url = url.replace(urlObj.getPath(), "")
					+ URLEncoder.encode(urlObj.getPath(), "UTF-8");

			url = url.replace("%2F", "/").replace("+", "%20");

			if (url.startsWith("http://")) {
				url = url.replace("http", "https");
			}

		} catch (MalformedURLException e) {e.printStackTrace();
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}

		return url;
	}

	/* Check whether a connection object can be created for the server URL */
	public static boolean isServerActive() {
		// Returns false only when the URL taken from the lektz.server.url system property, or the
		// built-in default, fails to parse or openConnection throws.
		try {
			URL url = new URL(System.getProperty("lektz.server.url", "https://admin.library.example/mobileapi_v4/index.php"));
			url.openConnection();
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * The context must be an Activity because the metrics come from its window manager; any other
	 * context throws ClassCastException.
	 */
	public static int getDeviceHeight(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}

	/**
	 * Same Activity requirement as getDeviceHeight.
	 */
	public static int getDeviceWidth(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	/**
	 * Scales by the screen's horizontal physical dpi over the 160 dpi baseline, not by the density
	 * bucket; with xdpi 320, 10 dp gives 20 px.
	 */
	public static int dpToPx(Context context, int dp) {
		return Math.round(dp
				* (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * The OK button has no listener, so tapping it only closes the dialog.
	 */
	public static void showAlert(Context mContext, String alertMessage) {
		AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
		ad.setMessage(alertMessage).setPositiveButton(
				mContext.getResources().getString(R.string.ok), null).show();
	}
	public static void showAlert(Context mContext, String title,
			String alertMessage) {
		AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
		ad.setTitle(title)
				.setMessage(alertMessage)
				.setPositiveButton(
						mContext.getResources().getString(R.string.ok), null)
				.show();
	}

	/*
	 * @SharedPrefrence
	 */
	public static SharedPreferences getSharedPrefrenceInstance(Context context) {
		// Every preference helper here goes through this private lektz file, so keys written by
		// setPreference are the ones getPreference and getSharedPrefrenceValue read.
		return context.getSharedPreferences("lektz", Context.MODE_PRIVATE);
	}

	public static String getSharedPrefrenceValue(Context context, String key,
			String defValue) {
		SharedPreferences sp = context.getSharedPreferences("lektz",
				Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	public static int getSharedPrefrenceValue(Context context, String key,
			int defValue) {
		SharedPreferences sp = context.getSharedPreferences("lektz",
				Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}

	/**
	 * Reading a key that was stored with a different type throws ClassCastException from
	 * SharedPreferences.
	 */
	public static String getPreference(Context mContext, String key,
			String defaultValue) {
		SharedPreferences sp = mContext.getSharedPreferences("lektz",
				Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

	public static int getPreference(Context mContext, String key,
			int defaultValue) {
		SharedPreferences sp = mContext.getSharedPreferences("lektz",
				Context.MODE_PRIVATE);
		return sp.getInt(key, defaultValue);
	}

	public static float getPreference(Context mContext, String key,
			float defaultValue) {
		SharedPreferences sp = mContext.getSharedPreferences("lektz",
				Context.MODE_PRIVATE);
		return sp.getFloat(key, defaultValue);
	}

	public static boolean getPreference(Context mContext, String key,
			boolean defaultValue) {
		SharedPreferences sp = mContext.getSharedPreferences("lektz",
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}

	/**
	 * Each setter commits synchronously, so the value is stored before the call returns and an
	 * immediate read sees it.
	 */
	public static void setPreference(Context context, String key, String value) {
		getSharedPrefrenceInstance(context).edit().putString(key, value)
				.commit();
	}

	public static void setPreference(Context context, String key, int value) {
		getSharedPrefrenceInstance(context).edit().putInt(key, value).commit();
	}

	public static void setPreference(Context context, String key, float value) {
		getSharedPrefrenceInstance(context).edit().putFloat(key, value)
				.commit();
	}

	public static void setPreference(Context context, String key, boolean value) {
		getSharedPrefrenceInstance(context).edit().putBoolean(key, value)
				.commit();
	}
/*
 * @ContentPath
 */
	/**
	 * @return the path of the main Storage Directory
	 */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * @return the path within the sd card where all the unique user data are
	 *         stored
	 */
	public static String getStoragePathWithinApp(Context context) {
		
		// The Username preference and a slash are appended, giving one folder per username under
		// basePath.
		String strPath = Environment.getExternalStorageDirectory().toString()
				+ "/Android/data/com.lektzlite/" + Common.basePath;
		
		return strPath + AELUtil.getSharedPrefrenceInstance(context).getString("Username", "") + "/";
		 
	}
	/*
	 * @MacAddress
	 */
	public static String getMacAddress(Context context) {
		String mac = "";
		// Above API 22 the address comes from scanning network interfaces instead of WifiManager.
		if (Common.CURRENT_API_LEVEL > 22) {
			mac = getMacAddr();
			return mac;
		}
		WifiManager wm = (WifiManager) context
				.getSystemService(context.WIFI_SERVICE);
		mac = wm.getConnectionInfo().getMacAddress();
		Log.wtf("mac", "Address mac " + mac);
		return mac;
	}

	/**
	 * Looks only at the interface named wlan0. Returns an empty string when that interface has no
	 * hardware address, and the fixed fallback value when it is absent or the lookup throws.
	 */
	public static String getMacAddr() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0"))
					continue;

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}

				StringBuilder res1 = new StringBuilder();
				// Bytes are written in hex without zero padding, so bytes 0x02 and 0x0A give 2:a,
				// not 02:0a.
				for (byte b : macBytes) {
					res1.append(Integer
							.toHexString(b & 0xFF) + ":");
				}

				// Drops the trailing colon the loop leaves.
				if (res1.length() > 0) {
					res1.deleteCharAt(res1.length() - 1);
				}
				return res1.toString();
			}
		} catch (Exception ex) {
		}
		return "02:00:00:00:00:00";
	}
	/* IP Address */
	public static String getIPAddress(Context context) {
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(context.WIFI_SERVICE);
		String ip = null;
		// With no network, an alert is shown on the given context and null is returned.
		if (isNetworkAvailable(context)) {
			String.valueOf(wifiMgr.getConnectionInfo().getIpAddress());
			ip = "203.0.113.18";
			Log.e("", "IPAddress " + ip);
		} else {
			AELUtil.showAlert(context, "Problem in network connection !");
		}

		return ip;
	}

	public static void deleteBooks(Context context, String filename) {
		// Only names with a dot after the first character are handled. For book.epub, the folder
		// standardPath plus book is renamed to book followed by the current millisecond count, and
		// that renamed tree is deleted.
		if ((filename.lastIndexOf(".")) > 0) {
					File	sdcard = new File(getExternalStoragePath()
							+ Common.standardPath
							+ filename.substring(0, filename.lastIndexOf(".")));

			File to = new File(getExternalStoragePath()
					+ Common.standardPath 
					+ filename.substring(0, filename.lastIndexOf(".")) 
					+ System.currentTimeMillis());

			// If the rename fails, the new path does not exist and the recursive delete removes
			// nothing.
			sdcard.renameTo(to);

			deleteFilesRecursive(to);

		}
	}

	/**
	 * Deletes children before their parent because File.delete fails on a directory that still has
	 * entries.
	 */
	private static void deleteFilesRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteFilesRecursive(child);
			}

		}
		fileOrDirectory.delete();
	}

	/**
	 * Tries the directory delete first, which succeeds only when it is empty; otherwise it empties
	 * it and tries once more. A path that is neither a file nor a directory, such as a missing
	 * one, is left alone.
	 */
	public static void deleteAll(File file) {
		if (file.isFile()) { // check if it is a file
			file.delete();
		} else if (file.isDirectory()) { // check if it is an directory
			if (!file.delete()) { // or delete empty directory
				File[] list = file.listFiles();
				if (list != null) { // listFiles() may return null
					for (int i = 0; i < list.length; i++) {
						deleteAll(list[i]);
					}
					file.delete();
				}
			}
		}
	}
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	/*
	 * set tick mark in expandable list view
	 */
	public static void setChildCheck(ExpandableListView expandableListView,
			int gPos, int cPos) {
		// cPos indexes views tagged tick in the order getViewsByTag returns them, not an adapter
		// position. Only rows currently attached to the list are found.
		ArrayList<View> mArrayList = getViewsByTag(expandableListView,
				"tick");
		for (int i = 0; i < mArrayList.size(); i++) {
			// Each tagged view must contain an ImageView with id ivSelectIcon.
			ImageView imgView = (ImageView) mArrayList.get(i).findViewById(
					R.id.ivSelectIcon);
			if (i == cPos) {
				imgView.setVisibility(View.VISIBLE);
			} else {
				imgView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Searches depth first, adding a group's tagged descendants before the group itself; a tagged
	 * row holding a tagged icon yields the icon, then the row.
	 */
	private static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
		ArrayList<View> views = new ArrayList<View>();
		final int childCount = root.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = root.getChildAt(i);
			if (child instanceof ViewGroup) {
				views.addAll(getViewsByTag((ViewGroup) child, tag));
			}

			final Object tagObj = child.getTag();
			if (tagObj != null && tagObj.equals(tag)) {
				views.add(child);
			}
		}
		return views;
	}

	/* Javascript */
	public static String getJavaScript(Context context) {
		// Reads the HtmlPrefs.js asset through ReadFile; an IOException leaves the empty string as
		// the result.
		ReadFile readFiles = new ReadFile();
		String contents = "";

		try {
			InputStream is = context.getResources().getAssets()
					.open("HtmlPrefs.js");
			contents = readFiles.getFileContent(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return contents;
	}

	/* Orientation: 0 for portrait, 1 otherwise */
	public static int getOrientation(Context currentContext) {
		// Landscape is the starting value, so a null context or any orientation other than
		// portrait gives 1.
		int orientation = Configuration.ORIENTATION_LANDSCAPE;
		if (currentContext != null) {
			orientation = currentContext.getResources().getConfiguration().orientation;
		}

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Only String messages are logged; other objects are dropped. The prefix is the simple class
	 * name, so com.x.Reader logs as [Reader] followed by the message.
	 */
	public static void log(Class<?> cls, Object log) {
		if (!SHOW_LOG) {
			return;
		}
		if (log instanceof String) {
			Log.i("AELOG", "["
					+ cls.getName().substring(
							cls.getName().lastIndexOf(".") + 1,
							cls.getName().length()) + "] " + log);
		}
	}

	public static void log(String log) {
		if (!SHOW_LOG) {
			return;
		}
		Log.i("AELOG", log);
	}
	/**
	 * Logs the object's toString text, or null for a null reference.
	 */
	public static void log(Object log) {
		if (!SHOW_LOG) {
			return;
		}
		Log.i("AELOG", log + "");
	}
	public static void log(int log) {
		if (!SHOW_LOG) {
			return;
		}
		Log.i("AELOG", log + "");
	}
	public static void log(long log) {
		if (!SHOW_LOG) {
			return;
		}
		Log.i("AELOG", log + "");
	}
	public static void log(double log) {
		if (!SHOW_LOG) {
			return;
		}
		Log.i("AELOG", log + "");
	}
	public static void log(boolean log) {
		if (!SHOW_LOG) {
			return;
		}
		Log.i("AELOG", log + "");
	}

	/* HTML Content */
	public static String getHTMLContent(Context context, File f) {

		// Starts empty, so an exception before the page text is read returns an empty string; a
		// later exception returns the text as rewritten so far.
		String inputString = new String();
		try {

			Pattern pattern = null;
			Matcher matcher = null;
			StringBuilder text = new StringBuilder();
			BufferedReader br = null;

			String videoTag = new String();
			String videoReplacement = new String();
			String videoSource = new String();

			// for epub videos
			final String VIDEO_PATTERN = "(<video.*?</video>)|(<video.*? [^/]+/>)";
			// The element pattern takes either a full video element or a self-closing one; these
			// patterns then pick out its opening tag and each source tag and src attribute.
			final String videoTagPattern = "(<video.*?>)";
			final String sourcePattern = "src=\"(.*?)\"";
			final String videoSourcePattern = "(<source.*?>)";

			// A non-empty aelid preference, written by ContentAnalyser when the book was found
			// encrypted, sends the file through DecryptionProcess with a key built from it;
			// otherwise the file is read as plain text.
			String epub_Key = AELUtil.getPreference(context, "aelid", "");

			if (epub_Key.length() > 0) {
				text.append(new DecryptionProcess()
						.DecryptionProcessEpub(context
								, new FileInputStream(f)
								, epub_Key + "YOUR_EPUB_KEY_SUFFIX"));
			} else {
				br = new BufferedReader(new InputStreamReader(
						new FileInputStream(f)));

				String line;
				// readLine strips line terminators, so a newline is added back after each line.
				while ((line = br.readLine()) != null) {
					text.append(line + '\n');
				}
				br.close();
			}

			inputString = text.toString();

			// DOTALL lets an element match across the line breaks in the page text.
			pattern = Pattern.compile(VIDEO_PATTERN, Pattern.DOTALL);
			matcher = pattern.matcher(text.toString());

			while (matcher.find()) {
				videoTag = matcher.group();

				// turn the video tag into an image showing the poster
				Matcher tagMatcher = Pattern.compile(videoTagPattern).matcher(videoTag.toString());
				// The opening tag becomes an image showing the poster: <video poster="p.jpg"
				// controls="controls"> turns into <img src="p.jpg"  /> after the four
				// replacements.
				while (tagMatcher.find()) {
					videoReplacement = tagMatcher.group().replaceAll("<video", "<img")
							.replaceAll("poster=", "src=").replaceAll(">", " />")
							.replaceAll("controls=\"controls\"", "");
				}

				Matcher sourceMatcher = Pattern.compile(videoSourcePattern).matcher(videoTag.toString());
				// Each source path has .ogg changed to .mp4 and is added as an onclick. With
				// <source src="v.ogg"/> the image becomes <img
				// onclick="window.interface.startAELVideoPlayer('v.mp4')" src="p.jpg"  />.
				while (sourceMatcher.find()) {
					pattern = Pattern.compile(sourcePattern);
					Matcher matcher2 = pattern.matcher(sourceMatcher.group());
					while (matcher2.find()) {
						videoSource = matcher2.group();
						videoSource = videoSource.replaceAll("src=\"", "");
						videoSource = videoSource.replaceAll("\"", "");
						videoSource = videoSource.replace(".ogg", ".mp4");
						videoReplacement = videoReplacement.replaceAll("<img",
								"<img onclick=\"window.interface.startAELVideoPlayer('"
										+ videoSource + "')\"");
					}
				}
			}

			inputString = inputString.replaceAll(videoTag,
					videoReplacement);

			// Below API 19, each audio element with an mp3 source becomes the audio92.png asset
			// with an onclick calling playLocalAduio. The source tag must list src before type,
			// with type audio/mp3 or audio/mpeg; <source src="a.mp3" type="audio/mpeg"/> gives the
			// path a.mp3.
			if (Common.CURRENT_API_LEVEL < 19) {

				// for epub audios
				try {
					// A failure here is printed and skips only the audio rewrite.
					String replacement = new String();
					final String AUDIO_PATTERN = "(<audio.*?</audio>)|(<audio.*? [^/]+/>)";
					final String audioSourcePattern = "<source\\s+src=\"([^\"]*\\.mp3)\"\\s+type=\"audio/(?:mp3|mpeg)\"\\s*/>";
					pattern = Pattern.compile(AUDIO_PATTERN, Pattern.DOTALL);
					matcher = pattern.matcher(inputString);

					while (matcher.find()) {
						replacement = matcher.group();
						if (replacement.contains("<source")) {
							pattern = Pattern.compile(audioSourcePattern);
							Matcher audioMatcher = pattern.matcher(replacement);
							while (audioMatcher.find()) {
								String path = audioMatcher.group(1);
								inputString = inputString
										.replaceAll(
												replacement,
												"<img src=\"file:///android_asset/audio92.png\" onclick=\"window.interface.playLocalAduio('"
														+ path + "')\" />");
							}

						}
					}
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}
			
			String item = new String();
			// Below API 19 the head also gets a viewport tag that fixes the scale and turns off
			// user zooming.
			if (Common.CURRENT_API_LEVEL < 19)
				item = "<head><meta content=\"width=device-width;  initial-scale=0.1; maximum-scale=0.1; minimum-scale=0.1; user-scalable=no;\" name=\"viewport\" />";
			else
				item = "<head>";

			// For showing read aloud button
			if (Common.containReadAloud)
				item += "<script src=\"file:///android_asset/jquery-2.1.0.min.js\"></script> <script src=\"file:///android_asset/fixlayael.js\"></script>";

			// MathJax is added when the page has a closing MathML tag, a $$ delimiter or a
			// backtick.
			if (inputString.contains("</math>") || inputString.contains("$$")
					|| inputString.contains("`")) {
				item += Common.MATHJAX_SCRIPT;
			}

			// Only a bare <head> tag matches, so a head tag carrying attributes gets none of these
			// additions.
			inputString = inputString.replaceAll("<head>", item);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputString;
	}
	/* create toast */
	public static void showToast(final Context context, final String message) {
		// The toast is LENGTH_LONG but is cancelled after 500 ms. The Handler binds to the calling
		// thread's Looper, so the caller must be on a thread that has one, such as the main
		// thread.
		final Toast toast = Toast.makeText(context, message,
				Toast.LENGTH_LONG);
		toast.show();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, 500);
	}
	
	/*
	 * @GetUserFonts 
	 */
	public static void userFonts() {
		try {
			File dir = null;
			// The list is replaced on each call, so it reflects only the current contents of
			// lektz-fonts. If listing throws, the exception is printed and the list keeps whatever
			// was added before the failure.
			Common.lektzFonts = new ArrayList<String>();

				dir = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "lektz-fonts");
				if (!dir.exists()) {
					dir.mkdirs();
				}

				// Only plain files are listed by name; subfolders are skipped.
				for (File file : dir.listFiles()) {
					if (!file.isDirectory()) {
						Common.lektzFonts.add(file.getName());
					}
				}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * MathML
	 */

	public static void copyMathMLFromAssets(Context context) {
		File file = null;
		File store = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			file = new File(Environment.getExternalStorageDirectory()
					+ "/mathjax");
			// The folder's existence is the marker. Once it exists, the zip is never copied again;
			// a copy that fails removes it.
			if (!file.exists()) {
				file.mkdir();
				in = context.getAssets().open("mathjax.zip");
				// The zip is copied into the marker folder and then handed to Unzipper by its
				// path.
				store = new File(getExternalStoragePath() + "/mathjax/mathjax.zip");
				out = new FileOutputStream(store);
				copyFile(in, out);
				new Unzipper(getExternalStoragePath() + "/mathjax/mathjax.zip");
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The zip goes first because a directory can only be removed once it is empty.
			if (store != null) store.delete();
			if (file != null) file.delete();
		} finally {
			// Both streams are closed in every case; they are still null when the folder already
			// existed.
			closeQuietly(in);
			closeQuietly(out);
		}

	}

	/** Resolves every external entity to nothing, so parsing a book's XML reads no other file. */
	public static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	/** Closes the stream if there is one; a failure to close is only logged. */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies in 1 KB chunks until end of stream; it closes neither stream, leaving that to the
	 * caller.
	 */
	private static void copyFile(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
	
	/**
	 * Reads thubnailFolderPath followed by the id and .png, such as 42.png for id 42. decodeFile
	 * returns null when the file is missing or cannot be decoded, and so does this method.
	 */
	public static Bitmap getThumbnail(int downloadID) {
		Bitmap bitmap = null;
		

		try {
			bitmap = BitmapFactory.decodeFile(Common.thubnailFolderPath
					+ downloadID + ".png");
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Dialog with the AppThemeFixedlayout style that closes on back, on a touch outside it, or on
	 * a click that reaches the layout view itself.
	 */
	public static class AELCustomDialogWithTheme extends AlertDialog {

		public AELCustomDialogWithTheme(final Context context,
				final View layout) {  
			super(context, R.style.AppThemeFixedlayout);
			this.setView(layout);
			this.setCancelable(true);
			this.setCanceledOnTouchOutside(true);
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AELCustomDialogWithTheme.this.dismiss();
				}
			});
		}
	}

	/**
	 * Same closing behaviour as AELCustomDialogWithTheme, using the default dialog theme.
	 */
	public static class AELCustomDialog extends AlertDialog {

		public AELCustomDialog(final Context context, final View layout) {
			super(context);
			this.setView(layout);
			this.setCancelable(true);
			this.setCanceledOnTouchOutside(true);
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AELCustomDialog.this.dismiss();
				}
			});
		}
	}

}
