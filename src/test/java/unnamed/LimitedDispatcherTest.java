/*
 * Tests LimitedDispatcher three ways. First, it checks that the concurrency cap holds while four
 * threads call dispatch at the same time. Second, it checks that a block throwing an exception is
 * handed to the running thread's uncaught-exception handler without stopping later blocks. Third,
 * it checks that it can serve as a coroutine dispatcher for withContext around a real delay.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorsKt;
import org.junit.Test;

public class LimitedDispatcherTest {
    @Test(timeout = 20_000)
    public void neverMoreThanTheLimitAtOnceAndNoneLost() throws Exception {
        LimitedDispatcher limited = new LimitedDispatcher(Dispatchers.getIO(), 3);
        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        int blocks = 800;
        CountDownLatch done = new CountDownLatch(blocks);
        // Each of the four senders dispatches 800 / 4 = 200 blocks, so dispatch itself is called
        // from several threads at once.
        Thread[] senders = new Thread[4];
        for (int t = 0; t < senders.length; t++) {
            senders[t] = new Thread(() -> {
                for (int i = 0; i < blocks / senders.length; i++) {
                    limited.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
                        most.accumulateAndGet(running.incrementAndGet(), Math::max);
                        try {
                            // The 1 ms sleep keeps blocks overlapping long enough for more than
                            // one to be counted as running together.
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        running.decrementAndGet();
                        done.countDown();
                    });
                }
            });
            senders[t].start();
        }
        assertTrue(done.await(15, TimeUnit.SECONDS));
        assertTrue(most.get() <= 3);
        // A peak of 1 would mean the blocks ran one after another; this checks that the dispatcher
        // really used its parallelism.
        assertTrue(most.get() > 1);
    }

    @Test(timeout = 20_000)
    public void aThrowingBlockIsReportedAndTheNextStillRuns() throws Exception {
        // With one executor thread and a limit of 1, the two blocks cannot overlap, so the second
        // one runs only after the first has thrown.
        LimitedDispatcher limited = new LimitedDispatcher(ExecutorsKt.from(Executors.newSingleThreadExecutor()), 1);
        CountDownLatch done = new CountDownLatch(1);
        AtomicInteger reported = new AtomicInteger();
        limited.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
            // The throwing block installs the handler on whatever thread runs it, so reported
            // counts only an exception that actually reaches that thread's uncaught handler.
            Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> reported.incrementAndGet());
            throw new IllegalStateException("boom");
        });
        // The latch opens only if this block still runs after the failure above.
        limited.dispatch(EmptyCoroutineContext.INSTANCE, done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(1, reported.get());
    }

    @Test(timeout = 20_000)
    public void coroutinesRunAndDelayOnIt() throws Exception {
        LimitedDispatcher limited = new LimitedDispatcher(Dispatchers.getIO(), 2);
        long start = System.nanoTime();
        // runBlocking waits while withContext moves onto limited and delay suspends for 100 ms;
        // the value returned is delay's Unit.
        Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, outer) ->
                BuildersKt.withContext(limited, (inner, continuation) -> DelayKt.delay(100, continuation), outer));
        assertEquals(Unit.INSTANCE, result);
        // 100_000_000 ns is 100 ms, which shows the delay really waited instead of returning
        // early.
        assertTrue(System.nanoTime() - start >= 100_000_000L);
    }
}
