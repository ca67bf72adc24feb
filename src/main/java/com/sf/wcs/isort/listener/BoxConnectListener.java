/*
 * Reacts to events on the box link by updating the main controller: a connection event adds the
 * box upgrade option, and a start event sets the box server status light to connected or
 * disconnected.
 */
package com.sf.wcs.isort.listener;

import com.sf.isort.support.event.Event;
import com.sf.isort.support.event.impl.ConnectedEvent;
import com.sf.isort.support.event.impl.StartedEvent;
import com.sf.isort.support.listener.EventListener;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.control.main.StateController;

import javafx.application.Platform;

public class BoxConnectListener implements EventListener<Event> {
    private MainController mainController;

    public BoxConnectListener(MainController mainController) {
        this.mainController = mainController;
    }

    @Override
    public void handle(Event event) {
        // Runs for every ConnectedEvent, whatever its connected flag, and on the thread that
        // delivered the event.
        if (event instanceof ConnectedEvent) {
            mainController.addBoxUpgradeOption();
        } else if (event instanceof StartedEvent) {
            StartedEvent startedEvent = (StartedEvent) event;
            // The light is changed on the JavaFX application thread, because JavaFX controls may
            // only be updated there.
            Platform.runLater(() -> {
                boolean isStart = startedEvent.isStarted();
                mainController.stateController.updateBOXServerLight(isStart ? StateController.CONNECTED : StateController.DISCONNECTED);
            });
        }
    }

}
