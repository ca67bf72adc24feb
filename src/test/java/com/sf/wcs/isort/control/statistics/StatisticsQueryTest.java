/*
 * Checks the count and time statistics views against rows in the SQLite sort table. DBHelper
 * creates the database once before all tests. Rows are written either directly with SortDao or
 * through BSCache and Schedule's DB timer. Each view is loaded from its FXML, and the test reads
 * controls from the loader's namespace. The count test seeds one hour of a past day and reads the
 * chart's points and rate labels. The time test waits for the timer to store three sorts, then
 * runs the controller's query with waybill and spend-time filters.
 */
package com.sf.wcs.isort.control.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.Sort;
import com.sf.wcs.isort.FxSupport;
import com.sf.wcs.isort.Launcher;
import com.sf.wcs.isort.common.Constant;
import com.sf.wcs.isort.db.DBHelper;
import com.sf.wcs.isort.db.Schedule;
import com.sf.wcs.isort.db.dao.SortDao;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The count and time tabs reading the sort table through SortDao on the SQLite file.
 */
class StatisticsQueryTest {
    /**
     * One minute in milliseconds, the unit used for the bucket offsets below.
     */
    private static final long MINUTE = 60 * 1000L;

    /**
     * Used both to clear and seed rows and to count the rows the timer writes.
     */
    private final SortDao dao = new SortDao();

    @BeforeAll
    static void initDb() throws Exception {
        // The database directory must exist before init opens the SQLite file in it.
        Files.createDirectories(Paths.get(Constant.DB_PATH));
        DBHelper.getInstance().init();
    }

    @Test
    void countTabShowsSortsPerFiveMinuteBucketOfTheHour() throws Exception {
        // The page opens on the current hour; the sorts go in that hour of a past day, and one in
        // that hour of today, which the opening query finds.
        int hourOfDay = LocalTime.now().getHour();
        // A fixed past day keeps the seeded hour apart from rows for today that other runs write.
        LocalDate date = LocalDate.of(2020, 3, 4);
        // Start of that day in the system zone, in epoch milliseconds, the unit updateDate is set
        // in below.
        long dayStart = date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // The current hour of day, moved onto the past day: at 14:xx this is dayStart + 14 × 3 600
        // 000 ms.
        long hour = dayStart + hourOfDay * 60 * MINUTE;
        DeleteBuilder<Sort, Integer> old = dao.getDao().deleteBuilder();
        // Rows from an hour before that day to an hour after it are removed first, so earlier runs
        // do not add to the counts.
        old.where().between("updateDate", dayStart - 60 * MINUTE, dayStart + 25 * 60 * MINUTE);
        old.delete();
        // Saved as Schedule saves finished sorts; the first and last lie outside the hour.
        for (long at : new long[] {hour - 1000, hour + MINUTE, hour + 5 * MINUTE - 1000, hour + 5 * MINUTE,
                hour + 13 * MINUTE, hour + 14 * MINUTE + 59000, hour + 55 * MINUTE + 30000, hour + 60 * MINUTE + 1000}) {
            // Bucket trace: +1 min and +4:59 fall in bucket 0; +5:00 in bucket 5; +13:00 and
            // +14:59 in bucket 10; +55:30 in bucket 55. The rows at −1 s and +60:01 lie outside
            // the hour, which gives the expected map.
            Sort sort = new Sort();
            sort.setUpdateDate(at);
            dao.createOrUpdate(sort);
        }
        // A row at the current time, so the opening query for today's current hour has something
        // to find before the pick replaces it.
        Sort today = new Sort();
        today.setUpdateDate(System.currentTimeMillis());
        dao.createOrUpdate(today);

        FXMLLoader loader = new FXMLLoader(Launcher.class.getResource("/fxml/statistics/statistics.fxml"));
        // Shown as in the statistics dialog: the date picker reports a pick only once it has a skin.
        // The day is picked while the opening query (today) still runs.
        Stage stage = FxSupport.onFx(() -> {
            Stage s = new Stage();
            s.setScene(new Scene(loader.load()));
            s.show();
            ((DatePicker) loader.getNamespace().get("datePicker")).setValue(date);
            return s;
        });
        // The rate labels are direct children of this root and are read below in order.
        AnchorPane root = loader.getRoot();
        @SuppressWarnings("unchecked")
        LineChart<String, Integer> chart = (LineChart<String, Integer>) loader.getNamespace().get("lineChart");

        // X values are bucket starts in minutes, as strings; the map holds only these four keys,
        // so buckets with no rows have no point.
        Map<String, Integer> expected = Map.of("0", 2, "5", 1, "10", 2, "55", 1);
        // Waits until the chart holds exactly these points; toMap would throw if an x value were
        // repeated.
        FxSupport.waitFor(() -> expected.equals(FxSupport.onFx(() -> chart.getData().get(0).getData().stream()
                .collect(Collectors.toMap(XYChart.Data::getXValue, XYChart.Data::getYValue)))));
        // Labels follow the points, as rates per hour.
        FxSupport.waitFor(() -> FxSupport.onFx(() -> {
            // Label i must show point i's count times 12, the hourly rate of a five-minute bucket:
            // a count of 2 reads 24件/小时.
            List<XYChart.Data<String, Integer>> points = chart.getData().get(0).getData();
            List<Label> labels = root.getChildren().stream().filter(n -> n instanceof Label)
                    .map(n -> (Label) n).collect(Collectors.toList());
            for (int i = 0; i < points.size(); i++) {
                if (!labels.get(i).getText().equals(points.get(i).getYValue() * 12 + "件/小时")) {
                    return false;
                }
            }
            // The label after the last point must be empty, so labels beyond the data are cleared;
            // this also needs at least one more label than there are points.
            return labels.get(points.size()).getText().isEmpty();
        }));
        // A cleared date leaves the chart as it is, with no error on the JavaFX thread.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        // The FX thread's handler is swapped for one that collects errors while the date is
        // cleared, and the old handler is returned so it can be restored.
        Thread.UncaughtExceptionHandler handler = FxSupport.onFx(() -> {
            Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
            Thread.currentThread().setUncaughtExceptionHandler((t, e) -> uncaught.add(e));
            ((DatePicker) loader.getNamespace().get("datePicker")).setValue(null);
            return before;
        });
        // Restored in a later FX task, so anything queued on the FX thread before this task has
        // already run under the collecting handler.
        FxSupport.onFx(() -> {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
            return null;
        });
        // No error reached the handler, and the chart still holds the points for the picked day.
        assertEquals(List.of(), uncaught);
        assertEquals(expected, FxSupport.onFx(() -> chart.getData().get(0).getData().stream()
                .collect(Collectors.toMap(XYChart.Data::getXValue, XYChart.Data::getYValue))));
        FxSupport.onFx(() -> {
            stage.close();
            return null;
        });
    }

