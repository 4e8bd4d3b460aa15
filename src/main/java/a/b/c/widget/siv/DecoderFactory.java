/*
 * Supplies new T instances through make, which may throw instantiation exceptions.
 */
package a.b.c.widget.siv;

public interface DecoderFactory<T> {

    T make() throws IllegalAccessException, InstantiationException;

}
