/*
 * Feeds a RecyclerView one fixed-size cell per entry of OPTION_ICONS, so the item count is that
 * array's length, and forwards taps to the shared selection listener by row index.
 */
package app.collage.pattern;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import light.crown.face.camera.R;

/**
 * The picker's first page: the gallery and colour options, as square cells of sizePx with offset
 * padding. A tap reports the option's index through onIndexClicked.
 */
public class OptionsAdapter extends PatternBaseAdapter<OptionsAdapter.OptionHolder> {

    /**
     * Order matters: a cell's index in this array is the index passed to onIndexClicked.
     */
    public static final int[] OPTION_ICONS = {R.drawable.ic_pattern_gallery, R.drawable.ic_color_pen};

    public PatternAdapter.SelectionListener listener;
    public int sizePx;
    public int offset;

    public OptionsAdapter(PatternAdapter.SelectionListener listener, int sizePx, int offset) {
        this.listener = listener;
        this.sizePx = sizePx;
        this.offset = offset;
    }

    public static class OptionHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public OptionHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_view_collage_icon);
        }
    }

    @Override
    public int getItemCount() {
        return OPTION_ICONS.length;
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collage_pattern, parent, false);
        // Layout params set here replace whatever size the inflated layout declared, so every cell
        // is exactly sizePx square.
        view.setLayoutParams(new RecyclerView.LayoutParams(sizePx, sizePx));
        view.setPadding(offset, offset, offset, offset);
        final OptionHolder holder = new OptionHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at creation, because a
                // holder can be rebound to another row.
                listener.onIndexClicked(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        holder.image.setImageResource(OPTION_ICONS[position]);
    }
}
