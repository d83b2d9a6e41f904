/*
 * Keeps only the response's error, in a package-private field readable within mit.protocol.
 */
package mit.protocol;

public class ErrorFinalReply {

    ErrorInfo error;

    public ErrorFinalReply(ProtocolResponse rsp) {
        error = rsp.error;
    }

}
