package com.belvilor.android.framework.store.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Hooks into database set-up, so the app can add its own tables and DAOs to the framework's
 * DaoMaster and DaoSession. onDbCreated runs on creation and again before onUpgrade.
 */
public interface DatabaseListener {

    void onDbCreated(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    void onDaoMasterCreated(DaoMaster daoMaster);

    void onDaoSessionCreated(DaoSession daoSession);
}
