// Stand-in for OrientationHelper (android.support.v7.widget, not served): the orientation constants.
package android.support.v7.widget;

public abstract class OrientationHelper {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
}
