/*
 * Stores LPlwEvent rows in the SQLite table lplw, a fifteen-column record keyed by a
 * caller-supplied text id, and maps them for the greenDAO base class. bindValues writes fields
 * into statement parameters numbered ordinal plus one. Both readEntity forms read them back from
 * cursor column offset plus ordinal, replacing NULL text with "" and NULL numbers with 0. The
 * isSend flag splits rows into unsent (0), which getBySend and getBySendGroupByRefer return, and
 * sent (1), which cleanBySend deletes in one transaction. Failures in those three methods are
 * logged and turned into an empty list or a silent return.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LPlwEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class LPlwEventDao extends SimpleDao<LPlwEvent, String> {

    /**
     * The SQL in createTable, dropTable and getBySendGroupByRefer writes this name literally, so a
     * rename has to change those strings as well.
     */
    public static final String TABLENAME = "lplw";

    /**
     * Ordinals are column positions shared by the whole mapping. For example, query has ordinal 9,
     * so bindValues binds it as parameter 10 and readEntity reads it from cursor column offset +
     * 9.
     */
    public static class Properties {
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property plid = new Property(1, String.class, "plid", false, "plid");
        public final static Property refer = new Property(2, String.class, "refer", false, "refer");
        public final static Property cid = new Property(3, String.class, "cid", false, "cid");
        public final static Property syb = new Property(4, Long.class, "syb", false, "syb");
        public final static Property wids = new Property(5, String.class, "wids", false, "wids");
        public final static Property referWid = new Property(6, String.class, "referWid", false, "referWid");
        public final static Property referCid = new Property(7, String.class, "referCid", false, "referCid");
        public final static Property rseq = new Property(8, Long.class, "rseq", false, "rseq");
        public final static Property query = new Property(9, String.class, "query", false, "query");

        /**
         * isSend at ordinal 10 and position at ordinal 11 sit after query. Inserting a new
         * property before them shifts every later bind index and cursor offset, and the
         * createTable column order has to shift with them.
         */
        public final static Property isSend = new Property(10, Integer.class, "isSend", false, "isSend");
        public final static Property position = new Property(11, Integer.class, "position", false, "position");
        public final static Property ctag = new Property(12, String.class, "ctag", false, "ctag");
        public final static Property hot = new Property(13, String.class, "hot", false, "hot");
        public final static Property otherInfo = new Property(14, String.class, "otherInfo", false, "otherInfo");
    }


    public LPlwEventDao(DaoConfig config) {
        super(config);
    }

    public LPlwEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here has to stay in step with the Properties ordinals, because
        // getBySendGroupByRefer selects with SELECT * and readEntity maps that result purely by
        // position. With ifNotExists false, creating an existing table fails.
        db.execSQL("CREATE TABLE " + constraint + "'lplw' (" +
                "'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'plid' TEXT," + // 1: plid
                "'refer' TEXT," + // 2: refer
                "'cid' TEXT," + // 3: cid
                "'syb' INTEGER," + // 4: syb
                "'wids' TEXT," + // 5: wids
                "'referWid' TEXT," + // 6: referWid
                "'referCid' TEXT," + // 7: referCid
                "'rseq' INTEGER," + // 8: rseq
                "'query' TEXT," + // 9: query
                "'isSend' INTEGER," + // 10: isSend
                "'position' INTEGER," + // 11: position
                "'ctag' TEXT," + // 12: ctag
                "'hot' INTEGER," + // 13: hot
                "'otherInfo' TEXT);"); // 14: otherInfo
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, execSQL throws when lplw does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'lplw'";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(SQLiteStatement stmt, LPlwEvent entity) {
        // Resetting all fifteen parameters to NULL first means a nullable text field that is
        // skipped below is stored as NULL. Without this, it could keep a value from an earlier
        // entity bound on the same statement.
        stmt.clearBindings();
        // The id has no null check and is the primary key, so it must be set before inserting or
        // updating, as binding a null string throws.
        stmt.bindString(1, entity.id);

        String plid = entity.plid;
        if (plid != null) {
            stmt.bindString(2, plid);
        }

        String refer = entity.refer;
        if (refer != null) {
            stmt.bindString(3, refer);
        }

        String cid = entity.cid;
        if (cid != null) {
            stmt.bindString(4, cid);
        }

        // syb is bound as a number with no null branch, unlike the text fields around it.
        stmt.bindLong(5, entity.syb);

        String wids = entity.wids;
        if (wids != null) {
            stmt.bindString(6, wids);
        }

        String referWid = entity.referWid;
        if (referWid != null) {
            stmt.bindString(7, referWid);
        }

        String referCid = entity.referCid;
        if (referCid != null) {
            stmt.bindString(8, referCid);
        }

        // rseq lands in parameter 9, matching ordinal 8, and is always bound, so it is never
        // written as NULL from here.
        stmt.bindLong(9, entity.rseq);

        String query = entity.query;
        if (query != null) {
            stmt.bindString(10, query);
        }

        // isSend and position, ordinals 10 and 11, go to parameters 11 and 12 and are always given
        // a numeric value.
        stmt.bindLong(11, entity.isSend);
        stmt.bindLong(12, entity.position);

        String ctag = entity.ctag;
        if (ctag != null) {
            stmt.bindString(13, ctag);
        }

        // hot is bound as a number into parameter 14, and readEntity reads it back with getInt.
        stmt.bindLong(14, entity.hot);

        String otherInfo = entity.otherInfo;
        if (otherInfo != null) {
            stmt.bindString(15, otherInfo);
        }
    }

    @Override
    public String getKey(LPlwEvent entity) {
        // Returns null for a null entity rather than throwing.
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
    public String updateKeyAfterInsert(LPlwEvent entity, long rowId) {
        // The rowid produced by the insert is discarded, because the primary key is the text id
        // already held by the entity.
        return entity.id;
    }

    @Override
    public LPlwEvent readEntity(Cursor cursor, int offset) {
        // Each nullable column falls back to a default. For example, a row with NULL wids, NULL
        // rseq and NULL isSend yields wids "", rseq 0 and isSend 0, so a NULL isSend reads back as
        // unsent even though getBySend's isSend = 0 condition would not match it.
        LPlwEvent entity = new LPlwEvent(
                cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4),
                cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? 0l : cursor.getLong(offset + 8),
                cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9),
                cursor.isNull(offset + 10) ? 0 : cursor.getInt(offset + 10),
                cursor.isNull(offset + 11) ? 0 : cursor.getInt(offset + 11),
                cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12),
                cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13),
                cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LPlwEvent entity, int offset) {
        // Overwrites an existing instance field by field with the same defaults as the constructor
        // form, so a reused object keeps no stale nulls.
        entity.id = cursor.getString(offset + 0);
        entity.plid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.refer = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.cid = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
        entity.syb = cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4);
        entity.wids = cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5);
        entity.referWid = cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6);
        entity.referCid = cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7);
        entity.rseq = cursor.isNull(offset + 8) ? 0 : cursor.getLong(offset + 8);
        entity.query = cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9);

        entity.isSend = cursor.isNull(offset + 10) ? 0 : cursor.getInt(offset + 10);
        entity.position = cursor.isNull(offset + 11) ? 0 : cursor.getInt(offset + 11);
        entity.ctag = cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12);
        entity.hot = cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13);
        entity.otherInfo = cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14);
    }

    @Override
    public boolean isEntityUpdateable() {
        // Returns true, so the base class treats LPlwEvent instances as updatable.
        return true;
    }

    /**
     * Returns every unsent row whose refer equals the given value. A row stored with refer NULL is
     * not found by passing "", because SQL NULL never equals an empty string.
     */
    public List<LPlwEvent> getBySend(String refer) {
        try {
            QueryBuilder<LPlwEvent> queryBuilder = queryBuilder();
            // The two conditions are combined with AND, so rows must be unsent and match refer.
            queryBuilder.where(Properties.isSend.eq(0), Properties.refer.eq(refer));
            return queryBuilder.list();
        } catch (Exception e) {
            // Any exception is logged and replaced by an empty list, so callers get a non-null
            // list and cannot tell a failure from an empty result.
            LogUtil.e(e);
            return new ArrayList<>();
        }
    }

    /**
     * @return 未发送的 按照refer 分组
     */
    public List<LPlwEvent> getBySendGroupByRefer() {
        try {
            // GROUP BY refer with SELECT * gives one row per distinct refer among unsent rows,
            // with all NULL refers forming one group. SQLite picks which row's other fields
            // represent each group.
            Cursor cursor = db.rawQuery("SELECT * FROM lplw WHERE isSend = ? GROUP BY refer", new String[]{"0"});
            return loadAllAndCloseCursor(cursor);
        } catch (Exception e) {
            LogUtil.e(e);
            return new ArrayList<>();
        }
    }

    /**
     * Deletes every row whose isSend is 1. Rows holding 0 or any other value stay in the table.
     */
    public void cleanBySend() {
        try {
            QueryBuilder<LPlwEvent> queryBuilder = queryBuilder();
            queryBuilder.where(Properties.isSend.eq(1));
            List<LPlwEvent> list = queryBuilder.list();
            // Returns before deleteInTx when the query finds nothing, so no transaction is opened
            // for an empty set.
            if (CommonUtil.isEmpty(list)) {
                return;
            }
            // Deletes the loaded entities inside one transaction, so a failure partway rolls back
            // and is then logged by the catch below.
            deleteInTx(list);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

}
