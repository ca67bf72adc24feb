/*
 * Base class for box-message handlers. It keeps the main controller, which subclasses use to
 * redraw the map and send messages, and its handle simply returns true.
 */
package com.sf.wcs.isort.handler.box;

import com.sf.isort.box.protocol.InBoxMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.handler.AbstractHandler;

public abstract class AbstractBOXMessageHandler<T extends InBoxMessage> extends AbstractHandler<T> {
    protected MainController mainController;

    public AbstractBOXMessageHandler(MainController mainController) {
        this.mainController = mainController;
    }

    @Override
    public boolean handle(T msg) {
        return true;
    }
}
