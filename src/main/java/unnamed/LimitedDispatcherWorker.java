/*
 * Drains the dispatcher's queue on one slot, one task at a time.
 */
package unnamed;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

// The worker that holds one of the dispatcher's slots: runs its task, then each next queued task,
// until obtainTaskOrDeallocateWorker() finds the queue empty and gives the slot back.
public final class LimitedDispatcherWorker implements Runnable {
    public final LimitedDispatcher dispatcher;
    public Runnable task;

    public LimitedDispatcherWorker(LimitedDispatcher dispatcher, Runnable task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    public final void run() {
        while (this.task != null) {
            try {
                this.task.run();
            } catch (Throwable t) {
                // A throwing task is reported to the coroutine exception handler instead of ending
                // the loop. The worker therefore still fetches the next task, and the slot is not
                // lost.
                CoroutineExceptionHandlerKt.handleCoroutineException(EmptyCoroutineContext.INSTANCE, t);
            }
            this.task = this.dispatcher.obtainTaskOrDeallocateWorker();
        }
    }
}
