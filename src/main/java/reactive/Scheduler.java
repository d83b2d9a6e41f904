/*
 * Runs tasks on Workers made by subclasses. schedule creates a new worker for each call, passes
 * the task through RxJavaPlugins.onSchedule, and wraps it in a ScheduledRunnable that is both the
 * task the worker runs and the handle returned to the caller. That runnable releases its worker
 * once the task ends.
 */
package reactive;

import disposables.Disposable;
import plugins.RxJavaPlugins;
import schedulers.NewThreadWorker;

import java.util.concurrent.TimeUnit;

public abstract class Scheduler {

    /**
     * Read in minutes from rx2.scheduler.drift-tolerance, 15 by default, and stored in
     * nanoseconds: 15 minutes gives 900,000,000,000.
     */
    static final long driftToleranceNanos =
            TimeUnit.MINUTES.toNanos(Long.getLong("rx2.scheduler.drift-tolerance", 15));


    public Disposable scheduleNow(Runnable block){
        return schedule(block, 0, TimeUnit.NANOSECONDS);
    }

    public Disposable schedule(Runnable block, long delay, TimeUnit unit){
        final Worker w = createWorker();
        final Runnable decoratedRun = RxJavaPlugins.onSchedule(block);
        ScheduledRunnable scheduled = new ScheduledRunnable(decoratedRun, w);
        w.schedule(scheduled, delay, unit);
        return scheduled;
    }

    public abstract Worker createWorker();

    final static class ScheduledRunnable implements Disposable, Runnable{
        final Runnable delegate;
        final Worker worker;

        Thread runner;

        ScheduledRunnable(Runnable delegate, Worker worker){
            this.delegate = delegate;
            this.worker = worker;
        }

        @Override
        public void run() {
            // The running thread is recorded so that dispose can tell when it is called from
            // inside the task.
            runner = Thread.currentThread();
            try{
                delegate.run();
            }finally {
                // Runs even when the task throws, so the one-off worker is always released after a
                // single run.
                dispose();
                runner = null;
            }
        }

        @Override
        public void dispose() {
            // When disposed from its own running thread, a thread worker is shut down instead
            if(runner == Thread.currentThread() && worker instanceof NewThreadWorker){
                ((NewThreadWorker)worker).shutdown();
            }else {
                worker.dispose();
            }
        }
    }
    public abstract static class Worker implements Disposable{

        /**
         * Wall-clock time converted from milliseconds and truncated, so 1500 ms in SECONDS gives
         * 1.
         */
        public long now(TimeUnit unit){
            return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

        public abstract Disposable schedule(Runnable block, long delay, TimeUnit unit);

        public Disposable scheduleNow(Runnable block){
            return schedule(block, 0, TimeUnit.NANOSECONDS);
        }
    }
}
