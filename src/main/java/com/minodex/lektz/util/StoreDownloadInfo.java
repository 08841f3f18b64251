package com.minodex.lektz.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Remembers which books have been downloaded, as a serialized Vector<String> of keys in
 * downloadinfo.dat in the app's files folder. A key is the book id followed by the UserId, or the
 * collection book id followed by the UserId for collection members.
 */
public class StoreDownloadInfo {

	private static final String FILE_NAME = "downloadinfo.dat";

	/**
	 * Adds the key once; a key already listed is not added again.
	 */
	public void StoreInfo(Context context, String key) {
		synchronized (StoreDownloadInfo.class) {
			Vector<String> keys = readKeys(context);
			if (!keys.contains(key)) {
				keys.add(key);
				writeKeys(context, keys);
			}
		}
	}

	public boolean checkBookDownloaded(Context context, String key) {
		synchronized (StoreDownloadInfo.class) {
			return readKeys(context).contains(key);
		}
	}

	public static void deleteDownloadInfo(String key, Context context) {
		synchronized (StoreDownloadInfo.class) {
			Vector<String> keys = readKeys(context);
			if (keys.remove(key)) {
				writeKeys(context, keys);
			}
		}
	}

	/**
	 * Forgets every key, for every user.
	 */
	public void deleteAllInfo(Context context) {
		synchronized (StoreDownloadInfo.class) {
			File file = new File(context.getFilesDir(), FILE_NAME);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * A missing or unreadable file reads as an empty list.
	 */
	@SuppressWarnings("unchecked")
	private static Vector<String> readKeys(Context context) {
		Vector<String> keys = new Vector<String>();
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (file.exists()) {
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new FileInputStream(file));
				keys = (Vector<String>) in.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return keys;
	}

	private static void writeKeys(Context context, Vector<String> keys) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), FILE_NAME)));
			out.writeObject(keys);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
