/*
 * Read-only snapshot of a finished response. fromRaw reads the status code, the headers and the
 * whole body as a string, which consumes the raw body; a missing body becomes null. getHeader
 * looks names up in the stored headers.
 */
package net.jalvovia;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;

public class HttpResponse {

    private int code;

    private String body;

    private Headers headers;

    HttpResponse(final int code, final String body, final Headers headers) {
        this.code = code;
        this.body = body;
        this.headers = headers;
    }

    static HttpResponse fromRaw(final Response raw) throws IOException {
        return new HttpResponse(raw.code(), raw.body() == null ? null : raw.body().string(), raw.headers());
    }

    public String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    public String getHeader(final String key) {
        return this.headers.get(key);
    }

}
