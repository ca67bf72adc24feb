/*
 * Supplies BaseDao with an ORMLite DAO for Sort entities, fetched from the DBHelper singleton on
 * the first getDao call and then kept in clientDao.
 */
package com.sf.wcs.isort.db.dao;

import com.j256.ormlite.dao.Dao;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.support.dao.BaseDao;
import com.sf.wcs.isort.db.DBHelper;

public class SortDao extends BaseDao<Sort, Integer> {

    private Dao<Sort, Integer> clientDao;

    public Dao<Sort, Integer> getDao() {
        if (clientDao == null) {
            clientDao = DBHelper.getInstance().getDao(Sort.class);
        }
        return clientDao;
    }
}
