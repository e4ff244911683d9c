/*
 * Builds the value through create on the first get, checked twice under one lock that every Lazy
 * instance shares.
 */
package app.util;

public abstract class Lazy<T> {
    private T value;

    public final T get() {
        if (value == null)
            synchronized (Lazy.class) {
                if (value == null) {
                    value = create();
                }
            }
        return value;
    }

    public abstract T create();
}
