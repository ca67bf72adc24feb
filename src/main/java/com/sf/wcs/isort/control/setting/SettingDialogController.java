/*
 * Builds the settings dialog as a tab pane. Each settings view is loaded from its FXML file into
 * its own non-closable tab, and the loaded controllers are kept so they can be cleaned up when the
 * window closes. A static flag records whether parameters were updated.
 */
package com.sf.wcs.isort.control.setting;

import com.sf.isort.support.log.LogFactory;
import com.sf.wcs.isort.control.BaseControl;

import java.io.IOException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.stage.Stage;

public class SettingDialogController extends BaseControl {

    @FXML
    private TabPane settingTabPane;
    private ObservableList<BaseControl> controls = FXCollections.observableArrayList();

    /**
     * Static, so it outlives the dialog. The connection tab sets it after a successful save, and
     * isParamUpdate reads it.
     */
    private static boolean paramUpdate = false;

    private boolean hasValidate = false;

    @Override
    @FXML
    protected void initialize() {
        addTab("/fxml/setting/connect_setting.fxml", "连接设置");
        addTab("/fxml/setting/param_setting.fxml", "参数设置");
        addTab("/fxml/setting/reflow_setting.fxml", "回流设置");
        addTab("/fxml/setting/slave_param_setting.fxml", "下位机参数");
    }

    private void addTab(String url, String title) {
        try {
            // A view that fails to load is logged and left out. The other tabs still load, and the
            // failed view's controller is never added to controls.
            FXMLLoader loader = new FXMLLoader(SettingDialogController.class.getResource(url));
            Tab tab = new Tab();
            tab.setText(title);
            tab.setStyle("-fx-font-size: 16");
            tab.setClosable(false);
            tab.setContent(loader.load());
            settingTabPane.getTabs().add(tab);
            // The controller is read after load, so it is the instance bound to this tab's nodes.
            controls.add(loader.getController());
        } catch (IOException e) {
            e.printStackTrace();
            LogFactory.otherLogger.error("加载界面失败", e);
        }
    }

    public void setDialogStage(Stage dialogStage) {
        // Must be called by whoever opens the dialog. On close it calls clear on each tab
        // controller before closing the stage; for the slave tab this unregisters it from the
        // EventBus.
        dialogStage.setOnCloseRequest(windowEvent -> {
            for (BaseControl control : controls) {
                control.clear();
            }
            dialogStage.close();
        });
    }

    @Override
    public Stage getCurStage() {
        return (Stage) settingTabPane.getScene().getWindow();
    }

    public static boolean isParamUpdate() {
        return paramUpdate;
    }

    public static void setParamUpdate(boolean updated) {
        paramUpdate = updated;
    }
}
