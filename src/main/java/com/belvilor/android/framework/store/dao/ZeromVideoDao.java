/*
 * Maps ZeromVideo objects to the SQLite table z_video and adds queries that select, filter and
 * prune its rows. Properties fixes one column order that createTable, bindValues and both
 * readEntity methods share: property ordinal n is cursor column offset+n and statement bind index
 * n+1. Writes go through save, which fills cid and tags from topicids and vdTags before inserting.
 * Several reads run a QueryBuilder query and then keep or drop each row by what
 * FileHelper.downloadVideo returns for its wid. Every query method catches exceptions and logs
 * them, then returns an empty list, a partial list or null instead of throwing.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.belvilor.android.framework.download.VideoExpireder;
import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO for table "z_video".
 */
public class ZeromVideoDao extends SimpleDao<ZeromVideo, String> {

    /**
     * createTable and dropTable spell the table name as their own literal instead of using this
     * constant, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "z_video";

    /**
     * Properties of entity ZeromVideo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, which is the column position after the cursor offset
         * and one less than the bind index in bindValues. wid is the only property whose
         * primary-key flag (fourth argument) is true.
         */
        public final static Property wid = new Property(0, String.class, "wid", true, "wid");
        public final static Property title = new Property(1, String.class, "title", false, "title");
        public final static Property url = new Property(2, String.class, "url", false, "url");
        public final static Property flashUrl = new Property(3, String.class, "flashUrl", false, "flashUrl");
        public final static Property imgUrl = new Property(4, String.class, "imgUrl", false, "imgUrl");
        public final static Property bigImgUrl = new Property(5, String.class, "bigImgUrl", false, "bigImgUrl");
        public final static Property watchCount = new Property(6, Integer.class, "watchCount", false, "watchCount");
        public final static Property createTime = new Property(7, String.class, "createTime", false, "createTime");
        public final static Property uploadTime = new Property(8, String.class, "uploadTime", false, "uploadTime");
        public final static Property favCount = new Property(9, Integer.class, "favCount", false, "favCount");
        public final static Property fileSize = new Property(10, Long.class, "fileSize", false, "fileSize");
        public final static Property duration = new Property(11, Long.class, "duration", false, "duration");
        public final static Property tags = new Property(12, String.class, "tags", false, "tags");
        public final static Property imdbScore = new Property(13, Float.class, "imdbScore", false, "imdbScore");
        public final static Property sourceType = new Property(14, Integer.class, "sourceType", false, "sourceType");
        public final static Property updateTime = new Property(15, Long.class, "updateTime", false, "updateTime");
        public final static Property preview = new Property(16, String.class, "preview", false, "preview");
        public final static Property download_url = new Property(17, String.class, "download_url", false, "download_url");
        public final static Property videoSize = new Property(18, String.class, "videoSize", false, "videoSize");
        public final static Property ctag = new Property(19, String.class, "ctag", false, "ctag");
        public final static Property predl = new Property(20, Boolean.class, "predl", false, "predl");
        public final static Property loop = new Property(21, Boolean.class, "loop", false, "loop");
        public final static Property slow = new Property(22, Boolean.class, "slow", false, "slow");
        public final static Property hotness = new Property(23, Float.class, "hotness", false, "hotness");
        public final static Property playlist = new Property(24, String.class, "playlist", false, "playlist");
        public final static Property cid = new Property(25, String.class, "cid", false, "cid");
        public final static Property playUrls = new Property(26, String.class, "playUrls", false, "playUrls");
        public final static Property downloadStatus = new Property(27, Integer.class, "downloadStatus", false, "downloadStatus");
        public final static Property tryCount = new Property(28, Integer.class, "tryCount", false, "tryCount");
        public final static Property scaned = new Property(29, Integer.class, "scaned", false, "scaned");
        public final static Property createDay = new Property(30, String.class, "createDay", false, "createDay");
        public final static Property downloadUrlStr = new Property(31, String.class, "downloadUrlStr", false, "downloadUrlStr");
        public final static Property saved = new Property(32, boolean.class, "saved", false, "saved");
        public final static Property albumId = new Property(33, String.class, "albumId", false, "albumId");
        public final static Property commentCount = new Property(34, int.class, "commentCount", false, "commentCount");
    };


    public ZeromVideoDao(DaoConfig config) {
        super(config);
    }
    
    public ZeromVideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it can run
        // again against a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals and the bind indexes, 35 columns
        // from wid to commentCount. SQLite has no boolean type, so predl, loop, slow and saved are
        // INTEGER columns that hold 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "'z_video' (" + //
                "'wid' TEXT PRIMARY KEY NOT NULL ," + // 0: wid
                "'title' TEXT," + // 1: title
                "'url' TEXT," + // 2: url
                "'flashUrl' TEXT," + // 3: flashUrl
                "'imgUrl' TEXT," + // 4: imgUrl
                "'bigImgUrl' TEXT," + // 5: bigImgUrl
                "'watchCount' INTEGER," + // 6: watchCount
                "'createTime' TEXT," + // 7: createTime
                "'uploadTime' TEXT," + // 8: uploadTime
                "'favCount' INTEGER," + // 9: favCount
                "'fileSize' INTEGER," + // 10: fileSize
                "'duration' INTEGER," + // 11: duration
                "'tags' TEXT," + // 12: tags
                "'imdbScore' REAL," + // 13: imdbScore
                "'sourceType' INTEGER," + // 14: sourceType
                "'updateTime' INTEGER," + // 15: updateTime
                "'preview' TEXT," + // 16: preview
                "'download_url' TEXT," + // 17: download_url
                "'videoSize' TEXT," + // 18: videoSize
                "'ctag' TEXT," + // 19: ctag
                "'predl' INTEGER," + // 20: predl
                "'loop' INTEGER," + // 21: loop
                "'slow' INTEGER," + // 22: slow
                "'hotness' REAL," + // 23: hotness
                "'playlist' TEXT," + // 24: playlist
                "'cid' TEXT," + // 25: cid
                "'playUrls' TEXT," + // 26: playUrls
                "'downloadStatus' INTEGER," + // 27: downloadStatus
                "'tryCount' INTEGER," + // 28: tryCount
                "'scaned' INTEGER," + // 29: scaned
                "'createDay' TEXT," + // 30: createDay
                "'downloadUrlStr' TEXT," + // 31: downloadUrlStr
                "'saved' INTEGER," + // 32: saved
                "'albumId' TEXT," + // 33: albumId
                "'commentCount' INTEGER);"); // 34: commentCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL throw.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'z_video'");
    }

    @Override
    public void bindValues(SQLiteStatement stmt, ZeromVideo entity) {
        // Clearing first resets every parameter to NULL, so a reused compiled statement cannot
        // carry the previous entity's value into a column whose null check below skips binding.
        stmt.clearBindings();
 
        // wid is bound with no null check; SQLiteStatement.bindString throws
        // IllegalArgumentException on null and the column is NOT NULL, so wid must be set before
        // an entity is written.
        stmt.bindString(1, entity.wid);
 
        // Null strings are left unbound and are stored as NULL, but readEntity turns NULL text
        // into "", so a null title reads back as an empty string.
        String title = entity.title;
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String url = entity.url;
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String flashUrl = entity.flashUrl;
        if (flashUrl != null) {
            stmt.bindString(4, flashUrl);
        }
 
        String imgUrl = entity.imgUrl;
        if (imgUrl != null) {
            stmt.bindString(5, imgUrl);
        }
 
        String bigImgUrl = entity.bigImgUrl;
        if (bigImgUrl != null) {
            stmt.bindString(6, bigImgUrl);
        }
        // Numeric fields are bound with no null check, so a zero count is stored as 0, never as
        // NULL.
        stmt.bindLong(7, entity.watchCount);
 
        String createTime = entity.createTime;
        if (createTime != null) {
            stmt.bindString(8, createTime);
        }
 
        String uploadTime = entity.uploadTime;
        if (uploadTime != null) {
            stmt.bindString(9, uploadTime);
        }
        stmt.bindLong(10, entity.favCount);
        stmt.bindLong(11, entity.fileSize);
        stmt.bindLong(12, entity.duration);
 
        String tags = entity.tags;
        if (tags != null) {
            stmt.bindString(13, tags);
        }
        // The float score is widened to double for bindDouble; SQLite keeps it in the REAL column.
        stmt.bindDouble(14, entity.imdbScore);
        stmt.bindLong(15, entity.sourceType);
        // updateTime goes through its getter. Most query methods below sort or filter on this
        // column.
        stmt.bindLong(16, entity.getUpdateTime());
 
        String preview = entity.preview;
        if (preview != null) {
            stmt.bindString(17, preview);
        }
 
        String download_url = entity.download_url;
        if (download_url != null) {
            stmt.bindString(18, download_url);
        }
 
        String videoSize = entity.videoSize;
        if (videoSize != null) {
            stmt.bindString(19, videoSize);
        }
 
        String ctag = entity.ctag;
        if (ctag != null) {
            stmt.bindString(20, ctag);
        }
        // Each boolean is stored as 1 or 0. readEntity reads any nonzero value back as true.
        stmt.bindLong(21, entity.predl ? 1l: 0l);
        stmt.bindLong(22, entity.loop ? 1l: 0l);
        stmt.bindLong(23, entity.slow ? 1l: 0l);
        stmt.bindDouble(24, entity.hotness);
 
        String playlist = entity.playlist;
        if (playlist != null) {
            stmt.bindString(25, playlist);
        }
 
        String cid = entity.cid;
        if (cid != null) {
            stmt.bindString(26, cid);
        }
 
        // playUrls and downloadUrlStr are read through getters, unlike most fields, so the stored
        // text is whatever those getters return.
        String playUrls = entity.getPlayUrls();
        if (playUrls != null) {
            stmt.bindString(27, playUrls);
        }
        stmt.bindLong(28, entity.downloadStatus);
        stmt.bindLong(29, entity.tryCount);
        stmt.bindLong(30, entity.scaned);
 
        String createDay = entity.createDay;
        if (createDay != null) {
            stmt.bindString(31, createDay);
        }
 
        String downloadUrlStr = entity.getDownloadUrlStr();
        if (downloadUrlStr != null) {
            stmt.bindString(32, downloadUrlStr);
        }
        stmt.bindLong(33, entity.saved ? 1L: 0L);
 
        String albumId = entity.albumId;
        if (albumId != null) {
            stmt.bindString(34, albumId);
        }
        // commentCount has ordinal 34, so it binds at index 35, the last of the 35 columns.
        stmt.bindLong(35, entity.commentCount);
    }

    @Override
    public String getKey(ZeromVideo entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.wid;
        } else {
            return null;
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Ordinal 0 is wid, so the key column sits exactly at the offset.
        return cursor.getString(offset);
    }

    @Override
    public ZeromVideo readEntity(Cursor cursor, int offset) {
        // Builds a new entity in column order. Every column except wid is checked with isNull
        // first: NULL text becomes "", NULL numbers become 0 and NULL booleans become false. wid
        // is read without a check because the column is NOT NULL.
        ZeromVideo video = new ZeromVideo(cursor.getString(offset),// wid
                cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1),// title
                cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2),// url
                cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3),// flashUrl
                cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4),// imgUrl
                cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5),// bigImgUrl
                cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6),// watchCount
                cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7),// createTime
                cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8),// uploadTime
                cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9),// favCount
                cursor.isNull(offset + 10) ? 0 : cursor.getLong(offset + 10),// fileSize
                cursor.isNull(offset + 11) ? 0 : cursor.getLong(offset + 11),// duration
                cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12),// tags
                cursor.isNull(offset + 13) ? 0 : cursor.getFloat(offset + 13),// imdbScore
                cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14),// sourceType
                cursor.isNull(offset + 15) ? 0 : cursor.getLong(offset + 15),// updateTime
                cursor.isNull(offset + 16) ? "" : cursor.getString(offset + 16),// preview
                cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17),// download_url
                cursor.isNull(offset + 18) ? "" : cursor.getString(offset + 18),// videoSize
                cursor.isNull(offset + 19) ? "" : cursor.getString(offset + 19),// ctag
                cursor.isNull(offset + 20) ? false : cursor.getShort(offset + 20) != 0,// predl
                cursor.isNull(offset + 21) ? false : cursor.getShort(offset + 21) != 0,// loop
                cursor.isNull(offset + 22) ? false : cursor.getShort(offset + 22) != 0,// slow
                cursor.isNull(offset + 23) ? 0 : cursor.getFloat(offset + 23),// hotness
                cursor.isNull(offset + 24) ? "" : cursor.getString(offset + 24),// playlist
                cursor.isNull(offset + 25) ? "" : cursor.getString(offset + 25),// cid
                cursor.isNull(offset + 26) ? "" : cursor.getString(offset + 26),// playUrls
                cursor.isNull(offset + 27) ? 0 : cursor.getInt(offset + 27),// downloadStatus
                cursor.isNull(offset + 28) ? 0 : cursor.getInt(offset + 28),// tryCount
                cursor.isNull(offset + 29) ? 0 : cursor.getInt(offset + 29),// scaned
                cursor.isNull(offset + 30) ? "" : cursor.getString(offset + 30),// createDay
                cursor.isNull(offset + 31) ? "" : cursor.getString(offset + 31),// downloadUrlStr
                cursor.isNull(offset + 32) ? false : cursor.getShort(offset + 32) != 0,// saved
                cursor.isNull(offset + 33) ? "" : cursor.getString(offset + 33),// albumId
                cursor.isNull(offset + 34) ? 0 : cursor.getInt(offset + 34)// commentCount
        );

        return video;
    }
     
    @Override
    public void readEntity(Cursor cursor, ZeromVideo entity, int offset) {
        // Refills an existing object with the same NULL defaults as the constructor path.
        // updateTime, playUrls and downloadUrlStr go through setters, so any logic in those
        // setters runs on reload.
        entity.wid = cursor.getString(offset + 0);
        entity.title = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.url = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.flashUrl = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
        entity.imgUrl = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4);
        entity.bigImgUrl = cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5);
        entity.watchCount = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
        entity.createTime = cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7);
        entity.uploadTime = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8);
        entity.favCount = cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9);
        entity.fileSize = cursor.isNull(offset + 10) ? 0 : cursor.getLong(offset + 10);
        entity.duration = cursor.isNull(offset + 11) ? 0 : cursor.getLong(offset + 11);
        entity.tags = cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12);
        entity.imdbScore = cursor.isNull(offset + 13) ? 0 : cursor.getFloat(offset + 13);
        entity.sourceType = cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14);
        entity.setUpdateTime(cursor.isNull(offset + 15) ? 0 : cursor.getLong(offset + 15));
        entity.preview = cursor.isNull(offset + 16) ? "" : cursor.getString(offset + 16);
        entity.download_url = cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17);
        entity.videoSize = cursor.isNull(offset + 18) ? "" : cursor.getString(offset + 18);
        entity.ctag = cursor.isNull(offset + 19) ? "" : cursor.getString(offset + 19);
        // getShort(...) != 0 turns the stored integer back into a boolean: 1 gives true, 0 gives
        // false, and NULL is caught first and also gives false.
        entity.predl = cursor.isNull(offset + 20) ? false : cursor.getShort(offset + 20) != 0;
        entity.loop = cursor.isNull(offset + 21) ? false : cursor.getShort(offset + 21) != 0;
        entity.slow = cursor.isNull(offset + 22) ? false : cursor.getShort(offset + 22) != 0;
        entity.hotness = cursor.isNull(offset + 23) ? 0 : cursor.getFloat(offset + 23);
        entity.playlist = cursor.isNull(offset + 24) ? "" : cursor.getString(offset + 24);
        entity.cid = cursor.isNull(offset + 25) ? "" : cursor.getString(offset + 25);
        entity.setPlayUrls(cursor.isNull(offset + 26) ? "" : cursor.getString(offset + 26));
        entity.downloadStatus = cursor.isNull(offset + 27) ? 0 : cursor.getInt(offset + 27);
        entity.tryCount = cursor.isNull(offset + 28) ? 0 : cursor.getInt(offset + 28);
        entity.scaned = cursor.isNull(offset + 29) ? 0 : cursor.getInt(offset + 29);
        entity.createDay = cursor.isNull(offset + 30) ? "" : cursor.getString(offset + 30);
        entity.setDownloadUrlStr(cursor.isNull(offset + 31) ? "" : cursor.getString(offset + 31));
        entity.saved = cursor.isNull(offset + 32) ? false : cursor.getShort(offset + 32) != 0;
        entity.albumId = cursor.isNull(offset + 33) ? "" : cursor.getString(offset + 33);
        entity.commentCount = cursor.isNull(offset + 34) ? 0 : cursor.getInt(offset + 34);
     }
    
    @Override
    public String updateKeyAfterInsert(ZeromVideo entity, long rowId) {
        // The key is the wid text, not the SQLite row id, so rowId is ignored and the entity's key
        // stays as it was before the insert.
        return entity.wid;
    }
    
    @Override
    public boolean isEntityUpdateable() {
        // Returning true lets the base DAO read rows into existing entity objects through the
        // second readEntity overload.
        return true;
    }


    /**
     * Returns rows whose scaned column equals 0, newest updateTime first. If the query fails, the
     * error is logged and a new empty ArrayList is returned.
     */
    public List<ZeromVideo> getUnScanedList(){
        try {
            QueryBuilder<ZeromVideo> qb = queryBuilder();
            qb.orderDesc(Properties.updateTime);
            qb.where(Properties.scaned.eq(0));
            return qb.list();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return new ArrayList<ZeromVideo>();
    }
    /**
     * Same as getUnScanedList but selects rows whose scaned column equals 1.
     */
    public List<ZeromVideo> getScanedList(){
        try {
            QueryBuilder<ZeromVideo> qb = queryBuilder();
            qb.orderDesc(Properties.updateTime);
            qb.where(Properties.scaned.eq(1));
            return qb.list();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return new ArrayList<ZeromVideo>();
    }
    /**
     * Selects rows whose downloadStatus equals 4, with no ordering. On failure it returns
     * Collections.emptyList(), which is immutable, unlike the fresh ArrayList the other list
     * queries return.
     */
    public List<ZeromVideo> getDownloadFailVideos(){
        try {
            QueryBuilder<ZeromVideo> qb = queryBuilder();
            qb.where(Properties.downloadStatus.eq(4));
            return qb.list();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return Collections.emptyList();
    }

    /**
     * Rows come newest updateTime first. When withScan is false, rows whose scaned equals 2 are
     * left out. Rows are then kept only where FileHelper.downloadVideo returns true for their wid.
     */
    public List<ZeromVideo> getDownloadedList(boolean withScan){
        List<ZeromVideo> videos = new ArrayList<ZeromVideo>();
        try {
            QueryBuilder<ZeromVideo> qb = queryBuilder();
            qb.orderDesc(Properties.updateTime);
            if(!withScan){
                qb.where(Properties.scaned.notEq(2));
            }
            videos.addAll(qb.list());
            // Removing index i shifts the next element into slot i, so i-- makes the loop check
            // that slot again. For [a, b, c] with a rejected, a is removed, i goes from 0 to -1
            // and back to 0, and b is checked next.
            for(int i = 0; i < videos.size(); i ++){
                if(!FileHelper.downloadVideo(videos.get(i).wid)){
                    videos.remove(i);
                    i --;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return videos;
    }

    /**
     * Both where calls apply together, so a row needs tryCount at most 3 (0 through 3 inclusive)
     * and createDay equal to the argument. Rows are kept only where FileHelper.downloadVideo
     * returns false, which is the reverse of the test in getDownloadedList.
     */
    public List<ZeromVideo> getDownloadableList(String createDay){
        List<ZeromVideo> videos = new ArrayList<ZeromVideo>();
        try {
            QueryBuilder<ZeromVideo> qb = queryBuilder();
            qb.where(Properties.tryCount.le(3));
            qb.where(Properties.createDay.eq(createDay));
            qb.orderDesc(Properties.updateTime);
            List<ZeromVideo> candidates = qb.list();
            // An empty result returns the query's own list object, not the local ArrayList.
            if(CommonUtil.isEmpty(candidates)){
                return candidates;
            }
            for(ZeromVideo vd: candidates){
                if(!FileHelper.downloadVideo(vd.wid)){
                    videos.add(vd);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return videos;
    }
    /**
     * Returns the row with the largest updateTime. The method loads every row to read the first,
     * and returns null when the table is empty or the query fails.
     */
    public ZeromVideo getLatestVideo(){
        try {
            QueryBuilder<ZeromVideo> qb = queryBuilder();
            qb.orderDesc(Properties.updateTime);
            List<ZeromVideo> list = qb.list();
            if(CommonUtil.isEmpty(list)){
                return null;
            }
            return list.get(0);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return null;
    }


    /**
     * Selects rows with updateTime strictly greater than update, sorted by scaned ascending rather
     * than by time. The download filter sits outside the try, so it also runs after a failed
     * query, where it sees an empty list.
     */
    public List<ZeromVideo> getAfterVideos(long update){
        List<ZeromVideo> videos = new ArrayList<ZeromVideo>();
        try {
            QueryBuilder<ZeromVideo> qb = queryBuilder();
            qb.where(Properties.updateTime.gt(update));
            qb.orderAsc(Properties.scaned);;
            videos.addAll(qb.list());
        } catch (Exception e) {
            LogUtil.e(e);
        }
        for(int i = 0; i < videos.size(); i ++){
            if(!FileHelper.downloadVideo(videos.get(i).wid)){
                videos.remove(i);
                i --;
            }
        }
        return videos;
    }
    /**
     * Selects rows with updateTime strictly less than update, so a row exactly equal to update
     * appears in neither this list nor getAfterVideos. The rest works as in getAfterVideos.
     */
    public List<ZeromVideo> getBeforeVideos(long update){
        List<ZeromVideo> videos = new ArrayList<ZeromVideo>();
        try {
            QueryBuilder<ZeromVideo> qb = queryBuilder();
            qb.where(Properties.updateTime.lt(update));
            qb.orderAsc(Properties.scaned);
            videos.addAll(qb.list());
        } catch (Exception e) {
            LogUtil.e(e);
        }
        for(int i = 0; i < videos.size(); i ++){
            if(!FileHelper.downloadVideo(videos.get(i).wid)){
                videos.remove(i);
                i --;
            }
        }
        return videos;
    }

    public void deleteVideoByPlId(String pl){
        // Returns at once when StringUtil.isNull(pl) is true, before any query runs.
        if(StringUtil.isNull(pl)){
            return;
        }
        try {
            QueryBuilder<ZeromVideo> qb = queryBuilder();
            qb.where(Properties.playlist.eq(pl));
            List<ZeromVideo> list = qb.list();
            if(CommonUtil.isEmpty(list)){
                return;
            }
            for(ZeromVideo vd: list){
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
    /**
     * 删除非当天最早的一个下载视频
     * @param createDay
     */
    public void deleteOldZvByOtherDay(String createDay){
        try {
            QueryBuilder<ZeromVideo> qb = queryBuilder();
            // In SQL, comparing NULL with != gives NULL, so rows whose createDay is NULL never
            // match and are never picked here.
            qb.where(Properties.createDay.notEq(createDay));
            List<ZeromVideo> list = null;
            // Ascending updateTime puts the oldest matching row first. Each call passes only that
            // one row on.
            qb.orderAsc(Properties.updateTime);
            list = qb.list();
            if(CommonUtil.isEmpty(list)){
                return;
            }
            // Removal is handed to the VideoExpireder singleton rather than this DAO's delete, so
            // whatever that class does for the row happens here too.
            VideoExpireder.getInstance().delete(list.get(0));
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
    /**
     * 删除没有下载成功的本地记录
     * @param createDay
     */
    public void deleteByOtherDayUnDownload(String createDay){
        try {
            QueryBuilder<ZeromVideo> qb = queryBuilder();
            // Uses the same createDay test as deleteOldZvByOtherDay, so rows with NULL createDay
            // are also skipped here.
            qb.where(Properties.createDay.notEq(createDay));
            List<ZeromVideo> list = qb.list();
            if(CommonUtil.isEmpty(list)){
                return;
            }
            for(ZeromVideo vd: list){
                // Rows for which FileHelper.downloadVideo returns true are kept. Each other row is
                // deleted one at a time by its wid key.
                if(FileHelper.downloadVideo(vd.wid)){
                    continue;
                }
                delete(vd);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
	public void save(ZeromVideo entity) {
		// A null entity is ignored.
		if (entity == null) {
			return;
		}
        try {
            // An existing cid or tags value is never overwritten. Each is derived only when it is
            // null or "" and its source list (topicids or vdTags) is non-empty, by joining that
            // list with commas.
            if(TextUtils.isEmpty(entity.cid) && !CommonUtil.isEmpty(entity.topicids)){
                entity.cid = StringUtil.join(entity.topicids, ",");
            }
            if(TextUtils.isEmpty(entity.tags) && !CommonUtil.isEmpty(entity.vdTags)){
                entity.tags = StringUtil.join(entity.vdTags, ",");
            }
			// Uses insert, not insertOrReplace, so an existing wid is not updated through this
			// path.
			insert(entity);
		} catch (Exception e) {
		}
	}
    @Override
    public void save(List<ZeromVideo> entities, boolean startInTx) {
        // A null or empty list writes nothing and opens no transaction.
        if(CommonUtil.isEmpty(entities)){
            return;
        }
        try {
            for(ZeromVideo vd: entities){
                if(TextUtils.isEmpty(vd.cid) && !CommonUtil.isEmpty(vd.topicids)){
                    vd.cid = StringUtil.join(vd.topicids, ",");
                }
                if(TextUtils.isEmpty(vd.tags) && !CommonUtil.isEmpty(vd.vdTags)){
                    vd.tags = StringUtil.join(vd.vdTags, ",");
                }
                // With startInTx true, the first pass only derives cid and tags, and every row is
                // saved later in one transaction. With it false, each row is saved right away.
                if(startInTx){
                    continue;
                }
                save(vd);
            }
            if(startInTx){
                SQLiteDatabase db = getDatabase();
                // All inserts share one transaction. endTransaction in the finally block commits
                // only if setTransactionSuccessful was reached; otherwise it rolls back.
                db.beginTransaction();
                try {
                    for(ZeromVideo vd: entities){
                        // This calls the single-entity save override. Its cid and tags steps add
                        // nothing new here because the first pass already ran them, and it catches
                        // its own exceptions, so one failing row does not stop the loop or the
                        // commit.
                        save(vd);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
        }
    }
    
}
