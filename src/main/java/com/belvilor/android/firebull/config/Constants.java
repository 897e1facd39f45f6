/*
 * Holds the app's compile-time constants: integer codes for share types and share channels,
 * preference and storage key strings, action names, bundle extra names, live-room role and mic
 * message strings, and numeric codes for uploads, parse results and screen requests. Nothing here
 * holds state or logic. Every member is public static final with a constant value, so callers get
 * the value copied in when they compile, and changing a value means recompiling every class that
 * uses it. A number only needs to be distinct within its own group, and the groups are marked by
 * the Chinese section comments.
 */
package com.belvilor.android.firebull.config;

public class Constants {

	/** 分享类型 */
	public static final int SHARE_APP_TYPE = 0;
	/**
	 * Share type codes leave gaps, with 2, 4, 5, 7, 9 and 15 undefined, so a switch over these
	 * values cannot assume a contiguous range.
	 */
	public static final int SHARE_VIDEO_TYPE = 1;
	public static final int SHARE_COMMON_TYPE = 3;
	public static final int SHARE_LIVE_TYPE = 6;
	public static final int SHARE_START_LIVE_TYPE = 8;
	public static final int SHARE_INVITE_USER_FRIEND = 10;
	public static final int SHARE_TYPE_COPY_URL = 11;
	public static final int SHARE_TYPE_GROUP = 12;
	public static final int SHARE_TYPE_FACE = 13;
	public static final int SHARE_TYPE_PUPIL = 14;
	public static final int SHARE_TYPE_BIYONG = 16;

	/** 分享的渠道 */
	public static final int SHARE_TYPE_WX = 0;
	/**
	 * Channel codes are numbered separately from the share types above and overlap them: 3 is both
	 * SHARE_COMMON_TYPE and SHARE_TYPE_SINA_WEIBO, and 10 is both SHARE_INVITE_USER_FRIEND and
	 * SHARE_TYPE_DOUBAN, so a bare int does not show which group it comes from.
	 */
	public static final int SHARE_TYPE_WX_FRIEND = 1;
	public static final int SHARE_TYPE_QQ = 2;
	public static final int SHARE_TYPE_SINA_WEIBO = 3;
	public static final int SHARE_TYPE_QZONE = 4;
	public static final int SHARE_TYPE_TENCENT_WEIBO = 6;
	/**
	 * Channel 5 and channels 11 to 14 are not defined, so the largest channel code, 15, is not the
	 * channel count.
	 */
	public static final int SHARE_TYPE_BLUTOOTH = 7;  //蓝牙传输
	public static final int SHARE_TYPE_SMS = 8;
	public static final int SHARE_TYPE_TIEBA = 9;
	public static final int SHARE_TYPE_DOUBAN = 10;
	public static final int SHARE_TYPE_TELEGRAM = 15;
	/**
	 * Holds 9, the same value as SHARE_TYPE_TIEBA, so any test for one also matches the other
	 * wherever both can reach the same variable.
	 */
	public static final int SHARE_COMMON_CALLBACK_TYPE = 9;

	/**
	 * app信息
	 */
	public static final String URL_M_API = "url_m_api";
	/**
	 * Each of these key strings is distinct, so every base address is stored under its own entry
	 * and none overwrites another.
	 */
	public static final String URL_FEEDBACK_API = "url_feedback_api";
	public static final String URL_IMG_API = "url_img_api";
	public static final String URL_OP_API = "url_op_api";
	public static final String URL_WAQU_API = "url_waqu_api";
	public static final String URL_STATIC_API = "url_static_api";
	public static final String URL_STAT_API = "url_stat_api";
	public static final String URL_PICSTAT_API = "url_picstat_api";
	public static final String URL_WAP_API = "url_wap_api";
	public static final String URL_APP_UPDATE_API = "url_app_update_api";

	//统计分隔符
	public static final String ANALY_CTAG_SPLIT = "#";
	/**
	 * Both separators are single characters, so a tag or id that itself contains '#' or '~' would
	 * break into extra pieces when the joined string is split again.
	 */
	public static final String ANALY_WID_SPLIT = "~";

