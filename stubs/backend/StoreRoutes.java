// Routes of the backend stand-in for the store's own jobs: the sales report over the recorded sales,
// the virtual store (catalogue, states, postal-code lookup, purchase lowering the balance) and the
// update of the store's data, which the next startup returns.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class StoreRoutes {

    /** Rows in one page of the sales report. */
    static final int PAGE_SIZE = 10;
    /** Report classification (moduloPOS) of every sale; a sale tagged "modulo" also matches its own. */
    static final String ALL_SALES = "0";
    /** Classification of the virtual store's purchases. */
    static final String VIRTUAL_STORE = "30";

    private static final DateTimeFormatter REPORT_DATE = DateTimeFormatter.ofPattern("d/M/yyyy");
    private static final DateTimeFormatter ROW_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    private StoreRoutes() {
    }

    static void register(BackendServer server) {
        server.routes.put("reporte/venta", p -> salesReport(server, p));
        server.routes.put("tvirtual/Catalogo", p -> catalogue(server, p));
        server.routes.put("tvirtual/estados", p -> server.data.getAsJsonObject("tiendaVirtual").getAsJsonArray("estados"));
        server.routes.put("tvirtual/ciudad", p -> city(server, BackendServer.text(BackendServer.request(p), "codigoPostal")));
        server.routes.put("tvirtual", p -> buy(server, p));
        server.routes.put("establecimiento/actualiza", p -> updateStore(server, p));
    }

    /** The chain id of a store. */
    private static String chainOf(BackendServer server, JsonObject store) {
        for (JsonElement c : server.data.getAsJsonArray("chains")) {
            if (c.getAsJsonObject().getAsJsonArray("stores").contains(store)) {
                return BackendServer.text(c.getAsJsonObject(), "idCadena");
            }
        }
        return "";
    }

    /**
     * One page of the store's sales between both dates (d/M/yyyy, inclusive), newest first, of one
     * classification; money taken in is an entrada, money paid out (a negative amount) a salida, and
     * a sale's fee its commission (an airtime top-up's also its comision_tae). A sale answered
     * without an authorization of its own (a virtual store order, a withdrawal) printed its folio
     * as one. The totals and page count cover the whole range.
     */
    private static Object salesReport(BackendServer server, Map<String, String> p) {
        JsonObject store = server.store(p.getOrDefault("idEstablecimiento", ""));
        if (store == null || !chainOf(server, store).equals(p.get("idCadena"))) {
            throw new IllegalArgumentException("store not in chain");
        }
        LocalDate from = LocalDate.parse(p.get("desde").trim(), REPORT_DATE);
        LocalDate to = LocalDate.parse(p.get("hasta").trim(), REPORT_DATE);
        String classification = p.getOrDefault("moduloPOS", ALL_SALES);
        int page = Integer.parseInt(p.getOrDefault("pagina", "1"));
        if (from.isAfter(to) || page < 1) {
            throw new IllegalArgumentException("bad range or page");
        }
        List<JsonObject> found = new ArrayList<>();
        double totalIn = 0;
        double totalOut = 0;
        double totalFees = 0;
        for (int i = server.sales.size() - 1; i >= 0; i--) {
            JsonObject sale = server.sales.get(i).getAsJsonObject();
            if (!BackendServer.text(sale, "tienda").equals(BackendServer.text(store, "id"))) {
                continue;
            }
            LocalDate day = LocalDateTime.parse(BackendServer.text(sale, "fecha")).toLocalDate();
            if (!day.isBefore(from) && !day.isAfter(to)
                    && (classification.equals(ALL_SALES) || BackendServer.text(sale, "modulo").equals(classification))) {
                found.add(sale);
                double amount = sale.get("monto").getAsDouble();
                totalIn += Math.max(amount, 0);
                totalOut += Math.max(-amount, 0);
                totalFees += fee(sale);
            }
        }
        JsonArray rows = new JsonArray();
        int first = (page - 1) * PAGE_SIZE;
        for (int i = first; i < Math.min(found.size(), first + PAGE_SIZE); i++) {
            JsonObject sale = found.get(i);
            JsonObject cashier = server.cashier(store, BackendServer.text(sale, "cajero"));
            JsonObject row = new JsonObject();
            row.addProperty("numeroTransaccion", sale.get("folio").getAsLong());
            String authorization = BackendServer.text(sale, "autorizacion");
            row.addProperty("numeroAutorizacion", authorization.isEmpty() ? BackendServer.text(sale, "folio") : authorization);
            row.addProperty("fecha_hora", LocalDateTime.parse(BackendServer.text(sale, "fecha")).format(ROW_DATE));
            row.addProperty("idCajero", Long.parseLong(BackendServer.text(sale, "cajero")));
            row.addProperty("nombre_cajero", cashier == null ? "" : BackendServer.text(cashier, "label"));
            row.addProperty("nombre_prod_serv", BackendServer.text(sale, "producto"));
            row.addProperty("referencia1", BackendServer.text(sale, "referencia"));
            row.addProperty("nombre_tienda", BackendServer.text(store, "nombre"));
            row.addProperty("nombre_comercial", BackendServer.text(store.getAsJsonObject("datos"), "nombre_comercial"));
            double amount = sale.get("monto").getAsDouble();
            row.addProperty("entradas", Math.max(amount, 0));
            row.addProperty("salidas", Math.max(-amount, 0));
            row.addProperty("costo", Math.abs(amount));
            row.addProperty("comision_tae", BackendServer.text(sale, "operacion").equals(SalesRoutes.AIRTIME) ? fee(sale) : 0.0);
            row.addProperty("importe_comision_est", fee(sale));
            rows.add(row);
        }
        JsonObject report = new JsonObject();
        report.addProperty("total", found.size());
        report.addProperty("paginas", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        report.addProperty("paginaActual", page);
        report.addProperty("del", rows.size() == 0 ? 0 : first + 1);
        report.addProperty("al", first + rows.size());
        report.addProperty("totalEntradas", totalIn);
        report.addProperty("totalSalidas", totalOut);
        report.addProperty("totalComisiones", totalFees);
        report.add("registros", rows);
        return report;
    }

    /** The fee recorded with a sale (none for a sale without one). */
    private static double fee(JsonObject sale) {
        return sale.has("comision") ? sale.get("comision").getAsDouble() : 0.0;
    }

    /** The products of the virtual store in force today. */
    private static JsonArray inForce(BackendServer server) {
        int today = Integer.parseInt(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        JsonArray out = new JsonArray();
        for (JsonElement e : server.data.getAsJsonObject("tiendaVirtual").getAsJsonArray("productos")) {
            JsonObject product = e.getAsJsonObject();
            if (product.get("fecha_inicio_vigencia").getAsInt() <= today && today <= product.get("fecha_fin_vigencia").getAsInt()) {
                out.add(product);
            }
        }
        return out;
    }

    /** The catalogue for a known chain. */
    private static Object catalogue(BackendServer server, Map<String, String> p) {
        JsonObject req = BackendServer.request(p);
        if (server.chain(BackendServer.text(req, "idCadena")) == null) {
            throw new IllegalArgumentException("unknown chain");
        }
        JsonObject catalogue = new JsonObject();
        catalogue.add("productos", inForce(server));
        catalogue.add("costoEnvio", server.data.getAsJsonObject("tiendaVirtual").get("costoEnvio"));
        return catalogue;
    }

    /** The city of a postal code; an unknown code fails. */
    private static JsonObject city(BackendServer server, String postalCode) {
        JsonObject city = server.data.getAsJsonObject("tiendaVirtual").getAsJsonObject("codigosPostales").getAsJsonObject(postalCode);
        if (city == null) {
            throw new IllegalArgumentException("unknown postal code");
        }
        return city;
    }

    private static JsonObject purchaseAnswer(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("codigoRespuesta", code);
        r.addProperty("mensajeRespuesta", message);
        return r;
    }

    /**
     * A cashier's purchase of a product in force, paid at its purchase price from the store's
     * balance, shipped to a complete address.
     */
    private static Object buy(BackendServer server, Map<String, String> p) {
        String[] session = server.session(p);
        if (session == null) {
            return purchaseAnswer(401, "Sesión no válida");
        }
        JsonObject req = BackendServer.request(p);
        JsonObject product = null;
        for (JsonElement e : inForce(server)) {
            if (e.getAsJsonObject().get("id_catalogo_tienda_v").getAsInt() == req.get("producto").getAsInt()) {
                product = e.getAsJsonObject();
            }
        }
        if (product == null) {
            return purchaseAnswer(3, "Producto no disponible");
        }
        double price = product.get("p_compra").getAsDouble();
        if (Math.abs(req.get("precioPagado").getAsDouble() - price) > 0.005) {
            return purchaseAnswer(4, "El precio del producto cambió");
        }
        JsonObject address = req.has("direccionEnvio") ? req.getAsJsonObject("direccionEnvio") : new JsonObject();
        for (String key : new String[]{"calle", "noExterior", "colonia", "cp", "ciudad", "estado"}) {
            if (BackendServer.text(address, key).isEmpty()) {
                return purchaseAnswer(5, "Dirección de envío incompleta");
            }
        }
        int id = product.get("id_catalogo_tienda_v").getAsInt();
        if (BackendServer.text(req, "contacto").isEmpty() || !BackendServer.text(req, "numTelefonoMovil").matches("\\d{10}")
                || ((id == 115 || id == 119) && BackendServer.text(req, "curp").trim().length() != 18)) {
            return purchaseAnswer(6, "Datos de contacto incompletos");
        }
        JsonObject store = server.store(session[0]);
        JsonObject sale = server.sell(store, session[1], BackendServer.text(product, "descripcion"),
                BackendServer.text(req, "numTelefonoMovil"), price);
        if (sale == null) {
            return purchaseAnswer(2, "Saldo insuficiente");
        }
        sale.addProperty("modulo", VIRTUAL_STORE);
        LocalDateTime at = LocalDateTime.parse(BackendServer.text(sale, "fecha"));
        JsonObject r = purchaseAnswer(0, "Compra realizada");
        r.addProperty("orden", BackendServer.text(sale, "folio"));
        r.addProperty("fecha", at.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        r.addProperty("hora", at.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        r.addProperty("envio", BackendServer.text(address, "calle") + " " + BackendServer.text(address, "noExterior") + ", "
                + BackendServer.text(address, "colonia") + ", " + BackendServer.text(address, "cp") + " "
                + BackendServer.text(address, "ciudad") + ", " + BackendServer.text(address, "estado"));
        r.addProperty("telefonoMovil", BackendServer.text(req, "numTelefonoMovil"));
        return r;
    }

    private static JsonObject updateAnswer(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("CodigoRespuesta", code);
        r.addProperty("MensajeRespuesta", message);
        return r;
    }

    /**
     * An administrator's update of the store's address, position and services; the store joins the
     * draw it names, whose folio is the answer. The next startup returns the new data.
     */
    private static Object updateStore(BackendServer server, Map<String, String> p) {
        String[] session = server.session(p);
        if (session == null) {
            return updateAnswer(401, null);
        }
        JsonObject store = server.store(session[0]);
        JsonObject cashier = server.cashier(store, session[1]);
        if (cashier.get("administrador").getAsInt() != 1) {
            return updateAnswer(403, null);
        }
        JsonObject req = BackendServer.request(p);
        JsonObject city = server.data.getAsJsonObject("tiendaVirtual").getAsJsonObject("codigosPostales")
                .getAsJsonObject(BackendServer.text(req, "codigoPostal"));
        if (city == null || city.get("idCiudad").getAsInt() != req.get("idCiudad").getAsInt()
                || BackendServer.text(req, "calle").isEmpty() || BackendServer.text(req, "noExt").isEmpty()
                || BackendServer.text(req, "colonia").isEmpty()
                || !req.has("servicios") || req.getAsJsonArray("servicios").size() == 0) {
            return updateAnswer(1, null);
        }
        JsonObject draw = null;
        JsonObject extra = server.data.getAsJsonObject("parametros").getAsJsonObject("extra");
        for (JsonElement e : extra.getAsJsonObject("sorteosActivos").getAsJsonArray("sorteos")) {
            if (req.has("idSorteo") && e.getAsJsonObject().get("id").getAsInt() == req.get("idSorteo").getAsInt()) {
                draw = e.getAsJsonObject();
            }
        }
        if (draw == null) {
            return updateAnswer(2, null);
        }
        String state = "";
        for (JsonElement e : server.data.getAsJsonObject("tiendaVirtual").getAsJsonArray("estados")) {
            if (e.getAsJsonObject().get("id").getAsInt() == city.get("idEstado").getAsInt()) {
                state = BackendServer.text(e.getAsJsonObject(), "nombre");
            }
        }
        JsonObject datos = store.getAsJsonObject("datos");
        datos.addProperty("calle_tienda", BackendServer.text(req, "calle"));
        datos.addProperty("no_ext_tienda", BackendServer.text(req, "noExt"));
        datos.addProperty("no_int_tienda", BackendServer.text(req, "noInt"));
        datos.addProperty("colonia_tienda", BackendServer.text(req, "colonia"));
        datos.addProperty("cp_tienda", BackendServer.text(req, "codigoPostal"));
        datos.addProperty("ciudad_tienda", BackendServer.text(city, "nombreCiudad"));
        datos.addProperty("estado_tienda", state);
        datos.add("latitud", req.get("latitud"));
        datos.add("longitud", req.get("longitud"));
        datos.add("servicios", req.get("servicios"));
        datos.addProperty("actualizado", "1");
        return updateAnswer(0, BackendServer.text(draw, "identificador") + "-" + BackendServer.text(store, "id"));
    }
}
