/*
 * Stores LadEvent rows in the SQLite table lad and converts them to and from objects for the
 * greenDAO base class, keyed by a text id the caller provides. bindValues fills statement
 * parameters at ordinal plus one. readEntity reads cursor columns at offset plus ordinal,
 * returning "" for NULL text and 0 for NULL numbers. The isSend column drives the queries: 0 rows
 * are listed all together, for one refer, or one per refer, and 1 rows are deleted by cleanBySend.
 * Each query method logs and absorbs any exception.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LadEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class LadEventDao extends SimpleDao<LadEvent, String> {

    /**
     * The name also appears literally inside the SQL of createTable, dropTable and
     * getBySendGroupByRefer, so a rename must update those strings.
     */
    public static final String TABLENAME = "lad";

    /**
     * Ordinals are column positions. For example, rseq has ordinal 6, so it is statement parameter
     * 7 in bindValues and cursor column offset + 6 in readEntity.
     */
    public static class Properties {
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property adid = new Property(1, String.class, "adid", false, "adid");
        public final static Property refer = new Property(2, String.class, "refer", false, "refer");
        public final static Property position = new Property(3, int.class, "position", false, "position");
        public final static Property isSend = new Property(4, int.class, "isSend", false, "isSend");
        public final static Property type = new Property(5, String.class, "type", false, "type");
        public final static Property rseq = new Property(6, Long.class, "rseq", false, "rseq");
        public final static Property title = new Property(7, Long.class, "title", false, "title");
        public final static Property otherinfo = new Property(8, Long.class, "otherinfo", false, "otherinfo");
    }

    public LadEventDao(DaoConfig config) {
        super(config);
    }

    public LadEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The column order must equal the ordinals, since the positional readEntity also reads the
        // SELECT * result of getBySendGroupByRefer. Passing false for ifNotExists makes execSQL
        // fail when lad already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'lad' (" +
                "'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'adid' TEXT," + // 1: adid
                "'refer' TEXT," + //  2: refer
                "'position' INTEGER," + // 3: position
                "'isSend' INTEGER," + // 4: isSend
                "'type' TEXT," + // 5: type
                "'rseq' INTEGER," + // 6: rseq
                "'title' TEXT," + // 7: title
                "'otherinfo' TEXT);"); // 8: otherinfo
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Passing false for ifExists makes execSQL throw if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'lad'";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(SQLiteStatement stmt, LadEvent entity) {
        // Clearing sets every parameter to NULL, so the nullable text fields that are skipped
        // below are written as NULL rather than reusing a value bound for a previous entity.
        stmt.clearBindings();
        // The id is bound without a null check; binding a null string throws, so the id must be
        // set before a write.
        stmt.bindString(1, entity.id);

        String adid = entity.adid;
        if (adid != null) {
            stmt.bindString(2, adid);
        }

        String refer = entity.refer;
        if (refer != null) {
            stmt.bindString(3, refer);
        }
        // position, isSend and rseq are always bound as numbers, so writes from here never store
        // NULL in those columns.
        stmt.bindLong(4, entity.position);
        stmt.bindLong(5, entity.isSend);
        String type = entity.type;
        if (type != null) {
            stmt.bindString(6, type);
        }
        stmt.bindLong(7, entity.rseq);
        String title = entity.title;
        if (title != null) {
            stmt.bindString(8, title);
        }
        String otherinfo = entity.otherinfo;
        if (otherinfo != null) {
            stmt.bindString(9, otherinfo);
        }
    }

    @Override
    public String getKey(LadEvent entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    public String updateKeyAfterInsert(LadEvent entity, long rowId) {
        // The insert's rowid is not used, because the text id is the key.
        return entity.id;
    }

    @Override
    public LadEvent readEntity(Cursor cursor, int offset) {
        // Defaults replace NULLs column by column. For example, a row with NULL title and NULL
        // position becomes title "" and position 0, so a null written by bindValues reads back as
        // an empty string.
        LadEvent entity = new LadEvent(cursor.getString(offset),
                cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4),
                cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? 0 : cursor.getLong(offset + 6),
                cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LadEvent entity, int offset) {
        // Same positional mapping and defaults as the constructor form, writing into an existing
        // instance instead of a new one.
        entity.id = cursor.getString(offset + 0);
        entity.adid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.refer = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.position = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
        entity.isSend = cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4);
        entity.type = cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5);
        entity.rseq = cursor.isNull(offset + 6) ? 0 : cursor.getLong(offset + 6);
        entity.title = cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7);
        entity.otherinfo = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8);
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

    /**
     * @param refer 来源
     * @return 该来源下未发送的
     */
    public List<LadEvent> getBySend(String refer) {
        try {
            QueryBuilder<LadEvent> queryBuilder = queryBuilder();
            // Both conditions must hold. A NULL refer column is not matched by passing "", because
            // NULL is never equal to '' in SQL.
            queryBuilder.where(Properties.isSend.eq(0), Properties.refer.eq(refer));
            return queryBuilder.list();
        } catch (Exception e) {
            // Errors are logged and an empty list is returned, which callers see the same way as
            // having no pending rows.
            LogUtil.e(e);
            return new ArrayList<>();
        }
    }

    /**
     * @return 未发送的 按照refer 分组
     */
    public List<LadEvent> getBySendGroupByRefer() {
        try {
            // GROUP BY refer with SELECT * returns one row per distinct refer among unsent rows,
            // with NULL refers grouped together. SQLite chooses which row supplies the other
            // fields for each group.
            Cursor cursor = db.rawQuery("SELECT * FROM lad WHERE isSend = ? GROUP BY refer", new String[]{"0"});
            return loadAllAndCloseCursor(cursor);
        } catch (Exception e) {
            LogUtil.e(e);
            return new ArrayList<>();
        }
    }

    /**
     * @return 未发送的
     */
    public List<LadEvent> getBySend() {
        try {
            QueryBuilder<LadEvent> queryBuilder = queryBuilder();
            // Only isSend 0 is treated as unsent; a value other than 0 or 1 is neither listed here
            // nor removed by cleanBySend.
            queryBuilder.where(Properties.isSend.eq(0));
            return queryBuilder.list();
        } catch (Exception e) {
            LogUtil.e(e);
            return new ArrayList<>();
        }
    }

    /**
     * 删除已发送的
     */
    public void cleanBySend() {
        try {
            QueryBuilder<LadEvent> queryBuilder = queryBuilder();
            queryBuilder.where(Properties.isSend.eq(1));
            List<LadEvent> list = queryBuilder.list();
            // Exits early on an empty result, so no delete transaction is opened when no row is
            // marked sent.
            if (CommonUtil.isEmpty(list)) {
                return;
            }
            // The loaded rows are deleted by key in one transaction, and a failure is caught and
            // logged below.
            deleteInTx(list);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

}