	/** 直播角色 */
	public static final String LIVE_GUEST_ROLE = "watch"; 		// 观众
	public static final String LIVE_HOST_ROLE = "user"; 		// 子频道主播
	/**
	 * The link roles differ from the plain roles only in their strings, so a check for "user"
	 * alone does not match a host in state "userLink". Any test where either state counts must
	 * compare against both values, and the same holds for the high roles.
	 */
	public static final String LIVE_HOST_ROLE_LINK = "userLink"; 		// 子频道主播连麦 为了区分连麦和未连麦
	public static final String LIVE_HOST_HIGH_ROLE = "userHigh"; 		// 高级子频道主播
	public static final String LIVE_HOST_HIGH_ROLE_LINK = "userLinkHigh"; 		// 高级子频道主播 连麦
	public static final String LIVE_LSID = "live_lsid"; 		// livesid

	// 连麦消息
	public static final String GRAP_MIC = "grapMic";       // 抢麦
	public static final String ON_MIC = "onMic";           // 上麦
	/**
	 * The off-mic value is all lower case, unlike grapMic and onMic, so an exact string match has
	 * to use it as written here.
	 */
	public static final String TYPE_OFF_MIC = "offmic";          // 下麦
	public static final String TYPE_SINGLE = "single";   // 单人连麦


	//安全锁
	public static final String FLAG_LOCK_PWD = "flag_lock_pwd";

	//设备信息
	public static final String FLAG_READ_PHONE_STATE = "flag_read_phone_state";

	//开启任务模式
	public static final String FLAG_TASK_OPEN = "flag_task_open";
	/**
	 * The black-package and task-mark keys are separate entries from the task-open flag above, so
	 * each is read and written on its own.
	 */
	public static final String FLAG_BLACK_PKGS = "flag_black_pkgs";
	public static final String FLAG_TASK_MARK = "flag_task_mark";

	//积蓄能量
	public static final String FLAG_RESTORE_SECONDS = "flag_restore_seconds";
	/**
	 * The restore and cooldown keys come in pairs, one plain and one flame variant. Each pair
	 * member has its own key, so the two timers are stored apart and setting one leaves the other
	 * untouched.
	 */
	public static final String FLAG_FLAME_RESTORE_SECONDS = "flag_flame_restore_seconds";
	public static final String FLAG_COLDDOWN_SECONDS = "flag_colddown_seconds";
	public static final String FLAG_FLAME_COLDDOWN_SECONDS = "flag_flame_colddown_seconds";
	//标记是否获取反馈信息
	public static final String FLAG_FETCH_FEEDBACK_INFO = "flag_fetch_feedback_info";
	//微信 QQ组
	public static final String FLAG_WX_GROUP = "flag_wx_group";
	public static final String FLAG_QQ_GROUP = "flag_qq_group";
	//反馈联系方式
	public static final String FLAG_FEEDBACK_CONTACT = "flag_feedback_contact";
	//注册网易服务
	public static final String FLAG_WY_SDKAUTH = "flag_wy_sdkauth";

	/**
	 * The community URL and community content live under two different keys, so updating one does
	 * not change the other.
	 */
	public static final String FLAG_GAME_COMMUNITY_URL="flag_game_community_url";
	public static final String FLAG_GAME_COMMUNITY_CONTENT="flag_game_community_content";
	//直播游戏中接口地址
	public static final String FLAG_LIVE_GAME_COMMUNITY_URL="flag_live_game_community_content";

	public static final String FLAG_SHARE_TYPE = "flag_share_type";
	/**
	 * The share type and share target are kept under separate keys, so both can be set for the
	 * same share.
	 */
	public static final String FLAG_SHARE_TARGET = "flag_share_target"; //分享位置

	/**
	 * The stored key string is "flag_share_money", without the msg part of the constant's name,
	 * and that is the name under which the data appears.
	 */
	public static final String FLAG_MSG_SHARE_MONEY="flag_share_money";

