/*
 * Maps Category objects to rows of the SQLite "category" table through greenDAO, keyed by the text
 * column cid. createTable and dropTable manage the schema. bindValues writes an entity's seven
 * fields into a statement in column order, and the two readEntity methods rebuild entities from a
 * cursor starting at a given column offset. The query methods filter on fav and sort by seq,
 * highest first. Each query catches any exception, logs it and returns an empty list, so callers
 * never get null from them.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao extends SimpleDao<Category, String> {

	public static final String TABLENAME = "category";
	
	/**
	 * Column descriptors in table order; each ordinal plus one is the bind index used in
	 * bindValues, so cid at 0 binds at 1 and init_line at 6 binds at 7.
	 */
	public static class Properties {
		public final static Property cid = new Property(0, String.class, "cid", true, "cid");
        public final static Property name = new Property(1, String.class, "name", false, "name");
        public final static Property ver = new Property(2, int.class, "ver", false, "ver");
        public final static Property seq = new Property(3, int.class, "seq", false, "seq");
        public final static Property fav = new Property(4, int.class, "fav", false, "fav");
        public final static Property hot = new Property(5, int.class, "hot", false, "hot");
        public final static Property init_line = new Property(6, int.class, "init_line", false, "init_line");
    }
	
	public CategoryDao(DaoConfig config) {
		super(config);
	}

	public CategoryDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists false the statement is a plain CREATE TABLE, which fails if the table
		// already exists.
		String constraint = ifNotExists? "IF NOT EXISTS": "";
		db.execSQL("CREATE TABLE " + constraint + " 'category' (" + 
				"'cid' TEXT PRIMARY KEY NOT NULL ," + 
				"'name' TEXT," + 
				"'ver' INTEGER," + 
				"'seq' INTEGER," + 
				"'fav' INTEGER," + 
				"'hot' INTEGER," + 
				"'init_line' INTEGER" +
				");");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'category'";
		db.execSQL(sql);
	}

	@Override
	public void bindValues(SQLiteStatement stmt, Category entity) {
		// Clearing first means a null cid or name leaves its slot NULL instead of keeping a value
		// bound for an earlier entity.
		stmt.clearBindings();
		 
		String cid = entity.cid;
		if (cid != null) {
			stmt.bindString(1, cid);
		}
        
		String name = entity.name;
		if (name != null) {
			stmt.bindString(2, name);
		}
		
		// The columns declared as int in Properties are bound unconditionally, so a zero is
		// written as 0 and never as NULL.
		stmt.bindLong(3, entity.ver);
		stmt.bindLong(4, entity.seq);
		stmt.bindLong(5, entity.fav);
		stmt.bindLong(6, entity.hot);
		stmt.bindLong(7, entity.init_line);
	}

	/**
	 * Returns the categories whose cid is not among the given values; a thrown exception is logged
	 * and yields an empty list.
	 */
	public List<Category> getCategoryListByNotIn(Object... cids) {
		try {
			QueryBuilder<Category> qb = queryBuilder();
			qb.where(Properties.cid.notIn(cids));
			return qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return new ArrayList<Category>();
	}
	
	public List<Category> getFavCategoryList() {
		try {
			QueryBuilder<Category> qb = queryBuilder();
			// Only fav equal to 1 counts here, and getNormalCategories takes only 0, so a row with
			// any other fav value is returned by neither method.
			qb.where(Properties.fav.eq(1));
			// Descending seq puts a category with seq 5 ahead of one with seq 2.
			qb.orderDesc(Properties.seq);
			return qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return new ArrayList<Category>();
	}
	
	public List<Category> getNormalCategories() {
		try {
			QueryBuilder<Category> qb = queryBuilder();
			qb.where(Properties.fav.eq(0));
			qb.orderDesc(Properties.seq);
			return qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return new ArrayList<Category>();
	}

	@Override
	public List<Category> loadAll() {
		try {
			QueryBuilder<Category> qb = queryBuilder();
			qb.orderDesc(Properties.seq);
			return qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return new ArrayList<Category>();
	}
	
	@Override
	public String getKey(Category entity) {
		if (entity != null) {
			return entity.cid;
		} else {
			return null;
		}
	}

	@Override
	public Category readEntity(Cursor cursor, int offset) {
		// A NULL text column becomes an empty string and a NULL integer becomes 0, so a loaded
		// entity has no null fields.
		Category entity = new Category( //
			cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0), 
			cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), 
			cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2), 
            cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), 
            cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), 
            cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5), 
            cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6)
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Category entity, int offset) {
		entity.cid = cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0);
		entity.name = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
		entity.ver = cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2);
        entity.seq = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
        entity.fav = cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4);
        entity.hot = cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5);
        entity.init_line = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		// Unlike readEntity, this method reads a NULL key back as null rather than as an empty
		// string.
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	@Override
	public String updateKeyAfterInsert(Category entity, long rowId) {
		// The key is the entity's own text cid, so the SQLite row id passed in is not used.
		return entity.cid;
	}

	@Override
	public boolean isEntityUpdateable() {
		return true;
	}

}
