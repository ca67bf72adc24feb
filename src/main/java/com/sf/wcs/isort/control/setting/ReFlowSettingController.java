/*
 * Edits the reflow table, which maps an exception code to the chute numbers that parcels with that
 * code return to. initData registers the fixed code list and loads the saved map from
 * Configuration through FlowUtils. addAllFlowView then builds one row per entry in flow_pane: a
 * code combo box, a chute text field and a button. sure reads the rows back into a fresh map and
 * saves it. flowMap itself is only read while building the view.
 */
package com.sf.wcs.isort.control.setting;

import com.jfoenix.controls.JFXButton;
import com.sf.isort.support.utils.ArrayUtils;
import com.sf.isort.support.utils.UIUtils;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.control.BaseControl;
import com.sf.wcs.isort.util.FlowUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.StringConverter;

public class ReFlowSettingController extends BaseControl {

    public VBox flow_pane;

    /**
     * The saved mapping restored at startup. Rows added or removed later are not written back
     * here; only sure persists them.
     */
    private Map<Integer, List<Integer>> flowMap = new HashMap<>();
    /**
     * Shared by every row's combo box, so all rows offer the same codes in registration order.
     */
    private ObservableList<ErrorCode> codeList = FXCollections.observableArrayList();
    /**
     * Looks up a code's ErrorCode so a row can preselect the entry matching its key. A key not
     * registered here leaves the combo box empty.
     */
    private Map<Integer, ErrorCode> codeMap = FXCollections.observableHashMap();

    @Override
    @FXML
    protected void initialize() {
        initData();
        addAllFlowView();
    }

    private void initData() {
        addData(65280, "全部回流");
        addData(65521, "NoRead");
        addData(65522, "数据格式异常");
        addData(65523, "多条码");
        addData(65524, "通缉件");
        addData(65505, "二维码数据格式错误");
        addData(65506, "一维码数据格式错误");
        addData(65507, "无目的地数据");
        addData(65489, "目的地不在分拣计划");
        addData(65518, "最大圈数/再扫描");
        addData(65519, "超边");
        addData(65473, "上位机处理异常");


        flow_pane.setPadding(new Insets(10, 10, 10, 10));
        flow_pane.setSpacing(8);

        String flow = Configuration.getInstance().getFlowMap();
        flowMap.putAll(FlowUtils.restoreFlowMap(flow));
        // With nothing saved, a default entry maps 65280 to chute 0, so the first row still has
        // content.
        if (flowMap.isEmpty()) {
            List<Integer> allflowList = new ArrayList<>();
            allflowList.add(0);
            flowMap.put(65280, allflowList);
        }
    }

    private void addData(int code, String desc) {
        ErrorCode errorCode = new ErrorCode(code, desc);
        codeList.add(errorCode);
        codeMap.put(code, errorCode);
    }

    private void addAllFlowView() {
        // The 65280 row is always built first and carries the add button, even when the saved map
        // has no entry for it. The remaining rows follow in HashMap order, which need not match
        // the saved order.
        createComboBox(65280);
        flowMap.forEach((key, value) -> {
            if (key != 65280) {
                createComboBox(key);
            }
        });
    }

