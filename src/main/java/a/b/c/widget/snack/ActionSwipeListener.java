package a.b.c.widget.snack;

/**
 * Called when the action view is swiped away.
 */
public interface ActionSwipeListener {
    /**
     * Called when the action view is swiped to dismiss.
     */
    void onSwipeToDismiss();
}
