/*
 * Maps AppInfo objects to the appinfo table for greenDAO, keyed by the text packageName, with one
 * label column. Column positions follow the Properties ordinals, which createTable, bindValues
 * (ordinal plus one) and readEntity all share.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.AppInfo;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class AppInfoDao extends SimpleDao<AppInfo, String>{
	
	public static final String TABLENAME = "appinfo";

	/**
	 * Properties of entity AppInfo.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property packageName = new Property(0, String.class, "packageName", true, "packageName");
		public final static Property label = new Property(1, String.class, "label", false, "label");
	};
	public AppInfoDao(DaoConfig config) {
		super(config);
	}
	
	public AppInfoDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'packageName' TEXT PRIMARY KEY NOT NULL ," + // 0: packageName
				"'label' TEXT);"); // 1: label
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override    
	public String readKey(Cursor cursor, int offset) {
		// The key reads NULL as null, while readEntity below turns the same NULL into an empty
		// string.
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}    

	/** @inheritdoc */
	@Override
	public AppInfo readEntity(Cursor cursor, int offset) {
		// NULL columns become empty strings, so a loaded object never holds null fields.
		AppInfo entity = new AppInfo( //
				cursor.isNull(offset + 0) ? "" :  cursor.getString(offset + 0), // packageName
				cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1) // label
		);
		return entity;
	}
	 
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, AppInfo entity, int offset) {
		entity.packageName = cursor.isNull(offset + 0) ? "" :  cursor.getString(offset + 0);
		entity.label = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
		
	 }
        
	/** @inheritdoc */
	@Override    
	public String updateKeyAfterInsert(AppInfo entity, long rowId) {
		// The key comes from the object itself; the SQLite rowId is ignored.
		return entity.packageName;
	}
	

	@Override
	public String getKey(AppInfo entity) {
		// A null entity yields a null key instead of an exception.
		if(entity != null) {
			return entity.packageName;
		} else {
			return null;
		}
	}

	@Override
	public boolean isEntityUpdateable() {
		return true;
	}

	@Override
	public void bindValues(SQLiteStatement stmt, AppInfo user) {
		// Clearing first leaves any skipped index as NULL instead of the previous row's value.
		stmt.clearBindings();

		String packageName = user.packageName;
		// Null strings are skipped and stored as NULL. A null packageName leaves the key NULL,
		// which the NOT NULL constraint rejects on insert.
		if (packageName != null) {
			stmt.bindString(1, packageName);
		}

		String label = user.label;
		if (label != null) {
			stmt.bindString(2, label);
		}
	}
}
