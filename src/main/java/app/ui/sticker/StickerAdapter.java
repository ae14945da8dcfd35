/*
 * Shows one cover image per sticker folder in a horizontal strip, with one selected cell marked by
 * its background color. Each AdItem is loaded with Picasso according to its type. Type 0 loads
 * from the path field, type 2 from a file on disk only if that file exists, and any other type
 * from getAssetPath. Taps go to listener by position. setSelectedPosition moves the highlight and
 * redraws only the old and the new cell.
 */
package app.ui.sticker;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ScreenDimens;
import app.model.AdItem;
import app.listener.OnValueChangedListener;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

import light.crown.face.camera.R;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {
    public List<AdItem> stickers;
    public Context context;
    public OnValueChangedListener listener;
    public LinearLayout.LayoutParams itemParams;
    /**
     * -1 means no cell is highlighted; onBindViewHolder compares each position against this value.
     */
    public int selectedPosition = -1;

    public StickerAdapter(List<AdItem> stickers, Context context, OnValueChangedListener listener) {
        this.stickers = stickers;
        this.context = context;
        this.listener = listener;
        // Height is getRemainder and width is 1.3 times it, truncated by the cast: a remainder of
        // 200 gives cells 260 by 200.
        itemParams = new LinearLayout.LayoutParams((int) (ScreenDimens.getRemainder() * 1.3), ScreenDimens.getRemainder());
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, int position) {
        if (stickers.get(position).getType() == 0) {
            RequestCreator requestCreator = Picasso.with(context).load("file:///android_asset/" + stickers.get(position).path);
            // Tagging with the context groups requests, so Picasso can pause or cancel them all by
            // that tag.
            requestCreator.tag(context);
            // A failed load shows the placeholder color in place of the sticker.
            requestCreator.error(R.color.place_holder_even);
            requestCreator.into(holder.image);
        }else if(stickers.get(position).getType() == 2){
            File file = new File(stickers.get(position).getFilePath());
            // When the file is missing, no request is made and the image view is left as it is.
            if(file.exists()) {
                RequestCreator requestCreator = Picasso.with(context).load(Uri.fromFile(file));
                requestCreator.tag(context);
                requestCreator.error(R.color.place_holder_even);
                requestCreator.into(holder.image);
            }
        }else{
            // Every type other than 0 and 2 ends up here and loads through getAssetPath.
            RequestCreator requestCreator = Picasso.with(context).load("file:///android_asset/" + stickers.get(position).getAssetPath());
            requestCreator.tag(context);
            requestCreator.error(R.color.place_holder_even);
            requestCreator.into(holder.image);
        }
        // The color is set on every bind, both ways, so a recycled view never keeps another
        // position's highlight.
        holder.image.setBackgroundColor(ContextCompat.getColor(context, (position == selectedPosition) ? R.color.lightColorPrimary : R.color.transparent));
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker, parent, false);
        itemView.setLayoutParams(itemParams);
        return new StickerHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    /**
     * Only the list reference is swapped; nothing is notified here, so the caller must refresh the
     * view.
     */
    public void setStickers(List<AdItem> stickers) {
        this.stickers = stickers;
    }

    public void setSelectedPosition(int position) {
        // The old cell is redrawn once selectedPosition has changed, so it loses the highlight. An
        // out-of-range position still redraws the old cell but keeps it selected: with 4 items,
        // selected 2 and a call with 5, cell 2 stays highlighted.
        if (selectedPosition >= 0 && selectedPosition < stickers.size()) notifyItemChanged(selectedPosition);
        if (position >= 0 && position < stickers.size()) {
            selectedPosition = position;
            notifyItemChanged(position);
        }
    }

    public class StickerHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public StickerHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onValueChanged(getAdapterPosition());
                }
            });
        }
    }
}
