package a.b.c.widget.snack;

/**
 * The snackbar that this package's listeners report on.
 */
public class Snackbar {
}
