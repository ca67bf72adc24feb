/*
 * Hosts a web-based line map inside a JavaFX pane and drives it from Java. initialize loads the
 * local index.html into a Browser. Once the page has loaded, it exposes MapApi to the page, caches
 * and reports the map version, opens the map read from map.json and paints the current fault and
 * lock states. The public methods turn line events into calls to the page's script functions, each
 * queued with Platform.runLater so they run on the FX thread in the order they were called.
 * BSCache supplies the line number and the anti-collision and e-stop lists that start() clears
 * back to normal colours.
 */
package com.sf.wcs.isort.control.main;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.BoxState;
import com.sf.isort.status.entity.DeviceType;
import com.sf.isort.support.cache.CacheManager;
import com.sf.isort.support.cache.ICache;
import com.sf.isort.support.entity.Fault;
import com.sf.isort.support.id.DeviceID;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.thread.SimpleThreadPool;
import com.sf.isort.support.utils.ArrayUtils;
import com.sf.isort.support.utils.StringUtils;
import com.sf.wcs.isort.cache.key.CacheKey;
import com.sf.wcs.isort.common.Constant;
import com.sf.wcs.isort.control.BaseControl;
import com.sf.wcs.isort.service.BaseMsgService;
import com.sf.wcs.isort.service.ServiceProvider;
import com.sf.wcs.isort.status.CarLockedCache;
import com.sf.wcs.isort.status.StatusCache;
import com.sf.wcs.isort.util.ColorRepo;
import com.sf.wcs.isort.util.IDGen;
import com.sf.wcs.isort.web.Browser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Controller for the monitor pane; every map update goes through the Browser created in
 * initialize.
 */
public class MapController extends BaseControl {
	@FXML
	private StackPane	monitor_pane;

	// 浏览器
	Browser				browser		= null;

	/**
	 * Set to true only at the end of a successful page load, after the map open and the UI sync
	 * have been queued (though not necessarily run yet).
	 */
	public boolean		loadScript	= false;

	// 急停模拟接口间隔
	long				interval	= 0;

	/**
	 * The page path is relative to the working directory, so the web folder must sit beside
	 * wherever the process is started.
	 */
	@Override
	protected void initialize() {
		// 导入地图相关前端js，从外部路径加载
		String url = new File("./web/index.html").toURI().toString();

		browser = new Browser(url);
		// The listener fires on every load-state change but acts only on SUCCEEDED. A JS failure
		// is logged, and loadScript then stays false.
		browser.addListener((ov, oldState, newState) -> {
			try {
				if (newState == Worker.State.SUCCEEDED) {
					JSObject win = (JSObject) browser.getWebEngine().executeScript("window");
					// The api member is set before any map script runs, so page code can reach
					// Java from its first call.
					win.setMember("api", new MapApi());

					// 把地图版本号写入缓存
					String web_version = browser.getMapVersion("getVesionInfo()");
					ICache cache = CacheManager.INST.getCache(CacheKey.KEY_Line_Map_CACHE);
					cache.put("web_version", web_version);
					// The version is cached before sendInfoToScadaCore so that the report can
					// include it.
					ServiceProvider.getService(BaseMsgService.class).sendInfoToScadaCore();

					// openMap is queued before the colouring done in updateMapUI, so the colours
					// land on an already opened map. With no map.json, an empty string is passed.
					openMap(readJson());
					updateMapUI();
					loadScript = true;
				}
			} catch (JSException e) {
				e.printStackTrace();
				LogFactory.otherLogger.error("JSException", e);
			}
		});

		monitor_pane.setAlignment(Pos.TOP_RIGHT);
		// Children stack in order, so the legend from createExp sits above the browser at the top
		// right.
		monitor_pane.getChildren().addAll(browser, createExp());
	}

	private HBox createExp() {
		HBox figureContainer = new HBox(12);
		figureContainer.setStyle("-fx-padding: 0 32");
		figureContainer.setAlignment(Pos.CENTER_RIGHT);
		figureContainer.setMaxHeight(30);
		figureContainer.setMaxWidth(420);
		// The legend shows one dot for each status colour used by modify and emStop.
		figureContainer.getChildren().addAll(create("急停", Color.valueOf(ColorRepo.ESTOP)), create("运行", Color.valueOf(ColorRepo.NORMAL)), create("故障", Color.valueOf(ColorRepo.FAULT)),
				create("锁定", Color.valueOf(ColorRepo.LOCKED)), create("停止", Color.valueOf(ColorRepo.STOP)));
		return figureContainer;
	}

