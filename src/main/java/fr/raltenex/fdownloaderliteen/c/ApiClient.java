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

    /**
     * Each construction overwrites the static context and service, so the latest base URL applies
     * to every getService caller.
     */
    public ApiClient(String callUrl, Context context) {
        appContext = context;
        createService(callUrl);
    }

    /**
     * Null until an ApiClient has been constructed.
     */
    public static ApiService getService() {
        return apiService;
    }

    private static void createService(String callUrl) {
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        okHttpClient.interceptors().add(logging);
        // Read, connect and write each allow 50 seconds.
        okHttpClient.readTimeout(50, TimeUnit.SECONDS);
        okHttpClient.connectTimeout(50, TimeUnit.SECONDS);
        okHttpClient.writeTimeout(50, TimeUnit.SECONDS);

        t retrofit = new t.a_2()
                .a(callUrl)
                .a(new StringConverterFactory())
                .a(i.a())
                .a(okHttpClient.build())
                .a();
        apiService = retrofit.a(ApiService.class);
    }
}
