// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.dao;

import com.j256.ormlite.dao.Dao;
import com.sf.isort.support.log.LogFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrapper over the subclass's ORMLite Dao.
 */
public abstract class BaseDao<T, ID> {

    public abstract Dao<T, ID> getDao();

    public void createOrUpdate(T entity) throws SQLException {
        getDao().createOrUpdate(entity);
    }

    /**
     * Rows matching a raw WHERE fragment (which may end in ORDER BY). An empty list on failure.
     */
    public List<T> query(String where) {
        try {
            return getDao().queryBuilder().where().raw(where).query();
        } catch (SQLException e) {
            LogFactory.otherLogger.error("query failed: " + where, e);
            return new ArrayList<>();
        }
    }
}
