package com.sf.wcs.isort.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.j256.ormlite.dao.Dao;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.support.entity.Fault;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * DBHelper.init on ./db/sort.db of the working dir, as the splash screen calls it at each start.
 */
class DBHelperTest {
    private static final Path DB = Path.of("db", "sort.db");

    /**
     * An empty database file. It is emptied in place rather than deleted, as DBHelper is a
     * singleton whose connection stays open on the file for the whole JVM.
     */
    @BeforeEach
    void emptyDatabase() throws Exception {
        Files.createDirectories(DB.getParent());
        for (Object table : sql("select name from sqlite_master where type='table' and name <> 'sqlite_sequence'")) {
            exec("drop table " + table);
        }
        exec("PRAGMA user_version=0");
        exec("VACUUM");
    }

    @Test
    void firstStartCreatesBothTablesAndStampsVersion_restartKeepsRows() throws Exception {
        DBHelper helper = init();
        assertEquals(List.of("fault", "sort"), tables());
        assertEquals(7, version());

        Sort sort = new Sort();
        sort.setWayBillNo("SF0001");
        sort.setBoxNo(5);
        helper.getDao(Sort.class).create(sort);
        helper.getDao(Fault.class).create(new Fault(1, 2, 3, "急停"));

        // Without the stamp a restart would run the upgrade steps, which drop both tables.
        helper = init();
        assertEquals(7, version());
        Dao<Sort, Integer> sorts = helper.getDao(Sort.class);
        assertEquals("SF0001", sorts.queryForAll().get(0).getWayBillNo());
        assertEquals(1, helper.getDao(Fault.class).countOf());
    }

    @Test
    void unversionedOldDatabaseIsUpgradedToTheCurrentTables() throws Exception {
        // A database from before versioning: user_version 0, an old sort table and no fault table.
        exec("create table sort (id INTEGER PRIMARY KEY AUTOINCREMENT, wayBillNo VARCHAR)");
        exec("insert into sort (wayBillNo) values ('old')");

        DBHelper helper = init();

        assertEquals(List.of("fault", "sort"), tables());
        assertEquals(7, version());
        Sort sort = new Sort();
        sort.setBoxNo(12);
        sort.setUnloadDate(1000L);
        helper.getDao(Sort.class).create(sort);
        helper.getDao(Fault.class).create(new Fault(1, 2, 3, "急停"));
        // The old rows go with the old table.
        List<Sort> rows = helper.getDao(Sort.class).queryForAll();
        assertEquals(1, rows.size());
        assertEquals(12, rows.get(0).getBoxNo());
        assertEquals(1, helper.getDao(Fault.class).countOf());
    }

    /**
     * A program start: init on the singleton, as the splash screen does.
     */
    private static DBHelper init() {
        DBHelper helper = DBHelper.getInstance();
        helper.init();
        return helper;
    }

    private static int version() throws Exception {
        return ((Number) sql("PRAGMA user_version").get(0)).intValue();
    }

    private static List<Object> tables() throws Exception {
        return sql("select name from sqlite_master where type='table' and name <> 'sqlite_sequence' order by name");
    }

    private static void exec(String statement) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + DB); Statement st = c.createStatement()) {
            st.execute(statement);
        }
    }

    private static List<Object> sql(String query) throws Exception {
        List<Object> values = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + DB);
             Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                values.add(rs.getObject(1));
            }
        }
        return values;
    }
}
