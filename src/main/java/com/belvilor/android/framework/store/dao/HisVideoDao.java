/*
 * Stores watched-video history in the SQLite table v_his. createTable and dropTable manage the
 * schema. bindValues writes an entity's 35 fields into a statement, and the two readEntity methods
 * map a cursor row back; both rely on one column order that Properties also follows. The query
 * methods build QueryBuilder queries sorted newest first by updateTime, log any exception and
 * return an empty list rather than null. The save methods fill cid and tags from list fields,
 * write the rows, then call deleteSurplusHis, which trims the table to 50 rows when the session is
 * logged in or 100 otherwise, dropping the lowest updateTime first.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看-历史记录
 */
public class HisVideoDao extends SimpleDao<HisVideo, String> {
    /**
     * Same table name that createTable and dropTable write literally into their SQL, so a rename
     * has to touch all three places.
     */
    public static final String TABLENAME = "v_his";

    /**
     * getLimitCount returns this when the Session reports no login, and deleteSurplusHis then
     * keeps at most this many rows.
     */
    public static final int SID_LIMIT_COUNT = 100;//游客保存的历史记录
    public static final int LOGIN_LIMIT_COUNT = 50;//登录用户保存的历史记录

    public HisVideoDao(DaoConfig config) {
        super(config);
    }

    public HisVideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space in "IF NOT EXISTS " keeps the concatenated SQL valid; with false the
        // table name follows CREATE TABLE directly.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here fixes each column's index: bindValues binds column n at parameter
        // n+1, and readEntity reads it at offset+n, so adding or moving a column means changing
        // all of them and Properties together.
        db.execSQL("CREATE TABLE " + constraint + "'v_his' (" + //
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
                "'localWatch' INTEGER," + // 27: localWatch
                "'msec' INTEGER," + // 28: msec
                "'maxWatchDuration' INTEGER," + // 29: maxWatchDuration
                "'favtime' INTEGER," + // 30: favtime
                "'downloadUrlStr' TEXT," + // 31: downloadUrlStr
                "'saved' INTEGER," +// 32 :saved
                "'albumId' TEXT," + // 33: albumId
                "'commentCount' INTEGER);"); // 34: 评论数
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw, and this
        // method does not catch it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'v_his'";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(SQLiteStatement stmt, HisVideo entity) {
        // The statement can be reused for many entities, so bindings are cleared first; a null
        // string field below is then skipped and stays NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
        // wid is the primary key and is bound without a null check; Android's bindString rejects a
        // null value with IllegalArgumentException, so every saved entity needs a wid.
        stmt.bindString(1, entity.wid);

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

        // Numeric fields are bound directly, so a value of 0 is stored as 0, never as NULL.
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

        stmt.bindDouble(14, entity.imdbScore);
        stmt.bindLong(15, entity.sourceType);
        // updateTime goes through its getter, as do playUrls, localWatch and downloadUrlStr
        // further down; the other fields are read as public fields.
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

        // Booleans are stored as 1 or 0; readEntity turns them back with getShort != 0, so a NULL
        // or 0 column reads as false.
        stmt.bindLong(21, entity.predl ? 1l : 0l);
        stmt.bindLong(22, entity.loop ? 1l : 0l);
        stmt.bindLong(23, entity.slow ? 1l : 0l);
        stmt.bindDouble(24, entity.hotness);

        String playlist = entity.playlist;
        if (playlist != null) {
            stmt.bindString(25, playlist);
        }

        String cid = entity.cid;
        if (cid != null) {
            stmt.bindString(26, cid);
        }

        String playUrls = entity.getPlayUrls();
        if (playUrls != null) {
            stmt.bindString(27, playUrls);
        }

        stmt.bindLong(28, entity.getLocalWatch());

        stmt.bindLong(29, entity.msec);
        stmt.bindLong(30, entity.maxWatchDuration);

        stmt.bindLong(31, entity.favtime);

