/*
 * Keeps only the response's error, in a package-private field readable within mit.protocol.
 */
package mit.protocol;

public class ErrorOnlyReply {

	ErrorInfo error;

	public ErrorOnlyReply(ProtocolResponse rsp) {
		error = rsp.error;
	}

}
