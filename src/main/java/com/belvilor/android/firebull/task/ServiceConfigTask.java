/*
 * Fetches the site configuration with a GET request and copies its fields into common preferences,
 * where the rest of the app reads them. initDetaultConfig seeds the tab 2, tab 3 and notice
 * defaults before any server value exists. onSuccess later overwrites the tab values only when the
 * response carries a positive tab2_config_version. The listener given to the constructor hears
 * true only after every preference has been written, and false on a null result, an auth failure
 * or an error. Nothing is requested until start is called.
 */
package com.belvilor.android.firebull.task;

import android.util.Log;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ServiceConfigContent;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.PrefsUtil;

/**
 * 服务接口任务是{@link com.belvilor.android.framework.lib.GsonRequestWrapper }
 * 的子类，用于请求需要此业务的URL，并且得到的返回对象类型需要与此业务关联
 * 在请求成功回调后通过初始化任务的对象做出相应的处理
 * Explaination of the class: 获取站点配置任务
 */

public class ServiceConfigTask extends GsonRequestWrapper<ServiceConfigContent> {

    /**
     * May be null; every callback checks it before calling.
     */
    public GetContentResultListener mListener;

    public ServiceConfigTask(GetContentResultListener listener) {
        this.mListener = listener;
    }

    public interface GetContentResultListener{
        public void handlerContentResult(boolean success);
    }

    /**
     * 初始化默认配置
     */
    public static void initDetaultConfig(){
        // The version stays at -1 until onSuccess stores a positive tab2_config_version, so these
        // defaults are rewritten on each call until then, and are never touched afterwards.
        int tab2ConfigVersion = PrefsUtil.getCommonIntPrefs("tab2_config_version", -1);
        if (tab2ConfigVersion <= 0) {
            PrefsUtil.saveCommonStringPrefs("tab2_icon", "discover");
            PrefsUtil.saveCommonStringPrefs("tab2_title", "发现");
            PrefsUtil.saveCommonStringPrefs("tab2_url", WaquAPI.getInstance().SHOP_URL);
            PrefsUtil.saveCommonIntPrefs("tab2_red", 1);

            PrefsUtil.saveCommonStringPrefs("tab3_icon", "game");
            PrefsUtil.saveCommonStringPrefs("tab3_title", "赚红包");
            PrefsUtil.saveCommonStringPrefs("tab3_url", WaquAPI.getInstance().DEFAULT_TAB_GAME_URL);
            PrefsUtil.saveCommonIntPrefs("tab3_red", 1);
        }

        // Runs while notice_version is missing or not positive and resets both values to 0; once
        // onSuccess stores a positive version, this block leaves them alone.
        if (PrefsUtil.getCommonIntPrefs("notice_version", -1) <= 0) {
            PrefsUtil.saveCommonIntPrefs("notice_version", 0);
            PrefsUtil.saveCommonIntPrefs("pre_notice_version", 0);
        }
    }

