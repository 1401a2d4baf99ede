/*
 * Records how a call was answered: success stores the value, error and notImplemented store marker
 * strings, and each one increments answers.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import ru.ninja.rsreu.ninja_rsreu.MainActivity;

// Plays the Dart side: sends a call on MainActivity's channel and keeps the answer.
public final class DartSide implements MethodChannel.Result {
    public Object answer;
    /**
     * Counts callbacks, so a test can tell a parked call (0) from one answered twice.
     */
    public int answers;

    // Arguments as key, value pairs; returns the answer, or "ERROR message" / "notImplemented".
    public static Object call(String method, Object... keysAndValues) {
        // Reads answer right after sending, so a call that is answered later returns null here.
        return send(method, keysAndValues).answer;
    }

    public static DartSide send(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Pairs are read two at a time. An odd count throws ArrayIndexOutOfBoundsException, and a
        // repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        DartSide result = new DartSide();
        MethodChannel.invoke(MainActivity.CHANNEL, new MethodCall(method, arguments), result);
        return result;
    }

    @Override
    public void success(Object result) {
        this.answer = result;
        this.answers++;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        this.answer = "ERROR " + errorMessage;
        this.answers++;
    }

    @Override
    public void notImplemented() {
        this.answer = "notImplemented";
        this.answers++;
    }
}
