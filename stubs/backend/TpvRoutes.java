// Routes of the card payments (app.balance3.TpvFragment, app.tpv.TpvPaymentFragment): the card-payment
// gateway (Gateway, XML) served beside the backend with the QPOS reader's firmware file
// (stubs/backend/upgrader.asc), and the backend's record of each card charge (tpv/transaccionMIT for
// the reader, tpv/transaccionBP for the external payment app).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class TpvRoutes {

    /** Product keys of an approved charge; the others (…08, …31) record a refused one. */
    private static final Set<String> APPROVED = Set.of("1110000000007", "1110000000030");

    private TpvRoutes() {
    }

    static void register(BackendServer server) {
        Gateway gateway = new Gateway(server.data.getAsJsonObject("gateway"));
        server.routes.put("mpgsWeb/paymentRequestMAction.action", params -> new Xml(gateway.answer(params.get("xml"))));
        server.routes.put("mpgsWeb/firmware/upgrader.asc", params -> new Xml(firmware()));
        // The gateway is served on the backend's own address, which only the running server knows:
        // the terminal's MIT data get it when the startup data are built.
        Function<Map<String, String>, Object> startup = server.routes.get("startup/sc");
        server.routes.put("startup/sc", params -> {
            String base = System.getProperty("mtcapp.baseUrl", "");
            server.data.getAsJsonObject("parametros").getAsJsonObject("datosMIT")
                    .addProperty("uri", base.endsWith("/") ? base.substring(0, base.length() - 1) : base);
            return startup.apply(params);
        });
        JsonArray log = new JsonArray();
        server.data.add("tpvTransacciones", log);
        server.routes.put("tpv/transaccionMIT", params -> charge(server, log, params, "Cobro con tarjeta"));
        server.routes.put("tpv/transaccionBP", params -> charge(server, log, params, "Cobro con tarjeta Billpocket"));
    }

    /**
     * Records the card charges of the signed request for the cashier's store: every one goes to
     * the terminal's card log, the approved ones to the store's sales as money taken in (the store's
     * balance is not touched). It answers the request as recorded.
     */
    private static Object charge(BackendServer server, JsonArray log, Map<String, String> params, String product) {
        String[] session = server.session(params);
        if (session == null) throw new IllegalStateException("Sesion no valida");
        JsonObject req = BackendServer.request(params);
        for (JsonElement e : req.getAsJsonArray("referencia")) {
            JsonObject ref = e.getAsJsonObject();
            double amount = Double.parseDouble(BackendServer.text(ref, "importe"));
            if (amount <= 0) throw new IllegalArgumentException("Importe no valido");
            String[] note = BackendServer.text(ref, "referencia1").split("-", 4);
            JsonObject entry = ref.deepCopy();
            entry.addProperty("tienda", session[0]);
            entry.addProperty("cajero", session[1]);
            entry.addProperty("aprobada", APPROVED.contains(BackendServer.text(ref, "claveProducto")));
            log.add(entry);
            if (entry.get("aprobada").getAsBoolean()) {
                JsonObject sale = new JsonObject();
                sale.addProperty("folio", server.sales.size() + 1);
                sale.addProperty("tienda", session[0]);
                sale.addProperty("cajero", session[1]);
                sale.addProperty("producto", product);
                sale.addProperty("referencia", note.length > 3 ? note[3] : BackendServer.text(ref, "referencia3"));
                sale.addProperty("autorizacion", note.length > 1 ? note[1] : "");
                sale.addProperty("monto", amount);
                sale.addProperty("entrada", true);
                sale.addProperty("fecha", java.time.LocalDateTime.now().toString());
                server.sales.add(sale);
            }
        }
        return req;
    }

    /** The QPOS reader's firmware file, in the form the reader reads (QPOSService.updatePosFirmware). */
    private static String firmware() {
        try {
            return Files.readString(Paths.get("stubs/backend/upgrader.asc"), StandardCharsets.US_ASCII);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A text answer written as it is (the gateway speaks XML, not JSON). */
    @JsonAdapter(Xml.Writer.class)
    static final class Xml {
        final String text;

        Xml(String text) {
            this.text = text;
        }

        static final class Writer extends TypeAdapter<Xml> {
            @Override
            public void write(JsonWriter out, Xml value) throws IOException {
                out.jsonValue(value.text);
            }

            @Override
            public Xml read(JsonReader in) {
                throw new UnsupportedOperationException();
            }
        }
    }
}
