package fb;

import va.c_2;

/**
 * Function of two arguments returning an Object.
 */
public interface p_2 extends c_2 {
    Object f(Object t1, Object t2);
}
