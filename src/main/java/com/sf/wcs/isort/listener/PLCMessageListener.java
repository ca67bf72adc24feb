/*
 * Routes each message from the PLC to the handler registered for its exact runtime class, then
 * posts the message on the default EventBus so that subscribers see it too. The constructor fills
 * the table with one handler per PLC message type and gives each handler the shared
 * MainController. Handlers run on the thread that calls handle, and the EventBus post comes only
 * after the handler returns. Message types without a handler are still posted.
 */
package com.sf.wcs.isort.listener;

import com.sf.isort.cbs.protocol.InPLCMessage;
import com.sf.isort.cbs.protocol.inMessage.InAntiCollisionMessage;
import com.sf.isort.cbs.protocol.inMessage.InBoxGroupMessage;
import com.sf.isort.cbs.protocol.inMessage.InBoxStateMessage;
import com.sf.isort.cbs.protocol.inMessage.InCarLockMessage;
import com.sf.isort.cbs.protocol.inMessage.InCarStateMessage;
import com.sf.isort.cbs.protocol.inMessage.InDestReqMessage;
import com.sf.isort.cbs.protocol.inMessage.InDoorCloseMessage;
import com.sf.isort.cbs.protocol.inMessage.InDoorOpenMessage;
import com.sf.isort.cbs.protocol.inMessage.InEStopMessage;
import com.sf.isort.cbs.protocol.inMessage.InFaultReportMessage;
import com.sf.isort.cbs.protocol.inMessage.InPrintMessage;
import com.sf.isort.cbs.protocol.inMessage.InResetMessage;
import com.sf.isort.cbs.protocol.inMessage.InRunSpeedMessage;
import com.sf.isort.cbs.protocol.inMessage.InSelfCheckResultMessage;
import com.sf.isort.cbs.protocol.inMessage.InSortResultMessage;
import com.sf.isort.cbs.protocol.inMessage.InStartMessage;
import com.sf.isort.cbs.protocol.inMessage.InStartResultMessage;
import com.sf.isort.cbs.protocol.inMessage.InTowerLightMessage;
import com.sf.isort.support.listener.MessageListener;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.handler.AbstractHandler;
import com.sf.wcs.isort.handler.plc.AnticollisionHandler;
import com.sf.wcs.isort.handler.plc.BoxGroupHandler;
import com.sf.wcs.isort.handler.plc.BoxStateHandler;
import com.sf.wcs.isort.handler.plc.CarLockHandler;
import com.sf.wcs.isort.handler.plc.CarStateHandler;
import com.sf.wcs.isort.handler.plc.DestMessageHandler;
import com.sf.wcs.isort.handler.plc.DoorCloseHandler;
import com.sf.wcs.isort.handler.plc.DoorOpenHandler;
import com.sf.wcs.isort.handler.plc.EStopHandler;
import com.sf.wcs.isort.handler.plc.FaultReportHandler;
import com.sf.wcs.isort.handler.plc.InitHandler;
import com.sf.wcs.isort.handler.plc.PrintHandler;
import com.sf.wcs.isort.handler.plc.ResetHandler;
import com.sf.wcs.isort.handler.plc.SelfCheckHandler;
import com.sf.wcs.isort.handler.plc.SortResultHandler;
import com.sf.wcs.isort.handler.plc.SpeedHandler;
import com.sf.wcs.isort.handler.plc.StartResultHandler;
import com.sf.wcs.isort.handler.plc.TowerLightHandler;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PLCMessageListener implements MessageListener<InPLCMessage> {
    private MainController mainController;
    /**
     * Keyed by concrete message class; raw types let handlers for different message types share
     * one map, while addHandler keeps each key paired with a handler of that type.
     */
    private Map<Class, AbstractHandler> handlers = new HashMap<>();

    public PLCMessageListener(MainController mainController) {
        this.mainController = mainController;
        initHandler();

    }

    /**
     * Eighteen message types are registered. InStartMessage goes to InitHandler. BoxGroupHandler
     * and PrintHandler here are the plc-package classes, not the box ones with the same names, and
     * the message classes come from the cbs protocol package.
     */
    private void initHandler() {
        addHandler(InDestReqMessage.class, new DestMessageHandler(mainController));
        addHandler(InAntiCollisionMessage.class, new AnticollisionHandler(mainController));
        addHandler(InBoxGroupMessage.class, new BoxGroupHandler(mainController));
        addHandler(InBoxStateMessage.class, new BoxStateHandler(mainController));
        addHandler(InCarLockMessage.class, new CarLockHandler(mainController));
        addHandler(InCarStateMessage.class, new CarStateHandler(mainController));
        addHandler(InEStopMessage.class, new EStopHandler(mainController));
        addHandler(InFaultReportMessage.class, new FaultReportHandler(mainController));
        addHandler(InStartMessage.class, new InitHandler(mainController));
        addHandler(InResetMessage.class, new ResetHandler(mainController));
        addHandler(InSortResultMessage.class, new SortResultHandler(mainController));
        addHandler(InRunSpeedMessage.class, new SpeedHandler(mainController));
        addHandler(InStartResultMessage.class, new StartResultHandler(mainController));
        addHandler(InDoorOpenMessage.class, new DoorOpenHandler(mainController));
        addHandler(InDoorCloseMessage.class, new DoorCloseHandler(mainController));
        addHandler(InPrintMessage.class, new PrintHandler(mainController));
        addHandler(InTowerLightMessage.class, new TowerLightHandler(mainController));
        addHandler(InSelfCheckResultMessage.class, new SelfCheckHandler(mainController));
    }

    /**
     * Public, so more handlers can be added later; adding a class a second time replaces its
     * earlier handler.
     */
    public <E extends InPLCMessage> void addHandler(Class<E> clazz, AbstractHandler<E> handler) {
        handlers.put(clazz, handler);
    }

    @Override
    public void handle(InPLCMessage message) {
        // Exact-class lookup through getClass(): a subclass of a registered message type gets no
        // handler, though it is still posted below.
        AbstractHandler handler = handlers.get(message.getClass());
        if (handler != null) {
            handler.doHandler(message);
        }
        // If doHandler throws, the exception leaves handle before this line, so the message never
        // reaches the bus.
        EventBus.getDefault().post(message);

    }

}
