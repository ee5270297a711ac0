// Stand-in for Play services' TaskCompletionSource.
package tasks;

public final class TaskSource {
    public final TaskState task = new TaskState();

    public void setResult(Object result) {
        task.complete(result, null);
        task.flushListeners();
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
        task.flushListeners();
    }
}
