// Stand-in for the maker's DRM decryption (com.minodex.lektz.external.DecryptionProcess), written for this
// project. The real decryption is the maker's and is not in the code, so this stand-in REFUSES: it holds
// no key and decodes nothing. DecryptionProcessEpub gives back no content ("") and logs that decryption
// is not available, so a DRM-protected chapter shows as an empty page instead of crashing the reader.
package com.minodex.lektz.external;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class DecryptionProcess {

	private static final String TAG = "DecryptionProcess";

	/**
	 * Would return the decrypted text of an encrypted book file. Decryption is not available in
	 * this build: the stream is closed unread and "" is returned.
	 */
	public String DecryptionProcessEpub(Context context, InputStream inputStream, String key) {
		Log.w(TAG, "DRM decryption is not available in this build; the encrypted content is not shown");
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
