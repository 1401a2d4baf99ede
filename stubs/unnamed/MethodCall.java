// Stand-in for Flutter's engine: a method call from the Dart side, its name and its map of arguments.
package unnamed;

import java.util.Map;

public final class MethodCall {
    public final String method;
    /**
     * The arguments are typed as a map here, whereas Flutter's MethodCall holds any Object, and
     * its argument(key) throws ClassCastException when that object is not a map.
     */
    public final Map<String, Object> arguments;

    public MethodCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object argument(String key) {
        return this.arguments == null ? null : this.arguments.get(key);
    }
}
