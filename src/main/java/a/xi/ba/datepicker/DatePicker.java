/*
 * A dimmed full-screen overlay holding a month calendar of 42 DPRadioButton cells, shown and
 * hidden by paired fade and slide animations. The arrow clicks move year and month, and initMonth
 * then refills the cells with local-midnight timestamps, hides unused rows and re-checks the
 * remembered pick. A check reaching the NestRadioGroup listener stores the day in preYear,
 * preMonth and preDay, reports the cell's timestamp and dismisses. The resetChecked flag marks a
 * check made by initMonth itself so that the listener skips it. After the fade-in ends, a touch
 * outside the calendar panel dismisses the overlay.
 */
package a.xi.ba.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePicker extends FrameLayout {

    /**
     * A no-op base, so each anonymous listener below overrides only the callbacks it needs. Their
     * super calls do nothing.
     */
    class AnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    /**
     * Receives the picked cell's tag, which is local midnight of that day in milliseconds.
     */
    public interface OnDateSelectedListener {

        void onDateSelected(long time);
    }

    private int curYear, curMonth;
    /**
     * The displayed month, where month is 1-based (1 to 12).
     */
    private int year, month;
    private OnDateSelectedListener onDateSelectedListener;
    /**
     * Six rows of seven columns: cell i sits in row i/7 and column i%7, and column 0 is Sunday.
     */
    private DPRadioButton[] radioButtons = new DPRadioButton[6 * 7];
    private Animation alphaFrameIn, alphaFrameOut, translateContentIn, translateContentOut;
    /**
     * The last picked date, starting at today. initMonth checks the matching cell whenever that
     * month is displayed.
     */
    private int preYear, preMonth, preDay;
    /**
     * This stays true until initMonth first checks the remembered day. That first time is inside
     * the constructor, before the group listener exists, so resetChecked is not needed then.
     */
    private boolean init = true;
    private boolean resetChecked;
    private TextView tvMonth;
    private LinearLayout layoutCalendar;
    private ImageView ivMonthLeft, ivMonthRight;
    /**
     * True only from the end of the fade-in until the next dismiss. It stops a touch made during
     * the fade-in from closing the overlay.
     */
    private boolean animInEnd;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePicker(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A translucent black backdrop that stays hidden until show() is called.
        setBackgroundColor(0x6F000000);
        setVisibility(GONE);

        alphaFrameIn = AnimationUtils.loadAnimation(getContext(), R.anim.dp_alpha_frame_in);
        alphaFrameOut = AnimationUtils.loadAnimation(getContext(), R.anim.dp_alpha_frame_out);
        translateContentIn = AnimationUtils.loadAnimation(getContext(), R.anim.dp_translate_content_in);
        translateContentOut = AnimationUtils.loadAnimation(getContext(), R.anim.dp_translate_content_out);

        layoutCalendar = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_date_picker, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(layoutCalendar, layoutParams);
        layoutCalendar.setClickable(true);

        tvMonth = (TextView) layoutCalendar.findViewById(R.id.tv_month);
        // Cell ids are looked up by name at run time, so the layout must declare rb_0 through
        // rb_41, each as a DPRadioButton.
        for (int i = 0; i < radioButtons.length; i++) {
            int rbId = getResources().getIdentifier("rb_" + i, "id", getContext().getPackageName());
            radioButtons[i] = (DPRadioButton) layoutCalendar.findViewById(rbId);
        }

        // Calendar.MONTH is 0-based, hence the +1. The displayed month and the remembered pick
        // both start at today.
        Calendar c = Calendar.getInstance(Locale.getDefault());
        year = c.get(Calendar.YEAR);
        curYear = year;
        preYear = year;
        month = c.get(Calendar.MONTH) + 1;
        curMonth = month;
        preMonth = month;
        preDay = c.get(Calendar.DAY_OF_MONTH);
        initMonth(year, month);

        ivMonthLeft = (ImageView) layoutCalendar.findViewById(R.id.iv_month_left);
        ivMonthRight = (ImageView) layoutCalendar.findViewById(R.id.iv_month_right);
        ivMonthRight.setEnabled(true);
        // Going back from month 1 wraps to month 12 of the previous year, for example 2024/1
        // becomes 2023/12. The left arrow is disabled on reaching 1900/1.
        ivMonthLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                month--;
                if (month <= 0) {
                    month = 12;
                    year--;
                }
                ivMonthRight.setEnabled(true);
                if (year == 1900 && month == 1) {
                    ivMonthLeft.setEnabled(false);
                }

                initMonth(year, month);
            }
        });
        // Going forward from month 12 wraps to month 1 of the next year. The right arrow is
        // disabled on reaching 2100/12.
        ivMonthRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                month++;
                if (month > 12) {
                    month = 1;
                    year++;
                }
                ivMonthLeft.setEnabled(true);
                if (year == 2100 && month == 12) {
                    ivMonthRight.setEnabled(false);
                }

                initMonth(year, month);
            }
        });

        NestRadioGroup nrb = (NestRadioGroup) layoutCalendar.findViewById(R.id.nestRadioGroup);
        nrb.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(NestRadioGroup group, int checkedId) {
                // Only a check that was not flagged by initMonth counts as a user pick. The day is
                // read from the cell text and the timestamp from its Long tag. The flag is cleared
                // in every case, so exactly one callback is skipped.
                if (!resetChecked) {
                    preYear = year;
                    preMonth = month;
                    DPRadioButton rb = (DPRadioButton) group.findViewById(checkedId);
                    preDay = Integer.parseInt(rb.getText().toString());
                    if (onDateSelectedListener != null) {
                        long time = (long) rb.getTag();
                        onDateSelectedListener.onDateSelected(time);
                    }
                    dismiss();
                }
                resetChecked = false;
            }
        });
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    /**
     * Rebuilds the grid for the given year and 1-based month.
     */
    private void initMonth(int year, int month) {
        try {
            tvMonth.setText(String.format("%04d年%02d月", year, month));

            Calendar c = Calendar.getInstance(Locale.getDefault());
            String startDate = String.format("%04d-%02d-%02d", year, month, 1);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long startTime = sdf.parse(startDate).getTime();
            c.setTimeInMillis(startTime);
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives the 1st's
            // column. For example, a 1st falling on a Wednesday (4) gives 3, and cells 0 to 2 stay
            // blank.
            int firstDayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
            for (int i = 0; i < radioButtons.length; i++) {
                radioButtons[i].setChecked(false);
                if (i < firstDayOfWeek) {
                    radioButtons[i].setTag(null);
                } else if (i == firstDayOfWeek) {
                    radioButtons[i].setTag(startTime);
                    radioButtons[i].setText("1");
                    // Sets resetChecked when re-checking the remembered day after construction, so
                    // that the check is not treated as a new pick.
                    if (year == preYear && month == preMonth && preDay == 1) {
                        if (!init) {
                            resetChecked = true;
                        }
                        if (init) {
                            init = false;
                        }
                        radioButtons[i].setChecked(true);
                    }
                } else {
                    // Adds calendar days to the 1st, so each cell stays at midnight across a
                    // daylight saving change.
                    c.setTimeInMillis(startTime);
                    c.add(Calendar.DAY_OF_MONTH, i - firstDayOfWeek);
                    long time = c.getTimeInMillis();
                    int value = c.get(Calendar.DAY_OF_MONTH);
                    // Reaching day 1 again means the month has ended, and i counts the cells used.
                    // The row count is i/7 rounded up: for example, a 28-day February starting on
                    // Sunday reaches i = 28 and uses 4 rows, while a 31-day month starting on
                    // Saturday reaches i = 37 and uses 6 rows.
                    if (value == 1) {
                        int rows;
                        if (i % 7 == 0) {
                            rows = i / 7;
                        } else {
                            rows = i / 7 + 1;
                        }
                        // Visibility persists between months, so each case sets both trailing
                        // rows. With 4 rows, cells 28 to 41 are hidden. With 5 rows, cells 35 to
                        // 41 are hidden and cells 28 to 34 are shown. With 6 rows, cells 28 to 41
                        // are shown.
                        if (rows == 4) {
                            for (int j = radioButtons.length - 1; j >= (radioButtons.length - 7 - 7); j--) {
                                radioButtons[j].setVisibility(View.GONE);
                            }
                        } else if (rows == 5) {
                            for (int j = radioButtons.length - 1; j >= (radioButtons.length - 7); j--) {
                                radioButtons[j].setVisibility(View.GONE);
                                radioButtons[j - 7].setVisibility(View.VISIBLE);
                            }
                        } else if (rows == 6) {
                            for (int j = radioButtons.length - 1; j >= (radioButtons.length - 7 - 7); j--) {
                                radioButtons[j].setVisibility(View.VISIBLE);
                            }
                        }
                        // The remaining cells get null tags, which also unchecks them, before the
                        // loop stops.
                        for (int j = i; j < radioButtons.length; j++) {
                            radioButtons[j].setTag(null);
                        }
                        break;
                    } else {
                        radioButtons[i].setTag(time);
                        radioButtons[i].setText(String.valueOf(value));
                        if (year == preYear && month == preMonth && preDay == value) {
                            if (!init) {
                                resetChecked = true;
                            }
                            if (init) {
                                init = false;
                            }
                            radioButtons[i].setChecked(true);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception is printed and swallowed, leaving the grid as far as it had been
            // updated.
            e.printStackTrace();
        }
    }


    /**
     * Touches inside the panel's bounds defer to the panel's own intercept decision. Outside the
     * panel, once the fade-in has ended, the overlay dismisses; the recursive call then sees
     * animInEnd false and intercepts. All other touches are intercepted, so they reach no child.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        if (x >= layoutCalendar.getLeft() && x <= layoutCalendar.getRight()
                && y >= layoutCalendar.getTop() && y <= layoutCalendar.getBottom()) {
            return layoutCalendar.onInterceptTouchEvent(ev);
        } else if (animInEnd) {
            dismiss();
            return onInterceptTouchEvent(ev);
        }
        return true;
    }

    /**
     * Both animations start together. The fade-in's start callback makes the overlay visible.
     */
    public void show() {
        alphaIn();
        translateIn();
    }

    /**
     * animInEnd is cleared at once, so outside touches stop dismissing while the fade-out runs.
     */
    public void dismiss() {
        alphaOut();
        translateOut();
        animInEnd = false;
    }

    /**
     * This stays true during the fade-out, until its end callback sets GONE.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * The listener is replaced on each call, and the panel becomes visible when the slide starts.
     */
    private void translateIn() {
        translateContentIn.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                layoutCalendar.setVisibility(VISIBLE);
            }
        });
        layoutCalendar.startAnimation(translateContentIn);
    }

    /**
     * Skipped when the panel is already GONE, so a repeated dismiss does not replay the slide.
     */
    private void translateOut() {
        if (layoutCalendar.getVisibility() != View.GONE) {
            translateContentOut.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    layoutCalendar.setVisibility(GONE);
                }
            });
            layoutCalendar.startAnimation(translateContentOut);
        }
    }

    /**
     * On start the overlay becomes visible and clickable, and on end it sets animInEnd, which
     * enables outside-touch dismissal.
     */
    private void alphaIn() {
        alphaFrameIn.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                animInEnd = false;
                setVisibility(VISIBLE);
                setClickable(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                animInEnd = true;
            }
        });
        startAnimation(alphaFrameIn);
    }

    /**
     * Clicks are disabled when the fade-out starts, and the overlay is set to GONE only when it
     * ends.
     */
    private void alphaOut() {
        if (getVisibility() != GONE) {
            alphaFrameOut.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    setVisibility(GONE);
                }
            });
            startAnimation(alphaFrameOut);
        }
    }
}
