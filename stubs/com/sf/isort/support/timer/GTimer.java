// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.timer;

import com.sf.isort.support.log.LogFactory;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Shared repeating timer: first run after delayMs, then every periodMs. A failing run does not
 * stop the other tasks.
 */
public class GTimer {
    private static final GTimer INSTANCE = new GTimer();

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "GTimer");
        t.setDaemon(true);
        return t;
    });

    public static GTimer getInstance() {
        return INSTANCE;
    }

    public void setTimerTask(TimerTask task, long delayMs, long periodMs) {
        scheduler.scheduleWithFixedDelay(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                LogFactory.otherLogger.error("timer task failed", e);
            }
        }, delayMs, periodMs, TimeUnit.MILLISECONDS);
    }
}