	public static final String FLAG_SHARE_LIVE_LSID="flag_share_live_lsid";
	//Huojing广告代码
	public static final String FLAG_HUOJING_HB_LIVE="flag_huojing_hb_live";
	//推送间隔时长
	public static final String FLAG_PUSH_INTERVAL_TIME="flag_push_interval_time";
	//推送轮循次数
	public static final String FLAG_PUSH_NUMBER="flag_push_number";

	//通用网页分享
	public static final String FLAG_BASE_SHARE_URL = "flag_base_share_url";
	//通用分享视频描述
	public static final String FLAG_BASE_SHARE_VIDEO_DES="base_share_video_des";
	//通用签到信息
	public static final String FLAG_INVITE_COUNT = "flag_invite_count";
	/**
	 * The remaining vote count and the remaining flame count are kept under separate keys next to
	 * the invite count.
	 */
	public static final String FLAG_REMAIN_VOTE_COUNT = "flag_remain_vote_count";
	public static final String FLAG_REMAIN_FLAME_COUNT = "flag_remain_flame_count";

	//读小说：
	public static final String FLAG_READBOOK_CONTENT = "flag_readbook_content";
	public static final String FLAG_READBOOK_URL = "flag_readbook_url";

	/**
	 * These four share-host keys lack the flag_ prefix that most keys here carry, so stored data
	 * appears under names such as base_qq_host_share_url.
	 */
	public static final String FLAG_BASE_QQ_HOST_SHARE_URL="base_qq_host_share_url";
	public static final String FLAG_BASE_WECHAT_HOST_SHARE_URL="base_wechat_host_share_url";
	public static final String FLAG_BASE_SINA_HOST_SHARE_URL="base_sina_host_share_url";
	public static final String FLAG_BASE_HOST_SHARE_URL="base_host_share_url";
	public static final String FLAG_BIND_WECHAT_NAME="flag_bind_wechat_name";
	public static final String FLAG_BIND_ALIPAY_NAME="flag_bind_alipay_name";
	//银行账户
	public static final String FLAG_BANK_ACCOUNT = "flag_bank_account";
	public static final String FLAG_BANK_ACCOUNT_NAME = "flag_bank_account_name";

	//草稿箱上传数据
	public static final String FLAG_CURRENT_SIZE="current_size";
	/**
	 * Like the current size above, the total size key has no flag_ prefix in its string.
	 */
	public static final String FLAG_TOTAL_SIZE="total_size";
	/**
	 * This value and the UPLOAD_LIVE_PATH value below are the identical string, so both constants
	 * name the same entry, and a value written under one is read back under the other.
	 */
	public static final String FLAG_UPLOAD_LIVE_PATH = "upload_live_path";
	public static final String UPLOAD_LIVE_PATH = "upload_live_path";

	//第三方广告
	public static final String FLAG_THIRD_AD_URL = "flag_third_ad_url";
	public static final String FLAG_THIRD_AD_CONTENT = "flag_third_ad_content";

	//角色切换
	public static final String FLAG_LIVE_ROLE_SWITCH="flag_live_role_switch";

	//卡片提示
	public static final String FLAG_NEED_SHOW_GIFT_TIP="flag_need_show_gift_tip";
	/**
	 * The gift bag key is stored apart from the gift tip flag above, so clearing the tip does not
	 * touch the bag data.
	 */
	public static final String FLAG_GIFT_BAG = "flag_gift_bag";

	//钱包提示
	public static final String FLAG_HAS_SHOW_WALLET_TIP="flag_has_show_wallet_tip";

	//钱包使用教程
	public static final String FLAG_WALLET_GUIDE = "flag_wallet_guide";

