/*
 * Map helpers.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class z30 {
    /** A map of the pairs, first value as key, in the order given. */
    public static Map<String, Object> f0(j90[] pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (j90 pair : pairs) map.put((String) pair.g, pair.h);
        return map;
    }
}
