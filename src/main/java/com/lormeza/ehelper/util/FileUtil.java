/*
 * Static file helpers: a buffered stream copy that reports failure as false, recursive removal of
 * a test paper's original and processed picture folders (their paths come from ImageUtil), and a
 * media duration read through MediaMetadataRetriever. Errors are printed and turned into false or
 * 0 instead of being thrown.
 */
package com.lormeza.ehelper.util;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copies, folder clean-up and media durations.
 */
public class FileUtil {

    /** Copies src to dst, creating dst's folders; false when the copy failed. */
    public static boolean copyFile(String src, String dst) {
        File dstFile = new File(dst);
        File parent = dstFile.getParentFile();
        // The mkdirs result is ignored; if the folders cannot be made, opening the output stream
        // throws and the copy returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dstFile);
            // Copies 8 KB at a time. A read may return fewer bytes than the buffer holds, so only
            // n bytes are written, until read returns -1 at the end.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both the success and failure paths; closeQuietly skips a stream that was
            // never opened and is still null.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Removes the paper's original pictures. */
    public static void deleteOriginalDirectory(String testPaperGID) {
        deleteRecursively(new File(ImageUtil.getOriginalDirectory(testPaperGID)));
    }

    /** Removes the paper's processed pages. */
    public static void deleteImagePathDirectory(String testPaperGID) {
        deleteRecursively(new File(ImageUtil.getImageDirectory(testPaperGID)));
    }

    /** The duration of an audio or video file in whole seconds; 0 when it cannot be read. */
    public static int getFileDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata is in milliseconds and is truncated to whole seconds, so "123456" gives
            // 123. A non-numeric value throws NumberFormatException, which is caught below and
            // gives 0.
            return ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Children are removed first because File.delete cannot remove a non-empty directory.
     * listFiles returns null for an unreadable folder, and any failed delete is ignored.
     */
    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
