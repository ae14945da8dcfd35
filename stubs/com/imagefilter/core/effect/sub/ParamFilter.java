// A small stand-in for the photo-filter library (com.imagefilter.core), written from its callers; the brightness step.
package com.imagefilter.core.effect.sub;

/**
 * Adds a fixed amount to the red, green and blue channels; 0 leaves the pixels unchanged.
 */
public class ParamFilter implements SubFilter {
    private final int brightness;

    public ParamFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public void process(int[] pixels) {
        if (brightness == 0) return;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = clamp(((p >> 16) & 0xFF) + brightness);
            int g = clamp(((p >> 8) & 0xFF) + brightness);
            int b = clamp((p & 0xFF) + brightness);
            pixels[i] = (p & 0xFF000000) | (r << 16) | (g << 8) | b;
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
