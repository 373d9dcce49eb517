// Stand-in for the shrunk library annotation d.a.r: a parameter whose value fills {a} in the path.
package d.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface r {
    String a();
}
