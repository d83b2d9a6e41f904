/*
 * Keeps field A as text together with the response's error; text is null when A is absent.
 */
package mit.protocol;

public class TextErrorReply {
    public ErrorInfo error;
    public String text;

    public TextErrorReply(ProtocolResponse rsp) {
        text = rsp.getParameter("A");
        error = rsp.error;
    }
}
