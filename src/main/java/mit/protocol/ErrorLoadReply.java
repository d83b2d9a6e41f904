/*
 * Keeps only the response's error, in a package-private field readable within mit.protocol.
 */
package mit.protocol;

public class ErrorLoadReply {

    ErrorInfo error;

    public ErrorLoadReply(ProtocolResponse rsp) {
        error = rsp.error;
    }

}
