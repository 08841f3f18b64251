package com.minodex.lektz.external;

import android.content.Context;

import com.minodex.lektz.util.AELUtil;

/**
 * Answers whether a network connection is up. The check is AELUtil.isNetworkAvailable, made when
 * getstatus is called, so a held instance always reports the current state.
 */
public class NetworkStatus {
	private Context context;

	public NetworkStatus(Context context) {
		this.context = context;
	}

	public boolean getstatus() {
		return AELUtil.isNetworkAvailable(context);
	}
}
