/*
 * Stand-in for TedPicker's list spacing decoration (TedPicker is not served here): puts `space`
 * pixels between neighbouring items along the list's direction (left/right for a horizontal
 * LinearLayoutManager, top/bottom otherwise). The second number says whether the outer edges get
 * it too: 0 = only between items (the chat list), 1 = also before the first and after the last
 * item (the strip of picked photos).
 */
package com.gun0912.tedpicker.custom.adapter;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean includeEdges;

    /**
     * @param space        the gap in pixels
     * @param includeEdges 1 to put the gap before the first and after the last item too, 0 not to
     */
    public SpacesItemDecoration(int space, int includeEdges) {
        this.space = space;
        this.includeEdges = includeEdges != 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int before = position == 0 && includeEdges ? space : 0;
        int after = position < state.getItemCount() - 1 || includeEdges ? space : 0;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean horizontal = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;
        if (horizontal) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }
}
