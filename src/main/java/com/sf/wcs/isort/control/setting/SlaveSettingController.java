/*
 * Drives the slave-parameter tab over the PLC_STA session: it uploads a parameter file, queries
 * one parameter type and shows replies that arrive as EventBus events. It registers on the default
 * EventBus in initialize and unregisters in clear. clear must therefore run when the dialog
 * closes, or the instance keeps receiving events.
 */
package com.sf.wcs.isort.control.setting;

import com.sf.isort.cbs.entity.Param;
import com.sf.isort.cbs.protocol.inMessage.InParamMessage;
import com.sf.isort.cbs.protocol.inMessage.InParamResultMessage;
import com.sf.isort.cbs.protocol.outMessage.OutParamMessage;
import com.sf.isort.cbs.protocol.outMessage.OutParamQueryMessage;
import com.sf.isort.cbs.session.PLCSessionManager;
import com.sf.isort.support.session.Session;
import com.sf.isort.support.utils.UIUtils;
import com.sf.wcs.isort.control.BaseControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SlaveSettingController extends BaseControl {

    /**
     * Set by chooseFile and read by upload. It holds the last chosen file, and a cancelled dialog
     * resets it to null.
     */
    private File chooseFile = null;

    @FXML
    private TextField positionTextField;
    @FXML
    private TextField paramType;
    @FXML
    private TextArea query_tv;

    @Override
    protected void initialize() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void clear() {
        EventBus.getDefault().unregister(this);
    }

    @FXML
    public void chooseFile() {
        FileChooser fileChooser = new FileChooser();
        //Set extension filter
        FileChooser.ExtensionFilter extFilter =
                new FileChooser.ExtensionFilter("Upgrade files", "*.txt");
        fileChooser.getExtensionFilters().add(extFilter);

        //Show open file dialog
        chooseFile = fileChooser.showOpenDialog(null);
        if (chooseFile != null) {
            positionTextField.setText(chooseFile.getPath());
        }
    }

    @FXML
    public void upload() {
        if (chooseFile == null) {
            UIUtils.showAlert(getCurStage(),"请选择升级文件");
            return;
        }
        // No file or no PLC_STA session aborts with an alert before anything is read.
        Session session = PLCSessionManager.getInstance().getSession("PLC_STA");
        if (session == null) {
            showAlert(getCurStage(),"请先进行连接");
            return;
        }
        List<Param> params = new ArrayList<>();

        // Lines are parsed one by one. Lines Param.parse rejects are skipped, and accepted ones
        // are appended to query_tv after its existing text.
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(chooseFile))) {
            bufferedReader.lines().forEach(v-> {
                Param param = Param.parse(v);
                if (param == null) {
                    return;
                }
                params.add(param);
                query_tv.appendText(v + "\n");
            });
        } catch (IOException | UncheckedIOException e) {
            e.printStackTrace();
            showAlert(getCurStage(), "参数文件读取失败:" + e.getMessage());
            return;
        }
        // All parsed params go in a single message, which is sent even when the list is empty.
        session.write(new OutParamMessage(params));
    }

    @FXML
    private void paramQuery() {
        Session session = PLCSessionManager.getInstance().getSession("PLC_STA");
        if (session == null) {
            showAlert(getCurStage(),"请先进行连接");
            return;
        }
        try {
            // The type is read as hexadecimal, so 1A becomes 26. Text that is not hex, such as 1G,
            // gets the integer prompt.
            int type = Integer.parseInt(paramType.getText(), 16);
            session.write(new OutParamQueryMessage(type));
        } catch (NumberFormatException e) {
            showAlert(getCurStage(), "请输入整数");
        }
    }

    /**
     * ASYNC delivery runs on a background thread, so the UI update is posted to the JavaFX thread
     * with runLater. Each reply replaces the text area's content.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onResult(InParamMessage message) {
        Platform.runLater(() -> {
            query_tv.clear();
            query_tv.appendText(message.toString());
        });
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onResult(InParamResultMessage message) {
        // Shows the result message in an alert, posted to the FX thread for the same reason.
        Platform.runLater(() -> showAlert(getCurStage(),"参数配置:"+message.toString()));
    }

    @Override
    public Stage getCurStage() {
        return (Stage) positionTextField.getScene().getWindow();
    }

}
