/*
 * Builds and drives the main window of a sorting-line control app. On initialize it loads the map
 * view into the body centre and the state view into the top, builds the popup menu, reads
 * connection settings and starts the network links. It then checks for an app upgrade, starts a
 * heartbeat and reports the device online. Each menu entry carries an integer code in its user
 * data, and a click dispatches on that code to open settings, statistics, upgrade, log-upload or
 * box-view dialogs. Slow work such as the version check, log uploads and the MQTT start runs on a
 * shared thread pool, and its UI updates return through Platform.runLater.
 */
package com.sf.wcs.isort.control.main;

import com.alibaba.fastjson.JSONObject;
import com.jfoenix.controls.JFXListView;
import com.jfoenix.controls.JFXPopup;
import com.jfoenix.controls.JFXRippler;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.BoxState;
import com.sf.isort.cbs.map.SortMap;
import com.sf.isort.status.fault.FaultHandler;
import com.sf.isort.support.Environment;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.log.impl.LogService;
import com.sf.isort.support.log.impl.SlaveLogService;
import com.sf.isort.support.net.Upgrade;
import com.sf.isort.support.thread.SimpleThreadPool;
import com.sf.isort.support.timer.GTimer;
import com.sf.isort.support.utils.DeviceUtils;
import com.sf.isort.support.utils.LaunchUtils;
import com.sf.isort.support.utils.UIUtils;
import com.sf.isort.upgrade.ui.DownloadDialog;
import com.sf.wcs.isort.Launcher;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.common.Constant;
import com.sf.wcs.isort.connect.ConnectManager;
import com.sf.wcs.isort.control.BaseControl;
import com.sf.wcs.isort.control.setting.SettingDialogController;
import com.sf.wcs.isort.control.upgrade.BOXUpgradeController;
import com.sf.wcs.isort.control.upgrade.PLCUpgradeController;
import com.sf.wcs.isort.db.dao.FaultDao;
import com.sf.wcs.isort.device.fault.impl.FaultListenerImpl;
import com.sf.wcs.isort.service.OnlineService;
import com.sf.wcs.isort.service.ServiceProvider;
import com.sf.wcs.isort.service.UpgradeService;
import com.sf.wcs.isort.version.SortVersion;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.util.ProcessIdUtil;
import org.controlsfx.control.GridCell;
import org.controlsfx.control.GridView;

import util.MqttUtils;

public class MainController extends BaseControl {

    @FXML
    public BorderPane body_pane;
    public Text mapVersion_tips;
    public Text faultVersion_tips;
    public Text boxLayout_tips;
    public Text version_text;
    public Text lineId_text;

    @FXML
    private StackPane optionsBurger;

    @FXML
    private JFXRippler optionsRipple;

    @FXML
    private Label title;

    private JFXPopup toolbarPopup;

    /**
     * Set by showCenterControl and showStateControl from their FXML loaders; they stay null if
     * loading throws IOException.
     */
    public MapController mapController = null;
    public StateController stateController = null;

    LogService logService = new LogService();

    /**
     * These defaults are replaced by Configuration values in updateParams, except boxPort, which
     * is always passed as 2030.
     */
    String plcHost = "";
    int plcReqPort = 2000;
    int plcStatePort = 2001;
    int wmsPort = 59000;
    int boxPort = 2030;
    /**
     * Static and created anew on each initialize, with a listener that receives this controller.
     */
    public static FaultHandler faultHandler = null;
    public static Stage stage;
    public String manufacturer = "";
    private boolean started = false;
    /**
     * Backs the toolbar popup list. Each Label's user data is the action code that the click
     * handler switches on.
     */
    ObservableList<Label> items = FXCollections.observableArrayList();

    /**
     * Day choices for the log-upload picker, matched with equals to map a selection to a day
     * offset.
     */
    private static final String TODAY = "今天";
    private static final String ONE_DAY_AGO = "一天前";
    private static final String TWO_DAY_AGO = "两天前";

