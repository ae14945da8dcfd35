/*
 * Asks its listener for the item count, the names and the previews, so the strip changes only when
 * the listener's answers change and a notify follows. Each preview is made on the first bind of
 * its name and kept in previews by name. A preview is therefore built once per name, and items
 * with the same name share it.
 */
package app.blur.eraser.ui.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import light.crown.face.camera.R;

/**
 * The glitch effect strip: a thumbnail and a name per effect, all asked of the listener.
 * A tap reports the position; setSelectedPosition(-1) clears the highlight.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Holder> {

    public interface AdapterListener {
        void onItemSelected(int position);

        Bitmap createPreview(String name);

        String getName(int position);

        int getCount();
    }

    public AdapterListener listener;
    /**
     * -1 matches no position, so nothing is highlighted.
     */
    public int selectedPosition = -1;
    /**
     * Public, so callers can clear or fill it ahead. A null stored for a name is treated as
     * missing, so that preview is made again on each bind.
     */
    public Map<String, Bitmap> previews = new HashMap<>();

    public EffectAdapter(AdapterListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_glitch_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        String name = listener.getName(position);
        Bitmap preview = previews.get(name);
        if (preview == null) {
            preview = listener.createPreview(name);
            previews.put(name, preview);
        }
        holder.thumb.setImageBitmap(preview);
        holder.name.setText(name);
        holder.itemView.setSelected(position == selectedPosition);
        // Reports the position at tap time; the adapter does not change the highlight itself, so
        // the listener must call setSelectedPosition.
        holder.itemView.setOnClickListener(v -> listener.onItemSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return listener.getCount();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView name;

        public Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.img_glitch_thumb);
            name = itemView.findViewById(R.id.tv_glitch_name);
        }
    }
}
