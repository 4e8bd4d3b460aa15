/*
 * Checks the header bar that HeaderManager binds to an activity showing layout_header. init ties
 * the manager to the activity, and each builder call after it gives one slot a label and a
 * callback. Clicking the slots shows how the codes work: left slots report 100 plus their index,
 * right slots report 200 plus theirs, and switchView(300) returns the title view.
 */
package com.github.elvitec.header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeaderManagerTest {

    @Test
    public void buttonsCallBackWithTheirViewCodeAndLeft0GoesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before the layout is inflated, so the layout's themed attributes
        // resolve against AppTheme.
        activity.setTheme(R.style.AppTheme);
        activity.setContentView(R.layout.layout_header);
        final List<Integer> codes = new ArrayList<>();
        HeaderManager.HeaderCallback callback = (viewType, manager) -> codes.add(viewType);
        HeaderManager manager = new HeaderManager().init(activity).title("标题")
                .left1(0, "扫码", callback).right0(0, "保存", callback).right1(0, "消息", callback);
        for (int id : new int[]{R.id.header_left1, R.id.header_right0, R.id.header_right1}) {
            activity.findViewById(id).performClick();
        }
        // The codes arrive in click order: left1 gives 101, right0 gives 200 and right1 gives 201.
        assertEquals(List.of(101, 200, 201), codes);
        assertSame(activity.findViewById(R.id.header_title), manager.switchView(300));
        // left0 has no callback registered, yet clicking it still finishes the activity.
        activity.findViewById(R.id.header_left0).performClick();
        assertTrue(activity.isFinishing());
    }
}
