/*
 * Lists colors as a grid of tinted cards and keeps one selected position, marked by the v_choose
 * view. A tap reports the adapter position to the OnValueChangedListener, stores it as
 * selectedPosition and rebinds every row, so onBindViewHolder moves the marker from the old card
 * to the new one.
 */
package app.ui.editor.controls.color;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.OnValueChangedListener;
import app.model.ColorItem;

import java.util.ArrayList;

import light.crown.face.camera.R;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    public ArrayList<ColorItem> colors;
    public OnValueChangedListener listener;
    /**
     * -1 means no card is selected yet, so no marker shows until the first tap.
     */
    public int selectedPosition=-1;

    public ColorAdapter(ArrayList<ColorItem> colors, Context context,OnValueChangedListener listener) {
        this.colors = colors;
        this.listener=listener;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public View chooseView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.item_layout);
            chooseView = itemView.findViewById(R.id.v_choose);
            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    listener.onValueChanged(getAdapterPosition());
                    selectedPosition=getAdapterPosition();
                    // A full refresh is used because both the previously marked row and the new
                    // one must be rebound.
                    ColorAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // Color.parseColor accepts a string such as #RRGGBB or a known color name and throws
        // IllegalArgumentException for anything else.
        holder.cardView.setCardBackgroundColor(Color.parseColor(colors.get(position).getColor()));

        if(selectedPosition==position) {
            holder.chooseView.setVisibility(View.VISIBLE);
        }else{
            holder.chooseView.setVisibility(View.GONE);
        }
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_color, parent, false);
        return new ColorViewHolder(view);
    }
}
