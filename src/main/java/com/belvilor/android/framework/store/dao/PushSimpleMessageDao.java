/*
 * Maps PushSimpleMessage objects to the SQLite table pushmsgs through greenDAO, keyed by the text
 * pushId. createTable and dropTable manage the three-column schema. bindValues writes pushId,
 * pushSource and time to statement indexes 1 to 3, and both readEntity methods read them back from
 * cursor offsets 0 to 2 in the same order, so Properties, the CREATE TABLE list and these methods
 * must stay aligned.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.PushSimpleMessage;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "pushmsgs".
*/
public class PushSimpleMessageDao extends SimpleDao<PushSimpleMessage, String> {
    
    /**
     * Table name; createTable and dropTable also write it literally.
     */
    public static final String TABLENAME = "pushmsgs";
    
    /**
     * Properties of entity PushSimpleMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties{
        /**
         * pushId is the primary key; each ordinal is the cursor offset, and the bind index is the
         * ordinal plus one.
         */
        public final static Property pushId = new Property(0, String.class, "pushId", true, "pushId");
        public final static Property pushSource = new Property(1, Integer.class, "pushSource", false, "pushSource");
        public final static Property time = new Property(2, Long.class, "time", false, "time");
    }


    public PushSimpleMessageDao(DaoConfig config) {
        super(config);
    }
    
    public PushSimpleMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // pushId is declared PRIMARY KEY without NOT NULL, so SQLite lets a row be stored with a
        // NULL key here.
        db.execSQL("CREATE TABLE " + constraint + "'pushmsgs' (" + //
                "'pushId' TEXT PRIMARY KEY ," + // 0: pushId
                "'pushSource' INTEGER," + // 1: pushSource
                "'time' INTEGER);"); // 2: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'pushmsgs'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public void bindValues(SQLiteStatement stmt, PushSimpleMessage entity) {
        // Resets a reused statement so that a null pushId, which is skipped below, is stored as
        // NULL rather than as a previous message's id.
        stmt.clearBindings();
 
        String pushId = entity.pushId;
        if (pushId != null) {
            stmt.bindString(1, pushId);
        }
 
        // pushSource and time are bound without a null check, at indexes 2 and 3.
        stmt.bindLong(2, entity.pushSource);
 
        stmt.bindLong(3, entity.time);
    }

    /** @inheritdoc */
    @Override
    public String getKey(PushSimpleMessage entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.pushId;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public PushSimpleMessage readEntity(Cursor cursor, int offset) {
        // A NULL pushId stays null rather than becoming an empty string, while NULL pushSource and
        // time become 0.
        PushSimpleMessage entity = new PushSimpleMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // pushId
            cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1), // pushSource
            cursor.isNull(offset + 2) ? 0 : cursor.getLong(offset + 2) // time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PushSimpleMessage entity, int offset) {
        // Refills an existing object with the same NULL defaults as the constructing readEntity.
        entity.pushId = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.pushSource = cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1);
        entity.time = cursor.isNull(offset + 2) ? 0L : cursor.getLong(offset + 2);
     }
    
    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public String updateKeyAfterInsert(PushSimpleMessage entity, long rowId) {
        // rowId is ignored because the key is the text pushId the caller set.
        return entity.pushId;
    }

	@Override
	public boolean isEntityUpdateable() {
		return true;
	}

}
