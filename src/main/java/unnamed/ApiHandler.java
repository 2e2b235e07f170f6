/*
 * Answers ApiCalls through the given ResultCallback.
 */
package unnamed;

public interface ApiHandler {
    void handle(ApiCall call, ResultCallback result);
}
