// Stand-in for Play services' TaskExecutors.MAIN_THREAD.
package tasks;

import executor.UiThreadExecutor;

public final class MainThreadExecutors {
    public static final UiThreadExecutor mainThread = new UiThreadExecutor();
}
