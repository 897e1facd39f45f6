/*
 * Builds the top bar of a live room screen. It shows the anchor's avatar, name, room id, level
 * badge and crown, the fan, online and ticket counts, up to three viewer avatars, a follow button,
 * a warning card, a guard panel, a segment image and an operations banner. Each constructor
 * inflates the same layout, looks up the child views, sends their clicks to onClick and shows
 * starting counts. setLive then fills everything from a Live and a LiveUserInfoContent, and the
 * update methods refresh single values as events arrive; updateFansCount and updateLikeStatus
 * write into mLive.anchor, so they need setLive to have run first. The guard panel is opened by
 * startScaleAnimate and closed by an RxJava timer, a tap on the declaration, or openGuardView, and
 * isOpenGuard tracks whether it is showing.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.danikula.videocache.ProxyCacheUtils;
import com.fenneLin.views.YmConfig;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.UserFollower;
import com.belvilor.android.firebull.content.LiveUserInfoContent;
import com.belvilor.android.firebull.im.content.UserFaceContent;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.imgloader.GlideImageLoader;
import com.belvilor.android.firebull.live.model.PkGame;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.model.LiveBanner;
import com.belvilor.android.firebull.task.ReadedTask;
import com.belvilor.android.firebull.ui.AuctionRedenvelopeActivity;
import com.belvilor.android.firebull.ui.CommonWebviewActivity;
import com.belvilor.android.firebull.ui.ThirdWebViewActivity;
import com.belvilor.android.firebull.ui.dialog.CustomDialog;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.firebull.utils.MiitHelper;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

/**
 * Must be created with an AvLiveActivity as its context, because every constructor casts
 * getContext() to that type.
 */
public class LiveTopView extends RelativeLayout implements View.OnClickListener {
    /**
     * Host activity, taken from the context; it supplies strings, the refer value and the gift and
     * game helpers.
     */
    public AvLiveActivity mLiveActivity;
    public CircleImageView mAnchorPic;
    public ImageView mAnchorCrownIv, mAnchorLevelIv, mWarringIv;
    public ImageView mTopSegmentIv;
    public TextView mAnchorNameTv;
    public TextView mHuoNiuIdTv;
    public TextView mFansCountTv;
    public TextView mLikeBtnTv;
    public TextView mTicketCountTv;
    /**
     * The three viewer avatar slots, filled in list order by refreshGroupMember.
     */
    public CircleImageView mFirstUserPic, mSecondUserPic, mThirdUserPic;
    /**
     * The Anchor shown in each avatar slot; onClick opens the anchor card for this uid, and
     * refreshGroupMember sets all three to null when the list is empty.
     */
    public Anchor mFirstAnchor, mSecondAnchor, mThirdAnchor;
    public TextView mOnlineCountTv;
    /**
     * Last online count passed to updateOnlineCount, clamped so it is never negative.
     */
    public int mOnlineCount;
    public ImageButton mCloseBtn;
    public Live mLive;
    public OnShowOnlineTopListListener mListener;
    public OnCloseLiveListener mOnCloseLiveListener;
    /**
     * Largest ticket total seen so far; updateAnchorProperty ignores smaller values, so the shown
     * count never goes down.
     */
    public long mTotalTicketCount;
    /**
     * The op behind mTopSegmentIv, set from liveOp3 by setLiveAd; updatePkLevelUrl replaces its
     * picture.
     */
    public LiveUserInfoContent.LiveOp mLiveSegmentOp;
    /**
     * OAID delivered by the MiitHelper callback; it stays null until that callback runs.
     */
    public String mOAID;
    public RelativeLayout mGuardRootRl;
    public RelativeLayout mGuardInfoRl;
    public TextView mGuardNickTv;
    public TextView mGuardDeclarationTv;
    public ImageView mGuardBgIv;
    public ImageView mGuardPicIv;
    /**
     * Subscription of the timer that hides the guard panel, kept so a later startScaleAnimate can
     * dispose it before starting a new one.
     */
    public Disposable mdDisposable;
    /**
     * Guard data last shown in the panel; the guard background tap and isGuard read it.
     */
    public ImExtUserInfo mImExtUserInfo;
    /**
     * True while the guard info panel is open after startScaleAnimate, and false again after the
     * timer ends, a declaration tap or openGuardView.
     */
    public boolean isOpenGuard;
    public Banner mBannerView;
    /**
     * Current session user, read once at construction.
     */
    public UserInfo mUserInfo;

