package app.api;

import java.util.concurrent.TimeUnit;

import je.w_2;

import mx.com.calvanex.mtcapp.utils.Configuracion;

import we.d0_2;

import xe.h_2;

public class ApiClient {
    private static ApiClient instance;
    private ApiService service;

    /**
     * If building the client throws, the exception is only printed and service stays null, so
     * getService then returns null.
     */
    public ApiClient() {
        Configuracion configuracion = new Configuracion();
        try {
            final te.a_2 loggingInterceptor = new te.a_2();
            loggingInterceptor.e(te.a_2.a_3.NONE);
            w_2 okHttpClient = new w_2().v()
                    .d(60L, TimeUnit.SECONDS)
                    .e(60L, TimeUnit.SECONDS)
                    .g(60L, TimeUnit.SECONDS)
                    .f(false)
                    .a(loggingInterceptor).b();
            d0_2 retrofit = new d0_2.b_2()
                    .c(configuracion.getBaseUrl())
                    .g(okHttpClient)
                    .b(ye.a_2.f())
                    .a(h_2.d())
                    .e();
            service = retrofit.b(ApiService.class);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every call builds a fresh client and replaces the stored one, so no instance is reused
     * between calls.
     */
    public static ApiClient getInstance(){
        instance = new ApiClient();
        return instance;
    }

    public ApiService getService(){
        return service;
    }
}
