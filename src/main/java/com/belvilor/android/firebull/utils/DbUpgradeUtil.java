/*
 * Wires the app's greenDAO tables into the shared DaoManager and migrates an existing database.
 * upgrade() hands DaoManager a listener whose callbacks do the work. They register the DAO classes
 * on the DaoMaster and build and register DAO instances on the DaoSession. They create tables when
 * the database is first created. On upgrade they create missing tables, rebuild the analytics
 * event tables, then run the version-gated steps in onDbUpgrade. addTableColumn and dropTable run
 * raw SQL and log failures instead of throwing.
 */
package com.belvilor.android.firebull.utils;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.firebull.content.VideoRecord;
import com.belvilor.android.firebull.store.VideoRecordDao;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.db.DaoMaster;
import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.db.DatabaseListener;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

public class DbUpgradeUtil {
    /**
     * Covers the same two DAOs that registerDao instantiates and createAllTables creates.
     */
    public static void registerDaoClass(DaoMaster daoMaster) {
        daoMaster.registerDaoClass(VideoRecordDao.class);
        daoMaster.registerDaoClass(SearchHistoryDao.class);
    }

    public static void registerDao(DaoSession daoSession) {
        DaoConfig daoConfig;
        // Each DAO gets its own copy of the session config with a Session identity scope, then is
        // bound to its entity class so the session can look it up by that class.
        daoConfig = daoSession.getDaoConfigCopy(IdentityScopeType.Session, VideoRecordDao.class);
        VideoRecordDao videoRecordDao = new VideoRecordDao(daoConfig, daoSession);
        daoSession.registerDao(VideoRecord.class, videoRecordDao);
        daoConfig = daoSession.getDaoConfigCopy(IdentityScopeType.Session, SearchHistoryDao.class);
        SearchHistoryDao searchHistoryDao = new SearchHistoryDao(daoConfig, daoSession);
        daoSession.registerDao(SearchHistory.class, searchHistoryDao);
    }

    public static void createAllTables(SQLiteDatabase db) {
        // The true flag makes greenDAO use CREATE TABLE IF NOT EXISTS, so calling this on every
        // upgrade leaves existing tables and their rows alone.
        VideoRecordDao.createTable(db, true);
        SearchHistoryDao.createTable(db, true);
    }

    public static void reCreateLogTable(SQLiteDatabase db) {
        //分析的类库里的表
        EventDao.dropTable(db, true);
        LdwEventDao.dropTable(db, true);
        LpLiveEventDao.dropTable(db, true);
        EventDao.createTable(db, true);
        LdwEventDao.createTable(db, true);
        LpLiveEventDao.createTable(db, true);
    }

    public static void addTableColumn(SQLiteDatabase db, String table, String tableColumn) {
        try {
            // Adds a TEXT column; if the column already exists SQLite raises an error, which is
            // only logged, so rerunning a migration step does not abort the upgrade.
            db.execSQL("ALTER TABLE " + table + " ADD " + tableColumn + " " + "TEXT");
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public static void onDbUpgrade(SQLiteDatabase db) {
        // Every block whose threshold is above the stored version runs, top to bottom: a database
        // at version 300 skips the first three blocks and gets the 365 and 430 steps, while one at
        // version 100 runs all five.
        int version = db.getVersion();
        if (db.getVersion() < 150) {
            addTableColumn(db, "video_record", "md5");
            // Below 150 the user table is dropped and rebuilt here and again by the next block, so
            // its stored rows are lost.
            UserInfoDao.dropTable(db, true);
            UserInfoDao.createTable(db, true);
        }
        if (db.getVersion() < 200) {
            UserInfoDao.dropTable(db, true);
            UserInfoDao.createTable(db, true);
        }

        if (db.getVersion() < 285) {
            PrefsUtil.deleteCommonKey("flag_shuzhuo_ad");
        }

        if (version < 365) {
            //清除引导
            PrefsUtil.deleteCommonKey("flag_guide_collect_diamond");
            PrefsUtil.deleteCommonKey("flag_guide_send_gift");
            PrefsUtil.deleteCommonKey("flag_guide_publish");
            PrefsUtil.deleteCommonKey("flag_guide_share_video");
            //用户等级
            addTableColumn(db, "user", "userLevel");
        }
        if (version < 430) {
            addTableColumn(db, "video_record", "goodId");
            addTableColumn(db, "video_record", "userGoodTitle");
        }
    }

    public static void upgrade() {

        DaoManager.getInstance().getDaoSession(new DatabaseListener() {
            @Override
            public void onDbCreated(SQLiteDatabase db) {
                createAllTables(db);
            }

            @Override
            public void onDaoMasterCreated(DaoMaster daoMaster) {
                registerDaoClass(daoMaster);
            }

            @Override
            public void onDaoSessionCreated(DaoSession daoSession) {
                registerDao(daoSession);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                //更新表 如果有增删改的话这里要处理好
                createAllTables(db);
                // createAllTables runs first so video_record exists before onDbUpgrade alters it;
                // the event tables are rebuilt before the version-gated steps run.
                reCreateLogTable(db);
                onDbUpgrade(db);
            }
        });
    }

    public static void dropTable(SQLiteDatabase db, String table) {
        try {
            // IF EXISTS keeps a missing table from raising an error; any other SQL error is logged
            // and swallowed.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }
}
