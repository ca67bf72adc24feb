// Stand-in for the maker's library (com.sf.isort.upgrade): written from this project's calls.
package com.sf.isort.upgrade.ui;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HexFormat;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Downloads the upgrade package into upgrade/ with a progress bar, checks its SHA-256 against the
 * given hash (hex) and shows the result. A file that fails the check is deleted.
 */
public class DownloadDialog {
    private static final String DOWNLOAD_DIR = "upgrade";

    private final Stage stage = new Stage();
    private final JFXProgressBar progressBar = new JFXProgressBar(0);
    private final Label statusLabel = new Label("准备下载");
    private final JFXButton closeButton = new JFXButton("关闭");

    public DownloadDialog(Stage owner) {
        if (owner != null) {
            stage.initOwner(owner);
            stage.initModality(Modality.WINDOW_MODAL);
        }
        stage.setTitle("升级下载");
        progressBar.setPrefWidth(360);
        closeButton.setDisable(true);
        closeButton.setOnAction(event -> stage.close());
        VBox box = new VBox(16, statusLabel, progressBar, closeButton);
        box.setAlignment(Pos.CENTER);
        box.setPadding(new Insets(20));
        stage.setScene(new Scene(box));
    }

    public void show() {
        stage.show();
    }

    /**
     * Downloads on a background thread; the dialog shows the progress and the result.
     */
    public void startDownload(String url, String fileHash) {
        Thread thread = new Thread(() -> download(url, fileHash), "upgrade-download");
        thread.setDaemon(true);
        thread.start();
    }

    private void download(String url, String fileHash) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLengthLong();
            if (total <= 0) {
                Platform.runLater(() -> progressBar.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS));
            }
            String path = new URL(url).getPath();
            File file = new File(DOWNLOAD_DIR, path.substring(path.lastIndexOf('/') + 1));
            file.getParentFile().mkdirs();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int shown = -1;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    digest.update(buf, 0, n);
                    done += n;
                    // Refreshes the bar only when the whole percent changes.
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (percent != shown) {
                        shown = percent;
                        String text = total > 0 ? "正在下载 " + percent + "%" : "正在下载 " + done / 1024 + " KB";
                        double progress = total > 0 ? done / (double) total : ProgressIndicator.INDETERMINATE_PROGRESS;
                        Platform.runLater(() -> {
                            progressBar.setProgress(progress);
                            statusLabel.setText(text);
                        });
                    }
                }
            }
            String hash = HexFormat.of().formatHex(digest.digest());
            if (fileHash != null && hash.equalsIgnoreCase(fileHash.trim())) {
                finish("下载完成，校验通过\n" + file.getAbsolutePath());
            } else {
                file.delete();
                finish("校验失败，升级包已删除\n期望:" + fileHash + "\n实际:" + hash);
            }
        } catch (Exception e) {
            finish("下载失败\n" + e.getMessage());
        }
    }

    private void finish(String text) {
        Platform.runLater(() -> {
            progressBar.setProgress(1);
            statusLabel.setText(text);
            closeButton.setDisable(false);
        });
    }
}
