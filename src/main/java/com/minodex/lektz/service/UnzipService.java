/*
 * Copies the bundled mathjax.zip from assets into a mathjax folder on external storage and unpacks
 * it there with Unzipper. When started as an intent it does this work on the service's worker
 * thread. The folder's existence serves as the marker that the work is done.
 */
package com.minodex.lektz.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UnzipService extends IntentService {

    public UnzipService() {
        super("UnzipService");
    }

    public static void copyMathMLFromAssets(Context context) {

        try {


            File  file = new File(Environment.getExternalStorageDirectory() + "/mathjax");
            // A folder left by any earlier run skips the whole copy; a run that fails removes its folder.
            if(!file.exists()){

                file.mkdir();

                boolean done = false;
                try {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = context.getAssets().open("mathjax.zip");
                        out = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/mathjax/mathjax.zip");

                        // Transfer bytes from in to out
                        copyFile(in, out);
                    } finally {
                        // Nested finally blocks mean the output stream is still closed even if
                        // closing the input throws.
                        try {
                            if (in != null) in.close();
                        } finally {
                            if (out != null) out.close();
                        }
                    }

                    // The constructor is called only for its effect; the object it returns is not
                    // kept.
                    new Unzipper(Environment.getExternalStorageDirectory().toString() + "/mathjax/mathjax.zip");
                    done = true;
                } finally {
                    // done stays false if the copy or the unzip throws, so the partial folder is
                    // removed before the exception reaches the outer catch.
                    if (!done) deleteRecursive(file);
                }
            }

        } catch (IOException e) {
            // Failures are only printed, so the caller gets no signal that the copy or unzip
            // failed.
            e.printStackTrace();
        }

    }

    /**
     * Deletes depth-first, removing children before their parent, since a non-empty directory
     * cannot be deleted; listFiles gives null for a plain file.
     */
    private static void deleteRecursive(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        f.delete();
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {

        byte[] buffer = new byte[1024];
        int read;
        // Only the count actually read is written, so a 2500-byte file goes out as 1024, 1024,
        // then 452 bytes.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Runs on the IntentService's worker thread, keeping file I/O off the main thread.
        copyMathMLFromAssets(this);
    }
}
