// Stand-in for CollapsingToolbarLayout (android.support.design.widget, not served): a FrameLayout that never collapses or draws a title.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CollapsingToolbarLayout extends FrameLayout {
    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; the real layout shows or hides its collapsing title.
     */
    public void setTitleEnabled(boolean enabled) {
    }
}
