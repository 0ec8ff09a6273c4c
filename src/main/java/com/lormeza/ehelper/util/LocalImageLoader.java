package com.lormeza.ehelper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads local images no larger than a requested size.
 */
public class LocalImageLoader {

    private static LocalImageLoader mInstance;

    private LocalImageLoader() {
    }

    /**
     * Holds no state; synchronized so only one instance is ever created.
     */
    public static synchronized LocalImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new LocalImageLoader();
        }
        return mInstance;
    }

    /**
     * Decodes the file subsampled by a power of two so that it is not much larger than
     * reqWidth x reqHeight; null when the file is not an image.
     */
    public Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size into outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For a file that is not an image the sizes are -1, giving a sample size of 1 and a null
        // second decode.
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A copy scaled down, keeping the aspect ratio, to fit within reqWidth x reqHeight; the
     * bitmap itself when it already fits.
     */
    public Bitmap decodeSampleBitmap(Bitmap src, int reqWidth, int reqHeight) {
        int width = src.getWidth();
        int height = src.getHeight();
        if (width <= reqWidth && height <= reqHeight) {
            return src;
        }
        // The tighter side decides: 4000 x 3000 into 1000 x 1000 gives min(0.25, 0.333) = 0.25, so
        // 1000 x 750.
        float scale = Math.min((float) reqWidth / width, (float) reqHeight / height);
        // At least 1, since createScaledBitmap rejects a zero size.
        int dstWidth = Math.max(1, Math.round(width * scale));
        int dstHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
    }

    /** The largest power of two that keeps both sides at least the requested size. */
    private int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // 4000 x 3000 for 1000 x 750: halves are 2000 x 1500; 1 becomes 2 (2000, 1500 still
            // big enough), 2 becomes 4 (1000, 750), then 500 < 1000 stops it, so 4 gives exactly
            // 1000 x 750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
