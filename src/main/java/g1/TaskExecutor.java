/*
 * Shared SDK threading, created when the class loads: a four-thread pool, a four-thread scheduler
 * and a handler that posts to the main looper.
 */
package g1;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class TaskExecutor {
    public static final ExecutorService executor =
            Executors.newFixedThreadPool(4, new NamedThreadFactory("Taurus_ThreadPool", 0));
    public static ScheduledExecutorService scheduler =
            Executors.newScheduledThreadPool(4, new NamedThreadFactory("Taurus_ScheduledThreadPool", 0));
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
