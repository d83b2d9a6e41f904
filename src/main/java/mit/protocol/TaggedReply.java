/*
 * Keeps field A as text together with the response's error; text is null when A is absent.
 */
package mit.protocol;

public class TaggedReply {

	ErrorInfo error;
	public String text;

	public TaggedReply(ProtocolResponse rsp) {
		text = rsp.getParameter("A");
		error = rsp.error;
	}

}
