package scheduler.hooks;

import reactive.h_2;

import ha.b_2;

import app.reader.ReaderModel;

import java.util.concurrent.Callable;

/** Manages plugin hooks on schedulers. */
public abstract class SchedulerPlugins {
  /**
   * Volatile so a handler set on one thread is seen by other threads without locking.
   */
  private volatile static ReaderModel onHandler;
  private volatile static ReaderModel initHandler;

  /**
   * Any throwable from the handler is passed to b_2.a and whatever that returns is thrown, so
   * checked exceptions leave as unchecked.
   */
  static Object applyHandler(ReaderModel handler, Object value)  {
    try {
      return handler.apply(value);
    } catch (Throwable ex) {
      throw b_2.a(ex);
    }
  }

  /**
   * A null result is rejected here, so initScheduler never returns null when a handler is set.
   */
  static h_2 applyCallableHandler(ReaderModel handler, Callable  value) {
    h_2 s = (h_2) applyHandler(handler, value);
    if (s == null) {
      throw new NullPointerException("Scheduler Callable returned null");
    }
    return s;
  }

  /**
   * Runs the factory with no handler. A null result is rejected inside the try, so that exception
   * also goes through b_2.a.
   */
  static h_2 callDefaultScheduler(Callable callable) {
    h_2 s;
    try {
       s = (h_2) callable.call();
      if (s == null) {
        throw new NullPointerException("Scheduler Callable returned null");
      }
    } catch (Throwable ex) {
      throw b_2.a(ex);
    }
    return s;
  }

  /**
   * Initializes the default Scheduler instance using the given Callable,
   *  including the application of any plugin hooks.
   *
   * @param defaultScheduler
   *          a factory to return a  Scheduler
   * @return the default Scheduler instance, hooked if applicable, never null.
   * @throws NullPointerException if defaultScheduler is null
   */
  public static h_2 initScheduler(Callable defaultScheduler) {
    if (defaultScheduler == null) {
      throw new NullPointerException("scheduler == null");
    }
    // Copied to a local so the null check and the call see the same handler even if another thread
    // replaces it in between.
    ReaderModel handler = initHandler;
    if (handler == null) {
      return callDefaultScheduler(defaultScheduler);
    }
    return applyCallableHandler(handler, defaultScheduler);
  }

  /**
   * Applies the {@link ReaderModel} handler, if one is set,
   * and returns its result or, if not set, returns the scheduler as is.
   * @param scheduler the source Scheduler instance
   * @return the Scheduler returned by the plugin or the input value
   * @throws NullPointerException if scheduler is null
   */
  public static h_2 onScheduler(h_2 scheduler) {
    if (scheduler == null) {
      throw new NullPointerException("scheduler == null");
    }
    // Same single read as in initScheduler. Here a null result from the handler is passed on
    // unchecked.
    ReaderModel handler = onHandler;
    if (handler == null) {
      return scheduler;
    }
    return (h_2) applyHandler(handler, scheduler);
  }
}
