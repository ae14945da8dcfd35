/*
 * Binds a list of BeautyEntry items to rows that show a thumbnail image and the effect's name, and
 * reports taps to an OnItemSelectedListener. onBindViewHolder installs a click listener on each
 * row. That listener calls onItemSelected with the entry's effect and position only when the
 * position differs from selectedIndex, and then records it as the new selection. The selection
 * changes no row's appearance; it only filters out repeat taps.
 */
package app.collage.pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.beauty.BeautyEntry;
import app.listener.OnItemSelectedListener;
import light.crown.face.camera.R;

public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Per adapter, so each list keeps its own selection; -1 means no selection, so the first tap
     * always reports.
     */
    public int selectedIndex = -1;
    public List<BeautyEntry> thumbnails;
    public OnItemSelectedListener listener;

    public ThumbnailAdapter(List<BeautyEntry> thumbnails, Context context, OnItemSelectedListener listener) {
        // thumbnails must be non-null, since its size is read here before it is stored.
        Log.v("THUMBNAILS_ADAPTER", "Thumbnails Adapter has " + thumbnails.size() + " items");
        this.thumbnails = thumbnails;
        this.listener = listener;
    }

    public static class ThumbnailHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView nameView;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.thumbnaill);
            this.nameView = itemView.findViewById(R.id.filter_name);
        }
    }

    @Override
    public int getItemCount() {
        return this.thumbnails.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BeautyEntry filterEntry = this.thumbnails.get(position);

        Log.v("THUMBNAILS_ADAPTER", "On Bind View Called");

        // The cast holds because onCreateViewHolder only creates ThumbnailHolder.
        ThumbnailHolder viewHolder = (ThumbnailHolder)holder;
        // A mutable ARGB_8888 copy is made on each bind, so the view never shows the entry's own
        // bitmap, at the cost of a new allocation per bind.
        viewHolder.thumbnail.setImageBitmap(filterEntry.bitmap.copy(Bitmap.Config.ARGB_8888, true));
        viewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewHolder.nameView.setText(filterEntry.effect.getName());
        // position is captured at bind time, so a tap reports the index the row had when it was
        // last bound.
        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // only report a change of the selected thumbnail
                if (getSelectedIndex() != position) {
                    listener.onItemSelected(filterEntry.effect, position);
                    setSelectedIndex(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.v("THUMBNAILS_ADAPTER", "On Create View Holder Called");

        // Passing parent with attachToRoot false applies the layout's XML params without attaching
        // the view; RecyclerView attaches the row itself.
        View thumbnailItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_thumbnail_item, parent, false);
        ThumbnailHolder viewHolder = new ThumbnailHolder(thumbnailItemView);

        return  viewHolder;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Stores the value without notifying the adapter, so nothing is redrawn; the stored value is
     * returned.
     */
    public int setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        return selectedIndex;
    }
}
