/*
 * Builds directory paths under the app's storage folder, named by the current time in
 * milliseconds, and builds random three-part names.
 */
package com.minodex.lektz.extractor;

import android.content.Context;

import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import java.util.Date;
import java.util.Random;

public class RandomNameGenerator {
	String bookname;
	Context mContext;

	public RandomNameGenerator(Context context, String bookname) {
		this.mContext = context;
		this.bookname = bookname;
	}

	public String randomfilename() {
		// Two calls within the same millisecond return the same path.
		return AELUtil.getStoragePathWithinApp(mContext) +Common.standardPath+ timestamp();
	}

	public String randomfilenameNoDrm() {
		return AELUtil.getStoragePathWithinApp(mContext) +Common.standardNodrmPath+ timestamp();
	}

	public String randomname() {
		Random r = new Random();
		String randomtemp = "";
		// One number from 0 to 999 is reused in all three slots, so 42 gives ds42xf42ug42.
		randomtemp = r.nextInt(1000) + "";

		return "ds" + randomtemp + "xf" + randomtemp + "ug" + randomtemp;

	}

	// returns the timestamp
	public String timestamp() {
		Date date = new Date();
		return date.getTime() + "";
	}
}
