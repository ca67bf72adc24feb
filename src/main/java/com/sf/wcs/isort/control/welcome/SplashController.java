/*
 * Drives the startup splash screen: a pooled background thread runs each startup step in order
 * (environment flag, directories, database, push service, desktop shortcut, sort map and
 * configuration, old data and log cleanup, database timer), reporting each step to the progress
 * bar through the JavaFX thread. When the bar reaches 1, a listener closes the splash window and
 * builds the maximized main window. A missing or unloadable sort map parks the startup thread on a
 * latch while a modal dialog offers only an exit. The main window's close button asks for
 * confirmation and reports the service offline before closing.
 */
package com.sf.wcs.isort.control.welcome;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.jfoenix.controls.JFXAlert;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXProgressBar;
import com.sf.isort.cbs.common.BSConfigManager;
import com.sf.isort.cbs.map.SortMap;
import com.sf.isort.support.Environment;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.thread.SimpleThreadPool;
import com.sf.isort.support.utils.DateUtil;
import com.sf.isort.support.utils.LaunchUtils;
import com.sf.isort.support.utils.ShortcutUtils;
import com.sf.isort.support.utils.UIUtils;
import com.sf.wcs.isort.Launcher;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.common.Constant;
import com.sf.wcs.isort.control.BaseControl;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.db.DBHelper;
import com.sf.wcs.isort.db.Schedule;
import com.sf.wcs.isort.db.dao.FaultDao;
import com.sf.wcs.isort.db.dao.SortDao;
import com.sf.wcs.isort.push.PushManager;
import com.sf.wcs.isort.service.OnlineService;
import com.sf.wcs.isort.service.ServiceProvider;
import com.sf.wcs.isort.version.SortVersion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.commons.io.FileUtils;

public class SplashController extends BaseControl {

    public ImageView splash_img;

    public JFXProgressBar welcome_progress;

    public Text progress_text;

    /**
     * Both are set by startMainControl and read by showCloseDialog, so they are null until the
     * main window has been built.
     */
    private Stage primaryStage = null;
    private MainController mainController;


