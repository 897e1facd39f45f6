package com.belvilor.android.firebull;

import android.content.Context;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * The app's client info for Analytics: fills in the parts of the report header that
 * AbstractClientInfo leaves to the app. Values go into "key:value" pairs separated by commas,
 * so '|', ',' and ':' are stripped from each of them (a MAC address loses its colons).
 */
public class AnalyticsInfo extends com.belvilor.android.framework.analytics.AbstractClientInfo {

    private static final String SEPARATORS = "[\\|,:]";

    public AnalyticsInfo(Context context) {
        super(context);
    }

    @Override
    public String getMacAddress() {
        return clean(DeviceUtil.getMacAddress());
    }

    @Override
    public String getAppVersion() {
        Application application = Application.getInstance();
        return application == null ? "" : clean(application.getVersionName());
    }

    /**
     * The client tag the app was configured with (Config.CLIENT_TAG).
     */
    @Override
    public String getAppName() {
        return clean(Config.CLIENT_TAG);
    }

    /**
     * Stored with each event as its user mark: the uid of the current user, or "" when no user is
     * stored yet.
     */
    @Override
    public String getSpecialHeaderInfo() {
        try {
            UserInfo userInfo = Session.getInstance().getCurUserInfo();
            if (userInfo != null) {
                return clean(userInfo.uid);
            }
        } catch (Exception e) {
            // no user store yet: no user mark
        }
        return "";
    }

    private static String clean(String value) {
        return StringUtil.isNull(value) ? "" : value.replaceAll(SEPARATORS, "");
    }
}