	//美颜等级
	public static final String FLAG_LIVE_BEAUTY_LEVEL = "flag_live_beauty_level";
	/**
	 * The beauty, face, eye and redden levels each have a distinct key string, so every level is
	 * stored and restored on its own.
	 */
	public static final String FLAG_LIVE_FACE_LEVEL = "flag_live_face_level";
	public static final String FLAG_LIVE_EYE_LEVEL = "flag_live_eye_level";
	public static final String FLAG_LIVE_REDDEN_LEVEL="flag_live_redden_level";

	//大眼
	public static final String FLAG_LIVE_ROUND_EYE_LEVEL="flag_live_round_eye_level";
	//瘦脸
	public static final String FLAG_LIVE_SHRINK_LEVEL="flag_live_shrink_level";
	//窄脸
	public static final String FLAG_LIVE_NARROW_FACE_LEVEL="flag_live_narrow_face_level";
	//美白
	public static final String FLAG_LIVE_WHITEN_LEVEL="flag_live_whiten_level";
	//镜像相机
	public static final String FLAG_LIVE_MIRROR = "flag_live_mirror";
	//高光
	public static final String FLAG_LIVE_HIGHLIGHT_LEVEL = "flag_live_highlight_level";
	/**
	 * The auto-city key sits with the camera and beauty settings but holds its own separate entry.
	 */
	public static final String FLAG_LIVE_AUTO_CITY = "flag_live_auto_city";

	/**
	 * 分享回调消息
	 */
	public static final String ACTION_SHARE_SUCCESS = "action_share_success";
	/**
	 * All ACTION_ strings in this class are distinct values. Receivers match them by exact string,
	 * so reusing one value for two actions would deliver one event to both handlers.
	 */
	public static final String ACTION_SHARE_FAIL = "action_share_fail";
	public static final String ACTION_APPLY_FRIEND = "action_apply_friend";
	public static final String ACTION_CLOSE_VIDEO_EDIT = "action_close_video_edit";
	public static final String ACTION_CANCEL_FRIEND = "action_cancel_friend";

	// 支付宝
	public static final String ACTION_ALIPAY_SUCCESS = "action_alipay_success";
	/**
	 * The success, fail and cancel results each have their own action string, so a receiver can
	 * tell the three outcomes apart.
	 */
	public static final String ACTION_ALIPAY_FAIL = "action_alipay_fail";
	public static final String ACTION_ALIPAY_CANCEL = "action_alipay_cancel";

	// 支付宝等待支付状态
	public static final String ACTION_ALIPAY_WAITING = "action_alipay_waiting";

	// 微信支付
	public static final String ACTION_WX_PAY_SUCCESS = "action_wx_pay_success";
	/**
	 * The pay action strings are distinct from the alipay ones above, so a receiver can tell the
	 * two payment paths apart by action alone.
	 */
	public static final String ACTION_WX_PAY_FAIL = "action_wx_pay_fail";
	public static final String ACTION_WX_PAY_CANCEL = "action_wx_pay_cancel";

	//微信
	public static final String ACTION_WX_LOGIN_SUCCESS = "action_wx_login_success";
	/**
	 * The login cancel action sits next to the login success action and has a distinct value.
	 */
	public static final String ACTION_WX_LOGIN_CANCEL="action_wx_login_cancel";

	//P主应用申请人数变化
	public static final String ACTION_APPLY_COUNT_CHANGE = "action_apply_count_change";

	//imsg状态,语音 状态
	public static final String ACTION_IM_VOICE_START = "action_im_voice_start";
	public static final String ACTION_IM_VOICE_STOP = "action_im_voice_stop";
	public static final String ACTION_IM_MESSAGE_CHANGE = "action_im_message_change";
	/**
	 * The value is "attend_receiver", which lacks the action_ prefix that every other action here
	 * carries.
	 */
	public static final String ACTION_ATTEND_RECEIVER = "attend_receiver";