    @Override
    public String generalUrl() {
        ParamBuilder pb = new ParamBuilder();
        // A missing counter defaults to 1, so an unset count also sends isfirst=true; a stored
        // count of 3 sends "false".
        int launchCount = PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 1);
        pb.append("isfirst", String.valueOf(launchCount == 1));
        return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().SERVICE_CONFIG);
    }

    @Override
    public void onSuccess(ServiceConfigContent result) {
        // A null parsed body counts as failure, and no preference is changed.
        if (result == null) {
            if (mListener != null){
                mListener.handlerContentResult(false);
            }
            return;
        }
        PrefsUtil.saveCommonBooleanPrefs("sp_verify_open", result.downloadble);
        PrefsUtil.saveCommonIntPrefs("sp_pull_hour_of_day", result.pull_hour);
        PrefsUtil.saveCommonStringPrefs("flag_base_share_url", result.share_url);

        PrefsUtil.saveCommonStringPrefs("flag_qq_group", result.invite_qq);
        PrefsUtil.saveCommonStringPrefs("flag_wx_group", result.invite_wechat);

        PrefsUtil.saveCommonBooleanPrefs("sp_flag_check_ticket", result.tk_check);
        PrefsUtil.saveCommonBooleanPrefs("sp_flag_check_video_share", result.shareText);
        PrefsUtil.saveCommonStringPrefs("flag_black_pkgs", result.blackPkgs);
        PrefsUtil.saveCommonStringPrefs("flag_wy_sdkauth", result.sdkAuth);
        // A zero recordSecond keeps the previously stored value instead of overwriting it with 0.
        if (result.recordSecond != 0) {
            PrefsUtil.saveCommonIntPrefs("sp_flag_record_second", result.recordSecond);
        }

        //商城
        PrefsUtil.saveCommonStringPrefs("sp_mine_shop_title", result.mall_link_title);
        PrefsUtil.saveCommonStringPrefs("sp_mine_shop_image", result.mall_link_image);
        PrefsUtil.saveCommonStringPrefs("sp_mine_shop_url", result.mall_link_url);
        //广告
        PrefsUtil.saveCommonStringPrefs("sp_mine_ad_title", result.ad_link_title);
        PrefsUtil.saveCommonStringPrefs("sp_mine_ad_image", result.ad_link_image);
        PrefsUtil.saveCommonStringPrefs("sp_mine_ad_url", result.ad_link_url);
        PrefsUtil.saveCommonLongPrefs("sp_pk_time", result.pk_time);

        PrefsUtil.saveCommonStringPrefs("flag_third_ad_url", result.ad_xiqu_url);
        PrefsUtil.saveCommonStringPrefs("flag_third_ad_content", result.ad_xiqu_content);

        PrefsUtil.saveCommonStringPrefs("flag_game_community_content", result.fire_game_content);
        PrefsUtil.saveCommonStringPrefs("flag_game_community_url", result.fire_game_url);
        PrefsUtil.saveCommonStringPrefs("flag_live_game_community_content", result.fire_game_room_url);

        //阅读广告
        PrefsUtil.saveCommonStringPrefs("flag_readbook_url", result.ad_juli_url);
        PrefsUtil.saveCommonStringPrefs("flag_readbook_content", result.ad_juli_content);

        //提现页面H5显示
        PrefsUtil.saveCommonBooleanPrefs("h5_withdraw", result.h5_withdraw);
        //是否开放直播间
        PrefsUtil.saveCommonBooleanPrefs("open_live", result.open_live);
        //视频分成比例
        PrefsUtil.saveCommonStringPrefs("video_new_ratio", result.video_new_ratio);

        //获取tab配置
        String tag = "===========";
        // Read before the version is overwritten below, so the comparison still sees the old
        // stored version.
        int originVersion = PrefsUtil.getCommonIntPrefs("tab2_config_version", -1);
        if (result.tab2_config_version > 0) {
            Log.i(tag, String.format("从服务器获取tab配置并更新 %d", result.tab2_config_version));
            PrefsUtil.saveCommonStringPrefs("tab2_icon", result.tab2_icon);
            PrefsUtil.saveCommonStringPrefs("tab2_title", result.tab2_title);
            PrefsUtil.saveCommonStringPrefs("tab2_url", result.tab2_url);
            PrefsUtil.saveCommonIntPrefs("tab2_config_version", result.tab2_config_version);
            // Example: with 2 stored and 3 from the server, tab2_red is updated; with 3 from the
            // server again, icon, title and url are rewritten but the stored tab2_red is kept.
            if (originVersion < result.tab2_config_version) { //新版本才取挂角标
                PrefsUtil.saveCommonIntPrefs("tab2_red", result.tab2_red);
            }

            // The tab 3 fields are updated only when the tab 2 version is positive; tab 3's own
            // version only decides whether tab3_red is replaced.
            int tab3OriginVersion = PrefsUtil.getCommonIntPrefs("tab3_config_version", -1);
            PrefsUtil.saveCommonStringPrefs("tab3_icon", result.tab3_icon);
            PrefsUtil.saveCommonStringPrefs("tab3_title", result.tab3_title);
            PrefsUtil.saveCommonStringPrefs("tab3_url", result.tab3_url);
            PrefsUtil.saveCommonIntPrefs("tab3_config_version", result.tab3_config_version);
            if (tab3OriginVersion < result.tab3_config_version) {
                PrefsUtil.saveCommonIntPrefs("tab3_red", result.tab3_red);
            }
            // With no handler, message 10004 is not sent, but the new values are already stored.
            if (MainActivity.getMainHandler() != null) {
                MainActivity.getMainHandler().sendEmptyMessage(10004);
            }
        } else {
            Log.i(tag, "并未从服务器获取到tab配置");
        }
        // A zero or negative notice_version leaves the stored one unchanged.
        if (result.notice_version > 0){
             PrefsUtil.saveCommonIntPrefs("notice_version",result.notice_version);
        }
        // Called last, so a listener that reads preferences sees the values just saved.
        if (mListener != null){
            mListener.handlerContentResult(true);
        }
    }

    @Override
    public void onAuthFailure(int error) {
        if (mListener != null){
            mListener.handlerContentResult(false);
        }
    }

    @Override
    public void onError(int error, VolleyError volleyError) {
        if (mListener != null){
            mListener.handlerContentResult(false);
        }
    }

    public void start() {
        start(ServiceConfigContent.class);
    }

}
