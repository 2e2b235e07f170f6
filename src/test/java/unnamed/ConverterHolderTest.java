/*
 * Checks that reading ConverterHolder's default converter twice yields one and the same Converter
 * instance.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConverterHolderTest {
    @Test
    public void defaultConverterIsMadeOnceOnFirstRead() {
        Object first = ConverterHolder.DEFAULT_CONVERTER.getValue();
        assertTrue(first instanceof Converter);
        // assertSame compares references, not equality.
        assertSame(first, ConverterHolder.DEFAULT_CONVERTER.getValue());
    }
}
