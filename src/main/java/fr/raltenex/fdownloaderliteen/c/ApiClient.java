/*
 * Builds one shared ApiService for a base URL and keeps it in static fields: constructing an
 * ApiClient rebuilds it, and getService returns whichever was built last, or null before the first
 * construction.
 */
package fr.raltenex.fdownloaderliteen.c;

import android.content.Context;

import d.i;
import d.t;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class ApiClient {
    private static final String logTag = ApiClient.class.getSimpleName();
    private static ApiService apiService;
    private static Context appContext;

    public ApiClient(String callUrl, Context context) {
        appContext = context;
        createService(callUrl);
    }

    public static ApiService getService() {
        return apiService;
    }

    /**
     * Each call wires a fresh OkHttp client with basic request logging and 50-second read, connect
     * and write timeouts into the t.a_2 builder, together with callUrl, a StringConverterFactory
     * and i.a().
     */
    private static void createService(String callUrl) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        clientBuilder.interceptors().add(logging);
        clientBuilder.readTimeout(50, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(50, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(50, TimeUnit.SECONDS);

        t retrofit = new t.a_2()
                .a(callUrl)
                .a(new StringConverterFactory())
                .a(i.a())
                .a(clientBuilder.build())
                .a();
        apiService = retrofit.a(ApiService.class);
    }
}
