/*
 * Owns the list footer view and its two triggers: a click and, when auto refresh is on, scrolling
 * to the end. Both go through loadMore, which calls the listener only when more pages exist and no
 * load is running. setHasMore ends a load, so it must be called after each load, even a failed
 * one, or the footer stays in the loading state.
 */
package com.github.elvitec.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表尾部的“加载更多”：还有更多时点击（或自动加载时滑到底）请求下一页，等 setHasMore 告知结果。
 */
public class MoreManager {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final View view;
    private final TextView tvMore;
    private final ProgressBar pbMore;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean autoRefresh;
    /**
     * Starts false, so nothing loads until the first setHasMore(true).
     */
    private boolean hasMore;
    private boolean loading;

    public MoreManager(RecyclerView recyclerView) {
        // Inflated against the RecyclerView without attaching, so the footer gets that parent's
        // layout params, and adding it to the list is left to the caller.
        view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.layout_more, recyclerView, false);
        tvMore = (TextView) view.findViewById(R.id.tv_more);
        pbMore = (ProgressBar) view.findViewById(R.id.pb_more);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //尾部是最后一行：滑到底即进入视野
                if (autoRefresh && !recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public View getView() {
        return view;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        loading = false;
        pbMore.setVisibility(View.GONE);
        tvMore.setText(hasMore ? R.string.more_manager_click_load_more : R.string.more_manager_load_more_complete);
    }

    private void loadMore() {
        // The loading flag stops repeated scroll events from firing several requests for one page.
        if (hasMore && !loading && onLoadMoreListener != null) {
            loading = true;
            pbMore.setVisibility(View.VISIBLE);
            tvMore.setText(R.string.more_manager_loading);
            onLoadMoreListener.onLoadMore();
        }
    }
}
