/*
 * Maps Song objects to rows of a SQLite table named song and back, keyed by the text column
 * fileName, on top of SimpleDao and greenDAO's DaoConfig. Properties, the CREATE TABLE column
 * order, the bind indexes in bindValues and the cursor offsets in readEntity all follow one
 * ordinal scheme (ordinal n is bind index n+1 and cursor column offset+n), so a column change must
 * touch all four together. Writing keeps null strings as SQL NULL, while reading turns NULL back
 * into an empty string.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Song;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * * DAO for table "song".
 */
public class SongDao extends SimpleDao<Song, String> {

    public static final String TABLENAME = "song";

    /**
     * Properties of entity Song.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * fileName is the only property flagged as primary key, which is why getKey, readKey and
         * updateKeyAfterInsert all work with it.
         */
        public final static Property fileName = new Property(0, String.class, "fileName", true, "fileName");
        public final static Property fileTitle = new Property(1, String.class, "fileTitle", false, "fileTitle");
        public final static Property singer = new Property(2, String.class, "singer", false, "singer");
        public final static Property album = new Property(3, String.class, "album", false, "album");
    }


    public SongDao(DaoConfig config) {
        super(config);
    }

    public SongDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a repeated call on an existing table does nothing; with false,
        // SQLite raises an error because the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'song' (" + //
                "'fileName' TEXT PRIMARY KEY NOT NULL ," + // 0: fileName
                "'fileTitle' TEXT," + // 1: fileTitle
                "'singer' TEXT," + // 2: singer
                "'album' TEXT);"); // 3: album
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'song'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    public void bindValues(SQLiteStatement stmt, Song entity) {
        // The statement is reused for many entities, so clearing first keeps a null field from
        // silently inheriting the previous entity's value.
        stmt.clearBindings();
        // fileName is bound without a null check, so it must be non-null; Android's bindString
        // rejects a null argument.
        stmt.bindString(1, entity.fileName);

        String fileTitle = entity.fileTitle;
        // Skipping the bind leaves parameter 2 as NULL after clearBindings, so a null title is
        // stored as SQL NULL.
        if (fileTitle != null) {
            stmt.bindString(2, fileTitle);
        }

        String singer = entity.singer;
        if (singer != null) {
            stmt.bindString(3, singer);
        }

        String album = entity.album;
        if (album != null) {
            stmt.bindString(4, album);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(Song entity) {
        if (entity != null) {
            return entity.fileName;
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // No NULL check is needed here because the NOT NULL primary key column always holds a
        // value.
        return cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public String updateKeyAfterInsert(Song entity, long rowId) {
        // The key is the text fileName, so the SQLite rowId is ignored and the entity's own key is
        // returned.
        return entity.fileName;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Song readEntity(Cursor cursor, int offset) {
        // A NULL fileTitle, singer or album comes back as "", so a Song saved with singer null
        // reads back with singer "" rather than null.
        Song entity = new Song(
                cursor.getString(offset + 0), // fileName
                cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // fileTitle
                cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // singer
                cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3) // album
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Song entity, int offset) {
        // Refills an existing instance in place with the same NULL-to-empty rules as the
        // constructor path above.
        entity.fileName = cursor.getString(offset + 0);
        entity.fileTitle = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.singer = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.album = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

}
