/*
 * Maps LddEvent objects to rows of the SQLite table ldd through greenDAO. The schema has nine
 * columns, including uid, and ctag and rseq come before position and isSend. createTable, the
 * Properties ordinals, the bindValues indexes and the readEntity offsets all share that order. The
 * helper queries use the isSend flag: cleanBySend deletes rows flagged 1, getBySend returns rows
 * flagged 0 for one refer, and getBySendGroupByRefer returns one flagged-0 row per refer. All
 * three log exceptions rather than propagate them.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LddEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "ldd".
 */
public class LddEventDao extends SimpleDao<LddEvent, String> {

	/**
	 * The raw query in getBySendGroupByRefer writes "ldd" literally instead of using this
	 * constant, so a rename must update both.
	 */
	public static final String TABLENAME = "ldd";

	/**
	 * Properties of entity LddEvent.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinals are the column positions in createTable; readEntity reads each offset by the
		 * same number, so inserting a column means renumbering everything after it.
		 */
		public final static Property id = new Property(0, String.class, "id", true, "id");
		public final static Property lid = new Property(1, String.class, "lid", false, "lid");
		public final static Property uid = new Property(2, String.class, "uid", false, "uid");
		public final static Property refer = new Property(3, String.class, "refer", false, "refer");
		public final static Property ctag = new Property(4, String.class, "ctag", false, "ctag");
		public final static Property rseq = new Property(5, Long.class, "rseq", false, "rseq");
		public final static Property position = new Property(6, Integer.class, "position", false, "position");
		public final static Property isSend = new Property(7, Integer.class, "isSend", false, "isSend");
		public final static Property otherinfo = new Property(8, String.class, "otherinfo", false, "otherinfo");
	};


	public LddEventDao(DaoConfig config) {
		super(config);
	}
	
	public LddEventDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// The IF NOT EXISTS prefix lets createTable run safely on a database that already has the
		// table.
		String constraint = ifNotExists? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'ldd' (" +
				"'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"'lid' TEXT," + // 1: lid
				"'uid' TEXT," + // 2: uid
				"'refer' TEXT," + // 3: refer
				"'ctag' TEXT," + // 4: ctag
				"'rseq' INTEGER," + // 5: rseq
				"'position' INTEGER," + // 6: position
				"'isSend' INTEGER," + // 7: isSend
				"'otherinfo' TEXT);"); // 8: otherinfo
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ldd'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	public void bindValues(SQLiteStatement stmt, LddEvent entity) {
		// Without this clear, a reused statement would keep the previous entity's value wherever a
		// string field here is null, instead of writing NULL.
		stmt.clearBindings();
	 
		// Index is ordinal plus one. id is bound unconditionally, so an entity without an id
		// cannot be saved through this method.
		stmt.bindString(1, entity.id);
 
		String lid = entity.lid;
		if (lid != null) {
			stmt.bindString(2, lid);
		}
 
		// uid sits at column 2, between lid and refer, which shifts refer and ctag to bind indexes
		// 4 and 5.
		String uid = entity.uid;
		if (uid != null) {
			stmt.bindString(3, uid);
		}
 
		String refer = entity.refer;
		if (refer != null) {
			stmt.bindString(4, refer);
		}
 
		String ctag = entity.ctag;
		if (ctag != null) {
			stmt.bindString(5, ctag);
		}
		// rseq, position and isSend are always bound, at indexes 6, 7 and 8.
		stmt.bindLong(6, entity.rseq);
		stmt.bindLong(7, entity.position);
		stmt.bindLong(8, entity.isSend);
 
		String otherinfo = entity.otherinfo;
		if (otherinfo != null) {
			stmt.bindString(9, otherinfo);
		}
	}

	/** @inheritdoc */
	@Override
	public String getKey(LddEvent entity) {
		if(entity != null) {
			return entity.id;
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		// The key is the first selected column, id.
		return cursor.getString(offset + 0);
	}	

	/** @inheritdoc */
	@Override
	public LddEvent readEntity(Cursor cursor, int offset) {
		// NULL text becomes "" and NULL numbers become 0, so a null uid or refer written by
		// bindValues reads back as "".
		LddEvent entity = new LddEvent( //
			cursor.getString(offset + 0), // id
			cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // lid
			cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // uid
			cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // refer
			cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // ctag
			cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5), // rseq
			cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // position
			cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7), // isSend
			cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8) // otherinfo
		);
		return entity;
	}
	 
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, LddEvent entity, int offset) {
		// Fills an existing object in place with the same column mapping as the constructing
		// version.
		entity.id = cursor.getString(offset + 0);
		entity.lid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
		entity.uid = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
		entity.refer = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
		// rseq is assigned before ctag, but offsets 5 and 4 still match their columns, so the
		// assignment order has no effect.
		entity.rseq = cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5);
		entity.ctag = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4);
		entity.position = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
		entity.isSend = cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7);
		entity.otherinfo = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8);
	}
	
	/** @inheritdoc */
	@Override
	public String updateKeyAfterInsert(LddEvent entity, long rowId) {
		// The text id is the key, so the SQLite rowId is ignored.
		return entity.id;
	}
	
	/** @inheritdoc */
	@Override
	public boolean isEntityUpdateable() {
		return true;
	}
	
	public void cleanBySend() {
		try {
			QueryBuilder<LddEvent> query = queryBuilder();
			// Matches only rows whose isSend is 1.
			query.where(Properties.isSend.eq(1));
			List<LddEvent> t = query.list();
			// Skips starting a transaction when there is nothing to delete.
			if (CommonUtil.isEmpty(t)) {
				return;
			}
			// All matched rows are deleted in one transaction; a failure is logged and the method
			// still returns normally.
			deleteInTx(t);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	public List<LddEvent> getBySend(String refer) {
		try {
			QueryBuilder<LddEvent> query = queryBuilder();
			// Requires both isSend 0 and an exact refer match. On an exception an empty list is
			// returned, indistinguishable from no matches.
			query.where(Properties.isSend.eq(0),Properties.refer.eq(refer));
			return query.list();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return new ArrayList<>();
	}
	
	public List<LddEvent> getBySendGroupByRefer() {
		// SELECT * keeps the createTable column order that readEntity at offset 0 depends on.
		// Grouping by refer with no aggregate makes SQLite return one arbitrary row per distinct
		// refer, so pending rows with refer "x", "x" and "y" give two entities.
		String sql = "SELECT * FROM ldd WHERE isSend = ? GROUP BY refer";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { "0" });
			// Each row goes through readEntity, and the cursor is closed once loading finishes.
			return loadAllAndCloseCursor(cursor);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return new ArrayList<>();
	}
	

}
