/*
 * Shows a bottom-sheet dialog that shares a video, a live stream or a server-supplied CommonShare
 * to chat and social apps, copies a link, or reports or deletes a video. Each public share method
 * sets mShareType and mCommonShare and fires an asynchronous request. That request's result stores
 * per-target hosts, URL suffixes and a description in common prefs. The method then preloads the
 * icon and shows the dialog with a slide-in animation. A tap on a target runs doShareAction, which
 * builds the final URL from those stored values, hands the payload to the matching agent or
 * intent, and records the share. Every click, including one on the root view, ends by dismissing
 * the dialog with a slide-out animation.
 */
package com.belvilor.android.firebull.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.firebull.components.EventHandler;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ShareInfoContent;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.model.CommonShare;
import com.belvilor.android.firebull.model.Product;
import com.belvilor.android.firebull.task.ShareVideoTask;
import com.belvilor.android.firebull.task.VideoTask;
import com.belvilor.android.firebull.tencent.TencentAgent;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.animation.SimpleAnimationListener;
import com.belvilor.android.firebull.ui.dialog.CustomDialog;
import com.belvilor.android.firebull.utils.ShortcutsUtil;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.firebull.wxapi.WXAgent;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;

/**
 * The dialog is its own click listener and onClick routes every registered view, so a new button
 * needs both a listener in registerListeners and a branch in onClick.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    public BaseActivity mContext;
    public RelativeLayout mRootView;
    public RelativeLayout mContentLayout;
    public LinearLayout mWxShareLayout;
    public LinearLayout mWxFriendShareLayout;
    public LinearLayout mQQShareLayout;
    public LinearLayout mQZoneShareLayout;
    public LinearLayout mSinaShareLayout;
    public LinearLayout mBiyongShareLayout;
    public LinearLayout mTelegramShareLayout;
    public LinearLayout mActionLayout;
    public LinearLayout mActionCopyLayout;
    public LinearLayout mActionReportLayout;
    public LinearLayout mActionDeleteLayout;
    public LinearLayout mCopyTextLayout;
    public TextView mCopyContentTv;
    public ImageView mCancelTv;

    //动画
    public Animation mFromBottomAnimate;

    /**
     * Stays 0 until a share method runs; shareVideo sets 1, shareCommon 3, shareLive 6 and
     * shareInviteFriend 10. It is sent as the type parameter of the share-info request and selects
     * how the URL, description and copy text are built.
     */
    public int mShareType = 0;
    public Live mLive;
    public CoinVideo mVideo;
    /**
     * The payload every target receives; doShareAction overwrites its shareUrl on each tap, and
     * for videos also its shareDesc and copyText, so repeated taps rebuild these fields from the
     * current state.
     */
    public CommonShare mCommonShare;
    /**
     * Filled from the share-info response; for type 10 doShareAction puts it in place of
     * mCommonShare once it has arrived.
     */
    public CommonShare mInviteCommonShare;
    /**
     * Tags the analytics event in saveShareType and is passed to logout on an auth failure.
     */
    public String mRefer;
    public int mShareTarget;

    /**
     * All views are inflated and wired here, so a share method can be called right after
     * construction; nothing is shown until that method calls showDialog.
     */
    public ShareDialog(@NonNull BaseActivity context, String refer) {
        super(context, R.style.all_screen_dialog_style);
        mRefer = refer;
        mContext = context;
        init();
    }

    private void init() {
        // The content is set first so every findViewById below resolves against the inflated
        // layout.
        setContentView(R.layout.layer_share_dialog);
        initWindow();
        mRootView = (RelativeLayout) findViewById(R.id.v_root);
        mContentLayout = (RelativeLayout) findViewById(R.id.ll_content);
        mCancelTv = (ImageView) findViewById(R.id.tv_cancel);

        mWxShareLayout = (LinearLayout) findViewById(R.id.ll_share_wx);
        mWxFriendShareLayout = (LinearLayout) findViewById(R.id.ll_share_wx_friends);
        mQQShareLayout = (LinearLayout) findViewById(R.id.ll_share_qq);
        mQZoneShareLayout = (LinearLayout) findViewById(R.id.ll_share_qqzone);
        mSinaShareLayout = (LinearLayout) findViewById(R.id.ll_share_weibo);

        mBiyongShareLayout = (LinearLayout) findViewById(R.id.ll_share_biyong);
        mTelegramShareLayout = (LinearLayout) findViewById(R.id.ll_share_tegegram);

        // The copy, report and delete row; showCommonDialog hides it for common and invite shares.
        mActionLayout = (LinearLayout) findViewById(R.id.ll_share_action);
        mActionCopyLayout = (LinearLayout) findViewById(R.id.ll_action_copy);
        mActionReportLayout = (LinearLayout) findViewById(R.id.ll_action_report);
        mActionDeleteLayout = (LinearLayout) findViewById(R.id.ll_action_delete);
        mCancelTv = (ImageView) findViewById(R.id.tv_cancel);

        // Shows CommonShare.copyText, and only common and invite shares make it visible.
        mCopyTextLayout = (LinearLayout) findViewById(R.id.ll_copy_text);
        mCopyContentTv = (TextView) findViewById(R.id.tv_copy_content);
        registerListeners();
    }

    private void registerListeners() {
        // The root view surrounds the content panel, so a tap there reaches onClick, matches no
        // branch and only dismisses.
        mRootView.setOnClickListener(this);
        mWxShareLayout.setOnClickListener(this);
        mWxFriendShareLayout.setOnClickListener(this);
        mQQShareLayout.setOnClickListener(this);
        mQZoneShareLayout.setOnClickListener(this);
        mSinaShareLayout.setOnClickListener(this);

        mBiyongShareLayout.setOnClickListener(this);
        mTelegramShareLayout.setOnClickListener(this);

        mActionCopyLayout.setOnClickListener(this);
        mActionReportLayout.setOnClickListener(this);
        mActionDeleteLayout.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            // Zero decor padding together with MATCH_PARENT width lets the panel reach both screen
            // edges, and WRAP_CONTENT keeps the window only as tall as the panel.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            LogUtil.d("--------height = " + ScreenUtil.getScreenHeight(mContext));
            window.setAttributes(lp);
        }
        setCanceledOnTouchOutside(true);
    }

    private void showDialog() {
        // The slide-in animation is started on the content layout before show, so it runs as the
        // panel first appears.
        startAnimation();
        show();
    }

    @Override
    public void show() {
        // Nothing is shown when the activity is null or finishing, so a share method called that
        // late does nothing visible.
        if (mContext != null && (!mContext.isFinishing())) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // super.dismiss runs only when the slide-out animation ends; when the activity is null or
        // finishing this override does nothing.
        if (mContext != null && (!mContext.isFinishing())) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    ShareDialog.super.dismiss();
                }
            });
            mContentLayout.startAnimation(animation);
        }
    }

    public void shareVideo(CoinVideo video) {
        // Type 1 makes getCommonShareUrl build a wid link from the stored video suffix and makes
        // doShareAction add the stored description and copy text.
        mShareType = 1;
        mVideo = video;
        mCommonShare = new CommonShare();
        mCommonShare.shareTitle = StringUtil.isNotNull(video.title) ? video.title : mContext.getString(R.string.share_title);
        mCommonShare.shareIcon = StringUtil.isNotNull(video.imgUrl) ? video.getShareImg() : "";
        // Left empty here because the real link is built per target in doShareAction.
        mCommonShare.shareUrl = "";
        // The request is asynchronous; a target tapped before it returns uses hosts and suffixes
        // saved by an earlier response, or the API host when none were saved.
        getBaseShareUrl();
        preLoadImg();
        // Delete is offered only when the publisher's uid equals the current user's uid; everyone
        // else gets report.
        if (mVideo.publisher != null && mVideo.publisher.uid.equals(Session.getInstance().getCurUserInfo().uid)) {
            mActionDeleteLayout.setVisibility(View.VISIBLE);
            mActionReportLayout.setVisibility(View.GONE);
        } else {
            mActionReportLayout.setVisibility(View.VISIBLE);
            mActionDeleteLayout.setVisibility(View.GONE);
        }
        // The product panel appears only when the video carries a goodWrapper.
        if (mVideo.goodWrapper != null) {
            setProductView(mVideo.goodWrapper);
        }
        showDialog();
    }

    public void shareLive(Live live) {
        // Type 6 makes getCommonShareUrl build an lsid and uid link from the stored live suffix.
        mShareType = 6;
        mLive = live;
        mCommonShare = new CommonShare();
        mCommonShare.shareTitle = StringUtil.isNotNull(live.name) ? live.name : mContext.getString(R.string.share_live_title);
        mCommonShare.shareIcon = StringUtil.isNotNull(live.thumbnailUrl) ? live.thumbnailUrl : "";
        mCommonShare.shareUrl = "";
        getBaseShareUrl();
        preLoadImg();
        // Both video actions are hidden because report and delete act on mVideo, which a live
        // share does not set.
        mActionDeleteLayout.setVisibility(View.GONE);
        mActionReportLayout.setVisibility(View.GONE);
        showDialog();
    }

    public void shareCommon(CommonShare commonShare) {
        this.mShareType = 3;
        showCommonDialog(commonShare);
    }

    public void shareInviteFriend(CommonShare commonShare) {
        this.mShareType = 10;
        showCommonDialog(commonShare);
    }

    /**
     * Shared by common (3) and invite (10) shares; with the action row and cancel icon hidden,
     * these dialogs close through a target tap or a tap outside the panel.
     */
    private void showCommonDialog(CommonShare commonShare) {
        this.mCommonShare = commonShare;
        mCancelTv.setVisibility(View.GONE);
        mActionLayout.setVisibility(View.GONE);
        if (StringUtil.isNotNull(mCommonShare.copyText)) {
            mCopyContentTv.setText(mCommonShare.copyText);
            mCopyTextLayout.setVisibility(View.VISIBLE);
        } else {
            mCopyTextLayout.setVisibility(View.GONE);
        }
        getBaseShareUrl();
        preLoadImg();
        showDialog();
    }

    /**
     * Sources "jd", "taobao" and "pdd" pick their own label and badge, while any other source
     * keeps the jd label and badge from the initial values; only "pdd" uses the p_title_long
     * format for the title.
     */
    private void setProductView(Product product) {
        findViewById(R.id.rlayout_product).setVisibility(View.VISIBLE);
        ImageLoaderUtil.loadImage(product.skuPic, (ImageView) findViewById(R.id.img_product_thumb));
        TextView sourceTextView = (TextView) findViewById(R.id.tv_product_source);
        TextView titleTextView = (TextView) findViewById(R.id.tv_product_title);
        int sourceResId = R.string.p_source_jd;
        int bgResId = R.drawable.bg_product_source_jd;
        switch (product.source) {
            case "jd":
                sourceResId = R.string.p_source_jd;
                bgResId = R.drawable.bg_product_source_jd;
                titleTextView.setText(String.format(mContext.getResources().getString(R.string.p_product_title), product.skuName));
                break;
            case "taobao":
                sourceResId = R.string.p_source_taobao;
                bgResId = R.drawable.bg_product_source_taobao;
                titleTextView.setText(String.format(mContext.getResources().getString(R.string.p_product_title), product.skuName));
                break;
            case "pdd":
                sourceResId = R.string.p_source_pdd;
                bgResId = R.drawable.bg_product_source_pdd;
                titleTextView.setText(String.format(mContext.getResources().getString(R.string.p_title_long), product.skuName));
                break;
            default:
                titleTextView.setText(String.format(mContext.getResources().getString(R.string.p_product_title), product.skuName));
                break;
        }
        sourceTextView.setText(mContext.getResources().getString(sourceResId));
        sourceTextView.setBackgroundResource(bgResId);
        ((TextView) findViewById(R.id.tv_product_brokerage)).setText(String.format("推广赚￥%1$s", UIUtils.INSTANCE.getPriceString(mVideo.goodWrapper.commission)));
        TextView shareBrokerageTextView = (TextView) findViewById(R.id.tv_product_share_brokerage);
        TextView priceTextView = (TextView) findViewById(R.id.tv_product_price);
        // With a discount the coupon row shows, lowestPrice is struck through and the bottom line
        // shows lowestCouponPrice; without one the coupon row and price are hidden and the line
        // shows getPrice.
        if (product.discount > 0) {
            findViewById(R.id.llayout_product_coupon).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_product_coupon)).setText(String.format("立减%1$s", product.discount));
            priceTextView.setVisibility(View.VISIBLE);
            priceTextView.setText(String.format("￥%1$s", UIUtils.INSTANCE.getPriceString(product.lowestPrice)));
            priceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            shareBrokerageTextView.setText(String.format("券后￥%1$s", UIUtils.INSTANCE.getPriceString(product.lowestCouponPrice)));
        } else {
            findViewById(R.id.llayout_product_coupon).setVisibility(View.GONE);
            priceTextView.setVisibility(View.GONE);
            shareBrokerageTextView.setText(String.format("售价￥%1$s", product.getPrice()));
        }
    }

    private void preLoadImg() {
        // Each share method sets mCommonShare before calling this, so the preloaded URL is the
        // icon about to be shared.
        if (mCommonShare != null && StringUtil.isNotNull(mCommonShare.shareIcon)) {
            ImageLoaderUtil.preloadImage(mContext, mCommonShare.shareIcon);
        }
    }

    /**
     * Fetches share configuration for the current mShareType and persists it in common prefs,
     * where getCommonShareUrl and doShareAction read it later; the values therefore also serve
     * later dialogs. Errors are ignored, which leaves earlier stored values in place.
     */
    private void getBaseShareUrl() {
        new GsonRequestWrapper<ShareInfoContent>() {
            @Override
            public String generalUrl() {
                ParamBuilder paramBuilder = new ParamBuilder();
                // generalUrl reads mShareType when it runs, which is why each share method assigns
                // the type before calling getBaseShareUrl.
                paramBuilder.append("type", String.valueOf(mShareType));
                String url = WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().GET_SHARE_VIDEO_URL);
                return url;
            }

            @Override
            public void onAuthFailure(int authFailureCount) {
                // Only an argument equal to 403 logs the user out; any other value is ignored.
                if (authFailureCount == 403) {
                    BullApplication.getInstance().logout(mRefer);
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public void onSuccess(ShareInfoContent result) {
                if (result != null) {
                    // Each host is saved only when non-empty, so a missing field keeps the
                    // previously stored host instead of erasing it.
                    if (StringUtil.isNotNull(result.qqHost)) {
                        PrefsUtil.saveCommonStringPrefs("base_qq_host_share_url", result.qqHost);
                    }
                    if (StringUtil.isNotNull(result.wechatHost)) {
                        PrefsUtil.saveCommonStringPrefs("base_wechat_host_share_url", result.wechatHost);
                    }
                    if (StringUtil.isNotNull(result.sinaHost)) {
                        PrefsUtil.saveCommonStringPrefs("base_sina_host_share_url", result.sinaHost);
                    }
                    // Unlike the hosts, the description is always overwritten, with an empty
                    // string when the response has none.
                    if (StringUtil.isNull(result.videoDesc)) {
                        PrefsUtil.saveCommonStringPrefs("base_share_video_des", "");
                    } else {
                        PrefsUtil.saveCommonStringPrefs("base_share_video_des", result.videoDesc);

                    }
                    // Once suffixUrlShare is present both suffixes are written exactly as
                    // returned, even when empty.
                    if (result.suffixUrlShare != null) {
                        PrefsUtil.saveCommonStringPrefs("videoUrl", result.suffixUrlShare.videoUrl);
                        PrefsUtil.saveCommonStringPrefs("liveUrl", result.suffixUrlShare.liveUrl);
                    }
                    // Keeps the server's invite payload for doShareAction; a null field in a later
                    // response replaces an earlier one as well.
                    if (result.commonShare != mInviteCommonShare) {
                        mInviteCommonShare = result.commonShare;
                    }
                }
            }

            @Override
            public void onError(int errorCode, VolleyError error) {
            }
        }.start(ShareInfoContent.class);

    }

    /**
     * Picks a host per target. Targets 0 and 1 use the stored wechat host, 2 and 4 the qq host,
     * and 3 the sina host. Every other target, such as 11, 15 or 16, uses the wechat host. Each
     * falls back to the API host when nothing is stored. The link is then built by share type and
     * passed to getShareUrl.
     */
    private String getCommonShareUrl(int target) {
        String url = "";
        String host = "";
        switch (target) {
            case 0:
            case 1:
                host = PrefsUtil.getCommonStringPrefs("base_wechat_host_share_url", WaquAPI.getInstance().getHost());
                break;
            case 2:
            case 4:
                host = PrefsUtil.getCommonStringPrefs("base_qq_host_share_url", WaquAPI.getInstance().getHost());
                break;
            case 3:
                host = PrefsUtil.getCommonStringPrefs("base_sina_host_share_url", WaquAPI.getInstance().getHost());
                break;
            default://其余目标使用微信分享域名
                host = PrefsUtil.getCommonStringPrefs("base_wechat_host_share_url", WaquAPI.getInstance().getHost());
                break;
        }
        if (mShareType == 1 && mVideo != null) {
            // Host, stored suffix and wid are joined directly: host "H", suffix "/v" and wid "42"
            // give "H/v?wid=42"; with no stored suffix the link is just the host plus the query.
            url = String.format(host + PrefsUtil.getCommonStringPrefs("videoUrl", "") + "?wid=%s", mVideo.wid);
        } else {
            if (mShareType == 6 && mLive != null) {
                // Live links follow the same pattern from the stored liveUrl suffix, with lsid and
                // uid in the query.
                url = String.format(host + PrefsUtil.getCommonStringPrefs("liveUrl", "") + "?lsid=%s&uid=%s", mLive.lsid, mLive.uid);
            } else {
                // An empty shareUrl leaves url empty; getShareUrl returns it unchanged and
                // doShareAction then shows the link-error toast.
                if (StringUtil.isNotNull(mCommonShare.shareUrl)) {
                    //将返回url的域名替换为分享域名
                    Uri uri = Uri.parse(mCommonShare.shareUrl);
                    String scheme = uri.getScheme();
                    String authority = uri.getHost();

                    if (StringUtil.isNotNull(scheme) && StringUtil.isNotNull(authority)) {
                        String prefix = scheme + "://" + authority + File.separator;
                        url = mCommonShare.shareUrl.replace(prefix, host);
                    } else {
                        //为空则不处理
                        url = mCommonShare.shareUrl;
                    }
                }
            }
        }
        return getShareUrl(url, target);
    }

    /**
     * Appends tracking parameters to a non-empty url; an empty or null url is returned as it came.
     */
    private String getShareUrl(String url, int target) {
        if (StringUtil.isNull(url)) {
            return url;
        }
        StringBuilder urlBuilder = new StringBuilder(url);
        // The joiner depends on the existing query: "x?a=1" gets "&", "x?" gets nothing, and "x"
        // gets "?".
        if (url.contains("?")) {
            if (!url.endsWith("?")) {
                urlBuilder.append("&");
            }
        } else {
            urlBuilder.append("?");
        }
        urlBuilder.append("source=").append("mobileclient").append("&");
        urlBuilder.append("appName=").append(Config.CLIENT_TAG).append("&");
        // Joins platform, client tag and the numeric target, so each link records which button
        // produced it.
        urlBuilder.append("appfrom=").append(Config.PLATFORM).append("-").append(Config.CLIENT_TAG).append("-").append(target).append("&");
        urlBuilder.append("platform=").append(Config.PLATFORM).append("&");
        urlBuilder.append("appversion=").append(BullApplication.getInstance().getVersionName());
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // uid and roomId are added only for a logged-in session with user info; anonymous links
        // end at appversion.
        if (Session.getInstance().isLogined() && userInfo != null) {
            urlBuilder.append("&").append("uid=").append(userInfo.uid);
            urlBuilder.append("&").append("roomId=").append(userInfo.roomId);
        }
        return urlBuilder.toString();
    }

    private void startAnimation() {
        // Loaded once and reused on later shows of the same dialog.
        if (mFromBottomAnimate == null) {
            mFromBottomAnimate = AnimationUtils.loadAnimation(mContext, R.anim.slide_from_bottom);
        }
        mContentLayout.startAnimation(mFromBottomAnimate);
    }

    @Override
    public void onClick(View v) {
        // Buttons map to targets as follows: mWxShareLayout 0, mWxFriendShareLayout 1,
        // mQQShareLayout 2, mSinaShareLayout 3, mQZoneShareLayout 4, copy 11, Telegram 15, Biyong
        // 16. These numbers pick the host in getCommonShareUrl, the branch in doShareAction and
        // the values saved in saveShareType.
        if (v == mWxShareLayout) {
            doShareAction(0);
        } else if (v == mWxFriendShareLayout) {
            doShareAction(1);
        } else if (v == mQQShareLayout) {
            doShareAction(2);
        } else if (v == mQZoneShareLayout) {
            doShareAction(4);
        } else if (v == mSinaShareLayout) {
            doShareAction(3);
        } else if (v == mTelegramShareLayout) {
            doShareAction(15);
        } else if (v == mBiyongShareLayout) {
            doShareAction(16);
        } else if (v == mActionCopyLayout) {
            doShareAction(11);
        } else if (v == mActionReportLayout) {
            videoReport();
        } else if (v == mActionDeleteLayout) {
            videoDelete();
        }
        // Every click dismisses, including report and delete, whose own dialogs are built on the
        // activity and stay open after this one closes.
        dismiss();
    }

    private void videoDelete() {
        // The delete runs only from the right button; the left button has no listener.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage(R.string.video_delete_title);
        builder.setLeftButton(R.string.app_cancel, null);
        builder.setRightButton(R.string.app_sure, view -> new VideoTask().deleteVideo(mContext, mVideo));
        builder.create().show();
    }

    private void videoReport() {
        // Live, common and invite shares have no video, so report does nothing for them.
        if (mVideo == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final String[] items = mContext.getResources().getStringArray(R.array.report_video_content);
        builder.setCancelable(true);
        // The chosen reason text from report_video_content is sent along with the video.
        builder.setItems(items, (dialog, which) -> new VideoTask().reportVideo(mContext,mVideo, items[which]));
        // The chooser is shown only while the activity is not finishing.
        if (!mContext.isFinishing()) {
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Order matters here. The URL is rebuilt before the copy text because the video copy text
     * embeds it. The empty-URL check comes after both, so it sees the final link.
     */
    private void doShareAction(final int target) {
        // Without a network nothing is shared or recorded, though onClick still dismisses the
        // dialog.
        if (!NetworkUtil.isConnected(mContext)) {
            CommonUtil.showToast(mContext, R.string.net_error, Toast.LENGTH_SHORT);
            return;
        }
        if (mCommonShare == null) return;
        // For invites the server payload takes over from the one passed in, but only once the
        // share-info response has delivered it.
        if (mShareType == 10 && mInviteCommonShare != null) {
            mCommonShare = mInviteCommonShare;
        }
        mCommonShare.shareUrl = getCommonShareUrl(target);

        if (mShareType == 1 || mShareType == 6) {
            // Video and live shares take the last stored server description; other types keep the
            // description they arrived with.
            mCommonShare.shareDesc = PrefsUtil.getCommonStringPrefs("base_share_video_des", "");
        }
        // The flag defaults to true, and with it the video copy text becomes the "title;desc;url"
        // string from getCopyVideoText.
        if (mShareType == 1 && PrefsUtil.getCommonBooleanPrefs("sp_flag_check_video_share", true)) {
            mCommonShare.copyText = getCopyVideoText();
        }
        // An empty link, such as a common share without a URL, stops here with nothing sent or
        // recorded.
        if (StringUtil.isNull(mCommonShare.shareUrl)) {
            CommonUtil.showToast("分享链接错误");
            return;
        }
        switch (target) {
            case 1:
                // Glide loads the icon asynchronously, so the WeChat call runs after doShareAction
                // has returned and the dialog has started dismissing. When the load fails,
                // onException sends the share with the launcher icon instead.
                Glide.with(mContext).load(mCommonShare.shareIcon)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
                                WXAgent.sendMsgToWx(mCommonShare.shareTitle, icon, mCommonShare.shareDesc, mCommonShare.shareUrl, true);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Only a static bitmap drawable yields a bitmap. Any other drawable
                                // type, such as an animated image, uses the launcher icon.
                                Bitmap icon = resource instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) resource).getBitmap() : null;
                                if (icon == null) {
                                    icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
                                }
                                WXAgent.sendMsgToWx(mCommonShare.shareTitle, icon, mCommonShare.shareDesc, mCommonShare.shareUrl, true);
                                return true;
                            }
                        }).preload();
                break;
            case 0:
                // Mirrors target 1 but passes false as the last argument; onException applies the
                // same copyText rule as onResourceReady, so a common share with copyText sends
                // only text whether or not the icon loads.
                Glide.with(mContext).load(mCommonShare.shareIcon)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
                                if (mShareType == 3 && StringUtil.isNotNull(mCommonShare.copyText)) {
                                    WXAgent.sendMsgTextToWx(mCommonShare.copyText, false);
                                } else {
                                    WXAgent.sendMsgToWx(mCommonShare.shareTitle, icon, mCommonShare.shareDesc, mCommonShare.shareUrl, false);
                                }
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                Bitmap icon = resource instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) resource).getBitmap() : null;
                                if (icon == null) {
                                    icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
                                }
                                //普通分享有文案时只分享文案
                                if (mShareType == 3
                                        && StringUtil.isNotNull(mCommonShare.copyText)) {
                                    WXAgent.sendMsgTextToWx(mCommonShare.copyText, false);
                                } else {
                                    WXAgent.sendMsgToWx(mCommonShare.shareTitle, icon, mCommonShare.shareDesc, mCommonShare.shareUrl, false);
                                }

                                return false;
                            }
                        }).preload();
                break;
            case 2:
                // QQ receives the icon URL itself rather than a bitmap; the copy text is also put
                // on the clipboard when the flag allows.
                TencentAgent.getInstance().sendMsgToQQ(mContext, mCommonShare.shareTitle, mCommonShare.shareDesc, mCommonShare.shareIcon, mCommonShare.shareUrl);
                if (StringUtil.isNotNull(mCommonShare.copyText) && PrefsUtil.getCommonBooleanPrefs("sp_flag_check_video_share", true)) {
                    ShortcutsUtil.copy2Clipboard(mCommonShare.copyText);
                }
                break;
            case 4:
                TencentAgent.getInstance().sendMsgToQZone(mContext, mCommonShare.shareTitle, mCommonShare.shareDesc, mCommonShare.shareIcon, mCommonShare.shareUrl);
                break;
            case 3:
                // The Sina text is the title followed directly by the link, with no separator.
                SinaAuth.getInstance().sendMsgToSinaWeibo(mContext, mCommonShare.shareTitle + mCommonShare.shareUrl);
                break;
            case 11://复制链接
                // Only the link is copied, and saveShareType skips the video-share follow-up for
                // this target.
                ShortcutsUtil.copy2Clipboard(mCommonShare.shareUrl);
                break;
            case 15:
                // Telegram is addressed by explicit package and activity; when that activity is
                // absent the ActivityNotFoundException branch shows a short message on the
                // activity's content view.
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setClassName("org.telegram.messenger", "org.telegram.ui.LaunchActivity");
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, mCommonShare.shareTitle + mCommonShare.shareUrl);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    UIUtils.INSTANCE.showShortMessage(mContext.findViewById(android.R.id.content), R.string.share_not_find_telegram_tip);
                }
                break;
            case 16:
                // Same plain-text intent, aimed at the org.telegram.btcchat package for the Biyong
                // button.
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setClassName("org.telegram.btcchat", "org.telegram.ui.LaunchActivity");
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, mCommonShare.shareTitle + mCommonShare.shareUrl);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    UIUtils.INSTANCE.showShortMessage(mContext.findViewById(android.R.id.content), R.string.share_not_find_biyong_tip);
                }
                break;
        }
        //普通分享的文案复制到剪贴板
        if (mShareType == 3 && StringUtil.isNotNull(mCommonShare.copyText)) {
            // Target 0 is skipped because it already sent the copy text as the message, and 11
            // because the clipboard holds the link just copied, which this would overwrite.
            if ((target != 11 && target != 0)) {
                ShortcutsUtil.copy2Clipboard(mCommonShare.copyText);
            }
        }
        // Recording runs for every target that reached this point, even when the external app then
        // fails to open.
        saveShareType(target);
    }

    /**
     * Saves type and target on the activity and in prefs, runs the video-share follow-up for
     * videos unless the link was copied, and logs an analytics event.
     */
    private void saveShareType(int target) {
        mContext.mShareTarget = target;
        PrefsUtil.saveCommonIntPrefs("flag_share_type", mShareType);
        PrefsUtil.saveCommonIntPrefs("flag_share_target", target);
        if (mVideo != null && mShareType == 1 && target != 11) {
            handleShareVideo();
        }
        // The info field carries the live lsid or the video wid, and stays empty for common and
        // invite shares; only the live lsid is also saved to prefs.
        String lsid = "";
        if (mShareType == 6 && mLive != null) {
            lsid = mLive.lsid;
            PrefsUtil.saveCommonStringPrefs("flag_share_live_lsid", lsid);
        } else if (mShareType == 1 && mVideo != null) {
            lsid = mVideo.wid;
        }
        Analytics.getInstance().event("share", "info:" + lsid, "refer:" + mRefer, "type:" + mShareType, "target:" + target);
    }

    /**
     * Saves the wid, posts an event with what 1000 and result true, then starts ShareVideoTask for
     * the same wid.
     */
    private void handleShareVideo() {
        if (mVideo == null) return;
        PrefsUtil.saveCommonStringPrefs("flag_share_video_wid", mVideo.wid);
        EventHandler.Event event = new EventHandler.Event();
        event.setResult(true);
        event.setWhat(1000);
        EventHandler.INSTANCE.postEvent(event);
        new ShareVideoTask().start(mVideo.wid);
    }

    /**
     * Joins the non-empty title and description, each followed by ";", then the URL: title "T",
     * empty description and URL "U" give "T;U", and all three empty give "". It is called only for
     * video shares, after shareUrl and shareDesc are set.
     */
    private String getCopyVideoText() {
        String copyText = "";
        if (mCommonShare != null) {
            StringBuilder textBuilder = new StringBuilder();
            if (!StringUtil.isNull(mCommonShare.shareTitle)) {
                textBuilder.append(mCommonShare.shareTitle).append(";");
            }
            if (!StringUtil.isNull(mCommonShare.shareDesc)) {
                textBuilder.append(mCommonShare.shareDesc).append(";");
            }
            if (!StringUtil.isNull(mCommonShare.shareUrl)) {
                textBuilder.append(mCommonShare.shareUrl);
            }
            copyText = textBuilder.toString();
        }
        return copyText;
    }
}
