/*
 * Maps a card-transaction reply onto named string fields using one of four layouts, chosen by
 * which tag is present, and keeps the response's error. Every field starts as an empty string, so
 * fields the chosen layout does not assign stay empty rather than null.
 */
package mit.protocol;

public class CardTransactionResponse {

	public String posEntryMode = "";
	public String tags = "";
	public String pinFlag = "";
	public String encriptedTracks = "";
	public String cardHolderName = "";
	public String arqc = "";
	public String aid = "";
	public String appLabel = "";
	public String maskedPAN = "";
	public String expirationDate = "";
	public String tokenB2 = "";
	public String tokenB3 = "";
	public String tokenB4 = "";
	public String approved = "";
	public String reserved = "";
	public String band = "";
	public String fallBack = "";

	public ErrorInfo error;

	public CardTransactionResponse(ProtocolResponse rsp) {

		// The field layout depends on which fields the response carries
		if (rsp.getParameter("L") != null) {
			// The checks run from the highest tag down, so a reply carrying L uses this
			// twelve-field layout even if it also has J or H; B to D are tokens and L is the
			// expiration date.
			posEntryMode = rsp.getParameter("A");
			tokenB2 = rsp.getParameter("B");
			tokenB3 = rsp.getParameter("C");
			tokenB4 = rsp.getParameter("D");
			pinFlag = rsp.getParameter("E");
			encriptedTracks = rsp.getParameter("F");
			cardHolderName = rsp.getParameter("G");
			arqc = rsp.getParameter("H");
			aid = rsp.getParameter("I");
			appLabel = rsp.getParameter("J");
			maskedPAN = rsp.getParameter("K");
			expirationDate = rsp.getParameter("L");
		}
		else if (rsp.getParameter("J") != null) {
			// Ten-field layout: B holds the tags instead of tokens, and J is the expiration date.
			posEntryMode = rsp.getParameter("A");
			tags = rsp.getParameter("B");
			pinFlag = rsp.getParameter("C");
			encriptedTracks = rsp.getParameter("D");
			cardHolderName = rsp.getParameter("E");
			arqc = rsp.getParameter("F");
			aid = rsp.getParameter("G");
			appLabel = rsp.getParameter("H");
			maskedPAN = rsp.getParameter("I");
			expirationDate = rsp.getParameter("J");
		}
		else if (rsp.getParameter("H") != null) {
			// Eight-field layout where C to E fill reserved, band and fallBack, and H, the last
			// tag, is the cardholder name.
			posEntryMode = rsp.getParameter("A");
			encriptedTracks = rsp.getParameter("B");
			reserved = rsp.getParameter("C");
			band = rsp.getParameter("D");
			fallBack = rsp.getParameter("E");
			maskedPAN = rsp.getParameter("F");
			expirationDate = rsp.getParameter("G");
			cardHolderName = rsp.getParameter("H");
		} else if (rsp.getParameter("B") != null) {
			// Only B is read, as the approval value; every other field keeps its empty default,
			// and with none of L, J, H or B present all fields stay empty.
			approved = rsp.getParameter("B");
		}

		error = rsp.error;
	}

	@Override
	public String toString() {
		// Labelled MITCommand71 rather than with the class name; every field is listed, error
		// first.
		return "MITCommand71 [error=" + error + ", posEntryMode=" + posEntryMode + ", tags=" + tags + ", pinFlag="
				        + pinFlag + ", encriptedTracks=" + encriptedTracks + ", cardHolderName=" + cardHolderName
				        + ", arqc=" + arqc + ", aid=" + aid + ", appLabel=" + appLabel + ", maskedPAN=" + maskedPAN
				        + ", expirationDate=" + expirationDate + ", tokenB2=" + tokenB2 + ", tokenB3=" + tokenB3
				        + ", tokenB4=" + tokenB4 + ", approved=" + approved + ", reserved=" + reserved + ", band="
				        + band + ", fallBack=" + fallBack + "]";
	}
}
