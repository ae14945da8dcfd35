/*
 * Shows the stickers of one folder as image cells in a grid and hands a tapped sticker, with its
 * position, to an EditorCallback. Type 0 items load from their asset path and type 2 items from a
 * file on disk. Other types get no load request here. The cell size set in the constructor is
 * shared by every item view.
 */
package app.ui.sticker;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.config.ScreenDimens;
import app.model.AdItem;
import app.model.EditorCallback;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

import light.crown.face.camera.R;

public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerListHolder> {
    public List<AdItem> stickers;
    public Context context;
    public LinearLayout.LayoutParams itemParams;
    public EditorCallback listener;

    /**
     * The halving is integer division done before the 1.3 factor, so a unit of 401 gives cells 200
     * tall and 260 wide.
     */
    public StickerListAdapter(List<AdItem> stickers, Context context, EditorCallback listener) {
        this.stickers = stickers;
        this.context = context;
        this.listener = listener;
        // Item height is half of getThreeQuartersUnit, matching two rows in the list height;
        // width is 1.3 times that.
        itemParams = new LinearLayout.LayoutParams((int) (ScreenDimens.getThreeQuartersUnit() / 2 * 1.3), ScreenDimens.getThreeQuartersUnit() / 2);
    }

    @Override
    public void onBindViewHolder(StickerListHolder holder, int position) {
        if (stickers.get(position).getType() == 0) {
            RequestCreator requestCreator = Picasso.with(context).load("file:///android_asset/" + stickers.get(position).path);
            // The context tag lets Picasso pause or cancel these requests as a group.
            requestCreator.tag(context);
            requestCreator.error(R.color.place_holder_even);
            requestCreator.into(holder.image);
        }else if(stickers.get(position).getType() == 2){
            File file = new File(stickers.get(position).getFilePath());
            // When the file is missing, no request is made and the image view keeps whatever it
            // last showed.
            if(file.exists()) {
                RequestCreator requestCreator = Picasso.with(context).load(Uri.fromFile(file));
                requestCreator.tag(context);
                requestCreator.error(R.color.place_holder_even);
                requestCreator.into(holder.image);
            }
        }
    }

    @Override
    public StickerListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker, parent, false);
        itemView.setLayoutParams(itemParams);
        return new StickerListHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public class StickerListHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public LinearLayout container;

        public StickerListHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            container = itemView.findViewById(R.id.layout_item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is null when the host activity is not an EditorCallback (see
                    // StickerListFragment.onAttach), and then taps do nothing.
                    if (listener != null) {
                        int p = getAdapterPosition();
                        // The item itself is passed along with its position, so the callback does
                        // not need this list.
                        listener.onStickerSelected(stickers.get(p), p);
                    }
                }
            });
        }
    }
}
