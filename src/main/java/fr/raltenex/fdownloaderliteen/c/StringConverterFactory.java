/*
 * Supplies converters only for String: a response declared as String is read with
 * ResponseBody.string(), and a String request body is sent as text/plain; every other type, and
 * the two-argument a, defer to the superclass.
 */
package fr.raltenex.fdownloaderliteen.c;

import d.f;
import d.t;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class StringConverterFactory extends f.a_2 {
    @Override
    public f<?, String> a(Type type, Annotation[] annotations) {
        return super.a(type, annotations);
    }

    @Override
    public f<ResponseBody, ?> a(Type type, Annotation[] annotations, t retrofit) {
        if (String.class.equals(type)) {
            return new f<ResponseBody, Object>() {
                @Override
                public Object a(ResponseBody value) throws IOException {
                    // string() reads the whole body into memory at once.
                    return value.string();
                }
            };
        }
        return super.a(type, annotations, retrofit);
    }

    @Override
    public f<?, RequestBody> b(Type type, Annotation[] annotations, t retrofit) {
        if (String.class.equals(type)) {
            return new f<String, RequestBody>() {
                @Override
                public RequestBody a(String value) throws IOException {
                    // OkHttp encodes the string as UTF-8 here, because the parsed media type
                    // carries no charset.
                    return RequestBody.create(MediaType.parse("text/plain"), value);
                }
            };
        }
        return super.b(type, annotations, retrofit);
    }
}
