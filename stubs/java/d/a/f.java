// Stand-in for the shrunk library annotation d.a.f: an HTTP GET and its path, read by d.t.
package d.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface f {
    String a();
}
