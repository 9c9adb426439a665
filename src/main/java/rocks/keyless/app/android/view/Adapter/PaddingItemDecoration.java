/*
 * Adds spacing around RecyclerView items. In a grid, each cell gets top and left space; cells in
 * the last row also get bottom space and cells in the last column also get right space. That way,
 * neighbouring cells are separated by a single gap. In any other layout, the first item gets only
 * bottom space and every later item gets only top space.
 */
package rocks.keyless.app.android.view.Adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PaddingItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public PaddingItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        int childCount = state.getItemCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            int columnCount = gridLayoutManager.getSpanCount();
            int lastRowIndex;
            // Start index of the last row, e.g. 7 items in 3 columns gives 7 % 3 = 1, so the index
            // is 3 * (7 / 3) = 6; 6 items in 3 columns gives 3 * (2 - 1) = 3, covering positions 3
            // to 5.
            if (childCount % columnCount > 0)
                lastRowIndex = columnCount * (childCount / columnCount);
            else
                lastRowIndex = columnCount * ((childCount / columnCount) - 1);

            if (itemPosition >= lastRowIndex) {
                setTopDownSpace(outRect, space, space);
            } else {
                setTopDownSpace(outRect, space, 0);
            }

            // Last column check, e.g. with 3 columns, positions 2, 5 and 8 get right space.
            if (itemPosition % columnCount == columnCount - 1) {
                setLeftRightSpace(outRect, space, space);
            } else {
                setLeftRightSpace(outRect, space, 0);
            }

        } else {
            // Non-grid layouts: position 0 gets space below only, and every other item gets space
            // above only.
            if (itemPosition == 0) {
                setTopDownSpace(outRect, 0, space);
            } else {
                setTopDownSpace(outRect, space, 0);
            }
        }
    }

    private void setTopDownSpace(Rect outRect, int topSpace, int bottomSpace) {
        outRect.top = topSpace;
        outRect.bottom = bottomSpace;
    }

    private void setLeftRightSpace(Rect outRect, int leftSpace, int rightSpace) {
        outRect.left = leftSpace;
        outRect.right = rightSpace;
    }
}
