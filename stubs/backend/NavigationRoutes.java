// Routes of the backend stand-in for the main navigation's own calls: the notices (comunicados) a
// store reads from the toolbar bell, and the acceptance of a module's terms, which needs the bearer
// token of a cashier logged in on that store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class NavigationRoutes {

    private NavigationRoutes() {
    }

    static void register(BackendServer server) {
        server.routes.put("comunicado", p -> notices(server, p));
        server.routes.put("TerminosCondiciones/Acepta", p -> acceptTerms(server, p));
    }

    /**
     * The notices of the store's chain: those addressed to the whole chain (no idEstablecimiento)
     * and those addressed to this store.
     */
    private static Object notices(BackendServer server, Map<String, String> p) {
        String chainId = p.getOrDefault("idCadena", "");
        String storeId = p.getOrDefault("idEstablecimiento", "");
        JsonObject chain = server.chain(chainId);
        if (chain == null || !chain.getAsJsonArray("stores").contains(server.store(storeId))) {
            throw new IllegalArgumentException("store not in chain");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : server.data.getAsJsonArray("comunicados")) {
            JsonObject notice = e.getAsJsonObject();
            String to = BackendServer.text(notice, "idEstablecimiento");
            if (BackendServer.text(notice, "idCadena").equals(chainId) && (to.isEmpty() || to.equals(storeId))) {
                JsonObject aviso = notice.deepCopy();
                aviso.remove("idCadena");
                aviso.remove("idEstablecimiento");
                out.add(aviso);
            }
        }
        return out;
    }

    /**
     * Records that the token's store accepted the terms of one catalogue entry; an unknown token or
     * terms id is refused.
     */
    private static Object acceptTerms(BackendServer server, Map<String, String> p) {
        String[] session = server.session(p);
        if (session == null) {
            throw new IllegalArgumentException("no session");
        }
        int id = BackendServer.request(p).get("idCatalogoTerminos").getAsInt();
        boolean known = false;
        JsonObject extra = server.data.getAsJsonObject("parametros").getAsJsonObject("extra");
        for (JsonElement t : extra.getAsJsonObject("terminosCondiciones").getAsJsonArray("termino")) {
            known |= t.getAsJsonObject().get("modulo").getAsInt() == id;
        }
        if (!known) {
            throw new IllegalArgumentException("unknown terms");
        }
        JsonObject store = server.store(session[0]);
        if (!store.has("terminosAceptados")) {
            store.add("terminosAceptados", new JsonArray());
        }
        store.getAsJsonArray("terminosAceptados").add(id);
        return true;
    }
}
