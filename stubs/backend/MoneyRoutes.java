// Routes of the money screens (deposits, balance bought by card or QR, QR collection, withdrawal to a
// bank account, balance transfer, credit payment, cashier password, referral): real rules over the
// seeded stores, their balance and credit, the bank movements and the STP catalogue in data.json.
// Charges made by card or QR are paid on the payment provider's side, which tells the backend
// through "pagos/notificacion".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.imageio.ImageIO;

import static backend.BackendServer.generic;
import static backend.BackendServer.request;
import static backend.BackendServer.text;

final class MoneyRoutes {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter EXPIRY = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSXXX");

    private final BackendServer server;
    /** Charges awaiting or holding their payment, by id: balance bought by card or QR, QR collections. */
    private final Map<String, JsonObject> charges = new HashMap<>();
    /** Deposit notices of every chain, oldest first. */
    private final JsonArray deposits = new JsonArray();
    /** The STP account (CLABE) of each chain that asked for one. */
    private final Map<String, String> stpAccounts = new HashMap<>();
    /** Bank accounts registered for withdrawals. */
    private final JsonArray accounts = new JsonArray();
    private final JsonArray referrals = new JsonArray();

    private MoneyRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        MoneyRoutes m = new MoneyRoutes(server);
        server.routes.put("contrasena", m::changePassword);
        server.routes.put("recomendado", m::referral);
        server.routes.put("deposito/traspasoCredito", m::transfer);
        server.routes.put("Credito/pagoPorAdelantado", m::payCredit);
        server.routes.put("deposito/openpay-deposito", m::cardBalance);
        server.routes.put("deposito/saldoQRDapp", m::qrBalance);
        server.routes.put("PagosQR/GeneraPagoUF", m::qrCharge);
        server.routes.put("PagosQR/ConsultaPagoUF", m::qrQuery);
        server.routes.put("pagos/notificacion", m::paid);
        server.routes.put("pagos/pendientes", m::pending);
        server.routes.put("deposito", params -> params.containsKey("value") ? m.deposit(params) : m.releases(params));
        server.routes.put("deposito/depositoRechazado", m::rejected);
        server.routes.put("STP/generaCuentaClabe", m::stpAccount);
        server.routes.put("STP/listadoInstituciones", params -> m.institutions());
        server.routes.put("STP/listadoClabes", m::listAccounts);
        server.routes.put("STP/nuevaClabe", m::newAccount);
        server.routes.put("STP/ordenPago", m::paymentOrder);
        // The startup data carry the chain's STP account, or an empty one while it has none.
        Function<Map<String, String>, Object> startup = server.routes.get("startup/sc");
        server.routes.put("startup/sc", params -> {
            JsonObject numero = new JsonObject();
            numero.addProperty("numero", text(request(params), "Numero"));
            JsonObject store = server.storeOf(numero);
            String clabe = store == null ? null : m.stpAccounts.get(m.chainOf(store));
            JsonObject extra = server.data.getAsJsonObject("parametros").getAsJsonObject("extra");
            if (extra != null && extra.has("cuentaClabe")) {
                extra.getAsJsonObject("cuentaClabe").addProperty("cuentaSTP", clabe == null ? "" : clabe);
            }
            return startup.apply(params);
        });
    }

    // Cashiers

    /** The cashier's current (or temporary) password must match; the new one replaces it. */
    private Object changePassword(Map<String, String> params) {
        JsonObject req = request(params);
        for (JsonElement c : server.data.getAsJsonArray("chains")) {
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("stores")) {
                JsonObject cashier = server.cashier(s.getAsJsonObject(), text(req, "id"));
                if (cashier == null) continue;
                if (!text(cashier, "password").equals(text(req, "claveTemporal"))) {
                    return generic(1, false, "La contraseña actual no es correcta");
                }
                if (!text(req, "clave").matches("[A-Za-z0-9]{8,15}")) {
                    return generic(2, false, "La contraseña nueva no cumple el formato");
                }
                cashier.addProperty("password", text(req, "clave"));
                return generic(0, true, "Contraseña actualizada");
            }
        }
        return generic(3, false, "Cajero no encontrado");
    }

    /** A merchant is recommended once per chain, with a ten-digit phone. */
    private Object referral(Map<String, String> params) {
        String[] session = server.session(params);
        if (session == null) return generic(401, false, "Sesión no válida");
        JsonObject req = request(params);
        if (!text(req, "telefono1Recomendado").matches("\\d{10}") || text(req, "contactoRecomendado").isBlank()) {
            return generic(2, false, "Datos del recomendado incompletos");
        }
        for (JsonElement r : referrals) {
            JsonObject old = r.getAsJsonObject();
            if (text(old, "idCadena").equals(text(req, "idCadena"))
                    && (text(old, "telefono1Recomendado").equals(text(req, "telefono1Recomendado"))
                    || text(old, "emailRecomendado").equalsIgnoreCase(text(req, "emailRecomendado")))) {
                return generic(3, false, "El comercio ya fue recomendado");
            }
        }
        req.addProperty("tienda", session[0]);
        req.addProperty("cajero", session[1]);
        referrals.add(req);
        return generic(0, true, "Recomendación registrada");
    }

    // Balance and credit

    /** Balance pays the credit used: it needs the balance and no more than the credit used. */
    private Object transfer(Map<String, String> params) {
        String[] session = server.session(params);
        JsonObject r = new JsonObject();
        if (session == null) return code(r, "Codigorespuesta", 401, "Mensajerespuesta", "Sesión no válida");
        JsonObject store = server.store(session[0]);
        double amount = number(request(params), "monto");
        double credit = store.get("credito").getAsDouble();
        if (amount <= 0 || amount > credit) {
            return code(r, "Codigorespuesta", 2, "Mensajerespuesta", "El monto excede el crédito utilizado");
        }
        JsonObject sale = server.sell(store, session[1], "Traspaso saldo a crédito", "", amount);
        if (sale == null) return code(r, "Codigorespuesta", 1, "Mensajerespuesta", "Saldo insuficiente");
        store.addProperty("credito", credit - amount);
        return code(r, "Codigorespuesta", 0, "Mensajerespuesta", "Traspaso realizado, folio " + text(sale, "folio"));
    }

    /** The whole credit used is paid from the balance at once. */
    private Object payCredit(Map<String, String> params) {
        String[] session = server.session(params);
        JsonObject r = new JsonObject();
        if (session == null) return code(r, "CodigoRespuesta", 401, "MensajeRespuesta", "Sesión no válida");
        JsonObject store = server.store(session[0]);
        double before = store.get("saldo").getAsDouble();
        double credit = store.get("credito").getAsDouble();
        r.addProperty("SaldoAntes", before);
        r.addProperty("CreditoConsumido", credit);
        if (credit <= 0) return code(r, "CodigoRespuesta", 2, "MensajeRespuesta", "No hay crédito por pagar");
        if (server.sell(store, session[1], "Pago de crédito", "", credit) == null) {
            return code(r, "CodigoRespuesta", 1, "MensajeRespuesta", "Saldo insuficiente para pagar el crédito");
        }
        store.addProperty("credito", 0.0);
        r.addProperty("SaldoDespues", store.get("saldo").getAsDouble());
        return code(r, "CodigoRespuesta", 0, "MensajeRespuesta", "Pago realizado");
    }

    // Balance bought by card or QR, QR collections

    /** A card checkout for 10 to 10,000 of balance; the charged total carries the commission. */
    private Object cardBalance(Map<String, String> params) {
        String[] session = server.session(params);
        JsonObject r = new JsonObject();
        if (session == null) return code(r, "CodigoRespuesta", 401, "MensajeRespuesta", "Sesión no válida");
        JsonObject req = request(params);
        double deposit = number(req, "montoDeposito");
        double total = number(req, "monto");
        if (deposit < 10 || deposit > 10000 || total < deposit) {
            return code(r, "CodigoRespuesta", 2, "MensajeRespuesta", "Monto fuera de los límites");
        }
        JsonObject charge = charge("saldo", session[0], deposit, total, "Compra de saldo con tarjeta", 60);
        r.addProperty("Url", "https://checkout.provider.example/pago/" + text(charge, "id"));
        return code(r, "CodigoRespuesta", 0, "MensajeRespuesta", "Liga de pago generada");
    }

    /** A QR code for 10 to 8,000 of balance. */
    private Object qrBalance(Map<String, String> params) {
        String[] session = server.session(params);
        JsonObject r = new JsonObject();
        if (session == null) return code(r, "codigoRespuesta", 401, "mensajeRespuesta", "Sesión no válida");
        JsonObject req = request(params);
        double deposit = number(req, "montoDeposito");
        double total = number(req, "monto");
        if (deposit < 10 || deposit > 8000 || total < deposit) {
            return code(r, "codigoRespuesta", 2, "mensajeRespuesta", "Monto fuera de los límites");
        }
        r.add("data", qrData(charge("saldo", session[0], deposit, total, "Compra de saldo con QR", 30)));
        return code(r, "codigoRespuesta", 0, "mensajeRespuesta", "Código generado");
    }

    /** A QR code the store's customer pays, up to 10,000. */
    private Object qrCharge(Map<String, String> params) {
        String[] session = server.session(params);
        JsonObject r = new JsonObject();
        if (session == null) return code(r, "codigoRespuesta", 401, "mensajeRespuesta", "Sesión no válida");
        JsonObject req = request(params);
        double amount = number(req, "amount");
        if (amount <= 0 || amount > 10000) return code(r, "codigoRespuesta", 2, "mensajeRespuesta", "Monto fuera de los límites");
        long minutes = text(req, "expiration_minutes").isEmpty() ? 10 : Long.parseLong(text(req, "expiration_minutes"));
        r.add("data", qrData(charge("cobro", session[0], amount, amount, text(req, "description"), minutes)));
        return code(r, "codigoRespuesta", 0, "mensajeRespuesta", "Código generado");
    }

    /** -25 while the customer has not paid; the payment once paid; -26 when it expired unpaid. */
    private Object qrQuery(Map<String, String> params) {
        JsonObject charge = charges.get(text(request(params), "short_code"));
        JsonObject r = new JsonObject();
        if (charge == null) return code(r, "codigoRespuesta", 1, "mensajeRespuesta", "Cobro no encontrado");
        if (!charge.has("payments")) {
            if (LocalDateTime.now().isAfter(LocalDateTime.parse(text(charge, "vence")))) {
                return code(r, "codigoRespuesta", -26, "mensajeRespuesta", "El código expiró sin pago");
            }
            return code(r, "codigoRespuesta", -25, "mensajeRespuesta", "Sin pago registrado");
        }
        JsonObject data = new JsonObject();
        for (String key : new String[]{"id", "amount", "description", "reference_num", "payments"}) data.add(key, charge.get(key));
        r.add("data", data);
        return code(r, "codigoRespuesta", 0, "mensajeRespuesta", "Pago recibido");
    }

    /** The provider's notice that a charge was paid: the store's balance gets the deposit or collection. */
    private Object paid(Map<String, String> params) {
        JsonObject charge = charges.get(params.getOrDefault("id", ""));
        if (charge == null) return generic(1, false, "Cobro no encontrado");
        if (charge.has("payments")) return generic(2, false, "El cobro ya fue pagado");
        if (LocalDateTime.now().isAfter(LocalDateTime.parse(text(charge, "vence")))) return generic(3, false, "El cobro expiró");
        JsonObject store = server.store(text(charge, "tienda"));
        double credited = charge.get("abono").getAsDouble();
        store.addProperty("saldo", store.get("saldo").getAsDouble() + credited);
        JsonObject payment = new JsonObject();
        payment.addProperty("amount", text(charge, "amount"));
        payment.addProperty("reference_num", "P" + text(charge, "reference_num"));
        payment.addProperty("wallet", params.getOrDefault("wallet", "Tarjeta"));
        JsonArray payments = new JsonArray();
        payments.add(payment);
        charge.add("payments", payments);
        return generic(0, true, "Pago aplicado");
    }

    /** The provider's list of a store's charges still waiting for their payment. */
    private Object pending(Map<String, String> params) {
        JsonArray out = new JsonArray();
        for (JsonObject charge : charges.values()) {
            if (text(charge, "tienda").equals(params.getOrDefault("tienda", "")) && !charge.has("payments")) out.add(charge);
        }
        return out;
    }

    private JsonObject charge(String kind, String storeId, double credited, double amount, String description, long minutes) {
        JsonObject charge = new JsonObject();
        String id = "C" + Long.toString(1_000_000L + charges.size() * 7919L + System.nanoTime() % 7919, 36).toUpperCase();
        charge.addProperty("id", id);
        charge.addProperty("tipo", kind);
        charge.addProperty("tienda", storeId);
        charge.addProperty("abono", credited);
        charge.addProperty("amount", String.format(java.util.Locale.ROOT, "%.2f", amount));
        charge.addProperty("description", description);
        charge.addProperty("reference_num", String.format("%07d", charges.size() + 1));
        charge.addProperty("vence", LocalDateTime.now().plusMinutes(minutes).toString());
        charges.put(id, charge);
        return charge;
    }

    private static JsonObject qrData(JsonObject charge) {
        JsonObject data = new JsonObject();
        data.addProperty("id", text(charge, "id"));
        data.addProperty("reference_num", text(charge, "reference_num"));
        data.addProperty("amount", text(charge, "amount"));
        OffsetDateTime expiry = LocalDateTime.parse(text(charge, "vence")).atZone(java.time.ZoneId.systemDefault())
                .toOffsetDateTime().truncatedTo(ChronoUnit.SECONDS);
        data.addProperty("expiration_date", EXPIRY.format(expiry));
        data.addProperty("qr_image", qrImage("https://pay.provider.example/qr/" + text(charge, "id")));
        return data;
    }

    private static String qrImage(String content) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Deposit notices

    /**
     * A notice is checked against the bank movements: the same account, reference and amount
     * authorize it and credit the balance; the same reference with another amount rejects it; no
     * movement yet leaves it pending. A reference is noticed once per chain.
     */
    private Object deposit(Map<String, String> params) {
        String[] session = server.session(params);
        if (session == null) return depositAnswer(null, generic(401, false, "Sesión no válida"));
        JsonObject store = server.store(session[0]);
        JsonObject req = request(params);
        JsonObject account = null;
        for (JsonElement c : server.data.getAsJsonObject("parametros").getAsJsonObject("bancos").getAsJsonArray("cuentas")) {
            if (text(c.getAsJsonObject(), "id").equals(text(req, "idCuenta"))
                    && text(c.getAsJsonObject(), "idBanco").equals(text(req, "idBanco"))) account = c.getAsJsonObject();
        }
        if (account == null) return depositAnswer(store, generic(4, false, "Cuenta de depósito no válida"));
        double amount = number(req, "monto");
        if (amount <= 0) return depositAnswer(store, generic(5, false, "Monto no válido"));
        if ("jpg".equals(text(req, "extension")) && !params.getOrDefault("file", "").matches("([0-9a-f]{2})+")) {
            return depositAnswer(store, generic(6, false, "La imagen del comprobante no es válida"));
        }
        String chain = chainOf(store);
        for (JsonElement d : deposits) {
            JsonObject old = d.getAsJsonObject();
            if (text(old, "cadena").equals(chain) && text(old, "referencia2").equals(text(req, "referencia"))
                    && !"2".equals(text(old, "estatus"))) {
                return depositAnswer(store, generic(3, false, "La referencia ya fue registrada"));
            }
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("folio", deposits.size() + 1);
        notice.addProperty("cadena", chain);
        notice.addProperty("tienda", text(store, "id"));
        notice.addProperty("bancoCuenta", text(account, "label"));
        notice.addProperty("fecha", text(req, "fecha"));
        notice.addProperty("horaSolicitud", text(req, "horaDeposito"));
        notice.addProperty("monto", String.format(java.util.Locale.ROOT, "%.2f", amount));
        notice.addProperty("referencia2", text(req, "referencia"));
        notice.addProperty("observaciones", text(req, "observaciones"));
        notice.addProperty("comprobante", "jpg".equals(text(req, "extension")));
        String status = "0";
        String message = "Aviso de depósito registrado con folio " + (deposits.size() + 1) + ", en revisión";
        for (JsonElement m : server.data.getAsJsonArray("movimientos")) {
            JsonObject movement = m.getAsJsonObject();
            if (!text(movement, "cuenta").equals(text(account, "id")) || !text(movement, "referencia").equals(text(req, "referencia"))) {
                continue;
            }
            if (Math.abs(movement.get("monto").getAsDouble() - amount) < 0.005 && !movement.has("aplicado")) {
                movement.addProperty("aplicado", true);
                store.addProperty("saldo", store.get("saldo").getAsDouble() + amount);
                notice.addProperty("horaLiberacion", TIME.format(LocalDateTime.now()));
                status = "1";
                message = "Depósito autorizado, su saldo fue abonado";
            } else {
                notice.addProperty("observaciones", "El monto no coincide con el depósito recibido");
                status = "2";
                message = "Aviso de depósito registrado, será revisado";
            }
        }
        notice.addProperty("estatus", status);
        deposits.add(notice);
        return depositAnswer(store, generic(0, true, message));
    }

    private static Object depositAnswer(JsonObject store, JsonObject detail) {
        JsonObject r = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(detail);
        r.add("Detail", list);
        r.addProperty("Fecha", DATE.format(LocalDateTime.now()));
        r.addProperty("Hora", TIME.format(LocalDateTime.now()));
        if (store != null) {
            r.addProperty("Saldo", store.get("saldo").getAsDouble());
            r.addProperty("Credito", store.get("credito").getAsDouble());
        }
        return r;
    }

    /** The chain's notices with one status: 0 pending, 1 authorized, 2 rejected. */
    private Object releases(Map<String, String> params) {
        JsonArray out = new JsonArray();
        for (JsonElement d : deposits) {
            JsonObject notice = d.getAsJsonObject();
            if (text(notice, "cadena").equals(params.getOrDefault("idCadena", ""))
                    && text(notice, "estatus").equals(params.getOrDefault("estatus", ""))) out.add(notice);
        }
        return out;
    }

    /** The terminal's store's latest rejected notice, told once. */
    private Object rejected(Map<String, String> params) {
        JsonObject terminal = new JsonObject();
        terminal.addProperty("terminal", params.getOrDefault("idTerminal", ""));
        JsonObject store = server.storeOf(terminal);
        JsonObject r = new JsonObject();
        r.addProperty("codigo", 0);
        r.addProperty("mensaje", "");
        for (JsonElement d : deposits) {
            JsonObject notice = d.getAsJsonObject();
            if (store != null && text(notice, "tienda").equals(text(store, "id")) && "2".equals(text(notice, "estatus"))
                    && !notice.has("avisado")) {
                notice.addProperty("avisado", true);
                r.addProperty("codigo", notice.get("folio").getAsInt());
                r.addProperty("mensaje", "El depósito con referencia " + text(notice, "referencia2") + " fue rechazado: "
                        + text(notice, "observaciones"));
            }
        }
        return r;
    }

    /** The chain's STP account for deposits, made once: bank 646, plaza 180, the chain number. */
    private Object stpAccount(Map<String, String> params) {
        String chain = text(request(params), "idCadena");
        JsonObject r = new JsonObject();
        if (server.chain(chain) == null) return code(r, "CodigoRespuesta", 1, "MensajeRespuesta", "Cadena no encontrada");
        String clabe = stpAccounts.computeIfAbsent(chain, c -> withCheckDigit("646180" + String.format("%11s", c).replace(' ', '0')));
        r.addProperty("Cuenta", clabe);
        return code(r, "CodigoRespuesta", 0, "MensajeRespuesta", "Cuenta asignada");
    }

    // Withdrawals to a bank account (STP)

    private Object institutions() {
        JsonObject r = new JsonObject();
        r.add("listadoEntidades", server.data.getAsJsonObject("stp").getAsJsonArray("instituciones"));
        return r;
    }

    private Object listAccounts(Map<String, String> params) {
        String chain = text(request(params), "idCadena");
        JsonObject r = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonElement a : accounts) {
            if (text(a.getAsJsonObject(), "cadena").equals(chain)) list.add(a);
        }
        r.add("listado", list);
        r.addProperty("maxClabes", server.data.getAsJsonObject("stp").get("maxClabes").getAsInt());
        r.addProperty("actualizada", 0);
        return code(r, "codigoRespuesta", 0, "mensajeRespuesta", "");
    }

    /**
     * An administrator registers the chain's account with both sides of the ID: an 18-digit CLABE of
     * the chosen bank with its check digit, or a 16-digit debit card that passes the Luhn check.
     */
    private Object newAccount(Map<String, String> params) {
        JsonObject r = new JsonObject();
        JsonObject cashier = admin(params);
        if (cashier == null) return code(r, "codigoRespuesta", 3, "mensajeRespuesta", "Solo usuarios administradores");
        JsonObject store = server.store(server.session(params)[0]);
        String chain = chainOf(store);
        JsonObject req = request(params);
        String number = text(req, "clabe");
        int bank = number(req, "banco") > 0 ? (int) number(req, "banco") : 0;
        if (!params.getOrDefault("file", "").matches("([0-9a-f]{2})+") || !params.getOrDefault("file2", "").matches("([0-9a-f]{2})+")) {
            return code(r, "codigoRespuesta", 2, "mensajeRespuesta", "Se requieren ambas caras de la identificación");
        }
        boolean valid = "40".equals(text(req, "tipoCuenta"))
                ? number.matches("\\d{18}") && withCheckDigit(number.substring(0, 17)).equals(number)
                && number.startsWith(String.format("%03d", bank % 1000))
                : "3".equals(text(req, "tipoCuenta")) && number.matches("\\d{16}") && luhn(number);
        if (!valid) return code(r, "codigoRespuesta", 4, "mensajeRespuesta", "La cuenta no es válida para el banco elegido");
        int count = 0;
        for (JsonElement a : accounts) {
            if (text(a.getAsJsonObject(), "cadena").equals(chain)) count++;
            if (text(a.getAsJsonObject(), "clabe").equals(number)) return code(r, "codigoRespuesta", 5, "mensajeRespuesta", "La cuenta ya está registrada");
        }
        if (count >= server.data.getAsJsonObject("stp").get("maxClabes").getAsInt()) {
            return code(r, "codigoRespuesta", 6, "mensajeRespuesta", "Se alcanzó el máximo de cuentas");
        }
        JsonObject account = new JsonObject();
        account.addProperty("id", String.valueOf(accounts.size() + 1));
        account.addProperty("cadena", chain);
        account.addProperty("banco", String.valueOf(bank));
        account.addProperty("clabe", number);
        account.addProperty("tipoCuenta", req.get("tipoCuenta").getAsInt());
        account.addProperty("beneficiario", text(store.getAsJsonObject("datos"), "razon_social"));
        accounts.add(account);
        return code(r, "codigoRespuesta", 0, "mensajeRespuesta", "Cuenta registrada");
    }

    /** An administrator sends balance to the chain's account; the amount pays the STP fee and needs the balance. */
    private Object paymentOrder(Map<String, String> params) {
        JsonObject r = new JsonObject();
        JsonObject cashier = admin(params);
        if (cashier == null) return code(r, "codigoRespuesta", 3, "mensajeRespuesta", "Solo usuarios administradores");
        String[] session = server.session(params);
        JsonObject store = server.store(session[0]);
        JsonObject req = request(params);
        JsonObject account = null;
        for (JsonElement a : accounts) {
            if (text(a.getAsJsonObject(), "id").equals(text(req, "idClabe")) && text(a.getAsJsonObject(), "cadena").equals(chainOf(store))) {
                account = a.getAsJsonObject();
            }
        }
        if (account == null) return code(r, "codigoRespuesta", 4, "mensajeRespuesta", "Cuenta no registrada");
        double amount = number(req, "monto");
        double fee = server.data.getAsJsonObject("parametros").getAsJsonObject("extra").getAsJsonObject("stp").get("costo").getAsDouble();
        if (amount <= fee) return code(r, "codigoRespuesta", 2, "mensajeRespuesta", "El monto no cubre la comisión");
        JsonObject sale = server.sell(store, session[1], "Disposición de saldo", text(account, "clabe"), amount);
        if (sale == null) return code(r, "codigoRespuesta", 1, "mensajeRespuesta", "Saldo insuficiente");
        r.addProperty("codigoError", 0);
        r.addProperty("folioOrigen", text(sale, "folio"));
        r.addProperty("claveRastreo", "CNX" + String.format("%010d", sale.get("folio").getAsLong()));
        r.addProperty("estado", "ENVIADA");
        r.addProperty("msg", String.format(java.util.Locale.ROOT, "Orden de pago por %.2f enviada a %s", amount - fee, text(account, "clabe")));
        return code(r, "codigoRespuesta", 0, "mensajeRespuesta", "Orden enviada");
    }

    // Helpers

    private JsonObject admin(Map<String, String> params) {
        String[] session = server.session(params);
        if (session == null) return null;
        JsonObject cashier = server.cashier(server.store(session[0]), session[1]);
        return cashier != null && cashier.get("administrador").getAsInt() == 1 ? cashier : null;
    }

    String chainOf(JsonObject store) {
        for (JsonElement c : server.data.getAsJsonArray("chains")) {
            if (c.getAsJsonObject().getAsJsonArray("stores").contains(store)) return text(c.getAsJsonObject(), "idCadena");
        }
        return "";
    }

    private static JsonObject code(JsonObject r, String codeKey, int code, String messageKey, String message) {
        r.addProperty(codeKey, code);
        r.addProperty(messageKey, message);
        return r;
    }

    private static double number(JsonObject req, String key) {
        try {
            return Double.parseDouble(text(req, key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A CLABE's 18th digit: the weights 3, 7, 1 over the first 17. */
    private static String withCheckDigit(String seventeen) {
        int[] weights = {3, 7, 1};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (seventeen.charAt(i) - '0') * weights[i % 3] % 10;
        return seventeen + (10 - sum % 10) % 10;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }
}
