package a.b.c.widget.snack;

/**
 * Listener interface for action clicks.
 *
 */
public interface ActionClickListener {

    /**
     * Called when the action view is clicked
     *
     * @param snackBar The clicked snack bar.
     */
    void onActionClicked(Snackbar snackBar);

}
