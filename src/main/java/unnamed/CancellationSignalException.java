/*
 * A CancellationException thrown as a control signal to stop collecting a flow early. It keeps the
 * AbortingCollector that raised it in collector.
 */
package unnamed;

import java.util.concurrent.CancellationException;

/**
 * Thrown to abort a flow once no more elements are needed.
 */
public final class CancellationSignalException extends CancellationException {
    public final transient Object collector;

    public CancellationSignalException(AbortingCollector collector) {
        super("Flow was aborted, no more elements needed");
        this.collector = collector;
    }

    /**
     * Skipping the stack walk keeps each throw cheap, since this exception is raised on the normal
     * stop path, not for errors.
     */
    @Override
    public final Throwable fillInStackTrace() {
        // Control-flow signal: no stack trace is recorded.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
