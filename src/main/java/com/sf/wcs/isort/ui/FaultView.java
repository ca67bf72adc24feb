/*
 * JavaFX panel that lists recorded faults from the database, filtered by an optional date range,
 * and lets the operator close open faults or export recent ones to a spreadsheet. The constructor
 * loads the FXML with this object as both root and controller, so loading triggers initialize,
 * which binds the columns and runs the first query. query, recovery and export each create their
 * own FaultDao. recovery ends by re-running query, so the table shows the new end times.
 */
package com.sf.wcs.isort.ui;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.sf.isort.status.entity.DeviceType;
import com.sf.isort.support.entity.Fault;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.utils.DateUtil;
import com.sf.isort.support.utils.UIUtils;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.db.dao.FaultDao;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class FaultView extends StackPane {

    @FXML
    private TableView<Fault> tableView;
    @FXML
    private DatePicker startDatePicker;
    @FXML
    private DatePicker endDatePicker;
    @FXML
    TableColumn<Fault, String> deviceTypeColumn;
    @FXML
    TableColumn<Fault, String> deviceNoColumn;
    @FXML
    TableColumn<Fault, String> faultDescColumn;
    @FXML
    TableColumn<Fault, String> startDateColumn;
    @FXML
    TableColumn<Fault, String> restoreDateColumn;
    @FXML
    TableColumn<Fault, String> operatorColumn;

    /**
     * Backing list handed to the table; query replaces its contents in place.
     */
    ObservableList<Fault> data = FXCollections.observableArrayList();

    /**
     * Shared by the start and restore columns, showing month, day and time without the year.
     */
    private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");

    public FaultView() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/ui/faultView.fxml"));
            loader.setRoot(this);
            loader.setController(this);
            loader.load();
        } catch (IOException exc) {
            exc.printStackTrace();
        }
    }

    @FXML
    protected void initialize() {
        deviceTypeColumn.setCellValueFactory(
                cellData -> new SimpleStringProperty(DeviceType.createType(cellData.getValue().getDeviceType()).getDesc())
        );

        deviceNoColumn.setCellValueFactory(
                cellData -> new SimpleStringProperty(String.valueOf(cellData.getValue().getDeviceNo()))
        );

        faultDescColumn.setCellValueFactory(
                cellData -> new SimpleStringProperty(cellData.getValue().getFaultDesc())
        );

        startDateColumn.setCellValueFactory(
                cellData -> {
                    long updateDate = cellData.getValue().getUpdateTime();
                    String formatStartDate = format.format(new Date(updateDate));
                    return new SimpleStringProperty(formatStartDate);
                }
        );

        restoreDateColumn.setCellValueFactory(
                cellData -> {
                    // An endTime of 0 marks a fault that has not been restored and shows as a
                    // blank cell; recovery and export rely on the same marker.
                    long date = cellData.getValue().getEndTime();
                    if (date == 0) {
                        return new SimpleStringProperty("");
                    }
                    return new SimpleStringProperty(format.format(new Date(date)));
                }
        );

        query();
    }

    @FXML
    public void query() {
        try {
            FaultDao faultDao = new FaultDao();
            QueryBuilder<Fault, Integer> queryBuilder = faultDao.getDao().queryBuilder();
            LocalDate startDate = startDatePicker.getValue();
            LocalDate endDate = endDatePicker.getValue();

            // An inverted range returns without touching the table, so the previous results stay
            // on screen.
            if (startDate != null && endDate != null && startDate.isAfter(endDate)) {
                return;
            }

            // The raw 1=1 gives later and() calls something to chain onto, whether or not either
            // date is set.
            Where<Fault, Integer> where = queryBuilder.where().raw("1=1");

            Calendar calendar = Calendar.getInstance();

            if (startDate != null) {
                // Calendar months are zero-based, hence the -1. set leaves the milliseconds as they
                // were, so they are set on their own.
                calendar.set(startDate.getYear(), startDate.getMonthValue() - 1, startDate.getDayOfMonth(),
                        0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // gt is strict, so a fault stamped exactly at 00:00:00.000 of the start day is
                // excluded.
                long startMills = calendar.getTimeInMillis();
                where.and().gt("updateTime", startMills);
            }

            if (endDate != null) {
                // Covers the whole end day up to 23:59:59.999 inclusive.
                calendar.set(endDate.getYear(), endDate.getMonthValue() - 1, endDate.getDayOfMonth(),
                        23, 59, 59);
                calendar.set(Calendar.MILLISECOND, 999);
                long endMills = calendar.getTimeInMillis();
                where.and().le("updateTime", endMills);
            }

            // At most 1000 rows are returned, newest updateTime first, so older matches are
            // dropped without notice.
            queryBuilder.limit(1000L).orderBy("updateTime", false);

            List<Fault> results = queryBuilder.query();
            data.clear();
            data.addAll(results);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This runs even after a SQL error; the data list is then unchanged, so the table keeps
        // showing the earlier rows.
        tableView.setItems(data);
    }


    @FXML
    private void recovery() {
        // Passes an empty list to the shared fault handler, then closes every open fault in the
        // database by setting endTime to the current time on each row whose endTime is 0.
        MainController.faultHandler.parse(new ArrayList<>());
        FaultDao faultDao = new FaultDao();
        UpdateBuilder builder = faultDao.getDao().updateBuilder();
        try {
            builder.setWhere(builder.where().eq("endTime", 0));
            builder.updateColumnValue("endTime", System.currentTimeMillis());
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        query();
    }

    @FXML
    private void export() {
        // Export ignores the date pickers and takes the faults with updateTime in the last seven
        // days, newest first, with the where clause built as a raw string.
        long sevenDayAgo = DateUtil.getStampSevenDayAgo();
        FaultDao dao = new FaultDao();

        String sql = String.format("%s > %s ORDER BY %s DESC", "updateTime", sevenDayAgo, "updateTime");
        List<Fault> list = dao.query(sql);
        if (Objects.isNull(list) || list.size() == 0) {
            UIUtils.showAlert(getCurStage(), "无故障数据导出");
            return;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
        // The name carries the export time down to the second, so two exports within the same
        // second write to the same file.
        String outFilePath = String.format("D:/故障列表-%s.xlsx", format.format(new Date()));
        // Rows are added to an in-memory copy of the bundled template and streamed out through
        // SXSSF; try-with-resources closes the template stream, the output file and the workbook.
        try (InputStream is = getClass().getResourceAsStream("/template/faultTemplate.xlsx");
             FileOutputStream fos = new FileOutputStream(outFilePath);
             SXSSFWorkbook workbook = new SXSSFWorkbook(new XSSFWorkbook(is))) {
            SXSSFSheet sheet = workbook.getSheetAt(0);

            // Row 0 is left to the template, so data starts at row 1. Columns run type, device
            // number, start, restore and description, unlike the table's order, and columnCount is
            // reset after each row.
            int rowNum = 1;
            int columnCount = 0;
            for (Fault fault : list) {
                SXSSFRow row = sheet.createRow(rowNum);
                // Height is given in twentieths of a point, so 420 gives 21-point rows.
                row.setHeight((short) 420);
                String deviceType = DeviceType.createType(fault.getDeviceType()).getDesc();
                row.createCell(columnCount++).setCellValue(deviceType);
                row.createCell(columnCount++).setCellValue(fault.getDeviceNo());
                row.createCell(columnCount++).setCellValue(DateUtil.stampToDate(fault.getUpdateTime()));
                long restoreDate = fault.getEndTime();
                if (restoreDate == 0) {
                    row.createCell(columnCount++).setCellValue("");
                } else {
                    row.createCell(columnCount++).setCellValue(DateUtil.stampToDate(fault.getEndTime()));
                }
                row.createCell(columnCount).setCellValue(fault.getFaultDesc());
                rowNum++;
                columnCount = 0;
            }
            workbook.write(fos);
            fos.flush();
            UIUtils.showAlert(getCurStage(), "故障数据已导出到D盘下");
        } catch (IOException e) {
            LogFactory.otherLogger.error("故障模板", e);
            UIUtils.showAlert(getCurStage(), "无故障模板文件或文件已打开");
        }
    }


    @FXML
    public void clear() {
        // Only resets the pickers; the table keeps its rows until query runs again.
        startDatePicker.setValue(null);
        endDatePicker.setValue(null);
    }

    public Stage getCurStage() {
        // Assumes the view is attached to a scene whose window is a Stage; it serves as the owner
        // for the alerts.
        return (Stage) getScene().getWindow();
    }

}
