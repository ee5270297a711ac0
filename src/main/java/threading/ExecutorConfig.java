/*
 * Holds a fixed thread pool of the given size and a handler on the main looper. EventConfig runs
 * requests on the pool and posts results back through the handler.
 */
package threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorConfig {
    public ExecutorService executorService;
    public Handler mainHandler;

    public ExecutorConfig(int poolSize) {
        executorService = Executors.newFixedThreadPool(poolSize);
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
