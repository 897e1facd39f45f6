/*
 * Maps Topic objects to the v_topic table keyed by the text column cid, and adds queries built on
 * the status and seq columns. Generated-style mapping code writes strings only when non-null but
 * always writes the numeric and boolean fields, and reading turns NULL back into "", 0 or false.
 * The query helpers treat status 1 as the liked state and any nonzero status as changed, and save
 * merges incoming topics with stored rows so the locally kept status, ver, seq and cf survive a
 * refresh. Most helpers catch failures and return an empty list, false, or only log, so callers
 * never see the exception.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** 
 * * DAO for table "v_topic".
*/
public class TopicDao extends SimpleDao<Topic, String> {

    public static final String TABLENAME = "v_topic";

    /**
     * Properties of entity Topic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal n matches column n in createTable, bind index n+1 in bindValues and cursor
         * column offset+n in both readEntity methods.
         */
        public final static Property cid = new Property(0, String.class, "cid", true, "cid");
        public final static Property name = new Property(1, String.class, "name", false, "name");
        public final static Property lastUpdate = new Property(2, Long.class, "lastUpdate", false, "lastUpdate");
        public final static Property videoCount = new Property(3, Integer.class, "videoCount", false, "videoCount");
        public final static Property likeCount = new Property(4, Integer.class, "likeCount", false, "likeCount");
        public final static Property liked = new Property(5, Boolean.class, "liked", false, "liked");
        public final static Property headline = new Property(6, Boolean.class, "headline", false, "headline");
        public final static Property status = new Property(7, Integer.class, "status", false, "status");
        public final static Property ver = new Property(8, Integer.class, "ver", false, "ver");
        public final static Property seq = new Property(9, Integer.class, "seq", false, "seq");
        public final static Property cf = new Property(10, String.class, "cf", false, "cf");
        public final static Property ctag = new Property(11, String.class, "ctag", false, "ctag");
    }


    public TopicDao(DaoConfig config) {
        super(config);
    }
    
    public TopicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, calling this on an existing table makes SQLite raise an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'v_topic' (" + //
                "'cid' TEXT PRIMARY KEY NOT NULL ," + // 0: cid
                "'name' TEXT," + // 1: name
                "'lastUpdate' INTEGER," + // 2: lastUpdate
                "'videoCount' INTEGER," + // 3: videoCount
                "'likeCount' INTEGER," + // 4: likeCount
                "'liked' INTEGER," + // 5: liked
                "'headline' INTEGER," + // 6: headline
                "'status' INTEGER," + // 7: status
                "'ver' INTEGER," + // 8: ver
                "'seq' INTEGER," + // 9: seq
                "'cf' TEXT," + // 10: cf
                "'ctag' TEXT);"); // 11: ctag
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'v_topic'";
        db.execSQL(sql);
    }

    /** @see de.greenrobot.dao.AbstractDao#bindValues(android.database.sqlite.SQLiteStatement, java.lang.Object) */
    @Override
    public void bindValues(SQLiteStatement stmt, Topic entity) {
        // Clearing is needed because the statement is reused; without it a null cid, name, cf or
        // ctag would keep the previous topic's value.
        stmt.clearBindings();
 
        String cid = entity.cid;
        // A null cid leaves parameter 1 NULL, which the NOT NULL primary key column will not
        // accept.
        if (cid != null) {
            stmt.bindString(1, cid);
        }
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        // Numeric fields are primitives on Topic, so they are always bound and never stored as
        // NULL.
        long lastUpdate = entity.lastUpdate;
            stmt.bindLong(3, lastUpdate);
        
        int videoCount = entity.videoCount;
            stmt.bindLong(4, videoCount);
        
        int likeCount = entity.likeCount;
            stmt.bindLong(5, likeCount);
        
        boolean liked = entity.liked;
            // Booleans are stored as INTEGER 1 or 0, the form readEntity turns back with getShort
            // != 0.
            stmt.bindLong(6, liked ? 1l : 0l);
        
        boolean headline = entity.headline;
            stmt.bindLong(7, headline ? 1l : 0l);
        
        int status = entity.status;
            stmt.bindLong(8, status);
        
        int ver = entity.ver;
            stmt.bindLong(9, ver);
        
        int seq = entity.seq;
            stmt.bindLong(10, seq);
        
 
        String cf = entity.cf;
        if (cf != null) {
            stmt.bindString(11, cf);
        }
 
        String ctag = entity.ctag;
        if (ctag != null) {
            stmt.bindString(12, ctag);
        }
    }

    @Override
    public String getKey(Topic entity) {
        if(entity != null) {
            return entity.cid;
        } else {
            return null;
        }
    }


    /** @see de.greenrobot.dao.AbstractDao#readKey(android.database.Cursor, int) */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Unlike readEntity, which maps a NULL cid to "", the key read here stays null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }
    
    /** @see de.greenrobot.dao.AbstractDao#readEntity(android.database.Cursor, int) */
    @Override
    public Topic readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes its type's empty value, for example a row with NULL likeCount
        // and liked yields likeCount 0 and liked false.
        Topic entity = new Topic( //
            cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0), // cid
            cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? 0l : cursor.getLong(offset + 2), // lastUpdate
            cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // videoCount
            cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // likeCount
            cursor.isNull(offset + 5) ? false : cursor.getShort(offset + 5) != 0, // liked
            cursor.isNull(offset + 6) ? false : cursor.getShort(offset + 6) != 0, // headline
            cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7), // status
            cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8), // ver
            cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9), // seq
            cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10), // cf
            cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11) // ctag
        );
        return entity;
    }
     
    /** @see de.greenrobot.dao.AbstractDao#readEntity(android.database.Cursor, java.lang.Object, int) */
    @Override
    public void readEntity(Cursor cursor, Topic entity, int offset) {
        entity.cid = cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.lastUpdate = cursor.isNull(offset + 2) ? 0l : cursor.getLong(offset + 2);
        entity.videoCount = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
        entity.likeCount = cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4);
        // Any nonzero stored value reads as true, so 2 is treated the same as 1.
        entity.liked = cursor.isNull(offset + 5) ? false : cursor.getShort(offset + 5) != 0;
        entity.headline = cursor.isNull(offset + 6) ? false : cursor.getShort(offset + 6) != 0;
        entity.status = cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7);
        entity.ver = cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8);
        entity.seq = cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9);
        entity.cf = cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10);
        entity.ctag = cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11);
    }
     
    /** @see de.greenrobot.dao.AbstractDao#updateKeyAfterInsert(java.lang.Object, long) */
    @Override
    public String updateKeyAfterInsert(Topic entity, long rowId) {
        // cid is a text key, so the SQLite rowId plays no part in the returned key.
        return entity.cid;
    }
    
    /** @see de.greenrobot.dao.AbstractDao#isEntityUpdateable() */
    @Override
    public boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * 删除已喜欢.
     */
    public void deleteLikedTopics() {
    	try {
    		// Deletes exactly the rows getLikedTopics finds (status 1); if that query fails it
    		// yields an empty list, so nothing is deleted, and any error here is only logged.
    		deleteInTx(getLikedTopics());
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 获取所有修订过的专题
     */
    public List<Topic> getActionTopics() {
    	try {
    		QueryBuilder<Topic> qb = queryBuilder();
    		// SQL comparison with NULL is never true, so rows whose status column is NULL are left
    		// out along with those at 0.
    		qb.where(Properties.status.notEq(0));
    		return qb.list();
    	} catch (Exception e) {
			return new ArrayList<Topic>();
		}
	}

    /**
     * 根据cid获取Topic.
     * @param clazz 类型
     * @param selection cid 字段名
     * @param selectionArg cid key
     * @return Topic list
     */
    public synchronized List<Topic> getAllInValue(Class<Topic> clazz, String selection, Collection<String> selectionArg) {
        try {
            QueryBuilder<Topic> qb = queryBuilder();
            // Only the cid values in selectionArg drive the query, and only
            // android.database.SQLException is turned into an empty list; other runtime exceptions
            // reach the caller.
            qb.where(Properties.cid.in(selectionArg));
            return qb.list();
        } catch (SQLException e) {
            return new ArrayList<Topic>();
        }
    }

	/**
	 * 获取所有喜欢的专题
	 */
	public List<Topic> getLikedTopics(){
		try {
			QueryBuilder<Topic> qb = queryBuilder();
			// Liked topics come back in ascending seq order, so seq defines their display order.
			qb.orderAsc(Properties.seq);
			qb.where(Properties.status.eq(1));
			return qb.list();
		} catch (Exception e) {
			return new ArrayList<Topic>();
		}	
	}

	/**
	 * 专题是否喜欢
	 */
	public boolean liked(String cid) {
		try {
			QueryBuilder<Topic> qb = queryBuilder();
			// Both conditions are ANDed, so a row with that cid but status 0 gives false; any
			// exception also gives false.
			qb.where(Properties.cid.eq(cid), Properties.status.eq(1));
			return qb.list().size() > 0;
		} catch (Exception e) {
		}
    	return false;
    }

	/**
	 * 保存专题
	 */
    @Override
    public void save(List<Topic> topics, boolean liked) {
    	// Returns early when CommonUtil.isEmpty reports the list empty.
    	if (CommonUtil.isEmpty(topics)) {
			return;
		}
    	try {
			for (Topic topic : topics) {
				if (topic == null) {
					continue;
				}
				// load looks the row up by primary key, so a topic already stored under the same
				// cid is updated rather than inserted twice.
				Topic oldTopic = load(topic.cid);
				if (oldTopic != null) {
					// The stored status, ver, seq and cf overwrite the incoming values, so a
					// refreshed topic keeps its liked state and order while name, counts and other
					// fields come from the new data.
					topic.status = oldTopic.status;
					topic.ver = oldTopic.ver;
					topic.seq = oldTopic.seq;
					topic.cf = oldTopic.cf;
					update(topic);
				} else {
					// An exception stops the loop at the failing topic; topics already written
					// stay saved and the error is only logged.
					insert(topic);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

}