    @Override
    protected void initialize() {
        // The map view must be loaded before anything calls setStarted or clear, since both use
        // mapController.
        showCenterControl();
        showStateControl();
        initOption();
        updateParams();

        faultHandler = new FaultHandler(new FaultDao());
        faultHandler.setListener(new FaultListenerImpl(this));
        // An env value of 1 is shown as production; any other value is shown as test.
        int envType = Environment.getInstance().getEnv();
        title.setText(DeviceUtils.getDeviceNo());
        version_text.setText(String.format("版本号:%s(%d) 环境:%s",
                SortVersion.getVersionName(),
                SortVersion.getVersionCode(),
                (1 == envType ? "生产":"测试")));
        mapVersion_tips.setText("");
        faultVersion_tips.setText("");
        boxLayout_tips.setText("");
        // Version check and upgrade-info reporting come after the UI is filled, so a resulting
        // dialog can use getCurStage.
        checkVersion();
        ServiceProvider.getService(UpgradeService.class).initFile();
        ServiceProvider.getService(UpgradeService.class).uploadUpgradeInfo();
        heartSend();
        ServiceProvider.getService(OnlineService.class).online(true);
    }
    /**
     * Called from initialize and again after the settings dialog reports changed parameters. It
     * rereads the PLC, WMS and MCC endpoints and asks ConnectManager to open every link. MQTT is
     * started on a pool thread with 60 000 ms as its argument, so the FX thread is not held up by
     * it.
     */
    public void updateParams () {
        Configuration configuration = Configuration.getInstance();
        plcHost = configuration.getPLCHost();
        plcReqPort = configuration.getPLCReqPort();
        plcStatePort = configuration.getPLCStatePort();
        wmsPort = configuration.getWMSPort();

        ConnectManager.getInstance().bindMainControl(this);
        ConnectManager.getInstance().startWMSServer(wmsPort);
        ConnectManager.getInstance().connectPLCBusiness(plcHost, plcReqPort);
        ConnectManager.getInstance().connectPLCState(plcHost, plcStatePort);
        ConnectManager.getInstance().connectMcc(configuration.getMccHost(), configuration.getMccPort());
        ConnectManager.getInstance().startBoxServer(boxPort);
        SimpleThreadPool.getInstance().execute(() -> MqttUtils.getInstance().startMqtt(configuration.getKeyMqttMode(), 60 * 1000L));
    }

    /**
     * May be called off the FX thread: the field is stored at once, but the label text is set
     * later through runLater.
     */
    public void setLineId(String lineId, String manufacturer) {
        this.manufacturer = manufacturer;
        Platform.runLater(() -> {
            lineId_text.setText(String.format("供应商:%s 线体编号:%s", manufacturer, lineId));
        });
    }

    public void setMainStage(Stage primaryStage) {
        stage = primaryStage;
    }
    public Stage getMainStage() {
        return stage;
    }
    public boolean isStarted() {
        return started;
    }

    /**
     * 启动或关闭地图
     */
    public void setStarted(boolean started) {
        // Repeating the current value does nothing, so the map is never started or stopped twice
        // in a row.
        if(this.started == started) {
            return;
        }
        this.started = started;
        if(started) {
            // Uses the line number cached in BSCache, then refreshes the map UI in both branches.
            mapController.start(BSCache.getLineNo());
        }else{
            mapController.stop(BSCache.getLineNo());
        }
        mapController.updateMapUI();
    }

    public void addOptions(String title, int userData) {
        items.add(getLabel(title, userData));
    }

    public void addOptions(int index, String title, int userData) {
        items.add(index, getLabel(title, userData));
    }

    /**
     * Inserts the box-upgrade entry (code 6) at index 3 at most once. After initOption the codes
     * run 0,1,2,3,4,5,7,8; the first call sees 3 at index 3 and gives 0,1,2,6,3,4,5,7,8, and later
     * calls see 6 there and do nothing. The list needs at least four entries.
     */
    public synchronized void addBoxUpgradeOption() {
        int userdata = (int)items.get(3).getUserData();
        if(6 != userdata) {
            addOptions(3, "格口升级", 6);
        }
    }

