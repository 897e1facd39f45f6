/*
 * Maps KeepVideo entities to and from the 37-column v_keep SQLite table through greenDAO, keyed by
 * the text column wid, and adds query helpers on top. createTable and dropTable manage the schema,
 * while readEntity and bindValues translate between cursor or statement positions and entity
 * fields, so the order in Properties, the CREATE statement, readEntity and bindValues must stay
 * aligned. The save, update and saveOrUpdate overrides set hotness to 1.0 before writing, and save
 * also fills empty cid and tags from topicids and vdTags. The list helpers filter on keepDownload,
 * downloadStatus, tryCount, hotness or title and sort by updateTime or favtime. Several then
 * filter the rows through FileHelper checks on each wid, and two of them reorder the rows using a
 * per-user preference.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO for KeepVideo whose key type is String, holding the wid column; the generic base supplies
 * the insert, update and query plumbing that the overrides below feed.
 */
public class KeepVideoDao extends SimpleDao<KeepVideo, String> {

	/**
	 * Properties of entity KeepVideo.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each Property's first argument is its ordinal: readEntity reads it at offset + ordinal
		 * and bindValues binds it at ordinal + 1. wid is the only property flagged as primary key.
		 */
		public final static Property wid = new Property(0, String.class, "wid", true, "wid");
		public final static Property title = new Property(1, String.class, "title", false, "title");
		public final static Property url = new Property(2, String.class, "url", false, "url");
		public final static Property flashUrl = new Property(3, String.class, "flashUrl", false, "flashUrl");
		public final static Property imgUrl = new Property(4, String.class, "imgUrl", false, "imgUrl");
		public final static Property bigImgUrl = new Property(5, String.class, "bigImgUrl", false, "bigImgUrl");
		public final static Property watchCount = new Property(6, Integer.class, "watchCount", false, "watchCount");
		public final static Property createTime = new Property(7, String.class, "createTime", false, "createTime");
		public final static Property uploadTime = new Property(8, String.class, "uploadTime", false, "uploadTime");
		public final static Property favCount = new Property(9, Integer.class, "favCount", false, "favCount");
		public final static Property fileSize = new Property(10, Long.class, "fileSize", false, "fileSize");
		public final static Property duration = new Property(11, Long.class, "duration", false, "duration");
		public final static Property tags = new Property(12, String.class, "tags", false, "tags");
		public final static Property imdbScore = new Property(13, Float.class, "imdbScore", false, "imdbScore");
		public final static Property sourceType = new Property(14, Integer.class, "sourceType", false, "sourceType");
		public final static Property updateTime = new Property(15, Long.class, "updateTime", false, "updateTime");
		public final static Property preview = new Property(16, String.class, "preview", false, "preview");
		public final static Property download_url = new Property(17, String.class, "download_url", false, "download_url");
		public final static Property videoSize = new Property(18, String.class, "videoSize", false, "videoSize");
		public final static Property ctag = new Property(19, String.class, "ctag", false, "ctag");
		public final static Property predl = new Property(20, Boolean.class, "predl", false, "predl");
		public final static Property loop = new Property(21, Boolean.class, "loop", false, "loop");
		public final static Property slow = new Property(22, Boolean.class, "slow", false, "slow");
		public final static Property hotness = new Property(23, Float.class, "hotness", false, "hotness");
		public final static Property playlist = new Property(24, String.class, "playlist", false, "playlist");
		public final static Property cid = new Property(25, String.class, "cid", false, "cid");
		public final static Property playUrls = new Property(26, String.class, "playUrls", false, "playUrls");
		public final static Property downloadStatus = new Property(27, Integer.class, "downloadStatus", false, "downloadStatus");
		public final static Property tryCount = new Property(28, Integer.class, "tryCount", false, "tryCount");
		public final static Property scaned = new Property(29, Integer.class, "scaned", false, "scaned");
		public final static Property keepDownload = new Property(30, Integer.class, "keepDownload", false, "keepDownload");
		public final static Property favtime = new Property(31, Long.class, "favtime", false, "favtime");
		public final static Property seqEvent = new Property(32, Long.class, "seqEvent", false, "seqEvent");
		public final static Property downloadUrlStr = new Property(33, String.class, "downloadUrlStr", false, "downloadUrlStr");
		/**
		 * saved and commentCount use primitive types while the others use wrappers. readEntity
		 * still maps a NULL column to false or 0 for them.
		 */
		public final static Property saved = new Property(34, boolean.class, "saved", false, "saved");
		public final static Property albumId = new Property(35, String.class, "albumId", false, "albumId");
		public final static Property commentCount = new Property(36, int.class, "commentCount", false, "commentCount");

	};

	/**
	 * Used quoted, as 'v_keep', in both createTable and dropTable, so renaming it here renames the
	 * table for both.
	 */
	public static final String TABLENAME = "v_keep";

	public KeepVideoDao(DaoConfig config) {
		super(config);
	}

	public KeepVideoDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'v_keep' (...),
		// so a repeat call does nothing. With false, a second call fails in SQLite because the
		// table already exists.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// Booleans (predl, loop, slow, saved) are stored as INTEGER 0/1 and floats as REAL. Only
		// wid carries NOT NULL and PRIMARY KEY, so every other column may hold NULL.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
			"'wid' TEXT PRIMARY KEY NOT NULL ," + // 0: wid
			"'title' TEXT," + // 1: title
			"'url' TEXT," + // 2: url
			"'flashUrl' TEXT," + // 3: flashUrl
			"'imgUrl' TEXT," + // 4: imgUrl
			"'bigImgUrl' TEXT," + // 5: bigImgUrl
			"'watchCount' INTEGER," + // 6: watchCount
			"'createTime' TEXT," + // 7: createTime
			"'uploadTime' TEXT," + // 8: uploadTime
			"'favCount' INTEGER," + // 9: favCount
			"'fileSize' INTEGER," + // 10: fileSize
			"'duration' INTEGER," + //11: duration
			"'tags' TEXT," + // 12: tags
			"'imdbScore' REAL," + // 13: imdbScore
			"'sourceType' INTEGER," + // 14: sourceType
			"'updateTime' INTEGER," + // 15: updateTime
			"'preview' TEXT," + // 16: preview
			"'download_url' TEXT," + // 17: download_url
			"'videoSize' TEXT," + // 18: videoSize
			"'ctag' TEXT," + // 19: ctag
			"'predl' INTEGER," + // 20: predl
			"'loop' INTEGER," + // 21: loop
			"'slow' INTEGER," + // 22: slow
			"'hotness' REAL," + // 23: hotness
			"'playlist' TEXT," + // 24: playlist
			"'cid' TEXT," + // 25: cid
			"'playUrls' TEXT," + // 26: playUrls
			"'downloadStatus' INTEGER," + //27:downloadStatus
			"'tryCount' INTEGER," + //28:tryCount
			"'scaned' INTEGER," +//29:scaned
			"'keepDownload' INTEGER," + //30:keepDownload
			"'favtime' INTEGER," + //31:favtime
			"'seqEvent' INTEGER," + //32:seqEvent
			"'downloadUrlStr' TEXT," + //33:downloadUrlStr
			"'saved' INTEGER," + //34:saved
			"'albumId' TEXT," + //35:albumId
			"'commentCount' INTEGER" + //36:commentCount
			");");
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// For example, ifExists false yields DROP TABLE 'v_keep', which SQLite rejects with an
		// error when the table is absent.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor row, so the key is the first
		// of them.
		return cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public KeepVideo readEntity(Cursor cursor, int offset) {
		// NULL columns become defaults: "" for text, 0 for integers and longs, 0.0f for reals, and
		// false for booleans. Because bindValues leaves null strings unbound (NULL), a null string
		// field reads back as "". Booleans are true for any non-zero stored value, so both 1 and 2
		// read as true.
		KeepVideo entity = new KeepVideo( //
			cursor.getString(offset + 0), // wid
			cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // title
			cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // url
			cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // flashUrl
			cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // imgUrl
			cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // bigImgUrl
			cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // watchCount
			cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7), // createTime
			cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8), // uploadTime
			cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9), // favCount
			cursor.isNull(offset + 10) ? 0 : cursor.getLong(offset + 10), // fileSize
			cursor.isNull(offset + 11) ? 0 : cursor.getLong(offset + 11), // duration
			cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12), // tags
			cursor.isNull(offset + 13) ? 0.0f : cursor.getFloat(offset + 13), // imdbScore
			cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14), // sourceType
			cursor.isNull(offset + 15) ? 0 : cursor.getLong(offset + 15), // updateTime
			cursor.isNull(offset + 16) ? "" : cursor.getString(offset + 16), // preview
			cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17), // download_url
			cursor.isNull(offset + 18) ? "" : cursor.getString(offset + 18), // videoSize
			cursor.isNull(offset + 19) ? "" : cursor.getString(offset + 19), // ctag
			cursor.isNull(offset + 20) ? false : cursor.getShort(offset + 20) != 0, // predl
			cursor.isNull(offset + 21) ? false : cursor.getShort(offset + 21) != 0, // loop
			cursor.isNull(offset + 22) ? false : cursor.getShort(offset + 22) != 0, // slow
			cursor.isNull(offset + 23) ? 0.0f : cursor.getFloat(offset + 23), // hotness
			cursor.isNull(offset + 24) ? "" : cursor.getString(offset + 24), // playlist
			cursor.isNull(offset + 25) ? "" : cursor.getString(offset + 25), // cid
			cursor.isNull(offset + 26) ? "" : cursor.getString(offset + 26), // playUrls
			cursor.isNull(offset + 27) ? 0 : cursor.getInt(offset + 27), //downloadStatus
			cursor.isNull(offset + 28) ? 0 : cursor.getInt(offset + 28), //tryCount
			cursor.isNull(offset + 29) ? 0 : cursor.getInt(offset + 29), //scaned
			cursor.isNull(offset + 30) ? 0 : cursor.getInt(offset + 30), //keepDownload
			cursor.isNull(offset + 31) ? 0 : cursor.getLong(offset + 31), //favtime
			cursor.isNull(offset + 32) ? 0 : cursor.getLong(offset + 32), //seqEvent
			cursor.isNull(offset + 33) ? "" : cursor.getString(offset + 33), //downloadUrlStr
			cursor.isNull(offset + 34) ? false : cursor.getShort(offset + 34) != 0, //saved
			cursor.isNull(offset + 35) ? "" : cursor.getString(offset + 35), //albumId
			cursor.isNull(offset + 36) ? 0 : cursor.getInt(offset + 36) //commentCount
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, KeepVideo entity, int offset) {
		// Same column-to-field mapping as the constructor form above, but it overwrites an
		// existing instance. updateTime, playUrls and downloadUrlStr go through setters, so any
		// logic in those KeepVideo setters runs here too.
		entity.wid = cursor.getString(offset + 0); // wid
		entity.title = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1); // title
		entity.url = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2); // url
		entity.flashUrl = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3); // flashUrl
		entity.imgUrl = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4); // imgUrl
		entity.bigImgUrl = cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5); // bigImgUrl
		entity.watchCount = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6); // watchCount
		entity.createTime = cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7); // createTime
		entity.uploadTime = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8); // uploadTime
		entity.favCount = cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9); // favCount
		entity.fileSize = cursor.isNull(offset + 10) ? 0 : cursor.getLong(offset + 10); // fileSize
		entity.duration = cursor.isNull(offset + 11) ? 0 : cursor.getLong(offset + 11); // duration
		entity.tags = cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12); // tags
		entity.imdbScore = cursor.isNull(offset + 13) ? 0.0f : cursor.getFloat(offset + 13); // imdbScore
		entity.sourceType = cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14); // sourceType
		entity.setUpdateTime(cursor.isNull(offset + 15) ? 0 : cursor.getLong(offset + 15)); // updateTime
		entity.preview = cursor.isNull(offset + 16) ? "" : cursor.getString(offset + 16); // preview
		entity.download_url = cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17); // download_url
		entity.videoSize = cursor.isNull(offset + 18) ? "" : cursor.getString(offset + 18); // videoSize
		entity.ctag = cursor.isNull(offset + 19) ? "" : cursor.getString(offset + 19); // ctag
		entity.predl = cursor.isNull(offset + 20) ? false : cursor.getShort(offset + 20) != 0; // predl
		entity.loop = cursor.isNull(offset + 21) ? false : cursor.getShort(offset + 21) != 0; // loop
		entity.slow = cursor.isNull(offset + 22) ? false : cursor.getShort(offset + 22) != 0; // slow
		entity.hotness = cursor.isNull(offset + 23) ? 0.0f : cursor.getFloat(offset + 23); // hotness
		entity.playlist = cursor.isNull(offset + 24) ? "" : cursor.getString(offset + 24); // playlist
		entity.cid = cursor.isNull(offset + 25) ? "" : cursor.getString(offset + 25); // cid
		entity.setPlayUrls(cursor.isNull(offset + 26) ? "" : cursor.getString(offset + 26)); // playUrls
		entity.downloadStatus = cursor.isNull(offset + 27) ? 0 : cursor.getInt(offset + 27);//downloadStatus
		entity.tryCount = cursor.isNull(offset + 28) ? 0 : cursor.getInt(offset + 28);//tryCount
		entity.scaned = cursor.isNull(offset + 29) ? 0 : cursor.getInt(offset + 29);//scaned
		entity.keepDownload = cursor.isNull(offset + 30) ? 0 : cursor.getInt(offset + 30);//keepDownload
		entity.favtime = cursor.isNull(offset + 31) ? 0 : cursor.getLong(offset + 31);//favtime
		entity.seqEvent = cursor.isNull(offset + 32) ? 0 : cursor.getLong(offset + 32);//seqEvent
		entity.setDownloadUrlStr(cursor.isNull(offset + 33) ? "" : cursor.getString(offset + 33));//downloadUrlStr
		entity.saved = cursor.isNull(offset + 34) ? false : cursor.getShort(offset + 34) != 0;//saved
		entity.albumId = cursor.isNull(offset + 35) ? "" : cursor.getString(offset + 35);//albumId
		entity.commentCount = cursor.isNull(offset + 36) ? 0 : cursor.getInt(offset + 36);//commentCount
	}

	/** @inheritdoc */
	@Override
	public String updateKeyAfterInsert(KeepVideo entity, long rowId) {
		// The key is the entity's own wid, so the SQLite rowId is ignored and nothing is written
		// back after an insert.
		return entity.wid;
	}

	/** @inheritdoc */
	@Override
	public String getKey(KeepVideo entity) {
		// A null entity yields a null key instead of throwing.
		if (entity != null) {
			return entity.wid;
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	public boolean isEntityUpdateable() {
		// Returning true lets greenDAO issue UPDATE statements for this entity, which update and
		// saveOrUpdate below rely on.
		return true;
	}

	@Override
	public void bindValues(SQLiteStatement stmt, KeepVideo entity) {
		// Clearing first means a string slot skipped because its field is null stays NULL.
		// Otherwise it would keep the value bound for the previous entity on this reused
		// statement.
		stmt.clearBindings();
		// Bind indexes are 1-based, so each index is the Property ordinal plus one (wid ordinal 0
		// goes to index 1).
		stmt.bindString(1, entity.wid); // wid
		String title = entity.title;
		if (title != null) {
			stmt.bindString(2, title); // title
		}
 
		String url = entity.url;
		if (url != null) {
			stmt.bindString(3, url); // url
		}
 
		String flashUrl = entity.flashUrl;
		if (flashUrl != null) {
			stmt.bindString(4, flashUrl); // flashUrl
		}
 
		String imgUrl = entity.imgUrl;
		if (imgUrl != null) {
			stmt.bindString(5, imgUrl); // imgUrl
		}
 
		String bigImgUrl = entity.bigImgUrl;
		if (bigImgUrl != null) {
			stmt.bindString(6, bigImgUrl); // bigImgUrl
		}
		// Primitive numeric fields are bound on every call without a null check; int values are
		// widened to long.
		stmt.bindLong(7, (long)entity.watchCount); // watchCount
 
		String createTime = entity.createTime;
		if (createTime != null) {
			stmt.bindString(8, createTime); // createTime
		}
 
		String uploadTime = entity.uploadTime;
		if (uploadTime != null) {
			stmt.bindString(9, uploadTime); // uploadTime
		}
		stmt.bindLong(10, (long)entity.favCount); // favCount
		stmt.bindLong(11, entity.fileSize); // fileSize
		stmt.bindLong(12, entity.duration); // duration
 
		String tags = entity.tags;
		if (tags != null) {
			stmt.bindString(13, tags); // tags
		}
		// The float is widened to double for binding and read back with getFloat, which returns
		// the same float value.
		stmt.bindDouble(14, entity.imdbScore); // imdbScore
		stmt.bindLong(15, entity.sourceType); // sourceType
		stmt.bindLong(16, entity.getUpdateTime()); // updateTime
 
		String preview = entity.preview;
		if (preview != null) {
			stmt.bindString(17, preview); // preview
		}
 
		String download_url = entity.download_url;
		if (download_url != null) {
			stmt.bindString(18, download_url); // download_url
		}
 
		String videoSize = entity.videoSize;
		if (videoSize != null) {
			stmt.bindString(19, videoSize); // videoSize
		}
 
		String ctag = entity.ctag;
		if (ctag != null) {
			stmt.bindString(20, ctag); // ctag
		}
		// Booleans are written as 1 or 0, which readEntity turns back into true or false with its
		// != 0 test.
		stmt.bindLong(21, entity.predl ? 1L: 0L); // predl
		stmt.bindLong(22, entity.loop ? 1L: 0L); // loop
		stmt.bindLong(23, entity.slow ? 1L: 0L); // slow
		stmt.bindDouble(24, entity.hotness); // hotness
 
		String playlist = entity.playlist;
		if (playlist != null) {
			stmt.bindString(25, playlist); // playlist
		}
 
		String cid = entity.cid;
		if (cid != null) {
			stmt.bindString(26, cid); // cid
		}
 
		// playUrls, downloadUrlStr and updateTime are read through getters, mirroring the setters
		// used in readEntity.
		String playUrls = entity.getPlayUrls();
		if (playUrls != null) {
			stmt.bindString(27, playUrls); // playUrls
		}
		stmt.bindLong(28, entity.downloadStatus);//downloadStatus
		stmt.bindLong(29, entity.tryCount);//tryCount
		stmt.bindLong(30, entity.scaned);//scaned
		stmt.bindLong(31, entity.keepDownload);//keepDownload
		stmt.bindLong(32, entity.favtime);//favtime
		stmt.bindLong(33, entity.seqEvent);//seqEvent
 
		String downloadUrlStr = entity.getDownloadUrlStr();
		if (downloadUrlStr != null) {
			stmt.bindString(34, downloadUrlStr); // downloadUrlStr
		}
		stmt.bindLong(35, entity.saved ? 1L: 0L);//saved
 
		String albumId = entity.albumId;
		if (albumId != null) {
			stmt.bindString(36, albumId); // albumId
		}
		// Index 37 is the last slot and matches commentCount's ordinal 36; a new column must
		// extend both this method and readEntity.
		stmt.bindLong(37, entity.commentCount);//commentCount
	}

	@Override
	public void save(KeepVideo video) {
		// A null video is ignored without logging.
		if(video == null){
			return;
		}
		try {
			// The empty branch keeps cid when it is already non-empty or when topicids is empty.
			// Only an empty cid with non-empty topicids gets topicids joined with "," by
			// StringUtil.join.
			if(!TextUtils.isEmpty(video.cid) || CommonUtil.isEmpty(video.topicids)){

			}else{
				video.cid = StringUtil.join(video.topicids, ",");
			}

			// Same rule for tags: vdTags is joined with "," only when tags is empty and vdTags is
			// not.
			if(!TextUtils.isEmpty(video.tags) || CommonUtil.isEmpty(video.vdTags)){

			}else{
				video.tags = StringUtil.join(video.vdTags, ",");
			}
			// Every row written here gets hotness 1.0. getAllFilterVideos and getUnCopyKeptVideos
			// require hotness 0, so they skip these rows unless other code changes the value.
			video.hotness = 1.0F;
			// Any exception from the field preparation or from insert, such as a wid that already
			// exists, is logged by LogUtil.e and not rethrown, so callers get no failure signal.
			insert(video);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void save(List<KeepVideo> videos, boolean isMulti){
		// When CommonUtil.isEmpty reports the list empty, nothing is written.
		if(CommonUtil.isEmpty(videos)){
			return;
		}
		try {
			// The cid, tags and hotness changes are made in place on the caller's objects before
			// any write.
			for(KeepVideo video : videos){
				if(!TextUtils.isEmpty(video.cid) || CommonUtil.isEmpty(video.topicids)){

				}else{
					video.cid = StringUtil.join(video.topicids, ",");
				}

				if(!TextUtils.isEmpty(video.tags) || CommonUtil.isEmpty(video.vdTags)){

				}else{
					video.tags = StringUtil.join(video.vdTags, ",");
				}

				video.hotness = 1.0F;
				// With isMulti false, each item goes through save(KeepVideo) above. That call
				// catches its own exceptions, so one failing item is logged and the loop continues
				// with the next.
				if(!isMulti){
					save(video);
				}
			}
			if(isMulti){
				// With isMulti true, all items are inserted in a single insertInTx call after the
				// loop. An exception there reaches the outer catch and is logged once for the
				// whole batch.
				insertInTx(videos);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	@Override
	public void update(KeepVideo video) {
		try {
			// hotness is forced to 1.0 on every update as well. A row that had hotness 0 therefore
			// drops out of the hotness-0 queries once it is updated here.
			if(video != null){
				video.hotness = 1.0F;
			}
			// A null video is still passed to the base update. Any exception it throws is logged
			// and swallowed.
			super.update(video);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	@Override
	public void saveOrUpdate(KeepVideo video) {
		// Same hotness rule as update, but with no try/catch here, so exceptions from the base
		// saveOrUpdate reach the caller.
		if(video != null){
			video.hotness = 1.0F;
		}
		super.saveOrUpdate(video);
	}
	
	/**获取全部收藏的视频的列表**/
	public List<KeepVideo> getVideos(){
		try {
			// All rows, newest updateTime first. On failure it returns a new empty ArrayList,
			// which callers may modify.
			QueryBuilder<KeepVideo> qb = queryBuilder();
			//由新到旧排序
			qb.orderDesc(Properties.updateTime);
			return qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
			return new ArrayList<KeepVideo>();
		}	
	}

	/**获取下载收藏且下载状态为3的视频**/
	public List<KeepVideo> getDownloadedStatusList(){
		try {
			QueryBuilder<KeepVideo> qb = queryBuilder();
			// Multiple conditions in one where call are ANDed, so only rows with keepDownload 2
			// and downloadStatus 3 match. No order is set, and the method returns null on failure,
			// so callers must check for null.
			qb.where(Properties.keepDownload.eq(2), Properties.downloadStatus.eq(3));
			return qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	/**获取链接收藏的视频数据**/
	public List<KeepVideo> getKeptLinkVideos(){
		try {
			QueryBuilder<KeepVideo> qb = queryBuilder();
			// Only rows with keepDownload 0. On failure it returns Collections.emptyList(), which
			// is immutable, so callers adding to the result would throw
			// UnsupportedOperationException.
			qb.where(Properties.keepDownload.eq(0));
			qb.orderDesc(Properties.updateTime);
			return qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
			return Collections.emptyList();
		}
	}

	public List<KeepVideo> getAllFilterVideos(){
		try {
			QueryBuilder<KeepVideo> qb = queryBuilder();
			// Only rows with hotness 0, newest updateTime first.
			qb.where(Properties.hotness.eq(0));
			qb.orderDesc(Properties.updateTime);
			return qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
			return new ArrayList<KeepVideo>();
		}
	}

	/**收藏的且没有保存过文件视频**/
	public List<KeepVideo> getUnDownloadKeptVideos(){
		// Created outside the try, so an exception partway through the loop returns whatever was
		// collected up to that point.
		List<KeepVideo> downKVideos = new ArrayList<KeepVideo>();
		try {
			QueryBuilder<KeepVideo> qb = queryBuilder();
			// keepDownload not 0, the complement of getKeptLinkVideos' filter.
			qb.where(Properties.keepDownload.notEq(0));
			qb.orderDesc(Properties.updateTime);
			List<KeepVideo> keepVideos = qb.list();
			// An empty query result is returned as is, before the preference lookup.
			if(CommonUtil.isEmpty(keepVideos)){
				return keepVideos;
			}
			// The wid to put first is read from the current Session user's profile preferences
			// under "latest_keep_vide_wid".
			String latestMsgId = PrefsUtil.getProfileStringPrefs(Session.getInstance().getUserInfo(), "latest_keep_vide_wid", "");
			KeepVideo latestKVideo = null;
			List<KeepVideo> pinndKVideos = new ArrayList<KeepVideo>();
			for(KeepVideo kv : keepVideos){
				// Rows for which FileHelper.downloadVideo(wid) returns true are left out entirely.
				// This check runs before the latest and pinned checks, so such a row is dropped
				// even if it matches them.
				if(FileHelper.downloadVideo(kv.wid)){
					continue;
				}
				//最新的消息
				if(kv.wid.equals(latestMsgId)){
					latestKVideo = kv;
					continue;
				}
				//置顶的消息
				if(kv.downloadStatus == 1){
					pinndKVideos.add(kv);
					continue;
				}
				downKVideos.add(kv);
			}
			// Final order: the preference-matched row, then the downloadStatus 1 rows, then the
			// rest, each group in updateTime-descending order. Example: A(t=5, status 1), B(t=4,
			// matches pref), C(t=3, status 0), D(t=2, status 1) gives [B, A, D, C].
			if(!CommonUtil.isEmpty(pinndKVideos)){
				downKVideos.addAll(0, pinndKVideos);
			}
			if(latestKVideo != null){
				downKVideos.add(0, latestKVideo);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return downKVideos;
	}
	
	/**收藏且没有保存过文件视频**/
	public List<KeepVideo> getUnCopyKeptVideos(){
		try {
			QueryBuilder<KeepVideo> qb = queryBuilder();
			// Same query as getAllFilterVideos: rows with hotness 0, newest updateTime first.
			qb.where(Properties.hotness.eq(0));
			qb.orderDesc(Properties.updateTime);
			return qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
			return new ArrayList<KeepVideo>();
		}		
	}
	
	/**删除收藏且没有保存过文件的视频**/
	public void delUnCopyKeptVideos(UserInfo uInfo){
		// Candidates come from the hotness-0 query. Rows for which
		// FileHelper.downloadRealDownVideo(uInfo, wid) is false are deleted together in one
		// deleteInTx call. There is no try/catch, so a delete failure propagates to the caller.
		List<KeepVideo> keptVideos = getUnCopyKeptVideos();
		List<KeepVideo> delVideos = new ArrayList<KeepVideo>();
		for(KeepVideo video : keptVideos){
			if(!FileHelper.downloadRealDownVideo(uInfo, video.wid)){
				delVideos.add(video);
			}
		}
		deleteInTx(delVideos);
	}

	/**获取下载且未删除的视频**/
	public List<KeepVideo> getDownloadedList(){
		// Keeps the getVideos order (newest updateTime first) and drops rows for which
		// FileHelper.downloadVideo(wid) is false. An empty getVideos result is returned unchanged.
		List<KeepVideo> downVideos = getVideos();
		if(CommonUtil.isEmpty(downVideos)){
			return downVideos;
		}
		List<KeepVideo> rets = new ArrayList<KeepVideo>(downVideos.size());
		for(KeepVideo video : downVideos){
			if(FileHelper.downloadVideo(video.wid)){
				rets.add(video);
			}
		}
		return rets;
	}

	/** 根据收藏时间排序获取下载且未删除的视频**/
	public List<KeepVideo> getDownloadedListByFavorTime(){
		// Same filter as getDownloadedList(), but the order comes from getVideosByFavorTime
		// (favtime descending).
		List<KeepVideo> downVideos = getVideosByFavorTime();
		if(CommonUtil.isEmpty(downVideos)){
			return downVideos;
		}
		List<KeepVideo> rets = new ArrayList<KeepVideo>();
		for(KeepVideo video : downVideos){
			if(FileHelper.downloadVideo(video.wid)){
				rets.add(video);
			}
		}
		return rets;
	}

	public List<KeepVideo> getVideosByFavorTime(){
		try {
			QueryBuilder<KeepVideo> qb = queryBuilder();
			// No filter; newest favtime first. Rows with a NULL favtime are read as 0.
			qb.orderDesc(Properties.favtime);
			return qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
			return new ArrayList<KeepVideo>();
		}
	}

	/**获取下载且未删除的视频**/
	public List<KeepVideo> getDownloadedList(UserInfo uInfo){
		// Same as getDownloadedList() except that FileHelper.downloadRealDownVideo with the given
		// user decides which rows are kept.
		List<KeepVideo> downVideos = getVideos();
		if(CommonUtil.isEmpty(downVideos)){
			return downVideos;
		}
		List<KeepVideo> rets = new ArrayList<KeepVideo>(downVideos.size());
		for(KeepVideo video : downVideos){
			if(FileHelper.downloadRealDownVideo(uInfo, video.wid)){
				rets.add(video);
			}
		}
		return rets;
	}

	/**获取待下载的视频**/
	public List<KeepVideo> getDownloadableVideos(boolean isAll){
		// Filled inside the try, so on an exception the caller receives the rows collected so far.
		List<KeepVideo> downKVideos = new ArrayList<KeepVideo>();
		try {
			QueryBuilder<KeepVideo> qb = queryBuilder();
			// Both branches require keepDownload 2 and downloadStatus not 2. With isAll false,
			// tryCount must also be at most 3, so tryCount 3 is included and 4 is excluded.
			if(isAll){
				qb.where(Properties.keepDownload.eq(2), Properties.downloadStatus.notEq(2));
			}else{
				qb.where(Properties.keepDownload.eq(2), Properties.tryCount.le(3), Properties.downloadStatus.notEq(2));
			}
			qb.orderDesc(Properties.updateTime);
			List<KeepVideo> keepVideos = qb.list();
			if(CommonUtil.isEmpty(keepVideos)){
				return keepVideos;
			}
			// Same per-user preference as in getUnDownloadKeptVideos, used to put one wid first.
			String latestMsgId = PrefsUtil.getProfileStringPrefs(Session.getInstance().getUserInfo(), "latest_keep_vide_wid", "");
			KeepVideo latestKVideo = null;
			List<KeepVideo> pinndKVideos = new ArrayList<KeepVideo>();
			for(KeepVideo kv : keepVideos){
				//已经下载
				if(FileHelper.downloadVideo(kv.wid)){
					continue;
				}
				// A downloadStatus of 3 is reset to 0 and written back through this class's
				// update, which also sets hotness to 1.0. Because the reset happens before the
				// pinned check, such a row lands in the plain group.
				if(kv.downloadStatus == 3){
					kv.downloadStatus = 0;
					update(kv);
				}
				//最新的消息
				if(kv.wid.equals(latestMsgId)){
					latestKVideo = kv;
					continue;
				}
				//置顶的消息
				if(kv.downloadStatus == 1){
					pinndKVideos.add(kv);
					continue;
				}
				downKVideos.add(kv);
			}
			if(!CommonUtil.isEmpty(pinndKVideos)){
				downKVideos.addAll(0, pinndKVideos);
			}
			if(latestKVideo != null){
				downKVideos.add(0, latestKVideo);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return downKVideos;
	}

	/**删除hotness不为0的视频**/
	public void delHideKeepVideo(){
		try {
			QueryBuilder<KeepVideo> qb = queryBuilder();
			// Removes every row whose hotness is not 0, which includes rows written through save,
			// update or saveOrUpdate here, since those set hotness to 1.0.
			qb.where(Properties.hotness.notEq("0"));
			List<KeepVideo> hidedVideos = qb.list();
			// When nothing matches, no delete is issued.
			if(CommonUtil.isEmpty(hidedVideos)){
				return;
			}
			// All matching rows are removed in one transactional batch; an exception is logged and
			// swallowed.
			deleteInTx(hidedVideos);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public List<KeepVideo> getVideosForTitleLike(String keyword, boolean isClear){
		try {
			QueryBuilder<KeepVideo> qb = queryBuilder();
			qb.orderDesc(Properties.updateTime);
			// When StringUtil.isNull(keyword) is true, no title filter is added and every row is
			// returned. Otherwise the keyword is wrapped as %keyword% for a substring LIKE match,
			// and any % or _ inside it also act as wildcards.
			if(!StringUtil.isNull(keyword)){
				qb.where(Properties.title.like("%"+keyword+"%"));
			}
			List<KeepVideo> keepVideos = qb.list();
			// With isClear false, the query result is returned without any FileHelper check.
			if(!isClear){
				return keepVideos;
			}
			List<KeepVideo> cleanKeeps = new ArrayList<KeepVideo>();
			// With isClear true, only rows for which FileHelper.downloadVideo(wid) returns true
			// are kept, in updateTime-descending order.
			for(KeepVideo video : keepVideos){
				if(FileHelper.downloadVideo(video.wid)){
					cleanKeeps.add(video);
				}
			}
			// Empties the local query list; only the filtered copy is returned.
			keepVideos.clear();
			return cleanKeeps;
		} catch (Exception e) {
			LogUtil.e(e);
			// On failure the result is immutable Collections.emptyList().
			return Collections.emptyList();
		}
	}

	public List<KeepVideo> getAfterVideos(long currTime){
		List<KeepVideo> rets = new ArrayList<KeepVideo>();
		try {
			QueryBuilder<KeepVideo> qb = queryBuilder();
			//由新到旧排序
			qb.orderDesc(Properties.updateTime);
			// The comparison is strictly greater. With currTime 100, rows at 101 and above come
			// back here, rows at 99 and below come from getBeforeVideos, and a row at exactly 100
			// comes from neither.
			qb.where(Properties.updateTime.gt(currTime));
			rets.addAll(qb.list());
		} catch (Exception e) {
			LogUtil.e(e);
		}
		// Runs even after a query failure, in which case rets is empty and nothing happens.
		for(int i = 0 ; i < rets.size(); i++){
			if(!FileHelper.downloadVideo(rets.get(i).wid)){
				// Removing by index shifts later rows left, so i is stepped back to recheck the
				// row that moved into slot i. Example: [X, Y] with both failing removes X, sets i
				// to -1, then increments to 0 and checks Y.
				rets.remove(i);
				i--;
			}
		}
		return rets;
	}

	public List<KeepVideo> getBeforeVideos(long currTime){
		List<KeepVideo> rets = new ArrayList<KeepVideo>();
		try {
			QueryBuilder<KeepVideo> qb = queryBuilder();
			//由新到旧排序
			qb.orderDesc(Properties.updateTime);
			// Strictly less than currTime, newest first; the mirror of getAfterVideos.
			qb.where(Properties.updateTime.lt(currTime));
			rets.addAll(qb.list());
		} catch (Exception e) {
			LogUtil.e(e);
		}
		// Same in-place removal as getAfterVideos: rows for which FileHelper.downloadVideo(wid) is
		// false are dropped, and i is decremented so the next row is not skipped.
		for(int i = 0 ; i < rets.size(); i++){
			if(!FileHelper.downloadVideo(rets.get(i).wid)){
				rets.remove(i);
				i--;
			}
		}
		return rets;
	}
}
