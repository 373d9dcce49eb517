// Stand-in for the shrunk library response d.s: a() is the converted body, null when the status is not 2xx.
package d;

public final class s<T> {
    private final T body;

    s(T body) {
        this.body = body;
    }

    public T a() {
        return body;
    }
}
