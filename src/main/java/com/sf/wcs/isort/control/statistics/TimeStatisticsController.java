/*
 * Lists sort records with their receive time, send time and the time between them, filtered by a
 * waybill substring and a minimum spend time. initialize binds the columns and runs query once.
 * query rebuilds the shared data list from both text fields on each call and rebinds it to the
 * table.
 */
package com.sf.wcs.isort.control.statistics;

import com.j256.ormlite.stmt.QueryBuilder;
import com.sf.isort.cbs.entity.Sort;
import com.sf.wcs.isort.control.BaseControl;
import com.sf.wcs.isort.db.dao.SortDao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

/**
 * 时间统计
 */
public class TimeStatisticsController extends BaseControl {

    @FXML
    private TableView<Sort> tableView;

    @FXML
    TableColumn<Sort, String> waybillColumn;

    @FXML
    TableColumn<Sort, String> boxNoColumn;

    @FXML
    TableColumn<Sort, String> startDateColumn;

    @FXML
    TableColumn<Sort, String> endDateColumn;

    @FXML
    TableColumn<Sort, String> spendTimeColumn;

    @FXML
    private TextField waybillNo_field;

    @FXML
    private TextField spendTime_field;

    ObservableList<Sort> data = FXCollections.observableArrayList();

    private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss:SSS");

    @Override
    protected void initialize() {
        waybillColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getWayBillNo()));
        boxNoColumn.setCellValueFactory(cellData -> new SimpleStringProperty(String.valueOf(cellData.getValue().getBoxNo())));
        startDateColumn.setCellValueFactory(cellData -> {
            long startDate = cellData.getValue().getPlcRcvDate();
            String formatStartDate = format.format(new Date(startDate));
            return new SimpleStringProperty(formatStartDate);
        });
        endDateColumn.setCellValueFactory(cellData -> {
            long endDate = cellData.getValue().getPlcSendDate();
            String formatEndDate = format.format(new Date(endDate));
            return new SimpleStringProperty(formatEndDate);
        });
        spendTimeColumn.setCellValueFactory(cellData -> {
           long startDate = cellData.getValue().getPlcRcvDate();
           long endDate = cellData.getValue().getPlcSendDate();
           // Both fields are epoch milliseconds, as the date columns render them, so this is the
           // elapsed time in milliseconds.
           long spendTime = endDate - startDate;
           return new SimpleStringProperty(String.valueOf(spendTime));
        });
        query();
    }

    @FXML
    public void query() {
        try {
            SortDao sortDao = new SortDao();
            QueryBuilder<Sort, Integer> queryBuilder = sortDao.getDao().queryBuilder();

            // 根据以下文本条件过滤记录
            String waybillNo = waybillNo_field.getText();
            // An empty spend-time field means a threshold of 0, so only records sent after they
            // were received qualify. Any other text must be an integer; parseInt throws
            // NumberFormatException, which is not caught here.
            String spendTime = spendTime_field.getText();
            int spendTimeThreshold = 0;
            if (!spendTime.isEmpty()){
                spendTimeThreshold = Integer.parseInt(spendTime);
            }
            // The waybill text is wrapped in % wildcards for a substring match. An empty field
            // gives "%%", which matches any waybill.
            queryBuilder.where().like("wayBillNo", "%" + waybillNo + "%")
                    .and().raw("(plcSendDate-plcRcvDate)>" + spendTimeThreshold);

            // Returns at most 1000 rows, latest receive time first.
            queryBuilder.limit(1000L).orderBy("plcRcvDate", false);
            List<Sort> results = queryBuilder.query();
            data.clear();
            data.addAll(results);
        } catch (SQLException e) {
            // Errors are only printed; the table is rebound to the existing data.
            e.printStackTrace();
        }
        tableView.setItems(data);
    }
}
