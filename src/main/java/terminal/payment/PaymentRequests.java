package terminal.payment;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import app.bean.DccOption;
import app.bean.DeviceInfoActivity;
import app.bean.TransactionBean;
import app.terminal.ConnectionType;
import app.terminal.PaymentManager;

/**
 * Requests to the payment gateway. Each one is the form field
 * {@code xml=<mpgs><action>ACTION</action><data>...</data></mpgs>} (the xml URL-encoded), posted
 * to {@code /mpgsWeb/paymentRequestMAction.action}. Actions: SALE, CHECKIN (deferred payment),
 * TIP, CHECKOUT (DCC currency chosen), SODEXO_CHECKIN, SODEXO_PAYMENT, REVERSE, EMAIL,
 * CARD_VALIDATION, SIGNATURE.
 */
public class PaymentRequests {

    /** Device data sent with every sale; its trade mark is the brand of the reader in use. */
    public static DeviceInfoActivity deviceConfig;

    public PaymentRequests(Context context) {
        if (PaymentManager.paymentConfig != null) {
            deviceConfig = PaymentManager.paymentConfig;
        }
    }

    // ------------------------------------------------------------------ sales

    /** Chip sale with origin company (ticket) data. */
    public String chipSaleRequest(TransactionBean tx, ConnectionType device, DccOption dcc) {
        return request("SALE", sale(tx, device, dcc, "chip") + ticket(tx));
    }

    public String chipPaymentRequest(TransactionBean tx, ConnectionType device, DccOption dcc, String extra) {
        return request("SALE", sale(tx, device, dcc, "chip") + field("extra", extra));
    }

    public String checkinChipRequest(TransactionBean tx, ConnectionType device, DccOption dcc) {
        return request("CHECKIN", sale(tx, device, dcc, "chip") + field("cc_mark", tx.getCcMark()));
    }

    public String tipChipRequest(TransactionBean tx, ConnectionType device, DccOption dcc) {
        return request("TIP", sale(tx, device, dcc, "chip") + field("tip", tx.getTip()));
    }

    public String bandPaymentRequest(TransactionBean tx, ConnectionType device, DccOption dcc, String extra) {
        return request("SALE", sale(tx, device, dcc, "band") + field("extra", extra));
    }

    /** Swiped sale with origin company (ticket) data. */
    public String cardSaleRequest(TransactionBean tx, ConnectionType device, DccOption dcc) {
        return request("SALE", sale(tx, device, dcc, "band") + ticket(tx));
    }

    public String checkinRequest(TransactionBean tx, ConnectionType device, DccOption dcc) {
        return request("CHECKIN", sale(tx, device, dcc, "band") + field("cc_mark", tx.getCcMark()));
    }

    public String tipBandRequest(TransactionBean tx, ConnectionType device, DccOption dcc) {
        return request("TIP", sale(tx, device, dcc, "band") + field("tip", tx.getTip()));
    }

    public String sodexoCheckinRequest(TransactionBean tx, ConnectionType device, DccOption dcc) {
        return request("SODEXO_CHECKIN", sale(tx, device, dcc, tx.isChip() ? "chip" : "band"));
    }

    public String sodexoPaymentRequest(TransactionBean tx, ConnectionType device, DccOption dcc) {
        return request("SODEXO_PAYMENT", sale(tx, device, dcc, tx.isChip() ? "chip" : "band"));
    }

    /** Swiped sale in the currency chosen from the DCC options. */
    public String checkoutRequest(String amount, String cardHolder, String pan, String expDate, String posId, String ksn,
                                  String track2, String secret, DeviceInfoActivity device, ConnectionType reader, DccOption dcc) {
        TransactionBean tx = PaymentManager.transaction;
        String data = credentials(tx)
                + field("amount", amount)
                + field("cc_name", cardHolder)
                + field("cc_number", pan)
                + field("cc_exp", expDate)
                + field("pos_id", posId)
                + field("ksn", ksn)
                + field("track2", track2)
                + field("secret", secret)
                + field("reader", reader == null ? null : reader.name())
                + field("device_model", device == null ? null : device.getModel())
                + dcc(dcc);
        return request("CHECKOUT", data);
    }

    // ------------------------------------------------------------------ other operations

    public String reverseRequest(String orderId, String reference, String cashier, String terminalId, String amount,
                                 String auth, String folio) {
        TransactionBean tx = PaymentManager.transaction;
        return request("REVERSE", credentials(tx)
                + field("order_number", orderId)
                + field("reference", reference)
                + field("cashier", cashier)
                + field("terminal", terminalId)
                + field("amount", amount)
                + field("auth", auth)
                + field("foliocpagos", folio));
    }

