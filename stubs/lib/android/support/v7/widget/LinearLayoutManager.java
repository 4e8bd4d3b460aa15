// Stand-in for LinearLayoutManager (android.support.v7.widget, not served): the stand-in RecyclerView always lays rows top to bottom.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = OrientationHelper.VERTICAL;

    /**
     * Orientation and reverseLayout are ignored; the real manager honours both.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}
