/*
 * Schedules repeating RTC alarms that send a broadcast, start a service or open an activity, each
 * tagged with this app's package in a "package" extra. Every setter first looks up the existing
 * PendingIntent with FLAG_NO_CREATE and schedules only when none exists. A second call for the
 * same target is therefore ignored, even with different times, until cancelAlarmTime removes both
 * the alarm and the PendingIntent.
 */
package com.belvilor.android.framework.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;

/**
 * 闹钟
 */
public class AlarmSigner {

	public static AlarmSigner instance;

	public static final String RA_ACTION = Config.CLIENT_TAG + "_ra_action";
	public Context mContext;
	public AlarmManager mAlarmManager;

	public AlarmSigner(Context context) {
		mContext = context;
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * The Context from the first call is kept for the life of the singleton; later arguments are
	 * ignored.
	 */
	public synchronized static AlarmSigner getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmSigner(context);
		}
		return instance;
	}

	public void cancelAlarmTime(PendingIntent pi) {
		mAlarmManager.cancel(pi);
		// Cancelling the PendingIntent as well lets a later FLAG_NO_CREATE lookup return null, so
		// the alarm can be set again.
		pi.cancel();
	}

	public void setAlarmTimeForBroadcast(String action, long triggerTime, long intervalTime) {
		// 使用RTC，不会唤醒系统
		Intent intent = new Intent(action);
		intent.putExtra("package", Application.getInstance().getPackageName());
		// Request codes 0, 1 and 2 separate the broadcast, activity and service cases.
		// PendingIntent matching ignores extras, so only the action or component decides whether
		// an alarm already exists.
		if (PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_NO_CREATE) == null) {
			PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
			mAlarmManager.setRepeating(AlarmManager.RTC, triggerTime, intervalTime, pi);
		}
	}

	public void setAlarmTimeForService(Class intentService, long triggerTime, long intervalTime) {
		// 使用RTC，不会唤醒系统
		Intent intent = new Intent(mContext, intentService);
		intent.putExtra("package", Application.getInstance().getPackageName());
		if (PendingIntent.getService(mContext, 2, intent, PendingIntent.FLAG_NO_CREATE) == null) {
			PendingIntent pi = PendingIntent.getService(mContext, 2, intent, 0);
			mAlarmManager.setRepeating(AlarmManager.RTC, triggerTime, intervalTime, pi);
		}
	}

	public void setAlarmTimeForActivity(Class activity, long triggerTime, long intervalTime) {
		// 使用RTC，不会唤醒系统
		Intent intent = new Intent(mContext, activity);
		intent.putExtra("package", Application.getInstance().getPackageName());
		if (PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_NO_CREATE) == null) {
			PendingIntent pi = PendingIntent.getActivity(mContext, 1, intent, 0);
			mAlarmManager.setRepeating(AlarmManager.RTC, triggerTime, intervalTime, pi);
		}
	}
}