    private Label getLabel(String title, int userData) {
        Label label = new Label(title);
        label.setUserData(userData);
        return label;
    }

    private void initOption() {
        // the items in the JFX list
        addOptions("设置", 0);
        addOptions("统计", 1);
        addOptions("下位机升级", 2);
        addOptions("日志上传", 3);
        addOptions("主控日志上传", 4);
        addOptions("关于", 5);
        addOptions("格口状态", 7);
        addOptions("格口位置", 8);

        JFXListView<Label> listView = new JFXListView<>();
        listView.setItems(items);
        // A click on an empty area leaves no selection, so the null check skips dispatch. Every
        // handled code hides the popup before opening its dialog or action.
        listView.setOnMouseClicked((Event event) -> {
            Label label = listView.getSelectionModel().getSelectedItem();
            if (label == null) {
                return;
            }
            int userData = (int)label.getUserData();
            switch (userData) {
                case 0:
                    toolbarPopup.hide();
                    showSettingControl();
                    break;
                case 1:
                    toolbarPopup.hide();
                    showStatisticsControl();
                    break;
                case 2:
                    toolbarPopup.hide();
                    showPLCUpgradeControl();
                    break;
                case 3:
                    toolbarPopup.hide();
                    uploadLog();
                    break;
                case 4:
                    toolbarPopup.hide();
                    uploadSlaveLog();
                    break;
                case 5:
                    toolbarPopup.hide();
                    UIUtils.showAlert(getCurStage(),"关于", String.format("版本号:%s_%s \n设备编号:%s",
                            SortVersion.getVersionName(), SortVersion.getBuildTime(), DeviceUtils.getDeviceNo()));
                    break;
                // Code 6 only exists once addBoxUpgradeOption has inserted it.
                case 6:
                    toolbarPopup.hide();
                    showBoxUpgradeControl();
                    break;
                case 7:
                    toolbarPopup.hide();
                    boxStateShow();
                    break;
                case 8:
                    toolbarPopup.hide();
                    boxExcel();
                    break;
            }
        });

        toolbarPopup = new JFXPopup(listView);
        // The popup is created once and reused; each burger click shows it anchored top-right with
        // offsets -12 and 15.
        optionsBurger.setOnMouseClicked(e -> {
            toolbarPopup.show(optionsBurger, JFXPopup.PopupVPosition.TOP, JFXPopup.PopupHPosition.RIGHT,
                    -12, 15);
        });
    }