    public LiveTopView(Context context) {
        super(context);
        mLiveActivity = (AvLiveActivity) getContext();
        RelativeLayout.inflate(mLiveActivity, R.layout.include_live_top_view, this);
        mAnchorPic = (CircleImageView) findViewById(R.id.cir_user_pic);
        mAnchorLevelIv = (ImageView) findViewById(R.id.iv_anchor_level);
        mAnchorNameTv = (TextView) findViewById(R.id.tv_user_name);
        mFansCountTv = (TextView) findViewById(R.id.tv_user_fans_count);
        mLikeBtnTv = (TextView) findViewById(R.id.tv_like);
        mFirstUserPic = (CircleImageView) findViewById(R.id.img_first_user);
        mSecondUserPic = (CircleImageView) findViewById(R.id.img_second_user);
        mThirdUserPic = (CircleImageView) findViewById(R.id.img_third_user);
        mTicketCountTv = (TextView) findViewById(R.id.tv_fire_ticket_count);
        mAnchorCrownIv = (ImageView)findViewById(R.id.img_anchor_crown);
        mOnlineCountTv = (TextView) findViewById(R.id.tv_online_count);
        mCloseBtn = (ImageButton) findViewById(R.id.imgbtn_exit_live);
        mTopSegmentIv = (ImageView) findViewById(R.id.iv_top_segment);
        mHuoNiuIdTv = (TextView) findViewById(R.id.tv_huoniu_id);
        mWarringIv = (ImageView) findViewById(R.id.btn_warring_card);
        mGuardRootRl = (RelativeLayout) findViewById(R.id.rl_guard_root);
        mGuardInfoRl = (RelativeLayout) findViewById(R.id.rl_guard_info);
        mGuardNickTv = (TextView) findViewById(R.id.tv_guard_nick);
        mGuardDeclarationTv = (TextView) findViewById(R.id.tv_guard_declaration);
        mGuardBgIv = (ImageView) findViewById(R.id.iv_guard_bg);
        mGuardPicIv = (ImageView) findViewById(R.id.iv_guard_pic);
        mBannerView = (Banner) findViewById(R.id.banner_live_op);
        mUserInfo = Session.getInstance().getCurUserInfo();
        setListeners();
        // Start with one viewer online and a zero ticket total until setLive supplies real values;
        // the call with 0 passes the ticket check because 0 >= 0.
        updateOnlineCount(1);
        updateAnchorProperty(null, 0, 0, 0);
        // The fans label is set directly here, because updateFansCount writes into mLive.anchor
        // and mLive is still null at this point.
        mFansCountTv.setText(String.format(mLiveActivity.getString(R.string.live_fans_count), "0"));
        // The OAID arrives through a callback, so mOAID may still be null when a banner is first
        // tapped.
        new MiitHelper().getDeviceIds(mLiveActivity,
                (supported, oaid) -> mOAID = oaid);
    }

