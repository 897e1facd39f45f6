/*
 * Maps Channel objects to the "channels" table through greenDAO without a primary key. The key
 * type is Void, and getKey, readKey and updateKeyAfterInsert each return null. bindValues writes
 * the six fields in column order and leaves NULL for any null text field. The two readEntity
 * methods turn NULL text into an empty string and NULL numbers into 0.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Channel;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ChannelDao extends SimpleDao<Channel, Void> {

	public static final String TABLENAME = "channels";
	
	/**
	 * Descriptors in table order; none is marked as primary key, which matches the table, since it
	 * declares no key column.
	 */
	public static class Properties {
		public final static Property channelWid = new Property(0, String.class, "channelWid", false, "channelWid");
        public final static Property channelName = new Property(1, String.class, "channelName", false, "channelName");
        public final static Property likeCount = new Property(2, Integer.class, "likeCount", false, "likeCount");
        public final static Property videoCount = new Property(3, Integer.class, "videoCount", false, "videoCount");
        public final static Property picurl = new Property(4, String.class, "picurl", false, "picurl");
        public final static Property like = new Property(5, Integer.class, "like", false, "like");
    }
	
	public ChannelDao(DaoConfig config) {
		super(config);
	}

	public ChannelDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists? "IF NOT EXISTS": "";
		// No column carries a PRIMARY KEY or UNIQUE constraint, so inserting the same channel
		// twice stores two rows.
		db.execSQL("CREATE TABLE " + constraint + " 'channels' (" + 
				"'channelWid' TEXT," + 
				"'channelName' TEXT," + 
				"'likeCount' INTEGER," + 
				"'videoCount' INTEGER," + 
				"'picurl' TEXT," + 
				"'like' INTEGER" +
				");");
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'channels'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	public void bindValues(SQLiteStatement stmt, Channel entity) {
		// Clearing the bindings first keeps a value left from a previous entity out of a slot
		// whose text field is now null.
		stmt.clearBindings();
		 
		String channelWid = entity.channelWid;
		if (channelWid != null) {
			stmt.bindString(1, channelWid);
		}
        
		String channelName = entity.channelName;
		if (channelName != null) {
			stmt.bindString(2, channelName);
		}
		// likeCount, videoCount and like are bound as longs every time, while the text at
		// positions 1, 2 and 5 is bound only when it is non-null.
		stmt.bindLong(3, entity.likeCount);
		stmt.bindLong(4, entity.videoCount);
		 
		String picurl = entity.picurl;
		if (picurl != null) {
			stmt.bindString(5, picurl);
		}
		stmt.bindLong(6, entity.like);
	}

	/** @inheritdoc */
	@Override
	public Void getKey(Channel entity) {
		// The table defines no key column, so no entity can supply a key and null is returned for
		// every one.
		return null;
	}

	/** @inheritdoc */
	@Override
	public Channel readEntity(Cursor cursor, int offset) {
		// The offsets follow the order in Properties: strings at 0, 1 and 4, and integers at 2, 3
		// and 5.
		Channel entity = new Channel( //
			cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0), 
			cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), 
			cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2), 
            cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), 
            cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), 
            cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5)
		);
		return entity;
	}
	
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, Channel entity, int offset) {
		entity.channelWid = cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0);
		entity.channelName = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
		entity.likeCount = cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2);
        entity.videoCount = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
        entity.picurl = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4);
        entity.like = cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5);
	}

	/** @inheritdoc */
	@Override
	public Void readKey(Cursor cursor, int offset) {
		return null;
	}

	/** @inheritdoc */
	@Override
	public Void updateKeyAfterInsert(Channel entity, long rowId) {
		// The inserted row id is discarded because there is no key field to store it in.
		return null;
	}

	@Override
	public boolean isEntityUpdateable() {
		return true;
	}
}
