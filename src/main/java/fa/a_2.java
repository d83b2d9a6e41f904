/*
 * Supplies a Scheduler that runs work on the Android main looper. The nested holder creates the
 * Handler-backed fa.b_2 only when the Callable first reads its field. a() passes the result
 * through the RxAndroid hook so an installed override can replace it.
 */
package fa;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;

import java.util.concurrent.Callable;

public abstract class a_2 {
    private static final Scheduler a =
            RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
                @Override
                public Scheduler call() {
                    return b_2.a;
                }
            });

    public static Scheduler a() {
        return RxAndroidPlugins.onMainThreadScheduler(a);
    }

    private abstract static class b_2 {
        static final Scheduler a = new fa.b_2(new Handler(Looper.getMainLooper()));
    }
}
