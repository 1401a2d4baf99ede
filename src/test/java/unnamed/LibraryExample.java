/*
 * Dispatches twenty blocks that each sleep briefly onto a LimitedDispatcher capped at 2 over the
 * IO dispatcher, and uses a shared running counter to record the peak number of blocks running at
 * once. It then fills an ArrayMap and a HashMap with the same three pairs, prints whether their
 * entry sets compare equal, and shows that a keySet().retainAll call shrinks the map itself.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;

import org.junit.Test;

// Runs blocks on a LimitedDispatcher and works an ArrayMap through its key and entry sets.
public class LibraryExample {
    @Test
    public void run() throws Exception {
        LimitedDispatcher limited = new LimitedDispatcher(Dispatchers.getIO(), 2);
        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            limited.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
                // Each block raises running and folds the new count into most with Math::max, so
                // most keeps the highest overlap any block saw, even when blocks race.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of dropping it; the block still counts
                    // down, so the await below cannot hang.
                    Thread.currentThread().interrupt();
                }
                running.decrementAndGet();
                done.countDown();
            });
        }
        // Blocks until all 20 blocks have counted down, so the peak printed next is final.
        done.await();
        System.out.println("LimitedDispatcher(IO, 2): 20 blocks ran, at most " + most.get() + " at once");

        ArrayMap map = new ArrayMap();
        Map<Object, Object> same = new HashMap<>();
        // The null key is included to show that ArrayMap takes it as a HashMap does.
        for (Object[] entry : new Object[][]{{"mon", 4}, {"tue", 3}, {null, 0}}) {
            map.put(entry[0], entry[1]);
            same.put(entry[0], entry[1]);
        }
        System.out.println("keys " + Arrays.toString(map.keySet().toArray()) + ", entry set equals a HashMap's: " + map.entrySet().equals(same.entrySet()));
        // The key view writes through: "tue" and null are removed from the map, so size reads 1.
        map.keySet().retainAll(Arrays.asList("mon"));
        System.out.println("after keySet().retainAll([mon]): " + map.size + " entry, keys " + Arrays.toString(map.keySet().toArray()));
    }
}