    public LiveTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same steps as the single-argument constructor, with the XML attributes passed to the
        // superclass.
        mLiveActivity = (AvLiveActivity) getContext();
        RelativeLayout.inflate(mLiveActivity, R.layout.include_live_top_view, this);
        mAnchorPic = (CircleImageView) findViewById(R.id.cir_user_pic);
        mAnchorLevelIv = (ImageView) findViewById(R.id.iv_anchor_level);
        mAnchorNameTv = (TextView) findViewById(R.id.tv_user_name);
        mFansCountTv = (TextView) findViewById(R.id.tv_user_fans_count);
        mLikeBtnTv = (TextView) findViewById(R.id.tv_like);
        mFirstUserPic = (CircleImageView) findViewById(R.id.img_first_user);
        mSecondUserPic = (CircleImageView) findViewById(R.id.img_second_user);
        mThirdUserPic = (CircleImageView) findViewById(R.id.img_third_user);
        mTicketCountTv = (TextView) findViewById(R.id.tv_fire_ticket_count);
        mAnchorCrownIv = (ImageView)findViewById(R.id.img_anchor_crown);
        mOnlineCountTv = (TextView) findViewById(R.id.tv_online_count);
        mCloseBtn = (ImageButton) findViewById(R.id.imgbtn_exit_live);
        mTopSegmentIv = (ImageView) findViewById(R.id.iv_top_segment);
        mHuoNiuIdTv = (TextView) findViewById(R.id.tv_huoniu_id);
        mWarringIv = (ImageView) findViewById(R.id.btn_warring_card);
        mGuardRootRl = (RelativeLayout) findViewById(R.id.rl_guard_root);
        mGuardInfoRl = (RelativeLayout) findViewById(R.id.rl_guard_info);
        mGuardNickTv = (TextView) findViewById(R.id.tv_guard_nick);
        mGuardDeclarationTv = (TextView) findViewById(R.id.tv_guard_declaration);
        mGuardBgIv = (ImageView) findViewById(R.id.iv_guard_bg);
        mGuardPicIv = (ImageView) findViewById(R.id.iv_guard_pic);
        mBannerView = (Banner) findViewById(R.id.banner_live_op);
        mUserInfo = Session.getInstance().getCurUserInfo();
        setListeners();
        updateOnlineCount(1);
        updateAnchorProperty(null, 0, 0, 0);
        mFansCountTv.setText(String.format(mLiveActivity.getString(R.string.live_fans_count), "0"));
        new MiitHelper().getDeviceIds(mLiveActivity,
                (supported, oaid) -> mOAID = oaid);
    }

    public LiveTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Same steps as the single-argument constructor, with the attributes and default style
        // passed to the superclass.
        mLiveActivity = (AvLiveActivity) getContext();
        RelativeLayout.inflate(mLiveActivity, R.layout.include_live_top_view, this);
        mAnchorPic = (CircleImageView) findViewById(R.id.cir_user_pic);
        mAnchorLevelIv = (ImageView) findViewById(R.id.iv_anchor_level);
        mAnchorNameTv = (TextView) findViewById(R.id.tv_user_name);
        mFansCountTv = (TextView) findViewById(R.id.tv_user_fans_count);
        mLikeBtnTv = (TextView) findViewById(R.id.tv_like);
        mFirstUserPic = (CircleImageView) findViewById(R.id.img_first_user);
        mSecondUserPic = (CircleImageView) findViewById(R.id.img_second_user);
        mThirdUserPic = (CircleImageView) findViewById(R.id.img_third_user);
        mTicketCountTv = (TextView) findViewById(R.id.tv_fire_ticket_count);
        mAnchorCrownIv = (ImageView)findViewById(R.id.img_anchor_crown);
        mOnlineCountTv = (TextView) findViewById(R.id.tv_online_count);
        mCloseBtn = (ImageButton) findViewById(R.id.imgbtn_exit_live);
        mTopSegmentIv = (ImageView) findViewById(R.id.iv_top_segment);
        mHuoNiuIdTv = (TextView) findViewById(R.id.tv_huoniu_id);
        mWarringIv = (ImageView) findViewById(R.id.btn_warring_card);
        mGuardRootRl = (RelativeLayout) findViewById(R.id.rl_guard_root);
        mGuardInfoRl = (RelativeLayout) findViewById(R.id.rl_guard_info);
        mGuardNickTv = (TextView) findViewById(R.id.tv_guard_nick);
        mGuardDeclarationTv = (TextView) findViewById(R.id.tv_guard_declaration);
        mGuardBgIv = (ImageView) findViewById(R.id.iv_guard_bg);
        mGuardPicIv = (ImageView) findViewById(R.id.iv_guard_pic);
        mBannerView = (Banner) findViewById(R.id.banner_live_op);
        mUserInfo = Session.getInstance().getCurUserInfo();
        setListeners();
        updateOnlineCount(1);
        updateAnchorProperty(null, 0, 0, 0);
        mFansCountTv.setText(String.format(mLiveActivity.getString(R.string.live_fans_count), "0"));
        new MiitHelper().getDeviceIds(mLiveActivity,
                (supported, oaid) -> mOAID = oaid);
    }

    /**
     * Routes twelve child views to onClick, which tells them apart by comparing the clicked view
     * with each field by identity.
     */
    private void setListeners() {
        mAnchorPic.setOnClickListener(this);
        mTopSegmentIv.setOnClickListener(this);
        mLikeBtnTv.setOnClickListener(this);
        mFirstUserPic.setOnClickListener(this);
        mSecondUserPic.setOnClickListener(this);
        mThirdUserPic.setOnClickListener(this);
        mTicketCountTv.setOnClickListener(this);
        mOnlineCountTv.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mWarringIv.setOnClickListener(this);
        mGuardBgIv.setOnClickListener(this);
        mGuardDeclarationTv.setOnClickListener(this);
    }

    /**
     * Returns a point in window coordinates above and to the left of the ticket label. For a label
     * at (300, 100) that is 90 wide and 30 high, this gives x = 300 - 30 = 270 and y = 100 - 60 =
     * 40.
     */
    public PointF getFlamePointF() {
        int[] location = new int[2];
        mTicketCountTv.getLocationInWindow(location);
        PointF pointF = new PointF();
        pointF.x = location[0] - mTicketCountTv.getWidth() / 3.0f;
        pointF.y = location[1] - mTicketCountTv.getHeight() * 2;
        return pointF;
    }

    public void setLive(Live live, LiveUserInfoContent liveUserInfoContent) {
        // A live without an anchor is ignored entirely, which is why later code can read
        // mLive.anchor whenever mLive is set.
        if (live == null || live.anchor == null) return;
        mLive = live;
        mAnchorNameTv.setText(mLive.anchor.nickName);
        mHuoNiuIdTv.setText(String.format(mLiveActivity.getString(R.string.user_room_id), mLive.anchor.roomId));
        ImageLoaderUtil.loadImage(mLive.anchor.picAddress, mAnchorPic);
        ImageLoaderUtil.loadImage(mLive.anchor.anchorLevelPic, mAnchorLevelIv);
        mAnchorCrownIv.setVisibility(mLive.anchor.anchorChampion ? VISIBLE : GONE);
        // mLive was assigned above, which updateFansCount and updateLikeStatus depend on because
        // they write into mLive.anchor.
        updateFansCount(mLive.anchor.fansCount);
        updateOnlineCount(mLive.onlineCount);
        setLiveAd(liveUserInfoContent);
        updateAnchorProperty(null, mLive.ticketAmount, mLive.fireAmount, mLive.fbAmount);
        // The room's creator never sees the follow button; everyone else sees it according to the
        // anchor's follow state.
        if (Session.getInstance().getCurUserInfo().isLiveCreater) {
            mLikeBtnTv.setVisibility(GONE);
        } else {
            updateLikeStatus(live.anchor);
        }
        // The banner is hidden first and only shown again when the content carries a non-empty op
        // list.
        mBannerView.setVisibility(GONE);
        if (liveUserInfoContent == null) {
            setGuardGone();
        } else {
            if (liveUserInfoContent.guardWrapper == null) {
                setGuardGone();
            }
            if(!CommonUtil.isEmpty(liveUserInfoContent.op)){
                mBannerView.setVisibility(VISIBLE);
                mBannerView.setImageLoader(new GlideImageLoader());
                mBannerView.setImages(liveUserInfoContent.op);
                // Keeps up to four banner pages loaded on each side of the current one.
                mBannerView.setOffscreenPageLimit(4);
                // The click position indexes the same op list that supplied the images, so each
                // page opens its own LiveBanner.
                mBannerView.setOnBannerListener((OnBannerListener) position -> openBanner(liveUserInfoContent.op.get(position)));
                mBannerView .start();
            }
        }

        // The guard root is hidden when there is no content or no guard wrapper, and shown
        // otherwise.
        if (liveUserInfoContent == null || liveUserInfoContent.guardWrapper == null) {
            setGuardGone();
        }else {
            if(mGuardRootRl != null){
                mGuardRootRl.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 开启banner
     */
    private void openBanner(LiveBanner liveBanner) {
        // Chooses what to open from the banner type, compared case-insensitively: hiphop_game,
        // juli and auction_redpack each have their own branch, and any other type opens a popup or
        // a web page.
        if (liveBanner == null) {
            return;
        }
        // Built before the branch, but only the last branch uses it; the juli branch passes the
        // raw adUrl instead.
        String url = contactLiveUrl(liveBanner.adUrl);
        if ("hiphop_game".equalsIgnoreCase(liveBanner.type)) {
            Message message =new Message();
            // The base address comes from common preferences and defaults to an empty string.
            String baseHipHopUrl = PrefsUtil.getCommonStringPrefs("flag_third_ad_url", "");
            String imei = DeviceUtil.getDeviceId();
            // The key concatenates, in order, the app id, device id, OAID, SDK level, the literal
            // 2, the user uid and the app secret; a null mOAID is concatenated as the text null.
            String keyStr = "YOUR_APP_ID"+imei+mOAID+ Build.VERSION.SDK_INT+"2"+Session.getInstance().getCurUserInfo().uid+"YOUR_APP_SECRET";
            String appSign = ProxyCacheUtils.computeMD5(keyStr);
            // ptype=2 in the query matches the literal 2 in the signed key, and keycode carries
            // the hash of that key.
            String requestUrl = baseHipHopUrl + "?ptype=2&deviceid=" + imei +  "&androidosv=" +
                    Build.VERSION.SDK_INT + "&appid=YOUR_APP_ID&msaoaid=" + mOAID +
                    "&appsign=" + Session.getInstance().getCurUserInfo().uid + "&keycode=" + appSign;
            message.url = requestUrl;
            message.title = mLiveActivity.getResources().getString(R.string.app_my_game);
            message.refer = "mine_game";
            ThirdWebViewActivity.invoke(mLiveActivity, message);
        } else if ("juli".equalsIgnoreCase(liveBanner.type)) {
            // Opens the reader with a white title bar and black title text; the observer posts a
            // ReadedTask each time the reader reports that it opened.
            YmConfig.setTitleBarColors(Color.WHITE,Color.BLACK);
            YmConfig.openReader(liveBanner.adUrl);
            YmConfig.setNovelReadObserver(new YmConfig.MNovelReadObserver() {
                @Override
                public void open() {
                    new ReadedTask().post();
                }

                @Override
                public void close() {

                }
            });
            Analytics.getInstance().event("opcli","opid:"+liveBanner.id,"refer:"+mLiveActivity.getRefer());
        } else if ("auction_redpack".equalsIgnoreCase(liveBanner.type)){
            AuctionRedenvelopeActivity.invoke(mLiveActivity);
            Analytics.getInstance().event("opcli","opid:"+liveBanner.id,"refer:"+mLiveActivity.getRefer());
        } else {
            // A popWinStyle strictly between 0 and 1 opens a popup through the game helper with
            // that value, so 0.6 gives a popup, while 0, 1 or anything outside that range gives a
            // full web view.
            if ((liveBanner.popWinStyle < 1.0f) && (liveBanner.popWinStyle > 0.0f)) {
                mLiveActivity.getLiveGameHelper().showOpView(url, liveBanner.popWinStyle);
            } else {
                Message message = new Message();
                message.url = url;
                message.refer = "pcwv";
                message.source = mLiveActivity.getRefer();
                // Builds info as uid!<anchor uid>#lsid!<lsid>; for anchor 42 and lsid abc that is
                // uid!42#lsid!abc, and with no live it is uid!#lsid!.
                message.info = "uid!" + ((mLive != null && mLive.anchor != null && StringUtil.isNotNull(mLive.anchor.uid))
                        ? mLive.anchor.uid : "") + "#lsid!" + (mLive != null ? mLive.lsid : "");
                CommonWebviewActivity.invoke(mLiveActivity, message);
            }
        }
        // Logged after whichever branch was chosen above, with the banner id and the activity's
        // refer.
        Analytics.getInstance().event("opcli","opid:"+liveBanner.id,"refer:"+mLiveActivity.getRefer());
    }

    /**
     * Hides the guard root, if the layout provided one.
     */
    public void setGuardGone() {
        if(mGuardRootRl != null){
            mGuardRootRl.setVisibility(GONE);
        }
    }

    /**
     * 构建链接地址
     */
    private String contactLiveUrl(String url) {
        // A null or empty url yields an empty string, which is then passed on as the target
        // address.
        if (StringUtil.isNull(url)) {
            return "";
        }
        // The "?" is always added and each parameter starts with "&", so page with lsid 7 and
        // anchor 9 becomes page?&lsid=7&anchorId=9, and with no parameters it stays page?.
        StringBuilder sb = new StringBuilder(url + "?");
        if (mLive != null) {
            if (StringUtil.isNotNull(mLive.lsid)) {
                sb.append("&lsid=");
                sb.append(mLive.lsid);
            }

            // mLive.anchor is non-null here, because setLive rejects a live without an anchor
            // before storing it.
            if (StringUtil.isNotNull(mLive.anchor.uid)) {
                sb.append("&anchorId=");
                sb.append(mLive.anchor.uid);
            }
        }
        return sb.toString();
    }


    /**
     * Does nothing for null content. It takes liveOp3 as the segment op: the image is hidden when
     * that op is absent, and it is loaded and shown only when both its picture and url are
     * non-empty; otherwise visibility is left as it was. A guard wrapper with a non-empty uid is
     * stored in mImExtUserInfo, created on first use, and the guard panel is opened through
     * startScaleAnimate.
     */
    private void setLiveAd(LiveUserInfoContent liveUserInfoContent) {
        if (liveUserInfoContent == null) return;
        mLiveSegmentOp = liveUserInfoContent.liveOp3;
        if(mLiveSegmentOp == null){
            mTopSegmentIv.setVisibility(GONE);
        }else{
            if (StringUtil.isNotNull(mLiveSegmentOp.pic) && StringUtil.isNotNull(mLiveSegmentOp.url)) {
                ImageLoaderUtil.loadImage(mLiveSegmentOp.pic, mTopSegmentIv);
                mTopSegmentIv.setVisibility(VISIBLE);
            }
        }
        if(liveUserInfoContent.guardWrapper != null && !TextUtils.isEmpty(liveUserInfoContent.guardWrapper.uid)){
            if(mImExtUserInfo == null){
                mImExtUserInfo = new ImExtUserInfo();
            }
            mImExtUserInfo.guardWrapper = liveUserInfoContent.guardWrapper;
            startScaleAnimate(mImExtUserInfo);
        }
    }

    /**
     * Registers the listener that the ticket label notifies with type_ticket.
     */
    public void setOnShowTopList(OnShowOnlineTopListListener listener) {
        mListener = listener;
    }

    /**
     * Shows the first faces in list order. Three or more fill all three slots, so with five faces
     * only indexes 0 to 2 are used; two faces hide the third slot; one face hides the second and
     * third. A null content or an empty list hides all three slots and clears the stored anchors,
     * so their taps do nothing.
     */
    public void refreshGroupMember(UserFaceContent userFaceContent) {
        if (userFaceContent != null && !CommonUtil.isEmpty(userFaceContent.userFaces)) {
            if (userFaceContent.userFaces.size() > 2) {
                mFirstAnchor = userFaceContent.userFaces.get(0);
                setOnlineUserInfo(mFirstAnchor, mFirstUserPic);
                mSecondAnchor = userFaceContent.userFaces.get(1);
                setOnlineUserInfo(mSecondAnchor, mSecondUserPic);
                mThirdAnchor = userFaceContent.userFaces.get(2);
                setOnlineUserInfo(mThirdAnchor, mThirdUserPic);
            } else if (userFaceContent.userFaces.size() > 1) {
                mThirdUserPic.setVisibility(GONE);
                mFirstAnchor = userFaceContent.userFaces.get(0);
                setOnlineUserInfo(mFirstAnchor, mFirstUserPic);
                mSecondAnchor = userFaceContent.userFaces.get(1);
                setOnlineUserInfo(mSecondAnchor, mSecondUserPic);
            } else {
                mSecondUserPic.setVisibility(GONE);
                mThirdUserPic.setVisibility(GONE);
                mFirstAnchor = userFaceContent.userFaces.get(0);
                setOnlineUserInfo(mFirstAnchor, mFirstUserPic);
            }
        } else {
            mFirstUserPic.setVisibility(GONE);
            mSecondUserPic.setVisibility(GONE);
            mThirdUserPic.setVisibility(GONE);
            mFirstAnchor = mSecondAnchor = mThirdAnchor = null;
        }
    }

    /**
     * Makes the slot visible again, because an earlier refresh with fewer faces may have hidden
     * it, and then loads the anchor's picture into it.
     */
    private void setOnlineUserInfo(Anchor anchor, CircleImageView iv) {
        iv.setVisibility(VISIBLE);
        ImageLoaderUtil.loadImage(anchor.picAddress, iv);
    }

    /**
     * Redraws the ticket label only when the new total is at least the largest seen, so 80
     * arriving after 120 leaves 120 shown, while an equal value redraws. A non-empty level picture
     * url replaces the level badge; null or empty keeps the current one.
     */
    public void updateAnchorProperty(String anchorLevelPic, long ticket, long pp, long flameStatus) {
        if (ticket >= mTotalTicketCount) {
            mTotalTicketCount = ticket;
            mTicketCountTv.setText(CommonUtil.getFilterCount(mTotalTicketCount));
        }
        if (!TextUtils.isEmpty(anchorLevelPic)) {
            ImageLoaderUtil.loadImage(anchorLevelPic, mAnchorLevelIv);
        }
    }

    /**
     * Clamps negative counts to zero, writes the value back into mLive.anchor, so setLive must
     * have run first, and shows it through the fans count format string.
     */
    public void updateFansCount(int fansCount) {
        if (fansCount < 0) {
            fansCount = 0;
        }
        mLive.anchor.fansCount = fansCount;
        mFansCountTv.setText(String.format(mLiveActivity.getString(R.string.live_fans_count), CommonUtil.getFilterCount(fansCount)));
    }

    /**
     * Stores the count clamped at zero; zero hides the label and any positive count shows it
     * formatted, so -3 is stored as 0 and the label is hidden.
     */
    public void updateOnlineCount(int onlineCount) {
        this.mOnlineCount = onlineCount < 0 ? 0 : onlineCount;
        if (mOnlineCount <= 0) {
            mOnlineCountTv.setVisibility(GONE);
        } else {
            mOnlineCountTv.setVisibility(VISIBLE);
            mOnlineCountTv.setText(String.format(mLiveActivity.getString(R.string.live_online_count), CommonUtil.getFilterCount(mOnlineCount)));
        }
    }

    /**
     * Returns the clamped value last given to updateOnlineCount, which is 1 from construction
     * until setLive or a later update changes it.
     */
    public int getOnlineCount() {
        return this.mOnlineCount;
    }

    /**
     * Ignores null. Otherwise it copies the follow flag into mLive.anchor, which needs setLive
     * first, hides the button when the user already follows, and otherwise shows it with the
     * follow text and the red rounded background.
     */
    public void updateLikeStatus(Anchor anchor) {
        if (anchor == null) return;
        mLive.anchor.isFocus = anchor.isFocus;
        if (anchor.isFocus) {
            mLikeBtnTv.setVisibility(GONE);
        } else {
            mLikeBtnTv.setVisibility(VISIBLE);
            mLikeBtnTv.setText(R.string.tab_attention);
            mLikeBtnTv.setTextColor(getResources().getColor(R.color.white));
            mLikeBtnTv.setBackgroundResource(R.drawable.bg_corner_red_main_20);
        }
    }

    /**
     * Each branch matches the clicked view by identity, so only the twelve views wired in
     * setListeners reach it.
     */
    @Override
    public void onClick(View view) {
        if (view == mTopSegmentIv) {//排行榜
            // The segment image is disabled while openOpView runs and enabled again right after;
            // the tap is logged as type pk_rank.
            mTopSegmentIv.setEnabled(false);
            openOpView(mLiveSegmentOp);
            mTopSegmentIv.setEnabled(true);
            Analytics.getInstance().event("btncli", "type:pk_rank");
        } else if (view == mLikeBtnTv) {//关注
            if (mLive != null && mLive.anchor != null) {
                // The follow action is sent for the current anchor with the activity's refer and a
                // true flag.
                UserFollower.INSTANCE.doFollowAction(mLive.anchor, true, mLiveActivity.getRefer());
            }
        } else if (view == mFirstUserPic) {
            if(mFirstAnchor != null){
                // An avatar opens the anchor card only when its slot holds an anchor, which
                // refreshGroupMember clears on an empty list.
                mLiveActivity.getLiveGiftHelper().showLiveAnchorView(mFirstAnchor.uid);
            }
        } else if (view == mSecondUserPic) {
            if(mSecondAnchor != null){
                mLiveActivity.getLiveGiftHelper().showLiveAnchorView(mSecondAnchor.uid);
            }
        } else if (view == mThirdUserPic) {
            if(mThirdAnchor != null){
                mLiveActivity.getLiveGiftHelper().showLiveAnchorView(mThirdAnchor.uid);
            }
        } else if (view == mTicketCountTv) {
            if (mListener != null) {
                // The ticket label asks the listener for the type_ticket list; without a listener
                // the tap does nothing.
                mListener.onShowOnlineTopList("type_ticket");
            }
        } else if (view == mOnlineCountTv) {
            mLiveActivity.getLiveGiftHelper().showOnlineUserView();
            Analytics.getInstance().event("btncli", "type:online_count");
        } else if (view == mAnchorPic) {
            if (mLive != null && mLive.anchor != null)
                mLiveActivity.getLiveGiftHelper().showLiveAnchorView(mLive.anchor.uid);
        } else if (view == mCloseBtn) {
            if (mOnCloseLiveListener != null) {
                mOnCloseLiveListener.onCloseLive();
            }
        } else if (view == mWarringIv) {
            // The tag is the Boolean stored by showWarringCard. A white card hides itself on tap
            // while a yellow card stays, and both show a dialog with the message kept in the
            // content description.
            boolean isYellowCard = (boolean) mWarringIv.getTag();
            if (!isYellowCard) {
                mWarringIv.setVisibility(GONE);
            }
            CustomDialog.Builder builder = new CustomDialog.Builder(mLiveActivity);
            builder.setMessage(mWarringIv.getContentDescription());
            CustomDialog dialog = builder.create();
            dialog.showDialog(mLiveActivity);
        }else if(view == mGuardDeclarationTv){
            // Closing the panel here leaves the timer running; when it completes it only repeats
            // the same hide.
            isOpenGuard = false;
            mGuardInfoRl.setVisibility(GONE);
        }else if(view == mGuardBgIv){
            // While the panel is open, the tap opens the full guard view. While it is closed,
            // stored guard data with a uid reopens the panel, and no such data opens the guard
            // view.
            if(isOpenGuard){
                openGuardView();
            }else{
                if(mImExtUserInfo== null || mImExtUserInfo.guardWrapper== null || TextUtils.isEmpty(mImExtUserInfo.guardWrapper.uid)){
                    openGuardView();
                }else{
                    startScaleAnimate(mImExtUserInfo);
                }
            }
        }
    }

    /**
     * 打开守护界面
     */
    private void openGuardView() {
        // Closes the info panel before opening the guard view through the gift helper, then logs
        // the tap as type guard.
        isOpenGuard = false;
        mGuardInfoRl.setVisibility(GONE);
        mLiveActivity.getLiveGiftHelper().showGuardView();
        Analytics.getInstance().event("btncli", "type:guard");
    }

    /**
     * 开启按钮组件
     */
    private void openOpView(LiveUserInfoContent.LiveOp opInfo) {
        // A null op does nothing. Otherwise the same popWinStyle rule as in openBanner chooses
        // between the popup and the web view, and the url gains the lsid and anchor parameters.
        if (opInfo == null) return;
        String url = contactLiveUrl(opInfo.url);
        if ((opInfo.popWinStyle < 1.0f) && (opInfo.popWinStyle > 0.0f)) {
            mLiveActivity.getLiveGameHelper().showOpView(url, opInfo.popWinStyle);
        } else {
            Message message = new Message();
            message.url = url;
            message.refer = "pcwv";
            message.source = mLiveActivity.getRefer();
            message.info = "uid!" + ((mLive != null && mLive.anchor != null && StringUtil.isNotNull(mLive.anchor.uid))
                    ? mLive.anchor.uid : "") + "#lsid!" + (mLive != null ? mLive.lsid : "");
            CommonWebviewActivity.invoke(mLiveActivity, message);
        }
    }

    /**
     * Puts the message in the content description, picks the yellow or white card image, records
     * the choice in the view tag for onClick, and shows the card.
     */
    public void showWarringCard(boolean showYellowCard, String warringMsg) {//黄牌 or 白牌警告
        if (showYellowCard) {
            mWarringIv.setContentDescription(warringMsg);
            mWarringIv.setImageResource(R.mipmap.ic_live_yellow_card);
        } else {
            mWarringIv.setContentDescription(warringMsg);
            mWarringIv.setImageResource(R.mipmap.ic_live_white_card);
        }
        mWarringIv.setTag(showYellowCard);
        mWarringIv.setVisibility(View.VISIBLE);
    }

    /**
     * With non-null info, this stores it and fills the panel: the guard's picture, the nick plus a
     * fixed suffix with only the nick coloured, the statement, and the guard background. That info
     * needs guardWrapper, guardUserWrapper and a non-null nick. With null info the panel reopens
     * with its previous content. Either way the panel opens and the timer restarts.
     */
    public void startScaleAnimate(ImExtUserInfo imExtUserInfo){
        if (imExtUserInfo != null) {
            mImExtUserInfo = imExtUserInfo;
            ImageLoaderUtil.loadImage(mImExtUserInfo.guardWrapper.guardUserWrapper.picAddress, mGuardPicIv);
            SpannableString spannableString=new SpannableString(String.format("%1$s的守护宣言:",mImExtUserInfo.guardWrapper.guardUserWrapper.nickName));
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#44DFFF"));
            // The span covers exactly the nick's characters, so for a four-character nick only
            // indexes 0 to 3 take the colour and the suffix keeps the default colour.
            spannableString.setSpan(span, 0, mImExtUserInfo.guardWrapper.guardUserWrapper.nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mGuardNickTv.setText(spannableString);
            mGuardDeclarationTv.setText(mImExtUserInfo.guardWrapper.statement);
            mGuardBgIv.setImageResource(R.mipmap.ic_guard_bg);
        }

        isOpenGuard = true;
        mGuardInfoRl.setVisibility(VISIBLE);
        // Disposing the previous timer keeps an older countdown from hiding a panel that was just
        // reopened.
        if(mdDisposable != null){
            mdDisposable.dispose();
        }
        // hide the guard info again after five seconds
        mdDisposable = Flowable.intervalRange(0, 5, 0, 1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    // Ticks are ignored and only completion matters: the range emits 0 to 4 one
                    // second apart starting at once and completes right after the last value, and
                    // observeOn delivers that completion on the main thread so views can be
                    // changed.
                    @Override
                    public void accept(Long aLong) {

                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        // Completion marks the panel closed and hides it.
                        isOpenGuard = false;
                        mGuardInfoRl.setVisibility(GONE);
                    }
                })
                .subscribe();
    }

    /**
     * Hides the guard root and the banner while a PK is running.
     */
    public void pking(){
        mGuardRootRl.setVisibility(GONE);
        mBannerView.setVisibility(GONE);
    }

    /**
     * Shows the guard root and the banner again without checking their state before the PK.
     */
    public void pkcancel(){
        mGuardRootRl.setVisibility(VISIBLE);
        mBannerView.setVisibility(VISIBLE);
    }

    /**
     * Runs only when a segment op exists, and it reads mLive.uid, so setLive must have run. If
     * this room's uid matches the PK's anchor side, that side's pk level picture is used;
     * otherwise the invited side's is used. A non-empty picture is loaded into the segment image,
     * and an empty one only makes the image visible.
     */
    public void updatePkLevelUrl(PkGame pkGame) {
        if(mLiveSegmentOp != null){
            if(mLive.uid.equals(pkGame.anchorInfo.uid)){
                mLiveSegmentOp.pic = pkGame.anchorInfo.pkLevelUrl;
            }else{
                mLiveSegmentOp.pic = pkGame.invitedAnchorInfo.pkLevelUrl;
            }

            if (StringUtil.isNotNull(mLiveSegmentOp.pic)) {
                ImageLoaderUtil.loadImage(mLiveSegmentOp.pic, mTopSegmentIv);
            } else {
                mTopSegmentIv.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Receives the type of list to show; this view passes type_ticket.
     */
    public interface OnShowOnlineTopListListener {
        void onShowOnlineTopList(String type);
    }

    /**
     * The close button calls this listener; without one, a tap on it does nothing.
     */
    public void setOnCloseLiveListener(OnCloseLiveListener onCloseLiveListener) {
        mOnCloseLiveListener = onCloseLiveListener;
    }

    public interface OnCloseLiveListener {
        void onCloseLive();
    }

    /**
     * True when guard data is stored and the session reports its guard uid as the current user.
     */
    public boolean isGuard(){
        return (mImExtUserInfo != null && Session.getInstance().isCurrentUser(mImExtUserInfo.guardWrapper.uid));
    }
}
