package fb;

import va.c_2;

/**
 * Function of no arguments returning an Object.
 */
public interface a_2 extends c_2 {
    Object b();
}
