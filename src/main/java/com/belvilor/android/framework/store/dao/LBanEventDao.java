/*
 * Stores LBannerEvent rows in the SQLite table lban and maps them to and from objects for the
 * greenDAO base class. bindValues fills an insert or update statement by column position.
 * readEntity rebuilds objects from a cursor in that same order, turning NULL text into an empty
 * string and NULL numbers into zero. The caller-chosen text id is the primary key. The isSend
 * column drives the extra queries: rows holding 0 are listed in full, for one refer value, or one
 * per refer value, and rows holding 1 are deleted. Each of these query methods logs and swallows
 * any exception.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LBannerEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class LBanEventDao extends SimpleDao<LBannerEvent, String> {

    /**
     * createTable, dropTable and getBySendGroupByRefer spell this name out literally, so renaming
     * the table means editing each of those statements too.
     */
    public static final String TABLENAME = "lban";

    /**
     * Each ordinal is the column's position in the table. bindValues binds a column at ordinal
     * plus one and readEntity reads it at offset plus ordinal, so opid, ordinal 1, is statement
     * parameter 2 and cursor column offset + 1.
     */
    public static class Properties {
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property opid = new Property(1, String.class, "opid", false, "opid");
        public final static Property qdid = new Property(2, String.class, "qdid", false, "qdid");
        public final static Property refer = new Property(3, String.class, "refer", false, "refer");
        public final static Property rseq = new Property(4, Long.class, "rseq", false, "rseq");
        public final static Property position = new Property(5, int.class, "position", false, "position");
        public final static Property isSend = new Property(6, int.class, "isSend", false, "isSend");
        public final static Property type = new Property(7, String.class, "type", false, "type");
        public final static Property referCid = new Property(8, Long.class, "referCid", false, "referCid");
    }

    public LBanEventDao(DaoConfig config) {
        super(config);
    }

    public LBanEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when lban already exists; with false,
        // execSQL fails in that case. The column order must match the Properties ordinals, because
        // readEntity reads by position and the SELECT * in getBySendGroupByRefer returns columns
        // in table order.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'lban' (" +
                "'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'opid' TEXT," + // 1: opid
                "'qdid' TEXT," + // 2: qdid
                "'refer' TEXT," + // 3: refer
                "'rseq' INTEGER," + // 4: rseq
                "'position' INTEGER," + // 5: position
                "'isSend' INTEGER," + // 6: isSend
                "'type' TEXT," + // 7: type
                "'referCid' TEXT);"); // 8: referCid
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'lban'";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(SQLiteStatement stmt, LBannerEvent entity) {
        // Clearing resets every parameter to NULL. A nullable text field skipped below is then
        // stored as NULL, instead of keeping a value bound for an earlier entity on the same
        // reused statement.
        stmt.clearBindings();
        // The id is bound with no null check, so it must be set before a write, since binding a
        // null string throws.
        stmt.bindString(1, entity.id);

        String opid = entity.opid;
        if (opid != null) {
            stmt.bindString(2, opid);
        }


        String qdid = entity.qdid;
        if (qdid != null) {
            stmt.bindString(3, qdid);
        }

        String refer = entity.refer;
        if (refer != null) {
            stmt.bindString(4, refer);
        }

        // rseq, position and isSend are bound unconditionally, so a write from here never leaves
        // those three columns NULL.
        stmt.bindLong(5, entity.rseq);
        stmt.bindLong(6, entity.position);
        stmt.bindLong(7, entity.isSend);

        String type = entity.type;
        if (type != null) {
            stmt.bindString(8, type);
        }

        String referCid = entity.referCid;
        if (referCid != null) {
            stmt.bindString(9, referCid);
        }
    }

    @Override
    public String getKey(LBannerEvent entity) {
        // A null entity yields a null key instead of an exception.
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
    public String updateKeyAfterInsert(LBannerEvent entity, long rowId) {
        // The row id SQLite assigns is ignored, because the key is the caller's text id and not
        // the rowid.
        return entity.id;
    }

    @Override
    public LBannerEvent readEntity(Cursor cursor, int offset) {
        // The id is read without a NULL check because its column is NOT NULL. For example, a row
        // whose opid is NULL comes back with opid "", and a NULL rseq comes back as 0, so null
        // fields written by bindValues do not read back as null.
        LBannerEvent entity = new LBannerEvent(
                cursor.getString(offset),
                cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4),
                cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5),
                cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6),
                cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LBannerEvent entity, int offset) {
        // Uses the same positional mapping and defaults as the constructor form above, but
        // overwrites the fields of an existing instance instead of creating one.
        entity.id = cursor.getString(offset + 0);
        entity.opid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.qdid = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.refer = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
        entity.rseq = cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4);
        entity.position = cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5);
        entity.isSend = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
        entity.type = cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7);
        entity.referCid = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8);
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

    /**
     * @param refer 来源
     * @return 该来源下未发送的
     */
    public List<LBannerEvent> getBySend(String refer) {
        try {
            QueryBuilder<LBannerEvent> queryBuilder = queryBuilder();
            // Both conditions are joined with AND. Rows stored with a NULL refer are not matched
            // by getBySend(""), since NULL never equals '' in SQL, even though readEntity shows
            // such a refer as "".
            queryBuilder.where(Properties.isSend.eq(0), Properties.refer.eq(refer));
            return queryBuilder.list();
        } catch (Exception e) {
            // On any failure the error is logged and an empty list is returned, so a caller sees a
            // failed query the same way as having no pending rows.
            LogUtil.e(e);
            return new ArrayList<>();
        }
    }

    /**
     * @return 未发送的 按照refer 分组
     */
    public List<LBannerEvent> getBySendGroupByRefer() {
        try {
            // With SELECT * and GROUP BY, SQLite returns one row per distinct refer value among
            // unsent rows, and all NULL refers form one group. The other fields of each result
            // come from one row of that group, chosen by SQLite.
            Cursor cursor = db.rawQuery("SELECT * FROM lban WHERE isSend = ? GROUP BY refer", new String[]{"0"});
            return loadAllAndCloseCursor(cursor);
        } catch (Exception e) {
            LogUtil.e(e);
            return new ArrayList<>();
        }
    }

    /**
     * @return 未发送的
     */
    public List<LBannerEvent> getBySend() {
        try {
            QueryBuilder<LBannerEvent> queryBuilder = queryBuilder();
            // Only isSend 0 counts as unsent. A row holding a value other than 0 or 1 is never
            // listed by these queries and never deleted by cleanBySend.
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
            QueryBuilder<LBannerEvent> queryBuilder = queryBuilder();
            queryBuilder.where(Properties.isSend.eq(1));
            List<LBannerEvent> list = queryBuilder.list();
            // An empty result returns early, so no delete transaction is started when no row is
            // marked as sent.
            if (CommonUtil.isEmpty(list)) {
                return;
            }
            // The loaded rows are removed by key inside one transaction, so either all of them are
            // deleted or, on failure, the error is logged.
            deleteInTx(list);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

}
