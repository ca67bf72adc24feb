package com.sf.wcs.isort.web;

import javafx.beans.value.ChangeListener;
import javafx.concurrent.Worker;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.layout.Region;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

/**
 * 地图浏览器：包着一个 WebView，大小随父容器铺满。
 * Must be built and used on the FX thread.
 */
public class Browser extends Region {

    private final WebView webView = new WebView();
    private final WebEngine webEngine = webView.getEngine();

    /**
     * Starts loading url at once; the page reports SUCCEEDED later, through addListener.
     */
    public Browser(String url) {
        getChildren().add(webView);
        webEngine.load(url);
    }

    /**
     * Follows the load state of the page.
     */
    public void addListener(ChangeListener<Worker.State> listener) {
        webEngine.getLoadWorker().stateProperty().addListener(listener);
    }

    public WebEngine getWebEngine() {
        return webEngine;
    }

    /**
     * Evaluates a JS expression such as "getVesionInfo()" and returns its value as text, "" for
     * null or undefined. A script error throws the unchecked JSException.
     */
    public String getMapVersion(String script) {
        Object result = webEngine.executeScript(script);
        if (result == null || "undefined".equals(result)) {
            return "";
        }
        return result.toString();
    }

    /**
     * Calls the page's global function by name. The arguments go over as JS values, so JSON text
     * or quotes in them need no escaping. A missing function or a script error throws the
     * unchecked JSException.
     */
    public Object executeScript(String function, Object... args) {
        JSObject window = (JSObject) webEngine.executeScript("window");
        return window.call(function, args);
    }

    @Override
    protected void layoutChildren() {
        layoutInArea(webView, 0, 0, getWidth(), getHeight(), 0, HPos.CENTER, VPos.CENTER);
    }

    @Override
    protected double computePrefWidth(double height) {
        return webView.prefWidth(height);
    }

    @Override
    protected double computePrefHeight(double width) {
        return webView.prefHeight(width);
    }
}
