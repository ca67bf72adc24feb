/*
 * Starts the JavaFX desktop program: the runtime calls init, then start, and calls stop on exit.
 * init logs startup and registers three local caches with the shared CacheManager before any
 * window exists. start loads a splash screen from FXML into an undecorated 560 by 420 stage and
 * adds the icon and stylesheet. stop calls closeAll on the ConnectManager instance, logs shutdown
 * and ends the JVM.
 */
package com.sf.wcs.isort;

import com.sf.isort.support.cache.CacheManager;
import com.sf.isort.support.cache.LocalCache;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.utils.LaunchUtils;
import com.sf.wcs.isort.cache.UnloadCache;
import com.sf.wcs.isort.cache.key.CacheKey;
import com.sf.wcs.isort.connect.ConnectManager;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class Launcher extends Application {
	@Override
	public void init() throws Exception {
		LogFactory.sortLogger.info("WCS 软件启动。。。");
		super.init();
		initCache();
	}

	private void initCache(){
		CacheManager.INST.registerCache(CacheKey.KEY_SORT_WMS_CACHE, new LocalCache());
		// UnloadCache is registered without an explicit key, unlike the two LocalCache entries
		// registered under CacheKey constants.
		CacheManager.INST.registerCache(new UnloadCache());
		CacheManager.INST.registerCache(CacheKey.KEY_Line_Map_CACHE, new LocalCache<Integer, String>());
	}

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage primaryStage) {
		primaryStage.setWidth(560);
		primaryStage.setHeight(420);
		try {
			FXMLLoader loader = new FXMLLoader(Launcher.class.getResource("/fxml/splash/splash.fxml"));
			Scene scene = new Scene(loader.load());
			primaryStage.setScene(scene);
			// The stage style has to be set before the stage is first shown, otherwise JavaFX
			// throws IllegalStateException.
			primaryStage.initStyle(StageStyle.UNDECORATED);
			LaunchUtils.setStageIcon(primaryStage);
			LaunchUtils.loadStyleSheet(scene);

			primaryStage.show();
		} catch (Exception e) {
			// A failed splash load is printed and the program ends, as no window can appear.
			e.printStackTrace();
			Platform.exit();
		}
	}

	@Override
	public void stop() throws Exception {
		super.stop();
		ConnectManager.getInstance().closeAll();
		LogFactory.sortLogger.info("WCS 软件关闭。。。");
		// System.exit ends the process even if non-daemon threads are still running after the
		// connections are closed.
		System.exit(0);
	}


}
