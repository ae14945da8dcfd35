/*
 * Shows a list of PatternItem thumbnails in a RecyclerView and turns a row tap into a listener
 * callback plus an optional highlight move. onCreateViewHolder inflates layoutRes and registers
 * the adapter itself as the click listener for every row. onClick maps the tapped view to its
 * adapter position through the attached recyclerView and hands that position to selectItem.
 * selectItem calls onItemClicked with the item when passItem is set, and onIndexClicked with the
 * index otherwise; when selectOnClick is set, updateSelection then rebinds the old and new rows so
 * onBindViewHolder repaints their backgrounds. Images load through Picasso, either from a resource
 * id or from a file on disk.
 */
package app.collage.pattern;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

import app.config.loader.model.PatternItem;
import app.util2.FileUtils;
import light.crown.face.camera.R;

/**
 * Suppresses the lint warning for inflating with a null parent, which onCreateViewHolder does.
 */
@SuppressLint("InflateParams")
public class PatternAdapter extends PatternBaseAdapter<PatternAdapter.ItemHolder> implements View.OnClickListener{

    /**
     * Set when the adapter is attached; onClick reads it to turn a clicked view into a position.
     */
    public RecyclerView recyclerView;
    /**
     * Index of the highlighted row. As an int field it starts at 0, so row 0 draws in
     * selectedColor until clearSelection sets it to -1, which matches no row.
     */
    public int selectedPosition;

    public Context context;
    /**
     * Picks the callback: true sends onItemClicked with the item, false sends onIndexClicked with
     * the index only. False also makes ItemHolder center-crop its image.
     */
    public boolean passItem = false;
    public SelectionListener listener;
    public int selectedColor,normalColor;
    /**
     * When false, taps still reach the listener but the highlighted row stays where it is.
     */
    public boolean selectOnClick = true;
    public ArrayList<PatternItem> items;
    /**
     * Layout inflated for every row. It must contain image_view_collage_icon and may omit
     * txt_item_pattern_title, since bindItemView checks the title for null.
     */
    public int layoutRes;

    public PatternAdapter(Context context, ArrayList<PatternItem> items, SelectionListener listener, int color, int selectedColor, boolean passItem, boolean selectOnClick, int layoutRes) {
        this.items = items;
        this.listener = listener;
        this.normalColor = color;
        this.selectedColor = selectedColor;
        this.passItem = passItem;
        this.selectOnClick = selectOnClick;
        this.context = context;
        this.layoutRes = layoutRes;
        FileUtils.applyDimension(context, 1, 500.0f);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;


        public ItemHolder(View itemView, boolean passItem)
        {
            super(itemView);
            image = itemView.findViewById(R.id.image_view_collage_icon);
            title = itemView.findViewById(R.id.txt_item_pattern_title);
            if(!passItem)
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public interface SelectionListener
    {
        void onItemClicked(PatternItem value, int index);
        void onIndexClicked(int index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v)
    {
        // getChildAdapterPosition yields RecyclerView.NO_POSITION (-1) for a view that has no
        // current position, and that value is passed on unchanged.
        this.selectItem(this.recyclerView.getChildAdapterPosition(v));
    }

    @Override
    public void clearSelection()
    {
        // -1 matches no adapter position, so no row is highlighted after the next rebind; this
        // call alone triggers no rebind.
        this.selectedPosition = -1;
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position)
    {
        this.bindItemView(holder, this.items.get(position), position);
        // Every bind sets the background, so recycled views never keep a stale highlight. With
        // selectedPosition 3, row 3 gets selectedColor and every other row gets normalColor.
        holder.itemView.setBackgroundColor(selectedPosition == position ? selectedColor : normalColor);
    }
    public void selectItem(int pos)
    {
        // listener must be non-null; with passItem set, pos must also be a valid index into items.
        if (this.passItem)
        {
            this.listener.onItemClicked(this.items.get(pos), pos);
        }
        else
        {
            listener.onIndexClicked(pos);
        }

        // The listener runs before the highlight moves, so it still sees the old selectedPosition.
        if(selectOnClick)
            updateSelection(pos);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // Inflating with a null parent means the XML layout_* attributes of the row's root are not
        // applied.
        View v = LayoutInflater.from(parent 
                .getContext())
                .inflate(layoutRes,
                        null);
        ItemHolder holder = new ItemHolder(v, passItem);
        // One shared click listener serves every row; positions are looked up at click time, so
        // rebinding need not replace it.
        v.setOnClickListener(this);
        return holder;
    }

    public void setItems(ArrayList<PatternItem> items)
    {
        // Only the reference is swapped and selectedPosition is kept, so the old index may
        // highlight a different item in the new list.
        this.items = items;
        notifyDataSetChanged();
    }

    public void bindItemView(ItemHolder holder, PatternItem item, int position)
    {
        if (holder.title != null)
        {
            if (item.hasTitle())
            {
                holder.title.setText(item.getTitle());
                holder.title.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.title.setVisibility(View.GONE);
            }
        }

        RequestCreator creator;
        // Resource items load by resource id, file items by file URI; a missing file clears the
        // view and cancels any load still pending for it.
        if (!item.isFile)
        {
            creator = Picasso.with(this.context).load(item.resId);
            // Width 400 px with height 0 keeps the aspect ratio, and onlyScaleDown leaves smaller
            // images at their own size. A 1200x800 image becomes 400x267, while a 300x200 image
            // stays 300x200.
            creator.resize(400, 0);
            creator.onlyScaleDown();
            creator.into(holder.image);
        }
        else
        {
            File file = new File(item.getImagePath());
            if (file.exists())
            {
                creator = Picasso.with(this.context).load(Uri.fromFile(file));
                creator.resize(400, 0);
                creator.onlyScaleDown();
                creator.into(holder.image);
            }
            else
            {
                // Cancelling keeps a pending load for a recycled view from later filling it with
                // another row's image.
                Picasso.with(this.context).cancelRequest(holder.image);
                holder.image.setImageDrawable(null);
            }
        }
        // This runs on every path, so even a missing file shows the place_holder_even color behind
        // an empty image.
        holder.image.setBackgroundResource(R.color.place_holder_even);
    }

    public void updateSelection(int position) {
        // The old row is notified first so its highlight is cleared. Moving from 2 to 5 rebinds
        // rows 2 and 5, and picking the same row just rebinds it twice.
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(position);
    }


}
