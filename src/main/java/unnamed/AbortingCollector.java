/*
 * A flow collector that stops collecting by throwing CancellationSignalException with itself as
 * the collector.
 */
package unnamed;

public interface AbortingCollector {
}
