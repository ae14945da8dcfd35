/*
 * Binds a list of image file paths to square thumbnail cells. Each cell is inflated at itemSize
 * height, filled by Picasso from its file, and reports its current adapter position to the
 * listener when tapped. The adapter keeps the caller's list itself, so the caller's later changes
 * to it are what gets shown.
 */
package app.framework.core.module.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.listener.OnValueChangedListener;

import java.io.File;
import java.util.ArrayList;

import light.crown.face.camera.R;

/**
 * Grid of saved pictures, one square thumbnail per path (three per row). A tap reports the
 * position to the listener.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {
    public final ArrayList<String> paths;
    public final Context context;
    public final OnValueChangedListener listener;
    // Side of one thumbnail: a third of the screen width.
    public final int itemSize;

    public PhotoAdapter(ArrayList<String> paths, Context context, OnValueChangedListener listener) {
        this.paths = paths;
        this.context = context;
        this.listener = listener;
        this.itemSize = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        // Sets the height to itemSize so each cell matches its thumbnail; a 1080-pixel-wide screen
        // gives 360 pixels.
        view.getLayoutParams().height = itemSize;
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PhotoHolder holder, int position) {
        // resize followed by centerCrop fills an itemSize square and trims the overflow, so a
        // large photo is not kept at full size.
        Picasso.with(context)
                .load(new File(paths.get(position)))
                .resize(itemSize, itemSize)
                .centerCrop()
                .into(holder.imgPhoto);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time rather than the bound one, so a cell that moved
                // since binding reports its current index; NO_POSITION, as during a pending
                // removal, is skipped.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onValueChanged(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public static class PhotoHolder extends RecyclerView.ViewHolder {
        public final ImageView imgPhoto;

        public PhotoHolder(View itemView) {
            super(itemView);
            imgPhoto = itemView.findViewById(R.id.img_photo);
        }
    }
}
