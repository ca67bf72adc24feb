// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.utils;

import java.net.URL;

import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class LaunchUtils {

    /** Adds /image/icon.png to the stage's icons, if present. */
    public static void setStageIcon(Stage stage) {
        URL icon = LaunchUtils.class.getResource("/image/icon.png");
        if (icon != null) {
            stage.getIcons().add(new Image(icon.toExternalForm()));
        }
    }

    /** Adds /css/isort.css to the scene, if present. */
    public static void loadStyleSheet(Scene scene) {
        URL css = LaunchUtils.class.getResource("/css/isort.css");
        if (css != null) {
            scene.getStylesheets().add(css.toExternalForm());
        }
    }
}