    @Test
    void timeTabFiltersByWaybillAndSpendTime() throws Exception {
        // A waybill prefix unique to this run keeps these rows apart from those of earlier runs in
        // the same file.
        String prefix = "TS" + System.currentTimeMillis();
        long now = System.currentTimeMillis();
        // As the sort flow completes them: destination known (PLC receive and send times), then
        // unloaded and queued for Schedule's timer.
        int[] spent = {20, 400, 800};
        // Each scan time is set spent[i] ms in the past and the unload time just after, with car
        // number 9901+i. The sort passes through the car map and into the completed queue, as the
        // flow does.
        for (int i = 0; i < spent.length; i++) {
            Sort sort = new Sort();
            sort.setWayBillNo(prefix + i);
            sort.setScanDate(now - spent[i]);
            BSCache.putCarNoSortMap(9901 + i, sort);
            sort.setUnloadDate(System.currentTimeMillis());
            BSCache.putCompletedSort(sort);
            BSCache.removeSortMapByCarNo(9901 + i);
        }
        // The timer moves queued completed sorts into the table; the wait ends once all three rows
        // with the prefix are counted.
        Schedule.getInstance().startDBTimer();
        FxSupport.waitFor(() -> dao.getDao().queryBuilder().where().like("wayBillNo", prefix + "%").countOf() == 3);

        FXMLLoader loader = new FXMLLoader(Launcher.class.getResource("/fxml/statistics/timestatistics.fxml"));
        // Loaded but never shown; the controller is driven directly.
        FxSupport.onFx(() -> loader.<Parent>load());
        TimeStatisticsController controller = loader.getController();
        TextField waybill = (TextField) loader.getNamespace().get("waybillNo_field");
        TextField spend = (TextField) loader.getNamespace().get("spendTime_field");
        @SuppressWarnings("unchecked")
        TableView<Sort> table = (TableView<Sort>) loader.getNamespace().get("tableView");
        @SuppressWarnings("unchecked")
        TableColumn<Sort, String> spendColumn = (TableColumn<Sort, String>) loader.getNamespace().get("spendTimeColumn");

        // Longer than 200 ms, newest PLC receive first.
        assertEquals(Arrays.asList(prefix + 1, prefix + 2), query(controller, waybill, spend, table, prefix, "200"));
        // The first row's spend column must parse as a number no smaller than 400.
        assertTrue(FxSupport.onFx(() -> Long.parseLong(spendColumn.getCellData(0))) >= 400);
        // An empty spend field sets no limit, and the full waybill prefix+0 matches only that row.
        assertEquals(Arrays.asList(prefix + 0), query(controller, waybill, spend, table, prefix + 0, ""));
    }

    /**
     * Sets both filters, runs the controller's query and reads the table within one FX task.
     */
    private static List<String> query(TimeStatisticsController controller, TextField waybill, TextField spend,
            TableView<Sort> table, String waybillText, String spendText) throws Exception {
        return FxSupport.onFx(() -> {
            waybill.setText(waybillText);
            spend.setText(spendText);
            controller.query();
            return waybills(table);
        });
    }

    /**
     * Waybill numbers of the table's rows, in display order.
     */
    private static List<String> waybills(TableView<Sort> table) {
        return table.getItems().stream().map(Sort::getWayBillNo).collect(Collectors.toList());
    }
}
