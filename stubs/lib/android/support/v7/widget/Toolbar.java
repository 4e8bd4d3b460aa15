// Stand-in for the support Toolbar (android.support.v7.widget, not served): the platform Toolbar.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * This extends the platform Toolbar, but the support Toolbar extends ViewGroup and also runs below
 * API 21.
 */
public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
