package app.image.picker;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.common.core.tools.UriHelper;
import light.crown.face.camera.R;

/**
 * Turns the Uri returned by an image picker into a readable local file, stored in resolvedPath.
 * A Uri without a readable path (cloud photos, scoped storage) is copied into the app's external
 * Pictures folder, the folder SlimBodyActivity treats as temporary and deletes from after loading.
 * The work runs off the main thread; the listener is called on the main thread in the order
 * onResolveStarted, onPathResolved, then onValidImage when the file decodes as an image.
 */
public class ImagePathResolver {

    public interface ImageResultListener {
        void onResolveStarted();

        void onPathResolved();

        void onValidImage();
    }

    /**
     * Null after a failed resolve; written only on the main thread.
     */
    public String resolvedPath;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageResultListener listener;
    private File lastCopy;

    public ImagePathResolver(Context context) {
        this.context = context;
    }

    public void setListener(ImageResultListener listener) {
        this.listener = listener;
    }

    /**
     * index picks the clip item when the result carries no single Uri (multi-select pickers).
     */
    public void getPathFromIntent(Intent data, int index) {
        // Only reads the intent, so it runs on the caller's thread.
        final Uri uri = getUri(data, index);
        if (listener != null) {
            // Called before the thread starts, so a spinner is up before any result can arrive.
            listener.onResolveStarted();
        }
        // Resolving may copy a large stream, which stays off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null Uri skips resolving and ends as a failed load.
                final String path = uri == null ? null : resolve(uri);
                final boolean valid = path != null && isImage(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set just before onPathResolved, which fires on failure too, with a null
                        // path.
                        resolvedPath = path;
                        if (listener != null) {
                            listener.onPathResolved();
                        }
                        if (valid) {
                            if (listener != null) {
                                listener.onValidImage();
                            }
                        } else {
                            // On failure only the toast is shown; onValidImage is not called.
                            Toast.makeText(context, R.string.msg_error_load_image, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private Uri getUri(Intent data, int index) {
        if (data == null) {
            return null;
        }
        // A single Uri wins over the clip list, and index is then ignored.
        if (data.getData() != null) {
            return data.getData();
        }
        ClipData clip = data.getClipData();
        // An index out of range gives null, reported as a failed load.
        if (clip != null && index >= 0 && index < clip.getItemCount()) {
            return clip.getItemAt(index).getUri();
        }
        return null;
    }

    /**
     * A direct path when the file behind it can be read, otherwise a copy of the stream.
     */
    private String resolve(Uri uri) {
        String path = UriHelper.getPathFromUri(context, uri);
        // A path can exist yet be unreadable under scoped storage; the stream copy covers that
        // case.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        File copy = copyToLocal(uri);
        return copy == null ? null : copy.getAbsolutePath();
    }

    /**
     * The previous copy made by this resolver is deleted first, since its image has been
     * consumed by then.
     */
    private File copyToLocal(Uri uri) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // Falls back to the cache folder when external storage is not available.
            dir = context.getCacheDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        if (lastCopy != null) {
            // Only this instance's last copy is removed; copies made by other instances stay.
            lastCopy.delete();
            lastCopy = null;
        }
        String type = context.getContentResolver().getType(uri);
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (extension == null) {
            // The extension only names the file; isImage checks the content itself.
            extension = "jpg";
        }
        // The millisecond timestamp keeps successive copies apart.
        File out = new File(dir, "picked_" + System.currentTimeMillis() + "." + extension);
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A null stream fails before anything is written, so there is no file to remove.
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            // A half-written copy is removed so it never becomes resolvedPath.
            out.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
            }
        }
        // Only a complete copy is remembered for deletion on the next resolve.
        lastCopy = out;
        return out;
    }

    private boolean isImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Reads the bounds only, no pixels.
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
