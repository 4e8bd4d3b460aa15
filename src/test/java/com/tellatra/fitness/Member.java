/*
 * Starts GymServer, resets it to its seeded data, types MOBILE and PASSWORD into a LoginActivity,
 * clicks login and waits until that activity finishes. Tests call it from @Before so each one
 * begins with fresh server data and a saved member.
 */
package com.tellatra.fitness;

import a.b.c.TestWait;

import android.app.Activity;
import android.widget.TextView;

import com.tellatra.fitness.activity.LoginActivity;

import org.robolectric.Robolectric;

import gymserver.GymServer;

/** Starts a fresh stand-in server and logs its seeded member in through LoginActivity. */
public final class Member {

    public static final String MOBILE = "13800000000";
    public static final String PASSWORD = "123456";

    public static void logIn() throws Exception {
        GymServer.start();
        // Resetting after starting clears any data left by earlier tests in the same run.
        GymServer.reset();
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_username)).setText(MOBILE);
        ((TextView) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.tv_login).performClick();
        // The login answer arrives asynchronously; the activity finishing is taken as the sign
        // that it succeeded.
        TestWait.until(login::isFinishing);
    }
}
