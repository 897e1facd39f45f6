/*
 * Records analytics events in a persistent cache and uploads them in batches. event() stores an
 * Event through EventCache on the caller's thread and, once the stored count reaches
 * EVNET_COUNT_FLUSH, queues an upload on one background thread; flush() queues one
 * unconditionally. Each upload reads up to 500 cached events, joins their info with
 * EVENT_SEPARATOR and sends them with the client-info header through EventSender. Only a
 * successful send deletes those events. setClientInfo is needed before any upload runs.
 */
package com.belvilor.android.framework.analytics;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.store.model.Event;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Analytics {

	public static Analytics instance;

	public static char EVENT_SEPARATOR = ';';

	public static int EVNET_COUNT_FLUSH = 20;

	/**
	 * A single thread, so queued uploads run one at a time in submit order.
	 */
	public ExecutorService insertExecutor;
	public EventCache eventCache;
	public AbstractClientInfo clientInfo;
	public EventSender eventSender;

	public Analytics() {
		insertExecutor = Executors.newSingleThreadExecutor();
		eventCache = new EventCache();
		eventSender = new EventSender();
	}

	public static Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	public void event(final String eventId, final String... values) {
		if (!Config.ANALYTICS) {
			return;
		}

		String specialHeaderInfo = "";
		if (clientInfo != null) {
			specialHeaderInfo = clientInfo.getSpecialHeaderInfo();
		}
		final Event event = new Event(eventId, specialHeaderInfo, values);
		// insertEvent returns the total stored count after saving; with a threshold of 20, the
		// 19th cached event returns here and the 20th queues an upload, as does every later event
		// while 20 or more remain.
		if (eventCache.insertEvent(event) < EVNET_COUNT_FLUSH) {
			return;
		}

		insertExecutor.submit(new Runnable() {

			@Override
			public void run() {
				sendEvents();
			}
		});
	}

	private String generalArgs(String... said) {
		if (said == null || said.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder(said[0]);
		for (String arg : said) {
			sb.append(",").append(arg);
		}
		return sb.toString();
	}

	public void onPageStart(String... values) {
		event("ps", values);
	}

	public void flush() {
		if (!Config.ANALYTICS) {
			return;
		}
		insertExecutor.submit(new Runnable() {

			@Override
			public void run() {
				sendEvents();
			}
		});
	}

	public void sendEvents() {
		// Larger backlogs are sent 500 at a time, the rest waiting for the next trigger.
		List<Event> events = eventCache.getEventsLimit500();
		if (CommonUtil.isEmpty(events)) {
			return;
		}
		// Infos "a", "b", "c" become "a;b;c".
		StringBuilder sb = new StringBuilder(events.get(0).getInfo());
		for (int i = 1, size = events.size(); i < size; i++) {
			sb.append(EVENT_SEPARATOR).append(events.get(i).getInfo());
		}

		// On failure the events stay cached and are resent by a later upload.
		if (eventSender.send(clientInfo.getClientInfo(), sb.toString())) {
			eventCache.clearEvents(events);
		}
	}

	public void setClientInfo(AbstractClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}

	public AbstractClientInfo getClientInfo() {
		return clientInfo;
	}

	public void setEventCache(EventCache eventCache) {
		this.eventCache = eventCache;
	}

	public EventCache getEventCache() {
		return eventCache;
	}

	public void setEventSender(EventSender eventSender) {
		this.eventSender = eventSender;
	}

	public EventSender getEventSender() {
		return eventSender;
	}

}
