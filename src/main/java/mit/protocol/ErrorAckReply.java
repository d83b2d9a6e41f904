/*
 * Keeps only the response's error, in a package-private field readable within mit.protocol.
 */
package mit.protocol;

public class ErrorAckReply {

    ErrorInfo error;

    public ErrorAckReply(ProtocolResponse rsp) {
        error = rsp.error;
    }

}
