// Stand-in for MPAndroidChart 2.x BarChart (not served): draws bars with their value labels, x labels, axes and limit lines; no gestures.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class BarChart extends Chart<BarData> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawGridBackground = true;
    private int mMaxVisibleCount = 100;
    private float mMinVisibleX = 1, mMaxVisibleX = Float.MAX_VALUE;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    /**
     * Empty body, so nothing can be zoomed, whereas MPAndroidChart uses this flag to let a pinch
     * zoom both axes together.
     */
    public void setPinchZoom(boolean enabled) {
    }

    /**
     * Empty body as well; in MPAndroidChart this turns vertical zooming on or off.
     */
    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setVisibleXRange(float minXRange, float maxXRange) {
        mMinVisibleX = minXRange;
        mMaxVisibleX = maxXRange;
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas, BarData data) {
        Paint p = mPaint;
        p.reset();
        p.setAntiAlias(true);
        p.setTextSize(dp(10));
        float line = p.getFontSpacing(), gap = dp(8);
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        RectF r = mViewPortHandler.getContentRect();
        r.set(getPaddingLeft() + gap, getPaddingTop() + gap + (bottom ? 0 : line),
                getWidth() - getPaddingRight() - gap,
                getHeight() - getPaddingBottom() - gap - (bottom ? line : 0) - (mLegend.isEnabled() ? line : 0));
        if (mDrawGridBackground) {
            p.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(r, p);
        }
        float min = mAxisLeft.getAxisMinValue() != null ? mAxisLeft.getAxisMinValue() : Math.min(0, data.getYMin());
        float max = data.getYMax();
        for (LimitLine l : mAxisLeft.getLimitLines()) max = Math.max(max, l.getLimit());
        max = max <= min ? min + 1 : max + (max - min) * 0.15f;
        drawYAxis(canvas, mAxisLeft, r, r.left, min, max);
        drawYAxis(canvas, mAxisRight, r, r.right, min, max);

        List<String> xVals = data.getXVals();
        int slots = Math.max(1, Math.round(Math.max(mMinVisibleX, Math.min(mMaxVisibleX, xVals.size()))));
        float slot = r.width() / slots;
        p.setTextAlign(Paint.Align.CENTER);
        if (mXAxis.isEnabled()) {
            float axisY = bottom ? r.bottom : r.top;
            for (int i = 0; i < Math.min(slots, xVals.size()); i++) {
                float cx = r.left + slot * (i + 0.5f);
                p.setColor(mXAxis.getTextColor());
                canvas.drawText(xVals.get(i), cx, bottom ? r.bottom + line : r.top - p.descent(), p);
                if (mXAxis.isDrawGridLinesEnabled()) {
                    p.setColor(Color.LTGRAY);
                    canvas.drawLine(cx, r.top, cx, r.bottom, p);
                }
            }
            p.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(r.left, axisY, r.right, axisY, p);
        }

        float base = y(r, Math.max(min, 0), min, max);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            float half = slot * (1 - set.getBarSpace()) / 2;
            boolean values = set.getYVals().size() <= mMaxVisibleCount;
            for (BarEntry e : set.getYVals()) {
                // Entries whose x index lies past the visible slots are dropped outright, while
                // MPAndroidChart keeps them and lets the user scroll over to them.
                if (e.getXIndex() >= slots) continue;
                float cx = r.left + slot * (e.getXIndex() + 0.5f), top = y(r, e.getVal(), min, max);
                if (mDrawBarShadow) {
                    p.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(cx - half, r.top, cx + half, r.bottom, p);
                }
                p.setColor(set.getColor());
                canvas.drawRect(cx - half, Math.min(top, base), cx + half, Math.max(top, base), p);
                if (!values) continue;
                // With no formatter the raw float text is drawn, so 12 shows as 12.0, whereas
                // MPAndroidChart falls back to its own default formatter.
                String text = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(e.getVal(), e, s, mViewPortHandler)
                        : String.valueOf(e.getVal());
                p.setTextSize(dp(data.getValueTextSize()));
                p.setColor(data.getValueTextColor());
                canvas.drawText(text, cx, mDrawValueAboveBar ? top - dp(4) : top + p.getTextSize() + dp(2), p);
                p.setTextSize(dp(10));
            }
        }
        p.setTextAlign(Paint.Align.LEFT);

        p.setStyle(Paint.Style.STROKE);
        for (LimitLine l : mAxisLeft.getLimitLines()) {
            p.setColor(l.getLineColor());
            p.setPathEffect(l.getDashPathEffect());
            float ly = y(r, l.getLimit(), min, max);
            canvas.drawLine(r.left, ly, r.right, ly, p);
        }
        p.setPathEffect(null);
        p.setStyle(Paint.Style.FILL);

        if (mLegend.isEnabled()) {
            float x = r.left, ly = getHeight() - getPaddingBottom() - gap;
            for (int s = 0; s < data.getDataSetCount(); s++) {
                BarDataSet set = data.getDataSetByIndex(s);
                p.setColor(set.getColor());
                canvas.drawRect(x, ly - line / 2, x + line / 2, ly, p);
                p.setColor(Color.BLACK);
                canvas.drawText(set.getLabel(), x + line, ly, p);
                x += line * 2 + p.measureText(set.getLabel());
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, RectF r, float x, float min, float max) {
        if (!axis.isEnabled()) return;
        Paint p = mPaint;
        p.setTextAlign(x == r.left ? Paint.Align.LEFT : Paint.Align.RIGHT);
        for (int i = 0; i <= 4; i++) {
            float v = min + (max - min) * i / 4, ly = y(r, v, min, max);
            p.setColor(Color.LTGRAY);
            if (axis.isDrawGridLinesEnabled()) canvas.drawLine(r.left, ly, r.right, ly, p);
            p.setColor(Color.GRAY);
            if (axis.isDrawLabelsEnabled()) canvas.drawText(String.valueOf(Math.round(v)), x, ly - dp(2), p);
        }
        if (axis.isDrawAxisLineEnabled()) canvas.drawLine(x, r.top, x, r.bottom, p);
        p.setTextAlign(Paint.Align.LEFT);
    }

    private static float y(RectF r, float value, float min, float max) {
        return r.bottom - (value - min) / (max - min) * r.height();
    }
}
