package dcc;

import app.bean.DccOption;
import log.Logger;

/**
 * Reads the two DCC options out of a gateway answer whose response is "dcc": the sale in pesos
 * with the local affiliation, and the sale in the card's currency with the DCC affiliation.
 * Tags: merchant_mxn, merchant_dcc, amount_dcc, currency_dcc, exchange_rate, markup.
 */
public class DccOptionFactory {

    /** Option in the local currency, for the amount of the sale. */
    public static DccOption buildDccOption(String response, String amount) {
        Logger xml = new Logger();
        return new DccOption(xml.getValue("merchant_mxn", response), amount, "MXN", "1", "0");
    }

    /** Option in the card's currency; its fields are null when response is null. */
    public static DccOption parseDccOption(String response) {
        Logger xml = new Logger();
        return new DccOption(xml.getValue("merchant_dcc", response), xml.getValue("amount_dcc", response),
                xml.getValue("currency_dcc", response), xml.getValue("exchange_rate", response), xml.getValue("markup", response));
    }
}
