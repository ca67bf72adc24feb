/*
 * Abstract base for the JavaFX controllers: it keeps a parent link, a progress dialog that is
 * created once and then reused, and helpers that send outgoing messages. Each send helper looks up
 * a session by its fixed name in the matching session manager and writes the message, returning
 * false when no session exists. getCurStage returns null unless a subclass overrides it, and the
 * progress dialog is built for that stage.
 */
package com.sf.wcs.isort.control;

import com.jfoenix.controls.JFXAlert;
import com.sf.isort.cbs.protocol.OutPLCMessage;
import com.sf.isort.cbs.session.PLCSessionManager;
import com.sf.isort.mcc.protocol.OutMccMessage;
import com.sf.isort.mcc.session.MCCSessionManager;
import com.sf.isort.support.protocol.Message;
import com.sf.isort.support.session.Session;
import com.sf.isort.support.utils.UIUtils;
import com.sf.isort.wms.protocol.OutWMSMessage;
import com.sf.isort.wms.session.WMSSessionManager;

import javafx.fxml.FXML;
import javafx.stage.Stage;

public abstract class BaseControl {

    /**
     * Set through setParent for use by subclasses; nothing here reads it.
     */
    protected BaseControl parent;

    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    JFXAlert alert;

    /**
     * FXML 自动执行
     */
    @FXML
    protected void initialize() {
    }

    public void setParent(BaseControl parent) {
        this.parent = parent;
    }

    protected void showAlert(Stage stage, String message) {
        UIUtils.showAlert(stage, message);
    }

    /**
     * 显示进度框
     */
    protected void showProgressDialog(boolean overlayClose) {
        // The first call fixes the stage and overlayClose; later calls only reshow the same alert,
        // so a different overlayClose value then has no effect.
        if (alert == null) {
            alert = UIUtils.showProgressDialog(getCurStage(), overlayClose);
        } else {
            alert.show();
        }
    }

    public Stage getCurStage() {
        return null;
    }

    /**
     * 隐藏进度框
     */
    protected void hideProgressDialog() {
        // Does nothing if the dialog was never shown.
        if (alert != null) {
            alert.hideWithAnimation();
        }
    }

    /**
     * 发送消息
     */
    public boolean sendPLC_STAMessage(OutPLCMessage outMessage) {
        // "PLC_STA" is the name ConnectManager gives the state client, so this reaches that
        // connection's session.
        Session session = PLCSessionManager.getInstance().getSession("PLC_STA");
        return sendMessage(session, outMessage);
    }

    public boolean sendPLC_REQMessage(OutPLCMessage outMessage) {
        Session session = PLCSessionManager.getInstance().getSession("PLC_REQ");
        return sendMessage(session, outMessage);
    }

    public boolean sendWMSMessage(OutWMSMessage outMessage) {
        Session session = WMSSessionManager.getInstance().getSession("WMS");
        return sendMessage(session, outMessage);
    }

    public boolean sendMCCMessage(OutMccMessage outMessage) {
        Session session = MCCSessionManager.getInstance().getSession("MCC");
        return sendMessage(session, outMessage);
    }

    /**
     * true only means session.write was called; a missing session, for example before the link
     * connects, gives false without writing.
     */
    private boolean sendMessage(Session session, Message message) {
        if (session != null) {
            session.write(message);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Empty hook that subclasses can override.
     */
    public void clear() {

    }
}
