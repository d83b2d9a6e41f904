/*
 * Builds a Retrofit implementation of ApiService on an OkHttp client, using the base URL from
 * Configuracion, Gson for bodies and the RxJava 2 call adapter so every endpoint returns an
 * Observable. getInstance constructs a new ApiClient on every call and stores it in the static
 * field, and getService hands out that client's proxy.
 */
package app.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import mx.com.calvanex.mtcapp.utils.Configuracion;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static ApiClient instance;
    private ApiService service;

    public ApiClient() {
        Configuracion configuracion = new Configuracion();
        try {
            final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // Level NONE makes the interceptor log nothing, so it is attached but silent.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            // Connect, read and write each allow 60 seconds, and retryOnConnectionFailure(false)
            // stops OkHttp from silently repeating a request after a connection failure.
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .addInterceptor(loggingInterceptor).build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(configuracion.getBaseUrl())
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            service = retrofit.create(ApiService.class);
        }  catch (Exception e) {
            // Any failure while building, such as a base URL Retrofit rejects, is only printed, so
            // service stays null and getService returns null.
            e.printStackTrace();
        }
    }

    public static ApiClient getInstance(){
        instance = new ApiClient();
        return instance;
    }

    public ApiService getService(){
        return service;
    }
}
