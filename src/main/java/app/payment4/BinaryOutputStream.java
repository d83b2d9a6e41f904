/*
 * Abstract OutputStream base that gives package subclasses a shared four-byte header table.
 */
package app.payment4;

import java.io.OutputStream;

abstract class BinaryOutputStream extends OutputStream {

    protected final static byte[] header = new byte[]{60, -119, -56, -34};
}
