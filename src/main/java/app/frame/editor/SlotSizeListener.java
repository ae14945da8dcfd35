/*
 * Size listener bound to one slot's image view. When the view reports its width and height, it
 * loads the slot's URI scaled to that size and resets the slot matrix; an empty slot keeps its
 * picker.
 */
package app.frame.editor;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import app.listener.OnPositionChangedListener;
import app.util.BitmapScaler;

public class SlotSizeListener implements OnPositionChangedListener {
    public final FrameEditorFragment fragment;
    public final int slot;

    public SlotSizeListener(FrameEditorFragment fragment, int slot){
        this.fragment = fragment;
        this.slot = slot;
    }

    @Override
    public void onPositionChanged(final int width, final int height) {
        Log.e("camera", "size"+slot+" w " + width + " h " + height);
        // Nothing happens while uriList is null or shorter than the slot number, for example slot
        // 3 with only two URIs.
        if (fragment.uriList != null && fragment.uriList.size() >= slot){
            if (fragment.uriList.get(slot-1) != Uri.EMPTY){
                fragment.getChooseViewAt(slot).setVisibility(View.GONE);
                BitmapScaler.loadScaled(fragment.getSlotImageAt(slot), fragment.uriList.get(slot-1), 2, width, height, new SlotLoadCallback(this));
                // Copies the view's own transform (View.getMatrix, the identity for an
                // untransformed view) into the existing slot matrix object in place.
                if (slot == 1){
                    fragment.slotMatrix1.set(fragment.getSlotImageAt(slot).getMatrix());
                } else if (slot == 2){
                    fragment.slotMatrix2.set(fragment.getSlotImageAt(slot).getMatrix());
                } else if (slot == 3){
                    fragment.slotMatrix3.set(fragment.getSlotImageAt(slot).getMatrix());
                } else if (slot == 4){
                    fragment.slotMatrix4.set(fragment.getSlotImageAt(slot).getMatrix());
                }
            }
        }
    }

}
