package com.tellatra.fitness.account;

import a.b.c.TestWait;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Fills and taps the account screens' views. */
final class Ui {

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the view and waits until the screen toasts or finishes; answers the toast's text (null if none). */
    static String tap(Activity a, int id) throws Exception {
        // Clear the last toast, so one from an earlier tap is not returned.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // A tap that finishes the screen without toasting returns null.
        TestWait.until(() -> a.isFinishing() || ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The class name of the next activity the screen started. */
    static String next(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
