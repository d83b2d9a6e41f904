/*
 * Parses one raw reply string into a command type, a numeric command code, a tag-to-value map and
 * an optional error. The constructor reads fixed positions, splits the payload between index 7 and
 * the first character with code 3 into tagged fields, then derives the error from the type and
 * fields. The reply classes in this package read the map through getParameter and copy the error.
 */
package mit.protocol;

import app.bank.BankCatalog;

import java.util.HashMap;

import log.Logger;

public class ProtocolResponse {

	private final String ERROR_TAG = "E";
	public String commandType;
	public int commandCode;
	public ErrorInfo error;
	public HashMap parameters;

	public ProtocolResponse(String response) {
		Logger.debug("MITProtocolResponse length " + response.length());
		// The character at index 4 is the command type; "E" marks an error reply in the check
		// below.
		commandType = new StringBuilder(String.valueOf(response.charAt(4))).toString();
		try {
			// Characters 5 and 6 form the command code, e.g. "71" gives 71 and "05" gives 5; a
			// pair that does not parse leaves it 0.
			commandCode = Integer.parseInt(response.substring(5, 7));

		} catch (Exception err) {
			commandCode = 0;
		}
		// The payload must contain a character with code 3 at or after index 7, or substring
		// throws.
		parseFields(response.substring(7, response.indexOf(3)));
		// An "E"-type reply gets an error with the code as text and field A as message; otherwise
		// a reply with E but no A gets "E: " plus E's value; else error is null, e.g. a non-"E"
		// type with code 5 and fields {E:"12"} gives code "5" and message "E: 12".
		error = commandType.equals(ERROR_TAG) ? new ErrorInfo(new StringBuilder().append(commandCode).toString(), getParameter("A"))
				: (parameters.get("E") != null && parameters.get("A") == null) ? new ErrorInfo(new StringBuilder()
						        .append(commandCode).toString(), "E: "+(String) parameters.get("E"))
						        : null;

	}

	/**
	 * Splits the payload on the field separator (0x1C); the first character of each field is its tag.
	 */
	private void parseFields(String data) {
		Logger.debug("parseResponse length " + data.length());
		try {
			parameters = new HashMap();
			// Splits on character 28, e.g. payload "A12", char 28, "Bxy" gives A to "12" and B to
			// "xy"; a later field with the same tag replaces the earlier value.
			String fields[] = data.split(String.valueOf((char) 28));
			String field;
			String tag;
			String value;
			for (int i = 0; i < fields.length; i++) {
				field = fields[i];
				// An empty field makes charAt throw; the catch keeps the fields parsed so far and
				// drops the rest, so an empty payload yields an empty map.
				tag = String.valueOf(field.charAt(0));
				value = field.substring(1);
				parameters.put(tag, value);
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	public String getParameter(String fieldCode) {
		Logger.debug("getParameter " + fieldCode);
		// Returns null for a tag the reply did not carry.
		return (String) parameters.get(fieldCode);
	}

	@Override
	public String toString() {
		Logger.debug("toString");
		String out = "{ commandType:" + commandType + ", commandCode:" + commandCode + ", { ";

		// Lists only tags from BankCatalog.BANK_CODES that are present, in that array's order; an
		// entry is followed by a comma only when the next code is also present, otherwise by a
		// space.
		for (int i = 0; i < BankCatalog.BANK_CODES.length; i++) {
			if (parameters.get(BankCatalog.BANK_CODES[i]) != null) {
				out = (new StringBuilder())
						.append(out)
						.append(BankCatalog.BANK_CODES[i])
						.append(":")
						.append((String) parameters
						        .get(BankCatalog.BANK_CODES[i])).toString();

				out = (new StringBuilder(String.valueOf(out))).append(
				        ((i + 1) < BankCatalog.BANK_CODES.length)
				                && parameters.get(BankCatalog.BANK_CODES[i + 1]) != null ? "," : " ").toString();

			}
		}

		out = (new StringBuilder(String.valueOf(out))).append("} }").toString();
		return out;
	}
}
