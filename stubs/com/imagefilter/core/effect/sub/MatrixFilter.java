// A small stand-in for the photo-filter library (com.imagefilter.core), written from its callers; a colour-matrix step.
package com.imagefilter.core.effect.sub;

import android.graphics.ColorMatrix;

/**
 * Runs every pixel through a 4x5 ColorMatrix (contrast, saturation, tint, sepia and the like);
 * alpha is kept as it is.
 */
public class MatrixFilter implements SubFilter {
    private final float[] m;

    public MatrixFilter(ColorMatrix matrix) {
        this.m = matrix.getArray().clone();
    }

    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF;
            int g = (p >> 8) & 0xFF;
            int b = p & 0xFF;
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[14]);
            pixels[i] = (p & 0xFF000000) | (nr << 16) | (ng << 8) | nb;
        }
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : (v > 255 ? 255 : (int) (v + 0.5f));
    }
}
