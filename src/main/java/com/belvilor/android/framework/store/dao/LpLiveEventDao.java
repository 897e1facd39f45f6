/*
 * Maps LPLiveEvent objects to rows of the SQLite table lplive and back for greenDAO, keyed by the
 * text id. Each column's Properties ordinal, createTable position, bind index (ordinal + 1) and
 * readEntity offset line up, so all of them must change together. Rows with isSend 0 are read by
 * getBySend and getBySendGroupByRefer, and rows with isSend 1 are deleted by cleanBySend.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LPLiveEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "lplive".
*/
public class LpLiveEventDao extends SimpleDao<LPLiveEvent, String> {

    /**
     * Used only by the raw SQL in getBySendGroupByRefer; the create and drop methods repeat the
     * name literally.
     */
    public static final String TABLENAME = "lplive";

    /**
     * Properties of entity LPLiveEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n maps to column n in createTable, bind index n + 1 and cursor offset + n.
         */
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property lsid = new Property(1, String.class, "lsid", false, "lsid");
        public final static Property uid = new Property(2, String.class, "uid", false, "uid");
        public final static Property refer = new Property(3, String.class, "refer", false, "refer");
        public final static Property liveStatus = new Property(4, int.class, "liveStatus", false, "liveStatus");
        public final static Property rseq = new Property(5, long.class, "rseq", false, "rseq");
        public final static Property isSend = new Property(6, int.class, "isSend", false, "isSend");
        public final static Property position = new Property(7, int.class, "position", false, "position");
        public final static Property ctag = new Property(8, String.class, "ctag", false, "ctag");
        public final static Property otherInfo = new Property(9, String.class, "otherInfo", false, "otherInfo");
    }


    public LpLiveEventDao(DaoConfig config) {
        super(config);
    }
    
    public LpLiveEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets the call be repeated; without it, execSQL throws when the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'lplive' (" + //
                "'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'lsid' TEXT," + // 1: lsid
                "'uid' TEXT," + // 2: uid
                "'refer' TEXT," + // 3: refer
                "'liveStatus' INTEGER," + // 4: liveStatus
                "'rseq' INTEGER," + // 5: rseq
                "'isSend' INTEGER," + // 6: isSend
                "'position' INTEGER," + // 7: position
                "'ctag' TEXT," + // 8: ctag
                "'otherInfo' TEXT);"); // 9: otherInfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'lplive'";
        db.execSQL(sql);
    }

    /**
     * 清理已经发送过的数据
     */
	public void cleanBySend() {
		// Loads every row flagged isSend 1, then deletes them in one deleteInTx transaction,
		// returning early when none are found. Failures are logged and swallowed, so the caller
		// gets no signal.
		try {
			QueryBuilder<LPLiveEvent> queryBuilder = queryBuilder();
			queryBuilder.where(Properties.isSend.eq(1));
			List<LPLiveEvent> todayList = queryBuilder.list();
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
	public List<LPLiveEvent> getBySend(String tag) {
		// Matches refer exactly; rows saved with a null refer hold NULL yet reload as "", so no
		// tag finds them. Errors return an empty list.
		try {
			QueryBuilder<LPLiveEvent> queryBuilder = queryBuilder();
			queryBuilder.where(Properties.isSend.eq(0), Properties.refer.eq(tag));
			return queryBuilder.list();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return new ArrayList<LPLiveEvent>();
	}

    public List<LPLiveEvent> getBySendGroupByRefer() {
        // Returns one unsent row per distinct refer, with the other columns taken from an
        // arbitrary row of the group, so unsent rows with refers X, X and Y give two entities.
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
    public void bindValues(SQLiteStatement stmt, LPLiveEvent entity) {
        // Parameters reset to NULL by clearBindings stay NULL for null String fields; here, unlike
        // LdwEventDao, a null otherInfo is also stored as NULL.
        stmt.clearBindings();
 
        // bindString rejects null, so id must be set before saving.
        stmt.bindString(1, entity.id);
 
        String lsid = entity.lsid;
        if (lsid != null) {
            stmt.bindString(2, lsid);
        }
 
        String uid = entity.uid;
        if (uid != null) {
            stmt.bindString(3, uid);
        }
 
        String refer = entity.refer;
        if (refer != null) {
            stmt.bindString(4, refer);
        }
        // The four numeric fields are always bound, so their columns never hold NULL for rows
        // written here.
        stmt.bindLong(5, entity.liveStatus);
        stmt.bindLong(6, entity.rseq);
        stmt.bindLong(7, entity.isSend);
        stmt.bindLong(8, entity.position);
 
        String ctag = entity.ctag;
        if (ctag != null) {
            stmt.bindString(9, ctag);
        }
 
        String otherInfo = entity.otherInfo;
        if (otherInfo != null) {
            stmt.bindString(10, otherInfo);
        }
    }

    @Override
    public String getKey(LPLiveEvent entity) {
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
     * rowId is ignored because the key is the caller's text id.
     */
    @Override
    public String updateKeyAfterInsert(LPLiveEvent entity, long rowId) {
        return entity.id;
    }

    /** @inheritdoc */
    @Override
    public LPLiveEvent readEntity(Cursor cursor, int offset) {
        // NULL text becomes "" and NULL numbers become 0 or 0L, so an lsid or otherInfo saved as
        // null reloads as "".
        LPLiveEvent entity = new LPLiveEvent( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // lsid
            cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // uid
            cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // refer
            cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // liveStatus
            cursor.isNull(offset + 5) ? 0L : cursor.getLong(offset + 5), // rseq
            cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // isSend
            cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7), // position
            cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8), // ctag
            cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9) // otherInfo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LPLiveEvent entity, int offset) {
        // Applies the same mapping to an existing instance, so both readEntity methods must stay
        // aligned.
        entity.id = cursor.getString(offset + 0);
        entity.lsid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.uid = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.refer = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
        entity.liveStatus = cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4);
        entity.rseq = cursor.isNull(offset + 5) ? 0L : cursor.getLong(offset + 5);
        entity.isSend = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
        entity.position = cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7);
        entity.ctag = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8);
        entity.otherInfo = cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9);
     }
    

	@Override
	public boolean isEntityUpdateable() {
		return true;
	}
}
