package lib.photo.editor.feature.slim.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the slim-body screen: reloading a history step from app-private storage, and
 * saving the result into the shared picture collection.
 */
public class ImageFileHelper {

    public interface ImageUpdateListener {
        /**
         * Called on the main thread with the step restored from the file, or null when it could
         * not be read. fromId and toId are passed back as given to restoreStep.
         */
        void onImageUpdated(Bitmap bitmap, int fromId, int toId);
    }

    /**
     * Decodes the app-private file privateFileName (as a mutable bitmap) on a background thread
     * and hands it to the listener on the main thread.
     */
    public static void restoreStep(final int fromId, final int toId, final String privateFileName,
                                   final Context context, final ImageUpdateListener listener) {
        // Bound to the main looper, so the result reaches the main thread whichever thread calls
        // restoreStep.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = context.openFileInput(privateFileName);
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Asks for a mutable bitmap, so the restored step can be changed in place.
                        options.inMutable = true;
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                    } finally {
                        in.close();
                    }
                } catch (Exception | OutOfMemoryError e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted with no way to cancel it, so the listener may run after the
                        // caller has closed. listener must not be null.
                        listener.onImageUpdated(result, fromId, toId);
                    }
                });
            }
        }).start();
    }

    /**
     * Inserts the bitmap as a JPEG into MediaStore's image collection, with the given title and
     * description. Returns the new item's content URI as a string, or null if it could not be
     * written (a half-written entry is removed).
     */
    public static String saveImage(ContentResolver resolver, Bitmap bitmap, String title, String description) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds.
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);

        Uri uri = null;
        try {
            // The entry exists from here on, before any bytes are written, so every failure after
            // this deletes it.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            OutputStream out = resolver.openOutputStream(uri);
            if (out == null) {
                resolver.delete(uri, null, null);
                return null;
            }
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    resolver.delete(uri, null, null);
                    return null;
                }
            } finally {
                out.close();
            }
            return uri.toString();
        } catch (Exception e) {
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
            return null;
        }
    }
}
