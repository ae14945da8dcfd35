package app.image.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import app.util.BitmapScaler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images at a reduced size, and names the folder edited pictures are saved in.
 */
public class BitmapDecoder {

    private static final String DATA_FOLDER = "PhotoEditor";

    /**
     * The folder the editors save pictures in and the gallery lists: "PhotoEditor" in the app's
     * external Pictures folder, or in its internal files folder without external storage. It is
     * not created here.
     */
    public static String getDataPath(Context context) {
        // Null when shared storage is not available.
        File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, DATA_FOLDER).getAbsolutePath();
    }

    /**
     * Decodes the file with the largest power-of-two sample size that keeps both sides at least
     * reqSize, so the result is between reqSize and twice that on its shorter side. Null when the
     * file is not a readable image.
     */
    public static Bitmap decodeSampled(String path, int reqSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that does not decode as an image leaves the sizes non-positive.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, reqSize, reqSize);
        // Must be cleared, or the second decode would again return no pixels.
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Decodes an asset; maxSize -1 (or any value below 1) keeps the full size, otherwise the
     * longer side is brought down to maxSize. Null when the asset cannot be read.
     */
    public static Bitmap decodeAsset(Context context, String assetPath, int maxSize) {
        Bitmap bitmap;
        try (InputStream in = context.getAssets().open(assetPath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        // A failed decode passes through as null. No scaling when maxSize is below 1 or the longer
        // side already fits.
        if (bitmap == null || maxSize < 1 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        return BitmapScaler.scale(bitmap, maxSize, maxSize);
    }

    /**
     * Largest power of two that keeps width >= reqWidth and height >= reqHeight. Example: 4000x3000
     * for 800x800 gives 2 (2000x1500); 4 would give 1000x750, which is too small.
     */
    private static int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // A non-positive request means no reduction.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        // Testing the next doubling first keeps the last size that still meets both bounds.
        while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