	/**
	 * ad config
	 */
	public static final String AD_CONTROLLER_RESPONSE = "ad_controller_response";
	/**
	 * 存储bundle
	 */
	//参数
	public static final String EXTRA_VIDEO = "extra_video";
	/**
	 * Extra names are distinct strings, so several objects can travel in one bundle without
	 * overwriting each other.
	 */
	public static final String EXTRA_LIVE = "extra_live";
	public static final String EXTRA_ANCHOR = "extra_anchor";
	public static final String EXTRA_PRODUCT = "extra_product";
	public static final String EXTRA_MESSAGE ="extra_message";
	//IM聊天对象
	public static final String EXTRA_IM_USER ="extra_im_user";
	/**
	 * 主播广播
	 */
	public static final String ACTION_CLOSE_PK_VIEW = "action_close_pk_view";

	/**
	 *消息红点变化 不在角标显示
	 */
	public static final String FLAG_FOLLOWS_COUNT = "flag_follows_count";
	/**
	 * The stored key is "flag_like_count", shorter than the constant's name suggests.
	 */
	public static final String FLAG_LIKE_MSG_COUNT = "flag_like_count";
	public static final String FLAG_COMMENT_COUNT = "flag_comment_count";
	/**
	 * The four counts above each have their own key, so each red-dot count is stored apart from
	 * the others.
	 */
	public static final String FLAG_NOTICE_COUNT = "flag_notice_count";
	public static final String FLAG_MSG_LIVE ="flag_msg_live";
	public static final String FLAG_MSG_GET_GIFT = "flag_msg_get_gift";
	public static final String FLAG_ATTENTION_SUBSCRIBES = "flag_attention_subscribes";

	/**
	 * These update-count keys are separate entries from the follow, like and comment counts above,
	 * so both sets are stored independently.
	 */
	public static final String FLAG_UPDATE_DYNAMIC_MSG_COUNT = "flag_update_dynamic_msg_count";
	public static final String FLAG_UPDATE_PRAISE_MSG_COUNT = "flag_update_praise_msg_count";
	public static final String FLAG_UPDATE_COMMENT_MSG_COUNT = "flag_update_comment_msg_count";

	/**
	 * The stored key is "flag_vote_count", with no msg part in the string.
	 */
	public static final String FLAG_VOTE_MSG_COUNT = "flag_vote_count";


	/**
	 * 引导
	 */

	public static final String FLAG_GUIDE_GET_DIAMOND = "flag_guide_get_diamond";
	/**
	 * Each guide step has its own key, so marking one guide as shown leaves the others untouched.
	 */
	public static final String FLAG_GUIDE_COLLECT_DIAMOND = "flag_guide_collect_diamond";
	public static final String FLAG_GUIDE_SEND_GIFT = "flag_guide_send_gift";
	public static final String FLAG_GUIDE_INVITE_FRIEND = "flag_guide_invite_friend";

	public static final String FLAG_GUIDE_PUBLISH= "flag_guide_publish";
	/**
	 * The publish and share-video guide keys follow the same one-key-per-guide rule as the diamond
	 * and gift guides above.
	 */
	public static final String FLAG_GUIDE_SHARE_VIDEO= "flag_guide_share_video";

	/**
	 * The first-click-on-messages marker is stored under its own key, apart from the guide flags.
	 */
	public static final String FLAG_FIRST_CLICK_MSG = "flag_first_click_msg";

	//未关注时手势提示的显示间隔
	public static final String FOCUS_SHOW_INTERVAL = "no_focus_show_hand_second_interval";

	/**
	 * 当前应用启动次数
	 */
	public static final String FLAG_APP_LAUNCH_COUNT = "flag_app_launch_count";

	/**
	 * The key string reads "flag_switch_hard_code" while the constant's name says disable, and
	 * stored data appears under the string.
	 */
	public static final String FLAG_DISABLE_HARD_CODE="flag_switch_hard_code";

	//分享到IM过来
	public static final String FLAG_SHARE_VIDEO_WID ="flag_share_video_wid";

	/**
	 * The live share count has its own key, apart from the shared video wid stored just above.
	 */
	public static final String FLAG_LIVE_SHARE_COUNT ="flag_live_share_count";


