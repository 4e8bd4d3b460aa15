package a.b.c.widget.snack;

/**
 * Listener interface for events.
 *
 */
public interface EventListener {

    /**
     * Called right before the snack bar will be shown.
     *
     * @param snackBar The snack bar instance which is shown.
     */
    void onShow(Snackbar snackBar);

    /**
     * Called right after the snack bar has been shown.
     *
     * @param snackBar The snack bar instance which is shown.
     */
    void onShown(Snackbar snackBar);

    /**
     * Called right before the snack bar will be dismissed.
     *
     * @param snackBar The snack bar instance which is dismissed.
     */
    void onDismiss(Snackbar snackBar);

    /**
     * Called right after the snack bar has been dismissed.
     *
     * @param snackBar The snack bar instance which is dismissed.
     */
    void onDismissed(Snackbar snackBar);

    /**
     * Analogon of onShow, but for the case that make part of a replace animation for one snackbar.
     * This means that the snack bar is shown from a snack bar which is currently shown.
     *
     * @param snackBar The snack bar instance which is shown.
     */
    void onShowByReplace(Snackbar snackBar);

    /**
     * Analogon of onDismiss, but for the case that make part of a replace animation for one
     * snackbar. This means that the snack bar which is dismissed was shown from another snack
     * bar.
     *
     *
     * @param snackBar The snack bar instance which is dismissed.
     */
    void onDismissByReplace(Snackbar snackBar);

}
