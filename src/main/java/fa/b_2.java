package fa;

import android.os.Handler;
import android.os.Message;

import reactive.h_2;

import ga.c_2;

import java.util.concurrent.TimeUnit;

/**
 * Scheduler that posts every task to one Handler, so tasks run on that Handler's looper thread.
 */
final class b_2 extends h_2 {
    private final Handler b;

    b_2(Handler handler) {
        this.b = handler;
    }

    @Override public h_2.b_2 a() {
        return new a_2(b);
    }

    @Override public ga.b_2 c(Runnable run, long delay, TimeUnit unit) {
        if (run == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");

        run = sa.a_2.p(run);

        b_3 scheduled = new b_3(b, run);

        // The delay is converted to milliseconds, so sub-millisecond delays round down to zero.
        b.postDelayed(scheduled, unit.toMillis(delay));

        return scheduled;
    }

    /**
     * Worker whose tasks can all be cancelled together through the message token set in c().
     */
    private static final class a_2 extends h_2.b_2 {
        private final Handler d;

        private volatile boolean e;

        a_2(Handler handler) {
            this.d = handler;
        }

        @Override public ga.b_2 c(Runnable run, long delay, TimeUnit unit) {
            if (run == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");

            // A disposed worker posts nothing and returns the handle from c_2.a() instead.
            if (e) {
                return c_2.a();
            }

            run = sa.a_2.p(run);

            b_3 scheduled = new b_3(d, run);

            Message message = Message.obtain(d, scheduled);
            message.obj = this; // Used as token for batch disposal of this worker's runnables.

            d.sendMessageDelayed(message, unit.toMillis(delay));

            // Re-check disposed state for removing in case we were racing a call to d().
            if (e) {
                // removeCallbacks drops the pending message whose callback is this wrapper.
                d.removeCallbacks(scheduled);
                return c_2.a();
            }

            return scheduled;
        }

        @Override public void d() {
            e = true;
            // Set the flag first, so a c() call that sees e true afterwards removes its own
            // message; then remove every queued message tagged with this worker.
            d.removeCallbacksAndMessages(this);
        }
    }

    /**
     * Wrapper that is both the posted Runnable and the handle returned to callers; d() removes it
     * only while it is still queued.
     */
    private static final class b_3 implements Runnable, ga.b_2 {
        private final Handler d;
        private final Runnable e;

        private volatile boolean f;

        b_3(Handler handler, Runnable runnable) {
            this.d = handler;
            this.e = runnable;
        }

        @Override public void d() {
            f = true;
            d.removeCallbacks(this);
        }

        /**
         * Any Throwable from the task is passed to sa.a_2.n instead of escaping into the Handler's
         * looper.
         */
        @Override public void run() {
            try {
                e.run();
            } catch (Throwable t) {
                sa.a_2.n(t);
            }
        }
    }
}
