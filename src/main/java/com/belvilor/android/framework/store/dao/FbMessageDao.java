/*
 * Persists FbMessage rows in the SQLite table fb_msg with greenDAO. bindValues writes the seven
 * fields into a statement in column order, readEntity rebuilds them from a cursor, and
 * updateKeyAfterInsert stores the row id that SQLite generated for an entity inserted without an
 * id. getAll is overridden to return every message ordered by createTime, oldest first.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.FbMessage;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "fb_msg".
 */
public class FbMessageDao extends SimpleDao<FbMessage, Long> {

    public static final String TABLENAME = "fb_msg";

    /**
     * Properties of entity FbMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals match the column order in createTable and the cursor offsets in readEntity, and
         * bindValues binds each field at its ordinal plus one; a new column has to fit into all
         * three places.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property title = new Property(1, String.class, "title", false, "title");
        public final static Property message = new Property(2, String.class, "message", false, "message");
        public final static Property createTime = new Property(3, Long.class, "createTime", false, "createTime");
        public final static Property owner = new Property(4, Integer.class, "owner", false, "owner");
        public final static Property imgUrl = new Property(5, String.class, "imgUrl", false, "imgUrl");
        public final static Property url = new Property(6, String.class, "url", false, "url");
    };


    public FbMessageDao(DaoConfig config) {
        super(config);
    }
    
    public FbMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because id is AUTOINCREMENT, SQLite never reuses the id of a deleted row; every column
        // except id accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'fb_msg' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'title' TEXT," + // 1: title
                "'message' TEXT," + // 2: message
                "'createTime' INTEGER," + // 3: createTime
                "'owner' INTEGER," + // 4: owner
                "'imgUrl' TEXT," + // 5: imgUrl
                "'url' TEXT);"); // 6: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'fb_msg'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public void bindValues(SQLiteStatement stmt, FbMessage entity) {
        // Clearing first matters because the statement is reused: any text field skipped below as
        // null then goes in as NULL and not the previous message's value.
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.title;
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String message = entity.message;
        if (message != null) {
            stmt.bindString(3, message);
        }
 
        // createTime and owner are bound unconditionally, so unlike the text fields this method
        // never leaves them NULL.
        stmt.bindLong(4, entity.createTime);
 
        stmt.bindLong(5, entity.owner);
 
        String imgUrl = entity.imgUrl;
        if (imgUrl != null) {
            stmt.bindString(6, imgUrl);
        }
 
        String url = entity.url;
        if (url != null) {
            stmt.bindString(7, url);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FbMessage readEntity(Cursor cursor, int offset) {
        // A NULL text column becomes "" and a NULL createTime or owner becomes 0; for example, a
        // row with a NULL title and an owner of 3 yields title "" and owner 3.
        FbMessage entity = new FbMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // message
            cursor.isNull(offset + 3) ? 0 : cursor.getLong(offset + 3), // createTime
            cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // owner
            cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // imgUrl
            cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6) // url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FbMessage entity, int offset) {
        // Refills an existing entity in place using the same NULL defaults as the constructor path
        // above, so both paths give identical field values for a row.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.title = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.message = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.createTime = cursor.isNull(offset + 3) ? 0 : cursor.getLong(offset + 3);
        entity.owner = cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4);
        entity.imgUrl = cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5);
        entity.url = cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6);
     }
    
    /** @inheritdoc */
    @Override
    public Long updateKeyAfterInsert(FbMessage entity, long rowId) {
        // Called after an insert: the rowId SQLite returned becomes the entity's id, so an entity
        // inserted with a null id gets its key here.
        entity.id = rowId;
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FbMessage entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public List<FbMessage> getAll() {
    	try {
    		QueryBuilder<FbMessage> qb = queryBuilder();
    		// Ascending createTime puts the oldest message first. On any exception the error is
    		// logged and an empty list is returned, so callers cannot tell a failure from an empty
    		// table.
    		qb.orderAsc(Properties.createTime);
    		return qb.list();
    	} catch (Exception e) {
    		LogUtil.e(e);
    	}
    	return new ArrayList<>();
    }
}
