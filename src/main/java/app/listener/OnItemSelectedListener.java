package app.listener;

import editor.effect.EffectItem;

public interface OnItemSelectedListener {
    /**
     * Passes the chosen effect and its index.
     */
    void onItemSelected(EffectItem item, int selectedPosition);
}
