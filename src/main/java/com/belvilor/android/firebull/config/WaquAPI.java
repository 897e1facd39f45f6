/*
 * Builds the app's server endpoint URLs and turns request parameters into a signed query string or
 * a flat JSON object. Instance fields are filled in declaration order when the shared instance is
 * created. Base host strings come first, then BASE_ONLINE_URL is read from preferences. After
 * that, every endpoint field joins a host getter's result with a path. getHost picks the online,
 * offline or staging host, while each other getter reads one preference key and falls back to a
 * base field. As a result, the endpoint strings reflect the preferences and Config flag only as
 * they stood at construction. parseGetUrl adds a timestamp and an ak pair and percent-encodes
 * values; parseBackJsonValue writes the same pair type as JSON.
 */
package com.belvilor.android.firebull.config;

import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.CoreUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * API接口
 */
public class WaquAPI {

	/**
	 * Holds the shared instance, which getInstance fills on first use. The field is public and not
	 * final, so assigning it elsewhere changes what getInstance returns afterwards. Setting it to
	 * null makes the next call build a fresh instance, which re-reads every host preference.
	 */
	public static WaquAPI instance;

	/**waqu对外 node服务主host*/
	public String BASE_WAQU_API_IP = "http://203.0.113.1/";

	/**吐槽、意见反馈 静态接口IP*/
	public String BASE_FEEDBACK_API_IP = "http://203.0.113.2/";

	/**CMS运营业务接口*/
	public String BASE_OP_API_IP = "http://203.0.113.2/";

	/**图片主分发机器IP*/
	public String BASE_IMG_API_IP = "http://203.0.113.3/";

	/**waqu静态服务器地址*/
	public String BASE_STATIC_API_IP = "http://203.0.113.3/";

	/**主数据服务器的列表分发路径*/
	public String BASE_STAT_API_IP = "http://203.0.113.4/";

	/**图片统计地址*/
	public  String BASE_PICSTAT_API_IP = "http://203.0.113.5/";

	/**audit服务器地址*/
	public String BASE_M_API_IP = "http://203.0.113.6/";

	/**火牛直播wap服务器地址*/
	public String BASE_WAP_API_IP = "http://203.0.113.1/";

	/**测试接口*/
	public String BASE_STAGING_URL = "http://203.0.113.8/";

	/** 更新检查、附加接口，走nodeLife*/
	public String BASE_APP_UPDATE_API_IP = "http://203.0.113.2/";

		/**
		 * Read once per instance from the common preference url_waqu_api, falling back to
		 * BASE_WAQU_API_IP, which is already set because it is declared above. This field,
		 * BASE_OFFLINE_URL and BASE_STAGING_URL must stay above every endpoint field. getHost runs
		 * inside those initializers and would otherwise see null, giving strings that start with
		 * "null".
		 */
		public String BASE_ONLINE_URL = PrefsUtil.getCommonStringPrefs("url_waqu_api",
                BASE_WAQU_API_IP);
	/**
	 * Returned by getHost when Config.LOG_CLOSED is false and the app_common_host preference is
	 * unset or holds "offline".
	 */
	public String BASE_OFFLINE_URL = "http://203.0.113.7/";

	/** 反馈详情的URL */
	public String FEEDBACK = getFeedBackHost() + "send.json";

	/** 举报 */
	public String REPORT = getFeedBackHost() + "video/report";

	/** 更新URL */
	public String UPDATE_URL = getAppUpdateHost() + "m/and";

	/*********************
	 * 私信、反馈相关
	 *********************/
	/** 轮询反馈 */
	public String POLLING_MSG = getFeedBackHost() + "lm.json";

	/** 获取和客服的会话列表*/
	public String FEEDBACK_SESSION = getFeedBackHost() + "user_msg.json";

	/**
	 * Unlike the surrounding feedback endpoints, this one uses getOpHost, so its host comes from
	 * the url_op_api preference and falls back to BASE_OP_API_IP.
	 */
	public String FEEDBACK_QA = getOpHost() + "shenjianji/h5/qa";
	
	//获取新的反馈消息
	public String FETCH_FEEDBACK_INFO = getFeedBackHost()+"fetch_new_count.json";

	/** 配置推送信息 */
	public  String PUSH_CONFIG = getHost() + "api/v1/user/uploadPushInfo.json";

	/** 广告相关 */
	public final String APP_AD_CONFIG = getHost() + "api/v1/ad/config.json";

	/** 应用配置信息 */
	public String SERVICE_CONFIG = getHost() + "api/v1/app/config.json";

	/** 国家列表 */
	public String COUNTRY_CODE_URL = getHost() + "lian/country/listCountrys.json";

	/** 获取广告修改状态 */
	public String GET_ADVERT_RECORD_URL = getHost() + "api/v1/ad/advertRecord.json";

	/** 激励视频相关*/
	public String GET_ENCOURAGE_NOTIFY_URL = getHost() + "api/v1/ad/encourage/notify.json";

	/** 开启福豆转盘任务通知 */
	public String GET_ACTIVITY_NOTIFY_URL = getHost() + "api/v1/ad/activity/notify.json";