	//视频编辑类型
	public static final String VIDEO_TYPE_CAMERA = "camera";
	/**
	 * The crop type's value is "local", not "crop", so edit-type comparisons should go through the
	 * constant rather than a literal taken from its name.
	 */
	public static final String VIDEO_TYPE_CROP = "local";
	public static final String VIDEO_TYPE_SITE = "site";
	/**
	 * 默认最小时长把控：3000
	 */
	public static final int DEFAULT_MIN_DURATION = 3*1000;
	/**
	 * Upload status and snap codes run from 133 to 137 without gaps. They follow the cover-picking
	 * codes 129 to 132 and come before the pay request codes 138 and 139, so every code from 129
	 * through 139 is distinct.
	 */
	public static final int UPLOAD_PROGRESS = 133;
	public static final int UPLOAD_FAIL = 134;
	public static final int UPLOAD_SUCCESS = 135;
	public static final int UPLOAD_WAITING = 136;
	public static final int SNAP_RECORD = 137;

	//消息最大字数
	public static final int MAX_TEXT_MSG_LENGTH = 1024;
	//消息发送失败，对方未登陆
	public static final int SEND_MSG_FAILED_FOR_PEER_NOT_LOGIN = 6011;
	//发生消息失败，字数超过移动网络版权最大限制
	public static final int TEXT_MSG_FAILED_FOR_TOO_LOGNG = 85;

	/**
	 * 集合头部：是否显示讨论区精选回复
	 */
	public static final String SHOW_TOP_COMMENT = "show_top_comment";

	/**
	 * The parse result codes 10000 to 10002 sit far above the 101 to 158 and 1000 to 1001 codes in
	 * this class, so they cannot be mistaken for any of them.
	 */
	public static final int PARSER_URL_NULL = 10000 ;
	public static final int PARSER_FAIL = 10001;
	public static final int PARSER_SUCCESS = 10002;
	public static final String VIDEO_NEW_RATIO = "video_new_ratio";

	/**
	 * 最大可输入金额
	 */
	public static final int PRICE_MAX = 999999999;

	//SP KEY
	public static final String SP_APPLY_COUNT = "sp_apply_count";
	/**
	 * Most SP keys here start with sp_; SP_OPEN_LIVE's value "open_live" does not.
	 */
	public static final String SP_LAST_HOME_TAB = "sp_last_home_tab";
	public static final String SP_APPLY_PRICE = "sp_apply_price";
	public static final String SP_MINE_AD_TITLE = "sp_mine_ad_title";
	public static final String SP_MINE_AD_URL = "sp_mine_ad_url";
	public static final String SP_MINE_AD_IMAGE = "sp_mine_ad_image";
	public static final String SP_MINE_SHOP_TITLE = "sp_mine_shop_title";
	public static final String SP_MINE_SHOP_URL = "sp_mine_shop_url";
	public static final String SP_MINE_SHOP_IMAGE = "sp_mine_shop_image";
	public static final String SP_OPEN_LIVE = "open_live";
	public static final String	SP_PUll_HOUR_OF_DAY = "sp_pull_hour_of_day";
	public static final String SP_FLAG_CHECK_TICKET = "sp_flag_check_ticket";
	/**
	 * The stored key is "sp_flag_check_video_share", which does not match the share text wording
	 * of the constant's name.
	 */
	public static final String SP_FLAG_VIDEO_SHARE_TEXT = "sp_flag_check_video_share";
	//录制时长
	public static final String SP_FLAG_RECORD_SECOND = "sp_flag_record_second";
	/**
	 * Written as 60, with no factor of 1000, while DEFAULT_MIN_DURATION is 3*1000 = 3000 and
	 * DEFAULT_SHOOT_MAX_DURATION is 30*1000 = 30000, so this value is on a different scale from
	 * those two.
	 */
	public static final int DEFAULT_RECORD_MAX_DURATION = 60;
	//普通用户最大裁剪长度
	public static final int DEFAULT_SHOOT_MAX_DURATION = 30*1000;
	public static final String SP_FORCE_ACCOUNT= "sp_force_account";

