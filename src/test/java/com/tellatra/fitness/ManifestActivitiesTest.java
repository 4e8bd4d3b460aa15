/*
 * Reads every activity the package declares, then for each one builds it through setup, runs its
 * posted work, checks that its content view has at least one child, and destroys it.
 */
package com.tellatra.fitness;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/** Every activity the manifest declares can be created, with each resource its screen uses. */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    @Test
    @SuppressWarnings("unchecked")
    public void everyDeclaredActivityCreates() throws Exception {
        // The server is started first so that screens loading data when they open have something
        // to reach.
        gymserver.GymServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Requiring more than 20 activities keeps the loop from passing trivially on an incomplete
        // package listing.
        assertTrue(activities.length > 20);
        for (ActivityInfo info : activities) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name)).setup();
            // Running the posted work here makes any failure in it show up under this activity's
            // name.
            ShadowLooper.idleMainLooper();
            // info.name is the assertion message, so a failure names the activity with an empty
            // screen.
            assertTrue(info.name, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount() > 0);
            // destroyed, so no screen stays subscribed to the app-wide event bus for later tests
            controller.destroy();
        }
    }
}
