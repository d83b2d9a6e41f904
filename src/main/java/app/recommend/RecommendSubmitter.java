package app.recommend;

/**
 * Capa de datos.
 */
public interface RecommendSubmitter {

    /**
     * token is the signed request body; token2 is the login token.
     */
    void submit(String token, String token2);
}
