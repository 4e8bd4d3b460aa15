package a.b.c.widget.met;

/**
 * Computes the length that is counted for a piece of text.
 */
public abstract class METLengthChecker {
    /**
     * Returns the counted length of the given text, which may differ from its char count.
     */
    public abstract int getLength(CharSequence s);
}
