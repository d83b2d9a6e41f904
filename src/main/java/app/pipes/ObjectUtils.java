/*
 * Calls toString on a non-null object and discards the result. Null is ignored.
 */
package app.pipes;

public abstract class ObjectUtils {

    public static void touchNonNull(final Object obj) {
        if (obj != null)
            obj.toString();
    }

}
