/*
 * Maps UploadingVideo objects to the uploading_video table, keyed not by its first column but by
 * the text column uploadTime at ordinal 9. The Properties ordinals, CREATE TABLE column order,
 * bind indexes (ordinal+1) and cursor offsets (offset+ordinal) must stay aligned. String fields
 * are written only when non-null, while the counts, sizes, status and two flags are primitives
 * that are always written, with flags as 1 or 0. Reading turns NULL columns into "", 0 or false,
 * but readKey keeps a NULL key as null.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.UploadingVideo;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * * DAO for table "uploading_video".
*/
public class UploadingVideoDao extends SimpleDao<UploadingVideo, String> {

    public static final String TABLENAME = "uploading_video";

    /**
     * Properties of entity UploadingVideo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primitive classes here match the entity's primitive fields, which is why bindValues
         * binds them without null checks.
         */
        public final static Property uid = new Property(0, String.class, "uid", false, "uid");
        public final static Property wid = new Property(1, String.class, "wid", false, "wid");
        public final static Property title = new Property(2, String.class, "title", false, "title");
        public final static Property videoPath = new Property(3, String.class, "videoPath", false, "videoPath");
        public final static Property videoImgPath = new Property(4, String.class, "videoImgPath", false, "videoImgPath");
        public final static Property watchCount = new Property(5, int.class, "watchCount", false, "watchCount");
        public final static Property favCount = new Property(6, int.class, "favCount", false, "favCount");
        public final static Property size = new Property(7, long.class, "size", false, "size");
        public final static Property duration = new Property(8, long.class, "duration", false, "duration");
        public final static Property uploadTime = new Property(9, String.class, "uploadTime", true, "uploadTime");
        public final static Property createTime = new Property(10, String.class, "createTime", false, "createTime");
        public final static Property status = new Property(11, int.class, "status", false, "status");
        public final static Property isLocal = new Property(12, boolean.class, "isLocal", false, "isLocal");
        public final static Property isHaveUploaded = new Property(13, boolean.class, "isHaveUploaded", false, "isHaveUploaded");
    }
    

    public UploadingVideoDao(DaoConfig config) {
        super(config);
    }
    
    public UploadingVideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // uploadTime is the primary key, so two videos with the same uploadTime string map to the
        // same row.
        db.execSQL("CREATE TABLE " + constraint + "'uploading_video' (" + //
                "'uid' TEXT," + // 0: uid
                "'wid' TEXT," + // 1: wid
                "'title' TEXT," + // 2: title
                "'videoPath' TEXT," + // 3: videoPath
                "'videoImgPath' TEXT," + // 4: videoImgPath
                "'watchCount' INTEGER," + // 5: watchCount
                "'favCount' INTEGER," + // 6: favCount
                "'size' INTEGER," + // 7: size
                "'duration' INTEGER," + // 8: duration
                "'uploadTime' TEXT PRIMARY KEY NOT NULL ," + // 9: uploadTime
                "'createTime' TEXT," + // 10: createTime
                "'status' INTEGER," + // 11: status
                "'isLocal' INTEGER," + // 12: isLocal
                "'isHaveUploaded' INTEGER);"); // 13: isHaveUploaded
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'uploading_video'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public void bindValues(SQLiteStatement stmt, UploadingVideo entity) {
        // Clearing stops a null string field from keeping the previous video's value in this
        // reused statement.
        stmt.clearBindings();
 
        String uid = entity.uid;
        // A null string skips the bind, leaving that parameter NULL, which readEntity later reads
        // back as "".
        if (uid != null) {
            stmt.bindString(1, uid);
        }
 
        String wid = entity.wid;
        if (wid != null) {
            stmt.bindString(2, wid);
        }
 
        String title = entity.title;
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String videoPath = entity.videoPath;
        if (videoPath != null) {
            stmt.bindString(4, videoPath);
        }
 
        String videoImgPath = entity.videoImgPath;
        if (videoImgPath != null) {
            stmt.bindString(5, videoImgPath);
        }
        // These four fields are primitives, so a missing value is stored as 0, not NULL.
        stmt.bindLong(6, entity.watchCount);
        stmt.bindLong(7, entity.favCount);
        stmt.bindLong(8, entity.size);
        stmt.bindLong(9, entity.duration);
 
        String uploadTime = entity.uploadTime;
        if (uploadTime != null) {
            // A null uploadTime leaves parameter 10 NULL, which the NOT NULL primary key column
            // will not accept.
            stmt.bindString(10, uploadTime);
        }
 
        String createTime = entity.createTime;
        if (createTime != null) {
            stmt.bindString(11, createTime);
        }
        stmt.bindLong(12, entity.status);
        // Flags are stored as 1 or 0 and read back true for any nonzero value.
        stmt.bindLong(13, entity.isLocal ? 1L: 0L);
        stmt.bindLong(14, entity.isHaveUploaded ? 1L: 0L);
    }

    @Override
    public String getKey(UploadingVideo entity) {
        if(entity != null) {
            // Returns uploadTime, the key column, not the first field uid.
            return entity.uploadTime;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits at ordinal 9, so it is read from offset + 9; with offset 0 that is the
        // tenth cursor column.
        return cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
    }
    
    /** @inheritdoc */
    @Override
    public UploadingVideo readEntity(Cursor cursor, int offset) {
        // NULL columns become "", 0, 0L or false, so a row with NULL title and NULL size yields
        // title "" and size 0.
        UploadingVideo entity = new UploadingVideo( //
            cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0), // uid
            cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // wid
            cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // videoPath
            cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // videoImgPath
            cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5), // watchCount
            cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // favCount
            cursor.isNull(offset + 7) ? 0l : cursor.getLong(offset + 7), // size
            cursor.isNull(offset + 8) ? 0l : cursor.getLong(offset + 8), // duration
            cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9), // uploadTime
            cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10), // createTime
            cursor.isNull(offset + 11) ? 0 : cursor.getInt(offset + 11), // status
            cursor.isNull(offset + 12) ? false : cursor.getShort(offset + 12) != 0, // isLocal
            cursor.isNull(offset + 13) ? false : cursor.getShort(offset + 13) != 0 // isHaveUploaded
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UploadingVideo entity, int offset) {
        entity.uid = cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0);
        entity.wid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.title = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.videoPath = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
        entity.videoImgPath = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4);
        entity.watchCount = cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5);
        entity.favCount = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
        entity.size = cursor.isNull(offset + 7) ? 0l : cursor.getLong(offset + 7);
        entity.duration = cursor.isNull(offset + 8) ? 0l : cursor.getLong(offset + 8);
        entity.uploadTime = cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9);
        entity.createTime = cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10);
        entity.status = cursor.isNull(offset + 11) ? 0 : cursor.getInt(offset + 11);
        // getShort(...) != 0 turns any nonzero stored flag into true.
        entity.isLocal = cursor.isNull(offset + 12) ? false : cursor.getShort(offset + 12) != 0;
        entity.isHaveUploaded = cursor.isNull(offset + 13) ? false : cursor.getShort(offset + 13) != 0;
    }
     
    /** @inheritdoc */
    @Override
    public String updateKeyAfterInsert(UploadingVideo entity, long rowId) {
        // The key is the stored uploadTime text, so rowId is not used.
        return entity.uploadTime;
    }
    
    /** @inheritdoc */
    @Override
    public boolean isEntityUpdateable() {
        // Returning true lets the three-argument readEntity refill an existing instance in place.
        return true;
    }
    
}
