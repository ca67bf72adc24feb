/*
 * Charts how many sort records fall in each five-minute slice of a chosen hour on a chosen day.
 * Changing the date or hour calls update, which clears the chart and starts a thread that queries
 * grouped counts. The thread posts the points to the UI thread and, a second later, adds hover
 * popups and places an hourly-rate label at each point. updateCount is shared between the UI
 * thread and these runLater tasks so that results from an outdated request are dropped.
 */
package com.sf.wcs.isort.control.statistics;

import com.j256.ormlite.dao.GenericRawResults;
import com.jfoenix.controls.JFXPopup;
import com.sf.wcs.isort.control.BaseControl;
import com.sf.wcs.isort.db.dao.SortDao;

import java.io.IOException;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

/**
 * 历史统计
 */
public class StatisticsController extends BaseControl {
    @FXML
    private AnchorPane statisticsRoot;

    @FXML
    private DatePicker datePicker;

    @FXML
    private ComboBox<Integer> hourPicker;

    @FXML
    private LineChart<String, Integer> lineChart;

    @FXML
    private CategoryAxis xAxis;

    @FXML
    private NumberAxis yAxis;


    private ObservableList<String> timeAxis = FXCollections.observableArrayList();

    private ObservableList<Label> labels = FXCollections.observableArrayList();

    private ObservableList<Integer> hours = FXCollections.observableArrayList();

    private XYChart.Series<String, Integer> series = new XYChart.Series<>();

    /**
     * Bucket width in minutes. The hour splits into 60 / period = 12 categories, and the hourly
     * rates scale by the same factor.
     */
    private int period = 5;

    /**
     * Counts the updates; a query thread posts its points only while it is the latest one.
     */
    private int updateCount = 0;

    @Override
    protected void initialize() {
        for (int i = 0; i < 24; i++) {
            hours.add(i);
        }
        hourPicker.setItems(hours);
        // The handlers are set before the values, so setting the defaults triggers update. The
        // hour is set first, so it already has a value when the date starts a query.
        hourPicker.setOnAction((event) -> update());
        hourPicker.setValue(LocalTime.now().getHour());

        datePicker.setOnAction((event) -> update());
        datePicker.setValue(LocalDate.now());


        // Category labels are the bucket start minutes "0", "5", ... "55", matching the seq values
        // the query returns. One Label per bucket is created to hold the rate text.
        for (int i = 0; i < 60 / period; i++) {
            timeAxis.add(i * period + "");
            Label label = new Label();
            label.setStyle("-fx-font-size: 10");
            labels.add(label);
        }
        xAxis.setCategories(timeAxis);
        xAxis.setLabel("时间（分钟）");
        yAxis.setLabel("件量");

        // The labels sit in the root pane rather than the chart, so they are placed later by
        // layout coordinates.
        statisticsRoot.getChildren().addAll(labels);
        lineChart.getData().add(series);

        lineChart.setAnimated(false);

        update();
    }

    private void update() {
        LocalDate date = datePicker.getValue();
        // The date is null while the picker is being set up or when its text is cleared.
        if (date == null) {
            return;
        }
        updateStatistics(date.getYear(), date.getMonthValue(), date.getDayOfMonth(), hourPicker.getValue());
    }

    private void updateStatistics(int year, int month, int day, int hour) {

        // Each call takes a new number; both runLater tasks compare it with updateCount and do
        // nothing once a newer call has started.
        int update = ++updateCount;
        series.getData().clear();
        for (Label label : labels) {
            label.setText("");
        }

        new Thread(() -> {
            // The database query runs off the UI thread; only the chart changes go through
            // Platform.runLater.
            List<String[]> datas = queryData(year, month, day, hour);

            Platform.runLater(() -> {
                if (update != updateCount) {
                    return;
                }
                for (String[] columns : datas) {
                    // Column 0 is the bucket start minute as text and column 1 is the count.
                    // Buckets with no records get no point.
                    series.getData().add(new XYChart.Data<>(columns[0], Integer.parseInt(columns[1])));
                }
            });

            try {
                // The pause gives the chart time to create and lay out the point nodes before
                // their bounds are read below.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            Platform.runLater(() -> {
                if (update != updateCount) {
                    return;
                }
                ObservableList<XYChart.Data<String, Integer>> seriesData = series.getData();
                for (int i = 0; i < seriesData.size(); i++) {
                    XYChart.Data<String, Integer> data = seriesData.get(i);
                    Node node = data.getNode();
                    // Each hover opens a new popup showing that point's count.
                    node.setOnMouseEntered(event -> {
                        Label text = new Label(String.valueOf(data.getYValue()));
                        text.setStyle("-fx-background-color: rgba(0.0, 0.0, 0.0, 0.5); -fx-padding: 3 8; -fx-text-fill: WHITE");
                        JFXPopup popup = new JFXPopup(text);
                        popup.show(node);
                    });

                    // Labels are matched by point index, so label i goes with the i-th returned
                    // bucket.
                    Label label = labels.get(i);

                    Bounds bounds = node.getBoundsInParent();
                    // The point bounds are relative to the chart's plot area, so the y-axis width
                    // and the chart's top offset are added to place the label in the root pane.
                    double x = bounds.getMinX() + yAxis.getWidth();
                    double y = bounds.getMinY() + lineChart.getBoundsInParent().getMinY();
                    label.setLayoutX(x);
                    label.setLayoutY(y);
                    // Multiplies the count per bucket by the buckets per hour. For example, 40
                    // records in five minutes shows 480件/小时.
                    label.setText(String.format("%d件/小时", data.getYValue() * (60 / period)));
                }
            });

        }).start();
    }

    private List<String[]> queryData(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        // The bounds run from hh:00:00.000 to hh:59:59.999 of the chosen hour; the Calendar month
        // is zero-based.
        calendar.set(year, month - 1, day, hour, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTimeInMillis();
        calendar.set(year, month - 1, day, hour, 59, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        long endTime = calendar.getTimeInMillis();

        List<String[]> list = new ArrayList<>();
        SortDao sortDao = new SortDao();
        String sql = String.format("select ((updateDate-%1$d)/(60*1000)) as seq," +
                "count(*) as cnt from sort where updateDate > %2$d and updateDate<%3$d" +
                " group by ((updateDate-%4$d)/(60*1000))", startTime, startTime, endTime, startTime);

        // seq is the bucket start minute. With period 5 and integer division, a record 12 min 30 s
        // (750000 ms) after the start gives 750000 / 300000 = 2, times 5 = 10, which matches
        // category "10". Both time bounds are exclusive.
        sql = String.format("select (((updateDate-%1$d)/(%2$d*60*1000))*%3$d) as seq," +
                "count(*) as cnt from sort where updateDate > %4$d and updateDate<%5$d" +
                " group by (((updateDate-%6$d)/(%7$d*60*1000))*%8$d)", startTime, period, period, startTime, endTime, startTime, period, period);
        GenericRawResults<String[]> results = null;
        try {
            // On SQLException the empty list is returned; results is closed in finally whether or
            // not the read succeeded.
            results = sortDao.getDao().queryRaw(sql);
            list = results.getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            try {
                if (results!=null){
                    results.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
