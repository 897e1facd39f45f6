/*
 * Single shared access point to the SDK's SQLite database. query reads synchronously on the
 * caller's thread and hands each row to a RecordLoader, which fills its own records map and is
 * then marked loaded. insertAll writes rows on the HTTP thread pool inside one transaction, and
 * closeQuietly ends that transaction and closes the database afterwards.
 */
package cn.ixdania.admobgensdk.biz.frequency.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.http.HttpRequestManager;

import java.io.Closeable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: DbManager
 * @定义db单利访问
 */
public class DbManager {


    /**
     * Opened at schema version 6, which FrequencyDbHelper receives. Building the first instance
     * needs the SDK context from ADMobGenSDK.
     */
    public final FrequencyDbHelper helper = new FrequencyDbHelper(ADMobGenSDK.instance().getAdMobSdkContext(), 6);
    public static DbManager instance;

    /**
     * Creates the instance lazily, checking again inside the class lock so that two threads racing
     * on the first call build only one.
     */
    public static DbManager getInstance() {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }
        return instance;
    }

    public void insertAll(final String table, final List<ContentValues> values) {
        if (TextUtils.isEmpty(table) || values == null || values.size() <= 0) {
            return;
        }
        // The write happens later on a pool thread, so the caller returns before the rows are
        // stored and must not reuse the list.
        HttpRequestManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                    db = DbManager.this.helper.getWritableDatabase();
                    db.beginTransaction();
                    boolean replaceOk = true;
                    for (int i = 0; i < values.size(); i++) {
                        ContentValues value = values.get(i);
                        // replace returns the new row id, or -1 on failure. One failure stops the
                        // loop, and without setTransactionSuccessful the whole batch rolls back
                        // when the transaction ends.
                        if (db.replace(table, null, value) <= 0) {
                            replaceOk = false;
                            break;
                        }
                    }
                    if (replaceOk) {
                        db.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The list is emptied whether or not the write succeeded.
                    values.clear();
                    DbManager.this.closeQuietly(true, db);
                }
            }
        });
    }

    public void query(String table, String query, String[] params, String orderBy, RecordLoader loader) {
        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            db = DbManager.this.helper.getReadableDatabase();
            c = db.query(table, null, query, params, null, null, orderBy);
            // The loader is marked loaded even when no rows match, but not when an exception is
            // thrown, so a failed load is tried again.
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    if (loader != null) {
                        loader.readRow(c);
                    }
                }
            }
            if (loader != null) {
                loader.loaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeQuietly(false, c, db);
        }
    }

    private void closeQuietly(boolean transaction, Closeable ...closeables) {
        if (closeables == null || closeables.length <= 0) {
            return;
        }
        try {
            for (Closeable closeable : closeables) {
                // With transaction true, the database's transaction is ended before closing, and
                // it commits only if it was marked successful.
                if (transaction && closeable instanceof SQLiteDatabase) {
                    ((SQLiteDatabase)closeable).endTransaction();
                }
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * readRow receives the cursor positioned on each matching row in turn, and subclasses put what
     * they read into records. query sets loaded after the last row.
     */
    public static abstract class RecordLoader<T> {
        public Map<String, T> records = new HashMap<>();
        public boolean loaded = false;
        public abstract void readRow(Cursor cursor);
    }
}
