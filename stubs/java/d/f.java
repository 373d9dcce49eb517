// Stand-in for the shrunk library converter d.f and its factory d.f.a_2, whose methods give null
// for a type they do not handle.
package d;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface f<F, T> {
    T a(F value) throws IOException;

    abstract class a_2 {
        public f<?, String> a(Type type, Annotation[] annotations) {
            return null;
        }

        public f<ResponseBody, ?> a(Type type, Annotation[] annotations, t retrofit) {
            return null;
        }

        public f<?, RequestBody> b(Type type, Annotation[] annotations, t retrofit) {
            return null;
        }
    }
}