	/**
	 * 账号积分相关页面  积分列表
	 */
	public  String GET_SCORE_LIST_URL = getHost()+ "api/v1/score/scoreList.json";

	/** 获取积分（领取积分）*/
	public  String GET_COLLECT_SCORE_URL = getHost() + "api/v1/score/getScore.json";

	/** 火牛社区公约页面*/
	public  String FIRE_BULL_COMMUNITY_URL = getHost() + "static/firebull/agree.html";
	/** 申诉页面*/
	public  String FIRE_APPEAL_URL = getHost() + "static/firebull/appeal.html";
	/** 隐私协议*/
	public  String FIRE_PRIVACY_URL = getHost()+ "static/firebull/privacy.html";
	/** 用户守则*/
	public String FIRE_BULL_AGREEMENT_URL = getHost()+ "static/firebull/agreement.html";
	/** 支付协议*/
	public String FIRE_BULL_PAY_AGREEMENT_URL = getHost()+ "static/firebull/pay/agreement.html";

	/** 搜索用户 */
	public  String GET_SEARCH_USER_URL = getHost()+ "api/v1/search/query.json";

	/** 搜索视频页面*/
	public  String SEARCH_VIDEO = getHost() + "api/v1/video/searchVideo.json";

	/*********************
	 * 媒体相关
	 *********************/
	/** 热门接口*/
	public  String HOT_VIDEO_LIST = getHost()+ "api/v1/video/popular.json";

	/** 热门接口*/
	public  String HOT_SNAP_LIST = getHost()+ "api/v1/video/hot.json";

	/** 关注列表接口*/
	public String LIKE_SNAP_LIST = getHost()+ "api/v1/video/subscribe.json";

	/** 推荐直播列表*/
	public  String LIVE_RECOMM_LIST = getHost()+ "api/v1/live/session/list.json";

	/** 人气直播列表接口*/
	public String LIVE_HOT_LIST = getHost() + "api/v1/live/session/hotList.json";

	/** 关注直播列表接口*/
	public  String LIVE_FOCUS_LIST = getHost()+ "api/v1/live/session/focous.json";

	/** 用户视频列表*/
	public  String USER_PUBLISH_VIDEOS = getHost()+ "api/v1/user/publish/videos.json";
	/** 用户点赞列表*/
	public  String USER_LIKE_VIDEOS = getHost() + "api/v1/user/like/videos.json";
	/** 用户给币列表*/
	public  String USER_VOTE_VIDEOS = getHost()+ "api/v1/user/vote/videos.json";
	/** 用户分享列表*/
	public  String USER_SHARE_VIDEOS = getHost() + "api/v1/user/share/videos.json";

	/** 获取用户信息*/
	public  String USER_INFO = getHost() + "api/v1/user/info.json";
	/** 更新用户信息*/
	public  String UPDATE_INFO = getHost() + "api/v1/user/update.json";

	/** 删除视频*/
	public  String VIDEO_DELETE = getHost() + "api/v1/video/delete.json";
	/** 视频点赞*/
	public  String VIDEO_LIKE = getHost()+ "api/v1/video/like.json";
	/** 视频给币*/
	public  String VIDEO_VOTE = getHost() + "api/v1/video/vote.json";

	/** 评论列表*/
	public  String COMMENT_LIST = getHost() + "api/v1/comment/list.json";
	/** 发表评论*/
	public  String COMMENT_SEND = getHost()+ "api/v1/comment/publish.json";
	/** 删除评论*/
	public  String COMMENT_DELETE = getHost() + "api/v1/comment/delete.json";
	
	/**
	 * 钱包相关
	 */
	/** 钱包收益*/
	public  String WALLET_INCOME = getHost() + "api/v1/pocket/income.json";
	/** 积分收益*/
	public  String HUO_JING_INCOME = getHost() + "api/v1/pocket/listScores.json";
	/** 购买火票记录*/
	public  String RECHARGE_INCOME = getHost() + "api/v1/firePay/rechargeDetail.json";
	
	/** 钱包支出*/
	public  String WALLET_EXPENSE = getHost() + "api/v1/pocket/expand.json";
	/** 提现信息*/
	public  String WITHDRAW_CNY_INFO = getHost() + "api/v1/pocket/cashWithdrawInfo.json";
	/** 提现*/
	public  String WITHDRAW = getHost()+ "api/v1/pocket/withdraw.json";

	/** 新的消息计数*/
	public  String REFRESH_MSG_COUNT = getHost() + "api/v1/app/indicator.json";

