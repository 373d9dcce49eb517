// Stand-in for the shrunk library call d.c_2: a(callback) enqueues it, b() clones it.
package d;

public interface c_2<T> {
    void a(e<T> callback);

    c_2<T> b();
}
