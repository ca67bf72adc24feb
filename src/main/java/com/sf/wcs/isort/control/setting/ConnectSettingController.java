/*
 * Binds the connection-settings tab to the shared Configuration singleton. initialize copies the
 * PLC host, the two PLC ports, the WMS port, the MCC host and port and the MQTT mode into the
 * form. handleOk writes the edited text back, saves it, logs the new values and raises
 * SettingDialogController's static update flag. The MQTT mode is read as a string but written from
 * the selected radio button's user data, so the two directions use different keys.
 */
package com.sf.wcs.isort.control.setting;

import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.utils.UIUtils;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.control.BaseControl;

import javafx.fxml.FXML;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.stage.Stage;

public class ConnectSettingController extends BaseControl {

    @FXML
    private TextField plcHostField;
    @FXML
    private TextField plcReqPortField;
    @FXML
    private TextField plcStatePortField;
    @FXML
    private TextField wmsPortField;

    @FXML
    private TextField mccHost;
    @FXML
    private TextField mccPort;
    @FXML
    private ToggleGroup tgType;
    @FXML
    private RadioButton noMode;
    @FXML
    private RadioButton sitMode;
    @FXML
    private RadioButton prdMode;

    /**
     * One shared instance, so values stored here are what every other settings tab reads through
     * Configuration.getInstance().
     */
    private Configuration configuration = Configuration.getInstance();

    @Override
    @FXML
    protected void initialize() {
        plcHostField.setText(configuration.getPLCHost());
        plcReqPortField.setText(String.valueOf(configuration.getPLCReqPort()));
        plcStatePortField.setText(String.valueOf(configuration.getPLCStatePort()));
        wmsPortField.setText(String.valueOf(configuration.getWMSPort()));

        mccHost.setText(configuration.getMccHost());
        mccPort.setText(String.valueOf(configuration.getMccPort()));
        // A null or empty mode selects noMode. The default branch also selects noMode for any
        // string other than sit or prd, for example a stored close.
        if (null != configuration.getKeyMqttMode() && !configuration.getKeyMqttMode().isEmpty()) {
            switch (configuration.getKeyMqttMode()) {
                case "sit":
                    tgType.selectToggle(sitMode);
                    break;
                case "prd":
                    tgType.selectToggle(prdMode);
                    break;
                default:
                    tgType.selectToggle(noMode);
                    break;
            }
        } else {
            tgType.selectToggle(noMode);
        }

    }

    @FXML
    public void handleOk() {
        try {
            // Each setter is applied to the in-memory configuration in turn. If one throws, the
            // setters before it stay applied, save is skipped and the catch shows the error alert.
            configuration.setPLCHost(plcHostField.getText());
            configuration.setPLCReqPort(plcReqPortField.getText());
            configuration.setPLCStatePort(plcStatePortField.getText());
            configuration.setWMSPort(wmsPortField.getText());

            configuration.setMccHost(mccHost.getText());
            configuration.setMccPort(mccPort.getText());

            String mqttMode = "";
            if (tgType.getSelectedToggle() != null) {
                // The user data must parse as an integer. A value of 1 writes close, 2 writes sit
                // and 3 writes prd. Any other number leaves the stored mode unchanged and the
                // logged mode empty. No selected toggle has the same effect.
                int selectValue = Integer.valueOf(tgType.getSelectedToggle().getUserData().toString());
                if (selectValue == 1) {
                    configuration.setKeyMqttMode("close");
                    mqttMode = "关闭";
                } else if (selectValue == 2) {
                    configuration.setKeyMqttMode("sit");
                    mqttMode = "测试环境";
                } else if (selectValue == 3) {
                    configuration.setKeyMqttMode("prd");
                    mqttMode = "生产环境";
                }
            }

            // Persisting only after every field was accepted keeps rejected input from reaching
            // storage.
            configuration.save();
            StringBuilder buffer = new StringBuilder();
            buffer.append("配置更新：").append("PLC HOST:").append(plcHostField.getText()).append(" PLC PORT1:").append(plcReqPortField.getText());
            buffer.append(" PLC PORT2:").append(plcStatePortField.getText()).append(" MWS PORT:").append(wmsPortField.getText()).append(" WCC HOST:").append(mccHost.getText());
            buffer.append(" WCC PORT:").append(mccPort.getText()).append(" MQTT 启动模式:").append(mqttMode);
            LogFactory.otherLogger.info(buffer.toString());
            // The flag is static and read through SettingDialogController.isParamUpdate; it marks
            // that connection parameters changed.
            SettingDialogController.setParamUpdate(true);
            UIUtils.showAlert(getCurStage(), "设置成功", 1000);
        } catch (Exception e) {
            e.printStackTrace();
            showAlert(getCurStage(),"设置参数错误，请检查。");
        }
    }

    @Override
    public Stage getCurStage() {
        // Resolves the window from a bound field, so this only works once the view sits in a scene
        // attached to a stage.
        return (Stage) plcHostField.getScene().getWindow();
    }


}