	/** 系统消息列表*/
	public  String GET_SYS_MESSAGE_URL = getHost() + "api/v1/message/system/list.json";
	/** 个人红利通知*/
	public  String GET_DIVIDEND_MSG_URL = getHost()+ "api/v1/message/account/list.json";
	/** 个人直播通知*/
	public  String GET_LIVE_MSG_URL = getHost() + "api/v1/message/live/list.json";
	/** 直播间红包页面拉取*/
	public  String GET_LIVE_RED_PACK_URL = getHost()+ "api/v1/message/redpack/list.json";
	/** 红利列表*/
	public  String GET_DIVIDEND_LIST_URL = getHost()+ "api/v1/pocket/listAccounts.json";
	/** 投票*/
	public  String GET_VOTE_MESSAGE_URL = getHost()+ "api/v1/message/votes/list.json";
	/** 点赞*/
	public  String GET_LIKE_MESSAGE_URL = getHost()+ "api/v1/message/likes/list.json";
	/** 关注*/
	public  String GET_FOLLOW_ME_MESSAGE_URL = getHost()+ "api/v1/message/follows/list.json";
	/** 评论*/
	public  String GET_COMMENT_MESSAGE_URL = getHost() + "api/v1/message/comments/list.json";
	/** 获赠*/
	public  String GET_GIFT_MESSAGE_URL = getHost()+ "api/v1/message/account/gift.json";
	/** 列表*/
	public  String GET_CONSULTANTS_LIST_URL = getHost()+ "api/v1/app/introduce.json";

	/** 视频挖矿详情*/
	public  String GET_VIDEO_DIAMOND_LIST_URL = getHost() + "api/v1/video/mining/detail.json";
	/** 视频播放信息*/
	public  String GET_VIDEO_INFO = getHost() + "api/v1/video/getPlayInfo.json";
	/** 分享视频*/
	public  String RECORD_SHARE_VIDEO = getHost()+ "api/v1/video/share.json";
	/** 分享直播*/
	public  String RECORD_SHARE_LIVE = getHost() + "api/v1/live/session/share.json";
	/** 获取视频分享H5路径*/
	public  String GET_SHARE_VIDEO_URL = getHost() + "api/v1/app/shareInfo.json";

	/** 获取响铃设置信息*/
	public  String GET_SETTING_NOTIFY = getHost() + "api/v1/user/getNotifySetting.json";
	/** 同步响铃设置信息*/
	public  String SYNC_SETTING_NOTIFY = getHost() + "api/v1/user/updateNotifySetting.json";

	/** 获取支付宝授权信息*/
	public  String GET_ALIPAY_AUTH_INFO = getHost() + "api/v1/pocket/getAlipayAuthUrl.json";

	/** 获取申请VIP页面信息*/
	public  String GET_APPLY_VIP_INFO = getHost() + "api/v1/user/getVipInfo.json";

	/**火牛充值*/
	public final String ORDER_FIRE_TICKET = getHost()+ "api/v1/firePay/buyTicket.json";
	/**
	 * These payment endpoints are final, but they are evaluated exactly like the non-final fields:
	 * once, when the instance is built. A later change to the host preference does not reach them.
	 */
	public final String GET_FIRE_PRODUCT_LIST = getHost()+ "api/v1/firePay/listNew.json";
	public final String CHECK_PAY_RESULT = getHost()+ "api/v1/firePay/orderPaymentStatus.json";
	public final String GET_EXCHANGE_TICKET_URL = getHost()+ "api/v1/firePay/exchangeInfo.json";

	/** 直播间连麦相关*/
	/**直播人收益列表*/
	public final String GET_LIVE_INCOME_LIST_URL = getHost()+ "api/v1/live/session/getLiveBill.json";

	/** 观众推荐PK主播列表*/
	public final String RECOM_ANCHOR_TO_PK =  getHost()+ "api/v1/live/session/recomAnchorToPK.json";

	/** 关注的PK主播列表*/
	public final String  FOCUS_ANCHOR_TO_PK = getHost()+ "api/v1/live/session/focusAnchorToPK.json";

	/** 搜索PK主播*/
	public final String  FIND_ANCHOR_BY = getHost()+ "api/v1/live/session/findAnchorBy.json";

	/** 兑换*/
	public final String EXCHANGE_TICKET_URL = getHost()+ "api/v1/firePay/exchangeTicket.json";

	/** 锁定密码*/
	public final String CHECK_LOCK_PWD_URL = getHost()+ "api/v1/user/checkPasswd.json";
	/**
	 * Checking, setting and updating the lock password use three separate endpoints under
	 * api/v1/user, all on the main host from getHost.
	 */
	public final String SET_LOCK_PWD_URL = getHost()+ "api/v1/user/setPasswd.json";
	public final String UPDATE_LOCK_PWD_URL = getHost()+ "api/v1/user/updatePasswd.json";

	/** app计算支持视频网站地址*/
	public  String VIDEO_SUPPORT_SITE = getHost() + "api/v1/app/videoSupport.json";

	/** 解析的JS文件地址*/
	public  String PARSE_SITE_URL = getStaticHost() + "tool/script2.js";

/** 发视频*/
	public  String PUBLISH_VIDEO = getHost()+ "api/v1/video/publish.json";
	/** 用户登录*/
	public  String USER_LOGIN = getHost()+ "v4/user/login.json";
	/** 获取验证码*/
	public  String USER_CAPTCHA = getHost()+ "api/v1/user/captcha.json";
	/** 退出账号*/
	public  String USER_LOGOUT = getHost() + "v4/user/logout.json";
	/** 绑定手机号*/
	public  String USER_BIND_PROFILE = getHost() + "v4/user/updateprofile.json";
	/**获取验证码*/
	public final String USER_GET_LOGIN_CODE = getHost()+ "api/v1/user/getCheckCode.json";
	/**手机号登录*/
	public final String USER_MOBILE_LOGIN = getHost()+ "api/v1/user/login2.json";
	/**微信登录*/
	public final String USER_WECHAT_LOGIN = getHost()+ "api/v1/user/wechatLogin.json";
	/**绑定微信*/
	public final String USER_BIND_WECHAT_LOGIN = getHost()+ "api/v1/user/bindWechatLogin.json";
	/**重置密码*/
	public final String USER_RESET_PWD = getHost()+ "api/v1/user/resetLoginPwd.json";
	/**注册*/
	public final String USER_REGIST_LOGIN = getHost()+ "api/v1/user/register.json";

