/*
 * Leaves onItemClick with an empty body and re-declares onItemLongClick abstract. A subclass
 * therefore supplies only the long-press handler, and gesture detection stays in
 * OnRecyclerItemTouchListener.
 */
package com.github.elvitec.recycleritemclick;

import android.support.v7.widget.RecyclerView;

/**
 * Subclasses only handle long presses; taps are ignored.
 */
public abstract class OnRecyclerItemLongClickListener extends OnRecyclerItemTouchListener {

    public OnRecyclerItemLongClickListener(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder vh) {
    }

    @Override
    public abstract void onItemLongClick(RecyclerView.ViewHolder vh);
}
