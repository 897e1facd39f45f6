/*
 * Maps Event objects to the SQLite table events through greenDAO. bindValues writes id, time and
 * info into a statement in column order, readKey and readEntity rebuild them from a cursor, and
 * updateKeyAfterInsert copies the generated row id back into the entity. The time-based query and
 * delete methods build on the inherited queryBuilder, detach and deleteInTx, and log errors
 * instead of throwing them.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Event;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "events".
 */
public class EventDao extends SimpleDao<Event, Long> {

    public static final String TABLENAME = "events";

    /**
     * Properties of entity Event.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is its ordinal, which is the column's position in CREATE
         * TABLE and its cursor offset in readEntity; bindValues uses the ordinal plus one as the
         * statement index, so all three must stay in step.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property time = new Property(1, Long.class, "time", false, "time");
        public final static Property info = new Property(2, String.class, "info", false, "info");
    };


    public EventDao(DaoConfig config) {
        super(config);
    }
    
    public EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'events' (" + //
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'time' INTEGER," + // 1: time
                "'info' TEXT);"); // 2: info
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is absent makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'events'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public void bindValues(SQLiteStatement stmt, Event entity) {
        // The statement is reused across entities, so bindings are cleared first; a parameter
        // skipped below because its field is null is then written as SQL NULL instead of the
        // previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, so SQLite assigns the next AUTOINCREMENT id, which
        // updateKeyAfterInsert then stores on the entity.
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        stmt.bindLong(2, entity.time);
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(3, info);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Event readEntity(Cursor cursor, int offset) {
        // NULL columns become defaults: time becomes 0 and info becomes "", so an event saved with
        // null info reads back with info "" and not null; only id keeps NULL as null.
        Event entity = new Event( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? 0 : cursor.getLong(offset + 1), // time
            cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2) // info
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Event entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.time = cursor.isNull(offset + 1) ? 0 : cursor.getLong(offset + 1);
        entity.setInfo(cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    public Long updateKeyAfterInsert(Event entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Event entity) {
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

    /**
     * Each event is detached before the delete so that no cached copy outlives its row. A list
     * that CommonUtil.isEmpty treats as empty returns at once, and any exception is only logged,
     * so the caller cannot see a failed delete.
     */
    public void deleteEvents(List<Event> events) {
    	try {
    		if (CommonUtil.isEmpty(events)) {
    			return;
    		}
    		for (Event event : events) {
    			detach(event);
    		}
    		deleteInTx(events);
    	} catch (Exception e) {
    		LogUtil.e(e);
    	}
    }

    @Deprecated
    public void deleteEventsFromMaxTime(long maxTime) {
    	try {
    		// getBelowTime returns an empty list on failure, so a failed query deletes nothing.
    		List<Event> events = getBelowTime(maxTime);
    		if (CommonUtil.isEmpty(events)) {
    			return;
    		}
    		for (Event event : events) {
    			detach(event);
    		}
    		deleteInTx(events);
    	} catch (Exception e) {
    		LogUtil.e(e);
    	}
    }

    @Deprecated
    public List<Event> getBelowTime(long maxTime) {
    	try {
    		QueryBuilder<Event> qb = queryBuilder();
    		// le makes the bound inclusive: with maxTime 100, an event at time 100 is returned
    		// along with every earlier one.
    		qb.where(Properties.time.le(maxTime));
    		return qb.list();
    	} catch (Exception e) {
    		LogUtil.e(e);
    		return new ArrayList<>();
    	}
    }

    @Deprecated
    public long getMaxEventTime() {
    	try {
    		QueryBuilder<Event> qb = queryBuilder();
    		qb.orderDesc(Properties.time);
    		List<Event> events = qb.limit(1).list();
    		// Sorting by time descending with limit 1 yields the newest event. -1 means there are
    		// no rows, and -1 is also returned after a SQLException, while other exceptions
    		// propagate.
    		return CommonUtil.isEmpty(events) ? -1 : events.get(0).time;
    	} catch (SQLException e) {
    		LogUtil.e(e);
    	}
    	return -1;
    }

    public List<Event> getEventsLimit500() {
    	try {
    		QueryBuilder<Event> qb = queryBuilder();
    		qb.orderDesc(Properties.time);
    		// Returns at most the 500 newest events, newest first; on failure it returns null
    		// rather than an empty list, so callers must check for null.
    		List<Event> events = qb.limit(500).list();
    		return events;
    	} catch (Exception e) {
    		LogUtil.e(e);
    	}
    	return null;
    }

}