        String downloadUrlStr = entity.getDownloadUrlStr();
        if (downloadUrlStr != null) {
            stmt.bindString(32, downloadUrlStr);
        }
        stmt.bindLong(33, entity.saved ? 1l : 0l);
        String albumId = entity.albumId;
        if (albumId != null) {
            stmt.bindString(34, albumId);
        }

        // Parameter 35 is column 34, the last one created by createTable; the indices run 1 to 35
        // with no gaps.
        stmt.bindLong(35, entity.commentCount);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Offset 0 relative to the row is the wid column, the TEXT primary key.
        return cursor.getString(offset + 0);
    }

    @Override
    public String getKey(HisVideo entity) {
        // Returns null for a null entity instead of throwing.
        if (entity != null) {
            return entity.wid;
        } else {
            return null;
        }
    }

    /** @return true if the entity has a primary key (i.e. not null). */
    @Override
    public boolean isEntityUpdateable() {
        // Returns true for every entity; the key is the wid text, not a generated row id.
        return true;
    }


    @Override
    public String updateKeyAfterInsert(HisVideo entity, long rowId) {
        // rowId is ignored because the table's key is wid, which the entity already carries before
        // insert; nothing needs to be copied back.
        return entity.wid;
    }

    @Override
    public HisVideo readEntity(Cursor cursor, int offset) {
        // Each value comes from offset plus its column index. A NULL string becomes "", a NULL
        // number becomes 0 and a NULL flag becomes false, so a title saved as null reads back as
        // "". wid has no NULL check. The three unlabelled longs at columns 28 to 30 are msec,
        // maxWatchDuration and favtime, in the order Properties lists them.
        HisVideo entity = new HisVideo( //
                cursor.getString(offset + 0), // wid
                cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // url
                cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // flashUrl
                cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // imgUrl
                cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // bigImgUrl
                cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // watchCount
                cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7), // createTime
                cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8), // uploadTime
                cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9), // favCount
                cursor.isNull(offset + 10) ? 0l : cursor.getLong(offset + 10), // fileSize
                cursor.isNull(offset + 11) ? 0l : cursor.getLong(offset + 11), // duration
                cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12), // tags
                cursor.isNull(offset + 13) ? 0f : cursor.getFloat(offset + 13), // imdbScore
                cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14), // sourceType
                cursor.isNull(offset + 15) ? 0 : cursor.getLong(offset + 15), // updateTime
                cursor.isNull(offset + 16) ? "" : cursor.getString(offset + 16), // preview
                cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17), // download_url
                cursor.isNull(offset + 18) ? "" : cursor.getString(offset + 18), // videoSize
                cursor.isNull(offset + 19) ? "" : cursor.getString(offset + 19), // ctag
                cursor.isNull(offset + 20) ? false : cursor.getShort(offset + 20) != 0, // predl
                cursor.isNull(offset + 21) ? false : cursor.getShort(offset + 21) != 0, // loop
                cursor.isNull(offset + 22) ? false : cursor.getShort(offset + 22) != 0, // slow
                cursor.isNull(offset + 23) ? 0f : cursor.getFloat(offset + 23), // hotness
                cursor.isNull(offset + 24) ? "" : cursor.getString(offset + 24), // playlist
                cursor.isNull(offset + 25) ? "" : cursor.getString(offset + 25), // cid
                cursor.isNull(offset + 26) ? "" : cursor.getString(offset + 26), // playUrls
                cursor.isNull(offset + 27) ? 0 : cursor.getInt(offset + 27), // localWatch
                cursor.isNull(offset + 28) ? 0l : cursor.getLong(offset + 28),
                cursor.isNull(offset + 29) ? 0l : cursor.getLong(offset + 29),
                cursor.isNull(offset + 30) ? 0l : cursor.getLong(offset + 30),
                cursor.isNull(offset + 31) ? "" : cursor.getString(offset + 31),//downloadUrlStr
                cursor.isNull(offset + 32) ? false : cursor.getShort(offset + 32) != 0,//saved
                cursor.isNull(offset + 33) ? "" : cursor.getString(offset + 33),//albumId
                cursor.isNull(offset + 34) ? 0 : cursor.getInt(offset + 34) //评论数
        );
        return entity;
    }

    /**
     * Uses the same column mapping and NULL defaults as the constructor-based readEntity, but
     * writes into an existing entity. updateTime, playUrls, localWatch and downloadUrlStr go
     * through setters, and the other fields are assigned directly.
     */
    @Override
    public void readEntity(Cursor cursor, HisVideo entity, int offset) {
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
        entity.fileSize = cursor.isNull(offset + 10) ? 0l : cursor.getLong(offset + 10);
        entity.duration = cursor.isNull(offset + 11) ? 0l : cursor.getLong(offset + 11);
        entity.tags = cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12);
        entity.imdbScore = cursor.isNull(offset + 13) ? 0f : cursor.getFloat(offset + 13);
        entity.sourceType = cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14);
        entity.setUpdateTime((cursor.isNull(offset + 15) ? 0 : cursor.getLong(offset + 15)));
        entity.preview = cursor.isNull(offset + 16) ? "" : cursor.getString(offset + 16);
        entity.download_url = cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17);
        entity.videoSize = cursor.isNull(offset + 18) ? "" : cursor.getString(offset + 18);
        entity.ctag = cursor.isNull(offset + 19) ? "" : cursor.getString(offset + 19);
        entity.predl = cursor.isNull(offset + 20) ? false : cursor.getShort(offset + 20) != 0;
        entity.loop = cursor.isNull(offset + 21) ? false : cursor.getShort(offset + 21) != 0;
        entity.slow = cursor.isNull(offset + 22) ? false : cursor.getShort(offset + 22) != 0;
        entity.hotness = cursor.isNull(offset + 23) ? 0f : cursor.getFloat(offset + 23);
        entity.playlist = cursor.isNull(offset + 24) ? "" : cursor.getString(offset + 24);
        entity.cid = cursor.isNull(offset + 25) ? "" : cursor.getString(offset + 25);
        entity.setPlayUrls(cursor.isNull(offset + 26) ? "" : cursor.getString(offset + 26));
        entity.setLocalWatch(cursor.isNull(offset + 27) ? 0 : cursor.getInt(offset + 27));
        entity.msec = cursor.isNull(offset + 28) ? 0l : cursor.getLong(offset + 28);
        entity.maxWatchDuration = cursor.isNull(offset + 29) ? 0l : cursor.getLong(offset + 29);
        entity.favtime = cursor.isNull(offset + 30) ? 0l : cursor.getLong((offset + 30));
        entity.setDownloadUrlStr(cursor.isNull(offset + 31) ? "" : cursor.getString(offset + 31));//downloadUrlStr
        entity.saved = cursor.isNull(offset + 32) ? false : cursor.getShort(offset + 32) != 0;//saved
        entity.albumId = cursor.isNull(offset + 33) ? "" : cursor.getString(offset + 33);//albumId
        entity.commentCount = cursor.isNull(offset + 34) ? 0 : cursor.getInt(offset + 34);//评论总数
    }

    /** Properties of entity HisVideo.<br/>
     * Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Each Property's ordinal equals its column index in createTable and its offset in
         * readEntity. wid is the only one flagged as primary key, and the column name equals the
         * field name throughout.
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
        public final static Property localWatch = new Property(27, Integer.class, "localWatch", false, "localWatch");
        public final static Property msec = new Property(28, Long.class, "msec", false, "msec");
        public final static Property maxWatchDuration = new Property(29, Long.class, "maxWatchDuration", false, "maxWatchDuration");
        public final static Property favtime = new Property(30, Long.class, "favtime", false, "favtime");
        public final static Property downloadUrlStr = new Property(31, String.class, "downloadUrlStr", false, "downloadUrlStr");
        public final static Property saved = new Property(32, boolean.class, "saved", false, "saved");
        public final static Property albumId = new Property(33, String.class, "albumId", false, "albumId");
        public final static Property commentCount = new Property(34, int.class, "commentCount", false, "commentCount");
    }


    /**
     * 获取最新的count条数据
     */
    public List<HisVideo> getVideos(int count) {
        // Stays null if the query throws, and the return line then replaces it with an empty list.
        List<HisVideo> list = null;
        try {
            QueryBuilder<HisVideo> qb = queryBuilder();
            // Rows with the highest updateTime come first, so limit(count) keeps the newest count
            // entries.
            qb.orderDesc(Properties.updateTime);
            qb.limit(count);
            list = qb.list();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return list == null ? new ArrayList<HisVideo>() : list;
    }

    /**
     * 标题模糊查询，isDownload为true时只返回已下载的视频
     */
    public List<HisVideo> getVideosForTitleLike(String key, boolean isDownload) {
        List<HisVideo> list = null;
        try {
            QueryBuilder<HisVideo> qb = queryBuilder();
            qb.orderDesc(Properties.updateTime);
            // When StringUtil.isNull accepts the key, no title filter is added and all rows are
            // returned.
            if (!StringUtil.isNull(key)) {
                // The key is wrapped in % on both sides, so it matches anywhere in the title; a %
                // or _ inside the key keeps its LIKE wildcard meaning.
                qb.where(Properties.title.like("%" + key + "%"));
            }
            list = qb.list();
            List<HisVideo> localList = null;
            // Keeps only the rows for which FileHelper.downloadVideo returns true for their wid,
            // in the same updateTime order as the query.
            if (isDownload) {//本地缓存的视频
                localList = new ArrayList<HisVideo>();
                for (HisVideo v : list) {
                    if (FileHelper.downloadVideo(v.wid)) {
                        localList.add(v);
                    }
                }
                // The full query result is emptied once the matching rows are copied into
                // localList, and only localList is returned.
                list.clear();
                return localList;
            }
        } catch (Exception e) {
            LogUtil.e(e);
            // Any failure in the query or the file checks yields an empty list, even when
            // isDownload is true.
            return new ArrayList<HisVideo>();
        }
        return list == null ? new ArrayList<HisVideo>() : list;
    }

    /**
     * 条数溢出时 删除多余的历史记录
     */
    public void deleteSurplusHis() {
        try {
            // count() is narrowed to int before comparing it with the limit.
            int count = (int) count();
            // Example: logged in, so the limit is 50, with 63 rows. Sorted newest first, offset 50
            // and limit 13 select exactly the 13 oldest rows, and deleting them leaves the newest
            // 50. With 50 rows or fewer nothing is queried.
            if (count > getLimitCount()) {
                QueryBuilder<HisVideo> qb = queryBuilder();
                qb.orderDesc(Properties.updateTime);
                qb.limit(count - getLimitCount());
                qb.offset(getLimitCount());
                List<HisVideo> deleteList = qb.list();
                // deleteInTx gets the whole surplus list in one call. An exception here or in the
                // query is only logged, so the table can stay over the limit until the next save.
                deleteInTx(deleteList);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public int getLimitCount() {
        // Reads the login state on every call, so the cap depends on the session at the time
        // deleteSurplusHis runs: 50 when logged in, 100 otherwise.
        return Session.getInstance().isLogined() ? LOGIN_LIMIT_COUNT : SID_LIMIT_COUNT;
    }

    public void save(HisVideo video) {
        if (video == null) {
            return;
        }
        try {
            // cid is filled from topicids joined with commas only when cid is empty and topicids
            // has entries; an existing cid is kept.
            if (TextUtils.isEmpty(video.cid) && !CommonUtil.isEmpty(video.topicids)) {
                video.cid = StringUtil.join(video.topicids, ",");
            }
            // tags is filled from vdTags the same way, only when tags is empty.
            if (TextUtils.isEmpty(video.tags) && !CommonUtil.isEmpty(video.vdTags)) {
                video.tags = StringUtil.join(video.vdTags, ",");
            }
            // The fields above are normalised before this write, so the stored row carries the
            // joined cid and tags.
            super.save(video);
            // Trimming runs after every single save, so the table goes over the cap by at most one
            // row, and only until this call returns.
            deleteSurplusHis();
        } catch (Exception e) {
            // Any exception from normalising, writing or trimming is logged and not rethrown, so
            // callers cannot tell whether the video was stored.
            LogUtil.e(e);
        }
    }

    public void save(List<HisVideo> videoList) {
        // A null or empty list returns at once without touching the table.
        if (CommonUtil.isEmpty(videoList)) {
            return;
        }
        try {
            // Applies the same cid and tags filling as the single-entity save to each element
            // before anything is written.
            for (HisVideo video : videoList) {
                if (TextUtils.isEmpty(video.cid) && !CommonUtil.isEmpty(video.topicids)) {
                    video.cid = StringUtil.join(video.topicids, ",");
                }
                if (TextUtils.isEmpty(video.tags) && !CommonUtil.isEmpty(video.vdTags)) {
                    video.tags = StringUtil.join(video.vdTags, ",");
                }
            }
            // Unlike the single save, this uses insertInTx for the whole list in one call. If it
            // throws, the exception is logged below and deleteSurplusHis is skipped.
            insertInTx(videoList);
            // Trims once after the batch, so a large list is cut back to the newest getLimitCount
            // rows in one pass.
            deleteSurplusHis();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 按更新时间获取最近的limit条历史记录
     */
    public List<HisVideo> getUnCopyHisVideos(int limit) {
        List<HisVideo> list = null;
        try {
            QueryBuilder<HisVideo> qb = queryBuilder();
            // Calling limit before orderDesc makes no difference; the builder combines both into
            // one query when list runs. The result matches getVideos(limit).
            qb.limit(limit);
            qb.orderDesc(Properties.updateTime);
            list = qb.list();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return list == null ? new ArrayList<HisVideo>() : list;
    }

    /**
     * 获取本地观看的视频，按观看时间倒序
     */
    public List<HisVideo> getLocalWatchVideos() {
        List<HisVideo> list = null;
        try {
            QueryBuilder<HisVideo> qb = queryBuilder();
            // Only rows whose localWatch column equals exactly 1 match; any other value, including
            // 0 stored for NULL, is left out.
            qb.where(Properties.localWatch.eq(1));
            qb.orderDesc(Properties.updateTime);
            list = qb.list();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return list == null ? new ArrayList<HisVideo>() : list;
    }

    public List<HisVideo> getAfterVideos(long updateTime) {
        List<HisVideo> list = null;
        try {
            QueryBuilder<HisVideo> qb = queryBuilder();
            qb.orderDesc(Properties.updateTime);
            // The comparison is strict, so a row whose updateTime equals the argument is excluded.
            // There is no limit, so every newer row is returned, newest first.
            qb.where(Properties.updateTime.gt(updateTime));
            list = qb.list();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return list == null ? new ArrayList<HisVideo>() : list;
    }


    /**
     * 获取早于startTime的历史记录；endTime大于0时只取不早于endTime的
     */
    public List<HisVideo> getHisVideoBetweenSpecTime(long startTime, long endTime) {
        List<HisVideo> list = null;
        try {
            QueryBuilder<HisVideo> qb = queryBuilder();
            // Example: startTime 1000 and endTime 500 give rows with 500 <= updateTime < 1000. An
            // endTime of 0 or below drops the lower bound and returns every row older than
            // startTime.
            if (endTime > 0) {
                // The two conditions passed to one where call must both hold.
                qb.where(Properties.updateTime.lt(startTime), Properties.updateTime.ge(endTime));
            } else {
                qb.where(Properties.updateTime.lt(startTime));
            }
            qb.orderDesc(Properties.updateTime);
            list = qb.list();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return list == null ? new ArrayList<HisVideo>() : list;
    }

    public List<HisVideo> getVideos() {
        List<HisVideo> list = null;
        try {
            QueryBuilder<HisVideo> qb = queryBuilder();
            qb.orderDesc(Properties.updateTime);
            // No limit or filter, so every row in the table is loaded, newest updateTime first.
            list = qb.list();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return list == null ? new ArrayList<HisVideo>() : list;
    }
}
