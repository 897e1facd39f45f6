/*
 * Maps LpwEvent objects to the SQLite table lpw and back for greenDAO, keyed by the text id.
 * Properties ordinals, createTable order, bind indexes (ordinal + 1) and readEntity offsets must
 * stay aligned. Unsent rows (isSend 0) are read by getBySend and getBySendGroupByRefer, and sent
 * rows (isSend 1) are deleted by cleanBySend. The last column is spelled otherinfo in lower case,
 * unlike the other two tables.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LpwEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "lpw".
*/
public class LpwEventDao extends SimpleDao<LpwEvent, String> {

    /**
     * Used by the raw GROUP BY query; the create and drop methods repeat 'lpw' literally.
     */
    public static final String TABLENAME = "lpw";

    /**
     * Properties of entity LpwEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is column n, bind index n + 1 and cursor offset + n.
         */
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property cid = new Property(1, String.class, "cid", false, "cid");
        public final static Property refer = new Property(2, String.class, "refer", false, "refer");
        public final static Property position = new Property(3, Integer.class, "position", false, "position");
        public final static Property isSend = new Property(4, Integer.class, "isSend", false, "isSend");
        public final static Property rseq = new Property(5, Long.class, "rseq", false, "rseq");
        public final static Property otherinfo = new Property(6, String.class, "otherinfo", false, "otherinfo");
    }


    public LpwEventDao(DaoConfig config) {
        super(config);
    }
    
    public LpwEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes repeated calls harmless; otherwise execSQL throws on an existing
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'lpw' (" + //
                "'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'cid' TEXT," + // 1: cid
                "'refer' TEXT," + // 2: refer
                "'position' INTEGER," + // 3: position
                "'isSend' INTEGER," + // 4: isSend
                "'rseq' INTEGER," + // 5: rseq
                "'otherinfo' TEXT);"); // 6: otherinfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'lpw'";
        db.execSQL(sql);
    }

    /**
     * 清理已经发送过的数据
     */
	public void cleanBySend() {
		// Loads all rows with isSend 1 and deletes them in one transaction; nothing happens when
		// none exist, and errors are only logged.
		try {
			QueryBuilder<LpwEvent> queryBuilder = queryBuilder();
			queryBuilder.where(Properties.isSend.eq(1));
			List<LpwEvent> todayList = queryBuilder.list();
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
	public List<LpwEvent> getBySend(String tag) {
		// Matches refer exactly; a refer saved as NULL reloads as "" but matches no tag. Errors
		// give an empty list.
		try {
			QueryBuilder<LpwEvent> queryBuilder = queryBuilder();
			queryBuilder.where(Properties.isSend.eq(0), Properties.refer.eq(tag));
			return queryBuilder.list();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return new ArrayList<LpwEvent>();
	}

    public List<LpwEvent> getBySendGroupByRefer() {
        // Yields one unsent row per distinct refer, with the non-grouped columns coming from an
        // arbitrary row of the group.
        try {
            String sql = "SELECT * FROM " + TABLENAME + " WHERE isSend = ? GROUP BY refer";
            Cursor cursor = db.rawQuery(sql, new String[]{"0"});
            return loadAllAndCloseCursor(cursor);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return new ArrayList<>();
    }

    @Override
    public void bindValues(SQLiteStatement stmt, LpwEvent entity) {
        // After clearBindings every parameter is NULL, so the null String fields skipped below
        // (cid, refer, otherinfo) are stored as NULL.
        stmt.clearBindings();
 
        // bindString throws on null, so id must be set first.
        stmt.bindString(1, entity.id);
 
        String cid = entity.cid;
        if (cid != null) {
            stmt.bindString(2, cid);
        }
 
        String refer = entity.refer;
        if (refer != null) {
            stmt.bindString(3, refer);
        }
 
        // position, isSend and rseq are always bound, so they are never NULL here.
        stmt.bindLong(4, entity.position);
 
        stmt.bindLong(5, entity.isSend);
 
        stmt.bindLong(6, entity.rseq);
 
        String otherinfo = entity.otherinfo;
        if (otherinfo != null) {
            stmt.bindString(7, otherinfo);
        }
    }

    @Override
    public String getKey(LpwEvent entity) {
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
     * rowId is ignored because the key is the text id.
     */
    @Override
    public String updateKeyAfterInsert(LpwEvent entity, long rowId) {
        return entity.id;
    }

    /** @inheritdoc */
    @Override
    public LpwEvent readEntity(Cursor cursor, int offset) {
        // NULL text becomes "" and NULL numbers become 0 or 0L; the NOT NULL id needs no check.
        LpwEvent entity = new LpwEvent( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // cid
            cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // refer
            cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // position
            cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // isSend
            cursor.isNull(offset + 5) ? 0L : cursor.getLong(offset + 5), // rseq
            cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6) // otherinfo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LpwEvent entity, int offset) {
        // Mirrors the readEntity above for an existing instance.
        entity.id = cursor.getString(offset + 0);
        entity.cid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.refer = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.position = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
        entity.isSend = cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4);
        entity.rseq = cursor.isNull(offset + 5) ? 0L : cursor.getLong(offset + 5);
        entity.otherinfo = cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6);
     }
    

	@Override
	public boolean isEntityUpdateable() {
		return true;
	}
}
