// Stand-in for the app's backend REST API (app.api.ApiService), which can't be had here: a small
// HTTP server on a loopback port with in-memory state seeded from stubs/backend/data.json. It undoes
// the request encoding, checks credentials and tokens, keeps terminals, balances and sales, and
// encrypts the startup data the way app.ticket.CryptoHelper decrypts it.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    /** The seed data, relative to the project's root (the working folder of the build). */
    public static final String DATA = "stubs/backend/data.json";

    private final Gson gson = new Gson();
    final JsonObject data;
    /** Terminal number -> store id, filled by registro/terminal. */
    private final Map<String, String> terminals = new HashMap<>();
    /** Cashier token -> [store id, cashier id]. */
    private final Map<String, String[]> tokens = new HashMap<>();
    final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();
    /** Every sale and payment recorded, oldest first. */
    final JsonArray sales = new JsonArray();
    private HttpServer server;

    public BackendServer() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        routes.put("registro/app/establecimiento", this::registerStore);
        routes.put("registro/terminal", this::registerTerminal);
        routes.put("startup/sc", this::startup);
        routes.put("token", this::token);
        routes.put("saldo", this::balance);
        routes.put("banner", this::banners);
        TpvRoutes.register(this);
        ModuleRoutes.register(this);
        SalesRoutes.register(this);
        StoreRoutes.register(this);
        NavigationRoutes.register(this);
        MoneyRoutes.register(this);
    }

    /** Binds a terminal number to a store, as registro/terminal does. */
    public void bindTerminal(String number, String storeId) {
        terminals.put(number, storeId);
    }

    /** The seed data as the server holds it. */
    public JsonObject data() {
        return data;
    }

    /** The store and cashier ids behind a "Bearer" token, or null for an unknown token. */
    String[] session(Map<String, String> params) {
        String auth = params.getOrDefault("Authorization", "");
        return tokens.get(auth.startsWith("Bearer ") ? auth.substring(7) : auth);
    }

    /**
     * Records a sale of the store: it needs enough balance, lowers it, and gets the next folio;
     * null when the balance is short.
     */
    JsonObject sell(JsonObject store, String cashierId, String product, String reference, double amount) {
        double balance = store.get("saldo").getAsDouble();
        if (amount <= 0 || amount > balance) return null;
        store.addProperty("saldo", balance - amount);
        JsonObject sale = new JsonObject();
        sale.addProperty("folio", sales.size() + 1);
        sale.addProperty("tienda", text(store, "id"));
        sale.addProperty("cajero", cashierId);
        sale.addProperty("producto", product);
        sale.addProperty("referencia", reference);
        sale.addProperty("monto", amount);
        sale.addProperty("fecha", java.time.LocalDateTime.now().toString());
        sales.add(sale);
        return sale;
    }

    /** Starts on a free loopback port and returns the base URL, ending in "/". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null) params.put("Authorization", auth);
        Function<Map<String, String>, Object> route = routes.get(path);
        int status = 200;
        String body;
        try {
            body = route == null ? "{}" : gson.toJson(route.apply(params));
            if (route == null) status = 404;
        } catch (RuntimeException e) {
            status = 400;
            body = "{}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static JsonObject request(Map<String, String> params) {
        return JsonParser.parseString(RequestCodec.decode(params.get("value"), 3)).getAsJsonObject();
    }

    static String text(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // State lookups

    JsonObject chain(String idCadena) {
        for (JsonElement c : data.getAsJsonArray("chains")) {
            if (text(c.getAsJsonObject(), "idCadena").equals(idCadena)) return c.getAsJsonObject();
        }
        return null;
    }

    JsonObject store(String storeId) {
        for (JsonElement c : data.getAsJsonArray("chains")) {
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("stores")) {
                if (text(s.getAsJsonObject(), "id").equals(storeId)) return s.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject cashier(JsonObject store, String id) {
        for (JsonElement c : store.getAsJsonArray("cajeros")) {
            if (text(c.getAsJsonObject(), "id").equals(id)) return c.getAsJsonObject();
        }
        return null;
    }

    /** The store a request's terminal belongs to: by terminal number, or by chain and store ids. */
    JsonObject storeOf(JsonObject request) {
        String number = text(request, "terminal").isEmpty() ? text(request, "numero") : text(request, "terminal");
        String storeId = terminals.get(number);
        if (storeId == null) storeId = text(request, "idEstablecimiento");
        return store(storeId);
    }

    static JsonObject generic(long code, boolean ok, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("Codigorespuesta", code);
        r.addProperty("Exito", ok);
        r.addProperty("Mensajerespuesta", message);
        return r;
    }

    // Routes

    /** The chain owner's e-mail, chain id and password give the chain's stores. */
    private Object registerStore(Map<String, String> params) {
        JsonObject req = request(params);
        JsonObject chain = chain(text(req, "idCadena"));
        JsonObject response = new JsonObject();
        if (chain != null && text(chain, "email").equalsIgnoreCase(text(req, "email"))
                && text(chain, "clave").equals(text(req, "clave"))) {
            response.addProperty("idCajero", text(chain, "idUsuario"));
            JsonArray list = new JsonArray();
            for (JsonElement s : chain.getAsJsonArray("stores")) {
                JsonObject t = new JsonObject();
                t.addProperty("id", text(s.getAsJsonObject(), "id"));
                t.addProperty("nombre", text(s.getAsJsonObject(), "nombre"));
                list.add(t);
            }
            JsonObject tiendas = new JsonObject();
            tiendas.add("tienda", list);
            response.add("tiendas", tiendas);
        } else {
            response.addProperty("idCajero", "");
        }
        JsonObject root = new JsonObject();
        root.add("response", response);
        return root;
    }

    /** Binds the terminal number to a store of the chain whose owner asked for it. */
    private Object registerTerminal(Map<String, String> params) {
        JsonObject req = request(params);
        JsonObject store = store(text(req, "idEstablecimiento"));
        if (store == null || text(req, "numero").isEmpty()) {
            return generic(-1, false, "Establecimiento no encontrado");
        }
        for (JsonElement c : data.getAsJsonArray("chains")) {
            if (c.getAsJsonObject().getAsJsonArray("stores").contains(store)
                    && !text(c.getAsJsonObject(), "idUsuario").equals(text(req, "idUsuario"))) {
                return generic(-2, false, "Usuario no autorizado para el establecimiento");
            }
        }
        terminals.put(text(req, "numero"), text(store, "id"));
        return generic(0, true, "Terminal registrada");
    }

    /**
     * The startup data of the terminal, sealed twice: the inner key and IV travel in Data, sealed
     * with the key pair the app sent as Secret; the startup JSON travels in Value.
     */
    private Object startup(Map<String, String> params) {
        JsonObject req = request(params);
        String[] secret = text(req, "Secret").split("\\|");
        String storeId = terminals.get(text(req, "Numero"));
        JsonObject parametros = data.getAsJsonObject("parametros").deepCopy();
        JsonObject status = new JsonObject();
        status.addProperty("code", storeId == null ? "-1" : "1");
        parametros.add("status", status);
        JsonObject version = new JsonObject();
        version.addProperty("version", text(data, "appVersion"));
        parametros.add("appVersion", version);
        if (storeId != null) {
            JsonObject store = store(storeId);
            JsonObject datos = store.getAsJsonObject("datos").deepCopy();
            datos.addProperty("id_tienda", storeId);
            datos.addProperty("id_terminal", text(req, "Numero"));
            for (JsonElement c : data.getAsJsonArray("chains")) {
                if (c.getAsJsonObject().getAsJsonArray("stores").contains(store)) {
                    datos.addProperty("id_cadena", text(c.getAsJsonObject(), "idCadena"));
                }
            }
            parametros.add("datos", datos);
            JsonArray cajeros = new JsonArray();
            for (JsonElement c : store.getAsJsonArray("cajeros")) {
                JsonObject cajero = c.getAsJsonObject().deepCopy();
                cajero.remove("password");
                cajeros.add(cajero);
            }
            JsonObject wrapper = new JsonObject();
            wrapper.add("cajero", cajeros);
            parametros.add("cajeros", wrapper);
        }
        JsonObject startUp = new JsonObject();
        startUp.add("parametros", parametros);
        byte[] innerKey = random(32);
        byte[] innerIv = random(16);
        JsonObject keys = new JsonObject();
        keys.addProperty("Key", Base64.getEncoder().encodeToString(innerKey));
        keys.addProperty("Iv", Base64.getEncoder().encodeToString(innerIv));
        JsonObject sealed = new JsonObject();
        sealed.addProperty("Data", encrypt(keys.toString(), sha256(secret[0]), Arrays.copyOf(sha256(secret[1]), 16)));
        sealed.addProperty("Value", encrypt(startUp.toString(), innerKey, innerIv));
        return sealed;
    }

    /** A cashier of the terminal's store with the right password gets a bearer token. */
    private Object token(Map<String, String> params) {
        JsonObject req = request(params);
        JsonObject store = storeOf(req);
        JsonObject cashier = store == null ? null : cashier(store, text(req, "cajero"));
        JsonObject r = new JsonObject();
        if (cashier != null && text(cashier, "password").equals(text(req, "password"))) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, new String[]{text(store, "id"), text(cashier, "id")});
            r.addProperty("access_token", token);
            r.addProperty("token_type", "bearer");
            r.addProperty("expires_in", 3600);
            r.addProperty("codigoRespuesta", 0);
        } else {
            r.addProperty("codigoRespuesta", 1);
            r.addProperty("mensajeRespuesta", "Usuario o contraseña incorrectos");
        }
        return r;
    }

    /** The balance and credit of the store named in the request. */
    private Object balance(Map<String, String> params) {
        JsonObject store = storeOf(request(params));
        JsonObject r = new JsonObject();
        r.addProperty("Saldo", store.get("saldo").getAsDouble());
        r.addProperty("Credito", store.get("credito").getAsDouble());
        r.addProperty("saldoDisponible", store.get("saldo").getAsDouble() + store.get("credito").getAsDouble());
        return r;
    }

    /** The banners of one classification (all of them for an empty one). */
    private Object banners(Map<String, String> params) {
        JsonArray all = data.getAsJsonArray("banners");
        String classification = params.getOrDefault("idClasificacion", "");
        JsonArray out = new JsonArray();
        for (JsonElement b : all) {
            if (classification.isEmpty() || text(b.getAsJsonObject(), "clasificacion").equals(classification)) out.add(b);
        }
        return out;
    }

    // Crypto, as app.ticket.CryptoHelper expects it

    private static String encrypt(String text, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }
}
