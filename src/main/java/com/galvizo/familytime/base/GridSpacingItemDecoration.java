/*
 * Adds the same dp spacing, converted to pixels on each call, to all four sides of every item.
 */
package com.galvizo.familytime.base;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galvizo.familytime.util.DensityUtil;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    /**
     *
     * @param spacing dp 单位
     */
    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent != null) {
            outRect.top = DensityUtil.dip2px(parent.getContext(), spacing);
            outRect.bottom = DensityUtil.dip2px(parent.getContext(), spacing);
            outRect.left = DensityUtil.dip2px(parent.getContext(), spacing);
            outRect.right = DensityUtil.dip2px(parent.getContext(), spacing);
        }
    }
}
