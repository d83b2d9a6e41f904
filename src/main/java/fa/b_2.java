package fa;

import android.os.Handler;
import android.os.Message;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;

/**
 * Scheduler that posts every task to one Handler, so tasks run on that Handler's looper thread.
 */
final class b_2 extends Scheduler {
    private final Handler b;

    b_2(Handler handler) {
        this.b = handler;
    }

    @Override public Scheduler.Worker createWorker() {
        return new a_2(b);
    }

    @Override public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        if (run == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");

        run = RxJavaPlugins.onSchedule(run);

        b_3 scheduled = new b_3(b, run);

        // The delay is converted to milliseconds, so sub-millisecond delays round down to zero.
        b.postDelayed(scheduled, unit.toMillis(delay));

        return scheduled;
    }

    /**
     * Worker whose tasks can all be cancelled together through the message token set in schedule().
     */
    private static final class a_2 extends Scheduler.Worker {
        private final Handler d;

        private volatile boolean e;

        a_2(Handler handler) {
            this.d = handler;
        }

        @Override public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (run == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");

            // A disposed worker posts nothing and returns the handle from Disposables.disposed() instead.
            if (e) {
                return Disposables.disposed();
            }

            run = RxJavaPlugins.onSchedule(run);

            b_3 scheduled = new b_3(d, run);

            Message message = Message.obtain(d, scheduled);
            message.obj = this; // Used as token for batch disposal of this worker's runnables.

            d.sendMessageDelayed(message, unit.toMillis(delay));

            // Re-check disposed state for removing in case we were racing a call to dispose().
            if (e) {
                // removeCallbacks drops the pending message whose callback is this wrapper.
                d.removeCallbacks(scheduled);
                return Disposables.disposed();
            }

            return scheduled;
        }

        @Override public void dispose() {
            e = true;
            // Set the flag first, so a schedule() call that sees e true afterwards removes its own
            // message; then remove every queued message tagged with this worker.
            d.removeCallbacksAndMessages(this);
        }

        @Override public boolean isDisposed() {
            return e;
        }
    }

    /**
     * Wrapper that is both the posted Runnable and the handle returned to callers; dispose() removes it
     * only while it is still queued.
     */
    private static final class b_3 implements Runnable, Disposable {
        private final Handler d;
        private final Runnable e;

        private volatile boolean f;

        b_3(Handler handler, Runnable runnable) {
            this.d = handler;
            this.e = runnable;
        }

        @Override public void dispose() {
            f = true;
            d.removeCallbacks(this);
        }

        @Override public boolean isDisposed() {
            return f;
        }

        /**
         * Any Throwable from the task is passed to RxJavaPlugins.onError instead of escaping into the Handler's
         * looper.
         */
        @Override public void run() {
            try {
                e.run();
            } catch (Throwable t) {
                RxJavaPlugins.onError(t);
            }
        }
    }
}
