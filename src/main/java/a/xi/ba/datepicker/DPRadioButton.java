/*
 * A radio button drawn as one calendar day cell. Its text colour and background come from state
 * lists keyed on checked, selected and enabled, where checked marks the picked day and selected
 * marks today. It always measures to a seventh of the screen width. setTag expects a Long
 * local-midnight timestamp: a tag equal to today's midnight selects the cell, and a null tag
 * blanks and disables it.
 */
package a.xi.ba.datepicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.RadioButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DPRadioButton extends RadioButton {

    public DPRadioButton(Context context) {
        this(context, null);
    }

    public DPRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Removing the button drawable leaves only the centred text over the state background, so the
     * whole cell acts as the radio control.
     */
    public DPRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextColor(getColor());
        setBackgroundDrawable(getDrawable());
        setGravity(Gravity.CENTER);
        setButtonDrawable(null);
        setClickable(true);
    }

    /**
     * The measure specs are ignored so that seven cells fill the screen width. For example, a
     * 1080px-wide screen gives 1080/7 = 154.28, cast to 154, and a height of 115.71, cast to 115.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float width = displayMetrics.widthPixels / 7f;
        float height = width * 0.75f;
        setMeasuredDimension((int) width, (int) height);
    }

    /**
     * The tag is stored first, then used to restyle the cell. A non-null tag is unboxed as a long,
     * so any other type throws and is only printed. A null tag clears the text and check state and
     * disables the cell, so padding cells cannot be picked.
     */
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        try {
            if (tag != null) {
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                // Formatting today as yyyy-MM-dd and parsing it back drops the time of day, which
                // gives midnight in the default time zone. Tags must use that same midnight value
                // for the equality test to find today.
                String customerDate = String.format("%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                long curTime = sdf.parse(customerDate).getTime();
                long time = (long) tag;
                if (time == curTime) {
                    setSelected(true);
                    setEnabled(true);
                } else {
                    setSelected(false);
                    setEnabled(true);
                }
            } else {
                setText("");
                setChecked(false);
                setSelected(false);
                setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //各状态下的文字颜色
    private ColorStateList getColor() {
        // ColorStateList uses the first row whose states all match, so checked beats selected, and
        // the empty last row is the fallback. A picked cell is white, today unpicked is dark, and
        // a disabled cell is grey.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked, android.R.attr.state_selected},
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_selected},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        };
        int[] colors = new int[]{
                Color.WHITE,
                Color.WHITE,
                0xFF333333,
                0xFF999999,
                0xFF333333,
        };
        return new ColorStateList(states, colors);
    }

    //各状态下的背景
    private Drawable getDrawable() {

        // Reads the theme's colorPrimary, falling back to black, as the fill for checked cells.
        int[] attrs = new int[]{R.attr.colorPrimary};
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
        int color = typedArray.getColor(0, Color.BLACK);
        typedArray.recycle();

        // The entries follow the same first-match order as the text colours. A selected-only cell
        // (today) gets a light grey fill, and disabled and default cells get white.
        StateListDrawable states = new StateListDrawable();
        GradientDrawable gd = null;
        gd = new GradientDrawable();
        gd.setColor(color);
        states.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_selected}, gd);

        gd = new GradientDrawable();
        gd.setColor(color);
        states.addState(new int[]{android.R.attr.state_checked}, gd);

        gd = new GradientDrawable();
        gd.setColor(0xFFF5F5F5);
        states.addState(new int[]{android.R.attr.state_selected}, gd);

        gd = new GradientDrawable();
        gd.setColor(0xFFFFFFFF);
        states.addState(new int[]{-android.R.attr.state_enabled}, gd);

        gd = new GradientDrawable();
        gd.setColor(0xFFFFFFFF);
        states.addState(new int[]{}, gd);

        return states;
    }
}
