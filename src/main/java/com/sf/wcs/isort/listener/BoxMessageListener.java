/*
 * Routes each incoming box message to the handler registered for its exact runtime class, then
 * republishes the message on the default EventBus. The constructor fills the handler table and
 * gives every handler the same shared MainController. Messages without a handler are still posted
 * to the bus.
 */
package com.sf.wcs.isort.listener;

import com.sf.isort.box.protocol.InBoxMessage;
import com.sf.isort.box.protocol.inMessage.InBoxEStopCancelMessage;
import com.sf.isort.box.protocol.inMessage.InBoxEStopMessage;
import com.sf.isort.box.protocol.inMessage.InBoxGroupCancelMessage;
import com.sf.isort.box.protocol.inMessage.InBoxGroupMessage;
import com.sf.isort.box.protocol.inMessage.InBoxStateCheckMessage;
import com.sf.isort.box.protocol.inMessage.InLockedPrintMessage;
import com.sf.isort.support.listener.MessageListener;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.handler.AbstractHandler;
import com.sf.wcs.isort.handler.box.BoxGroupCnlHandler;
import com.sf.wcs.isort.handler.box.BoxGroupHandler;
import com.sf.wcs.isort.handler.box.BoxStateCheckHandler;
import com.sf.wcs.isort.handler.box.EstopCnlHandler;
import com.sf.wcs.isort.handler.box.EstopHandler;
import com.sf.wcs.isort.handler.box.PrintHandler;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BoxMessageListener implements MessageListener<InBoxMessage> {
    private MainController mainController;
    /**
     * Raw types let one map hold handlers for different message types; addHandler's generic
     * signature keeps each key paired with a handler of the matching message type.
     */
    private Map<Class, AbstractHandler> handlers = new HashMap<>();

    public BoxMessageListener(MainController mainController) {
        this.mainController = mainController;
        initHandler();

    }

    private void initHandler() {
        addHandler(InLockedPrintMessage.class, new PrintHandler(mainController));
        addHandler(InBoxGroupMessage.class, new BoxGroupHandler(mainController));
        addHandler(InBoxGroupCancelMessage.class, new BoxGroupCnlHandler(mainController));
        addHandler(InBoxEStopMessage.class, new EstopHandler(mainController));
        addHandler(InBoxEStopCancelMessage.class, new EstopCnlHandler(mainController));
        addHandler(InBoxStateCheckMessage.class, new BoxStateCheckHandler(mainController));
    }

    /**
     * Public, so handlers can be added after construction; registering the same class again
     * replaces the earlier handler, since HashMap.put overwrites.
     */
    public <E extends InBoxMessage> void addHandler(Class<E> clazz, AbstractHandler<E> handler) {
        handlers.put(clazz, handler);
    }

    @Override
    public void handle(InBoxMessage message) {
        // Lookup uses getClass(), so a subclass of a registered message type finds no handler.
        AbstractHandler handler = handlers.get(message.getClass());
        if (handler != null) {
            handler.doHandler(message);
        }
        // Posted after the handler returns, whether or not one was found; if the handler throws,
        // the post is skipped.
        EventBus.getDefault().post(message);
    }
}
