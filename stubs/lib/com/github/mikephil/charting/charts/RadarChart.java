// Stand-in for MPAndroidChart 2.x RadarChart (not served): draws a web with one spoke per x label and each data set as a polygon.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

import java.util.List;

/**
 * No touch handling and no legend: the web stays fixed, while MPAndroidChart lets the user rotate
 * a radar chart by dragging and draws a legend for its data sets.
 */
public class RadarChart extends Chart<RadarData> {
    private final Path mPath = new Path();

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, RadarData data) {
        List<String> xVals = data.getXVals();
        int n = xVals.size();
        if (n == 0) return;
        Paint p = mPaint;
        p.reset();
        p.setAntiAlias(true);
        p.setTextSize(dp(11));
        p.setTextAlign(Paint.Align.CENTER);
        p.setStrokeWidth(dp(1));
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - p.getFontSpacing() * 2;
        float max = data.getYMax() > 0 ? data.getYMax() : 1;
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.LTGRAY);
        for (int ring = 1; ring <= 4; ring++) {
            mPath.reset();
            for (int i = 0; i < n; i++) to(cx, cy, radius * ring / 4, i, n);
            mPath.close();
            canvas.drawPath(mPath, p);
        }
        for (int i = 0; i < n; i++) {
            double a = angle(i, n);
            canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * radius, cy + (float) Math.sin(a) * radius, p);
        }
        for (int s = 0; s < data.getDataSetCount(); s++) {
            RadarDataSet set = data.getDataSetByIndex(s);
            mPath.reset();
            for (Entry e : set.getYVals()) to(cx, cy, radius * e.getVal() / max, e.getXIndex(), n);
            mPath.close();
            if (set.isDrawFilledEnabled()) {
                p.setStyle(Paint.Style.FILL);
                p.setColor(set.getFillColor());
                p.setAlpha(85);
                canvas.drawPath(mPath, p);
            }
            p.setStyle(Paint.Style.STROKE);
            p.setColor(set.getColor());
            canvas.drawPath(mPath, p);
        }
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.DKGRAY);
        float labelRadius = radius + p.getFontSpacing();
        for (int i = 0; i < n; i++) {
            double a = angle(i, n);
            canvas.drawText(xVals.get(i), cx + (float) Math.cos(a) * labelRadius,
                    cy + (float) Math.sin(a) * labelRadius + p.getTextSize() / 2, p);
        }
    }

    private static double angle(int i, int n) {
        return -Math.PI / 2 + 2 * Math.PI * i / n;
    }

    private void to(float cx, float cy, float r, int i, int n) {
        double a = angle(i, n);
        float x = cx + (float) Math.cos(a) * r, y = cy + (float) Math.sin(a) * r;
        if (mPath.isEmpty()) mPath.moveTo(x, y);
        else mPath.lineTo(x, y);
    }
}
