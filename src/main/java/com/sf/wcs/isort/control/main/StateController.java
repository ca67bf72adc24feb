/*
 * Drives the main status panel of a sorting line: indicator lights, parcel and speed statistics,
 * per-scanner success rates, the open-fault summary and the sort-strategy labels. Update methods
 * may be called from any thread, and each one moves its widget changes onto the JavaFX thread with
 * Platform.runLater. Operator actions (start, car lock, clear parcels, reset) are sent as messages
 * over the "PLC_STA" session, and most of them first check that this session exists. Fault data is
 * read from the database on a pool thread before being shown. The controller registers with the
 * EventBus in initialize and unregisters in clear, so strategy changes published elsewhere reach
 * it only between those two calls.
 */
package com.sf.wcs.isort.control.main;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.jfoenix.controls.JFXAlert;
import com.jfoenix.controls.JFXBadge;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXRadioButton;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.outMessage.OutCarLockMessage;
import com.sf.isort.cbs.protocol.outMessage.OutDestCmdMessage;
import com.sf.isort.cbs.protocol.outMessage.OutEmptyPackageMessage;
import com.sf.isort.cbs.protocol.outMessage.OutResetMessage;
import com.sf.isort.cbs.protocol.outMessage.OutRunStartMessage;
import com.sf.isort.cbs.session.PLCSessionManager;
import com.sf.isort.status.entity.DeviceType;
import com.sf.isort.support.entity.Fault;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.session.Session;
import com.sf.isort.support.thread.SimpleThreadPool;
import com.sf.isort.support.utils.StringUtils;
import com.sf.isort.support.utils.UIUtils;
import com.sf.isort.wms.protocol.inMessage.InDestReqMessage;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.control.BaseControl;
import com.sf.wcs.isort.db.dao.FaultDao;
import com.sf.wcs.isort.ui.FaultView;
import com.sf.wcs.isort.ui.LinePowerFaultDialog;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.commons.collections4.keyvalue.DefaultKeyValue;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StateController extends BaseControl {
    /**
     * Shared fill colours that callers pass to the update*Light methods; they are public and
     * static, so changing one affects every controller that uses it.
     */
    public static Color CONNECTED = Color.GREEN;// 已连接绿色
    public static Color DISCONNECTED = Color.GRAY;// 未连接灰色
    public static Color WARNING = Color.YELLOW;// 警告黄色
    public static Color CONNECTING = Color.ORANGE;// 连接中橘色

    public Circle startResult;
    public Text currentSpeed;
    public Circle box_server_circle;
    public JFXBadge  fault_badge;
    public Text fault_text;

    // 业务状态、状态(PLC)、服务状态（WMSServer）、连接状态（WMS）
    @FXML
    private Circle business_circle, state_circle, server_circle,  wms_connect_circle, mcc_connect_circle;
    @FXML
    private Text centerWaybillText, destText, staticsTime, totalText, speedText, scanSuccessRate1, scanSuccessRate2;

    /**
     * Epoch milliseconds of the first and latest sorted parcel since the last reset; 0 means no
     * parcel has been counted yet.
     */
    private long startTime = 0, lastPacketTime = 0;
    /**
     * Observable so that totalText, bound in initialize, updates itself whenever the count
     * changes.
     */
    private IntegerProperty sortCount = new SimpleIntegerProperty(0);
    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

    public Text fallStrategy,loopCount,scanCount;
    public Label carLock,scramBut;
    /**
     * Counts keyed by the pair (scanner number, scan succeeded). DefaultKeyValue compares both key
     * and value, so each scanner has up to two counters: one for successes and one for failures.
     */
    private Map<DefaultKeyValue<Integer,Boolean>,AtomicInteger> scanNum=new ConcurrentHashMap<>();

    LinePowerFaultDialog dialog = null;
    @Override
    protected void initialize() {
        super.initialize();
        // Registers onResult as a subscriber; clear must unregister it or the bus keeps this
        // controller alive.
        EventBus.getDefault().register(this);
        totalText.textProperty().bind(Bindings.concat("总件量：", sortCount, "件"));
        setStrategy();
        updateFault();
    }

    public void updateBusinessLight(Color state) {

        Platform.runLater(() -> {

            business_circle.setFill(state);

        });


    }

    public void updateStateLight(Color state) {
        Platform.runLater(() -> {
            state_circle.setFill(state);
        });
    }


    public void updateWMSServerLight(Color state) {
        Platform.runLater(() -> {
            server_circle.setFill(state);
        });
    }

    public void updateBOXServerLight(Color state) {
        Platform.runLater(() -> {
            box_server_circle.setFill(state);
        });
    }


    public void updateWMSConnectLight(Color state) {
        Platform.runLater(() -> {
            wms_connect_circle.setFill(state);
        });
    }

    public void updateMccLight(Color state) {
        Platform.runLater(() -> {
            mcc_connect_circle.setFill(state);
        });
    }

    public void updateStartResultLight(Color state) {
        Platform.runLater(() -> {
            startResult.setFill(state);
        });
    }


    /**
     * Must run on the FX thread because it reads and writes sortCount and the time fields without
     * locking. The wrapping runLater keeps every change to them on that one thread.
     */
    public void updatePLCSort(long packetTime) {
        Platform.runLater(() -> {
            lastPacketTime = packetTime;
            // A zero count marks the first parcel after a reset, so its timestamp becomes the
            // start of the statistics window.
            if (sortCount.get() == 0) {
                startTime = lastPacketTime;
                sortCount.setValue(1);
                Platform.runLater(() -> {
                    staticsTime.setText("开始时间：" + format.format(startTime));
                });
            } else {
                sortCount.setValue(sortCount.get() + 1);
            }

            // If the packet is not later than the start (the first parcel, or an out-of-order
            // earlier timestamp), the start moves back and the speed is not recomputed, which also
            // keeps the divisor below from being zero.
            if (startTime >= lastPacketTime) {
                startTime = lastPacketTime;
            } else {
                // Parcels per hour = count × 3,600,000 ms / elapsed ms; for example, 120 parcels
                // over 60,000 ms gives 120 × 3,600,000 / 60,000 = 7200.
                long speed = (sortCount.get() * 1000L * 60 * 60) / (lastPacketTime - startTime);
                speedText.setText("件量速度：" + speed + "件/小时");
            }
        });
    }

    public void updateWMSSort(InDestReqMessage wDestReqRespPacket) {
        if (wDestReqRespPacket != null) {
            String wayBillNo = wDestReqRespPacket.getWaybillNo();
            // Only the first box number is shown. The list is assumed to be non-empty, and get(0)
            // throws if it is empty.
            int boxNo = wDestReqRespPacket.getBoxNoList().get(0);
            Platform.runLater(() -> {
                centerWaybillText.setText(wayBillNo);
                // Reserved box codes are shown as fixed texts instead of a number; any other value
                // is displayed as a plain box number.
                if (boxNo == 0xFFF1) {
                    destText.setText("noRead");
                } else if (boxNo == 0xFFF2) {
                    destText.setText("没有&符号");
                } else if (boxNo == 0xFFE1) {
                    destText.setText("二维码格式错误");
                } else if (boxNo == 0xFFE2) {
                    destText.setText("一维码格式错误");
                } else if (boxNo == 0xFFE3) {
                    destText.setText("无格口分配");
                } else if (boxNo == 0xFFD1) {
                    destText.setText("不在分拣计划");
                } else if (boxNo == 0xFFC1) {
                    destText.setText("上位机处理异常");
                } else {
                    destText.setText(String.valueOf(boxNo));
                }
            });
        }
    }

    public void updateFault(){
        // The database query runs on the thread pool so the UI thread does not block, and only the
        // results are passed back through runLater.
        SimpleThreadPool.getInstance().execute(() -> {
            try {
                FaultDao dao = new FaultDao();
                QueryBuilder<Fault, ?> builder = dao.getDao().queryBuilder();
                // Open faults are the rows whose endTime is 0. The count sets the badge, and the
                // first row, ordered by updateTime descending, is the newest one and is shown as
                // text.
                Where<Fault, ?> where = builder.where().eq("endTime", 0);
                builder.limit(1000L).orderBy("updateTime", false);
                long count = where.countOf();
                Fault fault = where.queryForFirst();
                Platform.runLater(() -> {
                    fault_badge.setEnabled(count>0);
                    fault_badge.setText(String.valueOf(count));
                    // With no open fault, the text falls back to a neutral message in black.
                    if(fault!=null){
                        fault_text.setStyle("-fx-font-weight: bold; -fx-fill: red");
                        fault_text.setText(String.format("%s号%s:%s",fault.getDeviceNo(), DeviceType.createType(fault.getDeviceType()).getDesc(),fault.getFaultDesc()));
                    }else{
                        fault_text.setStyle("-fx-font-weight: bold;-fx-fill: black");
                        fault_text.setText("无异常");
                    }
                });
            } catch (SQLException e) {
                // On a query failure the badge and text keep their previous values; only the error
                // is logged.
                LogFactory.otherLogger.error("查询失败", e);
            }
        });
    }

    public void updateScanSuccessRate(int scanNo, boolean isSuccessed){
       Platform.runLater(()->{
           // The counter for this scanner and outcome is created at 1 on first sight and
           // incremented after that.
           DefaultKeyValue<Integer,Boolean> key=new DefaultKeyValue<>(scanNo,isSuccessed);
           if(!scanNum.containsKey(key)){
               scanNum.put(key,new AtomicInteger(1));
           }else{
               scanNum.get(key).incrementAndGet();
           }
           int successNum=0;
           int failNum=0;
           if(scanNum.containsKey(new DefaultKeyValue<>(scanNo,true))){
              successNum=scanNum.get(new DefaultKeyValue<>(scanNo,true)).get();
           }
           if(scanNum.containsKey(new DefaultKeyValue<>(scanNo,false))){
               failNum=scanNum.get(new DefaultKeyValue<>(scanNo,false)).get();
           }
           // The counter just touched is at least 1, so the divisor is never zero. For example, 45
           // successes and 5 failures give 45 × 100 / 50 = 90.00%, which is not below 90 and so
           // stays black.
           float rate=successNum*100F/(successNum+failNum);
           // Only scanners 1 and 2 have display fields; counts for any other scanner number are
           // kept but never shown.
           if(scanNo==1){
               scanSuccessRate1.setText(String.format("%.2f%%",rate));
               if(rate<90F){
                   scanSuccessRate1.setFill(Color.RED);
               }else{
                   scanSuccessRate1.setFill(Color.BLACK);
               }

           }else if(scanNo==2){
               scanSuccessRate2.setText(String.format("%.2f%%",rate));
               if(rate<90F){
                   scanSuccessRate2.setFill(Color.RED);
               }else{
                   scanSuccessRate2.setFill(Color.BLACK);
               }

           }
       });
    }

    @FXML
    public void clearStatics(ActionEvent actionEvent) {
        // Resets the shared sort counter in the cache as well as the local statistics, so both
        // start again from zero.
        BSCache.clearSortCnt();
        startTime =0;
        speedText.setText("件量速度：0件/小时");
        lastPacketTime = 0;
        staticsTime.setText("开始时间：");
        // Setting the count to 0 makes the next updatePLCSort call treat its packet as the new
        // start time.
        sortCount.setValue(0);
        updateFault();
        // Replaces the map rather than clearing it, which drops every scanner's success and
        // failure counts at once.
        scanNum = new ConcurrentHashMap<>();
        scanSuccessRate1.setText("");
        scanSuccessRate2.setText("");
    }

    public LinePowerFaultDialog getLinePowerFaultDialog() {
        // Created lazily on first request and then reused, so every caller gets the same dialog
        // instance.
        if (dialog == null) {
            dialog = new LinePowerFaultDialog(getCurStage());
        }
        return dialog;
    }

    @FXML
    private void runStart(){
        HBox hBox = new HBox();
        hBox.setStyle("-fx-padding: 24");
        hBox.setAlignment(Pos.CENTER);
        hBox.setSpacing(36);
        TextField speed_field = new TextField();
        ComboBox<String>shift_comBox =new ComboBox<>();
        ObservableList<String> shiftList= FXCollections.observableArrayList();
        shiftList.addAll("停止","1档","2档","3档");
        shift_comBox.setItems(shiftList);
        shift_comBox.setValue(shiftList.get(0));
        shift_comBox.setMinWidth(120);
        Label label=new Label();
        label.setFont(new Font(18));
        // The start mode decides which input is offered: mode 0 shows a gear selector, mode 1
        // shows a speed field. Any other value shows neither, and confirming then sends gear index
        // 0 and speed 0.
        int startMode=Configuration.getInstance().getStartMode();
        //档位启动模式
        if(0==startMode){
            label.setText("档位");
            hBox.getChildren().add(label);
            hBox.getChildren().add(shift_comBox);
            //速度启动模式
        }else if(1==startMode){
            label.setText("速度(m/s)");
            hBox.getChildren().add(label);
            hBox.getChildren().add(speed_field);
        }

        JFXButton confirmButton=new JFXButton("确定");
        confirmButton.getStyleClass().add("custom-jfx-button-raised");
        confirmButton.setPrefSize(120,42);
        confirmButton.setOnAction(event -> {
            Session session = PLCSessionManager.getInstance().getSession("PLC_STA");
            if (session == null) {
                showAlert(getCurStage(), "请先进行连接");
                return;
            }

            // The gear is the index in the list, so the first entry (stop) sends 0. In speed mode
            // the combo box is never shown and stays at index 0.
            int shift=shift_comBox.getSelectionModel().getSelectedIndex();
            double speed=0;
            if(1==startMode){
                try {
                    speed=Double.parseDouble(speed_field.getText());
                } catch (NumberFormatException e) {
                    showAlert(getCurStage(), "请输入正确的速度");
                    return;
                }
            }
            // The speed is sent in hundredths of a metre per second, truncated; for example, 1.257
            // m/s becomes (int) 125.7 = 125.
            session.write(new OutRunStartMessage(shift,(int)(speed*100)));
        });
        VBox vBox=new VBox();
        vBox.setSpacing(20);
        vBox.setAlignment(Pos.CENTER);
        vBox.getChildren().addAll(hBox,confirmButton);
        UIUtils.showDialog(getCurStage(),"启动参数",vBox);
    }

    public void lockCar(ActionEvent actionEvent) {
        VBox pane = new VBox(48);
        pane.setAlignment(Pos.TOP_CENTER);
        pane.setMinSize(600, 300);
        pane.setStyle("-fx-padding: 24");

        HBox inputBox = new HBox(20);
        inputBox.setAlignment(Pos.CENTER);
        TextField carNoField = new TextField();
        carNoField.setPromptText("小车号");
        Label label = new Label("小车号");
        ToggleGroup toggleGroup=new ToggleGroup();
        JFXRadioButton lockRadio = new JFXRadioButton("锁定");
        lockRadio.setToggleGroup(toggleGroup);
        lockRadio.selectedProperty().setValue(true);
        JFXRadioButton unLockRadio = new JFXRadioButton("解锁");
        unLockRadio.setToggleGroup(toggleGroup);
        inputBox.getChildren().addAll(label, carNoField,lockRadio,unLockRadio);

        JFXButton lockBtn = new JFXButton("确定");
        lockBtn.getStyleClass().add("custom-jfx-button-raised");
        lockBtn.setPrefSize(120,42);
        lockBtn.setOnAction(event -> {
            String carNoStr = carNoField.getText();
            try {
                // The connection is checked before the car number is parsed, so an unconnected
                // line reports that first even when the input is invalid.
                Session session = PLCSessionManager.getInstance().getSession("PLC_STA");
                if (session == null) {
                    showAlert(getCurStage(), "请先进行连接");
                    return;
                }
                int carNo = Integer.parseInt(carNoStr);
                // Type 1 locks and type 2 unlocks. The radio buttons share a toggle group with
                // lock selected first, so exactly one of them is normally selected.
                int type=1;
                if(lockRadio.isSelected()){
                    type=1;
                }else{
                    type=2;
                }

                // The message takes a list of cars, but this dialog always sends a single car.
                List<Integer> list=new ArrayList<>();
                list.add(carNo);
                session.write(new OutCarLockMessage(type,list));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                showAlert(getCurStage(), "请输入整数");
            }

        });
        pane.getChildren().addAll(inputBox, lockBtn);
        UIUtils.showDialog(getCurStage(), "锁车", pane);
    }

    public void clearPackage(ActionEvent actionEvent) {
        // This session check guards the whole action; the message itself is sent through the
        // base-class helper.
        Session session = PLCSessionManager.getInstance().getSession("PLC_STA");
        if (session == null) {
            showAlert(getCurStage(), "请先进行连接");
            return;
        }
        sendPLC_STAMessage(new OutEmptyPackageMessage());
        // After the empty-package command, every unsorted item in the cache gets a new destination
        // command. This runs on the pool so a long list does not block the UI.
        SimpleThreadPool.getInstance().execute(()->{
            BSCache.getUnsortedList().forEach(sort -> {
                // The destination comes from configuration, looked up by the item's scan number
                // together with the fixed arguments shown.
                int boxNo = Configuration.getInstance().getDestByFlowCode(sort.getScanNo(), 0xFFEE, 0);
                OutDestCmdMessage outMessage = new OutDestCmdMessage(sort.getScanNo(), sort.getPkgSn(), sort.getCarNo(), boxNo, sort.getWayBillNo());
                sendPLC_REQMessage(outMessage);
            });
        });

    }
    private void setStrategy(){
        int strategy=Configuration.getInstance().getSortType();
        // Sort type 0 and 1 have their own labels; every other value shows the third label.
        fallStrategy.setText(strategy==0?"瀑布式":strategy==1?"就近式":"轮询式");
        loopCount.setText(String.valueOf(Configuration.getInstance().getMaxLoops()));
        scanCount.setText(String.valueOf(Configuration.getInstance().getMaxScan()));
    }

    /**
     * Receives any String[] posted to the default EventBus, on a background thread. Index 0 is the
     * strategy, 1 the maximum loops and 2 the maximum scans; an array shorter than three elements
     * throws inside the runLater task.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onResult(String[] set){
       Platform.runLater(()->{
           fallStrategy.setText(set[0]);
           loopCount.setText(set[1]);
           scanCount.setText(set[2]);
       });
    }


    @Override
    public Stage getCurStage(){
        // Finds the window through one of this view's nodes, so it works only after the view has
        // been added to a scene that is shown.
        return (Stage)loopCount.getScene().getWindow();
    }

    @Override
    public void clear(){
        super.clear();
        // Pairs with the registration in initialize, so no further strategy events reach a cleared
        // controller.
        EventBus.getDefault().unregister(this);
    }

    public void reset(ActionEvent actionEvent) {
        // Sends the reset to the PLC and then resets anti-collision on the map; this assumes the
        // parent is a MainController.
        sendPLC_STAMessage(new OutResetMessage());
        ((MainController)parent).mapController.resetAntiCollision();
    }

    public void showLockDetails(MouseEvent mouseEvent) {
        String carLocks=carLock.getText();
        // Details open only when the label has content, so an empty lock list shows no dialog.
        if(!StringUtils.isEmpty(carLocks)){
            showDetails(getCurStage(),"被锁小车",carLocks);
        }
    }

    public void showScramDetails(MouseEvent mouseEvent) {
        String scramButs=scramBut.getText();
        // Same rule as the car-lock details: an empty emergency-stop label opens nothing.
        if(!StringUtils.isEmpty(scramButs)){
            showDetails(getCurStage(),"急停开关",scramButs);
        }
    }
    private void showDetails(Stage stage,String title,String message){
        JFXAlert<Void> alert = new JFXAlert<>(stage);
        // The application-modal dialog blocks input to the other windows until it is dismissed.
        alert.initModality(Modality.APPLICATION_MODAL);
        JFXDialogLayout layout = new JFXDialogLayout();
        layout.setHeading(new Text(title));
        Text body = new Text(message);
        body.setFill(Color.RED);
        body.setLineSpacing(8);
        body.setWrappingWidth(500);
        layout.setBody(body);
        alert.setContent(layout);
        alert.show();
    }

    public void popupFault(MouseEvent mouseEvent) {
        FaultView view=new FaultView();
        view.setMinWidth(800);
        UIUtils.showDialog(getCurStage(),"故障列表",view,event -> {
            // The handler given to showDialog refreshes the badge and newest-fault text, so faults
            // closed in the list show up on the panel.
            updateFault();
        });
    }
}
