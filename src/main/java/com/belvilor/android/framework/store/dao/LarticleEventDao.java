/*
 * Maps LarticleEvent objects to rows of the SQLite table larticle through greenDAO. createTable
 * and dropTable manage the schema, bindValues writes an entity's fields into a statement by column
 * position, and the two readEntity methods turn a cursor row back into an entity. Column order is
 * shared by createTable, the Properties ordinals, the bindValues indexes and the readEntity
 * offsets, so all four must change together. The three query helpers use the isSend flag:
 * cleanBySend deletes rows where it is 1, and getBySend and getBySendGroupByRefer return rows
 * where it is 0. Each helper logs exceptions and does not rethrow them.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LarticleEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
* DAO for table "larticle".
*/
public class LarticleEventDao extends SimpleDao<LarticleEvent, String> {

	/**
	 * The raw query in getBySendGroupByRefer spells "larticle" literally rather than using this
	 * constant, so renaming the table means changing both.
	 */
	public static final String TABLENAME = "larticle";

	/**
	 * Properties of entity LarticleEvent.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	*/
	public static class Properties {
		/**
		 * Each Property gives the ordinal, Java type, property name, primary-key flag and column
		 * name. The ordinals must equal the column positions in createTable and readEntity. id is
		 * the only key, and it is a text value the caller supplies rather than a generated row id.
		 */
		public final static Property id = new Property(0, String.class, "id", true, "id");
		public final static Property articleId = new Property(1, String.class, "articleId", false, "articleId");
		public final static Property refer = new Property(2, String.class, "refer", false, "refer");
		public final static Property position = new Property(3, Integer.class, "position", false, "position");
		public final static Property isSend = new Property(4, Integer.class, "isSend", false, "isSend");
		public final static Property rseq = new Property(5, Long.class, "rseq", false, "rseq");
		public final static Property ctag = new Property(6, String.class, "ctag", false, "ctag");
		public final static Property otherinfo = new Property(7, String.class, "otherinfo", false, "otherinfo");
	};


	public LarticleEventDao(DaoConfig config) {
		super(config);
	}
	
	public LarticleEventDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
		// against an existing schema does nothing instead of failing.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		db.execSQL("CREATE TABLE " + constraint + "'larticle' (" +
				"'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"'articleId' TEXT," + // 1: articleId
				"'refer' TEXT," + // 2: refer
				"'position' INTEGER," + // 3: position
				"'isSend' INTEGER," + // 4: isSend
				"'rseq' INTEGER," + // 5: rseq
				"'ctag' TEXT," + // 6: ctag
				"'otherinfo' TEXT);"); // 7: otherinfo
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'larticle'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	public void bindValues(SQLiteStatement stmt, LarticleEvent entity) {
		// The clear matters when a statement is reused: a null field skips its bind, and without
		// the clear that column would keep the previous entity's value instead of becoming NULL.
		stmt.clearBindings();
	 
		// Bind indexes are 1-based, so column ordinal n is bound at index n+1. id is bound with no
		// null check, so it must be set before insert.
		stmt.bindString(1, entity.id);
 
		String articleId = entity.articleId;
		if (articleId != null) {
			stmt.bindString(2, articleId);
		}
 
		String refer = entity.refer;
		if (refer != null) {
			stmt.bindString(3, refer);
		}
		// position, isSend and rseq are bound unconditionally, so this method never leaves these
		// columns NULL.
		stmt.bindLong(4, entity.position);
		stmt.bindLong(5, entity.isSend);
		stmt.bindLong(6, entity.rseq);
 
		String ctag = entity.ctag;
		if (ctag != null) {
			stmt.bindString(7, ctag);
		}
 
		String otherinfo = entity.otherinfo;
		if (otherinfo != null) {
			stmt.bindString(8, otherinfo);
		}
	}

	/** @inheritdoc */
	@Override
	public String getKey(LarticleEvent entity) {
		if(entity != null) {
			return entity.id;
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		// The key is the first selected column, the text id.
		return cursor.getString(offset + 0);
	}	

	/** @inheritdoc */
	@Override
	public LarticleEvent readEntity(Cursor cursor, int offset) {
		// NULL text columns come back as "" and NULL numbers as 0. An entity saved with articleId
		// null therefore reads back with articleId "", so a round trip does not preserve null.
		LarticleEvent entity = new LarticleEvent( //
			cursor.getString(offset + 0), // id
			cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // articleId
			cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // refer
			cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // position
			cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // isSend
			cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5), // rseq
			cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6), // ctag
			cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7) // otherinfo
		);
		return entity;
	}
	 
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, LarticleEvent entity, int offset) {
		// Uses the same column mapping as the constructing version but fills an existing object in
		// place.
		entity.id = cursor.getString(offset + 0);
		entity.articleId = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
		entity.refer = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
		entity.position = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
		entity.isSend = cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4);
		entity.rseq = cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5);
		entity.ctag = cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6);
		entity.otherinfo = cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7);
	}
	
	/** @inheritdoc */
	@Override
	public String updateKeyAfterInsert(LarticleEvent entity, long rowId) {
		// The key is the caller-supplied text id, so the SQLite rowId from the insert is ignored.
		return entity.id;
	}
	
	/** @inheritdoc */
	@Override
	public boolean isEntityUpdateable() {
		return true;
	}
	
	public void cleanBySend() {
		try {
			QueryBuilder<LarticleEvent> query = queryBuilder();
			// Selects only rows whose isSend equals 1; rows holding 0 or NULL stay in the table.
			query.where(Properties.isSend.eq(1));
			List<LarticleEvent> t = query.list();
			// Returning early avoids starting a delete transaction when nothing matched.
			if (CommonUtil.isEmpty(t)) {
				return;
			}
			// Removes all matched rows in one transaction. Any failure is logged by the catch and
			// the method returns normally.
			deleteInTx(t);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	public List<LarticleEvent> getBySend(String refer) {
		try {
			QueryBuilder<LarticleEvent> query = queryBuilder();
			// Both conditions must hold: isSend is 0 and refer equals the argument. On an
			// exception the caller gets an empty list, so "no rows" cannot be told apart from a
			// failure.
			query.where(Properties.isSend.eq(0),Properties.refer.eq(refer));
			return query.list();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return new ArrayList<>();
	}
	
	public List<LarticleEvent> getBySendGroupByRefer() {
		// SELECT * keeps the createTable column order that readEntity's offsets rely on. With
		// GROUP BY and no aggregate, SQLite returns one row per distinct refer, with all NULL
		// refers forming one group, taken from an arbitrary row of that group. For example,
		// isSend-0 rows with refer "a", "a" and "b" yield two entities.
		String sql = "SELECT * FROM larticle WHERE isSend = ? GROUP BY refer";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { "0" });
			// loadAllAndCloseCursor converts each row through readEntity at offset 0 and closes
			// the cursor.
			return loadAllAndCloseCursor(cursor);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return new ArrayList<>();
	}
	
}
