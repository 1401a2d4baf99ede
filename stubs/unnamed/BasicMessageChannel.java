// Stand-in for Flutter's engine: the reply to a message sent to the Dart side.
package unnamed;

public final class BasicMessageChannel {
    public interface Reply {
        void reply(Object message);
    }
}
