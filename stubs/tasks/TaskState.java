// Stand-in for Play services' Task: a result or exception, and listeners told once it is in.
package tasks;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class TaskState {
    public final Queue<ListenerEntry> listenerQueue = new ConcurrentLinkedQueue<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    synchronized void complete(Object result, Exception exception) {
        if (complete) throw new IllegalStateException("Task is already complete");
        this.complete = true;
        this.result = result;
        this.exception = exception;
    }

    /**
     * Hands every queued listener the task once it is complete; before that they wait.
     */
    public void flushListeners() {
        synchronized (this) {
            if (!complete) return;
        }
        for (ListenerEntry entry; (entry = listenerQueue.poll()) != null; ) entry.dispatch(this);
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized Object getResult() {
        // Unlike here, Play services throws RuntimeExecutionException, and IllegalStateException
        // when unfinished.
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }
}
