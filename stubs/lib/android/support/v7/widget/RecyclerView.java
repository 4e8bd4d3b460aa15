// Stand-in for RecyclerView (android.support.v7.widget, not served): a plain vertical list of every row, no recycling.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates and binds one holder per adapter item on every refresh, stacks them all vertically with
 * decoration offsets and margins, and scrolls by shifting the children within a clamped offset.
 * Unlike the library there is no recycling and the layout manager is never used, so every change
 * rebuilds the whole list.
 */
public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private Adapter mAdapter;
    private LayoutManager mLayoutManager;
    private final List<ViewHolder> mHolders = new ArrayList<>();
    private final List<ItemDecoration> mDecorations = new ArrayList<>();
    private final List<OnItemTouchListener> mTouchListeners = new ArrayList<>();
    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();
    private final State mState = new State();
    private final Rect mTmp = new Rect();
    private final int mTouchSlop;
    private OnItemTouchListener mActiveListener;
    private boolean mFed, mDragging, mChanged;
    private float mDownY, mLastY;
    private int mOffset, mContentHeight;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The layout manager is only stored, and rows are laid top to bottom whatever it is. Without
     * one the list still lays out, where the library lays out nothing.
     */
    public void setLayoutManager(LayoutManager layout) {
        mLayoutManager = layout;
    }

    public LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) mAdapter.mRecyclerView = null;
        mAdapter = adapter;
        if (adapter != null) adapter.mRecyclerView = this;
        mOffset = 0;
        refresh();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    @SuppressWarnings("unchecked")
    void refresh() {
        for (ViewHolder h : mHolders) h.mPosition = NO_POSITION;
        mHolders.clear();
        removeAllViews();
        int n = mAdapter == null ? 0 : mAdapter.getItemCount();
        for (int i = 0; i < n; i++) {
            int type = mAdapter.getItemViewType(i);
            ViewHolder h = mAdapter.onCreateViewHolder(this, type);
            h.mPosition = i;
            h.mViewType = type;
            mAdapter.onBindViewHolder(h, i);
            mHolders.add(h);
            addView(h.itemView);
        }
        mChanged = true;
        requestLayout();
        invalidate();
    }

    public void addItemDecoration(ItemDecoration decor) {
        mDecorations.add(decor);
        requestLayout();
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        mTouchListeners.add(listener);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public ViewHolder getChildViewHolder(View child) {
        int i = indexOfChild(child);
        return i < 0 ? null : mHolders.get(i);
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder h = getChildViewHolder(child);
        return h == null ? NO_POSITION : h.mPosition;
    }

    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View c = getChildAt(i);
            if (x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom()) return c;
        }
        return null;
    }

    private Rect offsets(View child) {
        int l = 0, t = 0, r = 0, b = 0;
        for (ItemDecoration d : mDecorations) {
            mTmp.setEmpty();
            d.getItemOffsets(mTmp, child, this, mState);
            l += mTmp.left;
            t += mTmp.top;
            r += mTmp.right;
            b += mTmp.bottom;
        }
        mTmp.set(l, t, r, b);
        return mTmp;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int total = getPaddingTop() + getPaddingBottom(), maxWidth = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            Rect o = offsets(c);
            int usedX = getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + o.left + o.right;
            c.measure(getChildMeasureSpec(widthSpec, usedX, lp.width), getChildMeasureSpec(unspecified, 0, lp.height));
            total += c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + o.top + o.bottom;
            maxWidth = Math.max(maxWidth, c.getMeasuredWidth() + usedX);
        }
        mContentHeight = total;
        setMeasuredDimension(resolveSize(maxWidth, widthSpec), resolveSize(total, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mOffset = Math.max(0, Math.min(mOffset, maxOffset()));
        int y = getPaddingTop() - mOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            Rect o = offsets(c);
            y += o.top + lp.topMargin;
            int x = getPaddingLeft() + o.left + lp.leftMargin;
            c.layout(x, y, x + c.getMeasuredWidth(), y + c.getMeasuredHeight());
            y += c.getMeasuredHeight() + lp.bottomMargin + o.bottom;
        }
        if (mChanged) {
            mChanged = false;
            for (OnScrollListener s : new ArrayList<>(mScrollListeners)) s.onScrolled(this, 0, 0);
        }
    }

    private int maxOffset() {
        return Math.max(0, mContentHeight - getHeight());
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? mOffset > 0 : mOffset < maxOffset();
    }

    @Override
    public void scrollBy(int x, int y) {
        int next = Math.max(0, Math.min(mOffset + y, maxOffset())), dy = next - mOffset;
        if (dy == 0) return;
        mOffset = next;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).offsetTopAndBottom(-dy);
        invalidate();
        for (OnScrollListener s : new ArrayList<>(mScrollListeners)) s.onScrolled(this, 0, dy);
    }

    private boolean itemTouch(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) mActiveListener = null;
        if (mActiveListener != null) {
            mActiveListener.onTouchEvent(this, e);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) mActiveListener = null;
            return true;
        }
        for (OnItemTouchListener l : mTouchListeners) {
            if (l.onInterceptTouchEvent(this, e) && action != MotionEvent.ACTION_CANCEL) {
                mActiveListener = l;
                return true;
            }
        }
        return false;
    }

    private boolean drag(MotionEvent e) {
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                    mLastY = y;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    scrollState(SCROLL_STATE_DRAGGING);
                }
                if (mDragging) {
                    scrollBy(0, (int) (mLastY - y));
                    mLastY = y;
                }
                break;
            // On release the list stops where it is. There is no fling as in the library, so the
            // state goes straight from dragging to idle.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) scrollState(SCROLL_STATE_IDLE);
                mDragging = false;
                break;
        }
        return mDragging;
    }

    private void scrollState(int state) {
        for (OnScrollListener s : new ArrayList<>(mScrollListeners)) s.onScrollStateChanged(this, state);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean take = itemTouch(e) || drag(e);
        mFed = !take;
        return take;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean fed = mFed;
        mFed = false;
        if (!fed && itemTouch(e)) return true;
        drag(e);
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        for (OnItemTouchListener l : mTouchListeners) l.onRequestDisallowInterceptTouchEvent(disallow);
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) mRecyclerView.refresh();
        }

        /**
         * The library rebinds just the one item, but every notifyItem call here recreates and
         * rebinds all rows, so holders are new objects afterwards.
         */
        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }

        /**
         * In the library this can differ from the adapter position between an update and the next
         * layout; here both are always the same value.
         */
        public final int getLayoutPosition() {
            return mPosition;
        }

        public final int getItemViewType() {
            return mViewType;
        }

        /**
         * Ignored: with no recycling in this stub the flag has nothing to affect.
         */
        public final void setIsRecyclable(boolean recyclable) {
        }
    }

    public static abstract class LayoutManager {
    }

    public static class State {
    }

    public static abstract class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.setEmpty();
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    public static abstract class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
