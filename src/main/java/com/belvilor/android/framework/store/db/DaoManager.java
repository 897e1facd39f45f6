/*
 * Lazily builds one shared greenDAO stack for the app: getDaoMaster opens the writable database
 * through WqSQLiteOpenHelper, getDaoSession wraps it in a DaoSession, and getDao looks up a DAO by
 * entity class. The master and session are cached in fields, so a DatabaseListener only takes
 * effect on the call that first builds them. If getDao runs before anything else, it builds them
 * with no listener, and no listener callbacks fire.
 */
package com.belvilor.android.framework.store.db;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.store.dao.SimpleDao;
import com.belvilor.android.framework.utils.LogUtil;

/***
 * 数据库管理器
 **/
public class DaoManager {

    public static DaoManager mInstance;
    public DaoMaster mDaoMaster;
    public DaoSession mDaoSession;

    /**
     * The app's version code doubles as the schema version. The listener is attached before
     * getWritableDatabase because that call may run onCreate or onUpgrade on the helper.
     */
    private DaoMaster getDaoMaster(DatabaseListener listener) {
        if (mDaoMaster == null) {
            int version = Application.getInstance().getVersionCode();
            WqSQLiteOpenHelper helper = new WqSQLiteOpenHelper(Application.getInstance(), Config.DEFAULT_DATABASE, version);
            helper.setOnUpgradeListener(listener);
            mDaoMaster = new DaoMaster(helper.getWritableDatabase(), version);
            if (listener != null) {
                listener.onDaoMasterCreated(mDaoMaster);
            }
        }
        return mDaoMaster;
    }

    public static DaoManager getInstance() {
        if (mInstance == null) {
            mInstance = new DaoManager();
        }
        return mInstance;
    }

    /**
     * Any exception from the session lookup or the SimpleDao cast is logged and null is returned,
     * so callers must check for null.
     */
    public synchronized <T> SimpleDao getDao(Class<T> clz) {
        if (mDaoSession == null) {
            mDaoSession = getDaoSession(null);
        }
        SimpleDao result = null;
        try {
            result = (SimpleDao) mDaoSession.getDao(clz);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return result;
    }

    /**
     * The listener reaches getDaoMaster only if no master exists yet, and onDaoSessionCreated
     * fires only when the session is first created.
     */
    public DaoSession getDaoSession(DatabaseListener listener) {
        if (mDaoSession == null) {
            if (mDaoMaster == null) {
                mDaoMaster = getDaoMaster(listener);
            }
            mDaoSession = mDaoMaster.newSession();
            if (listener != null) {
                listener.onDaoSessionCreated(mDaoSession);
            }
        }
        return mDaoSession;
    }
}