    /**
     * Appends one row for the given code. Code 0, used by the add button, has no map entry and no
     * registered ErrorCode, so it yields a blank row with nothing selected.
     */
    private void createComboBox(int code) {
        List<Integer> list = flowMap.get(code);
        HBox hBox = new HBox();
        hBox.setSpacing(10);
        hBox.setAlignment(Pos.CENTER);

        String text = "";
        if (list != null) {
            // The chute list becomes editable text here; sure parses it back with
            // FlowUtils.getFlowList.
            text = ArrayUtils.toString(list);
        }

        ComboBox<ErrorCode> comboBox = new ComboBox<>();
        comboBox.setConverter(new StringConverter<ErrorCode>() {
            @Override
            public String toString(ErrorCode object) {
                return object.getDesc();
            }

            @Override
            public ErrorCode fromString(String string) {
                // The combo box is not made editable, so typed text is never converted back into
                // an ErrorCode.
                return null;
            }
        });
        comboBox.setItems(codeList);
        comboBox.setMaxWidth(200);
        ErrorCode errorCode = codeMap.get(code);
        if (errorCode != null) {
            comboBox.getSelectionModel().select(errorCode);
        }

        TextField textField = new TextField();
        textField.setText(text);
        textField.setPromptText("回流格口，格式: 1,2,3");

        JFXButton button = new JFXButton();
        button.setButtonType(JFXButton.ButtonType.FLAT);

        // 默认第一个作为所有情况都回流的选择
        // 不需要删除
        if (code == 65280) {
            button.setText("+");
            button.setOnMouseClicked(v -> {
                createComboBox(0);
            });
        } else {
            // Removing the row's HBox is enough to drop the mapping, because sure rebuilds the map
            // only from rows still in the pane.
            button.setText("-");
            button.setOnMouseClicked(v -> {
                flow_pane.getChildren().remove(button.getParent());
            });
        }

        hBox.getChildren().addAll(comboBox, textField, button);
        flow_pane.getChildren().add(hBox);
    }

    public void sure(ActionEvent actionEvent) {
        ObservableList<Node> children = flow_pane.getChildren();
        Map<Integer, List<Integer>> newFlowMap = new HashMap<>();
        for (Node itemPane : children) {
            if (itemPane instanceof HBox) {
                ObservableList<Node> itemNodes = ((HBox) itemPane).getChildren();
                // Only rows with exactly three children (combo, field and button) are read; any
                // other node is skipped.
                if (itemNodes.size() != 3) {
                    continue;
                }
                ComboBox<ErrorCode> comboBox = (ComboBox<ErrorCode>) itemNodes.get(0);
                TextField textField = (TextField) itemNodes.get(1);
                // Rows with an empty chute field or no selected code are ignored without a
                // message.
                if (textField.getLength() == 0 || comboBox.getSelectionModel().isEmpty()) {
                    continue;
                }
                ErrorCode selectedItem = comboBox.getSelectionModel().getSelectedItem();
                // Two rows with the same code, for example two NoRead rows, abort the whole save
                // with a duplicate alert and leave the stored map unchanged.
                if (newFlowMap.containsKey(selectedItem.code)) {
                    showAlert(getCurStage(), "类型填写重复，请检查");
                    return;
                }
                List<Integer> flowList = FlowUtils.getFlowList(textField.getText());
                // Text that parses to no chutes drops the row instead of storing an empty list.
                if (!flowList.isEmpty()) {
                    newFlowMap.put(selectedItem.code, flowList);
                }
            }
        }
        // The map is turned into its stored string by FlowUtils.mergeFlowMap and persisted
        // immediately.
        Configuration.getInstance().setFlowMap(FlowUtils.mergeFlowMap(newFlowMap));
        Configuration.getInstance().save();
        UIUtils.showAlert(getCurStage(),"设置成功", 1000);
    }

    @FXML
    private void flowDetails() {
        // Help text pairing each description with its code. It notes that the all-reflow entry
        // applies when no specific code is configured.
        String text = "回流编码(如果配置了全部回流，在没有找到对应回流码时使用)\n全部回流:FF00 \n" +
                "noread:FFF1\n数据格式异常:FFF2\n多条码:FFF3\n通缉件:FFF4\n二维码数据格式错误:FFE1\n" +
                "一维码数据格式错误:FFE2\n无目的地数据:FFE3\n目的地不在分拣计划中:FFD1\n" +
                "最大再扫描/圈数回流:FFEE\n超边:FFEF\n上位机处理异常:FFC1";
        showAlert(getCurStage(),text);
    }

    @Override
    public Stage getCurStage() {
        return (Stage) flow_pane.getScene().getWindow();
    }

    /**
     * Pairs a numeric code with its display text. The combo box shows desc, and sure stores code.
     */
    class ErrorCode {
        private int code;
        private String desc;

        public ErrorCode(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
