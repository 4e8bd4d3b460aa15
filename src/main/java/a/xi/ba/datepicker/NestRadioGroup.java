/*
 * Keeps one RadioButton checked across nested layouts. When inflation finishes, every RadioButton
 * under the group, at any depth, gets the same listener. That listener remembers the checked
 * button and unchecks the previous one. Buttons added after inflation never receive the listener.
 */
package a.xi.ba.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可嵌套的单选组：子布局里的所有 RadioButton 只能选中一个。
 */
public class NestRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(NestRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener onCheckedChangeListener;
    private CompoundButton checkedButton;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (!isChecked) {
                if (button == checkedButton) {
                    checkedButton = null;
                }
                return;
            }
            // checkedButton is moved before the old button is unchecked. Unchecking re-enters this
            // listener with isChecked false, and because the old button no longer equals
            // checkedButton, the new choice is kept. Example: A is checked and B is tapped, so
            // checkedButton becomes B, A is unchecked and returns early, and then the group
            // listener gets B's id.
            CompoundButton previous = checkedButton;
            checkedButton = button;
            if (previous != null) {
                previous.setChecked(false);
            }
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(NestRadioGroup.this, button.getId());
            }
        }
    };

    public NestRadioGroup(Context context) {
        this(context, null);
    }

    public NestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bind(this);
    }

    private void bind(View view) {
        // setOnCheckedChangeListener replaces any listener the button already had.
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(childListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bind(group.getChildAt(i));
            }
        }
    }
}
