/*
 * Binds a list of MenuItem2 entries to equal-width rows and tracks one selected position. Binding
 * compares each row's position with selectedPosition to choose between selectedIconRes and iconRes
 * and to set the row's selected state. A click stores the clicked position, rebinds every row, and
 * only then calls the optional MenuSelectListener, which therefore sees the new selection.
 * clearSelection returns to the no-selection state of -1.
 */
package lib.photo.editor.feature.slim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import lib.photo.editor.feature.slim.helper.MenuItem2;

import java.util.List;

import light.crown.face.camera.R;

/**
 * Horizontal tool menu of the slim-body screen. Items share the screen width equally; a tap
 * marks the item as selected (its selected icon is shown) and reports its position.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> {
    public final List<MenuItem2> items;
    public final Context context;
    public MenuSelectListener selectListener;
    // Position of the selected item, -1 when none is.
    public int selectedPosition = -1;

    public MenuAdapter(List<MenuItem2> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setSelectListener(MenuSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_slim_menu, parent, false);
        // Each row gets the display width divided by the item count, so 1080 px over 5 items gives
        // 216 px; Math.max keeps the divisor at least 1 for an empty list.
        view.getLayoutParams().width = context.getResources().getDisplayMetrics().widthPixels / Math.max(1, items.size());
        return new MenuHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MenuHolder holder, int position) {
        MenuItem2 item = items.get(position);
        boolean selected = position == selectedPosition;
        holder.icon.setImageResource(selected ? item.selectedIconRes : item.iconRes);
        holder.title.setText(item.title);
        holder.itemView.setSelected(selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the holder may have been rebound
                // since this listener was set; NO_POSITION means the holder is not tied to a row
                // now, so the click is dropped.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                selectedPosition = pos;
                // This rebinds all rows, so the row selected before falls back to its plain icon.
                notifyDataSetChanged();
                if (selectListener != null) {
                    selectListener.onToolSelected(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface MenuSelectListener {
        void onToolSelected(int position);
    }

    public static class MenuHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;

        public MenuHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_slim_menu_icon);
            title = itemView.findViewById(R.id.txt_slim_menu_title);
        }
    }
}
