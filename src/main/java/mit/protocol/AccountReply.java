/*
 * Copies tagged fields A through J of a protocol response into named string fields and keeps the
 * response's error.
 */
package mit.protocol;

public class AccountReply {

	public String accountCode;
	public String track;
	public String cvv;
	public String pin;
	public String ksn;
	public String emvTag;
	public String arqcCode;
	public String aidCode;
	public String labelCode;
	public String statusCode;

	public ErrorInfo error;

	public AccountReply(ProtocolResponse rsp) {
		// Every "00" pair is removed from field A, e.g. "1200340" becomes "12340"; A must be
		// present or replace throws, while other missing tags simply leave their field null.
		accountCode = rsp.getParameter("A").replace("00", "");
		track = rsp.getParameter("B");
		cvv = rsp.getParameter("C");
		pin = rsp.getParameter("D");
		ksn = rsp.getParameter("E");
		emvTag = rsp.getParameter("F");
		arqcCode = rsp.getParameter("G");
		aidCode = rsp.getParameter("H");
		labelCode = rsp.getParameter("I");
		statusCode = rsp.getParameter("J");
		error = rsp.error;
	}
}
