package net.jalvovia;

/**
 * Request methods an HttpCall can send; HttpCall passes the constant's name to OkHttp as the
 * method token.
 */
public enum HttpMethod {
    GET,
    HEAD,
    POST,
    PUT,
    PATCH,
    DELETE
}
