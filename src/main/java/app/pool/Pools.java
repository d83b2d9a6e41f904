package app.pool;

import android.util.Log;

import androidx.core.util.Pools.SynchronizedPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class that generates common {@link androidx.core.util.Pools.Pool} implementations.
 */
public abstract class Pools {

    /**
     * Implemented by pooled objects whose state verifier is marked on acquire and release.
     */
    public interface Poolable {
        StateVerifier getStateVerifier();
    }

    public interface Resetter<T> {
        void reset(T object);
    }

    /**
     * A single raw instance is shared by every type. The unchecked cast in defaultResetter holds
     * because reset ignores its argument.
     */
    private static final Resetter noOpResetter = new Resetter() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };

    /**
     * Factory used to create new instances.
     * 
     * @param <T> The type of objects to create.
     */
    public interface Factory<T> {
        /**
         * Create a new instance.
         * 
         * @return The new instance.
         */
        T create();
    }

    /**
     * Adds creation on demand and recycled-state marking around another pool, which keeps the
     * released instances.
     */
    private static final class FactoryPool<T> implements androidx.core.util.Pools.Pool<T> {
        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final androidx.core.util.Pools.Pool<T> pool;

        FactoryPool(androidx.core.util.Pools.Pool<T> pool, Factory<T> factory,
                    Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T acquire() {
            // When the inner pool has nothing, a new instance is made, so acquire returns null
            // only if the factory does.
            T instance = pool.acquire();
            if (instance == null) {
                instance = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + instance.getClass());
                }
            }
            // Marked not recycled on every acquire, whether the instance is new or reused.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setRecycled(false);
            }
            return instance;
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean release(T instance) {
            // Marking and reset happen before handing back, even if the inner pool then returns
            // false and keeps nothing.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setRecycled(true);
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    /**
     * Wraps {@code pool} with the given {@link Factory} and the default no-op {@link Resetter}.
     * Instances that implement {@link Poolable} are marked as recycled on release and as not
     * recycled on acquire.
     *
     * @param pool the pool that holds released instances
     * @param factory the factory to construct new instances with
     */
    private static <T> androidx.core.util.Pools.Pool<T> withDefaultResetter(
            androidx.core.util.Pools.Pool<T> pool,
            Factory<T> factory) {
        return newPool(pool, factory, Pools.<T>defaultResetter());
    }

    @SuppressWarnings("unchecked")
    private static <T> androidx.core.util.Pools.Pool<T> newPool(androidx.core.util.Pools.Pool<T> pool,
                                                                 Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
    private static <T> Resetter<T> defaultResetter() {
        return noOpResetter;
    }

    /**
     * Creates a new pool using the given {@code factory} to create new instances.
     *
     * @param factory the factory to construct new instances with
     * @param poolSize max number of objects allowed in the cache.
     */
    public static <T> androidx.core.util.Pools.Pool<T> createPool(int poolSize, final Factory<T> factory) {
        return withDefaultResetter(new SynchronizedPool<T>(poolSize), factory);
    }

    /**
     * Creates a new pool of {@link java.util.ArrayList} instances.
     */
    public static <T> androidx.core.util.Pools.Pool<List<T>> createDefaultPool() {
        // 20 is the default size for list pools.
        int defaultMaxPoolSize = 20;
        return createListPool(defaultMaxPoolSize);
    }

    /**
     * Creates a new pool of {@link java.util.ArrayList} instances with a max pool size of
     * {@code poolSize}. Lists are cleared when released.
     *
     * @param poolSize the desired size of the pool
     */
    public static <T> androidx.core.util.Pools.Pool<List<T>> createListPool(int poolSize) {
        return newPool(new SynchronizedPool<List<T>>(poolSize),
                new Factory<List<T>>() {
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new Resetter<List<T>>() {
                    // Lists are cleared on release so a reused list always starts empty.
                    @Override
                    public void reset(List<T> object) {
                        resetList(object);
                    }

                    public void resetList(List<T> object) {
                        object.clear();
                    }
                }
        );
    }
}
