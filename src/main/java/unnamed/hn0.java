/*
 * Text helpers.
 */
package unnamed;

import java.util.Locale;

public final class hn0 {
    /** The text without leading and trailing whitespace. */
    public static CharSequence r0(String text) {
        return text.strip();
    }

    /** True when the text is empty or only whitespace. */
    public static boolean h0(String text) {
        return text.isBlank();
    }

    /** True when text contains part, ignoring case when asked. */
    public static boolean e0(String text, String part, boolean ignoreCase) {
        if (!ignoreCase) return text.contains(part);
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }
}
