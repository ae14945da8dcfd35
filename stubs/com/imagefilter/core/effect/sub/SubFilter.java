// A small stand-in for the photo-filter library (com.imagefilter.core), written from its callers; one step of an EffectItem.
package com.imagefilter.core.effect.sub;

/**
 * One processing step of a filter; it rewrites packed ARGB pixels in place.
 */
public interface SubFilter {
    void process(int[] pixels);
}
