package com.evrabex.photo.widgets.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.listener.OnPositionChangedListener;

/**
 * ImageView that tells its listener its measured width and height each time its size changes, so a
 * photo can be loaded at the size of the slot it fills.
 */
public class ImageViewListenerOnmesure extends ImageView {

    public OnPositionChangedListener sizeListener;

    public ImageViewListenerOnmesure(Context context) {
        super(context);
    }

    public ImageViewListenerOnmesure(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeListener(OnPositionChangedListener listener) {
        this.sizeListener = listener;
    }

    /**
     * Runs after the measure pass that gave the new size; an unchanged size does not report again.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are not reported. The width and height go out through onPositionChanged.
        if (sizeListener != null && w > 0 && h > 0) {
            sizeListener.onPositionChanged(w, h);
        }
    }
}
