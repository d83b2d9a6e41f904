// Routes of the Home module sales: SIM sale and activation (sim/*), eSIM purchase
// (esim/compra), sports bets and their payout (Apuestas/*), CoDi and SPEI charges (cobros/*).
// Rules over in-memory state seeded from data.json: "parametros" holds the catalogues the app
// shows, "modulos" the SIM stock, the betting branches, events, bettors and the registration form.
// Two routes stand for outside parties: cobros/abono (the bank telling that a customer paid a
// charge) and Apuestas/resultadoEvento (the sportsbook settling an event).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class ModuleRoutes {

    private final BackendServer server;
    private final JsonObject catalog;
    private final JsonObject stock;
    private final JsonObject betting;
    /** Charge reference -> charge (CoDi / SPEI). */
    private final Map<String, JsonObject> charges = new LinkedHashMap<>();
    /** Ticket number -> bet ticket. */
    private final Map<String, JsonObject> tickets = new LinkedHashMap<>();
    private int authorization = 481200;

    private ModuleRoutes(BackendServer server) {
        this.server = server;
        this.catalog = server.data.getAsJsonObject("parametros");
        this.stock = server.data.getAsJsonObject("modulos");
        this.betting = stock.getAsJsonObject("apuestas");
    }

    static void register(BackendServer server) {
        ModuleRoutes m = new ModuleRoutes(server);
        server.routes.put("sim/getDN", m::simNumber);
        server.routes.put("sim/compra", m::buySim);
        server.routes.put("sim/Activacion", m::activateSim);
        server.routes.put("esim/compra", m::buyEsim);
        server.routes.put("cobros/codi", p -> m.createCharge(p, true));
        server.routes.put("cobros/spei", p -> m.createCharge(p, false));
        server.routes.put("cobros/consulta", m::queryCharge);
        server.routes.put("cobros/abono", m::chargePaid);
        server.routes.put("Apuestas/limitesSucursal", m::branchLimits);
        server.routes.put("Apuestas/deportes", m::sports);
        server.routes.put("Apuestas/liga", m::leagues);
        server.routes.put("Apuestas/lobbyPreMatch", m::lobby);
        server.routes.put("Apuestas/ventaApuesta", m::placeBet);
        server.routes.put("Apuestas/confirmaApuesta", p -> m.confirm(p, false));
        server.routes.put("Apuestas/datosAltaCliente", m::registrationData);
        server.routes.put("Apuestas/obtenerDireccion", m::addresses);
        server.routes.put("Apuestas/altaCliente", m::registerBettor);
        server.routes.put("Apuestas/resultadoEvento", m::settle);
        server.routes.put("Apuestas/estatusBoleto", m::ticketStatus);
        server.routes.put("Apuestas/pagoApuesta", m::payBet);
        server.routes.put("Apuestas/confirmaPago", p -> m.confirm(p, true));
    }

    private static String text(JsonObject o, String key) {
        return BackendServer.text(o, key);
    }

    private static double amount(JsonObject o, String key) {
        String t = text(o, key);
        return t.isEmpty() ? 0 : Double.parseDouble(t);
    }

    private String[] session(Map<String, String> params) {
        String[] session = server.session(params);
        if (session == null) throw new IllegalStateException("Sesion no valida");
        return session;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        if (list != null) {
            for (JsonElement e : list) {
                if (text(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    // RestResponse answers (SIM, eSIM, charges)

    private static JsonObject detail(boolean ok, int code, String message) {
        JsonObject d = new JsonObject();
        d.addProperty("Exito", ok);
        d.addProperty("Codigorespuesta", code);
        d.addProperty("Mensajerespuesta", message);
        return d;
    }

    private static JsonObject rest(JsonObject store, JsonArray details) {
        JsonObject r = new JsonObject();
        LocalDateTime now = LocalDateTime.now();
        r.addProperty("Fecha", now.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        r.addProperty("Hora", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        if (store != null) {
            r.addProperty("Saldo", store.get("saldo").getAsDouble());
            r.addProperty("Credito", store.get("credito").getAsDouble());
        }
        r.add("Detail", details);
        return r;
    }

    private static JsonObject refused(JsonObject store, int code, String message) {
        JsonArray details = new JsonArray();
        details.add(detail(false, code, message));
        return rest(store, details);
    }

    /** One approved detail per reference of a recorded sale, which keeps the first one's authorization. */
    private JsonObject approved(JsonObject store, JsonArray refs, JsonObject sale, double total, String ref1, String ref2) {
        JsonArray details = new JsonArray();
        for (int i = 0; i < refs.size(); i++) {
            JsonObject ref = refs.get(i).getAsJsonObject();
            JsonObject d = detail(true, 0, "Transaccion exitosa");
            d.addProperty("NumTransaccion", sale.get("folio").getAsLong());
            d.addProperty("NumeroAutorizacion", String.valueOf(++authorization));
            if (i == 0) sale.addProperty("autorizacion", String.valueOf(authorization));
            d.addProperty("Referencia1", i == 0 ? ref1 : text(ref, "referencia1"));
            d.addProperty("Referencia2", i == 0 ? ref2 : text(ref, "referencia2"));
            d.addProperty("Monto", i == 0 ? total : amount(ref, "importe"));
            d.addProperty("Mensajeaclaraciones1", text(ref, "claveProducto") + " autorizado");
            details.add(d);
        }
        return rest(store, details);
    }

    /** The catalogue provider (sim or esim section) whose product key is given. */
    private JsonObject provider(String section, String key) {
        JsonObject s = catalog.getAsJsonObject(section);
        return s == null ? null : find(s.getAsJsonArray("proveedor"), "clave_producto", key);
    }

    /** Sum of the references' amounts, each checked against the provider's catalogue price. */
    private double priced(JsonObject provider, JsonArray refs) {
        double total = 0;
        for (int i = 0; i < refs.size(); i++) {
            JsonObject ref = refs.get(i).getAsJsonObject();
            double price;
            if (i == 0) {
                price = provider.get("costo").getAsDouble();
            } else {
                JsonObject item = find(provider.getAsJsonArray("recarga"), "clave_producto", text(ref, "claveProducto"));
                if (item == null) return -1;
                price = amount(item, "costo");
            }
            if (Math.abs(amount(ref, "importe") - price) > 0.001) return -1;
            total += price;
        }
        return total;
    }

    /** Charges the store for the sale (a free one is recorded without touching the balance). */
    private JsonObject charge(JsonObject store, String cashier, String product, String reference, double total) {
        if (total > 0) return server.sell(store, cashier, product, reference, total);
        JsonObject sale = new JsonObject();
        sale.addProperty("folio", server.sales.size() + 1);
        sale.addProperty("tienda", text(store, "id"));
        sale.addProperty("cajero", cashier);
        sale.addProperty("producto", product);
        sale.addProperty("referencia", reference);
        sale.addProperty("monto", 0);
        sale.addProperty("fecha", LocalDateTime.now().toString());
        server.sales.add(sale);
        return sale;
    }

    // SIM

    private JsonObject sim(String icc) {
        return find(stock.getAsJsonArray("sims"), "icc", icc);
    }

    /** The number of a SIM in stock and its provider, "number-provider"; otherwise why not. */
    private Object simNumber(Map<String, String> params) {
        JsonObject req = BackendServer.request(params);
        JsonObject sim = sim(text(req, "ICC"));
        JsonObject r = new JsonObject();
        if (sim == null) {
            r.addProperty("Number", "ICC no registrado");
        } else if (text(sim, "estado").equals("activada")) {
            r.addProperty("Number", "ICC ya activado");
        } else {
            r.addProperty("Number", text(sim, "numero") + "-" + text(sim, "proveedor"));
        }
        return r;
    }

    /**
     * Sale of a SIM kit of the stock with its first package: provider line (IMEI, names,
     * "ICC-chain-email"), package line, optional portability line. The kit must be available.
     */
    private Object buySim(Map<String, String> params) {
        String[] session = session(params);
        JsonObject store = server.store(session[0]);
        JsonArray refs = BackendServer.request(params).getAsJsonArray("referencia");
        JsonObject first = refs.get(0).getAsJsonObject();
        JsonObject provider = provider("sim", text(first, "claveProducto"));
        if (provider == null) return refused(store, 10, "Producto no disponible");
        JsonArray priced = new JsonArray();
        for (JsonElement e : refs) {
            if (!text(e.getAsJsonObject(), "claveProducto").equals("portabilidad-sim")) priced.add(e);
        }
        double total = priced(provider, priced);
        if (total < 0) return refused(store, 11, "Importe no corresponde al producto");
        String icc = text(first, "referencia3").split("-")[0];
        JsonObject sim = sim(icc);
        if (sim == null || !text(sim, "proveedor").equals(text(provider, "id"))) return refused(store, 12, "ICC no registrado");
        if (!text(sim, "estado").equals("disponible")) return refused(store, 13, "El chip ya fue vendido");
        if (!text(first, "referencia1").matches("\\d{15}")) return refused(store, 14, "IMEI no valido");
        JsonObject sale = charge(store, session[1], text(provider, "label"), icc, total);
        if (sale == null) return refused(store, 51, "Saldo insuficiente");
        sim.addProperty("estado", "vendida");
        return approved(store, refs, sale, total, icc, text(sim, "numero"));
    }

    /**
     * Activation of a sold kit: provider line (chain, activation code, ICC), package line with
     * the number, and the portability line (number and NIP) that keeps the customer's number.
     */
    private Object activateSim(Map<String, String> params) {
        String[] session = session(params);
        JsonObject store = server.store(session[0]);
        JsonArray refs = BackendServer.request(params).getAsJsonArray("referencia");
        JsonObject first = refs.get(0).getAsJsonObject();
        JsonObject provider = provider("sim", text(first, "claveProducto"));
        if (provider == null) return refused(store, 10, "Producto no disponible");
        JsonArray priced = new JsonArray();
        priced.add(first);
        priced.add(refs.get(1));
        double total = priced(provider, priced);
        if (total < 0) return refused(store, 11, "Importe no corresponde al producto");
        JsonObject sim = sim(text(first, "referencia3"));
        if (sim == null) return refused(store, 12, "ICC no registrado");
        if (text(sim, "estado").equals("activada")) return refused(store, 15, "El chip ya fue activado");
        if (!text(sim, "estado").equals("vendida")) return refused(store, 16, "El chip no ha sido vendido");
        if (!text(sim, "codigo").equals(text(first, "referencia2"))) return refused(store, 17, "Codigo de activacion incorrecto");
        JsonObject porta = refs.size() > 2 ? refs.get(2).getAsJsonObject() : null;
        String number = text(refs.get(1).getAsJsonObject(), "referencia1");
        if (!number.matches("\\d{10}") || porta == null || !text(porta, "referencia2").matches("\\d{4}")) {
            return refused(store, 18, "Numero o NIP de portabilidad no validos");
        }
        JsonObject sale = charge(store, session[1], text(provider, "label") + " activacion", text(sim, "icc"), total);
        if (sale == null) return refused(store, 51, "Saldo insuficiente");
        sim.addProperty("estado", "activada");
        sim.addProperty("numero", number);
        return approved(store, refs, sale, total, text(sim, "icc"), number);
    }

    /** eSIM for a device (IMEI, name, e-mail) with its first package for a 10-digit number. */
    private Object buyEsim(Map<String, String> params) {
        String[] session = session(params);
        JsonObject store = server.store(session[0]);
        JsonArray refs = BackendServer.request(params).getAsJsonArray("referencia");
        JsonObject first = refs.get(0).getAsJsonObject();
        JsonObject provider = provider("esim", text(first, "claveProducto"));
        if (provider == null || refs.size() != 2) return refused(store, 10, "Producto no disponible");
        double total = priced(provider, refs);
        if (total < 0) return refused(store, 11, "Importe no corresponde al producto");
        if (!text(first, "referencia1").matches("\\d{15}")) return refused(store, 14, "IMEI no valido");
        if (!text(refs.get(1).getAsJsonObject(), "referencia1").matches("\\d{10}")) return refused(store, 19, "Numero no valido");
        JsonObject sale = server.sell(store, session[1], text(provider, "label"), text(first, "referencia1"), total);
        if (sale == null) return refused(store, 51, "Saldo insuficiente");
        return approved(store, refs, sale, total, text(first, "referencia1"), text(first, "referencia3"));
    }

    // Charges (the chain's CLABE, STP/generaCuentaClabe, is MoneyRoutes')

    /**
     * A CoDi charge to a 10-digit phone or a SPEI charge to an e-mail: amount plus the provider's
     * cost, within its maximum. It is kept pending until the bank reports the payment.
     */
    private Object createCharge(Map<String, String> params, boolean codi) {
        String[] session = session(params);
        JsonObject store = server.store(session[0]);
        JsonObject ref = BackendServer.request(params).getAsJsonArray("referencia").get(0).getAsJsonObject();
        JsonObject provider = find(catalog.getAsJsonObject("cobros").getAsJsonArray("proveedor"), "clave_producto", text(ref, "claveProducto"));
        if (provider == null || codi != text(provider, "clave_producto").equals("cobro-codi")) return refused(store, 10, "Producto no disponible");
        double total = amount(ref, "importe");
        double cost = provider.get("costo").getAsDouble();
        if (total <= cost) return refused(store, 20, "Monto no valido");
        if (total > provider.get("max_importe").getAsDouble()) return refused(store, 21, "El monto excede el maximo del cobro");
        String payer = text(ref, "referencia1");
        if (codi ? !payer.matches("\\d{10}") : !payer.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return refused(store, 22, codi ? "Numero celular no valido" : "Correo no valido");
        }
        String reference = (codi ? "CODI" : "SPEI") + String.format("%08d", charges.size() + 1);
        JsonObject c = new JsonObject();
        c.addProperty("referencia", reference);
        c.addProperty("tienda", session[0]);
        c.addProperty("cajero", session[1]);
        c.addProperty("producto", text(provider, "label"));
        c.addProperty("pagador", payer);
        c.addProperty("concepto", text(ref, "referencia2"));
        c.addProperty("importe", total);
        c.addProperty("costo", cost);
        c.addProperty("estado", "pendiente");
        charges.put(reference, c);
        JsonArray details = new JsonArray();
        JsonObject d = detail(true, 0, codi ? "Cobro enviado al cliente" : "Solicitud de pago enviada al cliente");
        d.addProperty("Referencia1", reference);
        d.addProperty("Referencia2", payer);
        d.addProperty("Monto", total);
        details.add(d);
        return rest(store, details);
    }

    /** The bank reports a customer's payment of a charge (plain form: referencia, monto). */
    private Object chargePaid(Map<String, String> params) {
        JsonObject c = charges.get(params.getOrDefault("referencia", ""));
        if (c == null) return BackendServer.generic(1, false, "Cobro no encontrado");
        if (!c.get("estado").getAsString().equals("pendiente")) return BackendServer.generic(2, false, "Cobro ya pagado");
        if (Math.abs(Double.parseDouble(params.getOrDefault("monto", "0")) - c.get("importe").getAsDouble()) > 0.001) {
            return BackendServer.generic(3, false, "El monto no corresponde al cobro");
        }
        c.addProperty("estado", "pagado");
        return BackendServer.generic(0, true, "Pago registrado");
    }

    /**
     * The state of the store's charge: a paid one is settled once (the amount less the cost goes
     * to the store's balance) and answered with its folio; a pending one is refused.
     */
    private Object queryCharge(Map<String, String> params) {
        String[] session = session(params);
        JsonObject store = server.store(session[0]);
        JsonObject ref = BackendServer.request(params).getAsJsonArray("referencia").get(0).getAsJsonObject();
        JsonObject c = charges.get(text(ref, "referencia1"));
        if (c == null || !text(c, "tienda").equals(session[0])) return refused(store, 30, "Cobro no encontrado");
        if (text(c, "estado").equals("pendiente")) return refused(store, 31, "El cliente aun no realiza el pago");
        if (text(c, "estado").equals("pagado")) {
            double credit = c.get("importe").getAsDouble() - c.get("costo").getAsDouble();
            store.addProperty("saldo", store.get("saldo").getAsDouble() + credit);
            JsonObject sale = new JsonObject();
            sale.addProperty("folio", server.sales.size() + 1);
            sale.addProperty("tienda", session[0]);
            sale.addProperty("cajero", session[1]);
            sale.addProperty("producto", text(c, "producto"));
            sale.addProperty("referencia", text(c, "referencia"));
            sale.addProperty("monto", c.get("importe").getAsDouble());
            sale.addProperty("comision", c.get("costo").getAsDouble());
            sale.addProperty("autorizacion", String.valueOf(++authorization));
            sale.addProperty("fecha", LocalDateTime.now().toString());
            server.sales.add(sale);
            c.addProperty("folio", sale.get("folio").getAsLong());
            c.addProperty("autorizacion", text(sale, "autorizacion"));
            c.addProperty("estado", "liquidado");
        }
        JsonArray details = new JsonArray();
        JsonObject d = detail(true, 0, "Cobro pagado");
        d.addProperty("NumTransaccion", c.get("folio").getAsLong());
        d.addProperty("NumeroAutorizacion", text(c, "autorizacion"));
        d.addProperty("Referencia1", text(c, "referencia"));
        d.addProperty("Referencia2", text(c, "pagador"));
        d.addProperty("Monto", c.get("importe").getAsDouble());
        d.addProperty("Mensajeaclaraciones1", "Pago recibido de " + text(c, "pagador"));
        details.add(d);
        return rest(store, details);
    }

    // Bets

    private static JsonObject answer(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code == 0 ? 0 : 1);
        r.addProperty("codigoRespuesta", code);
        r.addProperty("mensajeRespuesta", message);
        r.addProperty("fechaProceso", LocalDateTime.now().toString());
        return r;
    }

    /** The betting branch whose four credentials the request's "cuenta" carries, or null. */
    private JsonObject branch(JsonObject req) {
        JsonObject cuenta = req.getAsJsonObject("cuenta");
        if (cuenta == null) return null;
        JsonObject b = find(betting.getAsJsonArray("sucursales"), "idSucCliente", text(cuenta, "idSucCliente"));
        if (b == null) return null;
        for (String key : new String[]{"idCajaCliente", "idCajeroSuc", "pwdCajeroSuc"}) {
            if (!text(b, key).equals(text(cuenta, key))) return null;
        }
        return b;
    }

    /** What the branch sold today in confirmed or pending bets. */
    private double soldToday(JsonObject branch) {
        double sold = 0;
        String today = LocalDate.now().toString();
        for (JsonObject t : tickets.values()) {
            if (text(t, "sucursal").equals(text(branch, "idSucCliente")) && text(t, "dia").equals(today)) {
                sold += t.get("monto").getAsDouble();
            }
        }
        return sold;
    }

    private Object branchLimits(Map<String, String> params) {
        JsonObject b = branch(BackendServer.request(params));
        if (b == null) return answer(1001, "Credenciales de sucursal no validas");
        JsonObject r = answer(0, "OK");
        JsonObject limits = new JsonObject();
        for (String key : new String[]{"aptaMin", "aptaMax", "ganMin", "ganMax"}) limits.add(key, b.get(key));
        r.add("limites", limits);
        r.addProperty("nombreSucursal", text(b, "nombre"));
        r.addProperty("aliasSucursal", text(b, "idSucCliente"));
        r.addProperty("timeZone", "America/Mexico_City");
        r.add("impuesto", b.get("impuesto"));
        r.addProperty("limiteVentaApuesta", soldToday(b) >= b.get("limiteDiario").getAsDouble() ? 1 : 0);
        return r;
    }

    private Object sports(Map<String, String> params) {
        if (branch(BackendServer.request(params)) == null) return answer(1001, "Credenciales de sucursal no validas");
        JsonObject r = answer(0, "OK");
        JsonArray list = new JsonArray();
        for (JsonElement e : betting.getAsJsonArray("deportes")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.addProperty("enVivo", 0);
            list.add(d);
        }
        r.add("deportes", list);
        return r;
    }

    private Object leagues(Map<String, String> params) {
        JsonObject req = BackendServer.request(params);
        if (branch(req) == null) return answer(1001, "Credenciales de sucursal no validas");
        JsonObject r = answer(0, "OK");
        JsonArray list = new JsonArray();
        for (JsonElement e : betting.getAsJsonArray("ligas")) {
            JsonObject l = e.getAsJsonObject();
            if (!text(l, "idDeporte").equals(text(req, "idDeporte"))) continue;
            JsonObject liga = new JsonObject();
            liga.add("idLiga", l.get("idLiga"));
            liga.addProperty("liga", text(l, "liga"));
            liga.addProperty("pais", text(l, "pais"));
            liga.addProperty("idDeporte", text(l, "idDeporte"));
            list.add(liga);
        }
        r.add("ligas", list);
        return r;
    }

    private JsonObject event(String id) {
        return find(betting.getAsJsonArray("eventos"), "idEvento", id);
    }

    /** The league's open events with their lines (selections and odds) as the lobby shows them. */
    private Object lobby(Map<String, String> params) {
        JsonObject req = BackendServer.request(params);
        if (branch(req) == null) return answer(1001, "Credenciales de sucursal no validas");
        JsonObject l = find(betting.getAsJsonArray("ligas"), "idLiga", text(req, "idLiga"));
        if (l == null) return answer(1010, "Liga no encontrada");
        JsonArray eventos = new JsonArray();
        for (JsonElement e : betting.getAsJsonArray("eventos")) {
            JsonObject ev = e.getAsJsonObject();
            if (!text(ev, "idLiga").equals(text(l, "idLiga")) || ev.has("ganador")) continue;
            JsonObject eve = new JsonObject();
            for (String key : new String[]{"idEvento", "nombreEvento", "fechaHora", "idLiga"}) eve.add(key, ev.get(key));
            eve.addProperty("liga", text(l, "liga"));
            eve.addProperty("abierto", 1);
            JsonArray lin = new JsonArray();
            int seq = 0;
            for (JsonElement s : ev.getAsJsonArray("lineas")) {
                JsonObject line = s.getAsJsonObject().deepCopy();
                line.addProperty("idLineApt", "M-" + text(ev, "idEvento"));
                line.addProperty("secuenciaSeleccion", String.valueOf(++seq));
                line.addProperty("statusSeleccion", 1);
                lin.add(line);
            }
            JsonObject evento = new JsonObject();
            evento.add("eve", eve);
            evento.add("lin", lin);
            eventos.add(evento);
        }
        JsonObject columnas = new JsonObject();
        columnas.add("columnas", l.get("columnas"));
        columnas.addProperty("titulos", text(l, "titulos"));
        JsonObject market = new JsonObject();
        market.add("columnas", columnas);
        market.add("markets", new JsonArray());
        JsonArray markets = new JsonArray();
        markets.add(market);
        JsonObject datosVista = new JsonObject();
        datosVista.add("eventos", eventos);
        JsonObject liga = new JsonObject();
        liga.add("idLiga", l.get("idLiga"));
        liga.addProperty("titulo", text(l, "liga"));
        liga.addProperty("pais", text(l, "pais"));
        liga.add("markets", markets);
        liga.add("datosVista", datosVista);
        JsonArray ligas = new JsonArray();
        ligas.add(liga);
        JsonObject r = answer(0, "OK");
        r.add("ligas", ligas);
        r.addProperty("total", eventos.size());
        return r;
    }

    /** Stake times the odds, less the branch's tax on the profit, rounded as the app shows it. */
    private static double payout(double stake, double odds, double tax) {
        double gross = stake * odds;
        return Math.round(gross - (gross - stake) * (tax / 100));
    }

    /**
     * A pre-match single bet of a registered bettor: the selection's odds and the payout must be
     * those of the catalogue, the stake within the branch's limits and its daily total; the store's
     * balance pays the stake. The ticket waits for confirmaApuesta.
     */
    private Object placeBet(Map<String, String> params) {
        String[] session = session(params);
        JsonObject req = BackendServer.request(params);
        JsonObject b = branch(req);
        if (b == null || !text(b, "tienda").equals(session[0])) return answer(1001, "Credenciales de sucursal no validas");
        if (find(betting.getAsJsonArray("clientes"), "celular", text(req, "celular")) == null) {
            return answer(1063, "Usuario no registrado");
        }
        JsonObject d = req.getAsJsonObject("derechas");
        JsonObject ev = event(text(d, "idEvento"));
        JsonObject line = ev == null || ev.has("ganador") ? null : find(ev.getAsJsonArray("lineas"), "idSeleccion", text(d, "idSeleccion"));
        if (line == null) return answer(1052, "Seleccion no disponible");
        double odds = Double.parseDouble(text(line, "european"));
        if (!text(d, "european").equals(text(line, "european"))) return answer(1053, "El momio cambio, consulte de nuevo");
        double stake = amount(d, "costoApuesta");
        if (stake < b.get("aptaMin").getAsDouble() || stake > b.get("aptaMax").getAsDouble()) {
            return answer(1050, "Monto fuera de los limites de la sucursal");
        }
        if (soldToday(b) + stake > b.get("limiteDiario").getAsDouble()) {
            return answer(1051, "La sucursal alcanzo su limite de venta diario");
        }
        double prize = payout(stake, odds, b.get("impuesto").getAsDouble());
        if (Math.abs(amount(d, "importeCobro") - prize) > 0.5) return answer(1054, "Premio no corresponde al momio");
        String number = String.format("%010d", 4100000001L + tickets.size());
        JsonObject sale = server.sell(server.store(session[0]), session[1], "Apuesta deportiva", number, stake);
        if (sale == null) return answer(51, "Saldo insuficiente");
        sale.addProperty("autorizacion", number);
        JsonObject league = find(betting.getAsJsonArray("ligas"), "idLiga", text(ev, "idLiga"));
        JsonObject t = new JsonObject();
        t.addProperty("boletoNumero", number);
        t.addProperty("sucursal", text(b, "idSucCliente"));
        t.addProperty("dia", LocalDate.now().toString());
        t.addProperty("fechaHoraVenta", LocalDateTime.now().toString());
        t.addProperty("celular", text(req, "celular"));
        t.add("idEvento", ev.get("idEvento"));
        t.addProperty("evento", text(ev, "nombreEvento"));
        t.addProperty("startTime", text(ev, "fechaHora"));
        t.addProperty("idSeleccion", text(line, "idSeleccion"));
        t.addProperty("seleccion", text(line, "seleccionNombre"));
        t.addProperty("linea", text(league, "titulos").replace(",", ""));
        t.addProperty("deporte", text(find(betting.getAsJsonArray("deportes"), "idDeporte", text(league, "idDeporte")), "deporte"));
        t.addProperty("cuota", odds);
        t.addProperty("monto", stake);
        t.addProperty("premio", prize);
        t.addProperty("idEstatus", 0);
        t.addProperty("estatus", "Por confirmar");
        tickets.put(number, t);
        JsonObject r = answer(0, "Apuesta registrada");
        r.add("datosTicket", ticketData(t));
        return r;
    }

    private static JsonObject ticketData(JsonObject t) {
        JsonObject apuesta = new JsonObject();
        apuesta.addProperty("producto", "Apuesta deportiva ");
        apuesta.addProperty("apuesta", "Sencilla");
        apuesta.addProperty("startTime", text(t, "startTime"));
        apuesta.addProperty("estatus", text(t, "estatus"));
        apuesta.add("idEstatus", t.get("idEstatus"));
        apuesta.add("cuota", t.get("cuota"));
        apuesta.addProperty("evento", text(t, "evento"));
        apuesta.addProperty("linea", text(t, "linea"));
        apuesta.addProperty("seleccion", text(t, "seleccion"));
        apuesta.addProperty("deporte", text(t, "deporte"));
        apuesta.addProperty("boletoNumero", text(t, "boletoNumero"));
        apuesta.add("idEvento", t.get("idEvento"));
        int status = t.get("idEstatus").getAsInt();
        apuesta.addProperty("pagar", status == 4 || status == 7 ? 1 : 0);
        double stake = t.get("monto").getAsDouble();
        double prize = t.get("premio").getAsDouble();
        JsonObject valores = new JsonObject();
        valores.addProperty("montoApostado", stake);
        valores.addProperty("costo", stake);
        valores.addProperty("aGanar", prize);
        valores.addProperty("ganancia", prize - stake);
        valores.addProperty("dividendoBruto", t.get("cuota").getAsDouble());
        valores.addProperty("aCobrar", status == 4 ? prize : 0);
        valores.addProperty("aDevolver", status == 7 ? stake : 0);
        valores.addProperty("cobrado", status == 6 ? t.get("pagado").getAsDouble() : 0);
        JsonObject datos = new JsonObject();
        datos.add("apuesta", apuesta);
        datos.addProperty("boletoNumero", text(t, "boletoNumero"));
        datos.addProperty("fechaHoraVenta", text(t, "fechaHoraVenta"));
        datos.addProperty("fechaHoraPago", text(t, "fechaHoraPago"));
        datos.add("valores", valores);
        datos.addProperty("tipoBoleto", "1");
        return datos;
    }

    /**
     * Confirms a printed sale ticket (boletoNumero, code "0000" printed / "1000" not printed), or
     * the payout of a paid one.
     */
    private Object confirm(Map<String, String> params, boolean payout) {
        JsonObject req = BackendServer.request(params);
        JsonObject b = branch(req);
        JsonObject t = tickets.get(text(req, "boletoNumero"));
        if (b == null || t == null || !text(t, "sucursal").equals(text(b, "idSucCliente"))) return answer(1070, "Boleto no encontrado");
        if (payout) {
            if (t.get("idEstatus").getAsInt() != 6) return answer(1075, "El boleto no ha sido pagado");
            t.addProperty("pagoImpreso", text(req, "code"));
            return answer(0, "Pago confirmado");
        }
        if (t.get("idEstatus").getAsInt() != 0) return answer(1071, "El boleto ya fue confirmado");
        t.addProperty("idEstatus", 1);
        t.addProperty("estatus", "Abierto");
        t.addProperty("impreso", text(req, "code"));
        return answer(0, "Apuesta confirmada");
    }

    /** The sportsbook settles an event (plain form: idEvento, ganador; an empty winner cancels it). */
    private Object settle(Map<String, String> params) {
        JsonObject ev = event(params.getOrDefault("idEvento", ""));
        if (ev == null || ev.has("ganador")) return BackendServer.generic(1, false, "Evento no disponible");
        String winner = params.getOrDefault("ganador", "");
        ev.addProperty("ganador", winner);
        for (JsonObject t : tickets.values()) {
            if (!text(t, "idEvento").equals(text(ev, "idEvento")) || t.get("idEstatus").getAsInt() != 1) continue;
            if (winner.isEmpty()) {
                t.addProperty("idEstatus", 7);
                t.addProperty("estatus", "Cancelado");
            } else if (winner.equals(text(t, "idSeleccion"))) {
                t.addProperty("idEstatus", 4);
                t.addProperty("estatus", "Ganador");
            } else {
                t.addProperty("idEstatus", 5);
                t.addProperty("estatus", "Perdedor");
            }
        }
        return BackendServer.generic(0, true, "Evento liquidado");
    }

    private Object ticketStatus(Map<String, String> params) {
        JsonObject req = BackendServer.request(params);
        JsonObject b = branch(req);
        JsonObject t = tickets.get(text(req, "boletoNumero"));
        if (b == null || t == null || !text(t, "sucursal").equals(text(b, "idSucCliente"))) return answer(1070, "Boleto no encontrado");
        JsonObject r = answer(0, "OK");
        r.add("datosTicket", ticketData(t));
        return r;
    }

    /**
     * Pays out a winning (prize) or cancelled (stake back) ticket once: the amount must be the one
     * due, and the store's balance gets back what it pays the customer.
     */
    private Object payBet(Map<String, String> params) {
        String[] session = session(params);
        JsonObject req = BackendServer.request(params);
        JsonObject b = branch(req);
        JsonObject t = tickets.get(text(req, "boletoNumero"));
        if (b == null || t == null || !text(t, "sucursal").equals(text(b, "idSucCliente"))) return answer(1070, "Boleto no encontrado");
        int status = t.get("idEstatus").getAsInt();
        if (status == 6) return answer(1072, "El boleto ya fue pagado");
        if (status != 4 && status != 7) return answer(1073, "El boleto no tiene importe por pagar");
        double due = status == 4 ? t.get("premio").getAsDouble() : t.get("monto").getAsDouble();
        if (Math.abs(amount(req, "importe") - due) > 0.001) return answer(1074, "El importe no corresponde al boleto");
        JsonObject store = server.store(session[0]);
        store.addProperty("saldo", store.get("saldo").getAsDouble() + due);
        JsonObject sale = new JsonObject();
        sale.addProperty("folio", server.sales.size() + 1);
        sale.addProperty("tienda", session[0]);
        sale.addProperty("cajero", session[1]);
        sale.addProperty("producto", "Pago de apuesta deportiva");
        sale.addProperty("referencia", text(t, "boletoNumero"));
        sale.addProperty("autorizacion", text(t, "boletoNumero"));
        sale.addProperty("monto", -due);
        sale.addProperty("fecha", LocalDateTime.now().toString());
        server.sales.add(sale);
        JsonObject r = answer(0, "Boleto pagado");
        r.add("datosTicket", ticketData(t));
        t.addProperty("idEstatus", 6);
        t.addProperty("estatus", "Pagado");
        t.addProperty("pagado", due);
        t.addProperty("fechaHoraPago", LocalDateTime.now().toString());
        return r;
    }

    // Bettor registration

    private Object registrationData(Map<String, String> params) {
        if (branch(BackendServer.request(params)) == null) return answer(1001, "Credenciales de sucursal no validas");
        JsonObject r = answer(0, "OK");
        r.add("listadoActividadEconomica", betting.getAsJsonArray("actividades").deepCopy());
        r.add("listadoCampos", betting.getAsJsonArray("campos").deepCopy());
        return r;
    }

    private Object addresses(Map<String, String> params) {
        String cp = text(BackendServer.request(params), "codigoPostal");
        JsonArray list = new JsonArray();
        for (JsonElement e : betting.getAsJsonArray("direcciones")) {
            if (text(e.getAsJsonObject(), "codigoPostal").equals(cp)) list.add(e.getAsJsonObject().deepCopy());
        }
        JsonObject r = new JsonObject();
        r.addProperty("codigoRespuesta", list.size() == 0 ? 1 : 0);
        r.addProperty("mensajeRespuesta", list.size() == 0 ? "Codigo postal no encontrado" : "OK");
        r.add("direccion", list);
        return r;
    }

    private static JsonObject genericOk(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("CodigoRespuesta", code);
        r.addProperty("MensajeRespuesta", message);
        return r;
    }

    /**
     * Registers a bettor from the form's fields (signLong request): every required field filled,
     * of age, the e-mail confirmed, and a cell number not registered yet.
     */
    private Object registerBettor(Map<String, String> params) {
        session(params);
        JsonObject req = com.google.gson.JsonParser.parseString(RequestCodec.decode(params.get("value"), 6)).getAsJsonObject();
        if (branch(req) == null) return genericOk(1001, "Credenciales de sucursal no validas");
        Map<String, String> values = new HashMap<>();
        for (JsonElement e : req.getAsJsonArray("listadoCampos")) {
            String name = text(e.getAsJsonObject(), "variableName");
            String value = text(e.getAsJsonObject(), "value");
            // The app URL-encodes every field but the two e-mails.
            values.put(name, name.equals("email") || name.equals("email_c") ? value : URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        for (JsonElement e : betting.getAsJsonArray("campos")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("obligatorio").getAsInt() == 1 && values.getOrDefault(text(f, "variableName"), "").isEmpty()) {
                return genericOk(1065, "Falta el dato " + text(f, "campo"));
            }
        }
        String cel = values.get("cel");
        if (cel == null || !cel.matches("\\d{10}")) return genericOk(1066, "Celular no valido");
        if (!values.get("email").equals(values.get("email_c"))) return genericOk(1067, "Los correos no coinciden");
        try {
            if (LocalDate.parse(values.get("cump")).plusYears(18).isAfter(LocalDate.now())) {
                return genericOk(1068, "El cliente debe ser mayor de edad");
            }
        } catch (RuntimeException e) {
            return genericOk(1069, "Fecha de nacimiento no valida");
        }
        if (find(betting.getAsJsonArray("clientes"), "celular", cel) != null) return genericOk(1064, "El cliente ya esta registrado");
        JsonObject client = new JsonObject();
        client.addProperty("celular", cel);
        client.addProperty("nombre", values.get("nom") + " " + values.get("ape"));
        betting.getAsJsonArray("clientes").add(client);
        return genericOk(0, "Cliente registrado");
    }
}
