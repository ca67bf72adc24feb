// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.thread;

import com.sf.isort.support.log.LogFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared background executor; runs any number of tasks at once (some block for long).
 */
public class SimpleThreadPool {
    private static final SimpleThreadPool INSTANCE = new SimpleThreadPool();

    private final AtomicInteger count = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "pool-" + count.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    public static SimpleThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                LogFactory.otherLogger.error("task failed", e);
            }
        });
    }
}
