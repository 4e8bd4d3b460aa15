package com.tellatra.fitness.home;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** Finger gestures on the screens: a tap on a list row, a pull down on the refresh layout. */
final class Ui {

    static void tap(View list, View row) {
        // Center of the row in the list's coordinates, e.g. a row at top 200, 100 high, is tapped
        // at y = 250.
        gesture(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0);
    }

    /** Pulls down on the first view of the class under root (e.g. SwipeRefreshLayout). */
    static void pull(View root, Class<?> type) {
        // From (20, 20) down to (20, 420).
        gesture(find(root, type), 20, 20, 400);
    }

    /**
     * Depth first, parent before children; the first match wins, null if none.
     */
    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void gesture(View v, float x, float y, float down) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // With down 0 there is no move: down and up at one point, a tap.
        if (down > 0) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + down, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + down, 0));
    }
}
