/*
 * Builds square ImageView thumbnails in code, one per entry of resources. One selected index sets
 * each thumbnail's background colour, and the padding leaves that colour visible as a frame. A tap
 * selects the item, then calls the value listener if one is set, then the select listener. select
 * by itself changes only the highlight, and setBitmap replaces the photo shown by item 0.
 */
package app.blur.eraser.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A strip of texture or overlay thumbnails for the effects panel. Item 0 is "none" and shows the
 * photo; the others show their drawable. The selected item gets the selected colour as its frame.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Holder> {

    public interface OnSelectListener {
        void onSelect(int index);
    }

    public interface OnValueListener {
        void onValueChanged(int value);
    }

    /**
     * Items above this index are locked.
     */
    public int limit;
    /**
     * Shown by item 0 in place of resources[0].
     */
    private Bitmap bitmap;
    /**
     * Its length is the item count; resources[0] is never drawn.
     */
    private final int[] resources;
    private final OnSelectListener selectListener;
    private OnValueListener valueListener;
    /**
     * thumbSize is each thumbnail's width and height in pixels.
     */
    private final int colorNormal, colorSelected, thumbSize;
    private int selected;

    public EffectAdapter(Bitmap bitmap, int[] resources, OnSelectListener listener, int colorResNormal, int colorResSelected,
                         int maxProgress, int thumbSize, Context context, int limit) {
        this.bitmap = bitmap;
        this.resources = resources;
        this.selectListener = listener;
        this.colorNormal = ContextCompat.getColor(context, colorResNormal);
        // Both colours are looked up once here from their resource ids.
        this.colorSelected = ContextCompat.getColor(context, colorResSelected);
        this.thumbSize = thumbSize;
        this.limit = limit;
    }

    public void setValueListener(OnValueListener listener) {
        valueListener = listener;
    }

    public int getValue() {
        return selected;
    }

    /**
     * Highlights an item without reporting it.
     */
    public void select(int index) {
        selected = index;
        // Redraws every item because the previous selection's position is not kept.
        notifyDataSetChanged();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        return resources.length;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(thumbSize, thumbSize);
        params.setMargins(4, 4, 4, 4);
        image.setLayoutParams(params);
        // The 6-pixel padding insets the image inside its own background, so the background colour
        // shows as a 6-pixel frame.
        image.setPadding(6, 6, 6, 6);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ImageView image = (ImageView) holder.itemView;
        if (position == 0) image.setImageBitmap(bitmap);
        else image.setImageResource(resources[position]);
        image.setBackgroundColor(position == selected ? colorSelected : colorNormal);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, because the position the holder was bound at can go stale.
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) return;
                select(index);
                if (valueListener != null) valueListener.onValueChanged(index);
                // selectListener comes from the constructor and is called without a null check, so
                // it must not be null.
                selectListener.onSelect(index);
            }
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
