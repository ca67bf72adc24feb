/*
 * Supplies BaseDao with an ORMLite DAO for Fault entities, fetched from the DBHelper singleton on
 * the first getDao call and then kept in clientDao.
 */
package com.sf.wcs.isort.db.dao;

import com.j256.ormlite.dao.Dao;
import com.sf.isort.support.dao.BaseDao;
import com.sf.isort.support.entity.Fault;
import com.sf.wcs.isort.db.DBHelper;

public class FaultDao extends BaseDao<Fault, Integer> {
    private Dao<Fault, Integer> clientDao;

    public Dao<Fault, Integer> getDao() {
        if (clientDao == null) {
            clientDao = DBHelper.getInstance().getDao(Fault.class);
        }
        return clientDao;
    }
}
