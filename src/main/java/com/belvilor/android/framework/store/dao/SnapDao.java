/*
 * Maps Snap entities to the 32-column snap table keyed by the text column qudianId, and adds list
 * queries ordered newest created first. Five things must stay in step: the Properties ordinals,
 * the CREATE TABLE column order, the 1-based indexes in bindValues, the cursor offsets in both
 * readEntity methods, and the Snap constructor's argument order. A new column therefore has to be
 * added to all of them at the same position. Booleans are stored as INTEGER 1 or 0, and NULLs read
 * back as "", 0 or false. Both save paths rebuild tag from the tags list before inserting, and
 * they log failures rather than throw them.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class SnapDao extends SimpleDao<Snap, String> {

	public static final String TABLENAME = "snap";

	public static class Properties {
		/**
		 * Each ordinal is the column's cursor offset. For example, stationUrl has ordinal 31, is
		 * read at offset + 31 and is bound at statement index 32.
		 */
		public final static Property qudianId = new Property(0, String.class, "qudianId", true, "qudianId");
		public final static Property uid = new Property(1, String.class, "uid", false, "uid");
		public final static Property title = new Property(2, String.class, "title", false, "title");
		public final static Property sourceVideo = new Property(3, String.class, "sourceVideo", false, "sourceVideo");
		public final static Property upvoteNum = new Property(4, int.class, "upvoteNum", false, "upvoteNum");
		public final static Property favNum = new Property(5, int.class, "favNum", false, "favNum");
		public final static Property watchNum = new Property(6, int.class, "watchNum", false, "watchNum");
		public final static Property imgUrl = new Property(7, String.class, "imgUrl", false, "imgUrl");
		public final static Property videoSize = new Property(8, String.class, "videoSize", false, "videoSize");
		public final static Property duration = new Property(9, long.class, "duration", false, "duration");
		public final static Property startTime = new Property(10, long.class, "startTime", false, "startTime");
		public final static Property endTime = new Property(11, long.class, "endTime", false, "endTime");
		public final static Property created = new Property(12, long.class, "created", false, "created");
		public final static Property width = new Property(13, int.class, "width", false, "width");
		public final static Property height = new Property(14, int.class, "height", false, "height");
		public final static Property cid = new Property(15, String.class, "cid", false, "cid");
		/**
		 * fav, isUpvoted, isAllowReCr and isOpen are booleans kept in INTEGER columns as 1 or 0.
		 */
		public final static Property fav = new Property(16, boolean.class, "fav", false, "fav");
		public final static Property sequenceId = new Property(17, long.class, "sequenceId", false, "sequenceId");
		public final static Property commentCount = new Property(18, int.class, "commentCount", false, "commentCount");
		public final static Property tag = new Property(19, String.class, "tag", false, "tag");
		public final static Property isUpvoted = new Property(20, boolean.class, "isUpvoted", false, "isUpvoted");
		public final static Property localPath = new Property(21, String.class, "localPath", false, "localPath");
		public final static Property isAllowReCr = new Property(22, boolean.class, "isAllowReCr", false, "isAllowReCr");
		public final static Property isOpen = new Property(23, boolean.class, "isOpen", false, "isOpen");
		public final static Property sourceType = new Property(24, String.class, "sourceType", false, "sourceType");
		public final static Property musicId = new Property(25, String.class, "musicId", false, "musicId");
		public final static Property ctag = new Property(26, String.class, "ctag", false, "ctag");
		public final static Property jointContent = new Property(27, String.class, "jointContent", false, "jointContent");
		public final static Property characters = new Property(28, String.class, "characters", false, "characters");
		public final static Property expressIds = new Property(29, String.class, "expressIds", false, "expressIds");
		public final static Property arIds = new Property(30, String.class, "arIds", false, "arIds");
		public final static Property stationUrl = new Property(31, String.class, "stationUrl", false, "stationUrl");
	};

	public SnapDao(DaoConfig config) {
		super(config);
	}

	public SnapDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * With ifNotExists true, an existing snap table is kept as it is, even if its columns differ
	 * from this list.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Only qudianId is NOT NULL. Every other column may hold NULL, which readEntity turns into
		// a default.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "'" + //
				" ('qudianId' TEXT PRIMARY KEY NOT NULL ," + // 0: qudianId
				"'uid' TEXT," + // 1: uid
				"'title' TEXT," + // 2: title
				"'sourceVideo' TEXT," + // 3: sourceVideo
				"'upvoteNum' INTEGER," + // 4: upvoteNum
				"'favNum' INTEGER," + // 5: favNum
				"'watchNum' INTEGER," + // 6: watchNum
				"'imgUrl' TEXT," + // 7: imgUrl
				"'videoSize' TEXT," + // 8: videoSize
				"'duration' INTEGER," + // 9: duration
				"'startTime' INTEGER," + // 10: startTime
				"'endTime' INTEGER," + // 11: endTime
				"'created' INTEGER," + // 12: created
				"'width' INTEGER," + // 13: width
				"'height' INTEGER," + // 14: height
				"'cid' TEXT," + // 15: cid
				"'fav' INTEGER," + // 16: fav
				"'sequenceId' INTEGER," + // 17: sequenceId
				"'commentCount' INTEGER," + // 18: commentCount
				"'tag' TEXT," + // 19: tag
				"'isUpvoted' INTEGER," + // 20: isUpvoted
				"'localPath' TEXT," + // 21: localPath
				"'isAllowReCr' INTEGER," + // 22: isAllowReCr
				"'isOpen' INTEGER," + // 23: isOpen
				"'sourceType' TEXT," + // 24: sourceType
				"'musicId' TEXT," + // 25: musicId
				"'ctag' TEXT," + // 26: ctag
				"'jointContent' TEXT," + // 27: jointContent
				"'characters' TEXT," + // 28: characters
				"'expressIds' TEXT," + // 29: expressIds
				"'arIds' TEXT," + // 30: arIds
				"'stationUrl' TEXT);"); // 31: stationUrl
	}

	/**
	 * Dropping the table removes every saved snap with it.
	 */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	public void bindValues(SQLiteStatement stmt, Snap entity) {
		// Clearing the bindings first makes each null string below leave its slot NULL, instead of
		// a value left from the last entity bound to the same statement.
		stmt.clearBindings();

		String qudianId = entity.qudianId;
		if (qudianId != null) {
			// A null qudianId leaves index 1 NULL, and the NOT NULL primary key then makes the
			// insert fail.
			stmt.bindString(1, qudianId);
		}

		String uid = entity.uid;
		if (uid != null) {
			stmt.bindString(2, uid);
		}

		String title = entity.title;
		if (title != null) {
			stmt.bindString(3, title);
		}

		String sourceVideo = entity.sourceVideo;
		if (sourceVideo != null) {
			stmt.bindString(4, sourceVideo);
		}
		// The int fields are widened to long, since SQLiteStatement binds integers only through
		// bindLong.
		stmt.bindLong(5, entity.upvoteNum);
		stmt.bindLong(6, entity.favNum);
		stmt.bindLong(7, entity.watchNum);

		String imgUrl = entity.imgUrl;
		if (imgUrl != null) {
			stmt.bindString(8, imgUrl);
		}

		String videoSize = entity.videoSize;
		if (videoSize != null) {
			stmt.bindString(9, videoSize);
		}
		stmt.bindLong(10, entity.duration);
		stmt.bindLong(11, entity.startTime);
		stmt.bindLong(12, entity.endTime);
		stmt.bindLong(13, entity.created);
		stmt.bindLong(14, entity.width);
		stmt.bindLong(15, entity.height);

		String cid = entity.cid;
		if (cid != null) {
			stmt.bindString(16, cid);
		}
		// true is stored as 1 and false as 0, matching the getShort(...) != 0 test in readEntity.
		stmt.bindLong(17, entity.fav ? 1L : 0L);
		stmt.bindLong(18, entity.sequenceId);
		stmt.bindLong(19, entity.commentCount);

		String tag = entity.tag;
		if (tag != null) {
			stmt.bindString(20, tag);
		}
		stmt.bindLong(21, entity.isUpvoted ? 1L : 0L);

		String localPath = entity.localPath;
		if (localPath != null) {
			stmt.bindString(22, localPath);
		}
		stmt.bindLong(23, entity.isAllowReCr ? 1L : 0L);
		stmt.bindLong(24, entity.isOpen ? 1L : 0L);

		String sourceType = entity.sourceType;
		if (sourceType != null) {
			stmt.bindString(25, sourceType);
		}

		String musicId = entity.musicId;
		if (musicId != null) {
			stmt.bindString(26, musicId);
		}

		String ctag = entity.ctag;
		if(ctag != null){
			stmt.bindString(27, ctag);
		}

		String jointContent = entity.jointContent;
		if (jointContent != null) {
			stmt.bindString(28, jointContent);
		}

		String characters = entity.characters;
		if (characters != null) {
			stmt.bindString(29, characters);
		}

		String expressIds = entity.expressIds;
		if (expressIds != null) {
			stmt.bindString(30, expressIds);
		}

		String arIds = entity.arIds;
		if (arIds != null) {
			stmt.bindString(31, arIds);
		}
		
		// Index 32 is the last slot, matching the 32 columns in createTable.
		String stationUrl = entity.stationUrl;
		if (stationUrl != null) {
			stmt.bindString(32, stationUrl);
		}
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		// Offset + 0 is the qudianId column. NULL gives a null key here, while readEntity would
		// give "".
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}    

	@Override
	public Snap readEntity(Cursor cursor, int offset) {
		// Arguments go to the Snap constructor in column order, so its parameters must match
		// offsets 0 to 31. NULL text becomes "", NULL numbers 0 and NULL booleans false, so a
		// string saved as null reads back as "".
		Snap entity = new Snap( //
				cursor.isNull(offset + 0)?"":cursor.getString(offset + 0), // qudianId
				cursor.isNull(offset + 1)?"":cursor.getString(offset + 1), // uid
				cursor.isNull(offset + 2)?"":cursor.getString(offset + 2), // title
				cursor.isNull(offset + 3)?"":cursor.getString(offset + 3), // sourceVideo
				cursor.isNull(offset + 4)?0:cursor.getInt(offset + 4), // upvoteNum
				cursor.isNull(offset + 5)?0:cursor.getInt(offset + 5), // favNum
				cursor.isNull(offset + 6)?0:cursor.getInt(offset + 6), // watchNum
				cursor.isNull(offset + 7)?"":cursor.getString(offset + 7), // imgUrl
				cursor.isNull(offset + 8)?"":cursor.getString(offset + 8), // videoSize
				cursor.isNull(offset + 9)?0:cursor.getLong(offset + 9), // duration
				cursor.isNull(offset + 10)?0:cursor.getLong(offset + 10), // startTime
				cursor.isNull(offset + 11)?0:cursor.getLong(offset + 11), // endTime
				cursor.isNull(offset + 12)?0:cursor.getLong(offset + 12), // created
				cursor.isNull(offset + 13)?0:cursor.getInt(offset + 13), // width
				cursor.isNull(offset + 14)?0:cursor.getInt(offset + 14), // height
				cursor.isNull(offset + 15)?"":cursor.getString(offset + 15), // cid
				!cursor.isNull(offset + 16) && cursor.getShort(offset + 16) != 0, // fav
				cursor.isNull(offset + 17)?0:cursor.getLong(offset + 17), // sequenceId
				cursor.isNull(offset + 18)?0:cursor.getInt(offset + 18), // commentCount
				cursor.isNull(offset + 19)?"":cursor.getString(offset + 19), // tag
				!cursor.isNull(offset + 20) && cursor.getShort(offset + 20) != 0, // isUpvoted
				cursor.isNull(offset + 21)?"":cursor.getString(offset + 21), // localPath
				!cursor.isNull(offset + 22) && cursor.getShort(offset + 22) != 0, // isAllowReCr
				!cursor.isNull(offset + 23) && cursor.getShort(offset + 23) != 0, // isOpen
				cursor.isNull(offset + 24)?"":cursor.getString(offset + 24), // sourceType
				cursor.isNull(offset + 25)?"":cursor.getString(offset + 25), // musicId
				cursor.isNull(offset + 26)?"":cursor.getString(offset + 26),  // ctag
				cursor.isNull(offset + 27)?"":cursor.getString(offset + 27), // jointContent
				cursor.isNull(offset + 28)?"":cursor.getString(offset + 28), // characters
				cursor.isNull(offset + 29)?"":cursor.getString(offset + 29), // expressIds
				cursor.isNull(offset + 30)?"":cursor.getString(offset + 30), // arIds
				cursor.isNull(offset + 31)?"":cursor.getString(offset + 31) // stationUrl
				);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Snap entity, int offset) {
		// Same mapping as the constructor form, written into an existing instance, so the two must
		// change together.
		entity.qudianId = cursor.isNull(offset + 0)?"":cursor.getString(offset + 0);
		entity.uid = cursor.isNull(offset + 1)?"":cursor.getString(offset + 1);
		entity.title = cursor.isNull(offset + 2)?"":cursor.getString(offset + 2);
		entity.sourceVideo = cursor.isNull(offset + 3)?"":cursor.getString(offset + 3);
		entity.upvoteNum = cursor.isNull(offset + 4)?0:cursor.getInt(offset + 4);
		entity.favNum = cursor.isNull(offset + 5)?0:cursor.getInt(offset + 5);
		entity.watchNum = cursor.isNull(offset + 6)?0:cursor.getInt(offset + 6);
		entity.imgUrl = cursor.isNull(offset + 7)?"":cursor.getString(offset + 7);
		entity.videoSize = cursor.isNull(offset + 8)?"":cursor.getString(offset + 8);
		entity.duration = cursor.isNull(offset + 9)?0:cursor.getLong(offset + 9);
		entity.startTime = cursor.isNull(offset + 10)?0:cursor.getLong(offset + 10);
		entity.endTime = cursor.isNull(offset + 11)?0:cursor.getLong(offset + 11);
		entity.created = cursor.isNull(offset + 12)?0:cursor.getLong(offset + 12);
		entity.width = cursor.isNull(offset + 13)?0:cursor.getInt(offset + 13);
		entity.height = cursor.isNull(offset + 14)?0:cursor.getInt(offset + 14);
		entity.cid = cursor.isNull(offset + 15)?"":cursor.getString(offset + 15);
		// A stored 0 or NULL gives false, and any other value gives true.
		entity.fav = !cursor.isNull(offset + 16) && cursor.getShort(offset + 16) != 0;
		entity.sequenceId = cursor.isNull(offset + 17)?0:cursor.getLong(offset + 17);
		entity.commentCount = cursor.isNull(offset + 18)?0:cursor.getInt(offset + 18);
		entity.tag = cursor.isNull(offset + 19)?"":cursor.getString(offset + 19);
		entity.isUpvoted = !cursor.isNull(offset + 20) && cursor.getShort(offset + 20) != 0;
		entity.localPath = cursor.isNull(offset + 21)?"":cursor.getString(offset + 21);
		entity.isAllowReCr = !cursor.isNull(offset + 22) && cursor.getShort(offset + 22) != 0;
		entity.isOpen = !cursor.isNull(offset + 23) && cursor.getShort(offset + 23) != 0;
		entity.sourceType = cursor.isNull(offset + 24) ? "" : cursor.getString(offset + 24);
		entity.musicId = cursor.isNull(offset + 25) ? "" : cursor.getString(offset + 25);
		entity.ctag = cursor.isNull(offset + 26) ? "" : cursor.getString(offset + 26);
		entity.jointContent = cursor.isNull(offset + 27) ? "" : cursor.getString(offset + 27);
		entity.characters = cursor.isNull(offset + 28) ? "" : cursor.getString(offset + 28);
		entity.expressIds = cursor.isNull(offset + 29) ? "" : cursor.getString(offset + 29);
		entity.arIds = cursor.isNull(offset + 30) ? "" : cursor.getString(offset + 30);
		entity.stationUrl = cursor.isNull(offset + 31) ? "" : cursor.getString(offset + 31);
	}

	@Override
	public void save(Snap entity) {
		try {
			// tag is replaced only when StringUtil.isNotNull accepts the current tag and tags is
			// not empty; the tags are then joined with "," into tag. A null entity throws at
			// entity.tag, and that is only logged.
			if(StringUtil.isNotNull(entity.tag) && !CommonUtil.isEmpty(entity.tags)){
				entity.tag = StringUtil.join(entity.tags, ",");
			}
			// super.save inserts and swallows its own errors, so a duplicate qudianId is neither
			// saved nor logged. This override is also what saveOrUpdate and SimpleDao's per-row
			// list save reach.
			super.save(entity);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * This overloads rather than overrides SimpleDao.save(List, boolean), and it always inserts in
	 * one transaction.
	 */
	public void save(List<Snap> data) {
		try {
			// Tag rebuilding happens here because insertInTx does not go through save(Snap). The
			// caller's Snap objects are changed in place, and a null list throws in this loop and
			// is only logged.
			for(Snap snap : data){
				if(StringUtil.isNotNull(snap.tag) && !CommonUtil.isEmpty(snap.tags)){
					snap.tag = StringUtil.join(snap.tags, ",");
				}
			}
			// If any insert fails, for example on a qudianId already stored, none of the list is
			// kept and the error is logged.
			insertInTx(data);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	@Override
	public String updateKeyAfterInsert(Snap entity, long rowId) {
		// The key is qudianId itself, so the SQLite row id is not used.
		return entity.qudianId;
	}

	@Override
	public String getKey(Snap entity) {
		// A null entity yields a null key instead of throwing.
		if(entity != null) {
			return entity.qudianId;
		} else {
			return null;
		}
	}

	@Override
	public boolean isEntityUpdateable() {
		return true;
	}

	public List<Snap> getAllSnap(){
		try {
			QueryBuilder<Snap> builder = queryBuilder();
			// The newest snaps by created come first. On failure a new, empty list is returned
			// that callers may add to.
			builder.orderDesc(Properties.created);
			return builder.list();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return new ArrayList<Snap>();
	}
	
	public List<Snap> getAllSnapByUser(String uid){
		try {
			QueryBuilder<Snap> builder = queryBuilder();
			// Only snaps whose uid column equals uid are returned, newest created first, with the
			// same empty-list fallback as getAllSnap.
			builder.where(Properties.uid.eq(uid));
			builder.orderDesc(Properties.created);
			return builder.list();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return new ArrayList<Snap>();
	}
	
}
