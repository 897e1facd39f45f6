/*
 * Persists per-thread progress of a split video download: each row holds one thread's downloaded
 * length for a wid, with the download path and total file size. On insert an autoincrement id is
 * assigned and written back into the entity. save creates one row per thread from a
 * threadId-to-length map, and update rewrites the stored lengths for a wid from such a map. delete
 * removes all rows of a wid after detaching the loaded entities.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.MTDownloadSplitter;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 多线程下载视频片段存储类
 */
public class MTDownloadSplitterDao extends SimpleDao<MTDownloadSplitter, Long> {

	public static final String TABLENAME = "mt_downloadSplitter";

	/**
	 * Properties of entity MTDownloadSplitter.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property id = new Property(0, Long.class, "id", true, "id");
		public final static Property downloadPath = new Property(1, String.class, "downloadPath", false, "downloadPath");
		public final static Property wid = new Property(2, String.class, "wid", false, "wid");
		public final static Property threadId = new Property(3, int.class, "threadId", false, "threadId");
		public final static Property downloadLength = new Property(4, long.class, "downloadLength", false, "downloadLength");
		public final static Property updateTime = new Property(5, long.class, "updateTime", false, "updateTime");
		public final static Property pos = new Property(6, int.class, "pos", false, "pos");
		public final static Property fileSize = new Property(7, long.class, "fileSize", false, "fileSize");
	}


	public MTDownloadSplitterDao(DaoConfig config) {
		super(config);
	}

	public MTDownloadSplitterDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'downloadPath' TEXT NOT NULL ," + // 1: downloadPath
				"'wid' TEXT," + // 2: wid
				"'threadId' INTEGER," + // 3: threadId （持久化数据）
				"'downloadLength' INTEGER," + // 4: downloadLength （持久化数据）
				"'updateTime' INTEGER," + // 5: updateTime （持久化数据）
				"'pos' INTEGER," + // 6: pos （持久化数据）
				"'fileSize' INTEGER);"); // 7: fileSize （持久化数据）
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}
	
	@Override
	public void bindValues(SQLiteStatement stmt, MTDownloadSplitter entity) {
		stmt.clearBindings();
 
		// A null id leaves parameter 1 unbound, so AUTOINCREMENT assigns the next row id, which
		// updateKeyAfterInsert then copies into the entity.
		Long id = entity.id;
		if (id != null) {
			stmt.bindLong(1, id);
		}
		// downloadPath is NOT NULL in the table and bound unconditionally, so it must be set
		// before the entity is written.
		stmt.bindString(2, entity.downloadPath);
 
		String wid = entity.wid;
		if (wid != null) {
			stmt.bindString(3, wid);
		}
		stmt.bindLong(4, entity.threadId);
		stmt.bindLong(5, entity.downloadLength);
		stmt.bindLong(6, entity.updateTime);
		stmt.bindLong(7, entity.pos);
		stmt.bindLong(8, entity.fileSize);
	}
	
	@Override
	public Long getKey(MTDownloadSplitter entity) {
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
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}	
	
	@Override
	public Long updateKeyAfterInsert(MTDownloadSplitter entity, long rowId) {
		// Storing rowId back means a later update or delete of this same object targets the row
		// just inserted.
		entity.id = rowId;
		return rowId;
	}
	
	@Override
	public MTDownloadSplitter readEntity(Cursor cursor, int offset) {
		// NULL numeric columns read as 0 and a NULL wid as ""; a NULL id stays null, and
		// downloadPath is read as stored.
		MTDownloadSplitter entity = new MTDownloadSplitter( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.getString(offset + 1), // downloadPath
				cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // wid
				cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // threadId
				cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4), // downloadLength
				cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5), // updateTime
				cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // pos
				cursor.isNull(offset + 7) ? 0 : cursor.getLong(offset + 7)// fileSize
		);
		return entity;
	}
	
	@Override
	public void readEntity(Cursor cursor, MTDownloadSplitter entity, int offset) {
		entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
		entity.downloadPath = cursor.getString(offset + 1);
		entity.wid = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
		entity.threadId = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
		entity.downloadLength = cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4);
		entity.updateTime = cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5);
		entity.pos = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
		entity.fileSize = cursor.isNull(offset + 7) ? 0 : cursor.getLong(offset + 7);
	}

	/**
	 * 删除当前视频下载的进度
	 */
	public void delete(String wid) {
		// Rows are loaded first so each entity can be detached from the session; the bulk delete
		// below does not detach, so without the loop the removed rows would stay cached. If the
		// wid has no rows, no delete is run.
		List<MTDownloadSplitter> splitters = getData(wid);
		if(CommonUtil.isEmpty(splitters)){
			return;
		}
		try {
			QueryBuilder<MTDownloadSplitter> queryBuilder = queryBuilder();
			for(MTDownloadSplitter d : splitters){
				detach(d);
			}
			queryBuilder.where(Properties.wid.eq(wid)).buildDelete().executeDeleteWithoutDetachingEntities();
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}

	public List<MTDownloadSplitter> getData(String wid){
		try {
			QueryBuilder<MTDownloadSplitter> queryBuilder = queryBuilder();
			queryBuilder.where(Properties.wid.eq(wid));
			List<MTDownloadSplitter> multiDownDatas = queryBuilder.list();
			return multiDownDatas;
		} catch (Exception e) {
			LogUtil.e(e);
		}
		// Reached after a logged failure; the returned list is immutable, so callers must not add
		// to it.
		return Collections.emptyList();
	}

	public void save(String downloadPath,String wid,Map<Integer,Long> datas,long fileSize){
		MTDownloadSplitter d;
		// Each map entry becomes one entity, with the key as threadId and the value as
		// downloadLength. For example, {0: 1024, 1: 2048} with fileSize 4096 gives thread 0 at
		// 1024 and thread 1 at 2048, both with fileSize 4096. id is left null, and pos and
		// updateTime are not set here. An empty map writes nothing.
		for(Map.Entry<Integer,Long> item : datas.entrySet()){
			d = new MTDownloadSplitter();
			d.downloadPath = downloadPath;
			d.wid = wid;
			d.downloadLength = item.getValue();
			d.threadId = item.getKey();
			d.fileSize = fileSize;
			save(d);
		}
	}
	
	public void update(String wid,Map<Integer,Long> datas){
		List<MTDownloadSplitter> downloadSplitters = getData(wid);
		// This method never inserts, so map entries for threads that have no stored row are
		// ignored.
		if(CommonUtil.isEmpty(downloadSplitters)){
			return;
		}
		Long length;
		for(MTDownloadSplitter d : downloadSplitters) {
			// For the lookup, threadId is boxed to an Integer key, and threads missing from the
			// map keep their stored length. For example, stored threads 0, 1, 2 with the map {0:
			// 500, 2: 900} leave thread 1 unchanged.
			length = datas.get(d.threadId);
			if (length == null) {
				continue;
			}
			d.downloadLength = length;
		}
		// All loaded rows of the wid are written back, including those whose length did not
		// change.
		update(downloadSplitters);
	}
}
