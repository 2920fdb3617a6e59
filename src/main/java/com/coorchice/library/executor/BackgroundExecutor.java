package com.coorchice.library.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One pool shared by every caller of execute.
 */
public class BackgroundExecutor {

    private ExecutorService executor;

    private BackgroundExecutor() {
        if (executor == null) {
            // Twice the core count, so 4 cores give 8 threads.
            executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
        }
    }

    /**
     * The holder defers creation until the first getInstance call, and class initialization makes
     * that creation thread-safe.
     */
    private static final class InstanceHolder {
        private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();
    }

    public final static BackgroundExecutor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static void execute(Runnable runnable) {
        BackgroundExecutor.getInstance().executor.execute(runnable);
    }
}
