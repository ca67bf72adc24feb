/*
 * Queries the firmware version of a box and uploads a new image to it over a session picked from a
 * combo box. chooseFile reads a hex-text file: its first line holds the version, and each later
 * line holds one package. upgrade sends a version query, and the replies, delivered by EventBus on
 * background threads, decide which package nextSend writes. Each upgrade reply then triggers the
 * following package until the device answers with 0xFFFF. The operator field tells query replies
 * whether to be printed or to drive the upgrade, and EventBus registration lasts from initialize
 * until the dialog closes.
 */
package com.sf.wcs.isort.control.upgrade;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXProgressBar;
import com.jfoenix.controls.JFXTextField;
import com.sf.isort.box.protocol.OutBoxMessage;
import com.sf.isort.box.protocol.inMessage.InVersionQueryMessage;
import com.sf.isort.box.protocol.inMessage.InVersionUpgradeMessage;
import com.sf.isort.box.protocol.outMessage.OutVersionQueryMessage;
import com.sf.isort.box.protocol.outMessage.OutVersionUpgradeMessage;
import com.sf.isort.box.session.BoxSessionManager;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.session.Session;
import com.sf.isort.support.utils.HexUtils;
import com.sf.isort.support.utils.UIUtils;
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
import javafx.util.StringConverter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BOXUpgradeController extends BaseControl {
	/**
	 * Values of operator: in OPER_QUERY a version reply is only printed, and in OPER_UPGRADE it
	 * starts package sending.
	 */
	private static final int OPER_QUERY = 1;
	private static final int OPER_UPGRADE = 2;

	private Stage stage;
	@FXML
	public Text fileDesc;
	@FXML
	private JFXTextField positionTextField;
	@FXML
	private JFXComboBox<Session> session_cb;
	@FXML
	private JFXTextField boxNoTextField;
	@FXML
	private TextArea query_tv;
	@FXML
	private Text progress_text;
	@FXML
	private JFXProgressBar upgrade_pb;

	/**
	 * Stays null until a file has been chosen and read without error, and upgrade refuses to start
	 * while it is null.
	 */
	private File chooseFile = null;
	private int operator = OPER_QUERY;

	/**
	 * Upgrade state is written by prepareFile and by the reply handlers, which run on EventBus
	 * background threads while nextSend reads it.
	 */
	long totalPkg = 0;
	int downloadVersion = 0;
	/**
	 * Index 0 holds the version line, and package n is at index n + 1.
	 */
	Object[] contents = null;
	int runningVersion = 0;
	int queryVersion = 0;

	private ObservableList<Session> sessions;
	/**
	 * Set by query and reused by sendBoxMessage, so packages go to the session selected at the
	 * last query.
	 */
	Session session;

	@Override
	protected void initialize() {
		// Without this registration the onResult handlers receive no replies; the close handler in
		// setDialogStage undoes it.
		EventBus.getDefault().register(this);
		// The session list is copied when the dialog initializes, so sessions opened later are not
		// offered until it is created again.
		sessions = FXCollections.observableArrayList(BoxSessionManager.getInstance().getSessionMap().values());
		session_cb.setItems(sessions);
		session_cb.setConverter(new StringConverter<Session>() {
			@Override
			public String toString(Session object) {
				// 用于界面显示
				return object.getSessionUniqueId();
			}

			@Override
			public Session fromString(String string) {
				return null;
			}
		});
	}

	@FXML
	public void chooseFile() {
		FileChooser fileChooser = new FileChooser();
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Upgrade files", "*.bin", "*.hex");
		fileChooser.getExtensionFilters().add(extFilter);
		// Cancelling the dialog returns null, which leaves chooseFile null and the text field
		// unchanged.
		chooseFile = fileChooser.showOpenDialog(null);
		if (chooseFile != null) {
			positionTextField.setText(chooseFile.getPath());
			// Clearing chooseFile after a failed read stops upgrade from running with contents
			// that were never loaded.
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
			// The first two bytes form a big-endian version, e.g. bytes 0x01 and 0x02 give (1 <<
			// 8) + 2 = 258.
			this.downloadVersion = ((verByte[0] & 0xFF) << 8) + (verByte[1] & 0xFF);
			// Excludes the version line and one more line, so a 10-line file reports 8 packages.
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
		// This handler does not check operator. Sending goes on only while the file version is
		// above the running one, and it resumes at the package the device asks for only if the
		// device already holds this file's version; otherwise it starts again at 0.
		runningVersion = message.getRunningVer();
		queryVersion = message.getDownloadVer();
		if (downloadVersion > runningVersion) {
			int nextPkg = 0;
			if (downloadVersion == queryVersion) {
				nextPkg = message.getNeedDownloadPkg();
			}
			nextSend(nextPkg);
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onResult(InVersionQueryMessage message) {
		if (operator == OPER_QUERY) {
			// runLater is needed because ASYNC handlers run off the JavaFX thread.
			Platform.runLater(() -> query_tv.appendText(message.toString().concat("\n")));
		} else if (operator == OPER_UPGRADE) {
			runningVersion = message.getRunningVer();
			queryVersion = message.getDownloadVer();
			if (downloadVersion > runningVersion) {
				int nextPkg = 0;
				if (downloadVersion == queryVersion) {
					nextPkg = message.getNeedDownloadPkg();
				}
				nextSend(nextPkg);
			}
		}
	}

	private void nextSend(int nextPkg) {
		// A reply asking for 0xFFFF ends the upload with a final message carrying 128 zero bytes
		// and a full bar.
		if (nextPkg == 0xFFFF) {
			// 升级完成
			OutBoxMessage message = new OutVersionUpgradeMessage(downloadVersion, nextPkg, new byte[128]);
			sendBoxMessage(message);
			Platform.runLater(() -> upgrade_pb.setProgress(1));
		} else {
			String sendContent = (String) contents[nextPkg + 1];
			OutBoxMessage message = new OutVersionUpgradeMessage(downloadVersion, nextPkg,
					HexUtils.hexStr2ByteArray(sendContent));
			sendBoxMessage(message);
			Platform.runLater(() -> {
				// Counts the packages before the one just sent, e.g. sending package 4 of 8 shows
				// 0.5.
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
		session = session_cb.getSelectionModel().getSelectedItem();
		if (session == null) {
			showAlert(getCurStage(), "请先进行连接");
			return;
		}
		session.write(new OutVersionQueryMessage());
	}

	private void sendBoxMessage(OutBoxMessage outBoxMessage) {
		if (session != null) {
			session.write(outBoxMessage);
		}
	}

	public void setDialogStage(Stage dialogStage) {
		stage = dialogStage;
		// Unregistering lets the closed dialog stop receiving replies and be released by EventBus.
		stage.setOnCloseRequest(event -> {
			EventBus.getDefault().unregister(this);
		});
	}
}
