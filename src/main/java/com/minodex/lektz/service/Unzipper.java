package com.minodex.lektz.service;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extraction runs entirely in the constructor; IOExceptions are printed, not thrown, so callers
 * cannot tell success from failure.
 */
public class Unzipper {

    public Unzipper(String zipDest) {

        File zipFilePath = new File(zipDest);
        // Drops the last four characters, which assumes a ".zip" suffix: "/x/mathjax.zip" becomes
        // "/x/mathjax".
        String newPath = zipDest.substring(0,zipDest.length()-4);
        File mathDirFile = new File(newPath);
        mathDirFile.mkdir();

        ZipFile zipFile = null;
        try {

            zipFile = new ZipFile(zipFilePath);
            Enumeration<?> enu = zipFile.entries();
            while (enu.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enu.nextElement();

                String name = zipEntry.getName();

                File file = new File(newPath,name);

                // Canonical form resolves "." and ".." segments and symlinks. newPath is compared
                // as given, so it must already be canonical or every entry is skipped.
                String eachZipEntryResolvedPath = file
                        .getCanonicalPath();

                Log.e("NO EXCEPTION ", " Canonical exception"
                        + eachZipEntryResolvedPath + " -- " + newPath);

                // Skip entries that resolve outside the target directory
                if (!eachZipEntryResolvedPath
                        .startsWith(newPath)) {
                    Log.e("EXCEPTION ", " Canonical exception"
                            + eachZipEntryResolvedPath + " -- " + newPath);
                    continue;
                }

                // Parent folders are created first because entries may precede, or lack, their
                // directory entries.
                file.getParentFile().mkdirs();

                // Directory entries write nothing.
                if (zipEntry.isDirectory()) {

                } else {
                    BufferedInputStream bis = new BufferedInputStream(
                            zipFile.getInputStream(zipEntry));
                    byte[] buffer = new byte[1024];
                    int len;

                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos,
                            1024);
                    while ((len = bis.read(buffer, 0, 1024)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    // Closing bos flushes its buffer; the final partial block reaches disk only
                    // then.
                    bos.close();
                    bis.close();
                }
            }

        } catch (IOException e) {
            System.out.println("Error opening zip file" + e);
        } finally {
            // Runs after an IOException too, so the zip file is closed either way.
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException ioe) {
                System.out.println("Error while closing zip file" + ioe);
            }
        }

    }
}
