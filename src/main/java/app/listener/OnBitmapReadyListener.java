/*
 * Single-method callback through which a caller is handed a Bitmap.
 */
package app.listener;

import android.graphics.Bitmap;

public interface OnBitmapReadyListener {
    void onBitmapReady(Bitmap bitmap);
}
