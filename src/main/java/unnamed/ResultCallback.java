/*
 * The caller's side of an ApiCall: a reply, or word that the method is not known.
 */
package unnamed;

public interface ResultCallback {
    void success(Object result);

    void unsupported();
}
