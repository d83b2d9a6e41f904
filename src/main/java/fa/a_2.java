package fa;

import android.os.Handler;
import android.os.Looper;

import reactive.h_2;

import java.util.concurrent.Callable;

public abstract class a_2 {
    private static final h_2 a =
            ea.a_2.d(new Callable<h_2>() {
                @Override
                public h_2 call() {
                    return b_2.a;
                }
            });

    public static h_2 a() {
        return ea.a_2.e(a);
    }

    /**
     * Holder class: the main-looper Handler and its scheduler are created only when call() first
     * reads b_2.a, not when a_2 loads.
     */
    private abstract static class b_2 {
        static final h_2 a = new fa.b_2(new Handler(Looper.getMainLooper()));
    }
}
