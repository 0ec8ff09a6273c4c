package com.lormeza.ehelper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;

import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files of the homework pages. Layout under root (the app's folder):
 * <pre>
 * root/&lt;userGID&gt;/&lt;testPaperGID&gt;/original/  pictures as taken or picked
 * root/&lt;userGID&gt;/&lt;testPaperGID&gt;/image/&lt;name&gt;.jpg  processed (cropped) pages
 * root/temp/&lt;name&gt;.jpg  scratch images of the camera
 * </pre>
 */
public class ImageUtil {

    /** The app's image folder. */
    public static final String root = new File(
            EHelperApplication.getAppContext().getExternalFilesDir(null), Constants.FLODERNAME).getAbsolutePath();

    private static final String ORIGINAL_FOLDER = "original";

    private static final String IMAGE_FOLDER = "image";

    private static final String TEMP_FOLDER = "temp";

    private static final String IMAGE_EXTENSION = ".jpg";

    /**
     * Static, so one user at a time for the whole process; every path getter reads it when called,
     * so set it before building any per-user path.
     */
    private static String currentUser;

    /** Selects the per-user folder that every later path is in. */
    public static void setCurrentUser(String userGID) {
        currentUser = userGID;
    }

    private static String getUserDirectory() {
        // While the user is null this is root plus a bare separator, so papers then sit directly
        // under root, outside any user folder.
        return root + File.separator + (currentUser == null ? "" : currentUser);
    }

    private static String getTestPaperDirectory(String testPaperGID) {
        return getUserDirectory() + File.separator + testPaperGID;
    }

    /** The folder of a paper's original pictures. */
    public static String getOriginalDirectory(String testPaperGID) {
        return getTestPaperDirectory(testPaperGID) + File.separator + ORIGINAL_FOLDER;
    }

    /** The folder of a paper's processed pages. */
    public static String getImageDirectory(String testPaperGID) {
        return getTestPaperDirectory(testPaperGID) + File.separator + IMAGE_FOLDER;
    }

    /** The file of a processed page, as saveImageInDirectory writes it. */
    public static String getImagePath(String testPaperGID, String fileName) {
        return getImageDirectory(testPaperGID) + File.separator + fileName + IMAGE_EXTENSION;
    }

    public static void createDirectoryIfNotExist(String directory) {
        File dir = new File(directory);
        if (!dir.exists()) {
            // mkdirs also makes missing parents; its result is ignored, so a failure only shows up
            // when a file is written.
            dir.mkdirs();
        }
    }

    public static boolean delete(String path) {
        // False when the file is missing or cannot be removed; a folder is removed only when it is
        // empty.
        return new File(path).delete();
    }

    /** Writes the bitmap as JPEG (PNG when the path ends with .png), creating the folders. */
    public static boolean saveAsImage(Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Folders are made here, so callers need not call createDirectoryIfNotExist first.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The extension alone decides the format: anything but .png, including .jpeg, is written
        // as JPEG, and PNG ignores quality.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when the bitmap could not be written; that result decides the
            // return value, and a throwing flush gives false.
            boolean ok = bitmap.compress(format, quality, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closed in finally so the stream is released even when compress or flush throws; a
            // close failure does not change the result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Saves a processed page to getImagePath(testPaperGID, fileName). */
    public static void saveImageInDirectory(Bitmap bitmap, String testPaperGID, String fileName) {
        // The save result is dropped; check the file at getImagePath when it matters.
        saveAsImage(bitmap, getImagePath(testPaperGID, fileName), 100);
    }

    /** Saves a picture into the paper's original folder and returns its path. */
    public static String saveOriginalImage(Bitmap bitmap, String testPaperGID, String fileName) {
        // Originals end in .jpeg, not IMAGE_EXTENSION, so getImagePath never points at them; the
        // path is returned even when the save failed.
        String path = getOriginalDirectory(testPaperGID) + File.separator + fileName + ".jpeg";
        saveAsImage(bitmap, path, 100);
        return path;
    }

    /** The path of a scratch image written by saveTempImage. */
    public static String getTempImage(String fileName) {
        return root + File.separator + TEMP_FOLDER + File.separator + fileName + IMAGE_EXTENSION;
    }

    public static void saveTempImage(Bitmap bitmap, String fileName) {
        saveAsImage(bitmap, getTempImage(fileName), 100);
    }

    /** Decodes JPEG bytes; null when they are not an image. */
    public static Bitmap Bytes2Bitmap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // decodeByteArray returns null for bytes it cannot decode.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Decodes a camera JPEG into a full-colour bitmap. */
    public static Bitmap cameraBytesToBitmap(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 takes 4 bytes per pixel: a 4000 x 3000 photo needs 48,000,000 bytes.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** The bitmap as base64 JPEG text, for the web page. */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // NO_WRAP keeps the text on one line, without the line breaks the default flag adds every
        // 76 characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Writes a thumbnail of the video to thumbPath; returns thumbPath, or null when no frame
     * could be taken.
     */
    public static String createVideoThumbnail(String videoPath, String thumbPath) {
        // MINI_KIND asks for a frame scaled to about 512 x 384; null when no frame can be read.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        boolean ok = saveAsImage(bitmap, thumbPath, 100);
        // Recycled once saved, so the bitmap is unusable after this line; only the file remains.
        bitmap.recycle();
        return ok ? thumbPath : null;
    }
}
