/*
 * Callback for a chosen EffectItem subtype, passed along with its selected position.
 */
package app.listener;

import com.imagefilter.core.effect.EffectItem;

public interface OnItemSelectedListener<T extends EffectItem> {
    void onItemSelected(T item, int selectedPosition);
}
