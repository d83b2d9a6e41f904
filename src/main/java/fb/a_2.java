/*
 * Kotlin function type with no arguments, invoked through b().
 */
package fb;

import kotlin.Function;

public interface a_2 extends Function {
    Object b();
}