    public String emailRequest(String email, String amount, String reference, String orderNumber, String terminalId,
                               String merchant, String brand, String sodexoFlag) {
        TransactionBean tx = PaymentManager.transaction;
        return request("EMAIL", credentials(tx)
                + field("email", email)
                + field("amount", amount)
                + field("foliocpagos", reference)
                + field("order_number", orderNumber)
                + field("terminal", terminalId)
                + field("merchant", merchant)
                + field("brand", brand)
                + field("type", sodexoFlag));
    }

    public String deviceInfoRequest(String cardNumber, String track2, String serialNumber, String deviceInfo, String sodexoFlag) {
        TransactionBean tx = PaymentManager.transaction;
        return request("CARD_VALIDATION", credentials(tx)
                + field("cc_number", cardNumber)
                + field("track2", track2)
                + field("serial", serialNumber)
                + field("device", deviceInfo)
                + field("type", sodexoFlag));
    }

    /** Signature (hex of the captured image) of the sale with this folio. */
    public String signatureRequest(String folio, String signature) {
        TransactionBean tx = PaymentManager.transaction;
        return request("SIGNATURE", credentials(tx)
                + field("foliocpagos", folio)
                + field("signature", signature));
    }

    /**
     * Receipt text: folio, authorization, amount, card, reference and date, one per line. A
     * loyalty (rewards, Sodexo) receipt has only the folio.
     */
    public String buildReceiptText(String folio, String auth, double amount, String cardNumber, String reference,
                                   String date, boolean loyalty) {
        StringBuilder text = new StringBuilder();
        text.append("Folio: ").append(nullToEmpty(folio)).append('\n');
        if (loyalty) {
            return text.toString();
        }
        DecimalFormat money = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        text.append("Autorizacion: ").append(nullToEmpty(auth)).append('\n');
        text.append("Importe: $").append(money.format(amount)).append('\n');
        text.append("Tarjeta: ").append(nullToEmpty(cardNumber)).append('\n');
        text.append("Referencia: ").append(nullToEmpty(reference)).append('\n');
        text.append("Fecha: ").append(nullToEmpty(date)).append('\n');
        return text.toString();
    }

    // ------------------------------------------------------------------ parts

    private String sale(TransactionBean tx, ConnectionType device, DccOption dcc, String entry) {
        return credentials(tx)
                + field("amount", tx.getAmount())
                + field("reference", tx.getReference())
                + field("order_number", tx.getOrderNumber())
                + field("cashier", tx.getUserTrx())
                + field("merchant", tx.getMerchant())
                + field("currency", tx.getCurrencyT())
                + field("country", tx.getCounty())
                + field("operation", tx.getTpOperation())
                + field("client_name", tx.getClientName())
                + field("client_mail", tx.getClientMail())
                + field("entry", entry)
                + field("pos_entry_mode", tx.getPostEntrymode1())
                + field("fallback", tx.getFallbackIndicator())
                + field("contactless", String.valueOf(tx.isContactless()))
                + field("track", tx.getTracks())
                + field("tlv", tx.getTags())
                + field("cc_name", tx.getCardHolder())
                + field("cc_number", tx.getCardNumber())
                + field("cc_expmonth", tx.getExpirationMonth())
                + field("cc_expyear", tx.getExpirationYear())
                + field("cvv", tx.getCvv())
                + field("ksn", tx.getKsn())
                + field("reader", tx.getChipname())
                + field("reader_type", device == null ? null : device.name())
                + field("brand", tx.getCardBrand())
                + field("serial", tx.getSerialNumber())
                + field("app", tx.getAppName())
                + dcc(dcc);
    }

    private String credentials(TransactionBean tx) {
        if (tx == null) {
            return "";
        }
        return field("user", tx.getUser())
                + field("pwd", tx.getPassword())
                + field("id_company", tx.getCompany())
                + field("id_branch", tx.getBranchT());
    }

    private String ticket(TransactionBean tx) {
        return field("ticket", tx.getTicket())
                + field("depart_date", tx.getDepartDate())
                + field("return_date", tx.getReturnDate())
                + field("origin_company", tx.getOriginCompany());
    }

    private String dcc(DccOption dcc) {
        if (dcc == null) {
            return "";
        }
        return field("dcc_merchant", dcc.getMerchant())
                + field("dcc_amount", dcc.getAmount())
                + field("dcc_currency", dcc.getCurrency());
    }

    private static String field(String tag, String value) {
        if (value == null) {
            return "";
        }
        return "<" + tag + ">" + escape(value) + "</" + tag + ">";
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    private static String request(String action, String data) {
        String xml = "<mpgs><action>" + action + "</action><data>" + data + "</data></mpgs>";
        try {
            return "xml=" + URLEncoder.encode(xml, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "xml=" + xml;
        }
    }
}
