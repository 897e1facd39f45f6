/*
 * Holds ad slot identifiers for the CSJ network in a production set and a test set, plus
 * identifiers for Baidu. Each getter chooses on Config.LOG_CLOSED. When it is true the getter
 * returns the ONLINE_ constant; otherwise it returns a string literal for the test environment.
 * Callers should go through the getters rather than the constants so that this switch applies. The
 * Baidu values have no getter and are the same in both environments.
 */
package com.belvilor.android.firebull.ad;

import com.belvilor.android.framework.Config;

public class CsjAdConfig {

    //头条广告正式环境APPID
    public static final String ONLINE_TTAD_AD_APPID = "YOUR_TTAD_ONLINE_APP_ID";
    //头条广告正式环境任务页新用户应用下载广告位id
    public static final String ONLINE_TTAD_AD_TASKID = "914871715";
    //头条广告正式环境通用激励视频广告位id
    public static final String ONLINE_TTAD_AD_CODEID = "914871654";
    //头条广告正式环境开屏广告位id
    public static final String ONLINE_TTAD_AD_SPLASHID = "814871814";
    //头条广告正式环境任务页信息流广告位id
    public static final String ONLINE_TTAD_AD_ACTIVIID = "945080654";
    //头条广告正式环境任务页双倍奖励广告位id
    public static final String ONLINE_TTAD_AD_TASKDOUBLEID = "945080273";
    //头条广告正式环境任务页双倍奖励视频广告未转化广告位id
    public static final String ONLINE_TTAD_AD_VIDWODOUBLEID = "914871051";
    //头条广告正式环境任务页信息流视频广告位id
    public static final String ONLINE_TTAD_AD_VIDEOID = "945189053";
    //头条广告正式环境个人页信息流广告位id
    public static final String ONLINE_TTAD_AD_WALLETID = "945080652";
    //头条广告正式环境激励视频奖励id
    public static final String ONLINE_TTAD_AD_REWARDID = "914871860";

    //头条广告测试环境APPID
    public static final String OFFLINE_TTAD_AD_APPID = "YOUR_TTAD_OFFLINE_APP_ID";
    //头条广告测试环境任务页新用户应用下载广告位id
    public static final String OFFLINE_TTAD_AD_TASKID = "912842896";
    //头条广告测试环境通用激励视频广告位id
    public static final String OFFLINE_TTAD_AD_CODEID = "912842649";
    //头条广告测试环境开屏广告位id
    public static final String OFFLINE_TTAD_AD_SPLASHID = "812842595";
    //头条广告测试环境任务页信息流广告位id
    public static final String OFFLINE_TTAD_AD_ACTIVIID = "945083631";
    //头条广告测试环境任务页双倍奖励广告位id
    public static final String OFFLINE_TTAD_AD_TASKDOUBLEID = "945084677";
    //头条广告测试环境激励视频奖励id
    public static final String OFFLINE_TTAD_AD_REWARDID = "912842896";

    //头条广告appid
    public static String getTtadAdAppid() {
        // Example: with LOG_CLOSED true this returns ONLINE_TTAD_AD_APPID; with it false it
        // returns the literal below, which equals OFFLINE_TTAD_AD_APPID.
        if (Config.LOG_CLOSED) {
            return ONLINE_TTAD_AD_APPID;
        }
        return "YOUR_TTAD_OFFLINE_APP_ID";
    }

    //头条广告任务页新用户应用下载广告位id
    public static String getTtadAdTaskid() {
        if (Config.LOG_CLOSED) {
            return ONLINE_TTAD_AD_TASKID;
        }
        // Test values are written inline rather than read from the OFFLINE_ constants, so editing
        // an OFFLINE_ constant does not change what any getter returns.
        return "912842896";
    }

    //头条广告通用激励视频广告位id
    public static String getTtadAdCodeid() {
        if (Config.LOG_CLOSED) {
            return ONLINE_TTAD_AD_CODEID;
        }
        return "912842649";
    }

    //头条广告开屏广告位id
    public static String getTtadAdSplashid() {
        if (Config.LOG_CLOSED) {
            return ONLINE_TTAD_AD_SPLASHID;
        }
        return "812842595";
    }

    //头条广告任务页信息流广告位id
    public static String getTtadAdTaskActiviid() {
        if (Config.LOG_CLOSED) {
            return ONLINE_TTAD_AD_ACTIVIID;
        }
        return "945083631";
    }

    //头条广告任务页双倍奖励广告位id
    public static String getTtadAdTaskDoubleid() {
        if (Config.LOG_CLOSED) {
            return ONLINE_TTAD_AD_TASKDOUBLEID;
        }
        return "945084677";
    }

    //头条广告任务页双倍奖励视频广告未转化广告位id
    public static String getTtadAdVideoDoubleid() {
        if (Config.LOG_CLOSED) {
            return ONLINE_TTAD_AD_VIDWODOUBLEID;
        }
        // Outside production this returns the same literal as the test branch of
        // getTtadAdTaskDoubleid.
        return "945084677";
    }

    //头条广告任务页信息流视频广告位id
    public static String getTtadAdTaskVideoid() {
        if (Config.LOG_CLOSED) {
            return ONLINE_TTAD_AD_VIDEOID;
        }
        // Outside production this returns the same literal as the task-page feed and wallet
        // getters, so all three share one slot id in testing.
        return "945083631";
    }

    //头条广告个人页信息流广告位id
    public static String getTtadAdTaskWalletid() {
        if (Config.LOG_CLOSED) {
            return ONLINE_TTAD_AD_WALLETID;
        }
        return "945083631";
    }

    //头条广告激励视频奖励id
    public static String getTtadAdRewardid() {
        if (Config.LOG_CLOSED) {
            return ONLINE_TTAD_AD_REWARDID;
        }
        // The test reward id is the same literal as the test task id, so both getters return one
        // slot outside production.
        return "912842896";
    }

    //百度广告appid
    public static final String BAIDU_APPID = "YOUR_BAIDU_APP_ID";
    //百度广告
    public static final String BAIDU_TASKID = "6840186";
    //百度广告奖励视频
    public static final String BAIDU_REWARDID = "6840185";
    //百度广告双倍激励视频
    public static final String BAIDU_TASKDOUBLEID = "6961901";

}
