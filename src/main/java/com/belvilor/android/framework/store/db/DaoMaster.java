/*
 * Builds the greenDAO master over an open database. The constructor registers ten DAO classes, and
 * the base class keeps a config for each in daoConfigMap. Each newSession hands that same map to a
 * new DaoSession. DaoSession looks every DAO up in this map by its class, so a DAO added to a
 * session must also be registered here, or the session constructor fails.
 */
package com.belvilor.android.framework.store.db;

import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.store.dao.AppInfoDao;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.dao.FeedbackDao;
import com.belvilor.android.framework.store.dao.LBanEventDao;
import com.belvilor.android.framework.store.dao.LadEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.dao.PushSimpleMessageDao;
import com.belvilor.android.framework.store.dao.SongDao;
import com.belvilor.android.framework.store.dao.UserInfoDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {

    public DaoMaster(SQLiteDatabase db, int schemaVersion) {
        super(db, schemaVersion);
        registerDaoClasses();
    }

    private void registerDaoClasses() {
        registerDaoClass(AppInfoDao.class);
        registerDaoClass(EventDao.class);
        registerDaoClass(LdwEventDao.class);
        registerDaoClass(SongDao.class);
        registerDaoClass(FeedbackDao.class);
        registerDaoClass(LadEventDao.class);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(LBanEventDao.class);
        registerDaoClass(PushSimpleMessageDao.class);
        registerDaoClass(LpLiveEventDao.class);
    }

    /**
     * Overriding only widens the base method's protected access to public; the behaviour is
     * unchanged.
     */
    @Override
    public void registerDaoClass(
            Class<? extends AbstractDao<?, ?>> daoClass) {
        super.registerDaoClass(daoClass);
    }

    /**
     * The Session identity scope lets a session cache loaded entities, so loading the same key
     * twice through one session yields the same object.
     */
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
