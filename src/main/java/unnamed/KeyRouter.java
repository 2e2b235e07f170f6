/*
 * Routes key events.
 */
package unnamed;

public interface KeyRouter {
}