    /**
     * Count of one, awaited by loadBoxMapping; nothing in this class counts it down, so a waiting
     * startup thread stays parked until the dialog's exit ends the process.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    @Override
    protected void initialize() {
        splash_img.setSmooth(true);
        splash_img.setImage(new Image(getClass().getResourceAsStream("/image/background.jpg")));

        // Runs on the JavaFX thread because updateProgress sets the value through
        // Platform.runLater; only the final 1.0 step triggers the switch from splash to main
        // window.
        welcome_progress.progressProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.doubleValue() == 1) {
                getCurStage().close();
                startMainControl();
            }
        });

        // Steps run strictly in sequence on one pooled thread, so each may rely on the previous
        // ones, e.g. directories exist before the database and map are touched.
        SimpleThreadPool.getInstance().execute(() -> {
            updateProgress(0.1, "开始初始化环境");

            initEnvironment();

            updateProgress(0.2, "初始化环境完成");

            updateProgress(0.3, "开始创建文件");

            createFile();

            updateProgress(0.4, "创建文件完成");

            updateProgress(0.5, "初始化数据库");

            initDB();

            updateProgress(0.6, "数据库创建完成");

            updateProgress(0.7, "启动推送服务");

            // A push failure is only reported in the progress text; startup continues to the
            // shortcut step either way.
            try {
                PushManager.getInstance().initPush();
                updateProgress(0.8, "推送启动成功");
            } catch (Exception e) {
                e.printStackTrace();
                updateProgress(0.8, "推送启动失败");
            }

            updateProgress(0.9, "正在创建快捷方式");

            String title = String.format("%s %s", "ISCS-RC", SortVersion.getVersionName());
            try {
                ShortcutUtils.createDesktop(title, "isort.exe");
            } catch (IOException e) {
                LogFactory.otherLogger.error("创建快捷方式失败", e);
            }

            updateProgress(0.95, "创建快捷方式成功");

            updateProgress(0.96, "加载格口");

            // If the map is missing or fails to load, this call never returns normally, so the
            // configuration below is only loaded once a map was read.
            loadBoxMapping();
            // 加载配置文件
            Configuration.getInstance().loadProperties(Constant.CONFIG_PATH.concat(File.separator).concat(Constant.CONFIG_FILE));
            // 设置到BSConfigManager
            BSConfigManager.getInstance().setConfig(Configuration.getInstance());

            updateProgress(0.98, "加载格口完成");

            // Same value as the previous step, so the bar does not move and the listener does not
            // fire; only the text changes.
            updateProgress(0.98, "清除数据中");

            deleteOutdatedData();
            deleteLog(30);

            updateProgress(0.99, "删除数据完成");

            Schedule.getInstance().startDBTimer();

            updateProgress(1.0, "启动应用");
        });
    }

    private void initEnvironment() {
        // Defaults to 0; only a buildType of prd, in any letter case, sets 1. A missing key falls
        // back to sit and gives 0, and a missing resource makes Properties.load throw on the null
        // stream, which is caught and also leaves 0.
        int env = 0;

        try (InputStream fis = getClass().getResourceAsStream("/sort.properties")) {
            Properties prop = new Properties();
            prop.load(fis);

            String code = prop.getProperty("buildType", "sit");
            if(code.equalsIgnoreCase("prd")) {
                env = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Environment.getInstance().setEnv(env);
    }

    private void deleteOutdatedData() {
        // Rows with a stamp strictly older than this are removed from both tables; each table has
        // its own try block so a failure on faults still lets the sort cleanup run.
        long sevenDaysAgo = DateUtil.getStampSevenDayAgo();

        FaultDao faultDao = new FaultDao();
        DeleteBuilder faultDeleteBuilder = faultDao.getDao().deleteBuilder();
        try {
            faultDeleteBuilder.where().lt("updateTime", sevenDaysAgo);
            faultDeleteBuilder.delete();
        } catch (SQLException e) {
            LogFactory.otherLogger.error("fault delete exec failure", e);
        }

        SortDao sortDao = new SortDao();
        DeleteBuilder sortDeleteBuilder = sortDao.getDao().deleteBuilder();
        try {
            sortDeleteBuilder.where().lt("updateDate", sevenDaysAgo);
            sortDeleteBuilder.delete();
        } catch (SQLException e) {
            LogFactory.otherLogger.error("sort delete exec failure", e);
        }
    }

    /**
     * Sleeps 100 ms on the calling thread before posting, so the 15 calls in initialize add at
     * least 1.5 s to startup and let each message stay visible.
     */
    private void updateProgress(double progress, String text) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Platform.runLater(() -> {
            welcome_progress.setProgress(progress);
            progress_text.setText(text);
        });
    }

    /**
     * Looks for the map under MAPDATA_PATH, which createFile has already ensured exists as a
     * directory.
     */
    private void loadBoxMapping() {
        String path = Constant.MAPDATA_PATH.concat(File.separator).concat(Constant.CONFIG_MAP_FILE);
        File mapFile = new File(path);
        if (mapFile.exists()) {
            try {
                SortMap.getInstance().load(path);
            } catch (Exception e) {
                LogFactory.otherLogger.error("导入地图异常", e);
                Platform.runLater(this::showMapErrorDialog);
                // 阻塞启动流程，直到用户在对话框中退出应用
                try {
                    latch.await();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            // No map file at all takes the same path as a failed load: show the exit-only dialog
            // and block the startup thread.
            Platform.runLater(this::showMapErrorDialog);
            try {
                latch.await();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * Must run on the JavaFX thread, hence the runLater callers; overlay close is off so clicking
     * outside cannot dismiss it, leaving the button's System.exit as the only way on.
     */
    private void showMapErrorDialog() {
        JFXAlert alert = new JFXAlert(getCurStage());
        alert.initModality(Modality.APPLICATION_MODAL);
        alert.setOverlayClose(false);
        JFXDialogLayout layout = new JFXDialogLayout();
        layout.setHeading(new Label("提示"));
        layout.setBody(new Label("缺少格口配置文件/bin/mapdata/mapping.xlsx"));
        JFXButton button = new JFXButton("确定");
        button.getStyleClass().add("dialog-accept");
        button.setOnAction(event -> {
            System.exit(0);
        });
        layout.setActions(button);
        alert.setContent(layout);
        alert.show();
    }

    private void startMainControl() {

        primaryStage = new Stage(StageStyle.DECORATED);
        primaryStage.setTitle("ISCS自动分拣系统");
        primaryStage.setMaximized(true);
        // Consuming the event keeps the window open; it closes only through the confirm action in
        // showCloseDialog.
        primaryStage.setOnCloseRequest(event -> {
            event.consume();
            showCloseDialog();
        });
        // If loading the FXML fails, the error is printed and the stage is never shown, while the
        // splash window is already closed.
        try {
            FXMLLoader loader = new FXMLLoader(Launcher.class.getResource("/fxml/main/main.fxml"));
            Scene scene = new Scene(loader.load());
            primaryStage.setScene(scene);
            mainController = loader.getController();
            mainController.setMainStage(primaryStage);

            LaunchUtils.setStageIcon(primaryStage);
            LaunchUtils.loadStyleSheet(scene);
            primaryStage.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public Stage getCurStage() {
        // Derived from the progress bar's scene, so it is only valid once the splash scene is
        // attached to a window.
        return (Stage) welcome_progress.getScene().getWindow();
    }

    private void showCloseDialog() {
        UIUtils.showDialogWithAction(primaryStage, true,
                "提示", "确定关闭应用程序", "确定", "取消",
                event -> {
                    // Errors while clearing are printed and ignored so that the offline report and
                    // window close still happen.
                    try {
                        mainController.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ServiceProvider.getService(OnlineService.class).online(false);
                    primaryStage.close();
                });
    }

    /**
     * Creates each of the four directories only when absent; the result of mkdirs is not checked.
     */
    private void createFile() {
        File dbPath = new File(Constant.DB_PATH);
        if (!dbPath.exists()) {
            dbPath.mkdirs();
        }

        File configPath = new File(Constant.CONFIG_PATH);
        if (!configPath.exists()) {
            configPath.mkdirs();
        }

        File mapdataPath = new File(Constant.MAPDATA_PATH);
        if (!mapdataPath.exists()) {
            mapdataPath.mkdirs();
        }

        File slavePath = new File(Constant.SLAVE_LOG_DIRECTORY);
        if (!slavePath.exists()) {
            slavePath.mkdirs();
        }

    }

    private void initDB() {
        DBHelper.getInstance().init();
    }

    /**
     * Only subdirectories whose names parse as yyyy-MM-dd are considered; that date is taken at
     * midnight, and other entries or unparseable names are left alone.
     */
    public void deleteLog(int deleteDaysAgo) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        File parentFile = new File(Constant.LOG_FILE_DIRECTORY);
        File[] files = parentFile.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    try {
                        String name = file.getName();
                        Date date = format.parse(name);
                        long period = System.currentTimeMillis() - date.getTime();

                        // With deleteDaysAgo 30 the limit is 31 days: a folder dated 31 days back,
                        // checked at noon, is 31.5 days old and deleted, while one dated 30 days
                        // back is 30.5 days old and kept.
                        if (period > TimeUnit.DAYS.toMillis(deleteDaysAgo + 1)) {
                            FileUtils.deleteQuietly(file);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
}
