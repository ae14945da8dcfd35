/*
 * Forwards the layout's new width and height to an OnPositionChangedListener from onSizeChanged;
 * the listener, set through the public field or setSizeListener, is null until then.
 */
package com.evrabex.photo.widgets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.listener.OnPositionChangedListener;

/**
 * LinearLayout that tells its listener its measured width and height each time its size changes.
 */
public class LinearLayoutListenerOnmesure extends LinearLayout {

    public OnPositionChangedListener sizeListener;

    public LinearLayoutListenerOnmesure(Context context) {
        super(context);
    }

    public LinearLayoutListenerOnmesure(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeListener(OnPositionChangedListener listener) {
        this.sizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // No call is made while the listener is null or while either side is 0; for example, a
        // layout collapsed to 0 by 120 reports nothing.
        if (sizeListener != null && w > 0 && h > 0) {
            sizeListener.onPositionChanged(w, h);
        }
    }
}
