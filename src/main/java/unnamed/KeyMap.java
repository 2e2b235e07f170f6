/*
 * The KeyRouter that KeyHolder builds.
 */
package unnamed;

public final class KeyMap implements KeyRouter {
}
