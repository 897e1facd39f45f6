/*
 * Keeps a search-keyword history in the search_topic_history table, with one row per keyword
 * holding a use count and the time it was last used. save(String) loads the row for a keyword,
 * raises its count, stamps the time and writes it back with insertOrReplace. getAll and like read
 * rows back, newest first or by prefix. Failures in these helpers are logged through LogUtil and
 * become empty results.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.SearchTopicHistory;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchTopicHistoryDao extends SimpleDao<SearchTopicHistory, String> {

	public static final String TABLENAME = "search_topic_history";

	/**
	 * Ordinals 0 to 2 are the cursor offsets read in readEntity. Ordinal plus one gives the
	 * statement index bound in bindValues.
	 */
	public static class Properties {
		public final static Property keyword = new Property(0, String.class, "keyword", true, "keyword");
		public final static Property frequency = new Property(1, Integer.class, "frequency", false, "frequency");
		public final static Property updateTime = new Property(2, Long.class, "updateTime", false, "updateTime");
	};

	public SearchTopicHistoryDao(DaoConfig config) {
		super(config);
	}

	public SearchTopicHistoryDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "'" + //
				" ('keyword' TEXT PRIMARY KEY NOT NULL ," + // 0: keyword
				"'frequency' INTEGER," + // 1: frequency
				"'updateTime' INTEGER);"); // 2: updateTime
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	public void bindValues(SQLiteStatement stmt, SearchTopicHistory entity) {
		// Clearing first makes a null keyword leave its slot NULL rather than keep a value from an
		// earlier bind, and the NOT NULL primary key then rejects the row.
		stmt.clearBindings();

		String keyword = entity.keyword;
		if (keyword != null) {
			stmt.bindString(1, keyword);
		}

		stmt.bindLong(2, entity.frequency);
		stmt.bindLong(3, entity.updateTime);
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		// A NULL key stays null here, unlike readEntity, which turns it into "".
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}    

	@Override
	public SearchTopicHistory readEntity(Cursor cursor, int offset) {
		// NULL text is read as "" and NULL numbers as 0, so a loaded row never has null fields.
		SearchTopicHistory entity = new SearchTopicHistory( //
				cursor.isNull(offset + 0)?"":cursor.getString(offset + 0), // keyword
				cursor.isNull(offset + 1)?0:cursor.getInt(offset + 1), // frequency
				cursor.isNull(offset + 2)?0:cursor.getLong(offset + 2) // updateTime
				);
		return entity;
	}
	 
	@Override
	public void readEntity(Cursor cursor, SearchTopicHistory entity, int offset) {
		entity.keyword = cursor.isNull(offset + 0)?"":cursor.getString(offset + 0);
		entity.frequency = cursor.isNull(offset + 1)?0:cursor.getInt(offset + 1);
		entity.updateTime = cursor.isNull(offset + 2)?0:cursor.getLong(offset + 2);
	}
	
	@Override
	public String updateKeyAfterInsert(SearchTopicHistory entity, long rowId) {
		// The key is the keyword itself, so the SQLite row id is not needed.
		return entity.keyword;
	}
	
	@Override
	public String getKey(SearchTopicHistory entity) {
		if(entity != null) {
			return entity.keyword;
		} else {
			return null;
		}
	}

	@Override
	public boolean isEntityUpdateable() {
		return true;
	}

	
	public void delete(String keyword){
		// A keyword with no row does nothing, and any failure is only logged.
		try {
			SearchTopicHistory history = load(keyword);
			if(history != null){
				delete(history);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Most recently used keywords come first. On failure the result is Collections.emptyList(),
	 * which cannot be added to.
	 */
	@Override
	public List<SearchTopicHistory> getAll(){
		try {
			QueryBuilder<SearchTopicHistory> builder = queryBuilder();
			builder.orderDesc(Properties.updateTime);
			return builder.list();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return Collections.emptyList();
	}
	
	public List<SearchTopicHistory> like(String prefix){
		try {
			QueryBuilder<SearchTopicHistory> builder = queryBuilder();
			// The prefix goes into the pattern as it stands, so any % or _ inside it also acts as
			// a LIKE wildcard.
			builder.where(Properties.keyword.like(prefix + "%"));
			List<SearchTopicHistory> list = builder.list();
			// The final order comes from SearchTopicHistory's own compareTo, not from the query.
			Collections.sort(list);
			return list;
		} catch (Exception e) {
			LogUtil.e(e);
		}
		// Unlike getAll, the failure result here is a new list that can be added to.
		return new ArrayList<SearchTopicHistory>();
	}
	
	public void save(String keyword) {
		try {
			// Example: the first save of a keyword finds no row, starts at 0 and stores frequency
			// 1. A second save loads that 1 and stores 2 with a new updateTime.
			SearchTopicHistory history = load(keyword);
			if(history == null){
				history = new SearchTopicHistory();
				history.frequency = 0;
			}
			history.keyword = keyword;
			history.updateTime = System.currentTimeMillis();
			history.frequency += 1;
			// Since keyword is the primary key, insertOrReplace overwrites the existing row
			// instead of adding a second one.
			insertOrReplace(history);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

}
