// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.utils;

import com.jfoenix.controls.JFXAlert;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXSpinner;

import javafx.animation.PauseTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.DialogEvent;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * JFoenix dialogs; all to be called on the FX thread. Every dialog is modal and shown before
 * the method returns.
 */
public class UIUtils {
    private static final String DEFAULT_TITLE = "提示";

    /** Message with a "确定" button. */
    public static void showAlert(Stage owner, String message) {
        showAlert(owner, DEFAULT_TITLE, message);
    }

    /** Message without buttons that closes itself after autoCloseMillis. */
    public static void showAlert(Stage owner, String message, long autoCloseMillis) {
        JFXAlert<Void> alert = createAlert(owner, true, createLayout(DEFAULT_TITLE, createMessage(message)));
        alert.show();
        PauseTransition pause = new PauseTransition(Duration.millis(autoCloseMillis));
        pause.setOnFinished(event -> alert.hideWithAnimation());
        pause.play();
    }

    /** Titled message with a "确定" button. */
    public static void showAlert(Stage owner, String title, String message) {
        JFXDialogLayout layout = createLayout(title, createMessage(message));
        JFXAlert<Void> alert = createAlert(owner, true, layout);
        JFXButton ok = new JFXButton("确定");
        ok.getStyleClass().add("dialog-accept");
        ok.setOnAction(event -> alert.hideWithAnimation());
        layout.setActions(ok);
        alert.show();
    }

    /** A spinner; returned already showing, hidden by the caller with hideWithAnimation(). */
    public static JFXAlert showProgressDialog(Stage owner, boolean overlayClose) {
        HBox box = new HBox(16, new JFXSpinner(), new Label("请稍候..."));
        box.setAlignment(Pos.CENTER_LEFT);
        box.setStyle("-fx-padding: 24");
        JFXAlert<Void> alert = createAlert(owner, overlayClose, box);
        alert.show();
        return alert;
    }

    /** Titled content; closed by clicking outside it or with Escape. */
    public static void showDialog(Stage owner, String title, Node content) {
        showDialog(owner, title, content, null);
    }

    /** As showDialog; onClose runs once the dialog is hidden. */
    public static void showDialog(Stage owner, String title, Node content, EventHandler<DialogEvent> onClose) {
        JFXAlert<Void> alert = createAlert(owner, true, createLayout(title, content));
        if (onClose != null) {
            alert.setOnHidden(onClose);
        }
        alert.show();
    }

    /** Question with OK and cancel buttons; OK closes the dialog and then runs onOk. */
    public static void showDialogWithAction(Stage owner, boolean overlayClose, String title, String content,
                                            String okText, String cancelText, EventHandler<ActionEvent> onOk) {
        JFXDialogLayout layout = createLayout(title, createMessage(content));
        JFXAlert<Void> alert = createAlert(owner, overlayClose, layout);
        JFXButton cancel = new JFXButton(cancelText);
        cancel.setOnAction(event -> alert.hideWithAnimation());
        JFXButton ok = new JFXButton(okText);
        ok.getStyleClass().add("dialog-accept");
        ok.setOnAction(event -> {
            alert.hideWithAnimation();
            onOk.handle(event);
        });
        layout.setActions(cancel, ok);
        alert.show();
    }

    private static JFXAlert<Void> createAlert(Stage owner, boolean overlayClose, Node content) {
        JFXAlert<Void> alert = new JFXAlert<>(owner);
        alert.initModality(Modality.APPLICATION_MODAL);
        alert.setOverlayClose(overlayClose);
        alert.setContent(content);
        return alert;
    }

    private static JFXDialogLayout createLayout(String title, Node body) {
        JFXDialogLayout layout = new JFXDialogLayout();
        layout.setHeading(new Label(title));
        layout.setBody(body);
        return layout;
    }

    private static Label createMessage(String message) {
        Label label = new Label(message);
        label.setWrapText(true);
        label.setMaxWidth(600);
        return label;
    }
}
