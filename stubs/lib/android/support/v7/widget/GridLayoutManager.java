// Stand-in for GridLayoutManager (android.support.v7.widget, not served): only SpanSizeLookup, which a library class extends; no grid is ever built.
package android.support.v7.widget;

public final class GridLayoutManager {
    private GridLayoutManager() {
    }

    public static abstract class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }
}
