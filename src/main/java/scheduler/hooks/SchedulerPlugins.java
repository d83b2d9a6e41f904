package scheduler.hooks;

import io.reactivex.Scheduler;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

/** Manages plugin hooks on schedulers. */
public abstract class SchedulerPlugins {
  /**
   * Volatile so a handler set on one thread is seen by other threads without locking.
   */
  private volatile static Function onHandler;
  private volatile static Function initHandler;

  /**
   * Any throwable from the handler is passed to Exceptions.propagate and whatever that returns is thrown, so
   * checked exceptions leave as unchecked.
   */
  static Object applyHandler(Function handler, Object value)  {
    try {
      return handler.apply(value);
    } catch (Throwable ex) {
      throw Exceptions.propagate(ex);
    }
  }

  /**
   * A null result is rejected here, so initScheduler never returns null when a handler is set.
   */
  static Scheduler applyCallableHandler(Function handler, Callable  value) {
    Scheduler s = (Scheduler) applyHandler(handler, value);
    if (s == null) {
      throw new NullPointerException("Scheduler Callable returned null");
    }
    return s;
  }

  /**
   * Runs the factory with no handler. A null result is rejected inside the try, so that exception
   * also goes through Exceptions.propagate.
   */
  static Scheduler callDefaultScheduler(Callable callable) {
    Scheduler s;
    try {
       s = (Scheduler) callable.call();
      if (s == null) {
        throw new NullPointerException("Scheduler Callable returned null");
      }
    } catch (Throwable ex) {
      throw Exceptions.propagate(ex);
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
  public static Scheduler initScheduler(Callable defaultScheduler) {
    if (defaultScheduler == null) {
      throw new NullPointerException("scheduler == null");
    }
    // Copied to a local so the null check and the call see the same handler even if another thread
    // replaces it in between.
    Function handler = initHandler;
    if (handler == null) {
      return callDefaultScheduler(defaultScheduler);
    }
    return applyCallableHandler(handler, defaultScheduler);
  }

  /**
   * Applies the {@link Function} handler, if one is set,
   * and returns its result or, if not set, returns the scheduler as is.
   * @param scheduler the source Scheduler instance
   * @return the Scheduler returned by the plugin or the input value
   * @throws NullPointerException if scheduler is null
   */
  public static Scheduler onScheduler(Scheduler scheduler) {
    if (scheduler == null) {
      throw new NullPointerException("scheduler == null");
    }
    // Same single read as in initScheduler. Here a null result from the handler is passed on
    // unchecked.
    Function handler = onHandler;
    if (handler == null) {
      return scheduler;
    }
    return (Scheduler) applyHandler(handler, scheduler);
  }
}
