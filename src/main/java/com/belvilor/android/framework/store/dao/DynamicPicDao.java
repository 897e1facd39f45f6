/*
 * Stores DynamicPic records in the "dynamic_pic" table through greenDAO, keyed by the text column
 * did, and adds per-user queries over publishStatus and tryCount. Each query first asks Session
 * for the current user. If that lookup throws IllegalUserException, returns null, or gives a user
 * whose isSidUser() is true, the query is skipped and null is returned. getNativeDynamicList feeds
 * resetTryCount, which sets each of the user's non-zero-status rows back to tryCount 0 and
 * publishStatus 1, so getFailDynamic can select them again.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.store.model.UserInfo;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DynamicPicDao extends SimpleDao<DynamicPic, String> {

	public static final String TABLENAME = "dynamic_pic";
	
	/**
	 * Ordinals give the positions used for binding and reading: ratio at 4 is a float bound at 5,
	 * createTime at 9 is a long bound at 10, and uid at 11 is bound at 12.
	 */
	public static class Properties {
		public final static Property did = new Property(0, String.class, "did", true, "did");
        public final static Property tid = new Property(1, String.class, "tid", false, "tid");
        public final static Property desc = new Property(2, String.class, "desc", false, "desc");
        public final static Property nativePic = new Property(3, String.class, "nativePic", false, "nativePic");
        public final static Property ratio = new Property(4, float.class, "ratio", false, "ratio");
        public final static Property width = new Property(5, int.class, "width", false, "width");
        public final static Property height = new Property(6, int.class, "height", false, "height");
        public final static Property aliStatus = new Property(7, int.class, "aliStatus", false, "aliStatus");
        public final static Property publishStatus = new Property(8, int.class, "publishStatus", false, "publishStatus");
        public final static Property createTime = new Property(9, long.class, "createTime", false, "createTime");
        public final static Property tryCount = new Property(10, int.class, "tryCount", false, "tryCount");
        public final static Property uid = new Property(11, String.class, "uid", false, "uid");
	}
	
	public DynamicPicDao(DaoConfig config) {
		super(config);
	}

	public DynamicPicDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists? "IF NOT EXISTS": "";
		db.execSQL("CREATE TABLE " + constraint + " 'dynamic_pic' (" + 
				"'did' TEXT PRIMARY KEY NOT NULL ," + 
				"'tid' TEXT," + 
				"'desc' TEXT," + 
				"'nativePic' TEXT," + 
				"'ratio' REAL," +
				"'width' INTEGER," +
				"'height' INTEGER," + 
                "'aliStatus' INTEGER," +
				"'publishStatus' INTEGER," + 
                "'createTime' INTEGER," + 
                "'tryCount' INTEGER," + 
                "'uid' TEXT" + 
				");");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'dynamic_pic'";
		db.execSQL(sql);
	}

	@Override
	public void bindValues(SQLiteStatement stmt, DynamicPic entity) {
		// Clearing first means null text fields are written as NULL rather than as a value left
		// from an earlier entity.
		stmt.clearBindings();
		 
		String did = entity.did;
		if (did != null) {
			stmt.bindString(1, did);
		}
        
		String tid = entity.tid;
		if (tid != null) {
			stmt.bindString(2, tid);
		}
		String desc = entity.desc;
		if (desc != null) {
			stmt.bindString(3, desc);
		}
		
		String nativePic = entity.nativePic;
		if (nativePic != null) {
			stmt.bindString(4, nativePic);
		}
		// The float ratio is widened to double for binding; readEntity narrows it back with
		// getFloat.
		stmt.bindDouble(5, entity.ratio);
		
		stmt.bindLong(6, entity.width);
		stmt.bindLong(7, entity.height);
		stmt.bindLong(8, entity.aliStatus);
		stmt.bindLong(9, entity.publishStatus);
		// createTime is bound as a full long, so values beyond the int range keep all their
		// digits.
		stmt.bindLong(10, entity.createTime);
		stmt.bindLong(11, entity.tryCount);
		 
		String uid = entity.uid;
		if (uid != null) {
			stmt.bindString(12, uid);
		}
	}
	
	/**
	 * Returns the current user's newest row whose publishStatus is non-zero and whose tryCount is
	 * under 3, or null when there is no such row or no eligible user.
	 */
	public DynamicPic getFailDynamic() {
		UserInfo user = null;
		try {
			user = Session.getInstance().getUserInfo();
		} catch (IllegalUserException e) {
		}
		if (user != null && !user.isSidUser()) {
			QueryBuilder<DynamicPic> qb = queryBuilder();
			// tryCount.lt(3) lets a row with 2 tries through but drops one with 3; the uid clause
			// keeps other users' rows out.
			qb.where(Properties.publishStatus.notEq(0), Properties.tryCount.lt(3), Properties.uid.eq(user.uid));
			qb.orderDesc(Properties.createTime);
			// limit(1) keeps unique from failing when several rows match; the row it yields has
			// the largest createTime.
			return qb.limit(1).unique();
		}
		return null;
	}
	
	/**
	 * Lists every row of the current user with non-zero publishStatus, newest createTime first,
	 * with no tryCount limit; returns null rather than an empty list when no eligible user is
	 * found.
	 */
	public List<DynamicPic> getNativeDynamicList() {
		UserInfo user = null;
		try {
			user = Session.getInstance().getUserInfo();
		} catch (IllegalUserException e) {
		}
		if (user != null && !user.isSidUser()) {
			QueryBuilder<DynamicPic> qb = queryBuilder();
			qb.where(Properties.publishStatus.notEq(0), Properties.uid.eq(user.uid));
			qb.orderDesc(Properties.createTime);
			return qb.list();
		}
		return null;
	}
	
	/**
	 * Lists the current user's rows with publishStatus 0 in no set order, or null when no eligible
	 * user is found.
	 */
	public List<DynamicPic> getPublishSucDynamicList() {
		UserInfo user = null;
		try {
			user = Session.getInstance().getUserInfo();
		} catch (IllegalUserException e) {
		}
		if (user != null && !user.isSidUser()) {
			QueryBuilder<DynamicPic> qb = queryBuilder();
			qb.where(Properties.publishStatus.eq(0), Properties.uid.eq(user.uid));
			return qb.list();
		}
		return null;
	}
	
	/**
	 * Resets all of the user's non-zero-status rows, including those that reached tryCount 3, so
	 * that getFailDynamic selects them again.
	 */
	public void resetTryCount() {
		List<DynamicPic> dynamics = getNativeDynamicList();
		// no logged-in user yields no list
		if (dynamics == null) {
			return;
		}
		for (DynamicPic dynamic : dynamics) {
			dynamic.tryCount = 0;
			dynamic.publishStatus = 1;
		}
		// updateInTx writes the whole batch in one transaction; an empty list changes no rows.
		updateInTx(dynamics);
	}
	
	/**
	 * Applies the same reset to a single entity; a null argument does nothing, and update writes
	 * the row by its did key.
	 */
	public void resetTryCountForDynamic(DynamicPic dynamic) {
		if (dynamic == null) {
			return;
		}
		dynamic.tryCount = 0;
		dynamic.publishStatus = 1;
		update(dynamic);
	}
	
	@Override
	public String getKey(DynamicPic entity) {
		if (entity != null) {
			return entity.did;
		} else {
			return null;
		}
	}

	@Override
	public DynamicPic readEntity(Cursor cursor, int offset) {
		// NULL text columns load as an empty string, a NULL ratio as 0.0f, and NULL integers or
		// createTime as 0.
		DynamicPic entity = new DynamicPic( //
			cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0), 
			cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), 
			cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), 
			cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3),
			cursor.isNull(offset + 4) ? 0.0f : cursor.getFloat(offset + 4),
			cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5),
			cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6),
            cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7),
            cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8), 
            cursor.isNull(offset + 9) ? 0 : cursor.getLong(offset + 9), 
            cursor.isNull(offset + 10) ? 0 : cursor.getInt(offset + 10), 
            cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11)
		);
		return entity;
	}
	
	@Override
	public void readEntity(Cursor cursor, DynamicPic entity, int offset) {
		entity.did = cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0);
		entity.tid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
		entity.desc = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
		entity.nativePic = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
		entity.ratio = cursor.isNull(offset + 4) ? 0.0f : cursor.getFloat(offset + 4);
		entity.width = cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5);
		entity.height = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
		entity.aliStatus = cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7);
        entity.publishStatus = cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8);
        entity.createTime = cursor.isNull(offset + 9) ? 0 : cursor.getLong(offset + 9);
        entity.tryCount = cursor.isNull(offset + 10) ? 0 : cursor.getInt(offset + 10);
        entity.uid = cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11);
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		// A NULL did reads as a null key here but as an empty string through readEntity.
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	@Override
	public String updateKeyAfterInsert(DynamicPic entity, long rowId) {
		// The key is the did text, so the SQLite row id is ignored.
		return entity.did;
	}

	@Override
	public boolean isEntityUpdateable() {
		return true;
	}

}
