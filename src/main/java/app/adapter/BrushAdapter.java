/*
 * Binds AdItem entries to item views inflated from a layout the caller passes in, loads each image
 * with Picasso and marks one position as selected. allItems holds the full list and items holds
 * the shown one. Both refer to the same list until the filter publishes a narrowed list, and
 * setItems resets both. A tap reads the holder's current position and reports it, with the item
 * from the shown list, to each click listener that is set.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ads.download.ResourcePaths;
import app.model.AdItem;
import light.crown.face.camera.R;

/**
 * A horizontal strip of pack or sticker images. The item layout must hold an ImageView
 * imv_brush_item; an ImageView imv_brush_badge is optional. Remote packs (type 1 and 2) show
 * their cover, files on disk are loaded from filePath, and any other item from its asset path.
 */
public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.StickerViewHolder> implements Filterable {
    private final Context context;
    private final int itemLayout;
    /**
     * All items; the filter picks the shown ones from this list.
     */
    private List<AdItem> allItems;
    /**
     * The list on screen; getItemCount, binding and clicks use positions in this list, not in
     * allItems.
     */
    private List<AdItem> items;
    private boolean showBadge;
    private boolean headerEnabled;
    /**
     * A position in the shown list; filtering does not move it.
     */
    private int selectedPosition = 0;
    private OnItemClickListener onItemClickListener;
    private OnItemBindListener onItemBindListener;
    private BrushItemListener itemListener;

    public interface OnItemClickListener {
        /**
         * list is the list shown at the moment of the tap, which the filter may have narrowed.
         */
        void onItemClick(AdItem item, List<AdItem> list, int position);
    }

    public interface OnItemBindListener {
        void onItemBind(AdItem item, StickerViewHolder holder);
    }

    public interface BrushItemListener {
        void onItemClicked(AdItem item, int position);
    }

    /**
     * Both fields refer to the caller's list; it is not copied.
     */
    public BrushAdapter(List<AdItem> items, Context context, int itemLayout) {
        this.allItems = items;
        this.items = items;
        this.context = context;
        this.itemLayout = itemLayout;
    }

    /**
     * Does not notify the RecyclerView; the caller must do that for the new list to be shown.
     */
    public void setItems(List<AdItem> items) {
        this.allItems = items;
        this.items = items;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemBindListener(OnItemBindListener listener) {
        this.onItemBindListener = listener;
    }

    public void setItemListener(BrushItemListener listener) {
        this.itemListener = listener;
    }

    /**
     * Marks the item at position as selected and redraws the old and the new selection.
     */
    public void selectPosition(int position) {
        // Notifying both rows lets the old one drop its selected state and the new one gain it; if
        // they are the same, that row is just redrawn.
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StickerViewHolder holder, int position) {
        AdItem item = items.get(position);
        // A non-empty filePath is checked first, so an item of type 1 or 2 that has a file path
        // loads the file, not the cover.
        if (item.getFilePath() != null && !item.getFilePath().equals("")) {
            Picasso.with(context).load(new File(item.getFilePath())).into(holder.image);
        } else if (item.getType() == 1 || item.getType() == 2) {
            Picasso.with(context).load(ResourcePaths.getCoverPath(context, item.getName(), false)).into(holder.image);
        } else {
            Picasso.with(context).load("file:///android_asset/" + item.getAssetPath()).into(holder.image);
        }
        // Selection is shown through the view's selected state, which the item layout's drawables
        // can style.
        holder.itemView.setSelected(position == selectedPosition);
        // badge is null when the layout has no imv_brush_badge.
        if (holder.badge != null) {
            holder.badge.setVisibility(showBadge ? View.VISIBLE : View.GONE);
        }
        // Runs after the default binding, so the listener can change the image, selection or badge
        // set above.
        if (onItemBindListener != null) {
            onItemBindListener.onItemBind(item, holder);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, because the position the holder was bound at can be stale
                // after inserts or filtering.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(items.get(pos), items, pos);
                }
                if (itemListener != null) {
                    itemListener.onItemClicked(items.get(pos), pos);
                }
            }
        });
    }

    /**
     * Filters on the item name, ignoring case; an empty text shows every item again.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                List<AdItem> found;
                // Empty text gives back allItems itself, not a copy, so the full list is shown
                // again.
                if (text == null || text.length() == 0) {
                    found = allItems;
                } else {
                    // Example: the query "Hat" becomes "hat" and matches a name "Top HAT".
                    String query = text.toString().toLowerCase();
                    found = new ArrayList<>();
                    for (AdItem item : allItems) {
                        // Items without a name never match a non-empty query.
                        if (item.getName() != null && item.getName().toLowerCase().contains(query)) {
                            found.add(item);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // Filter calls publishResults on the main thread, so swapping the list and
                // notifying here follows RecyclerView's threading rule.
                items = (List<AdItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final ImageView badge;

        /**
         * badge is null when the layout lacks it; binding and setBadge check for that.
         */
        public StickerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imv_brush_item);
            badge = itemView.findViewById(R.id.imv_brush_badge);
        }

        public void setBadge(int drawableRes) {
            if (badge != null) {
                badge.setImageResource(drawableRes);
            }
        }
    }
}
