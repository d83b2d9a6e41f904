/*
 * Maps a point-of-sale reply onto fifteen string fields using one of four layouts, picked by the
 * highest tag present among J, H and E, and keeps the response's error. Each branch sets every
 * field it does not read to an empty string, so only fields read from a missing tag can end up
 * null.
 */
package mit.protocol;

public class PosDataReply {

	public String cardNumber;
	public String cardHolder;
	public String expiry;
	public String serviceCode;
	public String track2;
	public String track1;
	public String pinBlock;
	public String ksn;
	public String cvv;
	public String approvalCode;
	public String tokenB2;
	public String emptyB;
	public String tokenB3;
	public String tokenB4;
	public String approved;

	ErrorInfo error;

	public PosDataReply(ProtocolResponse rsp) {

		// The field layout depends on which fields the response carries
		if (rsp.getParameter("J") != null) {
			// Ten-field layout, A to J in order, ending with approvalCode.
			cardNumber = rsp.getParameter("A");
			cardHolder = rsp.getParameter("B");
			expiry = rsp.getParameter("C");
			serviceCode = rsp.getParameter("D");
			track2 = rsp.getParameter("E");
			track1 = rsp.getParameter("F");
			pinBlock = rsp.getParameter("G");
			ksn = rsp.getParameter("H");
			cvv = rsp.getParameter("I");
			approvalCode = rsp.getParameter("J");
			emptyB = "";
			tokenB2 = "";
			tokenB3 = "";
			tokenB4 = "";
			approved = "";
		}
		else if (rsp.getParameter("H") != null) {

			// Eight-field layout: B goes to emptyB and the tracks move to C and D, with no
			// cardholder, expiry or service code.
			cardNumber = rsp.getParameter("A");
			emptyB = rsp.getParameter("B");
			track2 = rsp.getParameter("C");
			track1 = rsp.getParameter("D");
			pinBlock = rsp.getParameter("E");
			ksn = rsp.getParameter("F");
			cvv = rsp.getParameter("G");
			approvalCode = rsp.getParameter("H");

			cardHolder = "";
			expiry = "";
			serviceCode = "";
			tokenB2 = "";
			tokenB3 = "";
			tokenB4 = "";
			approved = "";
		}
		else if (rsp.getParameter("E") != null) {
			// Five-field layout with tokens in B and D, track1 in C and the approval value in E.
			cardNumber = rsp.getParameter("A");
			tokenB3 = rsp.getParameter("B");
			track1 = rsp.getParameter("C");
			tokenB4 = rsp.getParameter("D");
			approved = rsp.getParameter("E");

			emptyB = "";
			track2 = "";
			pinBlock = "";
			ksn = "";
			cvv = "";
			approvalCode = "";
			cardHolder = "";
			expiry = "";
			serviceCode = "";
			tokenB2 = "";

		} else {
			cardNumber = "";
			emptyB = "";
			track2 = "";
			track1 = "";
			pinBlock = "";
			ksn = "";
			cvv = "";
			approvalCode = "";
			cardHolder = "";
			expiry = "";
			serviceCode = "";
			// Reached when none of J, H or E is present; only B is read, and a missing B gives an
			// empty tokenB2 rather than null.
			if (rsp.getParameter("B") != null) {
				tokenB2 = rsp.getParameter("B");
			} else {
				tokenB2 = "";
			}
			tokenB3 = "";
			tokenB4 = "";
			approved = "";
		}
		error = rsp.error;
	}
}
