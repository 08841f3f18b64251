/*
 * Tracks book file names kept as one serialized Vector<String> in info.dat under a fixed files
 * folder. The constructor reads the list once and records whether the given name is in it, and
 * getStatus returns that result; later changes to the file do not update it. DeleteDRMbook rereads
 * the list and rewrites the file without the name. A missing file or any exception is swallowed
 * silently, leaving status false.
 */
package com.minodex.lektz.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class DrmbookValidateAndDelete {
    boolean status = false;
    String filepath = "/data/data/minodex.lektz/files";

    public DrmbookValidateAndDelete(String filename) {
        try {
            File ft2 = new File(filepath + "/" + "info.dat");
            if (ft2.exists()) {
                FileInputStream fileIn_file1 = new FileInputStream(filepath
                        + "/" + "info.dat");
                ObjectInputStream obsr = new ObjectInputStream(fileIn_file1);
                Vector<String> drm_book = new Vector<String>();
                drm_book = (Vector<String>) obsr.readObject();
                if (drm_book.contains(filename))
                    status = true;

                obsr.close();
                fileIn_file1.close();
            }
        } catch (Exception e) {

        }
    }

    public boolean getStatus() {
        return status;
    }

    /**
     * Vector.remove drops only the first matching entry; the file is rewritten in full even when
     * the name was absent.
     */
    public void DeleteDRMbook(String filename) {
        try {
            File ft2 = new File(filepath + "/" + "info.dat");
            if (ft2.exists()) {
                FileInputStream fileIn_file1 = new FileInputStream(filepath
                        + "/" + "info.dat");
                ObjectInputStream obsr = new ObjectInputStream(fileIn_file1);
                Vector<String> drm_book = new Vector<String>();
                drm_book = (Vector<String>) obsr.readObject();
                if (drm_book.contains(filename))
                    drm_book.remove(filename);
                obsr.close();
                fileIn_file1.close();
                FileOutputStream writeStream = new FileOutputStream(filepath
                        + "/" + "info.dat");
                ObjectOutputStream obwr = new ObjectOutputStream(writeStream);
                obwr.writeObject(drm_book);
                obwr.close();
                writeStream.close();
            }
        } catch (Exception e) {

        }
    }
}
