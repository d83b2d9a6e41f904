package net.jalvovia;

import java.util.Map;

/**
 * Each call gets a new HttpCall with an empty header set.
 */
public class HttpCallFactory {

    public HttpCall newCall(final HttpMethod method, final String url, final Map queryParams) {
        return new HttpCall(method, url, queryParams);
    }

}
