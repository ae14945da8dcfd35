package app.util2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import app.ad.cache.BitmapCache;
import light.crown.face.camera.R;

/**
 * File, Uri and small UI helpers. App files live under the app's external files folder (the
 * internal files folder when no external storage is mounted): downloaded packs under "/f/" and
 * "/s/", the camera file at the root.
 */
public class FileUtils {

    private static final String TWITTER_PACKAGE = "com.twitter.android";

    private static final String[] IMAGE_EXTENSIONS = new String[]{
            "png", "jpg", "jpeg", "webp", "bmp", "gif"
    };

    private static File getBaseDir(Context context) {
        // Null when external storage is unavailable; everything then lives in internal storage, so
        // paths differ between the two cases.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return base;
    }

    /**
     * The folder sub + child under the app's files folder, created when missing. Example: ("/s/", "")
     * is the folder of downloaded sticker packs.
     */
    public static File getDirectory(Context context, String sub, String child) {
        // sub and child are joined as strings, so sub must end with a separator, as "/s/" does.
        File dir = new File(getBaseDir(context), sub + child);
        if (!dir.exists()) {
            // The mkdirs result is not checked here; callers that need the folder test
            // isDirectory, as createTempFile does.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A file named name in the folder from getDirectory; null when the folder cannot be created.
     * The file itself is not created.
     */
    public static File createTempFile(String name, Context context, String sub, String child) {
        File dir = getDirectory(context, sub, child);
        if (!dir.isDirectory()) {
            return null;
        }
        return new File(dir, name);
    }

    /**
     * raw gives a file:// Uri, whose getPath() is the file path. Otherwise, from Android N, a
     * content:// Uri from the FileProvider "<package>.provider"; when the manifest declares no such
     * provider it falls back to file://, which AppController's empty VmPolicy lets through.
     */
    public static Uri getFileUri(Context context, File file, boolean raw) {
        if (raw || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        try {
            // The authority must match the provider declared in the manifest; an unknown authority
            // or a file outside its paths throws IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }

    /**
     * The Uri to hand to other apps in a share intent; same rules as getFileUri.
     */
    public static Uri getShareUri(Context context, File file, boolean raw) {
        return getFileUri(context, file, raw);
    }

    /**
     * The raw EXIF orientation code (1 normal, 3, 6, 8 rotated); 0 when there is no path or tag.
     */
    public static int readExifOrientation(String path) throws IOException {
        if (path == null) {
            return 0;
        }
        ExifInterface exif = new ExifInterface(path);
        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
    }

    /**
     * Largest side in pixels to decode an image at: the longer screen side divided by count,
     * capped at max. Example: a 1080x2340 screen with count 1 and max 1500 gives 1500.
     */
    public static int calculateMaxSize(Context context, int count, float max) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Math.max keeps a count of 0 or less from dividing by zero. Example: 2340 / 2 = 1170,
        // under a max of 1500.
        int side = Math.max(metrics.widthPixels, metrics.heightPixels) / Math.max(1, count);
        return (int) Math.min(side, max);
    }

    /**
     * Drops the cached filter thumbnails so the editor starts with the memory free.
     */
    public static void releaseResources(Context context) {
        BitmapCache.clear();
    }

    /**
     * True on large and extra-large screens (tablets).
     */
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Compares size buckets, so SCREENLAYOUT_SIZE_XLARGE passes too; an undefined size counts
        // as small.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void shareToTwitter(Activity activity, String text, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // false gives a content Uri where the provider exists, readable by Twitter through the
        // grant flag below.
        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(activity, new File(path), false));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Limited to one package, so when it's not installed startActivity throws and the toast is
        // shown.
        intent.setPackage(TWITTER_PACKAGE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_app_install, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * TypedValue.applyDimension with the context's display metrics; unit is a TypedValue.COMPLEX_UNIT_*.
     */
    public static float applyDimension(Context context, int unit, float value) {
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Tints the progress and thumb with the app's button tint.
     */
    public static void tintSeekBar(Context context, SeekBar seekBar) {
        int color = context.getResources().getColor(R.color.button_tint);
        // SRC_ATOP recolours only the drawn pixels and keeps transparent areas transparent.
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Copies src into the folder destDir under the same name, creating the folder. Returns false
     * when the copy fails.
     */
    public static boolean copyFile(File src, String destDir) {
        File dir = new File(destDir);
        // An existing destDir is used as is; a file of the same name in it is overwritten.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(new File(dir, src.getName()));
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the file.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed on every path, including a failure partway through.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Deletes the folder with everything in it; a plain file is deleted too.
     */
    public static boolean deleteDirectory(String path) {
        return deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        // Null for a plain file or an unreadable folder, which is then deleted directly; children
        // go first because delete fails on a non-empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; a child that remains makes the final delete return
                // false.
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    /**
     * Removes what a cancelled download left: the .dat file and the pack folder.
     */
    public static void deleteDownload(File datFile, String dir) {
        if (datFile != null && datFile.exists()) {
            datFile.delete();
        }
        if (dir != null) {
            deleteDirectory(dir);
        }
    }

    /**
     * Download progress text in megabytes, e.g. "1.2MB/3.4MB"; only the written part when the
     * total is unknown.
     */
    public static String formatProgress(float written, float total) {
        float mb = 1024f * 1024f;
        // A total of zero or less means the length is unknown. Locale.US keeps the decimal point.
        // Example: 1258291 and 3565158 bytes give 1.2MB/3.4MB.
        if (total <= 0) {
            return String.format(Locale.US, "%.1fMB", written / mb);
        }
        return String.format(Locale.US, "%.1fMB/%.1fMB", written / mb, total / mb);
    }

    /**
     * By extension: the usual image types plus ColorPalettes.fileExtensions ("bin"), the name
     * extracted pack images are given.
     */
    public static boolean isImageFile(String name) {
        // Only the part after the last dot counts, compared in lower case, so "a.b.JPG" matches by
        // jpg.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        for (String e : IMAGE_EXTENSIONS) {
            if (e.equals(ext)) {
                return true;
            }
        }
        for (String e : ColorPalettes.fileExtensions) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A pack folder is usable when it holds at least one image.
     */
    public static boolean isValidPack(File dir) {
        // Null when dir is not a folder or can't be read; subfolders are not searched.
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File f : files) {
            if (f.isFile() && isImageFile(f.getName())) {
                return true;
            }
        }
        return false;
    }
}
