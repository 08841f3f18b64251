package com.minodex.lektz.util;

import android.content.Context;
import android.os.Build;

/**
 * Names the device the way the server requests do: manufacturer followed by model, e.g.
 * "samsungSM-T510".
 */
public class FindDevice {

	public FindDevice(Context context) {
	}

	public String getDeviceName() {
		return Build.MANUFACTURER + Build.MODEL;
	}
}
