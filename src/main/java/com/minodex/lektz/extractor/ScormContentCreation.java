/*
 * Unpacks a zipped course package into a new timestamp-named folder and parses its imsmanifest.xml
 * with XmlParser. It then appends to Common.arrayListRenderingOrder the full path of each entry in
 * Common.arrayListItems that has a file mapping in Common.hsmap. All of the work happens in the
 * constructor, and any failure is only printed.
 */
package com.minodex.lektz.extractor;

import android.content.Context;

import com.minodex.lektz.external.XmlParser;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.Unzip;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ScormContentCreation {

	RandomNameGenerator rn;
	String bookname;
	Context mContext;

	public ScormContentCreation(Context context, String secureBookID, String bookfilePath) {

		mContext = context;
		try {

			// read the package's zip file from its path
			InputStream is = new FileInputStream(bookfilePath);
			File dir;
			try {
				bookname = new File(bookfilePath).getName();
				rn = new RandomNameGenerator(mContext, bookname);

				// Unzip into the application dir

				dir = new File(rn.randomfilename());
				// If the folder already exists, the archive is not extracted again.
				if (!dir.exists()) {
					dir.mkdir();
					File files = new File(AELUtil.getStoragePathWithinApp(mContext)+"/.grow_files");
					files.setReadOnly();
					new Unzip(is, dir.toString());
				}
			} finally {
				is.close();
			}

			// Parse XML

			try {

				FileInputStream fls = new FileInputStream(dir.toString()+"/imsmanifest.xml");
				try {
					XmlParser parser = new XmlParser();
					parser.parse(fls);
				} finally {
					fls.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Items without an hsmap entry are skipped, and a parameter entry is appended directly
			// to the path. For example, folder /s/123 with file a.html and parameter #p2 gives
			// /s/123/a.html#p2. The list is appended to, not cleared.
			for (int i = 0; i < Common.arrayListItems.size(); i++) {
				if (Common.hsmap.containsKey(Common.arrayListItems.get(i))) {
					if (Common.parameter.containsKey(Common.arrayListItems.get(i))) {
						Common.arrayListRenderingOrder.add(dir
								.toString()
								+ "/"
								+ Common.hsmap.get(Common.arrayListItems.get(i))
								+ Common.parameter.get(Common.arrayListItems
										.get(i)));
					} else {
						Common.arrayListRenderingOrder.add(dir
								.toString()
								+ "/"
								+ Common.hsmap.get(Common.arrayListItems
										.get(i)));
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
