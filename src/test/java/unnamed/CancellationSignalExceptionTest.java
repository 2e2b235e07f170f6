/*
 * Checks that CancellationSignalException keeps the exact collector passed in, gives a fixed
 * message saying the flow was aborted, and carries a zero-length stack trace.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CancellationSignalExceptionTest {
    @Test
    public void keepsItsCollectorAndMessageAndRecordsNoStackTrace() {
        AbortingCollector collector = new AbortingCollector() { };
        CancellationSignalException e = new CancellationSignalException(collector);
        assertSame(collector, e.collector);
        assertEquals("Flow was aborted, no more elements needed", e.getMessage());
        assertEquals(0, e.getStackTrace().length);
    }
}
