/*
 * The converter that a ConverterHolder delegates to.
 */
package unnamed;

public interface Converter {
}
