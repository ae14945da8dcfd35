/*
 * Gives the pattern adapters a no-op base with zero items, no holders, empty binding, and a
 * clearSelection hook that subclasses override to reset highlights.
 */
package app.collage.pattern;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class PatternBaseAdapter< VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>{

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
    }

    public void clearSelection() {}
}
