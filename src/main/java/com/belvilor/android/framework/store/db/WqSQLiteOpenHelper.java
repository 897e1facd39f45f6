/*
 * Opens the app database, creates its tables, and reports to an optional DatabaseListener.
 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is lower.
 * DaoManager passes the app version code as that version and sets the listener before the first
 * getWritableDatabase, so both callbacks can see it.
 */
package com.belvilor.android.framework.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belvilor.android.framework.store.dao.AppInfoDao;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.dao.FeedbackDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.dao.SongDao;
import com.belvilor.android.framework.store.dao.UserInfoDao;

public class WqSQLiteOpenHelper extends SQLiteOpenHelper {

    public DatabaseListener listener;

    public WqSQLiteOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Seven DAOs create their tables here, each called with true as its second argument. onCreate
     * and onUpgrade both run this.
     */
    public static void createAllTables(SQLiteDatabase db) {
        SongDao.createTable(db, true);
        AppInfoDao.createTable(db, true);
        FeedbackDao.createTable(db, true);
        UserInfoDao.createTable(db, true);
        EventDao.createTable(db, true);
        LdwEventDao.createTable(db, true);
        LpLiveEventDao.createTable(db, true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("greenDAO", "Creating tables for schema version " + db.getVersion());
        createAllTables(db);
        if (listener != null) {
            listener.onDbCreated(db);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables are created again here, and onDbCreated fires on every upgrade before onUpgrade.
        // For example, going from version code 3 to 4 calls onDbCreated and then onUpgrade(db, 3,
        // 4).
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        createAllTables(db);
        if (listener != null) {
            listener.onDbCreated(db);
        }
        if (newVersion > oldVersion) {//新版本
            if (listener != null) {
                listener.onUpgrade(db, oldVersion, newVersion);
            }
        }

    }

    /**
     * Must be called before the database is first opened, or the create and upgrade callbacks run
     * without a listener.
     */
    public void setOnUpgradeListener(DatabaseListener listener) {
        this.listener = listener;
    }
}
