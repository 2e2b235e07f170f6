/*
 * One call from the app's UI layer: a method name and its arguments, usually a map.
 */
package unnamed;

import java.util.Map;

public final class ApiCall {
    public final String method;
    public final Object arguments;

    public ApiCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument of that name, or null when it is absent or the arguments are not a map. */
    public Object get(String key) {
        return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
    }
}
