package com.minodex.lektz.util;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip stream into destDir; all the work happens in the constructor, and the stream is
 * closed at the end. IOExceptions are printed, not thrown, so whatever was extracted before a
 * failure stays on disk.
 */
public class Unzip {

	public Unzip(InputStream inputStream, String destDir) {
		File destination = new File(destDir);
		destination.mkdirs();

		ZipInputStream zis = null;
		try {
			// Compared against the canonical folder so entries such as "../x" are caught.
			String destPath = destination.getCanonicalPath();
			zis = new ZipInputStream(inputStream);
			ZipEntry zipEntry;
			byte[] buffer = new byte[1024];
			while ((zipEntry = zis.getNextEntry()) != null) {
				File file = new File(destination, zipEntry.getName());
				String resolvedPath = file.getCanonicalPath();

				// Skip entries that resolve outside the target directory
				if (!resolvedPath.startsWith(destPath + File.separator)) {
					Log.e("Unzip", "Skipping entry outside " + destPath + ": " + zipEntry.getName());
					continue;
				}

				if (zipEntry.isDirectory()) {
					file.mkdirs();
				} else {
					// Entries may come before, or without, their directory entries.
					file.getParentFile().mkdirs();
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file), 1024);
					int len;
					while ((len = zis.read(buffer, 0, 1024)) != -1) {
						bos.write(buffer, 0, len);
					}
					bos.close();
				}
				zis.closeEntry();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (zis != null) {
					zis.close();
				} else {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