	/**我的粉丝列表*/
	public  String GET_FOLLOWER = getHost() + "api/v1/user/fans.json";
	/**我的关注列表*/
	public  String GET_FOLLOWING = getHost() + "api/v1/user/follows.json";
	/**关注*/
	public  String FOLLOW = getHost()+ "api/v1/user/follow.json";
	/**取消关注*/
	public String UN_FOLLOW = getHost()+ "api/v1/user/unfollow.json";

	/**邀请列表*/
	public String GET_INVITE_LIST_URL = getHost()+ "api/v1/user/invitation.json";

	/** 创建直播UPLOAD*/
	public  String UPLOAD_LIVE_STS = getHost()+ "upload/create.json";

	/** 直播敏感词*/
	public  String FORBIDEN_WORD = getStaticHost() + "live/sensitive_word.json";

	/** 任务相关页面*/
	/**任务列表*/
	public  String GET_TASK = getHost()+ "api/v1/task/getTasks.json";
	/**
	 * A separate endpoint from GET_TASK above, though both sit under api/v1/task on the main host.
	 */
	public  String GET_APPTASKS = getHost()+ "api/v1/task/getAppTasks.json";
	/**签到*/
	public  String SIGNIN = getHost()+ "api/v1/task/signin.json";
	/**签收任务列表*/
	public  String getRecord = getHost()+ "api/v1/task/getRecord.json";
	/**完成阅读*/
	public  String getReaded = getHost()+ "api/v1/task/readed.json";
	/**申请vip*/
	public  String APPLY_VIP = getHost() + "api/v1/user/applyVip.json";

	/** 招主播页面*/
	public  String ANCHOR_RECRUIT = getHost() + "static/firebull/live/anchorRecruit.html";

	/** 支付宝和微信绑定*/
	public  String BIND_ALIPAY = getHost()+ "api/v1/pocket/bindAlipay.json";
	/**
	 * WeChat binding sits under api/v1/user, while the Alipay binding above sits under
	 * api/v1/pocket; both use getHost.
	 */
	public  String BIND_WEIXIN = getHost()+ "api/v1/user/bindWechatWithCode.json";

	/** H5页面*/
	public  String TASK_INVITE_FRIEND = getHost()+ "static/firebull/invite-share.html?roomId=%s";
	/**
	 * These H5 pages are served from getHost, not getStaticHost. Unlike TASK_INVITE_FRIEND above,
	 * they contain no format placeholder and can be loaded as they are.
	 */
	public  String ORE_TEAM_LEVEL = getHost()+ "static/firebull/app/oreTeam/oreTeam.html";
	public  String ORE_SHOP = getHost()+ "static/firebull/app/firebull-bazaar/firebull-bazaar.html";
	/** 任务的时候并领取火票*/
	public String TASK_GET_DIMOND = getHost()+ "static/firebull/acc-active.html";
	/** 任务引导开通直播权限*/
	public String TASK_GUIDE_FIRE = getHost()+ "static/firebull/guide-fire.html";
	/** VIP申请标准*/
	public String APPLY_VIP_STANDARD = getHost() + "static/firebull/live/vipRule.html";

	/**申请主播资格标准*/
	public String APPLY_TALENT_STANDARD = getHost()+ "static/firebull/app/talent.html";

	/** 主播相关*/
	//创建直播间
	public final String CREATE_SESSION = getHost()+ "api/v1/live/session/create.json";
	//关闭直播间
	public final String CLOSE_LIVE = getHost() + "api/v1/live/session/endLive.json";
	//直播间信息
	public final String LIVE_INFO = getHost()+ "api/v1/live/session/getLiveInfo.json";

	/** 点赞打赏相关*/
	//赠送礼物
	public final String DONATE_GIFT = getHost()+ "api/v1/live/gift/giveTicketNew.json";
	//赠送火焰
	public final String DONATE_FIRE = getHost()+ "api/v1/live/gift/giveFire.json";
	//结束连击
	public final String END_GIFT_COMBO = getHost()+ "api/v1/live/gift/endGiftComboNew.json";
	//礼物面板
	public final String LIVE_GIFT_LIST = getHost() + "api/v1/live/gift/listTabsNew.json";

