// A plain stand-in for the Google Mobile Ads SDK's formats.NativeAd, written from its callers (only its Image type is used).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
