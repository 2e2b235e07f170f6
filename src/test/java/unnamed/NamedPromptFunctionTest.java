/*
 * Checks that a NamedPromptFunction bound to a StringBuilder receiver yields "StringBuilder", the
 * receiver's simple class name, and that resolving its reflected member returns the function
 * itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class NamedPromptFunctionTest {
    @Test
    public void valueIsTheReceiversSimpleClassNameAndItIsItsOwnReflectedMember() {
        NamedPromptFunction function = new NamedPromptFunction(new StringBuilder(), Object.class,
                "simpleName", "getSimpleName()Ljava/lang/String;", 0);
        assertEquals("StringBuilder", function.get());
        assertSame(function, function.resolveReflected());
    }
}
