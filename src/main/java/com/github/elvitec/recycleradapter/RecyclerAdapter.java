/*
 * Lays out positions as headers, then the subclass's data rows, then footers, and hides the extra
 * rows from the subclass by shifting positions. Header and footer views get view types in their
 * own numeric ranges, so onCreateViewHolder can wrap the stored view in a FixedViewHolder. Data
 * rows go to the abstract Compat methods with data indices.
 */
package com.github.elvitec.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 带头部、尾部的适配器：头部在前、尾部在后，子类只处理数据行（position 为数据下标）。
 */
public abstract class RecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0x40000000;
    private static final int TYPE_FOOTER = 0x50000000;

    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public abstract VH onCreateViewHolderCompat(ViewGroup parent, int viewType);

    public abstract void onBindViewHolderCompat(VH holder, int position);

    public abstract int getItemCountCompat();

    public void addHeader(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void addFooter(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    public boolean isHeaderOrFooter(int position) {
        return position < headers.size() || position >= headers.size() + getItemCountCompat();
    }

    @Override
    public int getItemCount() {
        return headers.size() + getItemCountCompat() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            // Each header gets its own type, so each header view backs exactly one holder; a view
            // can have only one parent.
            return TYPE_HEADER + position;
        }
        // Example with 2 headers, 5 rows and 1 footer: position 7 gives index 0 and TYPE_FOOTER,
        // while position 3 gives a negative index and data type 0.
        int index = position - headers.size() - getItemCountCompat();
        return index >= 0 ? TYPE_FOOTER + index : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer range is tested first because it lies above the header range. A data view
        // type must stay below TYPE_HEADER to reach onCreateViewHolderCompat.
        if (viewType >= TYPE_FOOTER) {
            return new FixedViewHolder(footers.get(viewType - TYPE_FOOTER));
        } else if (viewType >= TYPE_HEADER) {
            return new FixedViewHolder(headers.get(viewType - TYPE_HEADER));
        }
        return onCreateViewHolderCompat(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isHeaderOrFooter(position)) {
            onBindViewHolderCompat((VH) holder, position - headers.size());
        }
    }

    static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
