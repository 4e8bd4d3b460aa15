/*
 * A touch listener for items that leaves long clicks as a no-op and keeps onItemClick abstract, so
 * a subclass only has to handle plain clicks.
 */
package com.github.elvitec.recycleritemclick;

import android.support.v7.widget.RecyclerView;

public abstract class OnRecyclerItemClickListener extends OnRecyclerItemTouchListener {

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public void onItemLongClick(RecyclerView.ViewHolder vh) {
    }

    @Override
    public abstract void onItemClick(RecyclerView.ViewHolder vh);
}