	/** 用户列表相关*/
	//用户信息
	public final String LIVE_USER_INFO = getHost() + "api/v1/live/user/info.json";
	//当前房间成员
	public final String GROUP_MEMBER_LIST = getHost()+ "api/v1/live/group/listUser.json";
	//当前守护列表
	public final String GUARD_LIST = getHost() + "api/v1/live/guard/getGuardChampion.json";
	//拉取是否是守护接口
	public final String GUARD_HAVEGUADE = getHost() + "api/v1/live/guard/haveGuard.json";
	//守护规则
	public final String GUARD_RULE = getHost() + "static/firebull/activity/20191030/guardianRules.html?";
	//榜单钻石 实时
	public final String LIVE_TOP_FB_NOW = getHost() + "static/firebull/live/rank/diamondRank.html?";
	//榜单火焰 实时
	public final String LIVE_TOP_FLAME_NOW = getHost() + "static/firebull/live/rank/fireRank.html?";
	//榜单火票 实时
	public final String LIVE_TOP_TICKET_NOW = getHost() + "static/firebull/live/rank/huopiaoRank.html?";
	//奉献榜 实时
	public final String LIVE_TOP_CONTRIBUTE = getHost() + "static/firebull/live/rank/contributeRank.html?";
	//我的等级
	public final String LIVE_MY_LEVEL = getHost() + "static/firebull/level/myLevel.html?";
	/* 被踢名单 */
	//解除黑名单
	public final String UNBAN_KICK_MEMBER = getHost()+ "api/v1/live/group/unBan.json";
	//禁言列表
	public final String FORBID_LIST = getHost()+ "api/v1/live/group/getForbidUserInfos.json";
	//解除禁言
	public final String UNSILENT_USER = getHost() + "api/v1/live/group/unsilent.json";
	//删除海报接口
	public final String LIVE_DELETE_POSTERS =  getHost()+ "api/v1/live/poster/delete.json";
	//请求海报接口
	public final String LIVE_POSTER_AVAILABLE =  getHost()+ "api/v1/live/poster/list.json";
	//直播录播
	public final String LIVE_RECORD_CHAT = getHost()+ "api/v1/live/session/recordChat.json";
	//直播间推荐直播间
	public final String GET_LIVE_RECOMMOND_LIVES = getHost()+ "api/v1/live/session/postRecom.json";
	//举报
	public final String REPORT_ROOM =   getFeedBackHost() + "live/report";
	//直播前端口
	public final String LIVE_BEFORE = getHost()+ "api/v1/live/session/beforeLive.json";
	//禁言
	public final String SILENT_USER = getHost()+ "api/v1/live/group/silent.json";
	//被踢名单
	public final String KICK_MEMBER_LIST = getHost()+ "api/v1/live/group/getKickedList.json";
	//新注册用户信息
	public final String LIVE_REGISTER_OLD_INFO = getHost()+ "live/register/old_info.json";
	//踢人接口
	public final String KICK_MEMBER = getHost()+ "api/v1/live/group/kickUser.json";
	//弹幕发送
	public final String SEND_DANMU = getHost()+ "api/v1/live/gift/sendDanmu.json";
	//抢红包接口
	public final String GRAB_RED_PACK = getHost()+ "api/v1/live/gift/grabRedpack.json";
	/** 钻钻乐相关*/
	//游戏状态
	public final String ZUANZUANLE_STATU = getHost()+ "api/v1/bigwinner/gameStatus.json";
	/**
	 * The status and join calls share the api/v1/bigwinner prefix; the WINFB pair below mirrors
	 * them under api/v1/winfb.
	 */
	public final String ZUANZUANLE_JOIN = getHost()+ "api/v1/bigwinner/join.json";
	//firebull乐
	public final String WINFB_STATU = getHost()+ "api/v1/winfb/gameStatus.json";
	public final String WINFB_JOIN = getHost()+ "api/v1/winfb/join.json";
	//游戏地址
	public final String WIN_EIGHT_GAME_URL = getHost()+ "static/firebull/game/ybf.html";
	//养牛活动
	public final String FEED_BULL_GAME_URL = getHost()+ "static/firebull/activity/raising-cattle/raising-cattle.html";

	//主播PK规则
	public final String PK_RULE = getHost() + "static/firebull/pk/pkRule.html";
	//主播PK贡献排行榜
	public final String PK_TOP_URL = getHost() + "static/firebull/pk/pkContributeRank.html";

	//主播资产兑换
	public final String HUOJING_RECHARGE = getHost() + "static/firebull/activity/FCexchange/FCExchange.html";
	//大礼包领取
	public final String GIFT_BAG_URL = getHost() + "api/v1/live/giftpack/giftPackReceive.json";

