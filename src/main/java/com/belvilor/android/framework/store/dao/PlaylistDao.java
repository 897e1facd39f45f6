/*
 * Maps PlayList objects to rows of the SQLite table playlist through greenDAO, keyed by a text id
 * that the caller supplies. createTable and dropTable manage the schema. bindValues writes an
 * entity's eighteen fields into a statement by position, and the two readEntity methods rebuild an
 * entity from a cursor in the same column order, so the Properties ordinals, the CREATE TABLE
 * column list, the bind indexes and the cursor offsets must all stay aligned. On top of these
 * hooks, getSimplePlayLists lists rows newest first, liked checks whether a row with a given id
 * exists, and saveOrUpdate fills cid and orderby defaults before an insert-or-replace.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "playlist".
 */
public class PlaylistDao extends SimpleDao<PlayList, String> {

    /**
     * Table name; createTable and dropTable also spell it out literally, so a rename must change
     * all three.
     */
    public static final String TABLENAME = "playlist";

    /**
     * Properties of entity PlayList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position: it is the cursor offset read in readEntity and
         * one less than the 1-based bind index in bindValues. Only id is marked as the primary
         * key.
         */
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property name = new Property(1, String.class, "name", false, "name");
        public final static Property image = new Property(2, String.class, "image", false, "image");
        public final static Property total = new Property(3, Integer.class, "total", false, "total");
        /**
         * update is an SQL keyword; createTable quotes every column name so it can still serve as
         * one.
         */
        public final static Property update = new Property(4, Long.class, "update", false, "update");
        public final static Property update_count = new Property(5, Long.class, "update_count", false, "update_count");
        public final static Property favCount = new Property(6, Integer.class, "favCount", false, "favCount");
        public final static Property watchCount = new Property(7, Long.class, "watchCount", false, "watchCount");
        public final static Property createTime = new Property(8, Long.class, "createTime", false, "createTime");
        public final static Property lastVideoWid = new Property(9, String.class, "lastVideoWid", false, "lastVideoWid");
        public final static Property wids = new Property(10, String.class, "wids", false, "wids");
        public final static Property favtime = new Property(11, Long.class, "favtime", false, "favtime");
        public final static Property cid = new Property(12, String.class, "cid", false, "cid");
        public final static Property status = new Property(13, Integer.class, "status", false, "status");
        public final static Property orderby = new Property(14, String.class, "orderby", false, "orderby");
        public final static Property type = new Property(15, Integer.class, "type", false, "type");
        public final static Property ctag = new Property(16, String.class, "ctag", false, "ctag");
        /**
         * Declared boolean but kept in an INTEGER column, written as 1 or 0 by bindValues.
         */
        public final static Property liked = new Property(17, boolean.class, "liked", false, "liked");
    }

    public PlaylistDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This form passes the DaoSession on to SimpleDao; the single-argument form gives none.
     */
    public PlaylistDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'playlist' (...),
        // so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The order of this column list sets the cursor positions readEntity depends on; adding a
        // column means updating Properties, bindValues and both readEntity methods in the same
        // order.
        db.execSQL("CREATE TABLE " + constraint + "'playlist' (" + //
                "'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'name' TEXT," + // 1: name
                "'image' TEXT," + // 2: image
                "'total' INTEGER," + // 3: total
                "'update' INTEGER," + // 4: update
                "'update_count' INTEGER," + // 5: update_count
                "'favCount' INTEGER," + // 6: favCount
                "'watchCount' INTEGER," + // 7: watchCount
                "'createTime' INTEGER," + // 8: createTime
                "'lastVideoWid' TEXT," + // 9: lastVideoWid
                "'wids' TEXT," + // 10: wids
                "'favtime' INTEGER," + // 11: favtime
                "'cid' TEXT," + // 12: cid
                "'status' INTEGER," + // 13: status
                "'orderby' TEXT," + // 14: orderby
                "'type' INTEGER," + // 15: type
                "'ctag' TEXT," + // 16: ctag
                "'liked' INTEGER);"); // 17: liked
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'playlist'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public void bindValues(SQLiteStatement stmt, PlayList entity) {
        // The insert statement can be reused, and a null string field is skipped below; without
        // this reset that column would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        String id = entity.id;
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String image = entity.image;
        if (image != null) {
            stmt.bindString(3, image);
        }
 
        // Numeric fields are bound without a null check, each at its Properties ordinal plus one,
        // e.g. total (ordinal 3) goes to index 4.
        stmt.bindLong(4, entity.total);

        stmt.bindLong(5, entity.update);

        stmt.bindLong(6, entity.update_count);

        stmt.bindLong(7, entity.favCount);

        stmt.bindLong(8, entity.watchCount);

        // createTime goes through its getter here and through setCreateTime in readEntity, while
        // the other fields are accessed directly.
        stmt.bindLong(9, entity.getCreateTime());
 
        String lastVideoWid = entity.lastVideoWid;
        if (lastVideoWid != null) {
            stmt.bindString(10, lastVideoWid);
        }
 
        String wids = entity.wids;
        if (wids != null) {
            stmt.bindString(11, wids);
        }

        stmt.bindLong(12, entity.favtime);
 
        String cid = entity.cid;
        if (cid != null) {
            stmt.bindString(13, cid);
        }

        stmt.bindLong(14, entity.status);
 
        String orderby = entity.orderby;
        if (orderby != null) {
            stmt.bindString(15, orderby);
        }

        stmt.bindLong(16, entity.type);
 
        String ctag = entity.ctag;
        if (ctag != null) {
            stmt.bindString(17, ctag);
        }
        // true is written as 1 and false as 0; readEntity treats any nonzero value as true.
        stmt.bindLong(18, entity.liked ? 1l: 0l);
    }

    /** @inheritdoc */
    @Override
    public String getKey(PlayList entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public PlayList readEntity(Cursor cursor, int offset) {
        // NULL text columns come back as the empty string and NULL numbers as 0, so a string field
        // that bindValues stored as NULL reads back as "" and not null. offset is the position of
        // this entity's first column within the cursor row.
        PlayList entity = new PlayList( //
            cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // image
            cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // total
            cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4), // update
            cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5), // update_count
            cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // favCount
            cursor.isNull(offset + 7) ? 0 : cursor.getLong(offset + 7), // watchCount
            cursor.isNull(offset + 8) ? 0 : cursor.getLong(offset + 8), // createTime
            cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9), // lastVideoWid
            cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10), // wids
            cursor.isNull(offset + 11) ? 0 : cursor.getLong(offset + 11), // favtime
            cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12), // cid
            cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13), // status
            cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14), // orderby
            cursor.isNull(offset + 15) ? 0 : cursor.getInt(offset + 15), // type
            cursor.isNull(offset + 16) ? "" : cursor.getString(offset + 16), // ctag
            cursor.isNull(offset + 17) ? false : cursor.getShort(offset + 17) != 0 // liked
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PlayList entity, int offset) {
        // Fills an existing entity in place with the same NULL defaults as the constructing
        // readEntity; the two must change together.
        entity.id = cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.image = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.total = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
        entity.update = cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4);
        entity.update_count = cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5);
        entity.favCount = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
        entity.watchCount = cursor.isNull(offset + 7) ? 0 : cursor.getLong(offset + 7);
        entity.setCreateTime(cursor.isNull(offset + 8) ? 0 : cursor.getLong(offset + 8));
        entity.lastVideoWid = cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9);
        entity.wids = cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10);
        entity.favtime = cursor.isNull(offset + 11) ? 0 : cursor.getLong(offset + 11);
        entity.cid = cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12);
        entity.status = cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13);
        entity.orderby = cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14);
        entity.type = cursor.isNull(offset + 15) ? 0 : cursor.getInt(offset + 15);
        entity.ctag = cursor.isNull(offset + 16) ? "" : cursor.getString(offset + 16);
        entity.liked = cursor.isNull(offset + 17) ? false : cursor.getShort(offset + 17) != 0;
    }
     
    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Unlike readEntity, a NULL id here gives a null key, not "".
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public String updateKeyAfterInsert(PlayList entity, long rowId) {
        // The key is the text id, not SQLite's rowid, so rowId is ignored and the entity's own id
        // is returned unchanged.
        return entity.id;
    }

	@Override
	public boolean isEntityUpdateable() {
		return true;
	}
    
    /**获取自定义歌单*/
    public List<PlayList> getSimplePlayLists() {
		try {
			QueryBuilder<PlayList> qb = queryBuilder();
			qb.orderDesc(Properties.createTime);
            // The QueryBuilder joins the two whereOr groups with AND, so a row must satisfy both
            // the id group and the name group.
            qb.whereOr(Properties.id.isNotNull(), Properties.id.notEq(""));
			qb.whereOr(Properties.name.isNotNull(), Properties.name.notEq(""));
			return qb.list();
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		// Reached only after a caught android.database.SQLException, so callers get an empty list
		// instead of null; other runtime exceptions from the query propagate.
		return new ArrayList<PlayList>();
	}
    
    /**
     * Returns true when load finds a row whose primary key equals id; the row's contents,
     * including its liked column, are not examined.
     */
    public boolean liked(String id) {
        boolean liked = false;
        try {
            PlayList dailyList = load(id);
            
            if (dailyList != null) {
                liked = true;
            }
            
        } catch (Exception e) {
            // Any exception during the lookup is logged and reported as false, the same answer a
            // missing row gives.
            LogUtil.e(e);
            return false;
        }

        return liked;
    }
    
    /**
     * Writes through insertOrReplace, so a stored row with the same id is replaced whole rather
     * than merged. Before the write it mutates the caller's object, so the defaults set here are
     * visible to the caller afterwards.
     */
    @Override
    public void saveOrUpdate(PlayList playList) {
        try {
            // cid is built by joining topicids with commas only when StringUtil.isNull reports cid
            // and topicids is not empty; an existing cid is never overwritten.
            if (StringUtil.isNull(playList.cid) && !CommonUtil.isEmpty(playList.topicids)) {
                playList.cid = StringUtil.join(playList.topicids, ",");
            }
            // An orderby that StringUtil.isNull reports is set to "1" before storing.
            if (StringUtil.isNull(playList.orderby)) {
                playList.orderby = "1";
            }
            insertOrReplace(playList);
        } catch (Exception e) {
            // Any failure, including a null playList reaching playList.cid, is logged and
            // swallowed, so the caller gets no sign that nothing was written.
            LogUtil.e(e);
        }
    }
    
}
