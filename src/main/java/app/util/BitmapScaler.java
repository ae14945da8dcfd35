package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.evrabex.photo.AppController;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.listener.OnBitmapReadyListener;
import app.listener.OnCompleteListener;

/**
 * Loads images into views at the size they are shown at, and scales bitmaps.
 */
public class BitmapScaler {

    /**
     * Scale the image to cover the whole requested box; the overflow is cut by the view.
     */
    private static final int MODE_FILL = 2;
    /**
     * Scale the image to fit inside the requested box.
     */
    private static final int MODE_INSIDE = 3;

    /**
     * One thread, so decodes run one at a time in the order requested; a later request for the
     * same view can't finish before an earlier one.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Decodes uri off the main thread, scales it to reqWidth x reqHeight by mode (MODE_FILL or
     * MODE_INSIDE; other values keep the decoded size) and sets it on target. When the image
     * cannot be read, onFailure is called instead. Both happen on the main thread.
     */
    public static void loadScaled(ImageView target, Uri uri, int mode, int reqWidth, int reqHeight, OnCompleteListener onFailure) {
        loadScaledBitmap(target, uri, mode, reqWidth, reqHeight, onFailure, null);
    }

    /**
     * Same as loadScaled; onLoaded then receives the bitmap, after it is set on target.
     */
    public static void loadScaledBitmap(final ImageView target, final Uri uri, final int mode, final int reqWidth, final int reqHeight,
                                        final OnCompleteListener onFailure, final OnBitmapReadyListener onLoaded) {
        final Context context = target.getContext().getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeUri(context, uri, mode, reqWidth, reqHeight);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, so views may be touched here; a null bitmap
                        // stands for any failure in decodeUri.
                        if (bitmap == null) {
                            if (onFailure != null) {
                                onFailure.onCompleted();
                            }
                            return;
                        }
                        target.setImageBitmap(bitmap);
                        if (onLoaded != null) {
                            onLoaded.onBitmapReady(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * A box that is not measured yet (0 wide or high) is replaced by the screen size.
     */
    private static Bitmap decodeUri(Context context, Uri uri, int mode, int reqWidth, int reqHeight) {
        // A null or empty uri goes to onFailure.
        if (uri == null || Uri.EMPTY.equals(uri)) {
            return null;
        }
        if (reqWidth <= 0 || reqHeight <= 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            reqWidth = metrics.widthPixels;
            reqHeight = metrics.heightPixels;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so sampleSize can be chosen without
            // allocating pixels; the stream is consumed and reopened for the second pass.
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            // Doubles while the halved image still covers the box on both sides, so the decode
            // never comes out smaller than requested. Example: 4000x3000 into 1000x700 stops at 4,
            // decoding 1000x750.
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                return null;
            }
            float scaleX = (float) reqWidth / bitmap.getWidth();
            float scaleY = (float) reqHeight / bitmap.getHeight();
            float scale;
            // Fill takes the larger ratio so both sides reach the box; inside takes the smaller so
            // both fit. Example: 1000x750 into 500x500 gives 667x500 for fill and 500x375 for
            // inside.
            if (mode == MODE_FILL) {
                scale = Math.max(scaleX, scaleY);
            } else if (mode == MODE_INSIDE) {
                scale = Math.min(scaleX, scaleY);
            } else {
                // Any other mode keeps the sampled bitmap at its decoded size.
                return bitmap;
            }
            return scaleBy(bitmap, scale);
        } catch (IOException | SecurityException | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Shows assets/frames/name in view, decoded at full size on the calling thread.
     */
    public static void loadAssetImage(ImageView view, String name) {
        InputStream in = null;
        try {
            in = view.getContext().getAssets().open("frames/" + name);
            // Blocks the calling thread for the whole decode; an asset that doesn't decode gives
            // null, which clears the view.
            view.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Shows assets/frames/name in view as a thumbnail sized to the view, loaded in the background.
     */
    public static void loadFrame(ImageView view, String name) {
        Picasso.with(view.getContext())
                .load("file:///android_asset/frames/" + name)
                .fit()
                .centerInside()
                .into(view);
    }

    /**
     * Opens the gallery; the picked image comes back to fragment.onActivityResult as data.getData().
     */
    public static void pickImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // A chooser with no title, listing every app that can return an image.
        fragment.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    /**
     * A shader that tiles the drawable, for texture-filled text.
     */
    public static Shader createShader(int drawableRes) {
        Bitmap bitmap = BitmapFactory.decodeResource(AppController.getInstance().getResources(), drawableRes);
        // REPEAT on both axes tiles the texture over the whole text.
        return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /**
     * Scales bitmap, keeping its aspect ratio, to the largest size that fits maxWidth x maxHeight.
     * Example: 2000x1000 into 1080x1620 gives 1080x540.
     */
    public static Bitmap scale(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Can enlarge too: a bitmap smaller than the box is scaled up until one side touches it.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return scaleBy(bitmap, scale);
    }

    /**
     * A blurred copy: three box passes of the given radius in each direction, close to a gaussian
     * of that radius. Radius 0 or less gives an unblurred copy.
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Needs w * h ints for pixels and again for temp when blurring.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] temp = new int[w * h];
            // Each pass blurs rows into temp transposed, then blurs that back into pixels, so
            // after every pass pixels is in the original layout.
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, temp, w, h, radius);
                boxBlur(temp, pixels, h, w, radius);
            }
        }
        // Always a new ARGB_8888 bitmap; the source bitmap is left unchanged.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each row of src over 2 * radius + 1 pixels (edges repeated) and writes the result
     * transposed, so a second call with width and height swapped blurs the columns.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius) {
        // Channel sums stay well within int: at most 255 times div each.
        int div = radius * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            // Fills the window for x = 0; positions outside the row reuse the edge pixel.
            for (int i = -radius; i <= radius; i++) {
                int c = src[row + Math.min(Math.max(i, 0), w - 1)];
                a += c >>> 24; r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
            }
            for (int x = 0; x < w; x++) {
                // Written at column y of row x, which transposes. The window then slides one pixel
                // right, adding the entering pixel and dropping the leaving one, both clamped to
                // the row.
                dst[x * h + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int in = src[row + Math.min(x + radius + 1, w - 1)];
                int out = src[row + Math.max(x - radius, 0)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static Bitmap scaleBy(Bitmap bitmap, float scale) {
        // At least 1 pixel per side, since createScaledBitmap rejects 0. An unchanged size returns
        // the same bitmap, not a copy.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
