/*
 * Maps Advertisement objects to the ad_table SQLite table for greenDAO. createTable defines the
 * columns, bindValues writes an object into a prepared statement, and the readEntity methods
 * rebuild objects from a cursor. All three must agree on column order, which is the ordinal of
 * each Properties entry; bindValues uses ordinal plus one because statement indexes start at 1.
 * Rows are keyed by the text adid, writes go through insertOrReplace, and the query helpers return
 * an empty list instead of throwing.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Advertisement;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The key type is String, the adid column, not a SQLite rowid.
 */
public class AdvertisementDao extends SimpleDao<Advertisement, String> {
	public static final String TABLENAME = "ad_table";

	public AdvertisementDao(DaoConfig config) {
		super(config);
	}
	
	public AdvertisementDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * Properties of entity Advertisement.
	 */
	public static class Properties {
		/**
		 * Ordinals must match the column positions in createTable and readEntity. adid is the only
		 * primary-key property.
		 */
		public final static Property adid = new Property(0, String.class, "adid", true, "adid");
		public final static Property pos = new Property(1, int.class, "pos", false, "pos");
		public final static Property of = new Property(2, int.class, "of", false, "of");
		public final static Property ratio = new Property(3, float.class, "ratio", false, "ratio");
		public final static Property download_url = new Property(4, String.class, "download_url", false, "download_url");
		public final static Property download_appname = new Property(5, String.class, "download_appname", false, "download_appname");
		public final static Property download_pkgname = new Property(6, String.class, "download_pkgname", false, "download_pkgname");
		public final static Property openUrl = new Property(7, String.class, "openUrl", false, "openUrl");
		public final static Property ad_type = new Property(8, String.class, "ad_type", false, "ad_type");
		public final static Property duration = new Property(9, int.class, "duration", false, "duration");
		public final static Property image = new Property(10, String.class, "image", false, "image");
		public final static Property video = new Property(11, String.class, "video", false, "video");
		public final static Property desc = new Property(12, String.class, "desc", false, "desc");
		public final static Property download_desc = new Property(13, String.class, "download_desc", false, "download_desc");
		public final static Property close_desc = new Property(14, String.class, "close_desc", false, "close_desc");
		public final static Property confirm_icon = new Property(15, String.class, "confirm_icon", false, "confirm_icon");
		public final static Property confirm_bg = new Property(16, String.class, "confirm_bg", false, "confirm_bg");
		public final static Property ad_data_type = new Property(17, String.class, "ad_data_type", false, "ad_data_type");
		public final static Property seq = new Property(18, long.class, "seq", false, "seq");
		public final static Property updateTime = new Property(19, long.class, "updateTime", false, "updateTime");
		public final static Property bannerUrl = new Property(20, String.class, "bannerUrl", false, "bannerUrl");
	}
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists the call succeeds on a database that already has the table.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// Each column stays NULL when it is not bound. Only adid is required, by PRIMARY KEY NOT
		// NULL.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'adid' TEXT PRIMARY KEY NOT NULL ," + // 0: adid
				"'pos' INTEGER," + // 1: pos
				"'of' INTEGER," + // 2: of
				"'ratio' REAL," + // 3: ratio
				"'download_url' TEXT," + // 4: download_url
				"'download_appname' TEXT," + // 5: download_appname
				"'download_pkgname' TEXT," + // 6: download_pkgname
				"'openUrl' TEXT," + // 7: openUrl
				"'ad_type' TEXT," + // 8: ad_type
				"'duration' INTEGER," + // 9: duration
				"'image' TEXT," + // 10: image
				"'video' TEXT," + // 11: video
				"'desc' TEXT," + // 12: desc
				"'download_desc' TEXT," + // 13: download_desc
				"'close_desc' TEXT," + // 14: close_desc
				"'confirm_icon' TEXT," + // 15: confirm_icon
				"'confirm_bg' TEXT," + // 16: confirm_bg
				"'ad_data_type' TEXT," + // 17: ad_data_type
				"'seq' INTEGER," + // 18: seq
				"'updateTime' INTEGER," + // 19: updateTime
				"'bannerUrl' TEXT);"); // 20: bannerUrl
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		// Dropping the table deletes every stored ad; ifExists avoids an error when the table is
		// absent.
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override    
	public String readKey(Cursor cursor, int offset) {
		// No null check here, because adid is the NOT NULL key and the column always holds text.
		return cursor.getString(offset + 0);
	}    

	/** @inheritdoc */
	@Override
	public Advertisement readEntity(Cursor cursor, int offset) {
		// NULL columns become defaults: 0 for numbers, empty strings for text and the current time
		// for updateTime. A row without updateTime read twice therefore gets two different times.
		Advertisement entity = new Advertisement( //
				cursor.getString(offset + 0), // adid
				cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1), // pos
				cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2), // of
				cursor.isNull(offset + 3) ? 0.0f : cursor.getFloat(offset + 3), // ratio
				cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // download_url
				cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // download_appname
				cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6), // download_pkgname
				cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7), // openUrl
				cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8), // ad_type
				cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9), // duration
				cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10), // image
				cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11), // video
				cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12), // desc
				cursor.isNull(offset + 13) ? "" : cursor.getString(offset + 13), // download_desc
				cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14), // close_desc
				cursor.isNull(offset + 15) ? "" : cursor.getString(offset + 15), // confirm_icon
				cursor.isNull(offset + 16) ? "" : cursor.getString(offset + 16), // confirm_bg
				cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17), // ad_data_type
				cursor.isNull(offset + 18) ? 0l : cursor.getLong(offset + 18), // seq
				cursor.isNull(offset + 19) ? System.currentTimeMillis() : cursor.getLong(offset + 19), // updateTime
				cursor.isNull(offset + 20) ? "" : cursor.getString(offset + 20) // bannerUrl
		);
		return entity;
	}
	 
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, Advertisement entity, int offset) {
		// Fills an existing object with the same defaults as the constructor path. Keep the two
		// lists identical when adding a column.
		entity.adid = cursor.getString(offset + 0);
		entity.pos = cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1);
		entity.of = cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2);
		entity.ratio = cursor.isNull(offset + 3) ? 0.0f : cursor.getFloat(offset + 3);
		entity.download_url = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4);
		entity.download_appname = cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5);
		entity.download_pkgname = cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6);
		entity.openUrl = cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7);
		entity.ad_type = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8);
		entity.duration = cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9);
		entity.image = cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10);
		entity.video = cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11);
		entity.desc = cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12);
		entity.download_desc = cursor.isNull(offset + 13) ? "" : cursor.getString(offset + 13);
		entity.close_desc = cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14);
		entity.confirm_icon = cursor.isNull(offset + 15) ? "" : cursor.getString(offset + 15);
		entity.confirm_bg = cursor.isNull(offset + 16) ? "" : cursor.getString(offset + 16);
		entity.ad_data_type = cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17);
		entity.seq = cursor.isNull(offset + 18) ? 0l : cursor.getLong(offset + 18);
		entity.updateTime = cursor.isNull(offset + 19) ? System.currentTimeMillis() : cursor.getLong(offset + 19);
		entity.bannerUrl = cursor.isNull(offset + 20) ? "" : cursor.getString(offset + 20);
	 }
	
	/** @inheritdoc */
	@Override
	public String getKey(Advertisement entity) {
		// A null entity yields a null key instead of an exception.
		if(entity != null) {
			return entity.adid;
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override    
	public String updateKeyAfterInsert(Advertisement entity, long rowId) {
		// The key is the adid already on the object. The rowId SQLite assigned is ignored because
		// it is not the key.
		return entity.adid;
	}
	

	@Override
	public boolean isEntityUpdateable() {
		return true;
	}

	@Override
	public void save(Advertisement data) {
		try {
			// insertOrReplace overwrites any row with the same adid instead of failing on the key.
			// Any error is only logged.
			this.insertOrReplace(data);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	public void save(List<Advertisement> ads) {
		// Null or empty input does nothing. Each ad is saved on its own, and save catches its own
		// errors, so one failure does not stop the rest.
		if(CommonUtil.isEmpty(ads)){
			return;
		}
		for(Advertisement ad:ads){
			save(ad);
		}
	}

	@Override
	public void bindValues(SQLiteStatement stmt, Advertisement entity) {
		// Clearing first matters because the statement is reused. Without it, a skipped index
		// would keep the previous entity's value instead of NULL.
		stmt.clearBindings();
		// adid must be set before saving, because bindString rejects null.
		stmt.bindString(1, entity.adid);
		stmt.bindLong(2, entity.pos);
		stmt.bindLong(3, entity.of);
		stmt.bindDouble(4, entity.ratio);

		// Strings that StringUtil.isNull flags are left unbound and stored as NULL, which
		// readEntity turns back into an empty string.
		if (!StringUtil.isNull(entity.download_url)) {
			stmt.bindString(5, entity.download_url);
		}

		if (!StringUtil.isNull(entity.download_appname)) {
			stmt.bindString(6, entity.download_appname);
		}

		if (!StringUtil.isNull(entity.download_pkgname)) {
			stmt.bindString(7, entity.download_pkgname);
		}

		if (!StringUtil.isNull(entity.openUrl)) {
			stmt.bindString(8, entity.openUrl);
		}

		if (!StringUtil.isNull(entity.ad_type)) {
			stmt.bindString(9, entity.ad_type);
		}

		// Numeric fields are always bound, so 0 is stored as 0, not NULL.
		stmt.bindLong(10, entity.duration);

		if (!StringUtil.isNull(entity.image)) {
			stmt.bindString(11, entity.image);
		}

		if (!StringUtil.isNull(entity.video)) {
			stmt.bindString(12, entity.video);
		}

		if (!StringUtil.isNull(entity.desc)) {
			stmt.bindString(13, entity.desc);
		}

		if (!StringUtil.isNull(entity.download_desc)) {
			stmt.bindString(14, entity.download_desc);
		}

		if (!StringUtil.isNull(entity.close_desc)) {
			stmt.bindString(15, entity.close_desc);
		}

		if (!StringUtil.isNull(entity.confirm_icon)) {
			stmt.bindString(16, entity.confirm_icon);
		}

		if (!StringUtil.isNull(entity.confirm_bg)) {
			stmt.bindString(17, entity.confirm_bg);
		}

		if (!StringUtil.isNull(entity.ad_data_type)) {
			stmt.bindString(18, entity.ad_data_type);
		}

		stmt.bindLong(19, entity.seq);
		// updateTime is always written, so rows saved here never fall back to readEntity's
		// current-time default.
		stmt.bindLong(20, entity.updateTime);

		if (!StringUtil.isNull(entity.bannerUrl)) {
			// Index 21 is the last column, ordinal 20.
			stmt.bindString(21, entity.bannerUrl);
		}
	}
	
	public List<Advertisement> getAdList(){
		try{
			QueryBuilder<Advertisement> adQuery = this.queryBuilder();
			// Newest updateTime first. On any error the exception is logged and an empty list is
			// returned.
			adQuery.orderDesc(Properties.updateTime);
			return adQuery.list();
		}catch (Exception e) {
			LogUtil.e(e);
		}
		return new ArrayList<Advertisement>();
	}

	//根据类型取广告
	public List<Advertisement> getAdsByDataType(String adDataType){
		try{
			QueryBuilder<Advertisement> adQuery = this.queryBuilder();
			// Exact match on ad_data_type. Errors are swallowed without logging and give an empty
			// list.
			adQuery.where(Properties.ad_data_type.eq(adDataType));
			return adQuery.list();
		}catch (Exception e) {
		}
		return new ArrayList<Advertisement>();
	}
	
	//根据类型，平台取广告
	public List<Advertisement> getAdsByDataType(String adDataType, int of){
		try{
			QueryBuilder<Advertisement> adQuery = this.queryBuilder();
			// Both conditions must hold, because where() joins them with AND.
			adQuery.where(Properties.ad_data_type.eq(adDataType),
				Properties.of.eq(of));
			return adQuery.list();
		}catch (Exception e) {
		}
		return new ArrayList<Advertisement>();
	}

	/**
	 * pos小于等于参数的广告列表
	 */
	public List<Advertisement> getAdsByDataTypePos(String adDataType, int pos) {
		try{
			QueryBuilder<Advertisement> adQuery = this.queryBuilder();
			// Keeps ads of that type whose pos is at most the given value. For example, with pos 3
			// a row with pos 2 or 3 matches and one with pos 4 does not.
			adQuery.where(Properties.ad_data_type.eq(adDataType),
				Properties.pos.le(pos));
			return adQuery.list();
		}catch (Exception e) {
		}
		return new ArrayList<Advertisement>();
	}
}
