/*
 * Tells a GridLayoutManager how many spans each adapter position occupies, so header and footer
 * rows can be wider than ordinary items.
 */
package com.github.elvitec.recycleradapter;

import android.support.v7.widget.GridLayoutManager;

public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private RecyclerAdapter mRecyclerAdapter;
    private int mDefaultSpanSize;

    public GridSpanSizeLookup(RecyclerAdapter recyclerAdapter, int defaultSpanSize) {
        this.mRecyclerAdapter = recyclerAdapter;
        this.mDefaultSpanSize = defaultSpanSize;
    }

    @Override
    public int getSpanSize(int position) {
        // Header and footer positions get mDefaultSpanSize, so a value equal to the span count
        // fills a whole row. Every other position gets 1, and so does every position when the
        // adapter is null.
        return mRecyclerAdapter != null && mRecyclerAdapter.isHeaderOrFooter(position) ?
                mDefaultSpanSize : 1 /* 1这个值需要和你的普通item的布局占几行保持一致*/;
    }
}
