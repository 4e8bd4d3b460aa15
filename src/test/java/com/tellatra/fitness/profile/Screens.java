package com.tellatra.fitness.profile;

import a.b.c.TestWait;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.tellatra.fitness.activity.ContainerActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Builds the screens a test opens and destroys them after it, so that none stays on the app-wide event bus. */
final class Screens {

    /**
     * Static, so it spans tests. destroyAll empties it after each one.
     */
    private static final List<ActivityController<?>> BUILT = new ArrayList<>();

    static <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, as a launch does.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        BUILT.add(controller);
        return controller.get();
    }

    /** ContainerActivity showing the screen of that code. */
    static FragmentActivity open(int frag) {
        return build(ContainerActivity.class, new Intent().putExtra(ContainerActivity.EXTRA_FRAG, frag));
    }

    /** Destroys the activity and builds it again from its saved state, as a rotation does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : BUILT) {
            if (controller.get() == activity) {
                // The recreated controller stays in BUILT, so destroyAll also destroys the new
                // instance.
                return (T) controller.recreate().get();
            }
        }
        // Only activities built here can be recreated, because their controllers are needed.
        throw new IllegalArgumentException("not built by Screens");
    }

    static void destroyAll() {
        for (ActivityController<?> controller : BUILT) {
            controller.destroy();
        }
        BUILT.clear();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() throws InterruptedException {
        // Waits for any toast. Callers reset toasts first, or an older toast counts.
        TestWait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
