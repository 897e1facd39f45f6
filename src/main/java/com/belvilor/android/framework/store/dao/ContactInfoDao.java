/*
 * Maps ContactInfo objects to the "contact" table through greenDAO, using the phone text as
 * primary key and displayName as the only other column. bindValues writes the two fields to
 * statement positions 1 and 2. readEntity and readKey read them back from the cursor at offset and
 * offset plus 1.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.ContactInfo;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ContactInfoDao extends SimpleDao<ContactInfo, String> {

	public static final String TABLENAME = "contact";
	
	public static class Properties {
		public final static Property phone = new Property(0, String.class, "phone", true, "phone");
        public final static Property displayName = new Property(1, String.class, "displayName", false, "displayName");
    }
	
	public ContactInfoDao(DaoConfig config) {
		super(config);
	}

	public ContactInfoDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists? "IF NOT EXISTS": "";
		// phone is PRIMARY KEY NOT NULL, so if an entity's phone is null its slot stays NULL and
		// SQLite rejects the insert.
		db.execSQL("CREATE TABLE " + constraint + " 'contact' (" + 
				"'phone' TEXT PRIMARY KEY NOT NULL ," + 
				"'displayName' TEXT" +
				");");
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'contact'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	public void bindValues(SQLiteStatement stmt, ContactInfo entity) {
		// Clearing first keeps a value bound for a previous entity out of a slot whose field is
		// null here.
		stmt.clearBindings();
		 
		String phone = entity.phone;
		if (phone != null) {
			stmt.bindString(1, phone);
		}
        
		String displayName = entity.displayName;
		if (displayName != null) {
			stmt.bindString(2, displayName);
		}
	}
	
	/** @inheritdoc */
	@Override
	public String getKey(ContactInfo entity) {
		if (entity != null) {
			return entity.phone;
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	public ContactInfo readEntity(Cursor cursor, int offset) {
		// A NULL column loads as an empty string, so neither field of the result is null.
		ContactInfo entity = new ContactInfo( //
			cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0), 
			cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1)
		);
		return entity;
	}
	
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, ContactInfo entity, int offset) {
		entity.phone = cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0);
		entity.displayName = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		// A NULL phone yields a null key here, while readEntity would give an empty string for the
		// same row.
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public String updateKeyAfterInsert(ContactInfo entity, long rowId) {
		// The key is the phone text, so the SQLite row id is ignored.
		return entity.phone;
	}

	@Override
	public boolean isEntityUpdateable() {
		return true;
	}
}
