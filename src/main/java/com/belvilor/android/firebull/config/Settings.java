/*
 * Runs app-wide startup from sysInit. It first sets up file storage and screen metrics on the
 * calling thread. It then schedules a repeating alarm for EventFlushService and queues a pool task
 * that refreshes the sensitive word file and cleans events by send status. Finally it starts a
 * VideoListAdTask and, only when Config.AD_OPENED is true, loads flow ad data and the ad SDK
 * config.
 */
package com.belvilor.android.firebull.config;

import android.content.Context;

import com.belvilor.android.firebull.components.PoolManager;
import com.belvilor.android.firebull.components.SensitiveWordManager;
import com.belvilor.android.firebull.task.VideoListAdTask;
import com.belvilor.android.firebull.utils.AppAdUtil;
import com.belvilor.android.firebull.utils.EventFlushService;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.polling.AlarmSigner;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ScreenUtil;

/**
 * 配置信息
 * 
 */
public class Settings {

	public static void initAsyncTask() {
		// Both steps run in order on a pool thread, so the caller returns before the word file
		// refresh and the event cleanup finish.
		PoolManager.executeTask(new Runnable() {
			@Override
			public void run() {
				// 刷新敏感词
				SensitiveWordManager.getInstance().refreshSensitiveWordFile();
				// 按发送状态清理事件
				LdwEventDao eventDao = (LdwEventDao)DaoManager.getInstance().getDao(LdwEvent.class);
				eventDao.cleanBySend();
			}
		});
	}

	public static void registFlushEvents(Context context) {
		// The first trigger is 5 * 60 * 1000 = 300000 ms (five minutes) from now, and it repeats
		// every 300000 ms after that.
		AlarmSigner.getInstance(context).setAlarmTimeForService(EventFlushService.class, System.currentTimeMillis() + 5 * 60 * 1000,
                5 * 60 * 1000);
	}
 
	/**
	 * File and screen setup finish on the calling thread before any alarm, pool task or ad task is
	 * started.
	 */
	public static void sysInit(Context context){
		FileHelper.checkRootPath();
		FileHelper.init();
		ScreenUtil.setDisplay(context);

		registFlushEvents(context);
		initAsyncTask();
		// Each call creates and starts a new task instance.
		new VideoListAdTask().start();

		//init flow data
		if(Config.AD_OPENED){
			AppAdUtil.getInstance().loadFlowAdData();
			//init sdk config
			AppAdUtil.getInstance().initConfig(false);
		}
	}

}
