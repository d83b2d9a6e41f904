package validation;

/**
 * Checks the data of a card sale and of an e-mailed receipt before anything is sent to the
 * gateway. Each check returns "" when the data is fine, otherwise the message for the user.
 */
public class CardValidator {

    private static final String EMAIL_PATTERN = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";

    /**
     * amount, reference, order number, cashier, terminal, company, merchant, client name, client
     * e-mail, country, currency. Client name and e-mail are optional; the e-mail, when given,
     * must be well formed.
     */
    public String validateSale(String amount, String reference, String orderNumber, String cashier, String terminalId,
                               String company, String merchant, String clientName, String clientMail, String country,
                               String currency) {
        if (isEmpty(amount)) {
            return "El monto es requerido";
        }
        double value;
        try {
            value = Double.parseDouble(amount.replace(",", "."));
        } catch (NumberFormatException e) {
            return "El monto no es válido";
        }
        if (value <= 0) {
            return "El monto debe ser mayor a cero";
        }
        if (isEmpty(reference)) {
            return "La referencia es requerida";
        }
        if (isEmpty(company) || isEmpty(terminalId)) {
            return "Faltan los datos del comercio";
        }
        if (isEmpty(merchant)) {
            return "Falta la afiliación";
        }
        if (isEmpty(currency)) {
            return "La moneda es requerida";
        }
        if (!isEmpty(clientMail) && !clientMail.trim().matches(EMAIL_PATTERN)) {
            return "El correo del cliente no es válido";
        }
        return "";
    }

    /**
     * e-mail, amount, reference, order number, terminal, merchant, brand: the address must be
     * well formed and the folio (reference) present.
     */
    public String validateEmail(String email, String amount, String reference, String orderNumber, String terminalId,
                                String merchant, String brand) {
        if (isEmpty(email) || !email.trim().matches(EMAIL_PATTERN)) {
            return "El correo no es válido";
        }
        if (isEmpty(reference)) {
            return "Falta el folio de la transacción";
        }
        return "";
    }

    private boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
