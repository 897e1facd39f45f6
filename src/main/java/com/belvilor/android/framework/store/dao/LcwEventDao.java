/*
 * Maps LcwEvent objects to rows of the SQLite table lcw through greenDAO, using the same pattern
 * as the other event tables. The schema has seven columns, with otherinfo placed before rseq.
 * createTable, the Properties ordinals, the bindValues indexes and the readEntity offsets all
 * follow that order and must change together. cleanBySend deletes rows whose isSend flag is 1, and
 * getBySend returns every row whose flag is 0 with no refer filter. Both helpers log exceptions
 * instead of throwing them.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LcwEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "lcw".
 */
public class LcwEventDao extends SimpleDao<LcwEvent, String> {

	/**
	 * Used as the table name; the DDL in createTable and dropTable repeats "lcw" literally.
	 */
	public static final String TABLENAME = "lcw";

	/**
	 * Properties of entity LcwEvent.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinals follow this table's own column order, which differs from the larticle table:
		 * otherinfo is column 5 and rseq is column 6.
		 */
		public final static Property id = new Property(0, String.class, "id", true, "id");
		public final static Property lid = new Property(1, String.class, "lid", false, "lid");
		public final static Property refer = new Property(2, String.class, "refer", false, "refer");
		public final static Property position = new Property(3, Integer.class, "position", false, "position");
		public final static Property isSend = new Property(4, Integer.class, "isSend", false, "isSend");
		public final static Property otherinfo = new Property(5, String.class, "otherinfo", false, "otherinfo");
		public final static Property rseq = new Property(6, Long.class, "rseq", false, "rseq");
	};


	public LcwEventDao(DaoConfig config) {
		super(config);
	}
	
	public LcwEventDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, creating an already existing table does nothing instead of
		// raising an SQL error.
		String constraint = ifNotExists? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'lcw' (" +
				"'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"'lid' TEXT," + // 1: lid
				"'refer' TEXT," + // 2: refer
				"'position' INTEGER," + // 3: position
				"'isSend' INTEGER," + // 4: isSend
				"'otherinfo' TEXT," + // 5: otherinfo
				"'rseq' INTEGER);"); // 6: rseq
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'lcw'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	public void bindValues(SQLiteStatement stmt, LcwEvent entity) {
		// Clearing first makes every null string field end up as NULL in a reused statement rather
		// than carrying over an earlier bound value.
		stmt.clearBindings();
	 
		// Bind index is column ordinal plus one. id is bound without a null check and must be set
		// before saving.
		stmt.bindString(1, entity.id);
 
		String lid = entity.lid;
		if (lid != null) {
			stmt.bindString(2, lid);
		}
 
		String refer = entity.refer;
		if (refer != null) {
			stmt.bindString(3, refer);
		}
		// position and isSend are always bound, so these columns are never written as NULL here.
		stmt.bindLong(4, entity.position);
		stmt.bindLong(5, entity.isSend);
 
		String otherinfo = entity.otherinfo;
		if (otherinfo != null) {
			stmt.bindString(6, otherinfo);
		}
		// rseq is bound last, at index 7, because it is the seventh column in this table.
		stmt.bindLong(7, entity.rseq);
	}

	/** @inheritdoc */
	@Override
	public String getKey(LcwEvent entity) {
		if(entity != null) {
			return entity.id;
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		// The key is the id in the first selected column.
		return cursor.getString(offset + 0);
	}	

	/** @inheritdoc */
	@Override
	public LcwEvent readEntity(Cursor cursor, int offset) {
		// NULL text reads as "" and NULL numbers as 0, so a lid saved as null comes back as "".
		LcwEvent entity = new LcwEvent( //
			cursor.getString(offset + 0), // id
			cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // lid
			cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // refer
			cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // position
			cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // isSend
			cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // otherinfo
			cursor.isNull(offset + 6) ? 0 : cursor.getLong(offset + 6) // rseq
		);
		return entity;
	}
	 
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, LcwEvent entity, int offset) {
		// Refreshes an existing object with the same offsets and null defaults as the constructing
		// version.
		entity.id = cursor.getString(offset + 0);
		entity.lid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
		entity.refer = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
		entity.position = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
		entity.isSend = cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4);
		entity.otherinfo = cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5);
		entity.rseq = cursor.isNull(offset + 6) ? 0 : cursor.getLong(offset + 6);
	}
	
	/** @inheritdoc */
	@Override
	public String updateKeyAfterInsert(LcwEvent entity, long rowId) {
		// The rowId is ignored because the key is the caller's text id.
		return entity.id;
	}
	
	/** @inheritdoc */
	@Override
	public boolean isEntityUpdateable() {
		return true;
	}
	
	public void cleanBySend() {
		try {
			QueryBuilder<LcwEvent> query = queryBuilder();
			// Only rows with isSend equal to 1 are removed.
			query.where(Properties.isSend.eq(1));
			List<LcwEvent> t = query.list();
			// Nothing matched, so no delete transaction is started.
			if (CommonUtil.isEmpty(t)) {
				return;
			}
			// Deletes the matched rows in one transaction; errors are logged and swallowed by the
			// catch.
			deleteInTx(t);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	public List<LcwEvent> getBySend() {
		try {
			QueryBuilder<LcwEvent> query = queryBuilder();
			// Unlike the other event DAOs, this query has no refer filter: it returns every row
			// with isSend 0. On an exception it returns an empty list, which looks the same as no
			// matches.
			query.where(Properties.isSend.eq(0));
			return query.list();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return new ArrayList<>();
	}
	
}
