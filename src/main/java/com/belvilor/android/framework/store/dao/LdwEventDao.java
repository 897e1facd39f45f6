/*
 * Maps LdwEvent objects to rows of the SQLite table ldw and back for greenDAO, keyed by the text
 * id that the caller sets. Each column's position is shared by its Properties ordinal, its place
 * in createTable, its bind index in bindValues (ordinal + 1) and its cursor offset in both
 * readEntity methods, so a column must be added or moved in all of them together. The isSend
 * column works as a queue flag: getBySend and getBySendGroupByRefer read rows at 0, and
 * cleanBySend deletes rows at 1.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "ldw".
*/
public class LdwEventDao extends SimpleDao<LdwEvent, String> {

    /**
     * Only getBySendGroupByRefer builds SQL from this constant; createTable and dropTable spell
     * the name out themselves, so a rename must touch all three.
     */
    public static final String TABLENAME = "ldw";

    /**
     * Properties of entity LdwEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is column n in createTable, bind index n + 1 in bindValues and cursor offset +
         * n in readEntity; only id is flagged as the primary key.
         */
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property wid = new Property(1, String.class, "wid", false, "wid");
        public final static Property ctag = new Property(2, String.class, "ctag", false, "ctag");
        public final static Property refer = new Property(3, String.class, "refer", false, "refer");
        public final static Property cid = new Property(4, String.class, "cid", false, "cid");
        public final static Property referWid = new Property(5, String.class, "referWid", false, "referWid");
        public final static Property referCid = new Property(6, String.class, "referCid", false, "referCid");
        public final static Property rseq = new Property(7, Long.class, "rseq", false, "rseq");
        public final static Property query = new Property(8, String.class, "query", false, "query");
        public final static Property isSend = new Property(9, Integer.class, "isSend", false, "isSend");
        public final static Property position = new Property(10, Integer.class, "position", false, "position");
        public final static Property offlineable = new Property(11, Integer.class, "offlineable", false, "offlineable");
        public final static Property keepable = new Property(12, Integer.class, "keepable", false, "keepable");
        public final static Property autoOffline = new Property(13, Integer.class, "autoOffline", false, "autoOffline");
        public final static Property otherInfo = new Property(14, String.class, "otherInfo", false, "otherInfo");
    }


    public LdwEventDao(DaoConfig config) {
        super(config);
    }
    
    public LdwEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes a repeated call a no-op; without it, creating over an existing table
        // makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ldw' (" + //
                "'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'wid' TEXT," + // 1: wid
                "'ctag' TEXT," + // 2: ctag
                "'refer' TEXT," + // 3: refer
                "'cid' TEXT," + // 4: cid
                "'referWid' TEXT," + // 5: referWid
                "'referCid' TEXT," + // 6: referCid
                "'rseq' INTEGER," + // 7: rseq
                "'query' TEXT," + // 8: query
                "'isSend' INTEGER," + // 9: isSend
                "'position' INTEGER," + // 10: position
                "'offlineable' INTEGER," + // 11: offlineable
                "'keepable' INTEGER," + // 12: keepable
                "'autoOffline' INTEGER," + // 13: autoOffline
                "'otherInfo' TEXT);"); // 14: otherInfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table throws from execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ldw'";
        db.execSQL(sql);
    }

    /**
     * 清理已经发送过的数据
     */
	public void cleanBySend() {
		// Loads all rows with isSend 1, then removes them in one transaction through deleteInTx;
		// rows at 0 or any other value stay. Errors are only logged, so to the caller a failed
		// clean looks like one that found nothing.
		try {
			QueryBuilder<LdwEvent> queryBuilder = queryBuilder();
			queryBuilder.where(Properties.isSend.eq(1));
			List<LdwEvent> todayList = queryBuilder.list();
			if (CommonUtil.isEmpty(todayList)) {
				return;
			}
			deleteInTx(todayList);
		} catch (Exception e) {
			LogUtil.e(e);
		}
    }
    
	/**
	 * 获取没有发送的参数
	 */
	public List<LdwEvent> getBySend(String tag) {
		// Matches refer to tag exactly. A null refer is saved as NULL but reloaded as "", so such
		// rows match neither "" nor any other tag. An error yields an empty list, which looks the
		// same as having no pending rows.
		try {
			QueryBuilder<LdwEvent> queryBuilder = queryBuilder();
			queryBuilder.where(Properties.isSend.eq(0), Properties.refer.eq(tag));
			return queryBuilder.list();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return new ArrayList<LdwEvent>();
	}

    public List<LdwEvent> getBySendGroupByRefer() {
        // Returns one unsent row per distinct refer, and SQLite takes the other SELECT * columns
        // from an arbitrary row of each group. For unsent rows with refers A, A and B the list has
        // two entities, and which A row appears is not fixed; NULL refers form a single group.
        try {
            String sql = "SELECT * FROM " + TABLENAME + " WHERE isSend = ? GROUP BY refer";
            Cursor cursor = db.rawQuery(sql, new String[]{"0"});
            return loadAllAndCloseCursor(cursor);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return new ArrayList<>();
    }

    /**
     * clearBindings first resets every parameter to NULL, so a null String field is skipped and
     * stored as NULL instead of keeping a value bound for an earlier entity.
     */
    @Override
    public void bindValues(SQLiteStatement stmt, LdwEvent entity) {
        stmt.clearBindings();
 
        // There is no null check here: bindString throws IllegalArgumentException on null, so an
        // entity needs its id before it is saved.
        stmt.bindString(1, entity.id);
 
        String wid = entity.wid;
        if (wid != null) {
            stmt.bindString(2, wid);
        }
 
        String ctag = entity.ctag;
        if (ctag != null) {
            stmt.bindString(3, ctag);
        }
 
        String refer = entity.refer;
        if (refer != null) {
            stmt.bindString(4, refer);
        }
 
        String cid = entity.cid;
        if (cid != null) {
            stmt.bindString(5, cid);
        }
 
        String referWid = entity.referWid;
        if (referWid != null) {
            stmt.bindString(6, referWid);
        }
 
        String referCid = entity.referCid;
        if (referCid != null) {
            stmt.bindString(7, referCid);
        }
 
        // The numeric fields are always bound, so rseq through autoOffline are never NULL in rows
        // written here.
        stmt.bindLong(8, entity.rseq);
 
        String query = entity.query;
        if (query != null) {
            stmt.bindString(9, query);
        }
 
        stmt.bindLong(10, entity.isSend);
 
        stmt.bindLong(11, entity.position);
 
        stmt.bindLong(12, entity.offlineable);
 
        stmt.bindLong(13, entity.keepable);
 
        stmt.bindLong(14, entity.autoOffline);
 
        String otherInfo = entity.otherInfo;
		// Unlike the other text fields, a null otherInfo is stored as "", not NULL.
		stmt.bindString(15, otherInfo == null ? "" : otherInfo);
    }

    @Override
    public String getKey(LdwEvent entity) {
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    /**
     * rowId is ignored because the key is the text id set before the insert, not SQLite's rowid.
     */
    @Override
    public String updateKeyAfterInsert(LdwEvent entity, long rowId) {
        return entity.id;
    }

    /** @inheritdoc */
    @Override
    public LdwEvent readEntity(Cursor cursor, int offset) {
        // Reads the columns from offset in ordinal order, turning NULL text into "" and NULL
        // numbers into 0 or 0L, so a wid saved as null reloads as "". id needs no check because
        // its column is NOT NULL.
        LdwEvent entity = new LdwEvent( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // wid
            cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // ctag
            cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // refer
            cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // cid
            cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // referWid
            cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6), // referCid
            cursor.isNull(offset + 7) ? 0L : cursor.getLong(offset + 7), // rseq
            cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8), // query
            cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9), // isSend
            cursor.isNull(offset + 10) ? 0 : cursor.getInt(offset + 10), // position
            cursor.isNull(offset + 11) ? 0 : cursor.getInt(offset + 11), // offlineable
            cursor.isNull(offset + 12) ? 0 : cursor.getInt(offset + 12), // keepable
            cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13), // autoOffline
            cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14) // otherInfo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LdwEvent entity, int offset) {
        // Uses the same mapping as the readEntity above but writes into an existing instance, so
        // both must change together whenever a column changes.
        entity.id = cursor.getString(offset + 0);
        entity.wid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.ctag = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.refer = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
        entity.cid = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4);
        entity.referWid = cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5);
        entity.referCid = cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6);
        entity.rseq = cursor.isNull(offset + 7) ? 0L : cursor.getLong(offset + 7);
        entity.query = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8);
        entity.isSend = cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9);
        entity.position = cursor.isNull(offset + 10) ? 0 : cursor.getInt(offset + 10);
        entity.offlineable = cursor.isNull(offset + 11) ? 0 : cursor.getInt(offset + 11);
        entity.keepable = cursor.isNull(offset + 12) ? 0 : cursor.getInt(offset + 12);
        entity.autoOffline = cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13);
        entity.otherInfo = cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14);
     }
    

	@Override
	public boolean isEntityUpdateable() {
		return true;
	}
}
