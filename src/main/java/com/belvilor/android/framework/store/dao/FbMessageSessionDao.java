package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.FbMessageSession;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "fb_ms".
 */
public class FbMessageSessionDao extends SimpleDao<FbMessageSession, Long> {

    public static final String TABLENAME = "fb_ms";

    /**
     * Properties of entity FbMessageSession.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * messageId is the only Property marked as primary key; ordinals follow the column order
         * in createTable, are the cursor offsets in readEntity, and plus one give the bind
         * indexes.
         */
        public final static Property messageId = new Property(0, Long.class, "messageId", true, "messageId");
        public final static Property type = new Property(1, Integer.class, "type", false, "type");
        public final static Property title = new Property(2, String.class, "title", false, "title");
        public final static Property message = new Property(3, String.class, "message", false, "message");
        public final static Property sessId = new Property(4, String.class, "sessId", false, "sessId");
        public final static Property imgUrl = new Property(5, String.class, "imgUrl", false, "imgUrl");
        public final static Property url = new Property(6, String.class, "url", false, "url");
        public final static Property newCount = new Property(7, Integer.class, "newCount", false, "newCount");
        public final static Property createTime = new Property(8, Long.class, "createTime", false, "createTime");
        public final static Property selectedPresets = new Property(9, String.class, "selectedPresets", false, "selectedPresets");
    };


    public FbMessageSessionDao(DaoConfig config) {
        super(config);
    }
    
    public FbMessageSessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'fb_ms' (" + //
                "'messageId' INTEGER PRIMARY KEY ," + // 0: messageId
                "'type' INTEGER," + // 1: type
                "'title' TEXT," + // 2: title
                "'message' TEXT," + // 3: message
                "'sessId' TEXT," + // 4: sessId
                "'imgUrl' TEXT," + // 5: imgUrl
                "'url' TEXT," + // 6: url
                "'newCount' INTEGER," + // 7: newCount
                "'createTime' INTEGER," + // 8: createTime
                "'selectedPresets' TEXT);"); // 9: selectedPresets
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'fb_ms'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public void bindValues(SQLiteStatement stmt, FbMessageSession entity) {
        // The statement is shared between calls, so bindings are reset first; a text field skipped
        // below because it is null is then stored as NULL and not carried over from the last
        // session.
        stmt.clearBindings();
 
        // messageId is bound unconditionally, so the key always comes from the entity and SQLite
        // never picks it here; a messageId of 0 is stored as key 0.
        stmt.bindLong(1, entity.messageId);
 
        // type, newCount and createTime are likewise always bound, while each text field below is
        // bound only when it is non-null and otherwise stays NULL.
        stmt.bindLong(2, entity.type);
 
        String title = entity.title;
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String message = entity.message;
        if (message != null) {
            stmt.bindString(4, message);
        }
 
        String sessId = entity.sessId;
        if (sessId != null) {
            stmt.bindString(5, sessId);
        }
 
        String imgUrl = entity.imgUrl;
        if (imgUrl != null) {
            stmt.bindString(6, imgUrl);
        }
 
        String url = entity.url;
        if (url != null) {
            stmt.bindString(7, url);
        }
 
        stmt.bindLong(8, entity.newCount);
 
        stmt.bindLong(9, entity.createTime);
 
        String selectedPresets = entity.selectedPresets;
        if (selectedPresets != null) {
            stmt.bindString(10, selectedPresets);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // readKey maps a NULL key column to null, whereas readEntity below maps the same column to
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FbMessageSession readEntity(Cursor cursor, int offset) {
        // Each NULL becomes a default: text fields become "" and the numeric fields become 0, so a
        // row with a NULL sessId and newCount reads back as sessId "" and newCount 0.
        FbMessageSession entity = new FbMessageSession( //
            cursor.isNull(offset + 0) ? 0 : cursor.getLong(offset + 0), // messageId
            cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // message
            cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // sessId
            cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // imgUrl
            cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6), // url
            cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7), // newCount
            cursor.isNull(offset + 8) ? 0 : cursor.getLong(offset + 8), // createTime
            cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9) // selectedPresets
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FbMessageSession entity, int offset) {
        // Refills an existing entity in place with the same defaults as the constructor path, so a
        // row gives the same values whichever readEntity is used.
        entity.messageId = cursor.isNull(offset + 0) ? 0 : cursor.getLong(offset + 0);
        entity.type = cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1);
        entity.title = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.message = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
        entity.sessId = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4);
        entity.imgUrl = cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5);
        entity.url = cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6);
        entity.newCount = cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7);
        entity.createTime = cursor.isNull(offset + 8) ? 0 : cursor.getLong(offset + 8);
        entity.selectedPresets = cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9);
     }
    
    /** @inheritdoc */
    @Override
    public Long updateKeyAfterInsert(FbMessageSession entity, long rowId) {
        // Because messageId aliases the rowid, rowId here equals the messageId just bound: for an
        // entity inserted with messageId 42, rowId is 42 and the assignment leaves it unchanged.
        entity.messageId = rowId;
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FbMessageSession entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.messageId;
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
    public List<FbMessageSession> getAll() {
    	try {
    		QueryBuilder<FbMessageSession> qb = queryBuilder();
    		// Ascending createTime lists the oldest session first. Any exception is logged and an
    		// empty list is returned, so a failure looks the same as an empty table.
    		qb.orderAsc(Properties.createTime);
    		return qb.list();
    	} catch (Exception e) {
    		LogUtil.e(e);
    	}
    	return new ArrayList<>();
    }
}
