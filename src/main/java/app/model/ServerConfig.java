/*
 * Immutable bundle of server connection settings, all set once in the constructor: host,
 * credentials, API key, certificate, region, endpoint, label and a timeout.
 */
package app.model;

import java.security.cert.Certificate;

public class ServerConfig {
    public final String host;
    public final String user;
    public final String password;
    public final String apiKey;
    public final Certificate certificate;
    public final String region;
    public final String endpoint;
    public final String label;
    /**
     * The timeout is in milliseconds. The constructor does no range check, so zero or negative
     * values are kept as given.
     */
    public final int timeoutMillis;

    public ServerConfig(String host, String user, String password, String apiKey,
                        Certificate certificate, String region, String endpoint, String label, int timeoutMillis) {
        this.host = host;
        this.user = user;
        this.password = password;
        this.apiKey = apiKey;
        this.certificate = certificate;
        this.region = region;
        this.endpoint = endpoint;
        this.label = label;
        this.timeoutMillis = timeoutMillis;
    }

}
