package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.DefaultExecutorKt;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.internal.LockFreeTaskQueue;

/**
 * Runs submitted blocks on the wrapped dispatcher with at most parallelism in flight at once.
 * runningWorkers, updated through RUNNING_WORKERS, counts the workers currently holding a slot.
 */
public final class LimitedDispatcher extends CoroutineDispatcher implements Delay {
    public static final AtomicIntegerFieldUpdater RUNNING_WORKERS = AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher.class, "runningWorkers");
    private volatile int runningWorkers;
    public final CoroutineDispatcher dispatcher;
    public final int parallelism;
    public final LockFreeTaskQueue queue;
    public final Object workerAllocationLock;
    public final Delay delay;

    public LimitedDispatcher(CoroutineDispatcher dispatcher, int limit) {
        this.dispatcher = dispatcher;
        this.parallelism = limit;
        Delay delay = dispatcher instanceof Delay ? (Delay) dispatcher : null;
        if (delay == null) {
            delay = DefaultExecutorKt.getDefaultDelay();
        }
        this.delay = delay;
        this.queue = new LockFreeTaskQueue(false);
        this.workerAllocationLock = new Object();
    }

    @Override
    public final void dispatch(CoroutineContext context, Runnable block) {
        // The block is queued before the count is checked, so a full dispatcher never drops it. A
        // running worker takes it from the queue later.
        this.queue.addLast(block);
        if (RUNNING_WORKERS.get(this) >= this.parallelism) {
            return;
        }
        // Rechecked under the lock because another thread may have taken the last free slot after
        // the unlocked check.
        synchronized (this.workerAllocationLock) {
            if (RUNNING_WORKERS.get(this) >= this.parallelism) {
                return;
            }
            RUNNING_WORKERS.incrementAndGet(this);
        }
        // A claimed slot can still find the queue empty if another worker took the block first.
        // obtainTaskOrDeallocateWorker() then gives the slot back and nothing is dispatched.
        Runnable task = obtainTaskOrDeallocateWorker();
        if (task != null) {
            this.dispatcher.dispatch(this, new LimitedDispatcherWorker(this, task));
        }
    }

    // Takes the next queued task, or releases the worker slot once the queue is empty.
    public final Runnable obtainTaskOrDeallocateWorker() {
        Runnable task;
        while (true) {
            task = (Runnable) this.queue.removeFirstOrNull();
            if (task != null) {
                return task;
            }
            synchronized (this.workerAllocationLock) {
                // The slot is released and the size checked under the same lock that dispatch
                // uses. Without that, a block added after the empty poll could be left with no
                // worker. If a block did arrive, the slot is taken again and the loop retries.
                RUNNING_WORKERS.decrementAndGet(this);
                if (this.queue.getSize() == 0) {
                    return null;
                }
                RUNNING_WORKERS.incrementAndGet(this);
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
