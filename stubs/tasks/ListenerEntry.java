// Stand-in for Play services' completion-listener entry: runs the listener on its executor.
package tasks;

import java.util.concurrent.Executor;

public final class ListenerEntry {
    public final Executor executor;
    public final CompletionListener listener;

    public ListenerEntry(Executor executor, CompletionListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    void dispatch(TaskState task) {
        executor.execute(() -> listener.onComplete(task));
    }
}
