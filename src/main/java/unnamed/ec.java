/*
 * Collection helpers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ec {
    /** A list of the items, in iteration order. */
    public static <T> List<T> v0(Iterable<? extends T> items) {
        List<T> list = new ArrayList<>();
        for (T item : items) list.add(item);
        return list;
    }
}
