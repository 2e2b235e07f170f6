/*
 * Four recognizer modes, declared in lowercase, which name() and valueOf use exactly as written.
 */
package unnamed;

public enum RecognizerMode {
    deviceDefault,
    dictation,
    search,
    confirmation
}
