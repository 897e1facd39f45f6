/*
 * Keeps one search_history row per search keyword, tracking how many times it was saved and when
 * it was last saved. save loads the row for a keyword, increments its frequency and stamps the
 * current time, then writes it back with insertOrReplace. The queries return the history newest
 * first, limited to a count, or matched by keyword prefix. Every public method catches its
 * exceptions and logs them, and the query methods return an empty list on failure.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistoryDao extends SimpleDao<SearchHistory, String> {

    public static class Properties {
        /**
         * keyword is the primary key, so each distinct keyword has at most one row.
         */
        public final static Property keyword = new Property(0, String.class, "keyword", true, "keyword");
        public final static Property frequency = new Property(1, Integer.class, "frequency", false, "frequency");
        public final static Property updateTime = new Property(2, Long.class, "updateTime", false, "updateTime");
    }

    /**
     * The first save of "cat" stores frequency 1. A second save loads that row and writes
     * frequency 2 with a newer updateTime. insertOrReplace overwrites the row with the same
     * keyword instead of failing on the duplicate key.
     */
    public void save(String keyword) {
        try {
            SearchHistory history = load(keyword);
            if (history == null) {
                history = new SearchHistory();
                history.frequency = 0;
            }
            history.keyword = keyword;
            history.updateTime = System.currentTimeMillis();
            history.frequency = history.frequency + 1;
            insertOrReplace(history);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * The call inside passes a SearchHistory, so it resolves to the inherited entity delete rather
     * than back to this String overload. An unknown keyword does nothing.
     */
    public void delete(String keyword) {
        try {
            SearchHistory history = load(keyword);
            if (history != null) {
                delete(history);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public List<SearchHistory> getAll() {
        try {
            QueryBuilder<SearchHistory> qb = queryBuilder();
            // Newest first by the INTEGER updateTime column.
            qb.orderDesc(Properties.updateTime);
            return qb.list();
        } catch (Exception e) {
            LogUtil.e(e);
            return new ArrayList<SearchHistory>();
        }
    }

    public List<SearchHistory> like(String value) {
        try {
            QueryBuilder<SearchHistory> qb = queryBuilder();
            // A prefix match: "ca" matches "cat" and "car". Any % or _ inside value also acts as a
            // LIKE wildcard.
            qb.where(Properties.keyword.like(value + "%"));
            List<SearchHistory> list = qb.list();
            // The final order comes from SearchHistory's own compareTo, not from the query, which
            // sets no order.
            Collections.sort(list);
            return list;
        } catch (Exception e) {
            LogUtil.e(e);
            return new ArrayList<SearchHistory>();
        }
    }

    public List<SearchHistory> getLimitHistory(int sizeLimit) {
        try {
            QueryBuilder<SearchHistory> qb = queryBuilder();
            // Together with the descending order, this returns the sizeLimit most recently saved
            // keywords.
            qb.limit(sizeLimit);
            qb.orderDesc(Properties.updateTime);
            return qb.list();
        } catch (Exception e) {
            LogUtil.e(e);
            return new ArrayList<SearchHistory>();
        }
    }

    public SearchHistoryDao(DaoConfig config) {
        super(config);
    }

    public SearchHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static final String TABLENAME = "search_history";

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes a repeated call a no-op instead of an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'search_history' (" +
                "'keyword' TEXT PRIMARY KEY NOT NULL ," + // 0: keyword
                "'frequency' INTEGER," + // 1: frequency
                "'updateTime' INTEGER);"); // 2: updateTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'search_history'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    public void bindValues(SQLiteStatement stmt, SearchHistory entity) {
        // Clears bindings left from the previous entity on this reused statement. A null keyword
        // then stays unbound as SQL NULL, which the NOT NULL key column does not accept.
        stmt.clearBindings();

        String keyword = entity.keyword;
        if (keyword != null) {
            stmt.bindString(1, keyword);
        }

        // frequency and updateTime are always bound, so neither is written as NULL.
        stmt.bindLong(2, entity.frequency);
        stmt.bindLong(3, entity.updateTime);
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Unlike readEntity, which turns a NULL keyword into "", this returns null for a NULL key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public SearchHistory readEntity(Cursor cursor, int offset) {
        // Column i is read at offset + i. NULL becomes "" for the keyword and 0 for the numbers.
        SearchHistory entity = new SearchHistory(
                cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0), // keyword
                cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1), // frequency
                cursor.isNull(offset + 2) ? 0 : cursor.getLong(offset + 2) // updateTime
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, SearchHistory entity, int offset) {
        entity.keyword = cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0);
        entity.frequency = cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1);
        entity.updateTime = cursor.isNull(offset + 2) ? 0 : cursor.getLong(offset + 2);
    }

    /**
     * @inheritdoc
     */
    @Override
    public String updateKeyAfterInsert(SearchHistory entity, long rowId) {
        // The key is the keyword text, so the SQLite rowId is ignored.
        return entity.keyword;
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(SearchHistory entity) {
        if (entity != null) {
            return entity.keyword;
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

}
