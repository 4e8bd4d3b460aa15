/*
 * RecyclerView adapter for home articles, with an optional header at position 0. Rows reuse
 * app_listitem_article: they show KEY_CLASS_NAME as the title and KEY_CLASS_PIC as the image and
 * hide the time view. When a header is set, the item count is one more than mList and row
 * positions shift down by one.
 */
package com.tellatra.fitness.adapter;

import a.b.c.manager.OkHttpManager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellatra.fitness.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页推荐文章, 头部视图在位置0
 */
public class Tab0Adapter extends RecyclerView.Adapter {

    /**
     * View type 1 marks the header; every other position reports 2.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_NORMOL = 2;

    private ArrayList<HashMap<String, String>> mList;
    private LayoutInflater layoutInflater;
    private View mHeaderView;

    public Tab0Adapter(Context context, ArrayList<HashMap<String, String>> list) {
        mList = list;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // When a header is attached, its position is the one notified.
        notifyItemChanged(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header uses the same ViewHolder class, but its field lookups are never read because
        // onBindViewHolder returns early for the header.
        if (mHeaderView != null && viewType == TYPE_HEADER)
            return new ViewHolder(mHeaderView);
        return new ViewHolder(layoutInflater.inflate(R.layout.app_listitem_article, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER)
            return;
        // Example: with a header, position 1 binds mList index 0.
        HashMap<String, String> map = mList.get(mHeaderView == null ? position : position - 1);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.txtTitle.setText(map.get("KEY_CLASS_NAME"));
        // The time view is hidden on every bind, and no code here shows it again.
        viewHolder.txtTime.setVisibility(View.GONE);
        OkHttpManager.bitmap(map.get("KEY_CLASS_PIC"), viewHolder.image, R.mipmap.ic_default_index);
    }

    @Override
    public int getItemCount() {
        return mHeaderView == null ? mList.size() : mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return mHeaderView != null && position == 0 ? TYPE_HEADER : TYPE_NORMOL;
    }

    /**
     * Caches the title, time and image views once per holder so that binds skip the lookups.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        TextView txtTime;
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
            txtTime = (TextView) itemView.findViewById(R.id.txt_time);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }
}
