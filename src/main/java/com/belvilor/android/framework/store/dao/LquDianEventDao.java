/*
 * Maps event rows in the ldi table to LquDianEvent objects and back, and adds queries that split
 * events by the isSend flag. Reads turn NULL text columns into empty strings and NULL numeric
 * columns into 0. Writes leave a null string unbound so it is stored as NULL, except otherInfo,
 * which is written as an empty string. Rows are keyed by a text id that the caller supplies. The
 * query helpers log any exception and return an empty list or do nothing.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LquDianEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class LquDianEventDao extends SimpleDao<LquDianEvent, String> {

	public static final String TABLENAME = "ldi";

	/**
	 * Properties of entity LquDianEvent.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each ordinal matches the column position in createTable, the cursor offset in readEntity
		 * and, plus one, the bind index in bindValues, so adding or reordering a property means
		 * changing all four together.
		 */
		public final static Property id = new Property(0, String.class, "id", true, "id");
		public final static Property qudianId = new Property(1, String.class, "qudianId", false, "qudianId");
		// 主要用一些区分作用
		public final static Property ctag = new Property(2, String.class, "ctag", false, "ctag");
		public final static Property refer = new Property(3, String.class, "refer", false, "refer");
		public final static Property cid = new Property(4, String.class, "cid", false, "cid");
		// 点击来源视频的id
		public final static Property referCid = new Property(5, String.class, "referCid", false, "referCid");
		// 搜索结果排序id
		public final static Property rseq = new Property(6, Long.class, "rseq", false, "rseq");
		// 点击来源搜索的query
		public final static Property query = new Property(7, String.class, "query", false, "query");
		// 页面向服务器发送过
		public final static Property isSend = new Property(8, Integer.class, "isSend", false, "isSend");
		// 点击视频在热词的位置(多维时候使用)
		public final static Property position = new Property(9, Integer.class, "position", false, "position");
		// 扩展
		public final static Property otherInfo = new Property(10, String.class, "otherInfo", false, "otherInfo");
	}

	public LquDianEventDao(DaoConfig config) {
		super(config);
	}

	public LquDianEventDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it can run on
		// a database that already has the table without failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"'qudianId' TEXT," + // 1: qudianId
				"'ctag' TEXT," + // 2: ctag
				"'refer' TEXT," + // 3: refer
				"'cid' TEXT," + // 4: cid
				"'referCid' TEXT," + // 5: referCid
				"'rseq' INTEGER," + // 6: rseq
				"'query' TEXT," + // 7: query
				"'isSend' INTEGER," + // 8: isSend
				"'position' INTEGER," + // 9: position
				"'otherInfo' TEXT);"); // 10: otherInfo
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}
	
	@Override
	public String getKey(LquDianEvent entity) {
		if(entity != null) {
			return entity.id;
		} else {
			return null;
		}
	}
	
	@Override
	public boolean isEntityUpdateable() {
		return true;
	}
	
	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.getString(offset + 0);
	}

	@Override
	public String updateKeyAfterInsert(LquDianEvent entity, long rowId) {
		// The key is the id the caller set before insert; rowId is ignored because the primary key
		// is text, not the integer row id.
		return entity.id;
	}

	@Override
	public LquDianEvent readEntity(Cursor cursor, int offset) {
		// Every nullable column is given a default here, so an entity read back never holds null
		// for them. A stored NULL query comes back as "" and a NULL rseq as 0, so after reading
		// they look the same as a stored empty string or zero.
		LquDianEvent entity = new LquDianEvent( //
				cursor.getString(offset + 0), // id
				cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // qudianId
				cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // ctag
				cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // refer
				cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // cid
				cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // referCid
				cursor.isNull(offset + 6) ? 0 : cursor.getLong(offset + 6), // rseq
				cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7), // query
				cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8), // isSend
				cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9), // position
				cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10) // otherInfo
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, LquDianEvent entity, int offset) {
		entity.id = cursor.getString(offset + 0);
		entity.qudianId = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
		entity.ctag = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
		entity.refer = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
		entity.cid = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4);
		entity.referCid = cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5);
		entity.rseq = cursor.isNull(offset + 6) ? 0 : cursor.getLong(offset + 6);
		entity.query = cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7);
		entity.isSend = cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8);
		entity.position = cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9);
		entity.otherInfo = cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10);
	}

	@Override
	public void bindValues(SQLiteStatement stmt, LquDianEvent entity) {
		// The statement is reused, so without clearBindings a string skipped below as null would
		// keep the previous entity's value instead of becoming NULL.
		stmt.clearBindings();
		// id is NOT NULL in the table and is bound unconditionally, so it must be set before the
		// entity is written.
		stmt.bindString(1, entity.id);

		String qudianId = entity.qudianId;
		if (qudianId != null) {
			stmt.bindString(2, qudianId);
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

		String referCid = entity.referCid;
		if (referCid != null) {
			stmt.bindString(6, referCid);
		}

		stmt.bindLong(7, entity.rseq);

		String query = entity.query;
		if (query != null) {
			stmt.bindString(8, query);
		}

		stmt.bindLong(9, entity.isSend);

		stmt.bindLong(10, entity.position);

		String otherInfo = entity.otherInfo;
		// Unlike the other strings, a null otherInfo is stored as "", so this column is never NULL
		// in rows written here.
		stmt.bindString(11, otherInfo == null ? "" : otherInfo);

	}

	/**
	 * 清理已发送的
	 */
	public void cleanBySend() {
		try {
			// Loads all rows with isSend = 1 and deletes them in one transaction; if none are
			// found it returns before deleteInTx.
			QueryBuilder<LquDianEvent> queryBuilder = queryBuilder();
			queryBuilder.where(Properties.isSend.eq(1));
			List<LquDianEvent> datas = queryBuilder.list();
			if(CommonUtil.isEmpty(datas)) {
				return;
			}
			deleteInTx(datas);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * 获取未发送的事件
	 * @param refer
	 */
	public List<LquDianEvent> getBySend(String refer) {
		try {
			QueryBuilder<LquDianEvent> queryBuilder = queryBuilder();
			// Both conditions are ANDed: only rows still unsent (isSend = 0) whose refer equals
			// the argument are returned.
			queryBuilder.where(Properties.isSend.eq(0),Properties.refer.eq(refer));
			return queryBuilder.list();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return new ArrayList<LquDianEvent>();
	}
	/**
	 * 获取未发送的事件
	 * 根据refer分组
	 */
	public List<LquDianEvent> getBySendGroupByRefer() {
		try {
			// SELECT * with GROUP BY refer yields one row per distinct refer among unsent events,
			// with the other columns taken from one row of that group. For example, unsent rows A
			// and B with refer x and C with refer y give two entities, one for x and one for y.
			String sql = "SELECT * FROM "+ TABLENAME+ " WHERE "+Properties.isSend.columnName+" = ? "+" GROUP BY refer";
			// "0" is passed as text, but isSend has INTEGER affinity, so SQLite compares it as the
			// number 0.
			Cursor cursor = db.rawQuery(sql, new String[]{"0"});
			return loadAllAndCloseCursor(cursor);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return new ArrayList<LquDianEvent>();
	}

}
