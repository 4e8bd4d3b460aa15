// Stand-in for Snackbar (android.support.design.widget, not served): a message bar with an optional action, added at the bottom of the nearest FrameLayout.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Adds a dark message bar with an optional action at the bottom of the nearest FrameLayout
 * ancestor; unlike the library it has no queue or animation, so bars shown together overlap.
 */
public final class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup mParent;
    private final LinearLayout mBar;
    private final TextView mAction;
    private final int mDuration;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        Context context = parent.getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mParent = parent;
        mDuration = duration;
        mBar = new LinearLayout(context);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBar.setBackgroundColor(0xFF323232);
        mBar.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        mBar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mAction = new TextView(context);
        mAction.setTextColor(0xFF80CBC4);
        mAction.setVisibility(View.GONE);
        mAction.setPadding(pad, 0, 0, 0);
        mBar.addView(mAction);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof FrameLayout) return new Snackbar((ViewGroup) v, text, duration);
        }
        return new Snackbar((ViewGroup) view.getRootView(), text, duration);
    }

    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        mAction.setText(text);
        mAction.setVisibility(View.VISIBLE);
        mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
        return this;
    }

    public Snackbar setAction(int resId, View.OnClickListener listener) {
        return setAction(mParent.getContext().getText(resId), listener);
    }

    public Snackbar setActionTextColor(int color) {
        mAction.setTextColor(color);
        return this;
    }

    public void show() {
        if (mBar.getParent() == null) {
            mParent.addView(mBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // Only LENGTH_LONG hides itself; other durations, the library's LENGTH_SHORT value
        // included, stay until their action, if any, is clicked.
        if (mDuration == LENGTH_LONG) {
            mBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 2750);
        }
    }

    private void dismiss() {
        mParent.removeView(mBar);
    }
}
