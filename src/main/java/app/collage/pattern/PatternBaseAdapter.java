package app.collage.pattern;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base for every page adapter the picker swaps into one list; by default it shows no rows and
 * clearSelection does nothing.
 */
public class PatternBaseAdapter< VH extends RecyclerView.c0> extends RecyclerView.g_2<VH>{

    @Override
    public int c() {
        return 0;
    }

    @Override
    public VH l(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void j(VH holder, int position) {
    }

    public void clearSelection() {}
}
