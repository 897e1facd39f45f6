/*
 * Receives push SDK callbacks, turns transmitted payloads into system notifications and keeps the
 * push client id bound to the server. onReceiveMessageData acknowledges each message and throttles
 * to one accepted payload per 3000 ms through a shared preference timestamp. It then parses the
 * JSON into PushMessageContent and passes it to handleMessage. handleMessage drops any pushId
 * already stored in the PushSimpleMessage table; otherwise it records the id, updates the badge
 * and calls showNotification. onReceiveClientId stores a changed client id and clears the bound
 * flag so that PushBindTask sends it again.
 */
package com.belvilor.android.firebull.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.PushMessageContent;
import com.belvilor.android.firebull.push.task.PushBindTask;
import com.belvilor.android.firebull.utils.BadgeNumUtil;
import com.belvilor.android.firebull.utils.NotificationHelper;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.PushSimpleMessageDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.PushSimpleMessage;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 继承 GTIntentService 接收来⾃自个推的消息， 所有消息在⾮非 UI 线程中回调。
 * onReceiveMessageData 为接收个推消息，
 */

public class WqIntentService extends GTIntentService {

	/**
	 * Tag written into pushSource for messages arriving through this service; it flows into the
	 * dedupe record and the analytics events.
	 */
	public static final int PUSH_SOURCE_GETUI = 1;
	/*
	 * 展示通知栏
	 */
	private void showNotification(PushMessageContent pushContent){
		// On API 26+ a channel whose id is the package name is created for each notification, and
		// the builder below posts to that same id. Creating a channel that already exists keeps
		// the existing channel.
		NotificationManager manager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null){
			NotificationChannel channel = new NotificationChannel(getPackageName(), "WqIntentService", NotificationManager.IMPORTANCE_HIGH);
			manager.createNotificationChannel(channel);
		}
		NotificationCompat.Builder builder=null;
		PendingIntent contentIntent=NotificationHelper.getCommonPendingIntent(pushContent);
		builder=new NotificationCompat.Builder(this, getPackageName())
				.setSmallIcon(R.mipmap.ic_small_logo)
				.setContentTitle(pushContent.title)
				.setContentText(pushContent.desc)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(contentIntent);
		Notification notification=builder.build();
		if(manager!=null) {
			// The id is the current time with its first five digits cut off, so the value fits an
			// int and successive notifications rarely share an id: 1234567890123 becomes
			// "67890123", parsed as 67890123.
			int notifyId=Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(5));
			manager.notify(notifyId, notification);
		}
		// Logs a shown-notification event carrying the message type, ctag and push source.
		Analytics.getInstance().event("slv","type:"+pushContent.type,"ctag:"+pushContent.ctag,"sc:"+pushContent.pushSource);
	}

	public void handleMessage(PushMessageContent pushContent, Context context){
		if(pushContent != null){
			// The message table is keyed by pushId; load returns null for a pushId not seen
			// before.
			PushSimpleMessageDao messageDao = (PushSimpleMessageDao) DaoManager.getInstance().getDao(PushSimpleMessage.class);
			PushSimpleMessage simpleMessage = messageDao.load(pushContent.pushId);
			if(simpleMessage != null){
				LogUtil.d("---------handleMessage--hit--------");
				/*统计接收到重复消息*/
				Analytics.getInstance().event("snh","sc:"+pushContent.pushSource,"pushId:"+pushContent.pushId);
				return;
			}
			// Saved before the notification is shown, so the same pushId delivered again later
			// takes the branch above and is only logged.
			simpleMessage = new PushSimpleMessage(pushContent.pushId, pushContent.pushSource, System.currentTimeMillis());
			DaoManager.getInstance().getDao(PushSimpleMessage.class).save(simpleMessage);
			// refer is set to the message type before the content reaches the PendingIntent built
			// in showNotification.
			pushContent.refer = pushContent.type;
			BadgeNumUtil.sendBadgeNumber();
			showNotification(pushContent);
		}
	}


	@Override
	public void onReceiveClientId(Context context, String clientid) {
		LogUtil.d("onReceiveClientId -> " + "clientid = " + clientid);
		if(StringUtil.isNotNull(clientid)){
			// Acts only when the id differs from the stored one. The bound flag is deleted before
			// the new id is saved and PushBindTask starts, because PushBindTask.start returns
			// early while that flag is true.
			if(!TextUtils.equals(clientid, PrefsUtil.getCommonStringPrefs("push_bind_cid_value", null))){
				PrefsUtil.deleteCommonKey("push_identifier_binded");
				PrefsUtil.saveCommonStringPrefs("push_bind_cid_value",clientid);
				LogUtil.d("---------getui cid: " + clientid);
				/*绑定个推cid*/
				new PushBindTask().start();
			}
		}
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		LogUtil.d("onReceiveCommandResult -> " + cmdMessage);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage tMessage) {

		String appid = tMessage.getTaskId();
		String messageid = tMessage.getMessageId();

		byte[] payload = tMessage.getPayload();
		// Feedback is sent for every message before the payload is checked, including null
		// payloads and ones the throttle below drops.
		boolean res = PushManager.getInstance().sendFeedbackMessage(context, appid, messageid, 90001);
		LogUtil.d("---------1111111,call sendFeedbackMessage = " + (res ? "success" : "failed"));
		if(payload == null){
			LogUtil.d("---------1111111,receiver payload = null");
		}else if((System.currentTimeMillis() - PrefsUtil.getCommonLongPrefs("flag_push_interval_time",0L)) >3000){
			PrefsUtil.saveCommonLongPrefs("flag_push_interval_time",System.currentTimeMillis());
			// Decoded with the platform default charset, which is UTF-8 on Android.
			String data = new String(payload);
			LogUtil.d("---------1111111,push data : " + data);
			PushMessageContent pushContent = JsonUtil.fromJson(data, PushMessageContent.class);
			if(pushContent != null){
				pushContent.pushSource =PUSH_SOURCE_GETUI;
				handleMessage(pushContent, context);
			}
		}
	}
	

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		LogUtil.d("onReceiveOnlineState -> " + (online ? "online" : "offline"));
	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		LogUtil.d("onReceiveServicePid -> " + pid);
	}
}
