/*
 * Persists VideoRecord drafts in the SQLite table video_record through a greenDAO-style DAO keyed
 * by the text column draftPath. createTable and dropTable manage the schema. bindValues writes an
 * entity into a prepared statement, and the two readEntity methods build or refresh an entity from
 * a cursor. Four orderings must agree column by column: the Properties ordinals, the CREATE TABLE
 * columns, the 1-based bind indexes and the cursor offsets. Reads replace NULL with "" or 0. The
 * per-user queries at the end filter on the uid of the session's current user, so they need a
 * logged-in session.
 */
package com.belvilor.android.firebull.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.firebull.content.VideoRecord;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.SimpleDao;
import com.belvilor.android.framework.store.db.DaoSession;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

public class VideoRecordDao extends SimpleDao<VideoRecord, String> {

    /**
     * Matches the quoted table name in the CREATE and DROP statements.
     */
    public static final String TABLENAME = "video_record";

    public VideoRecordDao(DaoConfig config) {
        super(config);
    }

    public VideoRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Properties of entity VideoRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal and matches the cursor offset in readEntity.
         * The true flag marks draftPath as the primary key.
         */
        public final static Property draftPath = new Property(0, String.class, "draftPath", true, "draftPath");
        public final static Property uid = new Property(1, String.class, "uid", false, "uid");
        public final static Property wid = new Property(2, String.class, "wid", false, "wid");
        public final static Property title = new Property(3, String.class, "title", false, "title");
        public final static Property imgUrl = new Property(4, String.class, "imgUrl", false, "imgUrl");
        public final static Property duration = new Property(5, long.class, "duration", false, "duration");
        /**
         * bindValues and readEntity fill this column from the entity's videoSize field, as a
         * string.
         */
        public final static Property fileSize = new Property(6, long.class, "fileSize", false, "fileSize");
        public final static Property type = new Property(7, String.class, "type", false, "type");
        public final static Property musicJson = new Property(8, String.class, "musicJson", false, "musicJson");
        public final static Property path = new Property(9, String.class, "path", false, "path");
        public final static Property shootingTime = new Property(10, long.class, "shootingTime", false, "shootingTime");
        public final static Property coverText = new Property(11, String.class, "coverText", false, "coverText");
        public final static Property topicJson = new Property(12, String.class, "topicJson", false, "topicJson");
        public final static Property width = new Property(13, int.class, "width", false, "width");
        public final static Property height = new Property(14, int.class, "height", false, "height");
        /**
         * Both newest-first queries at the end sort by this column.
         */
        public final static Property modifyTime = new Property(15, long.class, "modifyTime", false, "modifyTime");
        public final static Property selectTime = new Property(16, long.class, "selectTime", false, "selectTime");
        public final static Property postPathJs = new Property(17, String.class, "postPathJs", false, "postPathJs");
        public final static Property md5 = new Property(18, String.class, "md5", false, "md5");
        public final static Property goodId = new Property(19, String.class, "goodId", false, "goodId");
        public final static Property userGoodTitle = new Property(20, String.class, "userGoodTitle", false, "userGoodTitle");
    }


    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, the statement can run on every open without failing on an existing
        // table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Any column added here must also get a Properties entry with the next ordinal, a bind at
        // that ordinal plus one, and a read at the same offset.
        db.execSQL("CREATE TABLE " + constraint + "'video_record' (" + //
                "'draftPath' TEXT PRIMARY KEY NOT NULL," + // 0: draftPath
                "'uid' TEXT," + // 1: uid
                "'wid' TEXT," + // 2: wid
                "'title' TEXT," + // 3: title
                "'imgUrl' TEXT," + // 4: cover url
                "'duration' INTEGER," + // 5: duration
                "'fileSize' INTEGER," + // 6: fileSize
                "'type' TEXT,"  + // 7: type
                "'musicJson' TEXT," + // 8: musicJson
                "'path' TEXT,"  + // 9: path
                "'shootingTime' INTEGER," + // 10: shootingTime
                "'coverText' TEXT," + // 11: coverText
                "'topicJson' TEXT," + // 12: topicJson
                "'width' INTEGER," + // 13: width
                "'height' INTEGER," + // 14: height
                "'modifyTime' LONG," + // 15: modifyTime
                "'selectTime' LONG," + // 16: selectTime
                "'postPathJs' TEXT," + // 17: postPathJs
                "'md5' TEXT," + // 18: md5
                "'goodId' TEXT," + // 19: goodId
                "'userGoodTitle' TEXT);"); // 20: userGoodTitle
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'video_record'";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(SQLiteStatement stmt, VideoRecord entity) {

        // The statement can be reused across entities. Clearing first makes every skipped null
        // field bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        String draftPath = entity.draftPath;
        if(draftPath != null){
            // Bind indexes are 1-based, so each one is the property ordinal plus one. draftPath at
            // ordinal 0 binds at 1.
            stmt.bindString(1, draftPath);
        }

        String uid = entity.uid;
        if(uid != null){
            stmt.bindString(2, uid);
        }

        String wid = entity.wid;
        if( wid != null){
            stmt.bindString(3, wid);
        }

        String title = entity.title;
        if(title != null){
            stmt.bindString(4, title);
        }

        String imgUrl = entity.imgUrl;
        if(imgUrl != null){
            stmt.bindString(5, imgUrl);
        }

        // Primitive fields are always bound, so an unset duration is stored as 0, never NULL.
        stmt.bindLong(6, entity.duration);

        // Column 7 is the fileSize column, but it receives videoSize as text.
        String videoSize = entity.videoSize;
        if(videoSize != null){
            stmt.bindString(7, videoSize);
        }

        String type = entity.type;
        if(type != null){
            stmt.bindString(8, type);
        }

        String musicJson = entity.musicJson;
        if(musicJson != null){
            stmt.bindString(9, musicJson);
        }

        String path = entity.path;
        if(path != null){
            stmt.bindString(10, path);
        }

        stmt.bindLong(11, entity.shootingTime);

        String coverText = entity.coverText;
        if(coverText != null){
            stmt.bindString(12, coverText);
        }

        String topicJson = entity.topicJson;
        if(topicJson != null){
            stmt.bindString(13, topicJson);
        }

        // These four primitives likewise always bind. width and height go in as longs, which
        // SQLite stores as integers.
        stmt.bindLong(14, entity.width);
        stmt.bindLong(15, entity.height);
        stmt.bindLong(16, entity.modifyTime);
        stmt.bindLong(17, entity.selectTime);

        String postPathJs = entity.postPathJs;
        if(postPathJs != null){
            stmt.bindString(18, postPathJs);
        }

        String md5 = entity.md5;
        if(md5 != null){
            stmt.bindString(19, md5);
        }

        String goodId = entity.goodId;
        if(goodId != null){
            stmt.bindString(20, goodId);
        }

        String userGoodTitle = entity.userGoodTitle;
        if(userGoodTitle != null){
            stmt.bindString(21, userGoodTitle);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, starting at the cursor offset.
        return cursor.getString(offset + 0);
    }

    @Override
    public String getKey(VideoRecord entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.draftPath;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public VideoRecord readEntity(Cursor cursor, int offset) {
        // NULL text reads back as "" and NULL numbers as 0, so no field built here is null. An
        // entity saved with a null title is stored as NULL and comes back with title "".
        VideoRecord entity =new VideoRecord( //
                cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0), // draftPath
                cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // uid
                cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // wid
                cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // title
                cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // cover url
                cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5), // duration
                cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6), // fileSize
                cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7), // type
                cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8), // musicJson
                cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9), // path
                cursor.isNull(offset + 10) ? 0 : cursor.getLong(offset + 10), // shootingTime
                cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11), // coverText
                cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12), // topicJson
                cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13), // width
                cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14), // height
                cursor.isNull(offset + 15) ? 0 : cursor.getLong(offset + 15), // modifyTime
                cursor.isNull(offset + 16) ? 0 : cursor.getLong(offset + 16), // selectTime
                cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17), // postPathJs
                cursor.isNull(offset + 18) ? "" : cursor.getString(offset + 18), // md5
                cursor.isNull(offset + 19) ? "" : cursor.getString(offset + 19), // goodId
                cursor.isNull(offset + 20) ? "" : cursor.getString(offset + 20) //  userGoodTitle
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VideoRecord entity, int offset) {

        // Refreshes an existing entity in place with the same offsets and NULL defaults as the
        // constructing variant.
        entity.draftPath = cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0);
        entity.uid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.wid = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.title = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
        entity.imgUrl = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4);
        entity.duration = cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5);
        entity.videoSize = cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6);
        entity.type = cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7);
        entity.musicJson = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8);
        entity.path = cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9);
        entity.shootingTime = cursor.isNull(offset + 10) ? 0 : cursor.getLong(offset + 10);
        entity.coverText = cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11);
        entity.topicJson = cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12);
        entity.width = cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13);
        entity.height = cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14);
        entity.modifyTime = cursor.isNull(offset + 15) ? 0 : cursor.getLong(offset + 15);
        entity.selectTime = cursor.isNull(offset + 16) ? 0 : cursor.getLong(offset + 16);
        entity.postPathJs = cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17);
        entity.md5 = cursor.isNull(offset + 18) ? "" : cursor.getString(offset + 18);
        entity.goodId = cursor.isNull(offset + 19) ? "" : cursor.getString(offset + 19);
        entity.userGoodTitle = cursor.isNull(offset + 20) ? "" : cursor.getString(offset + 20);
     }

    /** @inheritdoc */
    @Override
    public String updateKeyAfterInsert(VideoRecord entity, long rowId) {
        // The key is the text draftPath, so the SQLite rowId is not needed and is ignored.
        return entity.draftPath;
    }

    @Override
    public boolean isEntityUpdateable() {
        // Returning true lets the base DAO write changes to existing rows.
        return true;
    }

    public void deleteAllByUser() {
        // The uid comes from the session's current user, so only that user's drafts are affected.
        String uid = Session.getInstance().getCurUserInfo().uid;
        // Rows are deleted in the database, but entities already cached by the DAO session stay
        // attached.
        queryBuilder().where(Properties.uid.eq(uid)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public List<VideoRecord> loadAllByDesc() {
        String uid = Session.getInstance().getCurUserInfo().uid;
        // Returns the current user's drafts, most recently modified first.
        return queryBuilder().where(Properties.uid.eq(uid)).
                orderDesc(Properties.modifyTime).list();
    }

    public VideoRecord loadLimitByDesc(int limitNum) {
        String uid = Session.getInstance().getCurUserInfo().uid;
        // The limit applies after sorting, so a limitNum of 1 returns the user's most recently
        // modified draft, or null when the user has none.
        return queryBuilder().where(Properties.uid.eq(uid)).limit(limitNum).
                orderDesc(Properties.modifyTime).unique();
    }
}
