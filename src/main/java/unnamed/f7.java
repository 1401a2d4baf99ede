package unnamed;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DefaultExecutorKt;

// Holds kotlinx's default Delay, used by a LimitedDispatcher whose wrapped dispatcher is no Delay.
public final class f7 {
    public static final int a = 0;
    public static final Delay b = DefaultExecutorKt.getDefaultDelay();
}