	private HBox create(String text, Color color) {
		HBox container = new HBox(8);
		container.setAlignment(Pos.CENTER);
		Label label = new Label(text);
		Circle circle = new Circle(6, color);

		container.getChildren().addAll(label, circle);
		return container;
	}

	// 急停测试用的
	private Button getTestBtn() {
		// Manual e-stop trigger. With interval at 0, the sleep does nothing and the red colouring
		// follows the e-stop at once.
		Button button = new Button("测试1");

		button.setOnAction(event -> {
			SimpleThreadPool.getInstance().execute(() -> {
				try {
					emStop("871WR001", IDGen.getEStopNum(101), true);
					Thread.sleep(interval);
					modify("871WR001", "3-134,3-1,3-2,3-3,3-4,3-5,3-6", ColorRepo.ESTOP);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			});
		});

		return button;
	}

	@Override
	public Stage getCurStage() {
		// Works only after the pane has been attached to a scene that belongs to a window.
		return (Stage) monitor_pane.getScene().getWindow();
	}

	@Override
	public void clear() {
		super.clear();
	}

	private String readJson() {
		StringBuilder data = new StringBuilder();
		File file = new File(Constant.MAPDATA_PATH, "map.json");
		// A missing file yields an empty string. If an IO error occurs partway through, the lines
		// read so far are returned.
		if (!file.exists()) return "";

		try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8"); BufferedReader br = new BufferedReader(isr);) {
			String line = null;
			while ((line = br.readLine()) != null) {
				// Line breaks are dropped, so the JSON arrives as one concatenated line.
				data.append(line);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LogFactory.otherLogger.error("FileNotFound", e);
		} catch (IOException e) {
			e.printStackTrace();
			LogFactory.otherLogger.error("IOException", e);
		}

		return data.toString();
	}

	// ************************************************
	// *****************JS 调用Java部分********************
	// ************************************************
	private class MapApi {
	}

	// ************************************************
	// ****************Java 调用JS 部分********************
	// ************************************************
	/**
	 * 1.打开地图
	 */
	public final void openMap(String map_json_string) {
		Platform.runLater(() -> {
			try {
				browser.executeScript("openMap", map_json_string);
			} catch (Exception e) {
				e.printStackTrace();
				LogFactory.otherLogger.error("openMap Exception", e);
			}
		});
	}

	/**
	 * 2.修改线体色值
	 * @param lineId 线体编号
	 * @param elementId 多个设备用逗号分隔，如：1-1,3-1,3-2,3-3,3-4,3-5,3-6
	 * @param color 色值：红 #FF0000；绿：#31DB23；黄：#FFFF00；灰：#E8E8E8；橙：#FFA500
	 */
	public final void modify(String lineId, String elementId, String color) {
		Platform.runLater(() -> {
			// elementId is one comma-joined string, so a single script call colours every listed
			// device.
			browser.executeScript("modify", lineId, elementId, color);
		});
	}

	/**
	 * 3.线体运行
	 * @param lineId 线体编号
	 */
	public final void start(String lineId) {
		Platform.runLater(() -> {
			// resetEStop and resetAntiCollision queue their own runLater tasks, which therefore
			// run after this start call on the FX thread.
			browser.executeScript("start", lineId);
			resetEStop();
			resetAntiCollision();
		});
	}

	/**
	 * 4.线体停止
	 * @param lineId 线体编号
	 */
	public final void stop(String lineId) {
		Platform.runLater(() -> {
			browser.executeScript("stop", lineId);
		});
	}

	/**
	 * 5.设备急停/恢复
	 * @param lineId 线体编号
	 * @param emStopIds 设备编号, 多个设备编号逗号用分隔, 如: 1-134,1-1,1-2,1-3,2-1,2-2,2-3
	 * @param isEMS 是否急停 true：急停 false：取消急停
	 */
	public final void emStop(String lineId, String emStopIds, boolean isEMS) {
		Platform.runLater(() -> {
			// The page receives the flag as the string "1" or "0", not as a boolean.
			browser.executeScript("EMStop", lineId, emStopIds, isEMS ? "1" : "0");
		});
	}

	public void resetAntiCollision() {
		StringBuffer buffer = new StringBuffer();
		BSCache.getAntiCollisionList().forEach(switchNo -> {
			// Each switch number is mapped to its map element id and followed by a comma. For
			// example, two switches give "a,b," and the trailing comma is cut below.
			buffer.append(IDGen.getLineNum(switchNo)).append(",");
		});

		if (buffer.length() > 0) {
			String update = buffer.substring(0, buffer.length() - 1);
			modify(BSCache.getLineNo(), update, ColorRepo.NORMAL);
		}
		// The list is cleared even when it was empty, so each switch is repainted only once.
		BSCache.clearAntiCollisionList();
	}

	public void resetEStop() {
		List<Integer> list = new ArrayList<Integer>();

		StringBuffer buffer = new StringBuffer();
		// The same empty list is passed to diffEStop and then to clearAndAddEStopList, so any
		// entries diffEStop puts into it become the stored e-stop list.
		BSCache.diffEStop(list).forEach(eStopNo -> {
			buffer.append(IDGen.getEStopNum(eStopNo)).append(",");
		});

		if (buffer.length() > 0) {
			String update = buffer.substring(0, buffer.length() - 1);
			// Stops returned by diffEStop are sent as cancelled (false), restoring them on the
			// map.
			emStop(BSCache.getLineNo(), update, false);
		}
		BSCache.clearAndAddEStopList(list);
	}

	/**
	 * 6.开机时服务状态，同步地图UI
	 */
	public void updateMapUI() {
		Set<DeviceID> faultDeviceSet = MainController.faultHandler.getDeviceIDSet();

		// 获取故障设备并上色
		List<DeviceID> faultSet = MainController.faultHandler.getDeviceIDSet().stream().filter(deviceID -> {
			// 同时从故障设备集合中移除
			faultDeviceSet.remove(deviceID);
			List<Fault> faults = MainController.faultHandler.getFaults(deviceID);
			// A device is kept only if it has at least one fault. A null or empty fault list drops
			// it.
			return faults != null && faults.size() > 0;
		}).collect(Collectors.toList());

		String abnormalStr = ArrayUtils.toString(faultSet);
		if (!StringUtils.isEmpty(abnormalStr)) {

			// Fault colouring is queued first. Because the later lock colouring skips faulted
			// devices, it never overwrites a fault colour.
			modify(BSCache.getLineNo(), abnormalStr, ColorRepo.FAULT);
		}

		// 小车 锁定状态
		CarLockedCache carLockedCache = StatusCache.carStatusCache;
		List<Integer> carLockedList = carLockedCache.current();
		// 剔除故障的小车编号
		List<Integer> lockedList = carLockedList.stream().filter(carNo -> {
			List<Fault> faults = MainController.faultHandler.getFaults(new DeviceID(DeviceType.CAR.getType(), carNo));
			// Locked cars that also have faults are excluded, so they keep the fault colour.
			return faults == null || faults.size() == 0;
		}).collect(Collectors.toList());
		String lockedStr = carLockedCache.getString(lockedList);

		if (!org.apache.commons.lang3.StringUtils.isEmpty(lockedStr)) modify(BSCache.getLineNo(), lockedStr, ColorRepo.LOCKED);

		// 提升机锁定
		Map<Integer, BoxState> boxStatusMap = BSCache.getBoxStatusMap();

		// 故障的挡板，就不再令其橙色显示了
		List<Map.Entry<Integer, BoxState>> faultFreeBoxes = boxStatusMap.entrySet().stream().filter(boxStateEntry -> {
			List<Fault> faults = MainController.faultHandler.getFaults(new DeviceID(DeviceType.BOX.getType(), boxStateEntry.getKey()));
			return faults == null || faults.size() == 0;
		}).collect(Collectors.toList());

		List<Integer> boxNumber = new ArrayList<Integer>();
		for (Map.Entry<Integer, BoxState> boxEntry : faultFreeBoxes) {
			BoxState boxState = boxEntry.getValue();
			// Among fault-free boxes, only the locked ones are coloured; unlocked boxes keep their
			// current colour.
			if (boxState.isLocked()) { // 如果是锁定的挡板，就进行橙色显示
				boxNumber.add(boxEntry.getKey());
			}
		}
		String boxLockedStr = ArrayUtils.toString(boxNumber);
		if (!org.apache.commons.lang3.StringUtils.isEmpty(boxLockedStr)) modify(BSCache.getLineNo(), boxLockedStr, ColorRepo.LOCKED);

	}

}
