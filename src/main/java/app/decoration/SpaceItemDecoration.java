package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing for a horizontal list or grid: space pixels between columns, and the gap of a
 * column split over its spanCount rows.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int spanCount;

    public SpaceItemDecoration(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // In a horizontal grid, positions fill a column top to bottom, so position % spanCount is
        // the row.
        int row = position % spanCount;
        // Example: space 12, spanCount 3 gives top/bottom 0/8, 4/4 and 8/0, so each gap between
        // rows adds up to 12.
        outRect.top = row * space / spanCount;
        outRect.bottom = space - (row + 1) * space / spanCount;
        // The first column starts flush; every later column is set off by the space.
        if (position >= spanCount) {
            outRect.left = space;
        }
    }
}
