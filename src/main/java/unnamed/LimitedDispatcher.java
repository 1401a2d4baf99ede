package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.internal.LockFreeTaskQueue;

/**
 * Runs submitted blocks on the wrapped dispatcher with at most h in flight at once.
 * runningWorkers, updated through k, counts the workers currently holding a slot.
 */
public final class LimitedDispatcher extends CoroutineDispatcher implements Delay {
    public static final AtomicIntegerFieldUpdater k = AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher.class, "runningWorkers");
    private volatile int runningWorkers;
    public final CoroutineDispatcher dispatcher;
    public final int h;
    public final LockFreeTaskQueue i;
    public final Object j;
    public final Delay delay;

    public LimitedDispatcher(CoroutineDispatcher dispatcher, int limit) {
        this.dispatcher = dispatcher;
        this.h = limit;
        Delay it = dispatcher instanceof Delay ? (Delay) dispatcher : null;
        if (it == null) {
            // reading the static field only triggers class initialisation
            int classInit = f7.a;
            it = f7.b;
        }
        this.delay = it;
        this.i = new LockFreeTaskQueue(false);
        this.j = new Object();
    }

    @Override
    public final void dispatch(CoroutineContext context, Runnable block) {
        // The block is queued before the count is checked, so a full dispatcher never drops it. A
        // running worker takes it from the queue later.
        this.i.addLast(block);
        AtomicIntegerFieldUpdater atomicIntegerFieldUpdater = k;
        if (atomicIntegerFieldUpdater.get(this) >= this.h) {
            return;
        }
        // Rechecked under the lock because another thread may have taken the last free slot after
        // the unlocked check.
        synchronized (this.j) {
            if (atomicIntegerFieldUpdater.get(this) >= this.h) {
                return;
            }
            atomicIntegerFieldUpdater.incrementAndGet(this);
        }
        // A claimed slot can still find the queue empty if another worker took the block first.
        // d() then gives the slot back and nothing is dispatched.
        Runnable task = d();
        if (task != null) {
            b1 dispatchedTask = new b1(this, task);
            this.dispatcher.dispatch(this, dispatchedTask);
        }
    }

    // Takes the next queued task, or releases the worker slot once the queue is empty.
    public final Runnable d() {
        Runnable task;
        while (true) {
            task = (Runnable) this.i.removeFirstOrNull();
            if (task != null) {
                return task;
            }
            synchronized (this.j) {
                // The slot is released and the size checked under the same lock that dispatch
                // uses. Without that, a block added after the empty poll could be left with no
                // worker. If a block did arrive, the slot is taken again and the loop retries.
                k.decrementAndGet(this);
                if (this.i.getSize() == 0) {
                    return null;
                }
                k.incrementAndGet(this);
            }
        }
    }

    @Override
    public final Object delay(long time, Continuation<? super Unit> continuation) {
        return this.delay.delay(time, continuation);
    }

    @Override
    public final void scheduleResumeAfterDelay(long timeMillis, CancellableContinuation<? super Unit> continuation) {
        this.delay.scheduleResumeAfterDelay(timeMillis, continuation);
    }

    @Override
    public final DisposableHandle invokeOnTimeout(long timeMillis, Runnable block, CoroutineContext context) {
        return this.delay.invokeOnTimeout(timeMillis, block, context);
    }
}
