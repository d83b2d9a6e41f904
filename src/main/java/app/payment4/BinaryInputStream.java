/*
 * Abstract InputStream base that gives package subclasses a shared four-byte header table.
 */
package app.payment4;

import java.io.InputStream;

abstract class BinaryInputStream extends InputStream {

    protected final static byte[] header = new byte[]{-62, -113, 50, 58};
}
