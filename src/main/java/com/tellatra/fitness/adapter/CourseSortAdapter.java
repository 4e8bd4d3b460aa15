/*
 * RecyclerView adapter for course categories with an optional header. When a header view is set,
 * it takes position 0 and positions 1..n map to mList indexes 0..n-1; without a header, positions
 * map directly. Rows use the platform simple_list_item_1 layout and show KEY_TYPE_NAME.
 */
package com.tellatra.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 课程分类, 头部(搜索框)在位置0
 */
public class CourseSortAdapter extends RecyclerView.Adapter {

    public static final int TYPE_HEADER = 1;
    public static final int TYPE_NORMOL = 2;

    private ArrayList<HashMap<String, String>> mList;
    private LayoutInflater layoutInflater;
    private View mHeaderView;

    public CourseSortAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        mList = list;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Notifies position 0 so that the first row is rebound with the header in place.
        notifyItemChanged(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps the single header view. The null check keeps a holder from being
        // built around a missing view.
        if (mHeaderView != null && viewType == TYPE_HEADER)
            return new RecyclerView.ViewHolder(mHeaderView) {
            };
        return new RecyclerView.ViewHolder(layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER)
            return;
        // Example: with a header, position 3 reads mList index 2.
        HashMap<String, String> map = mList.get(mHeaderView == null ? position : position - 1);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(map.get("KEY_TYPE_NAME"));
    }

    @Override
    public int getItemCount() {
        // Counts one extra slot for the header when it is set.
        return mHeaderView == null ? mList.size() : mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return mHeaderView != null && position == 0 ? TYPE_HEADER : TYPE_NORMOL;
    }
}
