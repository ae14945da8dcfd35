package com.evrabex.photo.main.slimbody.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.evrabex.photo.widgets.imageview.TouchImageView;

/**
 * The zoomable picture of the slim-body screen. It is the shared pinch-zoom view; reset()
 * brings the picture back to the fitted, unzoomed view after an undo or redo.
 */
public class ScaleImage extends TouchImageView {

    public ScaleImage(Context context) {
        super(context);
    }

    public ScaleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * All constructors pass straight through, so TouchImageView's zoom setup runs for code and XML
     * alike.
     */
    public ScaleImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
