/*
 * Runs AppStartActivity and WelcomeActivity and reads which screen each one starts next.
 * saveMember writes a User so the routes can be checked with and without a member. Successive
 * splash runs in one test share saved state: the first run after install goes to the welcome
 * screen, and later runs do not.
 */
package com.tellatra.fitness;

import a.b.c.User;

import android.app.Activity;
import android.content.Intent;

import com.tellatra.fitness.activity.AppStartActivity;
import com.tellatra.fitness.activity.LoginActivity;
import com.tellatra.fitness.activity.MainActivity;
import com.tellatra.fitness.activity.RegisterActivity;
import com.tellatra.fitness.activity.WelcomeActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash and the welcome buttons route by installed version and saved member. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    /** The next activity started (the permission request, with no component, is skipped). */
    private static Class<?> next(Activity activity) throws Exception {
        // Drains the queued started intents, skipping any without a component, and returns null
        // when none is left.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                return Class.forName(intent.getComponent().getClassName());
            }
        }
        return null;
    }

    private static Class<?> splash() throws Exception {
        Activity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        // Nothing is started after 2900 ms, and the activity finishes by 3000 ms, so the splash
        // delay falls between the two.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(null, next(activity));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        return next(activity);
    }

    private static Class<?> welcome(int buttonId) throws Exception {
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        activity.findViewById(buttonId).performClick();
        assertTrue(activity.isFinishing());
        return next(activity);
    }

    private static void saveMember(String userId) {
        User user = new User(RuntimeEnvironment.getApplication());
        // The tests show that an id of "0" still routes to login, while "1" routes to
        // MainActivity.
        user.userId = userId;
        user.save();
    }

    @Test
    public void splashRoutesToWelcomeOnNewVersionThenLoginThenMain() throws Exception {
        // The first run sees a new version and goes to the welcome screen; the second, with the
        // same version and no member, goes to login.
        assertEquals(WelcomeActivity.class, splash());
        assertEquals(LoginActivity.class, splash());
        saveMember("0");
        assertEquals(LoginActivity.class, splash());
        saveMember("1");
        assertEquals(MainActivity.class, splash());
    }

    @Test
    public void welcomeButtonsRouteByMember() throws Exception {
        // Without a member, tv_login leads to login and tv_join to register; once member "1" is
        // saved, both lead to MainActivity.
        assertEquals(LoginActivity.class, welcome(R.id.tv_login));
        assertEquals(RegisterActivity.class, welcome(R.id.tv_join));
        saveMember("1");
        assertEquals(MainActivity.class, welcome(R.id.tv_login));
        assertEquals(MainActivity.class, welcome(R.id.tv_join));
    }
}
