/*
 * Keeps only the response's error, in a public field, null when the reply reports none.
 */
package mit.protocol;

public class ErrorReply {
	public ErrorInfo error;

	public ErrorReply(ProtocolResponse rsp) {
		error = rsp.error;
	}
}
