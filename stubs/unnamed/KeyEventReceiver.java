// Stand-in for Flutter's engine: what it hands in to learn whether the Dart side handled a key event.
package unnamed;

public interface KeyEventReceiver {
    void onHandled(boolean handled);
}
