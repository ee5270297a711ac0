/*
 * Produces threads for the SDK pools, with names that stay unique per factory because the counter
 * is atomic. For example, prefix "Pool" with start 0 gives Pool-0, then Pool-1.
 */
package g1;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Daemon threads named prefix-N, N counting up from start.
 */
public final class NamedThreadFactory implements ThreadFactory {
    private final String prefix;
    private final AtomicInteger next;

    public NamedThreadFactory(String prefix, int start) {
        this.prefix = prefix;
        this.next = new AtomicInteger(start);
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, prefix + "-" + next.getAndIncrement());
        // Daemon threads alone don't keep the process's JVM running.
        thread.setDaemon(true);
        return thread;
    }
}
