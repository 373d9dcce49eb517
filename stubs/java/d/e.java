// Stand-in for the shrunk library callback d.e: an answer or a failure.
package d;

public interface e<T> {
    void a(s<T> response);

    void a(Throwable t);
}
