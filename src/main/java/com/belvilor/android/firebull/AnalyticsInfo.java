package com.belvilor.android.firebull;

import android.content.Context;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.AbstractClientInfo;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DeviceUtil;

/**
 * The app's client information for analytics: the header of every event batch
 * (AbstractClientInfo.getClientInfo) and the user mark stored with each event.
 */
public class AnalyticsInfo extends AbstractClientInfo {

    public AnalyticsInfo(Context context) {
        super(context);
    }

    @Override
    public String getMacAddress() {
        return DeviceUtil.getMacAddress();
    }

    @Override
    public String getAppVersion() {
        Application application = Application.getInstance();
        return application == null ? "" : application.getVersionName();
    }

    @Override
    public String getAppName() {
        return Config.CLIENT_TAG;
    }

    /**
     * Stored as each event's uinfo (用户标识): the signed-in user's uid, empty when nobody is
     * signed in.
     */
    @Override
    public String getSpecialHeaderInfo() {
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        if (userInfo == null || userInfo.isSidUser() || userInfo.uid == null) {
            return "";
        }
        return userInfo.uid;
    }
}
