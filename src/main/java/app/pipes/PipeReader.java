/*
 * Input end of a pipe, connected to the given PipeWriter when constructed.
 */
package app.pipes;

import java.io.IOException;
import java.io.PipedInputStream;

public final class PipeReader extends PipedInputStream {

    public PipeReader(final PipeWriter writer) throws IOException {
        super(writer);
    }
}