	/*******************
	 * 主播PK间连麦相关
	 *******************/
	//PK权限校验接口
	public final String PK_AUTHENTIC = getHost() + "api/v1/live/session/pkAuthentic.json";
	//邀请对方PK接口
	public final String PK_INVITED = getHost() + "api/v1/live/session/pkInvited.json";
	//取消PK接口
	public final String PK_CANCEL = getHost() + "api/v1/live/session/pkCancel.json";
	//PK结束接口
	public final String PK_END = getHost() + "api/v1/live/session/pkEnd.json";
	//PK结束后查询对方主播是否在线PK接口
	public final String PK_OR_NOT = getHost() + "api/v1/live/session/pkOrNot.json";
	//拒绝PK接口
	public final String PK_REFUSED = getHost() + "api/v1/live/session/pkRefused.json";
	//被邀请方接受PK接口
	public final String PK_ACCEPT = getHost() + "api/v1/live/session/invitedAcceptPk.json";
	//发起PK匹配接口
	public final String PK_MATCH = getHost() + "api/v1/live/session/pkmatch.json";
	/**
	 * Sits next to PK_MATCH under api/v1/live/session; the PK endpoints in this block differ only
	 * in their final path segment.
	 */
	public final String PK_RANDOM = getHost() + "api/v1/live/session/pkRandom.json";
	//接受邀请或者邀请失败后查询PK接口
	public final String SEARCH_PKORNOT = getHost() + "api/v1/live/session/searchPkOrNot.json";
	//主播再次PK接口
	public final String PK_AGAIN = getHost() + "api/v1/live/session/pkAgain.json";
	//主播再次PK准备就绪接口
	public final String PK_READY = getHost() + "api/v1/live/session/pkAgainReady.json";



	/*********************
	 * 手机端H5活动相关
	 *********************/
	/** 任务中心页面*/
	public final String TASK_CENTER = getHost()+ "static/firebull/festival/mission.html";
	/** 礼包弹窗页面*/
	public final String DIALOG_H5 = getHost()+ "static/firebull/app/spree.html?type=%1$s";
	/** 提现页面*/
	public final String WITHDRAW_URL = getHost()+ "static/firebull/app/withdraw.html";


	/** 在线领取码*/
	public final String USER_RECEIVE_GIFTCARD = getHost()+ "api/v1/user/receiveGiftCard.json";

	/** 验证邀请码*/
	public final String CHECK_INVITE_CODE = getHost()+ "api/v1/user/checkInvitationCode.json";

	/** 绑定邀请码*/
	public final String BIND_INVITE_CODE = getHost()+ "api/v1/user/bindingInvitationCode.json";

	/** 领取红包*/
	public final String RECEIVE_REDPACK_URL = getHost()+ "api/v1/pocket/receiveRedPack.json";

	/**
	 * Gift list and ticket donation use the api/v1/fireTicket prefix, which is distinct from the
	 * api/v1/live/gift endpoints declared earlier.
	 */
	public  String GET_GIFTS = getHost()+ "api/v1/fireTicket/getNewGifts.json";
	public  String DONATE_TICKET = getHost() + "api/v1/fireTicket/giveFireTicketNew.json";
	/** 贴纸列表*/
	public  String STICKER_LIST = getHost() + "api/v1/live/session/stickerList.json";

	/** 获取运营列表*/
	public  String OPLIST = getHost() + "api/v1/op/opList.json";

	/** 直播间竞拍红包列表*/
	public  String POST_LIST_AUCTION_RED = getHost() + "api/v1/redpack/listAuctionRedpack.json";
	/** 竞拍*/
	public  String POST_AUCTION_RED = getHost() + "api/v1/redpack/auctionRedpack.json";

	/** 竞拍排行榜*/
	public  String POST_AUCTION_RANKING = getHost() + "api/v1/redpack/listRanking.json";

	/** 竞拍规则*/
	public  String AUCTION_RULE = getHost() + "static/firebull/app/auction.html";

	/** 直播间红包*/
	public  String SEND_FC_REDPACK = getHost() + "api/v1/redpack/sendFcRedPack.json";
	/** 运营列表*/
	public  String OP_LIST = getHost() + "api/v1/op/opList.json";

	/** 视频流广告相关*/
	// 视频流刷视频计时广告信息
	public  String VIDEO_LIST_AD_INFO = getHost() + "api/v1/video/streamRewardInfo.json";
	// 视频流刷视频计时广告收益
	public  String VIDEO_LIST_REWARD= getHost() + "api/v1/video/streamReward.json";
	// 视频流点广告后收益接口
	public  String VIDEO_LIST_AD_RECEIVE= getHost() + "api/v1/video/streamAdReward.json";

	/** 直播间相关*/
	// 红包相关
	public  String REDPACK_LISTFCREDPACK= getHost() + "api/v1/redpack/listFcRedPack.json";
	/**
	 * Listing, receiving and the multi-receive endpoint share the api/v1/redpack prefix with the
	 * auction endpoints above.
	 */
	public  String REDPACK_RECEIVEFCREDPACK= getHost() + "api/v1/redpack/receiveFcRedPack.json";
	public  String REDPACK_AD_RECEIVE= getHost() + "api/v1/redpack/multiFcRedPack.json";

	/** 直播间抢红包H5页面*/
	public  String ROBPACKET = getHost()+ "static/firebull/activity/robPacket/robPacket.html?";

	/** 直播间挖矿H5页面*/
	public  String FCMINING = getHost()+ "static/firebull/activity/fcMining/fcMining.html?";

