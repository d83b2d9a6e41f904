/*
 * Kotlin function type of one Object argument, applied through g.
 */
package fb;

import kotlin.Function;

public interface l_2 extends Function {
    Object g(Object t);
}
