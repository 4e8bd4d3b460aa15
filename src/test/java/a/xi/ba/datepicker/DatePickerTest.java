/*
 * Drives DatePicker's grid of 42 day buttons directly. day finds the enabled button showing a
 * given day number, and midnight computes the expected timestamp in the current month and default
 * time zone.
 */
package a.xi.ba.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** TabFragment_1's day picker: a tap reports that day; restoring the pick on a month change does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatePickerTest {

    private final DatePicker picker = new DatePicker(RuntimeEnvironment.getApplication());
    private final List<Long> picked = new ArrayList<>();

    private RadioButton day(int day) {
        for (int i = 0; i < 42; i++) {
            RadioButton rb = (RadioButton) picker.findViewById(picker.getResources().getIdentifier("rb_" + i, "id", "com.tellatra.fitness"));
            // Only enabled buttons count, so a disabled cell showing the same number is never
            // chosen.
            if (rb.isEnabled() && rb.getText().toString().equals(String.valueOf(day))) {
                return rb;
            }
        }
        throw new AssertionError("no day " + day);
    }

    private long midnight(int day) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void reportsTheDayTapped() {
        picker.setOnDateSelectedListener(picked::add);
        picker.show();
        day(15).performClick();
        picker.findViewById(R.id.iv_month_right).performClick();
        picker.findViewById(R.id.iv_month_left).performClick();
        // The month change and return restored the pick of 15 without reporting it, so only the
        // tap is recorded.
        assertEquals(1, picked.size());
        day(16).performClick();
        assertEquals(List.of(midnight(15), midnight(16)), picked);
        // Tapping 16 unchecks 15, so only one day is checked at a time.
        assertFalse(day(15).isChecked());
    }

    @Test
    public void aMonthThatLeavesDaylightSavingTimeKeepsEachDayAtMidnight() {
        TimeZone zone = TimeZone.getDefault();
        // Changing the default zone affects every later Calendar in this JVM, which is why the
        // finally block restores it.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // November 2026: clocks go back on the 1st
            Calendar now = Calendar.getInstance();
            // This counts the months between now and the target month. For example, two months
            // after it gives 2 and two taps on the left arrow, while a negative count taps the
            // right arrow.
            int months = (now.get(Calendar.YEAR) - 2026) * 12 + now.get(Calendar.MONTH) - Calendar.NOVEMBER;
            for (int i = 0; i < Math.abs(months); i++) {
                picker.findViewById(months > 0 ? R.id.iv_month_left : R.id.iv_month_right).performClick();
            }
            // The listener is set after the navigation, so only the tap below is recorded.
            picker.setOnDateSelectedListener(picked::add);
            day(30).performClick();
            Calendar c = Calendar.getInstance();
            c.set(2026, Calendar.NOVEMBER, 30, 0, 0, 0);
            c.set(Calendar.MILLISECOND, 0);
            assertEquals(List.of(c.getTimeInMillis()), picked);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
