/*
 * Routes each message from WMS to the handler registered for its exact runtime class. The
 * constructor builds the table, and every handler shares the MainController. Unlike the PLC and
 * box listeners, this one does not post messages to the EventBus, so a WMS message with no handler
 * has no effect here.
 */
package com.sf.wcs.isort.listener;

import com.sf.isort.support.listener.MessageListener;
import com.sf.isort.wms.protocol.InWMSMessage;
import com.sf.isort.wms.protocol.inMessage.InBoxAlarmMessage;
import com.sf.isort.wms.protocol.inMessage.InBoxShowMessage;
import com.sf.isort.wms.protocol.inMessage.InDestReqExMessage;
import com.sf.isort.wms.protocol.inMessage.InDestReqMessage;
import com.sf.isort.wms.protocol.inMessage.InPrintMessage;
import com.sf.isort.wms.protocol.inMessage.InSelfCheckMessage;
import com.sf.isort.wms.protocol.inMessage.InUnAlarmMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.handler.AbstractHandler;
import com.sf.wcs.isort.handler.wms.BoxAlarmHandler;
import com.sf.wcs.isort.handler.wms.BoxShowHandler;
import com.sf.wcs.isort.handler.wms.BoxUnAlarmHandler;
import com.sf.wcs.isort.handler.wms.DestReqExHandler;
import com.sf.wcs.isort.handler.wms.DestReqHandler;
import com.sf.wcs.isort.handler.wms.PrintHandler;
import com.sf.wcs.isort.handler.wms.SelfCheckHandler;

import java.util.HashMap;
import java.util.Map;

public class WMSMessageListener implements MessageListener<InWMSMessage> {
    private MainController mainController;
    /**
     * Raw types let one map hold handlers for different WMS message types; addHandler keeps each
     * key matched to a handler of that type.
     */
    private Map<Class, AbstractHandler> handlers = new HashMap<>();

    public WMSMessageListener(MainController mainController) {
        this.mainController = mainController;
        initHandler();
    }

    /**
     * Seven registrations, each for the wms-package message and handler classes. These are
     * separate from the PLC classes of the same simple names, such as InDestReqMessage and
     * PrintHandler.
     */
    private void initHandler() {
        addHandler(InBoxAlarmMessage.class, new BoxAlarmHandler(mainController));
        addHandler(InBoxShowMessage.class, new BoxShowHandler(mainController));
        addHandler(InUnAlarmMessage.class, new BoxUnAlarmHandler(mainController));
        addHandler(InDestReqMessage.class, new DestReqHandler(mainController));
        addHandler(InDestReqExMessage.class, new DestReqExHandler(mainController));
        addHandler(InPrintMessage.class, new PrintHandler(mainController));
        addHandler(InSelfCheckMessage.class, new SelfCheckHandler(mainController));

    }

    /**
     * Adding a class that is already registered replaces its handler, because HashMap.put
     * overwrites.
     */
    public <E extends InWMSMessage> void addHandler(Class<E>clazz,AbstractHandler<E> handler) {
        handlers.put(clazz,handler);
    }
    @Override
    public void handle(InWMSMessage message) {
        // Lookup goes by getClass(), so only the exact registered class matches; anything else is
        // dropped without notice.
        AbstractHandler handler = handlers.get(message.getClass());
        if (handler != null) {
            handler.doHandler(message);
        }
    }




}
