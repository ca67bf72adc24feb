/*
 * Queries the firmware version of a board reached through the "PLC_STA" session and uploads a new
 * image to it. type_cb picks the board kind, which is kept in type as 1, 2 or 3. boxNoTextField
 * supplies the box or car number that kinds 2 and 3 need. query checks that number and sends one
 * version query; for number 0 on kinds 2 and 3 in query mode, it instead sends a paced series from
 * a pool thread. Upgrade replies arrive on EventBus background threads and are either printed or,
 * in upgrade mode, make nextSend write the next package of the file prepareFile loaded.
 */
package com.sf.wcs.isort.control.upgrade;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXProgressBar;
import com.jfoenix.controls.JFXTextField;
import com.sf.isort.cbs.protocol.OutPLCMessage;
import com.sf.isort.cbs.protocol.inMessage.InVersionUpgradeMessage;
import com.sf.isort.cbs.protocol.outMessage.OutVersionDownloadMessage;
import com.sf.isort.cbs.protocol.outMessage.OutVersionQueryMessage;
import com.sf.isort.cbs.session.PLCSessionManager;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.session.Session;
import com.sf.isort.support.thread.SimpleThreadPool;
import com.sf.isort.support.utils.HexUtils;
import com.sf.isort.support.utils.StringUtils;
import com.sf.isort.support.utils.UIUtils;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.control.BaseControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TextArea;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PLCUpgradeController extends BaseControl {
	private static final int OPER_QUERY = 1;
	private static final int OPER_UPGRADE = 2;

	private static final String MAIN_CTRL = "主控板";
	private static final String CAR_CTRL = "小车控制板";
	private static final String BOX_CTRL = "格口控制板";

	private Stage stage;
	@FXML
	public Text fileDesc;
	@FXML
	private JFXTextField positionTextField;
	@FXML
	private JFXComboBox<String> type_cb;
	@FXML
	private JFXTextField boxNoTextField;
	@FXML
	private TextArea query_tv;
	@FXML
	private Text progress_text;
	@FXML
	private JFXProgressBar upgrade_pb;

	private File chooseFile = null;
	/**
	 * Holds 1, 2 or 3 for the main, car and box boards as set by the listener, and is sent in
	 * every outgoing message.
	 */
	private int type = 0;
	private int operator = OPER_QUERY;

	long totalPkg = 0;
	int downloadVersion = 0;
	Object[] contents = null;
	int runningVersion = 0;
	int queryVersion = 0;

	private ObservableList<String> typeItems = FXCollections.observableArrayList(MAIN_CTRL, CAR_CTRL, BOX_CTRL);
	/**
	 * Parsed only for kinds 2 and 3, so kind 1 reuses the last parsed value; before any parse that
	 * is -1, and a first main-board query is sent with -1.
	 */
	private int boxOrCarNo = -1;

	@Override
	protected void initialize() {
		EventBus.getDefault().register(this);
		type_cb.setItems(typeItems);
		type_cb.setValue(typeItems.get(0));
		// Set by hand because the listener is added after setValue and so never sees the initial
		// selection.
		type = 1;
		type_cb.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if (MAIN_CTRL.equals(newValue)) {
				type = 1;
			} else if (CAR_CTRL.equals(newValue)) {
				type = 2;
			} else if (BOX_CTRL.equals(newValue)) {
				type = 3;
			}
		});
	}

	@FXML
	public void chooseFile() {
		FileChooser fileChooser = new FileChooser();
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Upgrade files", "*.bin", "*.hex");
		fileChooser.getExtensionFilters().add(extFilter);
		chooseFile = fileChooser.showOpenDialog(null);
		if (chooseFile != null) {
			positionTextField.setText(chooseFile.getPath());
			if (!prepareFile()) {
				chooseFile = null;
			}
		}
	}

	@FXML
	public void upgrade() {
		if (chooseFile == null) {
			UIUtils.showAlert(stage, "请选择升级文件");
			return;
		}
		operator = OPER_UPGRADE;
		query();
	}

	private boolean prepareFile() {
		try (BufferedReader reader = new BufferedReader(new FileReader(chooseFile))) {
			contents = reader.lines().toArray();
			String binVer = (String) contents[0];
			byte[] verByte = HexUtils.hexStr2ByteArray(binVer);
			// The first two bytes form a big-endian version, e.g. bytes 0x01 and 0x02 give 258.
			this.downloadVersion = ((verByte[0] & 0xFF) << 8) + (verByte[1] & 0xFF);
			// The version line and one more line are not counted, so a 10-line file gives 8
			// packages.
			this.totalPkg = contents.length - 2;
			fileDesc.setText(String.format("固件版本:%d", downloadVersion));
			return true;
		} catch (IOException e) {
			LogFactory.otherLogger.error("PLC升级文件异常:" + e.getMessage());
			fileDesc.setText("非法文件");
			return false;
		}
	}

	/**
	 * 升级报文回来了
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onResult(InVersionUpgradeMessage message) {
		// Replies are printed in query mode, and in upgrade mode they select the next package;
		// runLater moves the text update onto the JavaFX thread.
		if (operator == OPER_QUERY) {
			Platform.runLater(() -> query_tv.appendText(message.toString().concat("\n")));
		} else if (operator == OPER_UPGRADE) {
			runningVersion = message.getRunningVer();
			queryVersion = message.getDownloadVer();
			if (downloadVersion > runningVersion) {
				// Shadows the field, so each package is addressed to the number the reply reports
				// rather than the one typed.
				int boxOrCarNo = message.getBoxOrCarNo();
				int nextPkg = 0;
				// The device's own package request is followed only when it already holds this
				// file's version; otherwise sending restarts at package 0.
				if (downloadVersion == queryVersion) {
					nextPkg = message.getNeedDownloadPkg();
				}
				nextSend(boxOrCarNo, nextPkg);
			}
		}
	}

	private void nextSend(int boxOrCarNo, int nextPkg) {
		// 0xFFFF ends the upload with a final 128-zero-byte message and a full progress bar.
		if (nextPkg == 0xFFFF) {
			// 升级完成
			OutPLCMessage message = new OutVersionDownloadMessage(type, boxOrCarNo, downloadVersion, nextPkg,
					new byte[128]);
			sendPLC_STAMessage(message);
			Platform.runLater(() -> upgrade_pb.setProgress(1));
		} else {
			String sendContent = (String) contents[nextPkg + 1];
			OutPLCMessage message = new OutVersionDownloadMessage(type, boxOrCarNo, downloadVersion, nextPkg,
					HexUtils.hexStr2ByteArray(sendContent));
			sendPLC_STAMessage(message);
			Platform.runLater(() -> {
				// Counts the packages already sent, e.g. package 4 of 8 shows 0.5.
				double progress = (double) nextPkg / (double) totalPkg;
				progress_text.setText(String.format("%s/%s", nextPkg, totalPkg));
				upgrade_pb.setProgress(progress);
			});
		}
	}

	@FXML
	public void version_query() {
		operator = OPER_QUERY;
		query();
	}

	private void query() {
		String boxOrCarNoStr = boxNoTextField.getText();
		// Only car and box boards need a number, and a failed parse leaves the field holding its
		// previous value.
		if (type == 2 || type == 3) {
			if (StringUtils.isEmpty(boxOrCarNoStr)) {
				showAlert(getCurStage(), "小车/格口号不能为空");
				return;
			}
			try {
				boxOrCarNo = Integer.parseInt(boxOrCarNoStr);
			} catch (NumberFormatException e) {
				showAlert(getCurStage(), "小车号/格口号输入错误");
				return;
			}
		}
		// The session is looked up by a fixed key on each call instead of being chosen by the
		// user.
		Session session = PLCSessionManager.getInstance().getSession("PLC_STA");
		if (session == null) {
			showAlert(getCurStage(), "请先进行连接");
			return;
		}
		// Number 0 queries a whole range for kinds 2 and 3, is sent as a single query for kind 1,
		// and is refused for an upgrade.
		if (boxOrCarNo == 0) {
			if (operator == OPER_QUERY) {
				if (type == 1) {
					session.write(new OutVersionQueryMessage(type, boxOrCarNo));
				} else {
					SimpleThreadPool.getInstance().execute(() -> {
						// The configured box count picks the range: with 40 it queries numbers 1
						// to 94 and then 106, and otherwise 1 to 144.
						int boxCount = Configuration.getInstance().getBoxCount();
						if (boxCount == 40) {
							for (int i = 1; i <= 94; i++) {
								session.write(new OutVersionQueryMessage(type, i));
								try {
									// Spaces the queries 10 ms apart, on a pool thread so the
									// JavaFX thread is not held. Interrupts are ignored.
									Thread.sleep(10);
								} catch (InterruptedException e) {
								}
							}
							session.write(new OutVersionQueryMessage(type, 106));
						} else {
							for (int i = 1; i <= 144; i++) {
								session.write(new OutVersionQueryMessage(type, i));
								try {
									Thread.sleep(10);
								} catch (InterruptedException e) {
								}
							}
						}
					});
				}
			} else {
				showAlert(getCurStage(), "升级小车号不能为0");
			}
		} else {
			// A non-zero number gets one query, and in upgrade mode its reply starts package
			// sending.
			session.write(new OutVersionQueryMessage(type, boxOrCarNo));
		}
	}

	public void setDialogStage(Stage dialogStage) {
		stage = dialogStage;
		// Unregistering lets the closed dialog stop receiving upgrade replies.
		stage.setOnCloseRequest(event -> {
			EventBus.getDefault().unregister(this);
		});
	}
}
