/*
 * A value computed once, by its factory, on the first read.
 */
package unnamed;

public final class LazyValue {
    private IndexedFactory factory;
    private Object value;

    public LazyValue(IndexedFactory factory) {
        this.factory = factory;
    }

    public synchronized Object getValue() {
        if (factory != null) {
            value = factory.create();
            factory = null;
        }
        return value;
    }
}
