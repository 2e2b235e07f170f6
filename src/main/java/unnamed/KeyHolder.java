/*
 * Builds a KeyMap and exposes it through the final KeyRouter field router.
 */
package unnamed;

public final class KeyHolder extends KeyBase {
	public final KeyRouter router;

	public KeyHolder() {
		router = new KeyMap();
	}
}
