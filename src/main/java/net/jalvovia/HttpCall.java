/*
 * Builds and runs one blocking HTTP request with OkHttp. The constructor fixes the method, URL and
 * query parameters. addHeader, addFormField and addFormFile then accumulate headers and multipart
 * form parts, each returning this for chaining. execute assembles a fresh request from all that
 * state on each call and wraps the reply as an HttpResponse.
 */
package net.jalvovia;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpCall {

    private final HttpMethod method;

    private final String url;

    private final Map queryParams, headers;

    private MultipartBody.Builder bodyBuilder = null;

    /**
     * One client is shared by every instance. Its 10-second call timeout bounds the whole call:
     * connecting, writing the request and reading the response.
     */
    private final static OkHttpClient client = new OkHttpClient()
            .newBuilder()
            .callTimeout(10000L, TimeUnit.MILLISECONDS)
            .build();

    public HttpCall(final HttpMethod method, final String url, final Map queryParams) {
        this.method = method;
        this.url = url;
        this.queryParams = queryParams;
        this.headers = new HashMap<>();
    }

    private Request buildRequest() {
        final Request.Builder request = new Request.Builder().cacheControl(
                new CacheControl.Builder().noCache().build()
        );

        // HttpUrl.parse returns null for an unparseable url, so such a url throws
        // NullPointerException here.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

        // Keys and values are cast to String, so entries of any other type throw
        // ClassCastException.
        for (Object entry : queryParams.entrySet()) {
            urlBuilder = urlBuilder.addQueryParameter(
                    (String) ((Map.Entry<?, ?>) entry).getKey(),
                    (String) ((Map.Entry<?, ?>) entry).getValue()
            );
        }

        Request.Builder realRequest = request.url(urlBuilder.build());

        for (Object entry : headers.entrySet()) {
            // header() replaces any earlier value for the same name, so each key sends one value.
            realRequest = realRequest.header((String) ((Map.Entry<?, ?>) entry).getKey(), (String) ((Map.Entry<?, ?>) entry).getValue());
        }

        // With no form parts the request has no body, as for a GET. Once any field or file is
        // added, the body is multipart/form-data.
        final MultipartBody realBody = bodyBuilder == null ? null : bodyBuilder.build();

        return realRequest.method(method.name(), realBody).build();
    }

    /**
     * The builder is created lazily on the first form part, so calls without fields keep a null
     * body.
     */
    private MultipartBody.Builder getBodyBuilder() {
        if (bodyBuilder == null) {
            bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }

        return bodyBuilder;
    }

    public HttpResponse execute() throws IOException {
        Request request = buildRequest();
        return HttpResponse.fromRaw(client.newCall(request).execute());
    }

    public HttpCall addHeader(final String key, final String value) {
        this.headers.put(key, value);
        return this;
    }

    public HttpCall addHeaderEntry(final Map.Entry entry) {
        return addHeader((String) entry.getKey(), (String) entry.getValue());
    }

    public String getMethod() {
        return method.name();
    }

    public HttpCall addFormField(final String name, final String value) {
        bodyBuilder = getBodyBuilder().addFormDataPart(name, value);
        return this;
    }

    public HttpCall addFormFile(final String name, final String filename, final String mediaType, final File file) {
        final RequestBody body = RequestBody.create(MediaType.parse(mediaType), file);
        bodyBuilder = getBodyBuilder().addFormDataPart(name, filename, body);
        return this;
    }

}
