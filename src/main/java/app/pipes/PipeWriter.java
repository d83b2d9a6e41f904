/*
 * Output end of a pipe with no added behavior; PipeReader connects to it.
 */
package app.pipes;

import java.io.PipedOutputStream;

public final class PipeWriter extends PipedOutputStream {

}
