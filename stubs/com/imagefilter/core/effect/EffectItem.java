// A small stand-in for the photo-filter library (com.imagefilter.core), written from its callers; a named filter made of sub-filters.
package com.imagefilter.core.effect;

import android.graphics.Bitmap;

import com.imagefilter.core.effect.sub.SubFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * A named filter: its sub-filters run in the order they were added.
 */
public class EffectItem {
    private String name;
    private final List<SubFilter> filters = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addFilter(SubFilter filter) {
        filters.add(filter);
    }

    /**
     * Filters the bitmap in place when it is mutable (otherwise a mutable ARGB_8888 copy) and
     * returns the filtered bitmap.
     */
    public Bitmap apply(Bitmap bitmap) {
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = out.getWidth();
        int height = out.getHeight();
        int[] pixels = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        for (SubFilter filter : filters) {
            filter.process(pixels);
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }
}
