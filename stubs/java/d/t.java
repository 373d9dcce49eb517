// Stand-in for the shrunk Retrofit-style client d.t and its builder a_2: a(Class) makes a service whose
// @d.a.f methods run a GET through OkHttp, each @d.a.r value put into its {name} as given.
package d;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class t {
    private final String baseUrl;
    private final List<f.a_2> converterFactories;
    private final Executor callbackExecutor;
    private final OkHttpClient client;

    private t(a_2 builder) {
        baseUrl = builder.baseUrl;
        converterFactories = builder.converterFactories;
        callbackExecutor = builder.callbackExecutor;
        client = builder.client;
    }

    @SuppressWarnings("unchecked")
    public <T> T a(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                String path = method.getAnnotation(d.a.f.class).a();
                Annotation[][] parameterAnnotations = method.getParameterAnnotations();
                for (int i = 0; i < parameterAnnotations.length; i++)
                    for (Annotation annotation : parameterAnnotations[i])
                        if (annotation instanceof d.a.r)
                            path = path.replace("{" + ((d.a.r) annotation).a() + "}", String.valueOf(args[i]));
                Type bodyType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
                return new HttpCall<>(path, converter(bodyType, method.getAnnotations()));
            }
        });
    }

    /**
     * Only the added factories are asked, whereas Retrofit consults its built-in converters first.
     */
    private f<ResponseBody, ?> converter(Type type, Annotation[] annotations) {
        for (f.a_2 factory : converterFactories) {
            f<ResponseBody, ?> converter = factory.a(type, annotations, this);
            if (converter != null)
                return converter;
        }
        throw new IllegalArgumentException("No converter for " + type);
    }

    private class HttpCall<T> implements c_2<T> {
        private final String path;
        private final f<ResponseBody, ?> converter;

        HttpCall(String path, f<ResponseBody, ?> converter) {
            this.path = path;
            this.converter = converter;
        }

        /**
         * Retrofit throws when one call is enqueued twice, but this stub sends a new request each
         * time.
         */
        @Override
        public void a(final e<T> callback) {
            Request request;
            try {
                request = new Request.Builder().url(HttpUrl.get(baseUrl).resolve(path)).build();
            } catch (RuntimeException notAUrl) {
                fail(callback, notAUrl);
                return;
            }
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException failure) {
                    fail(callback, failure);
                }

                @Override
                @SuppressWarnings("unchecked")
                public void onResponse(Call call, Response response) {
                    try (ResponseBody body = response.body()) {
                        final s<T> answer = new s<>(response.isSuccessful() ? (T) converter.a(body) : null);
                        callbackExecutor.execute(() -> callback.a(answer));
                    } catch (IOException failure) {
                        fail(callback, failure);
                    }
                }
            });
        }

        private void fail(final e<T> callback, final Throwable failure) {
            callbackExecutor.execute(() -> callback.a(failure));
        }

        @Override
        public c_2<T> b() {
            return new HttpCall<>(path, converter);
        }
    }

    public static final class a_2 {
        private final List<f.a_2> converterFactories = new ArrayList<>();
        private String baseUrl;
        private Executor callbackExecutor;
        private OkHttpClient client;

        public a_2 a(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public a_2 a(f.a_2 converterFactory) {
            converterFactories.add(converterFactory);
            return this;
        }

        public a_2 a(Executor callbackExecutor) {
            this.callbackExecutor = callbackExecutor;
            return this;
        }

        public a_2 a(OkHttpClient client) {
            this.client = client;
            return this;
        }

        /**
         * Unlike Retrofit's build(), which throws when no base URL is set and supplies a default
         * client and callback executor, this stub keeps whatever is set, nulls included, and does
         * not check that the base URL ends in '/'.
         */
        public t a() {
            return new t(this);
        }
    }
}