	/**
	 * The default width of 540 is an int with no unit attached in this class.
	 */
	public static final int DEFAULT_VIDEO_WIDTH = 540;

	/**
	 * The l suffix makes 500 a long literal. The value would fit an int, so the suffix only sets
	 * the type that callers receive.
	 */
	public static final long VIDEO_EDIT_DELAY_PLAY = 500l;

	public static final String NOTICE_VERSION="notice_version";
	/**
	 * The previous notice version is kept under a separate key from the current one, so saving
	 * either one leaves the other intact.
	 */
	public static final String PRE_NOTICE_VERSION="pre_notice_version";

	public static final String SP_DEFAULT_MAX_VIDEO_WITH = "sp_default_max_video_with";

	public static final String SP_RECORD_HARDWARE = "sp_record_hardware";

	public static final String PUSH_BIND_CID= "push_bind_cid_value";
	/**
	 * The push cid value and the bound marker use separate keys, so each can change without the
	 * other.
	 */
	public static final String PUSH_IDENTIFIER_BINDED = "push_identifier_binded";

	public static final String FIRST_LAUNCH = "first_launch";

	/**
	 * The verify-open key has the sp_ prefix, while the H5 withdraw key below does not.
	 */
	public static final String SP_VERIFY_OPEN = "sp_verify_open";
	//h5网页转账
	public static final String SP_H5_WITHDRAW = "h5_withdraw";
	//pk时间
	public final static String SP_PK_TIME = "sp_pk_time";

	/*Tab2*/
	public static final String TAB2_TITLE = "tab2_title";
	public static final String TAB2_RED = "tab2_red";
	public static final String TAB2_ICON = "tab2_icon";
	public static final String TAB2_URL = "tab2_url";
	/**
	 * The Tab2 keys follow the same pattern as the Tab3 keys below, with title, red, icon, url and
	 * config version, and differ only in the tab number.
	 */
	public static final String TAB2_CONFIG_VERSION = "tab2_config_version";

	/*Tab3*/
	public static final String TAB3_TITLE = "tab3_title";
	public static final String TAB3_RED = "tab3_red";
	public static final String TAB3_ICON = "tab3_icon";
	public static final String TAB3_URL = "tab3_url";
	/**
	 * Each tab keeps its own config version key, so the version stored for one tab does not stand
	 * in for the other's.
	 */
	public static final String TAB3_CONFIG_VERSION = "tab3_config_version";

	/**********编辑预览界面选取封面**********/
	public static final int CHOOSE_PHOTO_TAG= 129;
	//相机
	public static final int SELECT_CAMER = 130;
	//相册
	public static final int PHOTO_RESULT = 131;
	//返回
	public static final int RETURN_PHOTO = 132;
	/**********编辑预览界面选取封面end**********/

	//注册用戶 用戶中心界面
	public static final int REQUEST_FLAG_SETTINGS = 101;

	//直播页面 钱包去充值
	public static final int REQUEST_FLAG_PAY_FROM_LIVE = 138;
	//钱包去充值
	public static final int REQUEST_FLAG_PAY_FROM_WALLET = 139;

	//提现
	public static final int REQUEST_FLAG_WITHDRAW_MONEY = 152;
	//webView
	public static final int REQUEST_FLAG_WEBVIEW = 153;
	/*选择宝贝*/
	public static final int REQUEST_PRODUCT = 1001;
	//安全设置
	public static final int REQUEST_FLAG_LOCK_SETTING = 154;
	//安全验证
	public static final int REQUEST_FLAG_LOCK_CHECKING = 155;
	//验证码登陆
	public static final int REQUEST_FLAG_INDETIFY = 156;
	//意见反馈
	public static final int REQUEST_FLAG_FEEDBACK_CENTER = 157;
	//注册
	public static final int REQUEST_FLAG_USER_REGISTER = 158;
	//图片库
	public static final int REQUEST_CODE_IMAGE = 1000;
}
