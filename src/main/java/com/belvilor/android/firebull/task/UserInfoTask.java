/*
 * Loads a user's profile with a GET request that carries showUid. On success it saves the bound
 * Alipay and WeChat names to common preferences, then passes the user object to the listener.
 * start sets the uid and listener before sending, so both are in place when the URL is built and
 * when the response arrives. A 403 auth failure logs the user out, other failures are silent, and
 * the listener hears only of success.
 */
package com.belvilor.android.firebull.task;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.UserInfoContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;

/**
 * Explaination of the class: 用户信息
 */

public class UserInfoTask extends GsonRequestWrapper<UserInfoContent> {

    /**
     * Set by start and read when the URL is built.
     */
    public String mUid;
    public LoadUserInfoListener mListener;

    public interface LoadUserInfoListener{
        public void loadUserInfoSuccess(UserInfo userInfo);
    }

    @Override
    public String generalUrl() {
        ParamBuilder pb = new ParamBuilder();
        pb.append("showUid", mUid);
        return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_INFO);
    }

    @Override
    public void onSuccess(UserInfoContent result) {
       // If the result or its user is null, nothing is saved and the listener is not called, so
       // the caller gets no failure signal.
       if (result != null && result.user != null){
           PrefsUtil.saveCommonStringPrefs("flag_bind_alipay_name",result.user.bindAliName);
           PrefsUtil.saveCommonStringPrefs("flag_bind_wechat_name",result.user.bindWechatName);
           if (mListener != null){
               mListener.loadUserInfoSuccess(result.user);
           }
       }
    }

    @Override
    public void onAuthFailure(int error) {
        // Only 403 triggers logout; other auth codes are ignored.
        if (error == 403){
            BullApplication.getInstance().logout("");
        }
    }

    @Override
    public void onError(int error, VolleyError volleyError) {
    }

    public void start(String uid,LoadUserInfoListener listener) {
        this.mUid = uid;
        this.mListener = listener;
        start(UserInfoContent.class);
    }

}
