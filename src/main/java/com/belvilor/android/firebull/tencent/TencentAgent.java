/*
 * Wraps a lazily created singleton SDK instance to share content to QQ and QZone and to route
 * activity results back to the SDK. The hosting Activity must forward onActivityResult here so the
 * SDK can deliver callbacks. Token results go to BaseUiListener, whose stored expiry getExpiresIn
 * reads back. Share listeners call handleShareResult, which reads the share type and target from
 * preferences. For type 6 it starts ShareLiveTask, and in every success case it logs a "share_suc"
 * event.
 */
package com.belvilor.android.firebull.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.task.ShareLiveTask;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.util.ArrayList;

public class TencentAgent {
    public static TencentAgent instance = null;
    public Tencent mTencent;
    public static final String scope = "get_user_info," + //获取用户基本资料
            "get_simple_userinfo," + //获取用户部分可见资料
            "get_user_profile," + //获取用户完整资料
            "get_app_friends," + //获取用户在此应用中的有关好友（即也用此应用的好友）
            "add_share," + //分享故事到QQ空间
            "add_topic," + //发表、修改、删除说说和回复评论
            "list_album," + //获取用户相册及相册里的照片
            "upload_pic," + //上传图片到指定相册
            "add_album," + //在用户空间创建一个相册
            "set_user_face," + //设置用户头像
            "get_vip_info," + //获取普通会员用户信息
            "get_vip_rich_info," + //获取高级会员用户信息
            "get_intimate_friends_weibo," + //获取亲密度较高的好友微博
            "match_nick_tips_weibo"; //验证微博昵称，微博认证数据，互粉数据

    /**
     * A new object's mTencent is null, so the SDK is created here with the application context,
     * which outlives any Activity.
     */
    public TencentAgent() {
        if (mTencent == null) {
            // Tencent类是SDK的主要实现类
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", Application.getInstance());
        }
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized TencentAgent getInstance() {
        if (null == instance) {
            instance = new TencentAgent();
        }
        return instance;
    }

    /**
     * Returns the seconds remaining, negative once expired. With nothing stored, it is roughly
     * -(now / 1000).
     */
    public long getExpiresIn() {
        return (PrefsUtil.getCommonLongPrefs("tencent_expires_in", 0) - System.currentTimeMillis()) / 1000;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null == mTencent) {
            return;
        }
        // The SDK handles results first. The explicit handleResultData calls cover results it left
        // unhandled, each delivered to a fresh BaseUiListener.
        boolean handled = Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
        if (!handled && requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, new BaseUiListener());
            }
        }
        // For these two request codes, any result other than RESULT_OK broadcasts
        // "action_share_fail", whether or not the SDK handled it.
        if (requestCode == 10103 || requestCode == 10104) {
            if (resultCode == Activity.RESULT_OK) {
                if (!handled) {
                    Tencent.handleResultData(data, new BaseUiListener());
                }
            } else {
                BullApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
            }
        }
    }

    /**
     * 创建一条分享内容并发送到qq好友
     * @param activity
     * @param title
     * @param summary
     * @param imageUrl
     * @param targetUrl
     */
    public void sendMsgToQQ(Activity activity, String title, String summary, String imageUrl, String targetUrl) {
        // imageUrl is added only when non-empty. onComplete does not call super, so a share reply
        // is never saved as login data. Cancel and error pass false to handleShareResult, which
        // does nothing for false, and then only log.
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", summary);
        params.putString("appName", activity.getString(R.string.app_name));
        params.putInt("req_type", 1);
        if (!TextUtils.isEmpty(imageUrl)) {
            params.putString("imageUrl", imageUrl);
        }
        mTencent.shareToQQ(activity, params, new BaseUiListener() {
            @Override
            public void onCancel() {
                handleShareResult(false);
                super.onCancel();
            }

            @Override
            public void onComplete(Object response) {
                handleShareResult(true);
            }

            @Override
            public void onError(UiError uiError) {
                handleShareResult(false);
                super.onError(uiError);
            }
        });

    }

    /**
     * 创建一条分享内容并发送到qq空间
     * @param activity
     * @param title
     * @param summary
     * @param imageUrl
     * @param targetUrl
     */
    public void sendMsgToQZone(Activity activity, String title, String summary, String imageUrl, String targetUrl) {
        // The image is always sent as a one-element list, even when imageUrl is null or empty. No
        // appName is set, unlike the QQ share; the listener behaves the same way as in
        // sendMsgToQQ.
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", summary);
        params.putInt("req_type", 1);
        ArrayList<String> imageList = new ArrayList<String>(1);
        imageList.add(imageUrl);
        params.putStringArrayList("imageUrl", imageList);
        mTencent.shareToQzone(activity, params, new BaseUiListener() {
            @Override
            public void onCancel() {
                handleShareResult(false);
                super.onCancel();
            }

            @Override
            public void onComplete(Object response) {
                handleShareResult(true);
            }

            @Override
            public void onError(UiError uiError) {
                handleShareResult(false);
                super.onError(uiError);
            }
        });
    }

    /**
     * 发送分享图片消息到qq好友
     * @param activity
     * @param imageLocalUrl
     */
    public void sendPicToQQ(Activity activity, String imageLocalUrl) {
        // This listener never calls handleShareResult, so picture shares start no task and log no
        // "share_suc" event.
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imageLocalUrl);
        params.putString("appName", activity.getString(R.string.app_name));
        mTencent.shareToQQ(activity, params, new BaseUiListener() {
            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(UiError uiError) {
                super.onError(uiError);
            }
        });
    }

    /**
     * Does nothing when success is false. Unset preferences read as -1. For type 6 it starts
     * ShareLiveTask and reports the live id. Other types report the stored video wid only for type
     * 1, so type 3 with target 2 logs "info:", "type:3", "target:2".
     */
    private void handleShareResult(boolean success) {
        if (success) {
            int shareType = PrefsUtil.getCommonIntPrefs("flag_share_type", -1);
            int shareTarget = PrefsUtil.getCommonIntPrefs("flag_share_target", -1);
            if (shareType == 6) {
                new ShareLiveTask().start();
                Analytics.getInstance().event("share_suc", "info:" + PrefsUtil.getCommonStringPrefs("flag_share_live_lsid", ""),
                        "type:" + shareType, "target:" + shareTarget);
            } else {
                String wid = PrefsUtil.getCommonStringPrefs("flag_share_video_wid", "");
                if (shareType != 1) {
                    wid = "";
                }
                Analytics.getInstance().event("share_suc", "info:" + wid,
                        "type:" + shareType, "target:" + shareTarget);
            }
        }
    }

}
