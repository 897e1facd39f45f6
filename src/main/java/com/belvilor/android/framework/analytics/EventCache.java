/*
 * Keeps events in the Event table between recording and upload, delegating every operation to the
 * DAO.
 */
package com.belvilor.android.framework.analytics;

import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.Event;

import java.util.List;

public class EventCache {

	/**
	 * Set by getAllEvents and read by clearAllEvents, which deletes only when getAllEvents ran
	 * first and then resets it to 0.
	 */
	public long currentMaxTimestamp;

	public int insertEvent(Event event) {
		//保存
		DaoManager.getInstance().getDao(Event.class).save(event);
		// The count covers all stored rows, including ones just queued for upload.
		long count = DaoManager.getInstance().getDao(Event.class).count();
		return (int) count;
	}

	@Deprecated
	public List<Event> getAllEvents() {
		currentMaxTimestamp = ((EventDao)DaoManager.getInstance().getDao(Event.class)).getMaxEventTime();
		List<Event> results = ((EventDao)DaoManager.getInstance().getDao(Event.class)).getBelowTime(currentMaxTimestamp);
		return results;
	}

	/**
	 * 获取缓存的事件，最多500条
	 */
	public List<Event> getEventsLimit500() {
		List<Event> results = ((EventDao)DaoManager.getInstance().getDao(Event.class)).getEventsLimit500();
		return results;
	}

	public void clearEvents(List<Event> events) {
		((EventDao)DaoManager.getInstance().getDao(Event.class)).deleteEvents(events);
	}

	@Deprecated
	public void  clearAllEvents() {
		if (currentMaxTimestamp > 0) {
			((EventDao)DaoManager.getInstance().getDao(Event.class)).deleteEventsFromMaxTime(currentMaxTimestamp);
		}
		currentMaxTimestamp = 0;
	}

}
