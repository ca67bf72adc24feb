/*
 * Turns connection and start events from the network sessions into status lights and start-up
 * messages. For a connection event it takes the Session attached to the event's Netty channel and
 * branches on the session's unique id. The PLC request link, the PLC state link, WMS and MCC each
 * have their own light. The PLC and MCC links also send start-up messages when they connect. A
 * start event sets the WMS server light on the JavaFX thread.
 */
package com.sf.wcs.isort.listener;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.outMessage.OutCarLockMessage;
import com.sf.isort.cbs.protocol.outMessage.OutReflowBoxMessage;
import com.sf.isort.cbs.protocol.outMessage.OutStartMessage;
import com.sf.isort.mcc.protocol.out.OutStartMCCMessage;
import com.sf.isort.mcc.protocol.out.OutStartResultMessage;
import com.sf.isort.support.event.Event;
import com.sf.isort.support.event.impl.ConnectedEvent;
import com.sf.isort.support.event.impl.StartedEvent;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.support.session.AttributeKeys;
import com.sf.isort.support.session.Session;
import com.sf.isort.support.utils.StringUtils;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.common.Constant;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.control.main.StateController;

import io.netty.channel.Channel;

import javafx.application.Platform;

import util.MqttUtils;

public class ConnectListener implements EventListener<Event> {
    private MainController mainController;

    public ConnectListener(MainController mainController) {
        this.mainController = mainController;
    }

    @Override
    public void handle(Event event) {
        if (event instanceof ConnectedEvent) {
            ConnectedEvent connectedEvent = (ConnectedEvent) event;
            // The event source is cast to a Channel, so a source of any other type throws
            // ClassCastException here.
            Channel channel = (Channel) event.getSource();
            Session session = channel.attr(AttributeKeys.SESSION).get();
            // A channel with no session attached yet is ignored.
            if (session == null) {
                return;
            }
            String identify = session.getSessionUniqueId();
            boolean isConnected = connectedEvent.isConnected();
            // The constant string comes first in equals, so a null id matches no branch; such
            // events and any unknown id are dropped.
            if ("PLC_REQ".equals(identify)) {
                mainController.stateController.updateBusinessLight(isConnected ? StateController.CONNECTED : StateController.DISCONNECTED);
                if (isConnected) {
                    // A start message goes out only on connect; a disconnect just switches the
                    // light.
                    session.write(new OutStartMessage());
                }
            } else if ("PLC_STA".equals(identify)) {
                // Besides the light, this branch also sets the MQTT online flag to the connected
                // value, whether the link came up or went down.
                mainController.stateController.updateStateLight(isConnected ? StateController.CONNECTED : StateController.DISCONNECTED);
                if (isConnected) {
                    // The map thread starts only when a non-empty line number is cached and the
                    // controller reports started; stopping below needs only the line number.
                    if (!StringUtils.isEmpty(BSCache.getLineNo()) && mainController.isStarted()) {
                        mainController.mapController.start(BSCache.getLineNo()); //连接成功再启动建图线程
                    }
                    // Every connect of this link sends a car lock message of type 3 with no car
                    // list, then all flow boxes from the configuration.
                    session.write(new OutCarLockMessage(3, null));
                    session.write(new OutReflowBoxMessage(Configuration.getInstance().getAllFlowBoxes()));
                } else {
                    // Without a cached line number there is nothing to stop.
                    if (!StringUtils.isEmpty(BSCache.getLineNo())) {
                        mainController.mapController.stop(BSCache.getLineNo());
                    }
                }
                //同时设置MQTT连接状态
                MqttUtils.getInstance().setOnLine(isConnected);
            } else if ("WMS".equals(identify)) {
                mainController.stateController.updateWMSConnectLight(isConnected ? StateController.CONNECTED : StateController.DISCONNECTED);
            } else if ("MCC".equals(identify)) {
                mainController.stateController.updateMccLight(isConnected ? StateController.CONNECTED : StateController.DISCONNECTED);
                if (isConnected) {
                    // First the line number and the PLC manufacturer constant are sent, then the
                    // start state. For example, with the controller started the MCC gets result 0;
                    // when it is not started, it gets 1.
                    session.write(new OutStartMCCMessage(BSCache.getLineNo(), Constant.PLC_Manufacturer));
                    session.write(new OutStartResultMessage(BSCache.getLineNo(), mainController.isStarted() ? 0 : 1));
                }
            }
        } else if (event instanceof StartedEvent) {
            StartedEvent startedEvent = (StartedEvent) event;
            // Only the WMS server light changes here, and it is updated on the JavaFX application
            // thread.
            Platform.runLater(() -> {
                boolean isStart = startedEvent.isStarted();
                mainController.stateController.updateWMSServerLight(isStart ? StateController.CONNECTED : StateController.DISCONNECTED);
            });
        }
    }

}
