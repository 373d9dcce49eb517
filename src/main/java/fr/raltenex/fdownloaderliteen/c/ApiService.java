/*
 * Declares fetchSource, which takes one string and returns a c_2<String>.
 */
package fr.raltenex.fdownloaderliteen.c;

import d.a.f;
import d.a.r;
import d.c_2;

public interface ApiService {
    @f(a = "{copiedUrl}")
    c_2<String> fetchSource(@r(a = "copiedUrl") String copiedUrl);


}
