/*
 * Maps UserInfo objects to and from a 32-column SQLite table named user, using greenDAO's
 * Property, DaoConfig and SQLiteStatement plumbing. Properties, the CREATE TABLE statement,
 * bindValues and both readEntity methods all list the columns in one shared order: a column's
 * ordinal is its cursor offset and, plus one, its bind index. Null text fields are written as
 * empty strings and NULL text columns are read back as empty strings, so a null string never
 * survives a round trip. getUser and saveUser treat the table as holding one current user,
 * replacing every row on each save.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * Adds the user table's schema and row conversion to SimpleDao, keyed by the Long id column.
 */
public class UserInfoDao extends SimpleDao<UserInfo, Long> {

    /**
     * The CREATE and DROP statements below spell out the table name 'user' directly instead of
     * reading this constant, so a rename must change all three.
     */
    public static final String TABLENAME = "user";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which readEntity uses as the cursor offset and
         * bindValues uses plus one as the bind index: qqNumber, ordinal 4, is read at offset + 4
         * and bound at index 5. Only id passes true, marking it as the primary key.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property sid = new Property(1, String.class, "sid", false, "sid");
        public final static Property uid = new Property(2, String.class, "uid", false, "uid");
        public final static Property profile = new Property(3, String.class, "profile", false, "profile");
        /**
         * Primitive long, int and boolean types mean the entity cannot hold a null for these
         * columns; NULLs read from the database become 0 or false.
         */
        public final static Property qqNumber = new Property(4, long.class, "qqNumber", false, "qqNumber");
        public final static Property token = new Property(5, String.class, "token", false, "token");
        public final static Property source = new Property(6, String.class, "source", false, "source");
        public final static Property createTime = new Property(7, long.class, "createTime", false, "createTime");
        public final static Property myProfiles = new Property(8, String.class, "myProfiles", false, "myProfiles");
        /**
         * Booleans are stored as INTEGER 0 or 1, written as 1L or 0L by bindValues and read back
         * with getShort != 0.
         */
        public final static Property firstAccess = new Property(9, boolean.class, "firstAccess", false, "firstAccess");
        /**
         * The property and column are named snsId, but bindValues and readEntity move this value
         * through the entity field thirdPratyId.
         */
        public final static Property snsId = new Property(10, String.class, "snsId", false, "snsId");
        public final static Property picAddress = new Property(11, String.class, "picAddress", false, "picAddress");
        public final static Property nickName = new Property(12, String.class, "nickName", false, "nickName");
        public final static Property signature = new Property(13, String.class, "signature", false, "signature");
        public final static Property secret = new Property(14, String.class, "secret", false, "secret");
        public final static Property accessToken = new Property(15, String.class, "accessToken", false, "accessToken");
        public final static Property expiresIn = new Property(16, long.class, "expiresIn", false, "expiresIn");
        public final static Property last_profile = new Property(17, String.class, "last_profile", false, "last_profile");
        public final static Property availableTime = new Property(18, long.class, "availableTime", false, "availableTime");
        public final static Property scope = new Property(19, int.class, "scope", false, "scope");
        public final static Property pgc_act = new Property(20, boolean.class, "pgc_act", false, "pgc_act");
        public final static Property pgc_modify = new Property(21, boolean.class, "pgc_modify", false, "pgc_modify");
        public final static Property pgc_cid = new Property(22, String.class, "pgc_cid", false, "pgc_cid");
        public final static Property pgc_status = new Property(23, int.class, "pgc_status", false, "pgc_status");
        public final static Property tlsSig = new Property(24, String.class, "tlsSig", false, "tlsSig");
        public final static Property fansCount = new Property(25, int.class, "fansCount", false, "fansCount");
        public final static Property focusCount = new Property(26, int.class, "focusCount", false, "focusCount");
        public final static Property level = new Property(27, int.class, "level", false, "level");
        public final static Property starLevel = new Property(28, int.class, "starLevel", false, "starLevel");
        public final static Property bindMobile = new Property(29, String.class, "bindMobile", false, "bindMobile");
        public final static Property roomId = new Property(30, int.class, "roomId", false, "roomId");
        public final static Property userLevel = new Property(31, int.class, "userLevel", false, "userLevel");
    };


    /**
     * Passes the config straight to SimpleDao without a DaoSession.
     */
    public UserInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes both the config and the owning DaoSession to SimpleDao.
     */
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, SQLite skips the statement when the table already exists, so the
        // call can run on every database open without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because id is INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns it whenever a NULL is
        // inserted, and AUTOINCREMENT keeps ids from being reused after deletes. No other column
        // is NOT NULL. The column order here must match the Properties ordinals.
        db.execSQL("CREATE TABLE " + constraint + "'user' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'sid' TEXT," + // 1: sid
                "'uid' TEXT," + // 2: uid
                "'profile' TEXT," + // 3: profile
                "'qqNumber' INTEGER," + // 4: qqNumber
                "'token' TEXT," + // 5: token
                "'source' TEXT," + // 6: source
                "'createTime' INTEGER," + // 7: createTime
                "'myProfiles' TEXT," + // 8: myProfiles
                "'firstAccess' INTEGER," + // 9: firstAccess
                "'snsId' TEXT," + // 10: snsId
                "'picAddress' TEXT," + // 11: picAddress
                "'nickName' TEXT," + // 12: nickName
                "'signature' TEXT," + // 13: signature
                "'secret' TEXT," + // 14: secret
                "'accessToken' TEXT," + // 15: accessToken
                "'expiresIn' INTEGER," + // 16: expiresIn
                "'last_profile' TEXT," + // 17: last_profile
                "'availableTime' INTEGER," + // 18: availableTime
                "'scope' INTEGER," + // 19: scope
                "'pgc_act' INTEGER," + // 20: pgc_act
                "'pgc_modify' INTEGER," + // 21: pgc_modify
                "'pgc_cid' TEXT," + // 22: pgc_cid
                "'pgc_status' INTEGER," + // 23: pgc_status
                "'tlsSig' TEXT," + // 24: tlsSig
                "'fansCount' INTEGER," + // 25: fansCount
                "'focusCount' INTEGER," + // 26: focusCount
                "'level' INTEGER," + // 27: level
                "'starLevel' INTEGER," + // 28: starLevel
                "'bindMobile' TEXT," + // 29: bindMobile
                "'roomId' INTEGER," + // 30: roomId
                "'userLevel' INTEGER);"); // 31: userLevel
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, SQLite raises no error when the table is already missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'user'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // The statement may be reused across entities, so clearing resets every parameter to NULL.
        // Without it, a null id would leave the previous entity's id bound at index 1 instead of
        // letting SQLite generate one.
        stmt.clearBindings();
 
        Long id = entity.id;
        // When id is null, index 1 stays NULL, so an insert gets a new id from SQLite.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String sid = entity.sid;
        // A null sid is stored as "" rather than NULL. Each text column below follows the same
        // rule.
        stmt.bindString(2, sid == null ? "" : sid);
 
        String uid = entity.uid;
        stmt.bindString(3, uid == null ? "" : uid);
 
        String profile = entity.profile;
        stmt.bindString(4, profile == null ? "" : profile);
        // Primitive fields have no null case and are bound as they are.
        stmt.bindLong(5, entity.qqNumber);
 
        String token = entity.token;
        stmt.bindString(6, token == null ? "" : token);
 
        String source = entity.source;
        stmt.bindString(7, source == null ? "" : source);
        stmt.bindLong(8, entity.createTime);
 
        String myProfiles = entity.myProfiles;
        stmt.bindString(9, myProfiles == null ? "" : myProfiles);
        // Stored as 1 for true and 0 for false; readEntity reverses this by testing for nonzero.
        stmt.bindLong(10, entity.firstAccess ? 1L: 0L);
 
        // The entity field thirdPratyId fills bind index 11, the snsId column.
        String snsId = entity.thirdPratyId;
        stmt.bindString(11, snsId == null ? "" : snsId);
 
        String picAddress = entity.picAddress;
        stmt.bindString(12, picAddress == null ? "" : picAddress);
 
        String nickName = entity.nickName;
        stmt.bindString(13, nickName == null ? "" : nickName);
 
        String signature = entity.signature;
        stmt.bindString(14, signature == null ? "" : signature);
 
        String secret = entity.secret;
        stmt.bindString(15, secret == null ? "" : secret);
 
        String accessToken = entity.accessToken;
        stmt.bindString(16, accessToken == null ? "" : accessToken);
        stmt.bindLong(17, entity.expiresIn);
 
        String last_profile = entity.last_profile;
        stmt.bindString(18, last_profile == null ? "" : last_profile);
        stmt.bindLong(19, entity.availableTime);
        // The int scope is widened to long for bindLong with no change in value; the other int
        // fields below work the same way.
        stmt.bindLong(20, entity.scope);
        stmt.bindLong(21, entity.pgc_act ? 1L: 0L);
        stmt.bindLong(22, entity.pgc_modify ? 1L: 0L);
 
        String pgc_cid = entity.pgc_cid;
        stmt.bindString(23, pgc_cid == null ? "" : pgc_cid);
        stmt.bindLong(24, entity.pgc_status);
 
        String tlsSig = entity.tlsSig;
        stmt.bindString(25, tlsSig == null ? "" : tlsSig);
        stmt.bindLong(26, entity.fansCount);
        stmt.bindLong(27, entity.focusCount);
        stmt.bindLong(28, entity.level);
        stmt.bindLong(29, entity.starLevel);
 
        String bindMobile = entity.bindMobile;
        stmt.bindString(30, bindMobile == null ? "" : bindMobile);
        stmt.bindLong(31, entity.roomId);
        // Index 32 is the last one, ordinal 31 plus one, and matches the final column userLevel.
        stmt.bindLong(32, entity.userLevel);
    }

    /** @inheritdoc */
    @Override
    public Long getKey(UserInfo entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets this table's columns begin anywhere in the cursor row: with offset 3, the id
        // is read from column 3. A NULL id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the 32-argument constructor in column order. NULL columns
        // fall back to "" for text, 0 for numbers and false for flags, except pgc_status, which
        // falls back to 1 in this method.
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // sid
            cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // uid
            cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // profile
            cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4), // qqNumber
            cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // token
            cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6), // source
            cursor.isNull(offset + 7) ? 0 : cursor.getLong(offset + 7), // createTime
            cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8), // myProfiles
            cursor.isNull(offset + 9) ? false : cursor.getShort(offset + 9) != 0, // firstAccess
            cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10), // snsId
            cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11), // picAddress
            cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12), // nickName
            cursor.isNull(offset + 13) ? "" : cursor.getString(offset + 13), // signature
            cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14), // secret
            cursor.isNull(offset + 15) ? "" : cursor.getString(offset + 15), // accessToken
            cursor.isNull(offset + 16) ? 0 : cursor.getLong(offset + 16), // expiresIn
            cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17), // last_profile
            cursor.isNull(offset + 18) ? 0 : cursor.getLong(offset + 18), // availableTime
            cursor.isNull(offset + 19) ? 0 : cursor.getInt(offset + 19), // scope
            cursor.isNull(offset + 20) ? false : cursor.getShort(offset + 20) != 0, // pgc_act
            cursor.isNull(offset + 21) ? false : cursor.getShort(offset + 21) != 0, // pgc_modify
            cursor.isNull(offset + 22) ? "" : cursor.getString(offset + 22), // pgc_cid
            cursor.isNull(offset + 23) ? 1 : cursor.getInt(offset + 23), // pgc_status
            cursor.isNull(offset + 24) ? "" : cursor.getString(offset + 24), // tlsSig
            cursor.isNull(offset + 25) ? 0 : cursor.getInt(offset + 25), // fansCount
            cursor.isNull(offset + 26) ? 0 : cursor.getInt(offset + 26), // focusCount
            cursor.isNull(offset + 27) ? 0 : cursor.getInt(offset + 27), // level
            cursor.isNull(offset + 28) ? 0 : cursor.getInt(offset + 28), // starLevel
            cursor.isNull(offset + 29) ? "" : cursor.getString(offset + 29), // bindMobile
            cursor.isNull(offset + 30) ? 0 : cursor.getInt(offset + 30), // roomId
            cursor.isNull(offset + 31) ? 0 : cursor.getInt(offset + 31) // userLevel
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Overwrites every field of the given instance from the row at the same offsets, so no
        // earlier value is kept. A NULL pgc_status becomes 0 here.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.sid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.uid = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.profile = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
        entity.qqNumber = cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4);
        entity.token = cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5);
        entity.source = cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6);
        entity.createTime = cursor.isNull(offset + 7) ? 0 : cursor.getLong(offset + 7);
        entity.myProfiles = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8);
        entity.firstAccess = cursor.isNull(offset + 9) ? false : cursor.getShort(offset + 9) != 0;
        // The snsId column at offset + 10 goes into the entity field thirdPratyId.
        entity.thirdPratyId = cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10);
        entity.picAddress = cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11);
        entity.nickName = cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12);
        entity.signature = cursor.isNull(offset + 13) ? "" : cursor.getString(offset + 13);
        entity.secret = cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14);
        entity.accessToken = cursor.isNull(offset + 15) ? "" : cursor.getString(offset + 15);
        entity.expiresIn = cursor.isNull(offset + 16) ? 0 : cursor.getLong(offset + 16);
        entity.last_profile = cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17);
        entity.availableTime = cursor.isNull(offset + 18) ? 0 : cursor.getLong(offset + 18);
        entity.scope = cursor.isNull(offset + 19) ? 0 : cursor.getInt(offset + 19);
        entity.pgc_act = cursor.isNull(offset + 20) ? false : cursor.getShort(offset + 20) != 0;
        entity.pgc_modify = cursor.isNull(offset + 21) ? false : cursor.getShort(offset + 21) != 0;
        entity.pgc_cid = cursor.isNull(offset + 22) ? "" : cursor.getString(offset + 22);
        entity.pgc_status = cursor.isNull(offset + 23) ? 0 : cursor.getInt(offset + 23);
        entity.tlsSig = cursor.isNull(offset + 24) ? "" : cursor.getString(offset + 24);
        entity.fansCount = cursor.isNull(offset + 25) ? 0 : cursor.getInt(offset + 25);
        entity.focusCount = cursor.isNull(offset + 26) ? 0 : cursor.getInt(offset + 26);
        entity.level = cursor.isNull(offset + 27) ? 0 : cursor.getInt(offset + 27);
        entity.starLevel = cursor.isNull(offset + 28) ? 0 : cursor.getInt(offset + 28);
        entity.bindMobile = cursor.isNull(offset + 29) ? "" : cursor.getString(offset + 29);
        entity.roomId = cursor.isNull(offset + 30) ? 0 : cursor.getInt(offset + 30);
        entity.userLevel = cursor.isNull(offset + 31) ? 0 : cursor.getInt(offset + 31);
     }
    
    /** @inheritdoc */
    @Override
    public Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // Because id is an INTEGER PRIMARY KEY, the SQLite row id of the inserted row is its id.
        // Storing it on the entity gives it the key that later updates and deletes match on.
        entity.id = rowId;
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public boolean isEntityUpdateable() {
        // Returns true, reporting that entities of this type may have their fields updated in
        // place, as the three-argument readEntity does.
        return true;
    }

    /**
     * Loads every row and returns the first in the order loadAll gives. Because saveUser clears
     * the table before it saves, the list normally holds at most one user.
     */
    public UserInfo getUser() {
    	List<UserInfo> list = loadAll();
    	// When CommonUtil.isEmpty reports the list empty, there is no stored user, and null is
    	// returned instead of calling get(0).
    	if (CommonUtil.isEmpty(list)) {
    		return null;
    	}
    	
    	return list.get(0);
    }
    
    public void saveUser(UserInfo user) {
    	// A null user returns early, so the table keeps its current row instead of being cleared.
    	if (user == null) {
    		return;
    	}
    	// Removes every existing row first, so after save the table holds only this user, which
    	// getUser then returns.
    	deleteAll();
    	// If user.id is null, index 1 is bound as NULL and SQLite assigns a fresh id, which
    	// updateKeyAfterInsert writes back to user.id if save inserts a row.
    	save(user);
    }
    
}
