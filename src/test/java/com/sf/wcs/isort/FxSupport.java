package com.sf.wcs.isort;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.stage.Window;

/**
 * Starts the JavaFX toolkit once for all tests of a run and runs code on its thread.
 */
public final class FxSupport {
    private static boolean started;

    private FxSupport() {
    }

    public static synchronized void start() {
        if (!started) {
            Platform.setImplicitExit(false);
            Platform.startup(() -> { });
            started = true;
        }
    }

    public static <T> T onFx(Callable<T> task) throws Exception {
        start();
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    /**
     * Runs the action on the FX thread and returns the messages of the alerts it opened, closing them.
     */
    public static List<String> alertsOf(Runnable action) throws Exception {
        return onFx(() -> {
            List<Window> before = new ArrayList<>(Window.getWindows());
            action.run();
            List<String> texts = new ArrayList<>();
            for (Window window : new ArrayList<>(Window.getWindows())) {
                if (!before.contains(window)) {
                    for (Node label : window.getScene().getRoot().lookupAll(".label")) {
                        if (label instanceof Label) {
                            texts.add(((Label) label).getText());
                        }
                    }
                    window.hide();
                }
            }
            texts.removeIf(t -> t.isEmpty() || "提示".equals(t));
            return texts;
        });
    }

    /**
     * Records, for each later change of the value, whether it was made on the FX thread.
     */
    public static List<Boolean> changeThreads(ObservableValue<?> value) throws Exception {
        List<Boolean> onFxThread = new CopyOnWriteArrayList<>();
        onFx(() -> {
            value.addListener((o, before, after) -> onFxThread.add(Platform.isFxApplicationThread()));
            return null;
        });
        return onFxThread;
    }

    /**
     * Polls the condition until it holds; fails after 10 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
