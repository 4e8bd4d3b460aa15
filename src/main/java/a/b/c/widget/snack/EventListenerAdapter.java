/*
 * Implements all six EventListener callbacks as empty methods, so a subclass overrides only the
 * snack bar events it needs and ignores the rest.
 */
package a.b.c.widget.snack;

/**
 * Convenience adapter class for {@link EventListener}.
 *
 */
public abstract class EventListenerAdapter implements EventListener {

    @Override
    public void onShow(Snackbar snackBar) {
    }

    @Override
    public void onShowByReplace(Snackbar snackBar) {
    }

    @Override
    public void onShown(Snackbar snackBar) {
    }

    @Override
    public void onDismiss(Snackbar snackBar) {
    }

    @Override
    public void onDismissByReplace(Snackbar snackBar) {
    }

    @Override
    public void onDismissed(Snackbar snackBar) {
    }

}
