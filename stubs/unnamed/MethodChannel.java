// Stand-in for Flutter's engine (its platform-channel API is not served): a method channel by name,
// on which the Dart side's calls are delivered to the handler registered for that name.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class MethodChannel {
    /**
     * Handlers are kept in one static map keyed by channel name, shared by every instance and kept
     * between tests, whereas Flutter registers a handler on the BinaryMessenger the channel was
     * built with.
     */
    private static final Map<String, MethodCallHandler> HANDLERS = new HashMap<>();
    public final String name;

    public MethodChannel(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        HANDLERS.put(this.name, handler);
    }

    // What a call sent from the Dart side on the channel named name goes through.
    public static void invoke(String name, MethodCall call, Result result) {
        MethodCallHandler handler = HANDLERS.get(name);
        if (handler == null) {
            result.notImplemented();
        } else {
            // An exception thrown by the handler reaches the caller of invoke here, whereas
            // Flutter's channel catches a RuntimeException and sends it back as an error reply.
            handler.onMethodCall(call, result);
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
