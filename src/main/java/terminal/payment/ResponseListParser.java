package terminal.payment;

import java.util.ArrayList;

import app.bean.MerchantBean;
import log.Logger;

/**
 * Reads the affiliations (merchants) that the gateway lists in its answers. Each one is an
 * {@code <item>} with merchant, name, currency, cd_currency, st_msc and afiliacion.
 */
public class ResponseListParser {

    private final Logger xml = new Logger();

    /** Affiliations of a whole answer. */
    public ArrayList parseList(String response) {
        return parseItems(response);
    }

    /** Affiliations inside an xml fragment; empty when there are none or response is null. */
    public ArrayList<MerchantBean> parseItems(String response) {
        ArrayList<MerchantBean> merchants = new ArrayList<>();
        if (response == null) {
            return merchants;
        }
        int from = 0;
        while (true) {
            int start = response.indexOf("<item>", from);
            if (start < 0) {
                break;
            }
            int end = response.indexOf("</item>", start);
            if (end < 0) {
                break;
            }
            String item = response.substring(start, end + "</item>".length());
            MerchantBean bean = new MerchantBean();
            bean.setMerchantNumber(xml.getValue("merchant", item));
            bean.setMerchantName(xml.getValue("name", item));
            bean.setCurrency(xml.getValue("currency", item));
            bean.setCdCurrency(xml.getValue("cd_currency", item));
            bean.setStMsc(xml.getValue("st_msc", item));
            bean.setAffiliationNumber(xml.getValue("afiliacion", item));
            merchants.add(bean);
            from = end + "</item>".length();
        }
        return merchants;
    }
}
