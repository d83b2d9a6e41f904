/*
 * Keeps only the response's error, in a package-private field readable within mit.protocol.
 */
package mit.protocol;

public class ErrorStatusReply {

	ErrorInfo error;

	public ErrorStatusReply(ProtocolResponse rsp) {
		error = rsp.error;
	}

}
