package com.sf.wcs.isort.control.welcome;

import com.sf.isort.cbs.map.SortMap;
import com.sf.wcs.isort.FxSupport;
import com.sf.wcs.isort.Launcher;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.connect.ConnectManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the program as Launcher does and follows the splash steps to the main window.
 */
class SplashStartTest {

    @AfterAll
    static void closeLinks() {
        ConnectManager.getInstance().closeAll();
    }

    @Test
    void splashStepsOpenTheMainWindow() throws Exception {
        Files.createDirectories(Paths.get("mapdata"));
        Files.copy(Paths.get(System.getProperty("basedir"), "mapdata", "mapping.xlsx"),
                Paths.get("mapdata", "mapping.xlsx"), StandardCopyOption.REPLACE_EXISTING);
        Path conf = Files.createDirectories(Paths.get("conf")).resolve("config.properties");
        Files.write(conf, String.join("\n", "plcHost=127.0.0.1", "plcReqPort=22000", "plcStatePort=22001",
                "wmsPort=22002", "mccHost=", "mqtt-mode=close").getBytes(StandardCharsets.UTF_8));

        Launcher launcher = new Launcher();
        launcher.init();
        Stage splash = FxSupport.onFx(() -> {
            Stage stage = new Stage();
            launcher.start(stage);
            return stage;
        });

        Stage main = null;
        for (int i = 0; i < 200 && main == null; i++) {
            Thread.sleep(100);
            main = FxSupport.onFx(() -> Window.getWindows().stream()
                    .filter(w -> w instanceof Stage && "ISCS自动分拣系统".equals(((Stage) w).getTitle()))
                    .map(w -> (Stage) w).findFirst().orElse(null));
        }
        assertTrue(main != null && main.isShowing(), "main window opened");
        assertFalse(splash.isShowing(), "splash closed");
        assertTrue(new File("db/sort.db").isFile(), "database created");
        assertEquals(2, SortMap.getInstance().getScanBoxMap().size(), "box mapping loaded");
        assertEquals(22000, Configuration.getInstance().getPLCReqPort(), "configuration loaded");
    }
}