	/** 商品详情页面*/
	public  String PRODUCT_DETAIL = getHost()+ "static/firebull/app/commodityDetails.html?goodId=%1$s&authorUid=%2$s&sources=%3$s&skuId=%4$s";
	/** 商品收益详情*/
	public  String PRODUCT_INCOME_DETAIL = getHost()+ "static/firebull/app/commissionShows.html";
	/** 商品分类*/
	public  String PRODUCT_CATEGORY = getHost() + "api/v1/shopping/elite.json";
	/** 添加商品信息*/
	public  String PRODUCT_ADD = getHost() + "api/v1/shopping/addUserGoods.json";
	/** 删除商品信息*/
	public  String DELETE_PRODUCT = getHost() + "api/v1/shopping/delUserGoods.json";
	/** 商品修改*/
	public  String PRODUCT_EDIT = getHost()+ "api/v1/shopping/editUserGoods.json";
	/** 商品列表*/
	public  String PRODUCT_LIST = getHost()+ "api/v1/shopping/goodsList.json";
	/** 商品链接*/
	public  String PRODUCT_LINK = getHost()+ "api/v1/shopping/goodLink.json";
	/** 主播店铺信息*/
	public  String PRODUCT_USER_SHOP = getHost()+ "api/v1/shopping/userGoodsList.json";
	/** 商品订单列表*/
	public  String PRODUCT_ORDER_LIST = getHost()+ "api/v1/shopping/goodOrderInfo.json";
	/** 商品详情*/
	public  String PRODUCT_INFO = getHost()+ "api/v1/shopping/goodDetail.json";
	/** 结算相关*/
	public  String SHOP_AWARD_SETTLE = getHost() + "api/v1/shopping/commissionDetail.json";

	/** 矿场相关*/
	public  String ORE_EXCHANGE_URL = getHost() + "api/v1/shopping/commissionDetail.json";
	/**
	 * The team task endpoints sit under api/v1/task and the score detail under api/v1/pocket, all
	 * on the host from getHost.
	 */
	public  String ORE_TEAM_TASK_URL = getHost() + "api/v1/task/getTeamTasks.json";
	public String ORE_TEAM_TASK_GET_URL = getHost() + "api/v1/task/haveTeamTask.json";
	public String ORE_TEAM_TASK_DETAIL_URL = getHost() + "api/v1/task/getTaskDetail.json";
	public String ORE_DETAIL_URL = getHost() + "api/v1/pocket/scoreDetail.json";


	/** 兑换任务*/
	public String EXCHANGE_INFO_URL = getHost() + "api/v1/market/exchangeInfo.json";
	/**
	 * Paired with EXCHANGE_INFO_URL above under the api/v1/market prefix.
	 */
	public String EXCHANGE_ACTION_URL = getHost() + "api/v1/market/exchangeAction.json";

	/** 火牛商城地址*/
	public String SHOP_URL = getHost()+ "static/firebull/app/firebull-mall/firebull-mall.html";
	/** 游戏H5(广告)*/
	public String DEFAULT_TAB_GAME_URL = getHost()+ "static/firebull/app/tab-jumper/tab-jumper.html?type=url&target=ad_xiqu";

	/** 公告页面网址*/
	public String NOTICE_URL = getHost() + "static/firebull/activity/20190912/officialAnnouncement.html";

	/**
	 * Unlike the endpoint fields, this getter and those below read the preference on every call. A
	 * stored override therefore takes effect at once for callers that use the getter directly.
	 * Here url_m_api falls back to BASE_M_API_IP.
	 */
	public String getMHost() {
		return PrefsUtil.getCommonStringPrefs("url_m_api", BASE_M_API_IP);
	}

	/**
	 * Chooses the main host for nearly every endpoint field. When Config.LOG_CLOSED is true, the
	 * preference is ignored and BASE_ONLINE_URL is returned. Otherwise app_common_host decides:
	 * unset or "offline" gives BASE_OFFLINE_URL, "online" gives BASE_ONLINE_URL, and any other
	 * text, such as "staging", gives BASE_STAGING_URL.
	 */
	public String getHost() {
		if (Config.LOG_CLOSED) {
			return BASE_ONLINE_URL;
		}
		// The default "offline" is what a device with no stored choice gets, so such a device
		// lands on BASE_OFFLINE_URL.
		String host = PrefsUtil.getCommonStringPrefs("app_common_host", "offline");
		if ("offline".equals(host)) {
			return BASE_OFFLINE_URL;
		} else if ("online".equals(host)) {
			return BASE_ONLINE_URL;
		} else {
			// Reached for every value other than the two exact, case-sensitive matches above, so
			// "Online" with a capital letter also lands here.
			return BASE_STAGING_URL;
		}
	}

	/**
	 * Each of these getters pairs one preference key with one base field as its fallback. The
	 * stored value is returned as it is, and endpoint paths are appended without a separator, so
	 * it must be a full URL ending in a slash.
	 */
	public String getImgHost() {
		return PrefsUtil.getCommonStringPrefs("url_img_api", BASE_IMG_API_IP);
	}
	public String getStatHost() {
		return PrefsUtil.getCommonStringPrefs("url_stat_api", BASE_STAT_API_IP);
	}
	public String getPicStatHost() {
		return PrefsUtil.getCommonStringPrefs("url_picstat_api", BASE_PICSTAT_API_IP);
	}
	/**
	 * Private; inside this class it supplies the host for FEEDBACK_QA.
	 */
	private String getOpHost() {
		return PrefsUtil.getCommonStringPrefs("url_op_api", BASE_OP_API_IP);
	}

