/*
 * Parsing helpers.
 */
package unnamed;

public final class on0 {
    /** The decimal number in the text, or null when it is none. */
    public static Long a0(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
