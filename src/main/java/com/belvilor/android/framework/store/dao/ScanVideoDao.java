/*
 * Stores ScanVideo records in the SQLite table s_video through greenDAO and reads them back. The
 * Properties ordinals, the column order in createTable, the bind indexes in bindValues (ordinal
 * plus one) and the cursor positions in readEntity (offset plus ordinal) must all stay in step. If
 * one column is added or moved, all four places have to change together. Before an insert, save
 * fills the comma-joined cid and tags text from the topicids and vdTags lists. The query helpers
 * page rows by updateTime or fetch them by wid. Each read turns a NULL column into an empty
 * string, 0 or false.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScanVideoDao extends SimpleDao<ScanVideo, String> {

	/**
	 * Column metadata for greenDAO queries. The first argument is the column ordinal and the
	 * fourth marks wid as the primary key. The last argument is the column name used in generated
	 * SQL, so it must match the name in createTable.
	 */
	public static class Properties {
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
		public final static Property downloadUrlStr = new Property(27, String.class, "downloadUrlStr", false, "downloadUrlStr");
		public final static Property saved = new Property(28, boolean.class, "saved", false, "saved");
		public final static Property albumId = new Property(29, String.class, "albumId", false, "albumId");
		public final static Property commentCount = new Property(30, int.class, "commentCount", false, "commentCount");
	}

	@Override
	public void save(ScanVideo video) {
		// A null video is ignored rather than inserted.
		if (video == null) {
			return;
		}
		try {
			// cid is only derived when it is empty, so a value the caller set stays. For example,
			// topicids {"3","7"} gives cid "3,7".
			if (TextUtils.isEmpty(video.cid) && !CommonUtil.isEmpty(video.topicids)) {
				video.cid = StringUtil.join(video.topicids, ",");
			}
			// Same rule as cid: tags is built from vdTags only when tags is empty, e.g. {"a","b"}
			// gives "a,b".
			if (TextUtils.isEmpty(video.tags) && !CommonUtil.isEmpty(video.vdTags)) {
				video.tags = StringUtil.join(video.vdTags, ",");
			}
			// A plain insert, not a replace, so a row whose wid already exists is rejected. The
			// catch below swallows that exception, and the stored row is kept unchanged.
			insert(video);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns quietly on a null or empty list. An exception in the first loop stops the whole
	 * batch before any row is inserted.
	 */
	public void save(List<ScanVideo> videos) {
		if (CommonUtil.isEmpty(videos)) {
			return;
		}
		try {
			// Fills cid and tags for every item first. When each item then reaches
			// save(ScanVideo), those fields are already set, so the join is not done again.
			for (Video video : videos) {
				if (TextUtils.isEmpty(video.cid) && !CommonUtil.isEmpty(video.topicids)) {
					video.cid = StringUtil.join(video.topicids, ",");
				}
				if (TextUtils.isEmpty(video.tags) && !CommonUtil.isEmpty(video.vdTags)) {
					video.tags = StringUtil.join(video.vdTags, ",");
				}
			}
			// Each row is inserted on its own, so a duplicate wid is dropped without discarding the
			// rest of the batch.
			for (ScanVideo video : videos) {
				save(video);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Newest updateTime first; page is a page index from 0, so page 2 with psize 10 skips 20 rows.
	 */
	public List<ScanVideo> getForLimit(int page, int psize) {
		try {
			// Orders by the INTEGER updateTime column, so the sort is numeric.
			QueryBuilder<ScanVideo> qb = queryBuilder();
			qb.orderDesc(Properties.updateTime);
			qb.limit(psize);
			// Example: page 0 with psize 10 returns the 10 newest rows; page 1 returns rows 11 to
			// 20.
			qb.offset(page * psize);
			return qb.list();
		} catch (Exception e) {
		}
		// On any exception the caller gets null, not an empty list, so callers must check for
		// null.
		return null;
	}

	/**
	 * Looks up each wid by primary key, one query per wid. The result follows the order of the
	 * input list, not any column order. Null or empty input gives an empty list.
	 */
	public ArrayList<ScanVideo> getPlVideos(List<String> wids) {
		ArrayList<ScanVideo> videos = new ArrayList<ScanVideo>();
		if (CommonUtil.isEmpty(wids)) {
			return videos;
		}
		try {
			for (String wid : wids) {
				// An exception stops the loop, and only the videos loaded so far are returned.
				videos.add(load(wid));
			}
		} catch (Exception e) {
		}
		return videos;
	}

	public List<ScanVideo> getUnCopyScanVideos(String selection) {
		try {
			// Builds a query with no where clause, so every row of s_video comes back, newest
			// updateTime first. The selection argument is not read.
			QueryBuilder<ScanVideo> qb = queryBuilder();
			qb.orderDesc(Properties.updateTime);
			return qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		// An empty list, not null, is returned on failure, after the exception is logged.
		return new ArrayList<ScanVideo>();
	}

	public List<ScanVideo> getAllInValue(List<String> keys) {
		try {
			QueryBuilder<ScanVideo> qb = queryBuilder();
			// Matches rows whose wid is in keys. Keys with no row simply add nothing to the
			// result.
			qb.where(Properties.wid.in(keys));
			// createTime is a TEXT column, so this is string order, not numeric order. For
			// example, "10" sorts before "9".
			qb.orderAsc(Properties.createTime);
			return qb.list();
		} catch (Exception e) {
		}
		// Failures return an empty list without logging.
		return new ArrayList<ScanVideo>();
	}

	public ScanVideoDao(DaoConfig config) {
		super(config);
	}

	public ScanVideoDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * Table name shared by createTable and dropTable.
	 */
	public static final String TABLENAME = "s_video";

	/**
	 * With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so running it on an
	 * existing table does nothing instead of failing. Booleans are stored in INTEGER columns as 1
	 * or 0.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'s_video' (" +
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
				"'duration' INTEGER," + // 11: duration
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
				"'downloadUrlStr' TEXT," + // 27: downloadUrlStr
				"'saved' INTEGER," + // 28: saved
				"'albumId' TEXT," + // 29: albumId
				"'commentCount' INTEGER);"); // 30: commentCount
	}

	/**
	 * With ifExists false, dropping a table that is not there throws an SQL error.
	 */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'s_video'";
		db.execSQL(sql);
	}

	@Override
	public void bindValues(SQLiteStatement stmt, ScanVideo entity) {
		// Clears the values left by the previous entity bound to this reused statement. Without
		// it, a null field that is skipped below would keep the old row's value instead of
		// becoming SQL NULL.
		stmt.clearBindings();
		// wid fills the TEXT PRIMARY KEY NOT NULL column and is bound without a null check, so
		// callers must set it.
		stmt.bindString(1, entity.wid);

		String title = entity.title;
		if (title != null) {
			stmt.bindString(2, title);
		}

		String url = entity.url;
		if (url != null) {
			stmt.bindString(3, url);
		}

		String flashUrl = entity.flashUrl;
		if (flashUrl != null) {
			stmt.bindString(4, flashUrl);
		}

		String imgUrl = entity.imgUrl;
		if (imgUrl != null) {
			stmt.bindString(5, imgUrl);
		}

		String bigImgUrl = entity.bigImgUrl;
		if (bigImgUrl != null) {
			stmt.bindString(6, bigImgUrl);
		}

		// Numeric and boolean columns are always bound, so this method never writes NULL into
		// them. Only the string columns can stay NULL.
		stmt.bindLong(7, entity.watchCount);

		String createTime = entity.createTime;
		if (createTime != null) {
			stmt.bindString(8, createTime);
		}

		String uploadTime = entity.uploadTime;
		if (uploadTime != null) {
			stmt.bindString(9, uploadTime);
		}

		stmt.bindLong(10, entity.favCount);

		stmt.bindLong(11, entity.fileSize);

		stmt.bindLong(12, entity.duration);

		String tags = entity.tags;
		if (tags != null) {
			stmt.bindString(13, tags);
		}

		// Float scores go through bindDouble into the REAL column and come back with getFloat.
		stmt.bindDouble(14, entity.imdbScore);
		stmt.bindLong(15, entity.sourceType);
		// updateTime is read through its getter here, and readEntity writes it back through
		// setUpdateTime.
		stmt.bindLong(16, entity.getUpdateTime());

		String preview = entity.preview;
		if (preview != null) {
			stmt.bindString(17, preview);
		}

		String download_url = entity.download_url;
		if (download_url != null) {
			stmt.bindString(18, download_url);
		}

		String videoSize = entity.videoSize;
		if (videoSize != null) {
			stmt.bindString(19, videoSize);
		}

		String ctag = entity.ctag;
		if (ctag != null) {
			stmt.bindString(20, ctag);
		}

		// Booleans become 1 or 0. readEntity turns any nonzero value back into true.
		stmt.bindLong(21, entity.predl ? 1L : 0L);
		stmt.bindLong(22, entity.loop ? 1L : 0L);
		stmt.bindLong(23, entity.slow ? 1L : 0L);
		stmt.bindDouble(24, entity.hotness);

		String playlist = entity.playlist;
		if (playlist != null) {
			stmt.bindString(25, playlist);
		}

		String cid = entity.cid;
		if (cid != null) {
			stmt.bindString(26, cid);
		}

		// playUrls and downloadUrlStr go through getters and setters rather than direct field
		// access, unlike the other string columns.
		String playUrls = entity.getPlayUrls();
		if (playUrls != null) {
			stmt.bindString(27, playUrls);
		}

		String downloadUrlStr = entity.getDownloadUrlStr();
		if (downloadUrlStr != null) {
			stmt.bindString(28, downloadUrlStr);
		}

		stmt.bindLong(29, entity.saved ? 1L : 0L);

		String albumId = entity.albumId;
		if (albumId != null) {
			stmt.bindString(30, albumId);
		}
		// Index 31 is the last column, commentCount (ordinal 30).
		stmt.bindLong(31, entity.commentCount);
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		// The key is column 0, wid.
		return cursor.getString(offset + 0);
	}

	@Override
	public ScanVideo readEntity(Cursor cursor, int offset) {
		// offset is the cursor column where this entity's columns start, so ordinal i is read at
		// offset + i. Any NULL becomes "" for text, 0 for numbers and false for booleans, so a
		// loaded entity never has a null string except possibly wid.
		ScanVideo entity = new ScanVideo(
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
				cursor.isNull(offset + 13) ? 0 : cursor.getFloat(offset + 13), // imdbScore
				cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14), // sourceType
				cursor.isNull(offset + 15) ? 0 : cursor.getLong(offset + 15), // updateTime
				cursor.isNull(offset + 16) ? "" : cursor.getString(offset + 16), // preview
				cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17), // download_url
				cursor.isNull(offset + 18) ? "" : cursor.getString(offset + 18), // videoSize
				cursor.isNull(offset + 19) ? "" : cursor.getString(offset + 19), // ctag
				cursor.isNull(offset + 20) ? false : cursor.getShort(offset + 20) != 0, // predl
				cursor.isNull(offset + 21) ? false : cursor.getShort(offset + 21) != 0, // loop
				cursor.isNull(offset + 22) ? false : cursor.getShort(offset + 22) != 0, // slow
				cursor.isNull(offset + 23) ? 0 : cursor.getFloat(offset + 23), // hotness
				cursor.isNull(offset + 24) ? "" : cursor.getString(offset + 24), // playlist
				cursor.isNull(offset + 25) ? "" : cursor.getString(offset + 25), // cid
				cursor.isNull(offset + 26) ? "" : cursor.getString(offset + 26), // playUrls
				cursor.isNull(offset + 27) ? "" : cursor.getString(offset + 27), // downloadUrlStr
				cursor.isNull(offset + 28) ? false : cursor.getShort(offset + 28) != 0, // saved
				cursor.isNull(offset + 29) ? "" : cursor.getString(offset + 29), // albumId
				cursor.isNull(offset + 30) ? 0 : cursor.getInt(offset + 30) // commentCount
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, ScanVideo entity, int offset) {
		// Refills an existing entity in place with the same NULL defaults as the constructor path
		// above. Keep the two methods in step.
		entity.wid = cursor.getString(offset + 0);
		entity.title = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
		entity.url = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
		entity.flashUrl = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
		entity.imgUrl = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4);
		entity.bigImgUrl = cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5);
		entity.watchCount = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
		entity.createTime = cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7);
		entity.uploadTime = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8);
		entity.favCount = cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9);
		entity.fileSize = cursor.isNull(offset + 10) ? 0 : cursor.getLong(offset + 10);
		entity.duration = cursor.isNull(offset + 11) ? 0 : cursor.getLong(offset + 11);
		entity.tags = cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12);
		entity.imdbScore = cursor.isNull(offset + 13) ? 0 : cursor.getFloat(offset + 13);
		entity.sourceType = cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14);
		entity.setUpdateTime(cursor.isNull(offset + 15) ? 0 : cursor.getLong(offset + 15));
		entity.preview = cursor.isNull(offset + 16) ? "" : cursor.getString(offset + 16);
		entity.download_url = cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17);
		entity.videoSize = cursor.isNull(offset + 18) ? "" : cursor.getString(offset + 18);
		entity.ctag = cursor.isNull(offset + 19) ? "" : cursor.getString(offset + 19);
		entity.predl = cursor.isNull(offset + 20) ? false : cursor.getShort(offset + 20) != 0;
		entity.loop = cursor.isNull(offset + 21) ? false : cursor.getShort(offset + 21) != 0;
		entity.slow = cursor.isNull(offset + 22) ? false : cursor.getShort(offset + 22) != 0;
		entity.hotness = cursor.isNull(offset + 23) ? 0 : cursor.getFloat(offset + 23);
		entity.playlist = cursor.isNull(offset + 24) ? "" : cursor.getString(offset + 24);
		entity.cid = cursor.isNull(offset + 25) ? "" : cursor.getString(offset + 25);
		entity.setPlayUrls(cursor.isNull(offset + 26) ? "" : cursor.getString(offset + 26));
		entity.setDownloadUrlStr(cursor.isNull(offset + 27) ? "" : cursor.getString(offset + 27));
		entity.saved = cursor.isNull(offset + 28) ? false : cursor.getShort(offset + 28) != 0;
		entity.albumId = cursor.isNull(offset + 29) ? "" : cursor.getString(offset + 29);
		entity.commentCount = cursor.isNull(offset + 30) ? 0 : cursor.getInt(offset + 30);
	}

	@Override
	public String updateKeyAfterInsert(ScanVideo entity, long rowId) {
		// The key is the text wid, so the SQLite rowId from the insert is not used.
		return entity.wid;
	}

	@Override
	public String getKey(ScanVideo entity) {
		// A null entity yields a null key instead of throwing.
		return entity != null ? entity.wid : null;
	}

	@Override
	public boolean isEntityUpdateable() {
		return true;
	}
}
