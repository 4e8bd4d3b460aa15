// Stand-in for SwitchCompat (android.support.v7.widget, not served): the platform Switch, which fires onCheckedChanged on every change.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * This extends Switch, but the real SwitchCompat extends CompoundButton, so instanceof Switch
 * differs.
 */
public class SwitchCompat extends Switch {
    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
