/*
 * Builds the statistics center by loading three separate FXML pages (hourly counts, sort time and
 * faults) and placing each loaded root into its own tab during initialize. Each load is
 * independent, so a page that fails prints a stack trace and leaves only its own tab empty.
 */
package com.sf.wcs.isort.control.statistics;

import com.sf.wcs.isort.control.BaseControl;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

public class StatisticsCenterController extends BaseControl {

    @FXML
    Tab counts_statistics;

    @FXML
    Tab time_statistics;

    @FXML
    Tab fault_statistics;

    @FXML
    TabPane tabPane;

    @Override
    protected void initialize() {
        setCountStatistics();
        setTimeStatistics();
        setFaultStatistics();
    }

    public void setCountStatistics(){
        try {
            // Uses a fresh loader for each page; the loaded root node becomes the tab's content.
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fxml/statistics/statistics.fxml"));
            counts_statistics.setContent(loader.load());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setTimeStatistics() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fxml/statistics/timestatistics.fxml"));
            time_statistics.setContent(loader.load());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setFaultStatistics() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fxml/statistics/faultstatistics.fxml"));
            fault_statistics.setContent(loader.load());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
