/*
 * Shows frame images in a strip of square cells a third of the screen wide, and reports taps by
 * position. The constructor builds one LayoutParams object that onCreateViewHolder sets on every
 * inflated view. BitmapScaler.loadFrame fills each cell's image from its name.
 */
package app.ui.frame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.config.ScreenDimens;
import app.listener.OnValueChangedListener;
import app.util.BitmapScaler;

import light.crown.face.camera.R;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {
    public String[] frameNames;
    public OnValueChangedListener listener;
    /**
     * One instance is set on every item view, so changing it changes the size of all cells.
     */
    public LinearLayout.LayoutParams itemParams;

    public FrameAdapter(String[] frameNames, Context c, OnValueChangedListener listener) {
        this.frameNames = frameNames;
        this.listener = listener;
        // Width and height are both getThirdWidth, so each cell is square.
        itemParams = new LinearLayout.LayoutParams(ScreenDimens.getThirdWidth(), ScreenDimens.getThirdWidth());
    }

    @Override
    public void onBindViewHolder(FrameHolder holder, int position) {
        BitmapScaler.loadFrame(holder.image, frameNames[position]);
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_frame, parent, false);
        // These params replace the ones inflated from item_frame, so the layout file's own width
        // and height are not used.
        itemView.setLayoutParams(itemParams);
        FrameHolder frameHolder = new FrameHolder(itemView);
        return frameHolder;
    }

    @Override
    public int getItemCount() {
        return frameNames.length;
    }

    public class FrameHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public LinearLayout container;

        public FrameHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            container = itemView.findViewById(R.id.layout_item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FrameFragment.onValueChanged uses this position to index frameNames.
                    listener.onValueChanged(getAdapterPosition());
                }
            });
        }
    }
}
