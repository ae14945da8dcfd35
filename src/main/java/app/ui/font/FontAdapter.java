/*
 * Lists font file names in a grid, showing each name without ".ttf" and drawn in its own font, and
 * reports taps back by position. onCreateViewHolder sizes each cell and onBindViewHolder fills it
 * from fileNames by position. FontHolder sends each click to listener with the adapter position,
 * which indexes the same array the caller passed in.
 */
package app.ui.font;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrabex.photo.AppController;

import app.config.ScreenDimens;
import app.listener.OnValueChangedListener;

import light.crown.face.camera.R;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {

    public String[] fileNames;
    public OnValueChangedListener listener;

    public FontAdapter(String[] fileNames, Context c, OnValueChangedListener listener) {
        this.fileNames = fileNames;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FontHolder holder, int position) {
        // replace drops every ".ttf" in the name, so "Roboto.ttf" is shown as "Roboto".
        holder.label.setText(fileNames[position].replace(".ttf",""));
        // The font is read again from assets on every bind, so each entry must be a file name
        // inside font_text, the folder FontFragment lists.
        holder.label.setTypeface(loadTypeface(fileNames[position]));
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_font, parent, false);
        // Half the screen width fits the two columns of FontFragment's grid; a screenWidth of 1080
        // gives cells 540 wide.
        itemView.getLayoutParams().width = ScreenDimens.screenWidth / 2;
        FontHolder fontHolder = new FontHolder(itemView);
        return fontHolder;
    }

    @Override
    public int getItemCount() {
        return fileNames.length;
    }

    public final Typeface loadTypeface(String fontName) {
        return Typeface.createFromAsset(AppController.getInstance().getAssets(), "font_text/" + fontName);
    }


    public class FontHolder extends RecyclerView.ViewHolder {

        public TextView label;
        public LinearLayout container;

        public FontHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.text);
            container = itemView.findViewById(R.id.layout_item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position goes out as is; getAdapterPosition returns -1 (NO_POSITION)
                    // while the item has no settled position.
                    listener.onValueChanged(getAdapterPosition());
                }
            });
        }
    }
}
