/*
 * Shows a modal alert that lists cars reporting a motor fault, one row per DeviceID. Callers push
 * devices in with add, which shows the dialog if it is hidden, and take them out with remove,
 * which hides it once the list is empty. Each row is drawn by PowerCell with a lock and an unlock
 * button. Both buttons send an OutCarLockMessage for that car over the "PLC_STA" PLC session, and
 * unlock also drops the row. The observable list is the ListView's backing store, so every add or
 * remove redraws the rows. As with any JavaFX node, callers on other threads must go through the
 * FX application thread.
 */
package com.sf.wcs.isort.ui;

import com.jfoenix.controls.JFXAlert;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialogLayout;
import com.sf.isort.cbs.protocol.outMessage.OutCarLockMessage;
import com.sf.isort.cbs.session.PLCSessionManager;
import com.sf.isort.support.id.DeviceID;
import com.sf.isort.support.session.Session;
import com.sf.isort.support.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class LinePowerFaultDialog extends JFXAlert {
    ListView<DeviceID> listView = new ListView();
    /**
     * Shared by add, remove and the ListView. A device added twice shows twice, and remove takes
     * out only the first equal entry.
     */
    ObservableList<DeviceID> list = FXCollections.observableArrayList();

    public LinePowerFaultDialog(Stage stage) {
        super(stage);
        initModality(Modality.APPLICATION_MODAL);
        // Clicking the overlay does not close the dialog; only the close icon or an emptied list
        // hides it.
        setOverlayClose(false);
        setContent(createContent());
        listView.setMinWidth(600);
        listView.setCellFactory(param -> new PowerCell());
        listView.setItems(list);
    }

    private Node createContent() {
        JFXDialogLayout layout = new JFXDialogLayout();
        AnchorPane pane = new AnchorPane();
        Label titleLabel = new Label("电机故障");
        Image image = new Image(UIUtils.class.getResource("/image/close.png").toExternalForm(), 24, 24, true, true);
        ImageView iv = new ImageView(image);
        // close() only hides the dialog and leaves the entries in the list, so the next add shows
        // them all again.
        iv.setOnMouseClicked(event -> close());
        pane.getChildren().addAll(titleLabel, iv);
        AnchorPane.setLeftAnchor(titleLabel, 0D);
        AnchorPane.setRightAnchor(iv, 0D);
        layout.setHeading(pane);
        layout.setBody(listView);
        return layout;
    }

    public void remove(DeviceID deviceID) {
        list.remove(deviceID);
        // Hiding on empty means the last unlock closes the dialog without any further action.
        if (list.isEmpty()) {
            hide();
        }
    }

    public void add(DeviceID deviceID) {
        list.add(deviceID);
        // Shows the dialog only when it is hidden, so repeated faults add rows to the open dialog
        // instead of reopening it.
        if (!isShowing()) {
            show();
        }
    }

    private void lock(boolean lockType, DeviceID item) {
        // With no "PLC_STA" session the method returns quietly, so nothing is sent and the user
        // gets no feedback.
        Session session = PLCSessionManager.getInstance().getSession("PLC_STA");
        if (session == null) {
            return;
        }
        List<Integer> list = new ArrayList<>();
        list.add(item.getDeviceNo());
        // The lock flag is encoded as 1 for lock and 0 for unlock, and each message carries
        // exactly one car number.
        OutCarLockMessage lockMessage = new OutCarLockMessage(lockType ? 1 : 0, list);
        session.write(lockMessage);
    }

    class PowerCell extends ListCell<DeviceID> {
        @Override
        protected void updateItem(DeviceID item, boolean empty) {
            super.updateItem(item, empty);
            // Empty cells are cleared, made mouse-transparent and given a transparent background
            // so blank rows neither show nor react to clicks.
            if (empty) {
                setText(null);
                setGraphic(null);
                setMouseTransparent(true);
                setStyle("-fx-background-color:TRANSPARENT;");
            } else {
                // Cells are reused, so the style and mouse state set for an empty cell must be
                // reset before drawing a device.
                setMouseTransparent(false);
                setStyle(null);
                setText(null);
                BorderPane borderPane = new BorderPane();
                borderPane.setStyle("-fx-padding:5 20");
                Text text = new Text();
                text.setFill(Color.RED);
                text.setFont(new Font(24D));
                text.setText(String.format("%d号小车电机故障", item.getDeviceNo()));
                borderPane.setLeft(text);
                JFXButton lockButton = new JFXButton("锁定");
                lockButton.getStyleClass().add("custom-jfx-button-raised");
                lockButton.setFont(new Font(24D));
                // Lock keeps the row so the operator can still unlock it later.
                lockButton.setOnMouseClicked(event -> lock(true, item));
                JFXButton unlockButton = new JFXButton("解除锁定");
                unlockButton.getStyleClass().add("custom-jfx-button-raised");
                unlockButton.setFont(new Font(24D));
                // The row is removed even if no session existed and no unlock was sent.
                unlockButton.setOnMouseClicked(event -> {
                    lock(false, item);
                    remove(item);
                });
                HBox opBox = new HBox(24D);
                opBox.getChildren().addAll(lockButton, unlockButton);
                borderPane.setRight(opBox);
                setGraphic(borderPane);
            }

        }
    }
}
