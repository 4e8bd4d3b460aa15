// Stand-in for SwipeRefreshLayout (android.support.v4.widget; the served 19.1.0 lacks setColorSchemeResources/Colors): pull down to refresh, plain spinner.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lays every child over the whole padded area. When a downward pull that starts with the first
 * child at its top passes 64 dp, it sets refreshing and calls onRefresh once. Unlike the library's
 * animated, moving circle, the spinner is a still white disc with coloured arcs.
 */
public class SwipeRefreshLayout extends ViewGroup {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final int mTouchSlop;
    private final float mTrigger, mRadius;
    private OnRefreshListener mListener;
    private int[] mColors = {Color.BLACK};
    private boolean mRefreshing, mPulling;
    private float mDownY, mPull;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        mTrigger = 64 * density;
        mRadius = 12 * density;
        mPaint.setStrokeWidth(3 * density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        invalidate();
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setColorSchemeResources(int... colorResIds) {
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colors.length; i++) colors[i] = getResources().getColor(colorResIds[i]);
        setColorSchemeColors(colors);
    }

    public void setColorSchemeColors(int... colors) {
        mColors = colors;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
        }
    }

    private boolean track(MotionEvent e) {
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View target = getChildAt(0);
                if (!mPulling && !mRefreshing && isEnabled() && y - mDownY > mTouchSlop
                        && (target == null || !target.canScrollVertically(-1))) {
                    mPulling = true;
                }
                if (mPulling) {
                    mPull = Math.max(0, y - mDownY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPulling && mPull >= mTrigger) {
                    setRefreshing(true);
                    if (mListener != null) mListener.onRefresh();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                mPull = 0;
                invalidate();
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return track(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        track(e);
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mRefreshing && !mPulling) return;
        float progress = mRefreshing ? 1 : Math.min(1, mPull / mTrigger);
        float cx = getWidth() / 2f, cy = mTrigger * progress / 2 + mRadius;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, mRadius * 1.6f, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mOval.set(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);
        // Where the library cycles through the scheme colours, this stub draws them all at once as
        // equal arcs: three colours at full pull give 100 degrees each.
        float sweep = 300f * progress / mColors.length;
        for (int i = 0; i < mColors.length; i++) {
            mPaint.setColor(mColors[i]);
            canvas.drawArc(mOval, -90 + i * sweep, sweep, false, mPaint);
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
