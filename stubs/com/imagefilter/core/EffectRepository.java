// A small stand-in for the photo-filter library (com.imagefilter.core), written from its callers; the filter pack.
package com.imagefilter.core;

import android.content.Context;
import android.graphics.ColorMatrix;

import com.imagefilter.core.effect.EffectItem;
import com.imagefilter.core.effect.sub.MatrixFilter;
import com.imagefilter.core.effect.sub.ParamFilter;
import com.imagefilter.core.effect.sub.SubFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pack of ready-made filters. Each call builds a new, modifiable list.
 */
public final class EffectRepository {

    private EffectRepository() {
    }

    public static List<EffectItem> loadAll(Context context) {
        List<EffectItem> items = new ArrayList<>();
        items.add(effect("Bright", new ParamFilter(40)));
        items.add(effect("Contrast", new MatrixFilter(contrast(1.4f))));
        items.add(effect("Vivid", new MatrixFilter(saturation(1.6f)), new MatrixFilter(contrast(1.1f))));
        items.add(effect("Mono", new MatrixFilter(saturation(0f))));
        items.add(effect("Warm", new MatrixFilter(overlay(255, 160, 60, 0.18f))));
        items.add(effect("Cool", new MatrixFilter(overlay(60, 140, 255, 0.18f))));
        items.add(effect("Sepia", new MatrixFilter(sepia())));
        items.add(effect("Fade", new MatrixFilter(contrast(0.8f)), new ParamFilter(20), new MatrixFilter(saturation(0.8f))));
        items.add(effect("Dark", new ParamFilter(-40), new MatrixFilter(contrast(1.2f))));
        items.add(effect("Vintage", new MatrixFilter(sepia()), new MatrixFilter(overlay(255, 230, 180, 0.15f)), new MatrixFilter(contrast(0.9f))));
        items.add(effect("Rose", new MatrixFilter(overlay(255, 120, 160, 0.2f)), new ParamFilter(10)));
        items.add(effect("Noir", new MatrixFilter(saturation(0f)), new MatrixFilter(contrast(1.5f)), new ParamFilter(-10)));
        return items;
    }

    private static EffectItem effect(String name, SubFilter... subFilters) {
        EffectItem item = new EffectItem();
        item.setName(name);
        for (SubFilter subFilter : subFilters) {
            item.addFilter(subFilter);
        }
        return item;
    }

    // Scales each channel around the mid grey 128.
    private static ColorMatrix contrast(float c) {
        float t = 128f * (1f - c);
        return new ColorMatrix(new float[]{
                c, 0, 0, 0, t,
                0, c, 0, 0, t,
                0, 0, c, 0, t,
                0, 0, 0, 1, 0});
    }

    private static ColorMatrix saturation(float s) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(s);
        return matrix;
    }

    // Mixes a solid colour over the image with the given strength (0 none, 1 only the colour).
    private static ColorMatrix overlay(int r, int g, int b, float strength) {
        float k = 1f - strength;
        return new ColorMatrix(new float[]{
                k, 0, 0, 0, r * strength,
                0, k, 0, 0, g * strength,
                0, 0, k, 0, b * strength,
                0, 0, 0, 1, 0});
    }

    private static ColorMatrix sepia() {
        return new ColorMatrix(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0});
    }
}
