/*
 * Builds its own icon, spinner and text children in the constructor and switches states through
 * show. show sets all three children and the retry flag together, so nothing carries over from the
 * previous state. Only the failure state set by reload lets a click reach the action listener.
 * dismiss only hides the view, and any state call shows it again.
 */
package com.github.elvitec.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 盖在内容上的状态层：加载中、加载失败（点击重试）、空数据；dismiss 后露出内容。
 */
public class MultiStateView extends LinearLayout {

    public interface OnActionListener {
        void onAction(View v);
    }

    private final ImageView ivIcon;
    private final ProgressBar progressBar;
    private final TextView tvText;
    private OnActionListener onActionListener;
    private boolean retry;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        ivIcon = new ImageView(context);
        progressBar = new ProgressBar(context);
        tvText = new TextView(context);
        tvText.setGravity(Gravity.CENTER);
        tvText.setTextColor(0xFF888888);
        // 24 is in raw pixels and sets the gap between the icon or spinner and the text.
        tvText.setPadding(0, 24, 0, 0);
        addView(ivIcon);
        addView(progressBar);
        addView(tvText);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retry && onActionListener != null) {
                    onActionListener.onAction(v);
                }
            }
        });
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public void loading() {
        show(null, true, "加载中…", false);
    }

    public void reload() {
        show(null, false, "加载失败，点击重试", true);
    }

    public void custom(Drawable icon, String text, String extra) {
        // Example: custom(icon, "No data", "") shows just "No data"; with extra "Pull to refresh"
        // the text gains a second line.
        show(icon, false, extra.isEmpty() ? text : text + "\n" + extra, false);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    private void show(Drawable icon, boolean loading, String text, boolean retry) {
        ivIcon.setImageDrawable(icon);
        // A null icon hides the image, so loading and reload show only the spinner or the text.
        ivIcon.setVisibility(icon == null ? GONE : VISIBLE);
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        tvText.setText(text);
        this.retry = retry;
        setVisibility(VISIBLE);
    }
}
