package app.common.core.home.editor.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Checks that a file really decodes as an image.
 */
public class ImageValidator {

    /**
     * Decodes the file sampled down towards maxSize on its longer side and frees the result at
     * once. Returns the file when it decoded, null when it is missing or not an image.
     */
    public static File validate(File file, int maxSize) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the header, allocating no pixels, to get the size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // A file that is not an image leaves the size at 0 or -1.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // longer 4000 and maxSize 1000 give 2, then 4 (4000/4 = 1000), then stop at 500, so the
        // decode is 1000 px. A maxSize of 0 or less keeps full size.
        while (maxSize > 0 && longer / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        bitmap.recycle();
        return file;
    }
}
