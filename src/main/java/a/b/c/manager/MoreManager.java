package a.b.c.manager;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import a.b.c.R;

/**
 * Load-more footer (R.layout.abc_more) for a ListView, and through MoreAdapter for a RecyclerView.
 * The next page is asked for once the footer comes into view, or on a tap on it; complete() ends
 * each request and tells whether there are more pages.
 */
public class MoreManager implements AbsListView.OnScrollListener {

    public interface MoreCallback {
        void more();
    }

    private final Footer mFooter = new Footer();

    public MoreManager(ListView listView) {
        View view = LayoutInflater.from(listView.getContext()).inflate(R.layout.abc_more, listView, false);
        mFooter.attach(view);
        listView.addFooterView(view, null, false);
        listView.setOnScrollListener(this);
    }

    public void setCallback(MoreCallback callback) {
        mFooter.callback = callback;
    }

    public void complete(boolean hasMore) {
        mFooter.complete(hasMore);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
        if (first + visibleCount >= totalCount) {
            mFooter.shown(view.getCount() - 1);
        }
    }

    /**
     * Footer state: hidden without more pages; asks by itself once per list size (so a failed
     * page is not asked for again in a loop), and again on a tap.
     */
    private static class Footer implements View.OnClickListener {
        View view;
        MoreCallback callback;
        boolean hasMore;
        boolean loading;
        int askedAt = -1;

        void attach(View v) {
            view = v;
            v.setOnClickListener(this);
            render();
        }

        void render() {
            if (view != null) {
                view.findViewById(R.id.abc_more).setVisibility(hasMore ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.abc_more_progress).setVisibility(loading ? View.VISIBLE : View.GONE);
                ((TextView) view.findViewById(R.id.abc_more_text)).setText(loading ? "加载中…" : "点击加载更多");
            }
        }

        void complete(boolean more) {
            hasMore = more;
            loading = false;
            render();
        }

        void shown(int count) {
            if (count != askedAt) {
                ask(count);
            }
        }

        void ask(int count) {
            if (hasMore && !loading && callback != null) {
                loading = true;
                askedAt = count;
                render();
                callback.more();
            }
        }

        @Override
        public void onClick(View v) {
            ask(askedAt);
        }
    }

    /**
     * A RecyclerView adapter with the load-more footer as its last row (view type TYPE_MORE).
     */
    public static abstract class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public static final int TYPE_MORE = Integer.MIN_VALUE;

        protected MoreCallback moreCallback;
        private final Footer mFooter = new Footer();

        public abstract int itemCountType(int position);

        public abstract RecyclerView.ViewHolder create(ViewGroup parent, int viewType);

        public abstract void bind(RecyclerView.ViewHolder holder, int position);

        public abstract int count();

        public void complete(boolean hasMore) {
            mFooter.complete(hasMore);
        }

        @Override
        public int getItemCount() {
            return count() + (mFooter.hasMore ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return position < count() ? itemCountType(position) : TYPE_MORE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_MORE) {
                return create(parent, viewType);
            }
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.abc_more, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position < count()) {
                bind(holder, position);
            } else {
                mFooter.callback = moreCallback;
                mFooter.attach(holder.itemView);
                mFooter.shown(count());
            }
        }
    }
}
