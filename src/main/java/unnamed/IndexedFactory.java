/*
 * Creates one of several values, chosen by its id: 1 is the class-wide default Converter of
 * ConverterHolder.
 */
package unnamed;

public final class IndexedFactory {
    public final int id;

    public IndexedFactory(int id) {
        this.id = id;
    }

    public Object create() {
        switch (id) {
            case 1:
                return new Converter() {};
            default:
                throw new IllegalStateException("no value for id " + id);
        }
    }
}
