// Stand-in for MPAndroidChart 2.x Chart (not served): a view that keeps its data and description and draws them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private T mData;
    /**
     * Empty by default, so no description is drawn; MPAndroidChart starts with the text
     * "Description" shown in the corner.
     */
    private String mDescription = "";

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setDescription(String description) {
        mDescription = description;
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data nothing is drawn, while MPAndroidChart shows a "no chart data available"
        // message.
        if (mData != null) drawData(canvas, mData);
        if (!TextUtils.isEmpty(mDescription)) {
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(dp(9));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(4), getHeight() - getPaddingBottom() - dp(4), mPaint);
        }
    }

    protected abstract void drawData(Canvas canvas, T data);
}
