/*
 * Shows fault records in a table filtered by an optional date range, and exports faults from the
 * last seven days to an Excel file built from a bundled template. initialize binds each column to
 * a formatted Fault field and then runs query once, so the table fills when the page loads. query
 * rebuilds the shared data list from the database on each call and rebinds it to the table. clear
 * only resets the two pickers and does not query again. export reads the database on its own and
 * never touches the table.
 */
package com.sf.wcs.isort.control.statistics;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sf.isort.status.entity.DeviceType;
import com.sf.isort.support.entity.Fault;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.utils.DateUtil;
import com.sf.wcs.isort.control.BaseControl;
import com.sf.wcs.isort.db.dao.FaultDao;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 故障统计页面
 */
public class FaultStatisticsController extends BaseControl {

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
    TableColumn<Fault, String> dateColumn;

    @FXML
    TableColumn<Fault, String> restoreDate;

    ObservableList<Fault> data = FXCollections.observableArrayList();

    /**
     * Shared by both time columns; it renders milliseconds since the epoch as month-day and time
     * with milliseconds, with no year.
     */
    private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss:SSS");

    @Override
    protected void initialize() {
        deviceTypeColumn.setCellValueFactory(cellData -> {
                // Maps the stored numeric device type to its display text through DeviceType.
                return new SimpleStringProperty(DeviceType.createType(cellData.getValue().getDeviceType()).getDesc());
        });
        deviceNoColumn.setCellValueFactory(cellData -> new SimpleStringProperty(String.valueOf(cellData.getValue().getDeviceNo())));
        faultDescColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getFaultDesc()));
        dateColumn.setCellValueFactory(cellData -> {
            long updateDate = cellData.getValue().getUpdateTime();
            String formatStartDate = format.format(new Date(updateDate));
            return new SimpleStringProperty(formatStartDate);
        });
        restoreDate.setCellValueFactory(cellData -> {
            long date = cellData.getValue().getEndTime();
            // An end time of 0 means the fault has no restore time yet, so the cell stays blank
            // instead of showing the epoch.
            if (date == 0) {
                return new SimpleStringProperty("");
            }
            return new SimpleStringProperty(format.format(new Date(date)));
        });
        query();
    }

    @FXML
    public void query() {
        try {
            final FaultDao faultDao = new FaultDao();
            QueryBuilder<Fault, Integer> queryBuilder = faultDao.getDao().queryBuilder();

            LocalDate startDate = startDatePicker.getValue();
            LocalDate endDate = endDatePicker.getValue();

            // When both dates are set and the start is after the end, the method returns before
            // rebinding, so the previous rows stay on screen.
            if (startDate != null && endDate != null) {
                if (startDate.isAfter(endDate)) {
                    return;
                }
            }

            // The always-true raw clause gives a base that each optional bound can be appended to
            // with and(), whether one date, both or neither is set.
            Where where = queryBuilder.where().raw("1=1");

            Calendar calendar = Calendar.getInstance();
            if (startDate != null) {
                // Calendar months are zero-based, so the LocalDate month is shifted down by one.
                // The bound is midnight at the start of the chosen day, and the comparison is
                // strictly greater than it.
                calendar.set(startDate.getYear(), startDate.getMonthValue() - 1, startDate.getDayOfMonth(),
                        0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long startMills = calendar.getTimeInMillis();
                where.and().gt("updateTime", startMills);
            }

            if (endDate != null) {
                // The end bound is inclusive, up to 23:59:59.999 of the chosen day.
                calendar.set(endDate.getYear(), endDate.getMonthValue() - 1, endDate.getDayOfMonth(), 23, 59, 59);
                calendar.set(Calendar.MILLISECOND, 999);
                long endMills = calendar.getTimeInMillis();
                where.and().le("updateTime", endMills);
            }

            // Returns at most 1000 rows, newest update first, so older matches in a wide range are
            // not shown.
            queryBuilder.limit(1000L).orderBy("updateTime", false);
            List<Fault> results = queryBuilder.query();
            data.clear();
            data.addAll(results);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        tableView.setItems(data);
    }

    @FXML
    private void export() {
        long sevenDaysAgo = DateUtil.getStampSevenDayAgo();
        FaultDao dao = new FaultDao();
        // Formats to a condition of the form updateTime > stamp ORDER BY updateTime DESC, where
        // stamp comes from DateUtil.getStampSevenDayAgo.
        String sql = String.format("%s > %s ORDER BY %s DESC","updateTime",sevenDaysAgo,"updateTime");
        List<Fault> list = dao.query(sql);
        // A null or empty result skips file creation and only shows an alert.
        if (!Objects.isNull(list) && list.size() != 0) {
            String outFilePath = "D:/故障列表-";
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
            // The name carries the current time. For example, an export at 14:05:09 ends in
            // -140509.xlsx after the date part, so each export writes a new file.
            outFilePath += String.format("%s.xlsx", format.format(new Date()));

            try (InputStream is = this.getClass().getResourceAsStream("/template/faultTemplate" + ".xlsx");
                 FileOutputStream fos = new FileOutputStream(outFilePath);
                 SXSSFWorkbook workbook = new SXSSFWorkbook(new XSSFWorkbook(is))) {
                SXSSFSheet sheet = workbook.getSheetAt(0);

                // Row 0 is left to the template, so data starts at row 1.
                int rowNum = 1;
                int columCount = 0;
                for (Fault fault : list) {
                    SXSSFRow row = sheet.createRow(rowNum);
                    // Row height is in twentieths of a point, so 420 is 21 points.
                    row.setHeight((short) 420);
                    String deviceType = DeviceType.createType(fault.getDeviceType()).getDesc();
                    // columCount advances once per cell in this order: type, number, update time,
                    // restore time, then description at index 4. It is reset to 0 after each row.
                    row.createCell(columCount++).setCellValue(deviceType);
                    row.createCell(columCount++).setCellValue(fault.getDeviceNo());
                    row.createCell(columCount++).setCellValue(DateUtil.stampToDate(fault.getUpdateTime()));
                    //恢复时间
                    long restoreDate = fault.getEndTime();
                    if (restoreDate == 0) {
                        row.createCell(columCount++).setCellValue("");
                    } else {
                        row.createCell(columCount++).setCellValue(DateUtil.stampToDate(fault.getEndTime()));
                    }
                    row.createCell(columCount).setCellValue(fault.getFaultDesc());
                    rowNum++;
                    columCount=0;
                }
                workbook.write(fos);
                fos.flush();
                showAlert(getCurStage(),"故障数据已导出到D盘下");
            } catch (IOException e) {
                LogFactory.otherLogger.error("故障模板",e);
                showAlert(getCurStage(),"无故障模板文件或文件已打开");
            }
        } else {
            showAlert(getCurStage(),"无故障数据导出");
        }
    }

    public static void main(String[] args) {

        FaultStatisticsController controller = new FaultStatisticsController();
        controller.export();
    }

    @FXML
    @Override
    public void clear() {
        // Only empties the pickers; the table keeps its rows until query runs again.
        startDatePicker.setValue(null);
        endDatePicker.setValue(null);
    }

    @Override
    public Stage getCurStage() {
        // Finds the window through a picker's scene, so this needs the view to be shown.
        return (Stage)endDatePicker.getScene().getWindow();
    }
}
