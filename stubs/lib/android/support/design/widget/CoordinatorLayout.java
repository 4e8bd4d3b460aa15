// Stand-in for CoordinatorLayout (android.support.design.widget, not served): a FrameLayout; no behaviours.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {
    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; nothing draws a status bar background.
     */
    public void setStatusBarBackgroundColor(int color) {
    }
}
