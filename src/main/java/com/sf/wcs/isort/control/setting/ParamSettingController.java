/*
 * Edits the sorting parameters: the strategy, the start mode, and the maximum loop and rescan
 * counts. initialize fills the two combo boxes from fixed lists, using the stored integers as
 * indexes. handleOk validates the two counts and sends a reflow-box message and the start mode
 * out. It then stores everything in Configuration, saves it and posts the strategy and limits on
 * the default EventBus for any subscriber.
 */
package com.sf.wcs.isort.control.setting;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.outMessage.OutReflowBoxMessage;
import com.sf.isort.mcc.protocol.out.OutStartModeMessage;
import com.sf.isort.mcc.session.MCCSessionManager;
import com.sf.isort.support.session.Session;
import com.sf.isort.support.utils.UIUtils;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.control.BaseControl;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.greenrobot.eventbus.EventBus;

public class ParamSettingController extends BaseControl {

    @FXML
    private ComboBox<String> strategy_cb;
    @FXML
    private TextField maxLoops;
    @FXML
    private TextField maxScan;

    public ComboBox<String> startMode;

    /**
     * A label's position in this list is the stored sort type: 0 is waterfall, 1 nearest and 2
     * round-robin. initialize and handleOk both translate through the index.
     */
    private ObservableList<String> strategyItems = FXCollections.observableArrayList(
            "瀑布式",
            "就近式",
            "轮询式"
    );

    /**
     * Positions are the stored start mode: 0 for 档位 and 1 for 速度.
     */
    private ObservableList<String> startModeList = FXCollections.observableArrayList(
            "档位",
            "速度"
    );

    private Configuration configuration = Configuration.getInstance();

    @Override
    protected void initialize() {
        super.initialize();
        startMode.setItems(startModeList);
        // The stored start mode and sort type must be valid indexes into their lists, otherwise
        // get throws during initialization.
        startMode.setValue(startModeList.get(configuration.getStartMode()));
        strategy_cb.setItems(strategyItems);
        strategy_cb.setValue(strategyItems.get(configuration.getSortType()));
        maxLoops.setText(String.valueOf(configuration.getMaxLoops()));
        maxScan.setText(String.valueOf(configuration.getMaxScan()));
    }

    @Override
    public Stage getCurStage() {
        return (Stage) strategy_cb.getScene().getWindow();
    }

    @Override
    public void clear() {
        super.clear();
    }

    /**
     * Builds the EventBus payload from the selected strategy label plus the loop and scan limits
     * read back from Configuration. It must run after the setters in handleOk so the payload
     * carries the new limits.
     */
    private String[] getStrategyAndMax() {
        return new String[]{
                strategy_cb.getSelectionModel().getSelectedItem(),
                String.valueOf(Configuration.getInstance().getMaxLoops()),
                String.valueOf(Configuration.getInstance().getMaxScan())
        };
    }

    public void handleOk(ActionEvent actionEvent) {

        try {
            // Each count is checked separately. Non-integer text such as 3.5 aborts with the
            // integer prompt, and a value above 10 aborts with its own alert. In either case
            // nothing is sent or saved.
            int scan = Integer.parseInt(maxScan.getText());
            if (scan > 10) {
                showAlert(getCurStage(), "超出最大扫描次数。");
                return;
            }
        } catch (NumberFormatException e) {
            showAlert(getCurStage(), "请输入整数");
            return;
        }

        try {
            int loops = Integer.parseInt(maxLoops.getText());
            if (loops > 10) {
                showAlert(getCurStage(), "超出最大循环圈数。");
                return;
            }
        } catch (NumberFormatException e) {
            showAlert(getCurStage(), "请输入整数");
            return;
        }

        try {
            // The reflow-box list goes out before any field is stored. If this or any later step
            // throws, the generic save-error alert is shown and save may not have run.
            sendPLC_STAMessage(new OutReflowBoxMessage(configuration.getAllFlowBoxes()));
            int start = startMode.getSelectionModel().getSelectedIndex();
            configuration.setStartMode(start);
            // The start mode is sent as its selected index, together with the line number from
            // BSCache.
            sendStartModeToMcc(start);
            configuration.setMaxScan(maxScan.getText());
            configuration.setMaxLoops(maxLoops.getText());
            int sortType = strategy_cb.getSelectionModel().getSelectedIndex();
            configuration.setSortType(sortType);
            configuration.save();
            EventBus.getDefault().post(getStrategyAndMax());
            UIUtils.showAlert(getCurStage(), "设置成功", 1000);
        } catch (Exception e) {
            showAlert(getCurStage(), "保存异常,请检查");
        }
    }

    /**
     * Sends only when an MCC session exists. With no session the mode is still stored locally, but
     * nothing is sent and no alert is shown.
     */
    private void sendStartModeToMcc(int start) {
        OutStartModeMessage message = new OutStartModeMessage(BSCache.getLineNo(), start);
        Session session = MCCSessionManager.getInstance().getSession("MCC");
        if (null != session) {
            session.write(message);
        }
    }

}
