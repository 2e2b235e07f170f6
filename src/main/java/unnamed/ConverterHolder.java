/*
 * Holds one Converter delegate. It also offers a class-wide default, DEFAULT_CONVERTER, a
 * LazyValue over IndexedFactory(1).
 */
package unnamed;

public final class ConverterHolder {
    public static final LazyValue DEFAULT_CONVERTER;
    public final Converter delegate;

    static {
        DEFAULT_CONVERTER = new LazyValue(new IndexedFactory(1));
    }

    public ConverterHolder(Converter delegate) {
        this.delegate = delegate;
    }
}
