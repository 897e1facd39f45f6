/*
 * Header banner carousel built on an auto-scrolling pager whose page positions loop over the real
 * banner list by modulo. setBannerList filters out unsupported types, sizes the banner area from
 * the available width and a height ratio, and adds one indicator dot per kept banner. It then
 * either creates the adapter (setPagerAdapter) or refreshes the existing one (resetData), and
 * finally shows the banner. Item clicks come back through onBannerItemClick, which routes on
 * banner type to web pages, a reader, another activity or a signed third-party URL, and logs
 * analytics events. The context must be a BaseActivity, and auto scrolling only runs when the host
 * is MainActivity.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.danikula.videocache.ProxyCacheUtils;
import com.fenneLin.views.YmConfig;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.task.ReadedTask;
import com.belvilor.android.firebull.ui.AuctionRedenvelopeActivity;
import com.belvilor.android.firebull.ui.CommonWebviewActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.ThirdWebViewActivity;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.widget.circleviewpager.AutoScrollViewPager;
import com.belvilor.android.firebull.ui.widget.circleviewpager.CirclePagerAdapter;
import com.belvilor.android.firebull.utils.MiitHelper;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Banner;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BannerView extends RelativeLayout implements BannerItemView.OnBannerItemClickListener {

    /**
     * supportType matches these values exactly, while onBannerItemClick compares them ignoring
     * case.
     */
    public static final String TYPE_CSJ = "chuanshanjia"; //穿山甲广告
    public static final String TYPE_GIFT_BAG = "giftpack"; //充值送礼
    public static final String TYPE_JULI = "juli"; //聚利
    public static final String TYPE_REDPACK = "auction_redpack"; //红包
    public static final String TYPE_GAME = "game"; //厅游
    public static final String TYPE_XIQU = "hiphop_game"; //戏曲
    public static final String TYPE_NOPARAM = "noparam"; //单纯跳页面

    public CirclePagerAdapter mAdapter;
    public AutoScrollViewPager mViewPager;
    public ViewGroup mIndicatorGroup;
    public RelativeLayout mBannerLayout;

    /**
     * While true, the banner width always comes from the screen width minus this view's margins.
     */
    public boolean isScreenWidth = true;
    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow, and read by isShown.
     */
    public boolean hasAttached;
    public List<Banner> mBannerList;

    public BaseActivity mActivity;
    /**
     * Filled asynchronously by the callback registered in init, and null until that callback runs;
     * the hiphop_game click path puts it into the URL and signature.
     */
    public String mOAID;

    public BannerView(Context context) {
        super(context);
        init();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The cast throws ClassCastException unless the view is created with a BaseActivity
        // context.
        mActivity = (BaseActivity) getContext();
        RelativeLayout.inflate(mActivity, R.layout.include_ad_header_view, this);
        mBannerLayout = (RelativeLayout) findViewById(R.id.rlayout_banner);
        mViewPager = (AutoScrollViewPager) findViewById(R.id.cvp_ad_view_pager);
        mIndicatorGroup = (ViewGroup) findViewById(R.id.llayout_indicator);

        MiitHelper miitHelper = new MiitHelper();
        miitHelper.getDeviceIds(mActivity, (code, oaid) -> {
            mOAID = oaid;
        });
    }

    private void addPoint() {
        ImageView point = new ImageView(mActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are 8 pixels on the left and right of each dot.
        params.setMargins(8, 0, 8, 0);
        point.setLayoutParams(params);
        // updateIndicator marks the current dot by enabling it and disabling all the others.
        point.setBackgroundResource(R.drawable.bg_cicle_indicator);
        mIndicatorGroup.addView(point);
    }

    /**
     * Static and holding only a weak reference, so the listener kept by the pager does not keep
     * this view alive.
     */
    private static class BannerChangeListener extends ViewPager.SimpleOnPageChangeListener {
        public WeakReference<BannerView> mOwner;

        private BannerChangeListener(BannerView owner) {
            mOwner = new WeakReference<BannerView>(owner);
        }

        @Override
        public void onPageSelected(int position) {
            BannerView owner = mOwner.get();
            if (owner == null || owner.mActivity == null || owner.mActivity.isFinishing()) {
                return;
            }
            if (owner.mBannerList == null || owner.mBannerList.isEmpty()) {
                return;
            }
            // Converts the looping page position to a real index; for example, page 499 with 3
            // banners gives index 1.
            owner.updateIndicator(position % owner.mBannerList.size());
        }
    }

    private void openWebView(String action, int pos, Banner banner) {
        Message message = new Message();
        message.url = banner.adUrl;
        message.title = banner.showTitle;
        message.refer = action;
        message.type = pos;
        CommonWebviewActivity.invoke(mActivity, message);
        // Every web-view open logs an opcli event with the banner id and the activity refer.
        Analytics.getInstance().event("opcli", "opid:" + banner.id, "refer:" + mActivity.getRefer());
    }

    /**
     * 需要重设一下数据
     */
    private void resetData() {
        // With more than one banner, the current virtual page is kept and the dot is set to its
        // real index; for example, page 498 with 4 banners gives dot 2. Rolling then restarts.
        if (mBannerList.size() > 1) {
            int startPosition = mViewPager.getCurrentItem() % mBannerList.size();
            if (startPosition > mBannerList.size() - 1) {
                int realPosition = startPosition - mBannerList.size();
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - realPosition);
                updateIndicator((mViewPager.getCurrentItem() - realPosition) % mBannerList.size());
            } else {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem());
                updateIndicator(startPosition);
            }
            startRoll();
        } else {
            // A single banner stays on its current page, stops scrolling and highlights dot 0.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem());
            mViewPager.stopAutoScroll();
            updateIndicator(0);
        }
    }

    private void setPagerAdapter() {
        mAdapter = new CirclePagerAdapter(mActivity);
        mAdapter.setOnBannerItemClickListener(this);
        mAdapter.setBannerList(mBannerList);
        mViewPager.setAdapter(mAdapter);

        if (mBannerList.size() > 1) {
            // Pages advance every 5000 ms.
            mViewPager.setInterval(5000L);
            startRoll();
            mViewPager.setStopScrollWhenTouch(true);
            // Starts near page 500, rounded down to a multiple of the list size so that it maps to
            // banner 0 and the user can swipe either way; for example, with 3 banners, 500 - 500 %
            // 3 = 498, and 498 % 3 = 0.
            int item = 500 - 500 % mBannerList.size();
            mViewPager.setCurrentItem(item);
            // A page listener is attached only in the looping case, and it keeps the dots in step
            // with swipes and auto scrolling.
            mViewPager.setOnPageChangeListener(new BannerChangeListener(this));
        } else {
            mViewPager.setCurrentItem(0);
        }
        updateIndicator(0);
    }

    /**
     * 支持的banner类型
     */
    private boolean supportType(Banner banner) {
        // Banners that are null or whose type StringUtil.isNull rejects are dropped before they
        // get a page or a dot.
        if (banner == null || StringUtil.isNull(banner.type)) {
            return false;
        }
        switch (banner.type) {
            case "ad":
            case "invite":
            case TYPE_GAME:
            case TYPE_XIQU:
            case TYPE_CSJ:
            case TYPE_GIFT_BAG:
            case TYPE_JULI:
            case TYPE_REDPACK:
            case TYPE_NOPARAM:
                return true;
            default:
                return false;
        }
    }

    private void updateIndicator(int position) {

        // The position is checked against the adapter count, while the loop runs over the dots in
        // the indicator group.
        if (position < 0 || position > mAdapter.getCount() - 1) {
            return;
        }

        for (int i = 0; i < mIndicatorGroup.getChildCount(); i++) {
            View childView = mIndicatorGroup.getChildAt(i);
            if (i == position) {
                childView.setEnabled(true);
            } else {
                childView.setEnabled(false);
            }
        }
    }

    /**
     * 是否已显示
     */
    public boolean hasShown() {
        return mBannerLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 隐藏广告条
     */
    public void hideBanner() {
        mBannerLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean isShown() {
        // Counts as attached if the attach flag is set or the view has a parent, and it must also
        // pass the framework's own isShown.
        boolean attached = hasAttached;
        if (!attached && getParent() != null) {
            attached = true;
        }
        return super.isShown() && attached;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        hasAttached = true;
    }

    @Override
    public void onBannerItemClick(BannerItemView biv, Banner banner, int pos) {
        if (banner == null) {
            return;
        }
        // Common request parameters are merged into adUrl by parseGetUrl, and the result is
        // written back into the banner object before the web page opens.
        if ("ad".equalsIgnoreCase(banner.type) || TYPE_GIFT_BAG.equalsIgnoreCase(banner.type)) {//广告
            ParamBuilder paramBuilder = new ParamBuilder();
            banner.adUrl = WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), banner.adUrl);
            openWebView("banner", 0, banner);
        } else if (TYPE_JULI.equalsIgnoreCase(banner.type)) { //聚利
            // Sets the reader title bar colors to opaque white and opaque black, then opens adUrl
            // in the reader.
            YmConfig.setTitleBarColors(0xffffffff, 0xff000000);
            YmConfig.openReader(banner.adUrl);
            // Each time the reader reports that it opened, a ReadedTask is posted.
            YmConfig.setNovelReadObserver(new YmConfig.MNovelReadObserver() {
                @Override
                public void open() {
                    ReadedTask task = new ReadedTask();
                    task.post();
                }

                @Override
                public void close() {

                }
            });
            Analytics.getInstance().event("opcli", "opid:" + banner.id, "refer:" + mActivity.getRefer());
        } else if ("invite".equalsIgnoreCase(banner.type)) {
            // Replaces adUrl by formatting the invite template with the current user's roomId.
            // This branch logs a type:invite_top event on top of the one openWebView sends.
            banner.adUrl = String.format(WaquAPI.getInstance().TASK_INVITE_FRIEND, Session.getInstance().getCurUserInfo().roomId);
            banner.showTitle = mActivity.getString(R.string.task_invite_friend);
            openWebView("invite_top", 0, banner);
            Analytics.getInstance().event("opcli", "type:invite_top", "refer:" + mActivity.getRefer());
        } else if (TYPE_GAME.equalsIgnoreCase(banner.type)) {
            ParamBuilder builder = new ParamBuilder();
            // Appends app_uid and app_token to the parameterised URL, where the token is the MD5
            // of the uid joined with a fixed salt string.
            String url = WaquAPI.getInstance().parseGetUrl(builder.getParamList(), banner.adUrl)
                    + "&app_uid=" + Session.getInstance().getCurUserInfo().uid
                    + "&app_token=";
            String token = Session.getInstance().getCurUserInfo().uid + "YOUR_GAME_SALT";
            token = ProxyCacheUtils.computeMD5(token);
            url += token;
            banner.adUrl = url;
            openWebView("banner_game", 0, banner);
        } else if (TYPE_XIQU.equalsIgnoreCase(banner.type)) {
            //第三方游戏链接，拼接设备参数和签名
            Message message = new Message();
            // The base URL comes from the flag_third_ad_url preference and is empty if that
            // preference is unset.
            String castlerock = PrefsUtil.getCommonStringPrefs("flag_third_ad_url", "");
            String deviceid = DeviceUtil.getDeviceId();
            // The signature is the MD5 of the app id, device id, OAID, SDK level, the literal 2,
            // the uid and a fixed key, joined in that order. The same 2 goes out as ptype and the
            // uid as appsign.
            String keycode = "YOUR_APP_ID" + deviceid + mOAID + Build.VERSION.SDK_INT + "2" + Session.getInstance().getCurUserInfo().uid + "YOUR_XIQU_GAME_KEY";
            keycode = ProxyCacheUtils.computeMD5(keycode);
            String url = castlerock + "?ptype=2"
                    + "&deviceid=" + deviceid
                    + "&androidosv=" + Build.VERSION.SDK_INT
                    + "&appid=YOUR_APP_ID"
                    + "&msaoaid=" + mOAID
                    + "&appsign=" + Session.getInstance().getCurUserInfo().uid
                    + "&keycode=" + keycode;

            message.url = url;
            message.title = mActivity.getResources().getString(R.string.app_my_game);
            message.refer = "mine_game";
            // Opens in ThirdWebViewActivity instead of the common web view, always with the
            // my-game title and the mine_game refer.
            ThirdWebViewActivity.invoke(mActivity, message);
            Analytics.getInstance().event("opcli", "opid:" + banner.id, "refer:" + mActivity.getRefer());
        } else if (TYPE_REDPACK.equalsIgnoreCase(banner.type)) { //红包
            AuctionRedenvelopeActivity.invoke(mActivity);
            Analytics.getInstance().event("opcli", "opid:" + banner.id, "refer:" + mActivity.getRefer());
        } else if (TYPE_NOPARAM.equalsIgnoreCase(banner.type)) {
            // Opens adUrl unchanged, and openWebView logs the click.
            openWebView("noparam", 0, banner);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hasAttached = false;
    }

    /**
     * 设置banner列表
     */
    public void setBannerList(List<Banner> list) {
        // A null or empty list returns early, so the current banners, dots and scrolling state
        // stay as they were.
        if (CommonUtil.isEmpty(list)) {
            return;
        }
        // Scrolling is stopped while the list and dots are rebuilt, and resetData or
        // setPagerAdapter restart it.
        mViewPager.stopAutoScroll();
        if (null == mBannerList) {
            mBannerList = new ArrayList<Banner>();
        } else {
            mBannerList.clear();
        }
        mIndicatorGroup.removeAllViews();
        MarginLayoutParams mlp;
        if (getLayoutParams() == null) {
            // Without layout params, the view is treated as full width with wrapped height and
            // zero margins.
            mlp = new MarginLayoutParams(-1, -2);
        } else {
            // This cast assumes the parent gave the view MarginLayoutParams.
            mlp = (MarginLayoutParams) getLayoutParams();
        }
        int parentWidth = 0;
        // The parent's declared width is used only when isScreenWidth is false and the parent has
        // layout params; a result of 0 falls back to the screen width.
        if (!isScreenWidth) {
            if (getParent() != null) {
                ViewGroup.LayoutParams lp = ((ViewGroup) getParent()).getLayoutParams();
                if (lp != null) {
                    parentWidth = lp.width - mlp.leftMargin - mlp.rightMargin;
                }
            }
        }
        if (parentWidth == 0) {
            parentWidth = ScreenUtil.getScreenWidth(mActivity) - mlp.leftMargin - mlp.rightMargin;
        }

        // The default height is 9/23 of the width, divided first in integers; for example, 1080 /
        // 23 = 46, and 46 * 9 = 414.
        int minHeight = parentWidth / 23 * 9;
        int height = minHeight;
        if (list.get(0) != null && list.get(0).heightRatio != 0) {
            // A non-zero heightRatio on the first banner overrides the default; for example, 1080
            // * 0.4 rounds to 432.
            height = Math.round(parentWidth * list.get(0).heightRatio);
        }


        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mBannerLayout.getLayoutParams();
        rlp.width = parentWidth;
        rlp.height = height;
        mBannerLayout.setLayoutParams(rlp);
        // Each kept banner adds exactly one dot, so dot indexes line up with list indexes.
        for (Banner banner : list) {
            if (supportType(banner)) {
                mBannerList.add(banner);
                addPoint();
            }
        }

        // If no banner is supported, the method stops here with the area resized, no dots, an
        // empty list and the visibility unchanged.
        if (CommonUtil.isEmpty(mBannerList)) {
            return;
        }
        // A single banner has nothing to page through, so its indicator is hidden.
        mIndicatorGroup.setVisibility(mBannerList.size() == 1 ? GONE : VISIBLE);
        if (mAdapter != null) {
            mAdapter.setBannerList(mBannerList);
            mAdapter.notifyDataSetChanged();
            // Closes the adapter's update pass on the pager before resetData repositions it.
            mAdapter.finishUpdate(mViewPager);
            resetData();
        } else {
            setPagerAdapter();
        }
        showBanner();
    }

    public void showBanner() {
        mBannerLayout.setVisibility(View.VISIBLE);
    }


    public void startRoll() {
        // Rolls only once an adapter exists with more than one real item and only when the host is
        // MainActivity.
        if (null != mAdapter && mAdapter.getRealCount() > 1 && mActivity instanceof MainActivity) {
            mViewPager.startAutoScroll();
        }
    }

    public void stopRoll() {
        mViewPager.stopAutoScroll();
    }
}
