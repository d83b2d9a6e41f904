/*
 * Kotlin function type of two Object arguments, applied through f.
 */
package fb;

import kotlin.Function;

public interface p_2 extends Function {
    Object f(Object t1, Object t2);
}
