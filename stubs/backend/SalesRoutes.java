// Routes of the Home module sales (bills, PINs, prepaid, airtime, international top-up, cash
// references): each sale needs a cashier's bearer token, a product of the startup catalogue and an
// amount its rules allow; it is charged to the store's balance and recorded with a folio. Bills and
// cash references are kept in the seed's "referencias" (product key -> reference -> amount due).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

final class SalesRoutes {

    static final int OK = 0;
    static final int BAD_SESSION = 10;
    static final int UNKNOWN_PRODUCT = 4;
    static final int UNKNOWN_REFERENCE = 8;
    static final int ALREADY_PAID = 9;
    static final int BAD_AMOUNT = 13;
    static final int SHORT_BALANCE = 51;
    /** The operation recorded with an airtime top-up. */
    static final String AIRTIME = "Recarga de tiempo aire";

    /** How a product's amount is checked and what the store is charged. */
    private enum Pricing { OPEN, PIN, PREPAID, FIXED }

    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();

    private SalesRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        SalesRoutes r = new SalesRoutes(server);
        server.routes.put("servicio/saldo", r::billBalance);
        server.routes.put("servicio", p -> r.sale(p, "Pago de servicio", Pricing.OPEN, true, "servicios", "pagosEfectivo"));
        server.routes.put("pin", p -> r.sale(p, "Venta de PIN", Pricing.PIN, false, "pines"));
        server.routes.put("prepago", p -> r.sale(p, "Venta de prepago", Pricing.PREPAID, false, "prepagos"));
        server.routes.put("tae", p -> r.sale(p, AIRTIME, Pricing.FIXED, false, "recargas"));
        server.routes.put("RecargaInternacional/DTOne/Recarga", p -> r.sale(p, "Recarga internacional", Pricing.FIXED, false, "recargasInternacionales"));
        server.routes.put("PagosEfectivo/ValidaReferencia", r::validateReference);
        server.routes.put("PagosEfectivo/PagoReferencia", p -> r.sale(p, "Pago en efectivo", Pricing.OPEN, false, "pagosEfectivo"));
    }

    // Routes

    /** The amount due on a bill (servicio/saldo, a ConsultaSaldoResponse). */
    private Object billBalance(Map<String, String> params) {
        JsonObject req = BackendServer.request(params);
        JsonObject respuesta = new JsonObject();
        JsonObject bill = bill(BackendServer.text(req, "claveProducto"), BackendServer.text(req, "referencia"));
        if (bill == null) {
            respuesta.addProperty("code", UNKNOWN_REFERENCE);
            respuesta.addProperty("message", "Referencia no encontrada");
        } else {
            respuesta.addProperty("code", OK);
            respuesta.addProperty("beneficiario", BackendServer.text(bill, "beneficiario"));
            respuesta.addProperty("cantidadApagar", bill.get("monto").getAsDouble());
            respuesta.addProperty("referencia", BackendServer.text(req, "referencia"));
            respuesta.addProperty("message", "Consulta exitosa");
        }
        JsonObject r = new JsonObject();
        r.add("respuesta", respuesta);
        return r;
    }

    /** Checks a cash reference before it is paid: its amount due (0 for an open one). */
    private Object validateReference(Map<String, String> params) {
        JsonObject req = BackendServer.request(params);
        JsonObject response = new JsonObject();
        JsonArray details = new JsonArray();
        for (JsonElement e : req.getAsJsonArray("referencia")) {
            JsonObject ref = e.getAsJsonObject();
            String clave = BackendServer.text(ref, "claveProducto");
            String reference = BackendServer.text(ref, "referencia1");
            JsonObject bill = bill(clave, reference);
            JsonObject detail;
            if (product(clave, "pagosEfectivo") == null) {
                detail = refusal(UNKNOWN_PRODUCT, "Producto no disponible");
            } else if (bill == null) {
                detail = refusal(UNKNOWN_REFERENCE, "Referencia no encontrada");
            } else if (bill.has("pagada")) {
                detail = refusal(ALREADY_PAID, "La referencia ya fue pagada");
            } else {
                detail = BackendServer.generic(OK, true, BackendServer.text(bill, "beneficiario"));
                detail.addProperty("Monto", bill.get("monto").getAsDouble());
            }
            detail.addProperty("Referencia1", reference);
            details.add(detail);
        }
        response.add("Detail", details);
        return response;
    }

    /**
     * Sells each reference of the signed request for the token's store: the product must be in one
     * of the given startup catalogue sections and the amount must fit it; the store is charged.
     * Each answer's Monto is the amount sold, or for a bill the whole charge with the fee when
     * chargedAsMonto (a bill payment's ticket shows it as the total); a cash payment sent through
     * the same route is answered as PagoReferencia answers it.
     */
    private Object sale(Map<String, String> params, String operation, Pricing pricing, boolean chargedAsMonto,
                        String... sections) {
        String[] session = server.session(params);
        JsonObject req = BackendServer.request(params);
        JsonObject store = session == null ? null : server.store(session[0]);
        JsonArray details = new JsonArray();
        for (JsonElement e : req.getAsJsonArray("referencia")) {
            details.add(store == null ? refusal(BAD_SESSION, "Sesión no válida, vuelva a identificarse")
                    : sellOne(store, session[1], e.getAsJsonObject(), operation, pricing, chargedAsMonto, sections));
        }
        LocalDateTime now = LocalDateTime.now();
        JsonObject response = new JsonObject();
        response.addProperty("Fecha", now.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        response.addProperty("Hora", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        if (store != null) {
            response.addProperty("Saldo", store.get("saldo").getAsDouble());
            response.addProperty("Credito", store.get("credito").getAsDouble());
        }
        response.add("Detail", details);
        return response;
    }

    private JsonObject sellOne(JsonObject store, String cashierId, JsonObject ref, String operation,
                               Pricing pricing, boolean chargedAsMonto, String... sections) {
        String clave = BackendServer.text(ref, "claveProducto");
        String reference = BackendServer.text(ref, "referencia1");
        JsonObject product = null;
        for (String section : sections) {
            if (product == null) product = product(clave, section);
        }
        if (product == null || !fitsProduct(product, ref)) return refusal(UNKNOWN_PRODUCT, "Producto no disponible");
        double amount;
        try {
            amount = Double.parseDouble(BackendServer.text(ref, "importe"));
        } catch (NumberFormatException ex) {
            return refusal(BAD_AMOUNT, "Importe no válido");
        }
        double fee = number(product, "costo");
        double charge;
        switch (pricing) {
            case PIN:
                if (amount != number(product, "max_importe")) return refusal(BAD_AMOUNT, "Importe no válido");
                charge = amount + fee;
                break;
            case PREPAID:
                if (amount != fee + number(product, "comision")) return refusal(BAD_AMOUNT, "Importe no válido");
                charge = amount;
                break;
            case FIXED:
                if (amount != fee) return refusal(BAD_AMOUNT, "Importe no válido");
                charge = amount;
                break;
            default:
                String max = BackendServer.text(product, "max_importe");
                if (amount <= 0 || (!max.isEmpty() && amount > Double.parseDouble(max))) {
                    return refusal(BAD_AMOUNT, "Importe no válido");
                }
                charge = amount + fee;
        }
        JsonObject bill = null;
        if (server.data.getAsJsonObject("referencias").has(clave)) {
            bill = bill(clave, reference);
            if (bill == null) return refusal(UNKNOWN_REFERENCE, "Referencia no encontrada");
            if (bill.has("pagada")) return refusal(ALREADY_PAID, "La referencia ya fue pagada");
            double due = bill.get("monto").getAsDouble();
            if (due > 0 && amount > due) return refusal(BAD_AMOUNT, "El importe excede el adeudo");
        }
        JsonObject sale = server.sell(store, cashierId, BackendServer.text(product, "label"), reference, charge);
        if (sale == null) return refusal(SHORT_BALANCE, "Saldo insuficiente");
        if (bill != null && bill.get("monto").getAsDouble() > 0) {
            double left = bill.get("monto").getAsDouble() - amount;
            bill.addProperty("monto", left);
            if (left <= 0) bill.addProperty("pagada", true);
        }
        String authorization = String.format("%06d", random.nextInt(1_000_000));
        sale.addProperty("operacion", operation);
        sale.addProperty("claveProducto", clave);
        sale.addProperty("numTransaccion", BackendServer.text(ref, "numTransaccion"));
        sale.addProperty("autorizacion", authorization);
        sale.addProperty("comision", charge - amount);
        JsonObject detail = BackendServer.generic(OK, true, "Transacción exitosa");
        detail.addProperty("Mensajeaclaraciones1", operation + " " + BackendServer.text(product, "label"));
        detail.addProperty("NumeroAutorizacion", authorization);
        detail.addProperty("NumTransaccion", sale.get("folio").getAsLong());
        detail.addProperty("Referencia1", reference);
        detail.addProperty("Referencia2", BackendServer.text(ref, "referencia2"));
        detail.addProperty("Monto", chargedAsMonto && product(clave, "servicios") != null ? charge : amount);
        detail.addProperty("Comision", charge - amount);
        if (pricing == Pricing.PIN) {
            StringBuilder pin = new StringBuilder();
            for (int i = 0; i < 16; i++) pin.append(random.nextInt(10));
            sale.addProperty("pin", pin.toString());
            detail.addProperty("Pin", pin.toString());
        }
        return detail;
    }

    // State lookups

    /** A product of a startup catalogue section by its key, searched through the section's tree. */
    private JsonObject product(String clave, String section) {
        return find(server.data.getAsJsonObject("parametros").get(section), clave);
    }

    private static JsonObject find(JsonElement tree, String clave) {
        if (tree == null || clave.isEmpty()) return null;
        if (tree.isJsonArray()) {
            for (JsonElement e : tree.getAsJsonArray()) {
                JsonObject found = find(e, clave);
                if (found != null) return found;
            }
        } else if (tree.isJsonObject()) {
            JsonObject object = tree.getAsJsonObject();
            if (BackendServer.text(object, "clave_producto").equals(clave)) return object;
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonObject found = find(entry.getValue(), clave);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * An international top-up names the country's dialling code and the operator: they must be
     * those the product belongs to. Other products need nothing more.
     */
    private boolean fitsProduct(JsonObject product, JsonObject ref) {
        JsonElement countries = server.data.getAsJsonObject("parametros").getAsJsonObject("recargasInternacionales");
        if (countries == null) return true;
        for (JsonElement country : countries.getAsJsonObject().getAsJsonArray("paises")) {
            for (JsonElement operator : country.getAsJsonObject().getAsJsonArray("operadores")) {
                if (operator.getAsJsonObject().getAsJsonArray("productos").contains(product)) {
                    return BackendServer.text(country.getAsJsonObject(), "lada").equals(BackendServer.text(ref, "referencia2"))
                            && BackendServer.text(operator.getAsJsonObject(), "idOperadorDTO").equals(BackendServer.text(ref, "referencia3"));
                }
            }
        }
        return true;
    }

    private JsonObject bill(String clave, String reference) {
        JsonObject bills = server.data.getAsJsonObject("referencias").getAsJsonObject(clave);
        return bills == null || !bills.has(reference) ? null : bills.getAsJsonObject(reference);
    }

    private static double number(JsonObject object, String key) {
        String text = BackendServer.text(object, key);
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    private static JsonObject refusal(int code, String message) {
        return BackendServer.generic(code, false, message);
    }
}
