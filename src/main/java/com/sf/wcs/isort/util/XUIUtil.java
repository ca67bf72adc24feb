/*
 * Opens a modal alert at once with a text heading and any body node, and returns it so the caller
 * can close it later.
 */
package com.sf.wcs.isort.util;

import com.jfoenix.controls.JFXAlert;
import com.jfoenix.controls.JFXDialogLayout;

import javafx.scene.Node;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class XUIUtil {

    public static JFXAlert showAlert(Stage stage, boolean overlayClose, String title, Node node) {
        JFXAlert alert = new JFXAlert(stage);
        alert.initModality(Modality.APPLICATION_MODAL);
        // When true, clicking the overlay closes the alert; when false, the caller must close it.
        alert.setOverlayClose(overlayClose);
        alert.setSize(700, 300);
        JFXDialogLayout layout = new JFXDialogLayout();
        layout.setHeading(new Text(title));
        layout.setBody(node);
        alert.setContent(layout);
        alert.show();
        return alert;
    }
}
