/*
 * File helpers rooted at a zhiren folder on external storage: existence checks, folder creation,
 * recursive size and delete, MB formatting and JPEG encoding.
 */
package com.milarix.utility;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class FileUtils {
    /**
     * Computed once at class load; it ends in a slash, so names are appended directly.
     */
    public static final String SDPATH = Environment.getExternalStorageDirectory() + "/zhiren/";

    public static boolean isFileExist(String fileName) {
        return new File(SDPATH + fileName).exists();
    }

    public static File createSDDir(String dirName) throws IOException {
        File dir = new File(SDPATH + dirName);
        // mkdirs returns false when the folder already exists, so isDirectory tells that case
        // apart from a real failure.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }

    /** Bytes in a file, or in everything under a folder; 0 when it doesn't exist. */
    public static long getFolderSize(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion;
        // length() is 0 for a missing file.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    public static String getFormatSize(double bytes) {
        // Bytes divided by 1024 twice, to two decimals: 1572864 gives "1.50MB".
        return String.format(Locale.US, "%.2fMB", bytes / 1024 / 1024);
    }

    /** Deletes everything under path, and path itself when deleteThisPath is true. */
    public static void deleteFolderFile(String path, boolean deleteThisPath) throws IOException {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are always removed depth first, so a folder is empty before its own
                // delete.
                deleteFolderFile(child.getPath(), true);
            }
        }
        // A path that no longer exists is not an error.
        if (deleteThisPath && file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 100; any alpha channel is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
