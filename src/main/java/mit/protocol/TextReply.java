/*
 * Keeps field A as text together with the response's error; text is null when A is absent.
 */
package mit.protocol;

public class TextReply {
	public ErrorInfo error;
	public String text;

	public TextReply(ProtocolResponse rsp) {
		text = rsp.getParameter("A");
		error = rsp.error;
	}
}
