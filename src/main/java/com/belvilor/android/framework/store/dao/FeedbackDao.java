/*
 * Persists Feedback records in the SQLite table feedback with greenDAO. bindValues writes the
 * eleven fields into a prepared statement in column order, the two readEntity methods build or
 * refill an entity from a cursor starting at an offset, and updateKeyAfterInsert copies the
 * SQLite-generated id back when an entity is inserted with a null id. The class adds no queries of
 * its own, so reads and deletes go through the inherited methods.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Feedback;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "feedback".
 */
public class FeedbackDao extends SimpleDao<Feedback, Long> {

    public static final String TABLENAME = "feedback";

    /**
     * Properties of entity Feedback.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's position in createTable and its cursor offset in
         * readEntity, and bindValues uses the ordinal plus one as the index; adding a column means
         * changing all three together.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property info = new Property(1, String.class, "info", false, "info");
        public final static Property contact = new Property(2, String.class, "contact", false, "contact");
        public final static Property preInfoIds = new Property(3, String.class, "preInfoIds", false, "preInfoIds");
        public final static Property videoWid = new Property(4, String.class, "videoWid", false, "videoWid");
        public final static Property videoTitle = new Property(5, String.class, "videoTitle", false, "videoTitle");
        public final static Property videoUrl = new Property(6, String.class, "videoUrl", false, "videoUrl");
        public final static Property sessId = new Property(7, String.class, "sessId", false, "sessId");
        /**
         * messageId is stored as TEXT here, whereas fb_ms keeps its messageId as an INTEGER key,
         * so matching the two needs a conversion.
         */
        public final static Property messageId = new Property(8, String.class, "messageId", false, "messageId");
        public final static Property feedbackType = new Property(9, Integer.class, "feedbackType", false, "feedbackType");
        public final static Property pageSource = new Property(10, String.class, "pageSource", false, "pageSource");
    };


    public FeedbackDao(DaoConfig config) {
        super(config);
    }
    
    public FeedbackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id is AUTOINCREMENT, so ids from deleted rows are never handed out again; every other
        // column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'feedback' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'info' TEXT," + // 1: info
                "'contact' TEXT," + // 2: contact
                "'preInfoIds' TEXT," + // 3: preInfoIds
                "'videoWid' TEXT," + // 4: videoWid
                "'videoTitle' TEXT," + // 5: videoTitle
                "'videoUrl' TEXT," + // 6: videoUrl
                "'sessId' TEXT," + // 7: sessId
                "'messageId' TEXT," + // 8: messageId
                "'feedbackType' INTEGER," + // 9: feedbackType
                "'pageSource' TEXT);"); // 10: pageSource
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'feedback'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public void bindValues(SQLiteStatement stmt, Feedback entity) {
        // The same statement serves many entities, so its bindings are cleared first; every field
        // skipped below because it is null is then stored as NULL rather than the previous
        // record's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite generates the id and updateKeyAfterInsert
        // writes it back.
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each text field is bound only when non-null, so a null string is stored as NULL.
        String info = entity.info;
        if (info != null) {
            stmt.bindString(2, info);
        }
 
        String contact = entity.contact;
        if (contact != null) {
            stmt.bindString(3, contact);
        }
 
        String preInfoIds = entity.preInfoIds;
        if (preInfoIds != null) {
            stmt.bindString(4, preInfoIds);
        }
 
        String videoWid = entity.videoWid;
        if (videoWid != null) {
            stmt.bindString(5, videoWid);
        }
 
        String videoTitle = entity.videoTitle;
        if (videoTitle != null) {
            stmt.bindString(6, videoTitle);
        }
 
        String videoUrl = entity.videoUrl;
        if (videoUrl != null) {
            stmt.bindString(7, videoUrl);
        }
 
        String sessId = entity.sessId;
        if (sessId != null) {
            stmt.bindString(8, sessId);
        }
 
        String messageId = entity.messageId;
        if (messageId != null) {
            stmt.bindString(9, messageId);
        }
 
        // feedbackType is the one non-key field bound unconditionally, so this method never leaves
        // it NULL.
        stmt.bindLong(10, entity.feedbackType);
 
        String pageSource = entity.pageSource;
        if (pageSource != null) {
            stmt.bindString(11, pageSource);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Feedback readEntity(Cursor cursor, int offset) {
        // A row whose contact and feedbackType are NULL reads back as contact "" and feedbackType
        // 0, so after a round trip null text looks the same as empty text; only id keeps NULL as
        // null.
        Feedback entity = new Feedback( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // info
            cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // contact
            cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // preInfoIds
            cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // videoWid
            cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // videoTitle
            cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6), // videoUrl
            cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7), // sessId
            cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8), // messageId
            cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9), // feedbackType
            cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10) // pageSource
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Feedback entity, int offset) {
        // Refills an existing entity in place using the same NULL defaults as the constructor path
        // above, so both paths agree field by field.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.info = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.contact = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.preInfoIds = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
        entity.videoWid = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4);
        entity.videoTitle = cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5);
        entity.videoUrl = cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6);
        entity.sessId = cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7);
        entity.messageId = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8);
        entity.feedbackType = cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9);
        entity.pageSource = cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10);
     }
    
    /** @inheritdoc */
    @Override
    public Long updateKeyAfterInsert(Feedback entity, long rowId) {
        // The rowId from the insert becomes the entity's id, so the entity can be found by its key
        // after it is inserted with a null id.
        entity.id = rowId;
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Feedback entity) {
        // A null entity yields a null key rather than an exception.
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

}