	public String getWapHost() {
		return PrefsUtil.getCommonStringPrefs("url_wap_api", BASE_WAP_API_IP);
	}

	/**
	 * Supplies the host for FEEDBACK, REPORT, POLLING_MSG, FEEDBACK_SESSION, FETCH_FEEDBACK_INFO
	 * and REPORT_ROOM. Each of those initializers calls it separately, so the preference is read
	 * once per field.
	 */
	private String getFeedBackHost() {
		return PrefsUtil.getCommonStringPrefs("url_feedback_api", BASE_FEEDBACK_API_IP);
	}

	/**
	 * UPDATE_URL is the one field built on this host.
	 */
	private String getAppUpdateHost() {
		return PrefsUtil.getCommonStringPrefs("url_app_update_api", BASE_APP_UPDATE_API_IP);
	}
	/**
	 * Used by PARSE_SITE_URL and FORBIDEN_WORD; the H5 pages in this class use getHost instead.
	 */
	private String getStaticHost() {
		return PrefsUtil.getCommonStringPrefs("url_static_api", BASE_STATIC_API_IP);
	}

	/**
	 * Builds the instance on the first call and returns that same object afterwards. Construction
	 * runs every field initializer, so the first call is where all host choices for the endpoint
	 * fields are fixed.
	 */
	public static WaquAPI getInstance() {
		if (instance == null) {
			instance = new WaquAPI();
		}
		return instance;
	}

	/**
	 * 把参数拼成json字符串
	 */
	public String parseBackJsonValue(List<NameValuePair> params) {
		// Writes every pair as a quoted string, so pairs uid=42 and page=1 give
		// {"uid":"42","page":"1"}, and numbers are quoted too. A list that CommonUtil.isEmpty
		// rejects yields "{}". Names and values are inserted verbatim, and a null value becomes
		// the text null inside the quotes, since StringBuilder.append writes null that way.
		StringBuilder param = new StringBuilder();
		param.append("{");
		if (!CommonUtil.isEmpty(params)) {
			int len = params.size();
			for (int i = 0; i < len; i++) {
				NameValuePair nvp = params.get(i);
				param.append('"').append(nvp.getName()).append('"').append(":").append('"').append(nvp.getValue()).append('"');
				// The comma goes only between entries, so the last pair is followed directly by
				// the closing brace.
				if (i != len - 1) {
					param.append(",");
				}
			}
		}
		param.append("}");
		return param.toString();
	}

	/**
	 * 拼接带签名参数的请求链接
	 */
	public String parseGetUrl(List<NameValuePair> params, String url) {
		StringBuilder param = new StringBuilder();
		// A url that StringUtil.isNull rejects adds nothing here, so the result starts directly
		// with the query.
		if (!StringUtil.isNull(url)) {
			param.append(url);
		}

		// Without parameters the url is returned as it is, and no ts or ak is added.
		if (CommonUtil.isEmpty(params)) {
			return param.toString();
		}
		
		try {
			// Parsed only to get its path, which is one of the inputs to ak, so the same ts gives
			// a different ak for each endpoint path.
			URL tempUrl = new URL(url);
			String path =  tempUrl.getPath();
			// Seconds, not milliseconds. This single reading is both sent as ts and passed into
			// ak, so the two always match.
			long ts = System.currentTimeMillis()/1000;
			String packageName = BullApplication.getInstance().getPackageName();
			params.add(new BasicNameValuePair("ts",String.valueOf(ts)));
			// ak comes from CoreUtil.as given ts, the device MAC address, platform, version,
			// client tag, package name and path, in that argument order.
			params.add(new BasicNameValuePair("ak",CoreUtil.as(ts,DeviceUtil.getMacAddress(),Config.PLATFORM,Config.getVn(),Config.CLIENT_TAG,packageName,path)));
		} catch (MalformedURLException e) {
			// On a malformed url only the log entry is written. The query is still built from the
			// caller's pairs, just without ts and ak.
			LogUtil.e(e);
		}

		int len = params.size();
		for (int i = 0; i < len; i++) {
			NameValuePair nvp = params.get(i);
			// The question mark is written at index 0, before the skip checks below run.
			if (i == 0) {
				param.append("?");
			}
			// Pairs whose name or value StringUtil.isNull rejects are left out of the query
			// entirely.
			if (StringUtil.isNull(nvp.getName())) {
				continue;
			}
			if (StringUtil.isNull(nvp.getValue())) {
				continue;
			}
			// An ampersand goes before each kept pair after index 0, so with pairs a=1 and b=2 the
			// query reads ?a=1&b=2.
			if (i != 0 ) {
				param.append("&");
			}
			// Only the value is encoded, using the single-argument URLEncoder.encode, which uses
			// the platform default charset. A space in a value becomes "+", and names are appended
			// as given.
			param.append(nvp.getName()).append("=").append(URLEncoder.encode(nvp.getValue()));
		}
		String requestUrl = param.toString();
		// The full URL, including ts and ak, is written to the debug log before it is returned.
		LogUtil.d("request url ------> " + requestUrl);
		return requestUrl;
	}
}
