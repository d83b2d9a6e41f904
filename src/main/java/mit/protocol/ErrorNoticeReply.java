/*
 * Keeps only the response's error, in a package-private field readable within mit.protocol.
 */
package mit.protocol;

public class ErrorNoticeReply {

    ErrorInfo error;

    public ErrorNoticeReply(ProtocolResponse rsp) {
        error = rsp.error;
    }
}