    /**
     * Loads map.fxml into the body centre and links its controller back to this one. On
     * IOException the stack trace is printed and the centre stays unchanged.
     */
    public void showCenterControl() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(Launcher.class.getResource("/fxml/main/map.fxml"));
            body_pane.setCenter(loader.load());
            mapController = loader.getController();
            mapController.setParent(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same pattern as showCenterControl, for state.fxml placed in the top region.
     */
    private void showStateControl() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(Launcher.class.getResource("/fxml/main/state.fxml"));
            body_pane.setTop(loader.load());
            stateController = loader.getController();
            stateController.setParent(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs a box number with its lock state as one grid item for the box-state dialog.
     */
    class  BoxStateItem{
        private Integer boxNo = null;
        private BoxState boxState;
        public BoxStateItem(int boxNo, BoxState boxState){
            this.boxNo = boxNo;
            this.boxState = boxState;
        }
        public Integer getBoxNo() {
            return boxNo;
        }
        public BoxState getBoxState() {
            return boxState;
        }

        public void setBoxState(BoxState boxState) {
            this.boxState = boxState;
        }
    }

    /**
     * Shows every box as a numbered circle: orange when its state reports locked, green otherwise.
     */
    private void boxStateShow() {
        GridView<BoxStateItem> boxState_gv = new GridView<>();
        boxState_gv.setMinSize(800,320);
        boxState_gv.setHorizontalCellSpacing(1.0);
        boxState_gv.setVerticalCellSpacing(1.0);
        Map<Integer, BoxState> boxStateMap = BSCache.getBoxStatusMap();
        // With no cached states yet, the grid is filled from the scan-head map with fresh unlocked
        // states. Boxes are sorted within each scan head, and the scan heads follow the map's
        // iteration order.
        if (boxStateMap.isEmpty()){
            SortMap.getInstance().getScanBoxMap().forEach((scanNo, boxes) ->{
                // Sorts a copy of each scan head's box array ascending, by swapping smaller later
                // elements forward. For example, [5, 2, 9] becomes [2, 5, 9]. The array held in
                // the map entry keeps its order.
                boxes = boxes.clone();
                for (int i = 0; i < boxes.length; i++) {
                    int tem = 0;
                    for (int j = i + 1; j < boxes.length; j++) {
                        if (boxes[i] > boxes[j]) {
                            tem = boxes[j];
                            boxes[j] = boxes[i];
                            boxes[i] = tem;
                        }
                    }
                }
                for (Integer boxNo : boxes) {
                    BoxState boxState = new BoxState();
                    boxState.setBoxLocked(false);
                    boxState.setGroupLocked(false);
                    boxState.setWcsLocked(false);
                    boxState_gv.getItems().add(new BoxStateItem(boxNo, boxState));
                }
            });
        }else {
            // Cached states are shown in the cache map's own iteration order.
            boxStateMap.forEach((boxNo,boxState) ->{
                boxState_gv.getItems().addAll(new BoxStateItem(boxNo,boxState));
            });
        }
        boxState_gv.setCellFactory( new Callback<GridView<BoxStateItem>, GridCell<BoxStateItem>>() {
            @Override
            public GridCell<BoxStateItem> call(GridView<BoxStateItem> gridView) {
                return new GridCell<BoxStateItem>() {
                    @Override
                    protected void updateItem(BoxStateItem item, boolean empty) {
                        super.updateItem(item, empty);
                        // Cells are reused as the grid scrolls, so an empty cell must drop the
                        // graphic and text left from a previous item.
                        if (empty) {
                            setGraphic(null);
                            setText("");
                        } else {
                            Circle lockCircle = new Circle();
                            lockCircle.setRadius(8);
                            lockCircle.setFill(item.getBoxState().isLocked() ?  Color.ORANGE : Color.GREEN);
                            setGraphic(lockCircle);
                            setText(String.valueOf(item.getBoxNo()));
                        }
                    }
                };
            }
        });
        UIUtils.showDialog(getCurStage(),"格口状态表", boxState_gv);
    }
    /**
     * Lists each scan head with its box order as stored. Arrays.toString gives "[3, 1, 2]", and
     * stripping the bracket characters from both ends leaves "3, 1, 2".
     */
    public void boxExcel() {
        VBox vBox = new VBox();
        Map<Integer, Integer[]> map = SortMap.getInstance().getScanBoxMap();
        for(int scanNo: map.keySet()) {
            Label label = new Label();
            Text text = new Text();
            label.setText("扫描头 :" + scanNo);
            text.setText("顺序: " + StringUtils.strip(Arrays.toString(map.get(scanNo)), "[]") + "\r\n");
            text.setStyle("-fx-padding: 1;-fx-spacing: 1");
            text.setWrappingWidth(600);
            vBox.getChildren().addAll(label, text);
        }
        UIUtils.showDialog(getCurStage(),"格口位置", vBox);
    }

    private void showUpgradeDialog(String downloadUrl, String upgradeContent, String fileHash) {
        // A null or empty description is replaced with a default text so the dialog body is never
        // blank.
        if(null == upgradeContent || upgradeContent.isEmpty()) {
            upgradeContent = "修复若干bug";
        }
        UIUtils.showDialogWithAction(getCurStage(), false,
                "有新版本更新", upgradeContent, "升级下载", "暂不升级",
                event -> {
                    showUpgradeControl(downloadUrl, fileHash);
                }
        );
    }

    private void checkVersion() {
        // Runs off the FX thread because fetching upgrade info is a network call. A dialog appears
        // only when the remote plgVersion is greater than the local version code and a download
        // URL is present. With a local code of 105, a remote value of 106 shows the dialog, while
        // 105 does nothing. A missing plgVersion reads as 0 through getIntValue.
        SimpleThreadPool.getInstance().execute(() -> {
            LogFactory.otherLogger.info("开始检测版本升级");
            JSONObject upgradeInfo = Upgrade.getUpgradeInfo();
            if(null != upgradeInfo) {
                LogFactory.otherLogger.info("版本检测数据:" + upgradeInfo.toJSONString());
                int version = upgradeInfo.getIntValue("plgVersion");
                LogFactory.otherLogger.info(String.format("当前App版本:%s, 检测App版本：%s",
                        SortVersion.getVersionCode(), version));
                if(version > SortVersion.getVersionCode()) {
                    String downloadUrl = upgradeInfo.getString("pluginUrl");
                    String upgradeContent = upgradeInfo.getString("upgradeContent");
                    String fileHash = upgradeInfo.getString("pluginHash");
                    if(null != downloadUrl && !downloadUrl.isEmpty()) {
                        // Values are captured in effectively final locals so the runLater lambda
                        // can use them on the FX thread.
                        Platform.runLater(() -> showUpgradeDialog(downloadUrl, upgradeContent, fileHash));
                    }
                }
            }else {
                LogFactory.otherLogger.info("版本检测数据: null");
            }
        });
    }
    public void testUpgrade() {
        LogFactory.otherLogger.info("processId:" + ProcessIdUtil.getProcessId());
    }

    /**
     * The dialog is shown before the download starts, so it is on screen while the download runs.
     */
    private void showUpgradeControl(String downloadUrl, String fileHash) {
        DownloadDialog dialog = new DownloadDialog(getCurStage());
        dialog.show();
        dialog.startDownload(downloadUrl, fileHash);
    }

    private void showSettingControl() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(Launcher.class.getResource("/fxml/setting/settingDialog.fxml"));
            Stage dialogStage = new Stage();
            dialogStage.setTitle("设置");
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            LaunchUtils.setStageIcon(dialogStage);
            Scene scene = new Scene(loader.load());
            dialogStage.setScene(scene);
            LaunchUtils.loadStyleSheet(scene);
            SettingDialogController controller = loader.getController();
            controller.setDialogStage(dialogStage);
            // showAndWait blocks until the settings window closes. This is why the update flag is
            // read only after the user has finished editing.
            dialogStage.showAndWait();

            if(SettingDialogController.isParamUpdate()) {
                updateParams();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens statistics as a fixed-size modal that does not block the caller, and it has no
     * controller wiring.
     */
    private void showStatisticsControl() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(Launcher.class.getResource("/fxml/statistics/statisticscenter.fxml"));
            Stage dialogStage = new Stage();
            dialogStage.setTitle("统计");
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            dialogStage.setResizable(false);
            LaunchUtils.setStageIcon(dialogStage);
            Scene scene = new Scene(loader.load());
            dialogStage.setScene(scene);
            LaunchUtils.loadStyleSheet(scene);
            dialogStage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void showPLCUpgradeControl() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(Launcher.class.getResource("/fxml/upgrade/plcupgrade.fxml"));
            Stage dialogStage = new Stage();
            dialogStage.setTitle("下位机升级");
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            LaunchUtils.setStageIcon(dialogStage);
            Scene scene = new Scene(loader.load());
            dialogStage.setScene(scene);
            LaunchUtils.loadStyleSheet(scene);
            // The controller is given its own stage, so it can manage or close the dialog itself.
            PLCUpgradeController controller = loader.getController();
            controller.setDialogStage(dialogStage);
            dialogStage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showBoxUpgradeControl() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(Launcher.class.getResource("/fxml/upgrade/boxupgrade.fxml"));
            Stage dialogStage = new Stage();
            dialogStage.setTitle("格口升级");
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            LaunchUtils.setStageIcon(dialogStage);
            Scene scene = new Scene(loader.load());
            dialogStage.setScene(scene);
            LaunchUtils.loadStyleSheet(scene);
            // Same wiring as the PLC upgrade dialog, but for the box-upgrade FXML.
            BOXUpgradeController controller = loader.getController();
            controller.setDialogStage(dialogStage);
            dialogStage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Log upload first asks which day to send; the upload itself starts from the picker in
     * showLoadingDialog.
     */
    private void uploadLog() {
        showLoadingDialog();
    }
    /**
     * Uploads the slave log directory on a pool thread behind a progress dialog. Only a failure
     * shows an alert. The finally block hides the progress dialog on both success and failure.
     */
    private void uploadSlaveLog() {
        showProgressDialog(true);
        SimpleThreadPool.getInstance().execute(() -> {
            try {
                new SlaveLogService().upload(Constant.SLAVE_LOG_DIRECTORY, Constant.UPLOAD_CATEGORY);
            } catch (IOException e) {
                e.printStackTrace();
                Platform.runLater(() -> {
                    UIUtils.showAlert(getCurStage(), "上传失败\n" + e.getMessage(), 2000L);
                });
            } finally {
                Platform.runLater(() -> {
                    hideProgressDialog();
                });
            }
        });
    }

    private void showLoadingDialog() {
        // This local list is separate from the items field that backs the toolbar menu.
        ObservableList<String> items = FXCollections.observableArrayList(TODAY, ONE_DAY_AGO, TWO_DAY_AGO);
        JFXListView<String> listView = new JFXListView<>();
        listView.setStyle("-fx-padding: 5.0 10.0 5.0 10.0;");
        listView.setItems(items);
        listView.setOnMouseClicked(event -> {
            // The progress dialog is shown before the pool task starts, and the task's finally
            // block hides it again.
            showProgressDialog(true);
            String newVal = listView.getSelectionModel().getSelectedItem();
            SimpleThreadPool.getInstance().execute(() -> {
                try {
                    // Today maps to 0, one day ago to 1 and two days ago to 2. A click with no
                    // selection leaves the value at -1, and that value is passed to upload as-is.
                    int day = -1;
                    if (ONE_DAY_AGO.equals(newVal)) {
                        day = 1;
                    } else if (TWO_DAY_AGO.equals(newVal)) {
                        day = 2;
                    } else if (TODAY.equals(newVal)) {
                        day = 0;
                    }
                    logService.upload(Constant.LOG_FILE_DIRECTORY, day, Constant.UPLOAD_CATEGORY);

                    Platform.runLater(() -> {
                        UIUtils.showAlert(getCurStage(), "上传成功", 2000L);
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    Platform.runLater(() -> {
                        UIUtils.showAlert(getCurStage(), "上传失败\n" + e.getMessage(), 2000L);
                    });
                } finally {
                    Platform.runLater(() -> {
                        hideProgressDialog();
                    });
                }
            });
        });
        // The day picker is a new popup each time, anchored on the ripple node with the same
        // offsets as the toolbar menu.
        JFXPopup popup = new JFXPopup(listView);
        popup.show(optionsRipple, JFXPopup.PopupVPosition.TOP, JFXPopup.PopupHPosition.RIGHT, -12, 15);
    }

    /**
     * Schedules the online-service heartbeat on the shared timer with 2 000 ms and 60 000 ms as
     * its timing arguments.
     */
    private void heartSend() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                ServiceProvider.getService(OnlineService.class).heart();
            }
        };
        GTimer.getInstance().setTimerTask(timerTask, 2 * 1000L, 60 * 1000L);
    }

    @Override
    public Stage getCurStage() {
        // Depends on the burger node already being attached to a scene shown in a window; before
        // that there is no stage to return.
        return (Stage) optionsBurger.getScene().getWindow();
    }

    @Override
    public void clear() {
        // Clears the base state first, then the map controller, which must have been loaded by
        // showCenterControl.
        super.clear();
        mapController.clear();
    }
}
