package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * {@link java.util.concurrent.Executor} implementation that runs tasks on the main thread.
 *
 * <p>A singleton instance of this class is obtained using the enum pattern.
 */
public enum MainThreadExecutor implements Executor {
    INSTANCE;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable runnable) {
        // Tasks run later on the main looper, in post order, even when execute is called from the
        // main thread.
        mainHandler.post(runnable);
    }
}
