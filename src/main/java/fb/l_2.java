package fb;

import va.c_2;

/**
 * Function of one argument returning an Object.
 */
public interface l_2 extends c_2 {
    Object g(Object t);
}
