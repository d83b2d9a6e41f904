// Stand-in for the card-payment gateway (XML over HTTP at /mpgsWeb/paymentRequestMAction.action),
// which can't be had here. It reads the <mpgs><action>..</action><data>..</data></mpgs> requests
// that terminal.payment.PaymentRequests builds, checks the terminal's credentials and affiliation,
// reads the card from the track or the chip's TLV, and approves or declines against the card data
// seeded in stubs/backend/data.json ("gateway"), answering in the tags that app.bean.* read.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Gateway {

    private final JsonObject seed;
    /** Every sale the gateway answered with a folio (approved card sales, Sodexo, rewards). */
    final JsonArray sales = new JsonArray();
    private int nextFolio = 90001;

    Gateway(JsonObject seed) {
        this.seed = seed;
    }

    /** The answer to one posted "xml" form field. */
    synchronized String answer(String xml) {
        if (xml == null) return error("E000", "Solicitud vacia");
        if (xml.trim().equals("STATUS")) return "OK";
        String action = value("action", xml);
        String data = raw("data", xml);
        switch (action) {
            case "SALE":
            case "CHECKIN":
            case "TIP":
            case "CHECKOUT":
                return sale(action, data);
            case "REVERSE":
                return reverse(data);
            case "EMAIL":
                return email(data);
            case "CARD_VALIDATION":
                return validate(data);
            case "SIGNATURE":
                return signature(data);
            default:
                return error("E002", "Operacion no soportada");
        }
    }

    // ------------------------------------------------------------------ operations

    private String sale(String action, String data) {
        JsonObject company = company(data);
        if (company == null) return error("E101", "Usuario o contrasena invalidos");
        String merchantId = value("merchant", data);
        if (merchantId.isEmpty()) return lookup(company, data);
        double amount = number(value("amount", data));
        if ("TIP".equals(action)) amount += number(value("tip", data));
        JsonObject card = card(data);
        if ("MIT_CONSULTA".equalsIgnoreCase(merchantId)) return query(company, card, amount);
        JsonObject merchant = merchant(company, merchantId);
        if (merchant == null) return error("E102", "Afiliacion no valida para el comercio");
        if (amount <= 0 || amount > merchant.get("limite").getAsDouble()) {
            return error("E103", "Monto fuera del rango permitido");
        }
        String dccMerchant = value("dcc_merchant", data);
        if (!dccMerchant.isEmpty()) {
            merchant = merchant(company, dccMerchant);
            if (merchant == null || !merchant.has("dcc") && !"1".equals(text(merchant, "st_msc"))) {
                return error("E102", "Afiliacion no valida para el comercio");
            }
        }
        if ("CHECKIN".equals(action)) {
            String plan = value("cc_mark", data);
            if (!(("," + text(merchant, "plazos") + ",").contains("," + plan + ","))
                    || amount < merchant.get("minimo").getAsDouble()) {
                return error("E104", "Plazo no disponible para el monto");
            }
        }
        String refusal = refusal(card);
        if (refusal != null) return denied(data, refusal);
        String cardCurrency = text(card, "moneda");
        double charge = amount;
        if (!dccMerchant.isEmpty() && merchant.has("dcc")) {
            // The card's currency was chosen: the sale is charged in it.
            charge = number(value("dcc_amount", data));
        } else if (!dccMerchant.isEmpty() && !cardCurrency.equals(text(merchant, "currency"))) {
            // Pesos were chosen: the issuer charges the card at the exchange rate, without the markup.
            charge = round(amount / seed.getAsJsonObject("rates").get(cardCurrency).getAsDouble());
        } else if (!cardCurrency.equals(text(merchant, "currency"))) {
            JsonObject dcc = dccMerchant(company, cardCurrency);
            if (dcc == null) return denied(data, "57|Transaccion no permitida a la tarjeta");
            return dccOffer(company, dcc, amount, cardCurrency);
        }
        double available = card.get("disponible").getAsDouble();
        if (charge > available) return denied(data, "51|Fondos insuficientes");
        card.addProperty("disponible", round(available - charge));
        JsonObject sale = record(company, merchant, card, data, amount, charge, action);
        return approved(company, merchant, sale);
    }

    /** A lookup without affiliation: the sale of a known reference, else the affiliations. */
    private String lookup(JsonObject company, String data) {
        String reference = value("reference", data);
        for (JsonElement e : sales) {
            JsonObject sale = e.getAsJsonObject();
            if (!reference.isEmpty() && text(sale, "reference").equals(reference)
                    && text(sale, "compania").equals(text(company, "compania"))) {
                String state = sale.get("reversed").getAsBoolean() ? "Cancelada" : "Pagada";
                return "<consulta_ref><mensaje>" + state + " folio " + text(sale, "foliocpagos") + " por $"
                        + money(sale.get("amount").getAsDouble()) + "</mensaje><comision>0.00</comision><merchant>"
                        + text(sale, "merchant") + "</merchant><id_company>" + text(company, "compania")
                        + "</id_company><id_branch>" + text(company, "sucursal") + "</id_branch><user>"
                        + text(sale, "cashier") + "</user></consulta_ref>";
            }
        }
        StringBuilder list = new StringBuilder("<merchants>");
        for (JsonElement e : company.getAsJsonArray("merchants")) list.append(item(e.getAsJsonObject()));
        return list.append("</merchants>").toString();
    }

    /**
     * The card's options before the sale: Sodexo vouchers pay from their balance, a card with
     * reward points pays with them when they cover the amount; any other card gets the company's
     * cash affiliations and the instalment plans the amount reaches.
     */
    private String query(JsonObject company, JsonObject card, double amount) {
        String refusal = refusal(card);
        if ("sodexo".equals(text(card, "marca"))) {
            if (refusal != null) return sodexo("0", refusal.split("\\|")[0], refusal.split("\\|")[1], "", card);
            double balance = card.get("disponible").getAsDouble();
            if (amount <= 0 || amount > balance) return sodexo("0", "51", "Saldo insuficiente", "", card);
            card.addProperty("disponible", round(balance - amount));
            return sodexo("1", "", "", folio(company, card, amount, "SODEXO"), card);
        }
        if (card != null && card.has("puntos")) {
            if (refusal != null) return reward("0", refusal.split("\\|")[0], refusal.split("\\|")[1], "", card);
            double points = card.get("puntos").getAsDouble();
            if (amount <= 0 || amount > points) return reward("0", "51", "Puntos insuficientes", "", card);
            card.addProperty("puntos", round(points - amount));
            return reward("2", "", "", folio(company, card, amount, "PUNTOS"), card);
        }
        StringBuilder contado = new StringBuilder();
        StringBuilder msi = new StringBuilder();
        for (JsonElement e : company.getAsJsonArray("merchants")) {
            JsonObject m = e.getAsJsonObject();
            if (m.has("dcc")) continue;
            if ("1".equals(text(m, "st_msc"))) contado.append(item(m));
            else if (m.has("plazos") && amount >= m.get("minimo").getAsDouble()) msi.append(item(m));
        }
        return "<respuesta>1</respuesta><contado>" + contado + "</contado><msi>" + msi + "</msi><plazosmci>"
                + text(company, "plazosmci") + "</plazosmci>";
    }

    /** Undoes an approved sale of the company whose amount and authorization match. */
    private String reverse(String data) {
        JsonObject company = company(data);
        if (company == null) return error("E101", "Usuario o contrasena invalidos");
        JsonObject sale = sale(company, value("foliocpagos", data));
        if (sale == null || sale.get("reversed").getAsBoolean()
                || !text(sale, "auth").equals(value("auth", data))
                || Math.abs(sale.get("amount").getAsDouble() - number(value("amount", data))) > 0.001) {
            return error("E201", "No existe una venta que reversar con esos datos");
        }
        sale.addProperty("reversed", true);
        JsonObject card = cardByPan(text(sale, "pan"));
        card.addProperty("disponible", round(card.get("disponible").getAsDouble() + sale.get("charged").getAsDouble()));
        return "OK";
    }

    private String email(String data) {
        JsonObject company = company(data);
        if (company == null) return error("E101", "Usuario o contrasena invalidos");
        JsonObject sale = sale(company, value("foliocpagos", data));
        String address = value("email", data);
        if (sale == null) return error("E301", "No existe la transaccion");
        if (!address.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")) return error("E302", "Correo invalido");
        JsonArray sent = sale.has("emails") ? sale.getAsJsonArray("emails") : new JsonArray();
        sent.add(address);
        sale.add("emails", sent);
        return "<response>true</response><foliocpagos>" + text(sale, "foliocpagos") + "</foliocpagos>";
    }

    private String validate(String data) {
        JsonObject card = card(data);
        String refusal = refusal(card);
        if (refusal != null) {
            return "<response>false</response><cd_error>" + refusal.split("\\|")[0] + "</cd_error><nb_error>"
                    + refusal.split("\\|")[1] + "</nb_error>";
        }
        return "<response>true</response>";
    }

    /** The customer's signature of an approved sale, once. */
    private String signature(String data) {
        String folio = value("foliocpagos", data);
        String signature = value("signature", data);
        JsonObject sale = null;
        for (JsonElement e : sales) {
            if (text(e.getAsJsonObject(), "foliocpagos").equals(folio)) sale = e.getAsJsonObject();
        }
        if (sale == null || sale.get("reversed").getAsBoolean()) return error("E401", "No existe la transaccion");
        if (!signature.matches("[0-9A-Fa-f]+")) return error("E402", "Firma invalida");
        if (sale.has("signature")) return error("E403", "La transaccion ya fue firmada");
        sale.addProperty("signature", signature);
        return "<response>true</response><foliocpagos>" + folio + "</foliocpagos>";
    }

    // ------------------------------------------------------------------ answers

    private String approved(JsonObject company, JsonObject merchant, JsonObject sale) {
        Date now = new Date();
        double amount = sale.get("amount").getAsDouble();
        boolean qps = amount <= seed.get("qpsLimit").getAsDouble();
        return "<CENTEROFPAYMENTS><reference>" + text(sale, "reference") + "</reference><response>approved</response>"
                + "<foliocpagos>" + text(sale, "foliocpagos") + "</foliocpagos><auth>" + text(sale, "auth") + "</auth>"
                + "<cd_response>00</cd_response><cd_error></cd_error><nb_error></nb_error>"
                + "<time>" + new SimpleDateFormat("HH:mm:ss", Locale.US).format(now) + "</time>"
                + "<date>" + new SimpleDateFormat("dd/MM/yy", Locale.US).format(now) + "</date>"
                + "<nb_company>" + text(company, "nombre") + "</nb_company><nb_merchant>" + text(merchant, "name")
                + "</nb_merchant><nb_street>" + text(company, "calle") + "</nb_street>"
                + "<cc_type>" + text(sale, "type") + "</cc_type><tp_operation>VENTA</tp_operation>"
                + "<cc_name>" + text(sale, "name") + "</cc_name><cc_number>" + text(sale, "masked") + "</cc_number>"
                + "<cc_expmonth>" + text(sale, "expiry").substring(2) + "</cc_expmonth><cc_expyear>"
                + text(sale, "expiry").substring(0, 2) + "</cc_expyear>"
                + "<amount>" + money(amount) + "</amount><cc_bank>" + text(sale, "bank") + "</cc_bank>"
                + "<cc_mark>" + text(sale, "brand") + "</cc_mark><nb_warning></nb_warning><agency></agency>"
                + "<st_voucher>1</st_voucher><st_qps>" + (qps ? "1" : "0") + "</st_qps></CENTEROFPAYMENTS>";
    }

    private String denied(String data, String refusal) {
        String[] parts = refusal.split("\\|");
        return "<CENTEROFPAYMENTS><reference>" + value("reference", data) + "</reference><response>denied</response>"
                + "<foliocpagos></foliocpagos><auth></auth><cd_response>" + parts[0] + "</cd_response><cd_error>"
                + parts[0] + "</cd_error><friendly_response>" + parts[1] + "</friendly_response>"
                + "<amount>" + value("amount", data) + "</amount><nb_warning></nb_warning><agency></agency></CENTEROFPAYMENTS>";
    }

    private String dccOffer(JsonObject company, JsonObject dcc, double amount, String currency) {
        double rate = seed.getAsJsonObject("rates").get(currency).getAsDouble();
        double markup = seed.get("markup").getAsDouble();
        double foreign = round(amount / rate * (1 + markup / 100));
        String local = "";
        for (JsonElement e : company.getAsJsonArray("merchants")) {
            if ("1".equals(text(e.getAsJsonObject(), "st_msc"))) local = text(e.getAsJsonObject(), "merchant");
        }
        return "<response>dcc</response><merchant_mxn>" + local + "</merchant_mxn><merchant_dcc>" + text(dcc, "merchant")
                + "</merchant_dcc><amount_dcc>" + money(foreign) + "</amount_dcc><currency_dcc>" + currency
                + "</currency_dcc><exchange_rate>" + rate + "</exchange_rate><markup>" + markup + "</markup>";
    }

    private String sodexo(String status, String code, String message, String folio, JsonObject card) {
        return "<SDXRESPONSE><cd_status>" + status + "</cd_status><cd_error>" + code + "</cd_error><nb_error>" + message
                + "</nb_error><foliocpagos>" + folio + "</foliocpagos><saldo>"
                + (card == null ? "" : money(card.get("disponible").getAsDouble())) + "</saldo></SDXRESPONSE>";
    }

    private String reward(String status, String code, String message, String folio, JsonObject card) {
        return "<RESPUESTARECOMP><cd_status>" + status + "</cd_status><nb_status>" + ("2".equals(status) ? "Pagado con puntos" : "")
                + "</nb_status><cd_error>" + code + "</cd_error><nb_error>" + message + "</nb_error><saldo>"
                + money(card.get("puntos").getAsDouble()) + "</saldo><foliocpagos>" + folio + "</foliocpagos>"
                + "<voucher></voucher></RESPUESTARECOMP>";
    }

    private static String error(String code, String message) {
        return "<CENTEROFPAYMENTS><response>error</response><cd_error>" + code + "</cd_error><nb_error>" + message
                + "</nb_error><nb_warning></nb_warning><agency></agency></CENTEROFPAYMENTS>";
    }

    private static String item(JsonObject m) {
        return "<item><merchant>" + text(m, "merchant") + "</merchant><name>" + text(m, "name") + "</name><currency>"
                + text(m, "currency") + "</currency><cd_currency>" + text(m, "cd_currency") + "</cd_currency><st_msc>"
                + text(m, "st_msc") + "</st_msc><afiliacion>" + text(m, "afiliacion") + "</afiliacion></item>";
    }

    // ------------------------------------------------------------------ state

    private JsonObject record(JsonObject company, JsonObject merchant, JsonObject card, String data, double amount,
                              double charged, String action) {
        JsonObject sale = new JsonObject();
        String folio = String.valueOf(nextFolio++);
        sale.addProperty("foliocpagos", folio);
        sale.addProperty("auth", String.format(Locale.US, "%06d", Math.abs((folio + text(card, "pan")).hashCode()) % 1000000));
        sale.addProperty("compania", text(company, "compania"));
        sale.addProperty("merchant", text(merchant, "merchant"));
        sale.addProperty("operation", action);
        sale.addProperty("reference", value("reference", data));
        sale.addProperty("cashier", value("cashier", data));
        sale.addProperty("amount", amount);
        sale.addProperty("charged", charged);
        sale.addProperty("currency", text(merchant, "currency"));
        sale.addProperty("entry", value("entry", data));
        sale.addProperty("pan", text(card, "pan"));
        String pan = text(card, "pan");
        sale.addProperty("masked", "*".repeat(pan.length() - 4) + pan.substring(pan.length() - 4));
        sale.addProperty("name", text(card, "nombre"));
        sale.addProperty("expiry", text(card, "vence"));
        sale.addProperty("brand", text(card, "marca"));
        sale.addProperty("type", text(card, "tipo"));
        sale.addProperty("bank", text(card, "banco"));
        sale.addProperty("reversed", false);
        sales.add(sale);
        return sale;
    }

    /** Folio of a sale paid from a voucher or points balance. */
    private String folio(JsonObject company, JsonObject card, double amount, String operation) {
        JsonObject sale = new JsonObject();
        String folio = String.valueOf(nextFolio++);
        sale.addProperty("foliocpagos", folio);
        sale.addProperty("compania", text(company, "compania"));
        sale.addProperty("operation", operation);
        sale.addProperty("amount", amount);
        sale.addProperty("charged", amount);
        sale.addProperty("pan", text(card, "pan"));
        sale.addProperty("reversed", false);
        sales.add(sale);
        return folio;
    }

    private JsonObject sale(JsonObject company, String folio) {
        for (JsonElement e : sales) {
            JsonObject s = e.getAsJsonObject();
            if (text(s, "foliocpagos").equals(folio) && text(s, "compania").equals(text(company, "compania"))) return s;
        }
        return null;
    }

    /** The company whose user, password, company and branch the request carries. */
    private JsonObject company(String data) {
        for (JsonElement e : seed.getAsJsonArray("companies")) {
            JsonObject c = e.getAsJsonObject();
            if (text(c, "usuario").equals(value("user", data)) && text(c, "clave").equals(value("pwd", data))
                    && text(c, "compania").equals(value("id_company", data))
                    && text(c, "sucursal").equals(value("id_branch", data))) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject merchant(JsonObject company, String id) {
        for (JsonElement e : company.getAsJsonArray("merchants")) {
            if (text(e.getAsJsonObject(), "merchant").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject dccMerchant(JsonObject company, String currency) {
        for (JsonElement e : company.getAsJsonArray("merchants")) {
            JsonObject m = e.getAsJsonObject();
            if (m.has("dcc") && text(m, "currency").equals(currency)) return m;
        }
        return null;
    }

    /**
     * "code|message" of why the issuer refuses the card (unreadable, failed check digit, unknown,
     * blocked, expired), or null when it may be charged.
     */
    private static String refusal(JsonObject card) {
        if (card == null) return "14|Tarjeta invalida";
        if (card.has("invalida")) return "14|" + text(card, "invalida");
        if (!"activa".equals(text(card, "estado"))) return "05|Tarjeta bloqueada";
        String expiry = text(card, "vence");
        String now = new SimpleDateFormat("yyMM", Locale.US).format(new Date());
        if (expiry.length() != 4 || expiry.compareTo(now) < 0) return "54|Tarjeta vencida";
        return null;
    }

    /**
     * The issuer's card for the number the request carries: from the chip's TLV (tags 5A, 57),
     * the track, or the typed number. Numbers that fail the check digit or that no issuer knows
     * come back as a card marked invalid; null when there is no number at all.
     */
    private JsonObject card(String data) {
        String pan = null;
        String tlv = value("tlv", data);
        if (!tlv.isEmpty() && !tlv.startsWith("**")) {
            String p = tlvValue(tlv, "5A");
            if (p == null) {
                String t2 = tlvValue(tlv, "57");
                if (t2 != null) p = t2.split("[Dd=]")[0];
            }
            if (p != null) pan = p.replaceAll("[Ff]+$", "");
        }
        if (pan == null) {
            Matcher m = Pattern.compile("(\\d{13,19})[=^]").matcher(value("track", data) + value("track2", data));
            if (m.find()) pan = m.group(1);
        }
        if (pan == null && value("cc_number", data).matches("\\d{13,19}")) pan = value("cc_number", data);
        if (pan == null) return null;
        JsonObject invalid = new JsonObject();
        invalid.addProperty("pan", pan);
        if (!luhn(pan)) {
            invalid.addProperty("invalida", "Numero de tarjeta invalido");
            return invalid;
        }
        JsonObject card = cardByPan(pan);
        if (card == null) invalid.addProperty("invalida", "Tarjeta no reconocida por el emisor");
        return card == null ? invalid : card;
    }

    private JsonObject cardByPan(String pan) {
        for (JsonElement e : seed.getAsJsonArray("cards")) {
            if (text(e.getAsJsonObject(), "pan").equals(pan)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Value (hex) of a BER-TLV tag at the top level of hex, or null. */
    static String tlvValue(String hex, String wanted) {
        int i = 0;
        try {
            while (i + 4 <= hex.length()) {
                String tag = hex.substring(i, i + 2);
                i += 2;
                if ((Integer.parseInt(tag, 16) & 0x1F) == 0x1F) {
                    tag += hex.substring(i, i + 2);
                    i += 2;
                }
                int length = Integer.parseInt(hex.substring(i, i + 2), 16);
                i += 2;
                if (length > 0x80) {
                    int bytes = length - 0x80;
                    length = Integer.parseInt(hex.substring(i, i + 2 * bytes), 16);
                    i += 2 * bytes;
                }
                String v = hex.substring(i, i + 2 * length);
                i += 2 * length;
                if (tag.equalsIgnoreCase(wanted)) return v;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    static boolean luhn(String pan) {
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int d = pan.charAt(pan.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    // ------------------------------------------------------------------ xml

    /** Unescaped text of the first <tag> in xml; "" when absent. */
    static String value(String tag, String xml) {
        return raw(tag, xml).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /** Content of the first <tag> in xml as written; "" when absent. */
    private static String raw(String tag, String xml) {
        if (xml == null) return "";
        int start = xml.indexOf("<" + tag + ">");
        if (start < 0) return "";
        start += tag.length() + 2;
        int end = xml.indexOf("</" + tag + ">", start);
        if (end < 0) return "";
        return xml.substring(start, end);
    }

    private static String text(JsonObject o, String key) {
        return o == null ? "" : BackendServer.text(o, key);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.replace(",", "."));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
