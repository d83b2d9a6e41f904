/*
 * Keeps only the response's error, in a package-private field readable within mit.protocol.
 */
package mit.protocol;

public class ErrorKeyReply {

    ErrorInfo error;

    public ErrorKeyReply(ProtocolResponse rsp) {
        error = rsp.error;
    }

}
