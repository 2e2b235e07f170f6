/*
 * Base of the classes that hold a key router.
 */
package unnamed;

public abstract class KeyBase {
}
