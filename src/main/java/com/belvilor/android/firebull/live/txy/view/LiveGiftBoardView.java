/*
 * Implements the live-room gift panel: it loads the gift catalogue and the user's backpack from
 * the server, splits each tab's gifts into fixed-size pages shown in a ViewPager, and sends the
 * chosen gift with its count. Data flows from LoadGiftTask or LoadBackpackTask into
 * mLiveGiftContent, then through fillTabGiftList and initViewPagerViews into page fragments, tab
 * titles and indicator dots, all kept in step by three lookup maps. Sending deducts the balance
 * locally first; DonateGiftTask then either applies the server's balances or refunds the
 * deduction. Combo sending shares a sequence id across taps, is driven by GiftHandler messages
 * every 50 ms, and ends with SendComTask.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.SimpleGsonRequestWrapper;
import com.belvilor.android.firebull.components.WeakHandler;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.live.content.LiveGiftContent;
import com.belvilor.android.firebull.live.fragment.BaseGiftFragment;
import com.belvilor.android.firebull.live.fragment.LiveGiftPageFragment;
import com.belvilor.android.firebull.live.fragment.LiveGiftSuitPageFragment;
import com.belvilor.android.firebull.live.manager.RoomGiftsManager;
import com.belvilor.android.firebull.live.model.GiftTab;
import com.belvilor.android.firebull.live.model.LiveGift;
import com.belvilor.android.firebull.live.model.LiveGiftMark;
import com.belvilor.android.firebull.live.model.LiveSubGift;
import com.belvilor.android.firebull.live.view.LiveCritTipView;
import com.belvilor.android.firebull.ui.CommonWebviewActivity;
import com.belvilor.android.firebull.ui.PayActivity;
import com.belvilor.android.firebull.ui.adapter.AbsListAdapter;
import com.belvilor.android.firebull.ui.extendview.LinearListView;
import com.belvilor.android.firebull.ui.widget.CircleProgressBar;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Full-screen gift board attached to the live activity; it is its own click listener and also
 * receives count choices from LiveMoreGiftView.
 */
public class LiveGiftBoardView extends AbsBaseLiveView implements View.OnClickListener, LiveMoreGiftView
        .OnGiftSelectListener {

    /**
     * Message codes for GiftHandler: advance the combo countdown, reset it, release the 500 ms
     * combo tap lock, and hide the critical-hit tip.
     */
    public static final int START_COUNT_DOWN = 1;
    public static final int RESTART_COUNT_DOWN = 2;
    public static final int UNLOCK_COMBO_BTN = 3;
    public static final int HIDE_CRIT_TIP = 4;

    /**
     * Gifts per page on ordinary tabs; each tab's product list is padded up to a multiple of this
     * so every page is full.
     */
    public static final int MAX_GIFT_COUNT_EACH_PAGE = 8;
    /**
     * Gifts per page on the "gift_suit" tab, which uses LiveGiftSuitPageFragment instead of
     * LiveGiftPageFragment.
     */
    public static final int MAX_GIFT_SUIT_COUNT_EACH_PAGE = 3;

    /**
     * Maps a global pager page index to the tabId owning that page; a tab with three pages gets
     * three consecutive keys.
     */
    public ArrayMap<Integer, String> mIndexTabCache = new ArrayMap<>();
    /**
     * Maps a tabId to its position in mLiveGiftContent.typeList; updateSelectTab uses it to
     * highlight the tab title.
     */
    public ArrayMap<String, Integer> mTabIndexCache = new ArrayMap<>();
    /**
     * Maps a tabId to that tab's page fragments in order, so the position of a page inside its tab
     * can drive the indicator dots.
     */
    public ArrayMap<String, ArrayList<BaseGiftFragment>> tabFragmentCache = new ArrayMap<>();

    //所有礼物页
    public List<BaseGiftFragment> mGiftFragments;

    public TextView mGiftTitleTv;
    public ViewPager mViewPager;
    /**
     * Serves mGiftFragments to mViewPager; it must be told to refresh whenever mGiftFragments is
     * replaced.
     */
    public FragmentPagerAdapter mGiftFragmentAdapter;
    public HorizontalScrollView mTabScrollView;
    public LinearListView mPagerTabListView;
    public TabTitleAdapter mPagerTabAdapter;
    public LinearLayout mIndicatorLayout;
    public RelativeLayout mGiftBoardViewLayout;
    public LinearLayout mRechargeLayout;
    public TextView mBalanceDiamondTv;
    public TextView mDonateDiamondBtn;
    public TextView mMoreGiftTv;
    public RelativeLayout mComboLayout;
    public CircleProgressBar mProgressBar;
    public TextView mComTv;
    public TextView mBackPackBtn;
    public ImageView mGiftBarIv;
    public RelativeLayout mRefreshLayout;
    public TextView mRefreshBtn;
    public ProgressBar mRefreshProBar;
    public LiveMoreGiftView mMoreGiftView;

    /**
     * Session user whose ticketCount and diamond balances are changed in place when sending and
     * when the server replies.
     */
    public UserInfo mUserInfo;

    /**
     * Combo sequence id: set to the current time when a combo gift is first sent, reused by every
     * later combo tap, and reset to 0 once the combo end request has been sent.
     */
    public long mSeq;
    //是否是背包礼物
    public boolean mIsBackpackGift;
    /**
     * True for 500 ms after each combo tap, so repeated taps inside that window are dropped.
     */
    public boolean mLockComboBtn;
    /**
     * Number of combo taps so far; sent to the server as comboTime and cleared when the combo
     * ends.
     */
    public int mComboCount;
    public GiftHandler mHandler;

    //是否是预约礼物
    public boolean mIsFbGift;

    public LiveGift mLiveGift;
    public LiveSubGift mLiveSubGift;

    public LiveGiftContent mLiveGiftContent;

    public GiftTab mBackpackTab;

    /**
     * Pending scroll that centres the selected tab title; kept so a newer selection can cancel one
     * not yet run.
     */
    public Runnable mTabSelector;

    public LiveCritTipView mCritTipView;

    /**
     * Tab requested by showView(String); LoadGiftTask jumps to it after the first build unless it
     * is "default".
     */
    public String mTabType;

    /**
     * Builds the view and records the refer value; init runs first, so nothing inside it can see
     * mRefer.
     */
    public LiveGiftBoardView(Context context, String refer) {
        super(context);
        init();
        mRefer = refer;
    }

    public LiveGiftBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveGiftBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout, binds widgets, routes all clicks to onClick and creates the pager
     * adapter on the activity's fragment manager.
     */
    private void init() {
        RelativeLayout.inflate(getContext(), R.layout.include_live_gift_board_view, this);
        mGiftTitleTv = (TextView) findViewById(R.id.tv_live_gift_title);
        mViewPager = (ViewPager) findViewById(R.id.v_gift_view_pager);
        mGiftFragmentAdapter = new FragmentPagerAdapter(mAvLiveActivity.getSupportFragmentManager());
        mTabScrollView = (HorizontalScrollView) findViewById(R.id.hsv_recom_tab);
        mPagerTabListView = (LinearListView) findViewById(R.id.live_gift_pager_title);
        mPagerTabListView.setFooterEnabled(false);
        mPagerTabAdapter = new TabTitleAdapter(getContext());
        mIndicatorLayout = (LinearLayout) findViewById(R.id.llayout_indicator);
        mGiftBoardViewLayout = (RelativeLayout) findViewById(R.id.rlayout_gift_board_view);
        mRechargeLayout = (LinearLayout) findViewById(R.id.llayout_recharge_ticket);
        mBalanceDiamondTv = (TextView) findViewById(R.id.tv_fire_ticket_balance);
        mDonateDiamondBtn = (TextView) findViewById(R.id.tv_donate_gift);
        mMoreGiftTv = (TextView) findViewById(R.id.tv_more_gift);

        mComboLayout = (RelativeLayout) findViewById(R.id.rlayout_combo);
        mProgressBar = (CircleProgressBar) findViewById(R.id.cir_progress_bar);
        mComTv = (TextView) findViewById(R.id.tv_combo);
        mBackPackBtn = (TextView) findViewById(R.id.tv_my_backpack);
        mGiftBarIv = (ImageView) findViewById(R.id.img_gift_bar);
        //是否有礼物数据的刷新布局
        mRefreshLayout = (RelativeLayout) findViewById(R.id.rlayout_refresh);
        mRefreshBtn = (TextView) findViewById(R.id.tv_load_status_do);
        mRefreshProBar = (ProgressBar) findViewById(R.id.pb_gift_loading);

        findViewById(R.id.llayout_gift_view).setOnClickListener(this);
        mGiftBoardViewLayout.setOnClickListener(this);
        mRechargeLayout.setOnClickListener(this);
        mDonateDiamondBtn.setOnClickListener(this);
        mComboLayout.setOnClickListener(this);

        mMoreGiftTv.setOnClickListener(this);
        mRefreshLayout.setOnClickListener(this);
        mBackPackBtn.setOnClickListener(this);
        mGiftBarIv.setOnClickListener(this);

        mUserInfo = Session.getInstance().getCurUserInfo();

        mHandler = new GiftHandler(this);

        mMoreGiftTv.setVisibility(View.VISIBLE);
    }

    /**
     * Back press hides the board first; it reports false while the combo button is still showing,
     * so a running combo is not cut off, and otherwise defers to the base class.
     */
    @Override
    public boolean canBack() {
        if (mGiftBoardViewLayout.getVisibility() == View.VISIBLE) {
            mGiftBoardViewLayout.setVisibility(View.GONE);
            return mComboLayout.getVisibility() != View.VISIBLE;
        }
        return super.canBack();
    }

    /**
     * Always hides the board layout, but allows removal only when no combo is in progress.
     */
    @Override
    public boolean canRemoved() {
        if (mGiftBoardViewLayout.getVisibility() == View.VISIBLE) {
            mGiftBoardViewLayout.setVisibility(View.GONE);
        }
        return mComboLayout.getVisibility() != View.VISIBLE;
    }

    /**
     * Empties the three page/tab maps and removes the tab title views; the maps are rebuilt only
     * by fillTabGiftList.
     */
    public void clearCache() {
        if (mIndexTabCache != null) {
            mIndexTabCache.clear();
        }
        if (mTabIndexCache != null) {
            mTabIndexCache.clear();
        }
        if (tabFragmentCache != null) {
            tabFragmentCache.clear();
        }
        if (mTabScrollView != null) {
            mTabScrollView.removeAllViews();
        }
        if (mPagerTabListView != null) {
            mPagerTabListView.removeAllViews();
        }
    }

    /**
     * While a combo is running only the board layout is hidden (by canRemoved) and the combo
     * button stays; otherwise the combo is ended, which sends the end request if a sequence is
     * open, and the whole view is hidden.
     */
    @Override
    public void hideView() {
        if (!canRemoved()) {
            return;
        }
        //如果连击布局显示,先终止连击
        showCombo(false, mIsFbGift);
        super.hideView();
    }

    /**
     * If the current page belongs to the backpack tab, only the backpack is reloaded after
     * clearing its selection; otherwise the full gift list is requested again.
     */
    public void loadData() {
        final BaseGiftFragment backpackGiftFragment = getBackpackFragment(mViewPager.getCurrentItem());
        if (backpackGiftFragment != null) {
            updateSubGift(null);
            backpackGiftFragment.clearSelectGift();
            backpackGiftFragment.showLoading();
            //重新加载背包礼物
            new LoadBackpackTask(this, null).start(LiveGiftContent.class);
        } else {
            new LoadGiftTask(this).start(LiveGiftContent.class);
        }
    }

    /**
     * Dispatches clicks by comparing the view with the stored widgets; each branch returns as soon
     * as it matches.
     */
    @Override
    public void onClick(View view) {
        if (view == mRefreshLayout) {
            loadData();
            return;
        }

        if (view == mGiftBoardViewLayout) {
            hideView();
            return;
        }

        if (view == mRechargeLayout) {
            PayActivity.invoke(mAvLiveActivity);
            return;
        }

        if (view == mDonateDiamondBtn) {
            donateGift();
            return;
        }

        if (view == mComboLayout) {
            comboGift();
            return;
        }

        // The count chooser needs a selected gift; its view is created once and reused, with this
        // board as its selection listener.
        if (view == mMoreGiftTv) {
            if (mLiveGift == null) {
                UIUtils.INSTANCE.showShortMessage(this, R.string.live_select_gift);
                return;
            }
            if (mMoreGiftView == null) {
                mMoreGiftView = new LiveMoreGiftView(mAvLiveActivity);
                mMoreGiftView.setOnSelectGiftListener(this);
            }
            mMoreGiftView.showSubGiftList(mLiveGift);
            return;
        }

        // Jumps to the first backpack page; when the button is already selected the pager is
        // already there, so nothing is done.
        if (view == mBackPackBtn) {
            if (mBackPackBtn.isSelected()) {
                return;
            }
            int index = getTabIndexByTabId("pack");
            mViewPager.setCurrentItem(index, false);
            return;
        }

        // Opens the corner-mark banner of the selected gift, if it has one.
        if (view == mGiftBarIv) {
            if (mLiveGift == null || mLiveGift.cornermark == null) {
                return;
            }
            openBanner(mLiveGift.cornermark);
            return;
        }

        int id = view.getId();
    }

    /**
     * Takes the count picked in LiveMoreGiftView and shows it with the count button left enabled.
     */
    @Override
    public void onGiftSelected(LiveSubGift subGift) {
        mLiveSubGift = subGift;
        updateGiftNum(mLiveSubGift.num, true);
    }

    /**
     * 用户是否开始连击
     *
     * @param startCombo
     * @param isFbGift
     */
    public void showCombo(boolean startCombo, boolean isFbGift) {
        if (startCombo) {
            mComboLayout.setVisibility(View.VISIBLE);
        } else {
            //退出
            if (mSeq != 0) {
                new SendComTask(this).doSendCom(isFbGift, mSeq, mLiveGift.giftId);
            }
            mComboLayout.setVisibility(View.GONE);
            mComboCount = 0;
            mSeq = 0;
            mHandler.sendEmptyMessage(UNLOCK_COMBO_BTN);
        }
    }

    @Override
    public void showView() {
        showView("default");
    }

    /**
     * The new-items dot is never shown while the backpack button is selected, because the user is
     * already on the backpack.
     */
    public void updateBackpackTip(boolean isNew) {
        if (mBackPackBtn.isSelected()) {
            findViewById(R.id.v_backpack_tip).setVisibility(View.GONE);
        } else {
            findViewById(R.id.v_backpack_tip).setVisibility(isNew ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Enables only the dot at selectIndex; a negative index, such as a failed indexOf, leaves the
     * dots unchanged.
     */
    public void updateIndicator(int selectIndex) {
        if (selectIndex < 0) {
            return;
        }
        for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
            View child = mIndicatorLayout.getChildAt(i);
            if (i == selectIndex) {
                child.setEnabled(true);
            } else {
                child.setEnabled(false);
            }
        }
    }

    /**
     * The old combo is ended before mLiveGift is replaced, so the end request carries the old
     * gift's id. If the new gift has a count option equal to the count now shown (for example
     * "10"), that option is kept; otherwise its largest option is chosen, and the count button is
     * enabled only when that count is above 1.
     */
    public void updateSubGift(LiveGift liveGift) {
        showCombo(false, mIsFbGift);
        mLiveGift = liveGift;
        updateGiftBar(mLiveGift);
        if (mLiveGift == null) {
            mLiveSubGift = null;
            updateGiftNum(0, false);
            return;
        }
        LiveSubGift sameNumByCurrentNum = getSameNumSubGiftByCurrentNum(liveGift);
        if (sameNumByCurrentNum == null) {
            mLiveSubGift = mLiveGift.getMaxLiveSubGift();
            updateGiftNum(mLiveSubGift.num, mLiveSubGift.num > 1);
        } else {
            mLiveSubGift = sameNumByCurrentNum;
            updateGiftNum(mLiveSubGift.num, true);
        }
    }

    /**
     * Shows the balance for the current currency with any fractional part cut off, for example
     * "12.50" becomes "12", plus the matching currency icon.
     */
    public void updateTicketCount() {
        if (mIsFbGift) {
            String fbCount = mUserInfo.diamond;
            if (fbCount.contains(".")) {
                fbCount = fbCount.substring(0, fbCount.indexOf("."));
            }
            mBalanceDiamondTv.setText(fbCount);
            mBalanceDiamondTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_fire_diamond, 0, 0, 0);
        } else {
            String ticketCount = String.valueOf(mUserInfo.ticketCount);
            if (ticketCount.contains(".")) {
                ticketCount = ticketCount.substring(0, ticketCount.indexOf("."));
            }
            mBalanceDiamondTv.setText(ticketCount);
            mBalanceDiamondTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_fire_ticket, 0, 0, 0);
        }
    }

    /**
     * The board is shown before switching tabs; the tab jump happens only once gift data exists,
     * otherwise LoadGiftTask applies mTabType after loading.
     */
    public void showView(String type) {
        mTabType = type;
        mGiftBoardViewLayout.setVisibility(View.VISIBLE);

        if (mLiveGiftContent != null && !CommonUtil.isEmpty(mLiveGiftContent.typeList) && !"default".equals(type)) {
            int tabIndex = getTabIndexByTabId(type);
            mViewPager.setCurrentItem(tabIndex, false);
        }
        super.showView();
    }

    /**
     * Adds one indicator dot with 8 px side margins; fillPoint adds one per page of the current
     * tab.
     */
    public void addPoint() {
        ImageView point = new ImageView(mAvLiveActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(8, 0, 8, 0);
        point.setLayoutParams(params);
        point.setBackgroundResource(R.drawable.bg_cicle_indicator);
        mIndicatorLayout.addView(point);
    }

    /**
     * Centres the tab title in the scroll view: scroll = left − (viewWidth − tabWidth) / 2, for
     * example 900 − (1080 − 120) / 2 = 420. The scroll is posted so it runs after layout, and an
     * earlier pending one is cancelled.
     */
    private void animateToTab(final int position) {
        final View tabView = mPagerTabListView.getChildAt(position);
        if (tabView == null) {
            return;
        }
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        mTabSelector = () -> {
            int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
            mTabScrollView.smoothScrollTo(scrollPos, 0);
            mTabSelector = null;
        };
        post(mTabSelector);
    }

    /**
     * Returns true when the send must stop: no gift or count chosen, a backpack count above what
     * is owned, or a cost (ticket × count, e.g. 10 × 66 = 660) above the balance, which opens
     * recharge. It returns false when the activity is finishing.
     */
    private boolean checkGiftInValid() {
        if (mAvLiveActivity.isFinishing()) {
            return false;
        }

        if (mLiveGift == null || mLiveSubGift == null) {
            UIUtils.INSTANCE.showShortMessage(this, R.string.live_select_gift);
            return true;
        }

        if (mIsBackpackGift) {
            if (mLiveSubGift.num > mLiveGift.num) {
                UIUtils.INSTANCE.showShortMessage(this, R.string.live_backpack_gift_less);
                return true;
            }
        } else {
            if (mIsFbGift) {//预约礼物 可预约币不足
                double canUseDiamond = UIUtils.INSTANCE.getDoubleValue(mUserInfo.diamond);
                if (mLiveGift.ticket * mLiveSubGift.num > canUseDiamond) {
                    rechargeTicket(4);
                    return true;
                }
            } else if (mLiveGift.ticket * mLiveSubGift.num > mUserInfo.ticketCount) {//普通礼物 火牛币不足
                rechargeTicket(3);
                return true;
            }
        }

        return false;
    }

    /**
     * Called when the countdown runs out; if the board is already hidden, the whole view is hidden
     * through the base class directly, because this class's hideView would run showCombo again.
     */
    private void comboEnd() {
        showCombo(false, mIsFbGift);
        if (mGiftBoardViewLayout.getVisibility() != View.VISIBLE) {
            super.hideView();
        }
    }

    /**
     * A tap on the combo button reuses the sequence id set by donateGift, so every tap belongs to
     * the same combo.
     */
    private void comboGift() {
        if (checkGiftInValid()) {
            return;
        }
        startDonateGift(mLiveSubGift.isCombo());
    }

    /**
     * 连击倒计时,每50ms推进一次进度
     */
    private void countDown() {
        int progress = mProgressBar.getProgress() + 1;
        mProgressBar.setProgress(progress);
        if (progress % 20 == 0) {
            mComTv.setText(String.format(getResources().getString(R.string.live_combo_remain_count),
                    5 - progress / 20));
        }
        if (progress < mProgressBar.getMaxProgress()) {
            mHandler.sendEmptyMessageDelayed(START_COUNT_DOWN, 50);
        } else {
            comboEnd();
        }
    }

    /**
     * 赠送礼物
     */
    private void donateGift() {
        if (checkGiftInValid()) {
            return;
        }
        if (mLiveSubGift.isCombo()) {
            mSeq = System.currentTimeMillis();
        }
        startDonateGift(mLiveSubGift.isCombo());
    }

    /**
     * One dot per page of the given tab; a tab with only one page gets no dots.
     */
    private void fillPoint(String tabId) {
        mIndicatorLayout.removeAllViews();
        List<BaseGiftFragment> fragments = tabFragmentCache.get(tabId);
        if (fragments != null && fragments.size() > 1) {
            for (int i = 0; i < fragments.size(); i++) {
                addPoint();
            }
        }
    }

    /**
     * Builds every page fragment in tab order and refills the three lookup maps. The backpack tab
     * is appended to typeList here, so callers must remove the old one first. Padding examples: 10
     * gifts at 8 per page get 6 empty gifts, giving 2 pages; an empty list gets 8 empty gifts,
     * giving 1 blank page. A tab with a null product list keeps its tab index but gets no pages.
     */
    private List<BaseGiftFragment> fillTabGiftList() {
        if (mLiveGiftContent == null) {
            return null;
        }

        if (mBackpackTab != null) {
            mLiveGiftContent.typeList.add(mBackpackTab);
        }

        if (CommonUtil.isEmpty(mLiveGiftContent.typeList)) {
            return null;
        }
        mIndexTabCache.clear();
        tabFragmentCache.clear();
        mTabIndexCache.clear();

        final List<BaseGiftFragment> giftFragments = new ArrayList<>();

        // Every tab is mapped to its index before the null-list check, so tabs without products
        // still have a position.
        for (int i = 0; i < mLiveGiftContent.typeList.size(); i++) {
            final GiftTab curGiftTab = mLiveGiftContent.typeList.get(i);
            mTabIndexCache.put(curGiftTab.tabId, i);
            if (curGiftTab.productList == null) {
                continue;
            }

            int eachPageCount = MAX_GIFT_COUNT_EACH_PAGE;
            if ("gift_suit".equals(curGiftTab.tabId)) {
                eachPageCount = MAX_GIFT_SUIT_COUNT_EACH_PAGE;
            }

            if (curGiftTab.productList.size() % eachPageCount != 0
                    || CommonUtil.isEmpty(curGiftTab.productList)) {
                int size = eachPageCount - curGiftTab.productList.size() % eachPageCount;
                for (int j = 0; j < size; j++) {
                    LiveGift kongGift = getEmptyLiveGift();
                    curGiftTab.productList.add(kongGift);
                }
            }

            // Registers each page of this tab at the next global index, in the same order the
            // fragments are added below.
            for (int m = 0; m < curGiftTab.productList.size() / eachPageCount; m++) {
                mIndexTabCache.put(mIndexTabCache.size(), curGiftTab.tabId);
            }

            ArrayList<BaseGiftFragment> tempList = new ArrayList<BaseGiftFragment>();

            for (int j = 0; j < curGiftTab.productList.size() / eachPageCount; j++) {
                ArrayList<LiveGift> liveGifts = new ArrayList<LiveGift>(curGiftTab.productList.subList(j * eachPageCount, (j + 1)
                        * eachPageCount));
                BaseGiftFragment giftPageFragment = null;
                if ("gift_suit".equals(curGiftTab.tabId)) {
                    giftPageFragment = LiveGiftSuitPageFragment.getInstance(liveGifts, curGiftTab.tabId);
                } else {
                    giftPageFragment = LiveGiftPageFragment.getInstance(liveGifts, curGiftTab.tabId);
                }
                // Selecting a gift on one page clears the selection on every other page, records
                // whether it came from the backpack, and makes it the current gift.
                giftPageFragment.setOnGiftClickListener((fragment, liveGift, isBackpack) -> {
                    mIsBackpackGift = isBackpack;
                    for (BaseGiftFragment baseGiftFragment : mGiftFragments) {
                        if (baseGiftFragment != fragment) {
                            baseGiftFragment.clearSelectGift();
                        }
                    }
                    updateSubGift(liveGift);
                });
                giftPageFragment.setOnRefreshBackpackListener(() -> new LoadBackpackTask(LiveGiftBoardView.this, null).start(LiveGiftContent.class));
                giftFragments.add(giftPageFragment);
                tempList.add(giftPageFragment);
            }
            tabFragmentCache.put(curGiftTab.tabId, tempList);
        }
        return giftFragments;
    }

    /**
     * Returns the fragment at index only if it belongs to the "pack" tab; index must be valid for
     * mGiftFragments when the list is non-empty.
     */
    private BaseGiftFragment getBackpackFragment(int index) {
        if (CommonUtil.isEmpty(mGiftFragments)) {
            return null;
        }
        BaseGiftFragment giftFragment = mGiftFragments.get(index);
        if (giftFragment != null && StringUtil.isNotNull(giftFragment.getTabId())
                && "pack".equals(giftFragment.getTabId())) {
            return giftFragment;
        }
        return null;
    }

    /**
     * Builds the banner link, for example barLinkUrl + "?&lsid=L1&anchorId=U9"; the anchorId part
     * is added only when the room has an anchor with a uid.
     */
    private String getLiveBannerUrl(LiveGiftMark cornermark) {
        if (cornermark == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(cornermark.barLinkUrl + "?");
        builder.append("&lsid=");
        builder.append(getLiveLsid());
        Anchor anchor = null;
        // The anchor id is added only when the live room has one. live.anchor may be null
        // here.
        if (mAvLiveActivity.getLive() != null && (anchor = mAvLiveActivity.getLive().anchor) != null
                && StringUtil.isNotNull(anchor.uid)) {
            builder.append("&anchorId=");
            builder.append(anchor.uid);
        }
        return builder.toString();
    }

    /**
     * Live session id of the current room, or "" when the activity has no live.
     */
    private String getLiveLsid() {
        return mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid;
    }

    /**
     * The count shown on the count button decides the match; an empty label counts as 1.
     */
    private LiveSubGift getSameNumSubGiftByCurrentNum(LiveGift liveGift) {
        if (liveGift == null || CommonUtil.isEmpty(liveGift.gifts)) {
            return null;
        }
        String moreNum = mMoreGiftTv.getText().toString();
        int curGiftNum = StringUtil.isNull(moreNum) ? 1 : Integer.valueOf(moreNum);
        for (LiveSubGift subGift : liveGift.gifts) {
            if (subGift.num == curGiftNum) {
                return subGift;
            }
        }
        return null;
    }

    /**
     * Finds a page index whose tab matches tabId by searching mIndexTabCache; returns 0 when none
     * matches, so unknown tabs land on the first page.
     */
    private int getTabIndexByTabId(String tabId) {
        for (ArrayMap.Entry<Integer, String> integerStringEntry : mIndexTabCache.entrySet()) {
            String tabType = (String) ((Map.Entry) integerStringEntry).getValue();
            if (tabType != null && tabType.equals(tabId)) {
                return integerStringEntry.getKey();
            }
        }
        return 0;
    }

    /**
     * Tab titles leave out the backpack, which is reached through its own button.
     */
    private List<GiftTab> getTabTitle() {
        List<GiftTab> giftTabs = new ArrayList<>();
        for (GiftTab giftTab : mLiveGiftContent.typeList) {
            if (!"pack".equals(giftTab.tabId)) {
                giftTabs.add(giftTab);
            }
        }
        return giftTabs;
    }

    private void hideCritTipView() {
        if (mCritTipView != null) {
            mCritTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the pager from mLiveGiftContent and selects position. Listeners are cleared before
     * setCurrentItem and the new one is added afterwards, so the initial jump does not run
     * updateSelectTab and repeated rebuilds do not stack listeners. The dots are filled for the
     * first tab.
     */
    private void initViewPagerViews(int position) {
        mGiftFragments = fillTabGiftList();
        mViewPager.setAdapter(mGiftFragmentAdapter);
        mGiftFragmentAdapter.notifyDataSetChanged();

        mPagerTabAdapter.setList(getTabTitle());
        mPagerTabListView.setAdapter(mPagerTabAdapter);
        fillPoint(mLiveGiftContent.typeList.get(0).tabId);
        updateIndicator(position);
        setCurrentTab(position);
        mViewPager.clearOnPageChangeListeners();
        mViewPager.setCurrentItem(position, false);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                updateSelectTab(position);
            }
        });
    }

    private void openBanner(LiveGiftMark cornermark) {
        if (cornermark == null) {
            return;
        }
        String openUrl = getLiveBannerUrl(cornermark);
        if (cornermark.popWinStyle < 1 && cornermark.popWinStyle > 0) {
            mAvLiveActivity.getLiveGameHelper().showOpView(openUrl, cornermark.popWinStyle);
        } else {
            // The web page receives the room context as "uid!<anchor uid>#lsid!<lsid>", with empty
            // parts when the live or anchor is missing.
            Live live = mAvLiveActivity.getLive();
            Message message = new Message();
            message.url = openUrl;
            message.refer = "pcwv";
            message.source = mAvLiveActivity.getRefer();
            message.info = "uid!" + ((live != null && live.anchor != null && StringUtil
                    .isNotNull(live.anchor.uid)) ? live.anchor.uid : "") + "#" + "lsid!" +
                    ((live != null) ? live.lsid : "");
            CommonWebviewActivity.invoke(mAvLiveActivity, message);
        }
        Analytics.getInstance().event("opcli", "refer:" + mAvLiveActivity.getRefer());
    }


    /**
     * Runs after a successful backpack send. The sent count is subtracted from the owned count
     * (for example 5 − 3 = 2). At zero or below, the pager moves to the backpack, reloads it
     * without that gift and clears the selection; otherwise backpack pages just show the new
     * count.
     */
    private void refreshBackpackData() {
        if (!mIsBackpackGift || mLiveGift == null || mLiveSubGift == null) {
            return;
        }

        //背包中的礼物数量减去赠送数量
        mLiveGift.num -= mLiveSubGift.num;

        if (mLiveGift.num <= 0) {
            int packTabIndex = getTabIndexByTabId("pack");
            mViewPager.setCurrentItem(packTabIndex, false);
            new LoadBackpackTask(LiveGiftBoardView.this, mLiveGift).start(LiveGiftContent.class);
            updateSubGift(null);
        } else {
            for (BaseGiftFragment baseGiftFragment : mGiftFragments) {
                if ("pack".equals(baseGiftFragment.getTabId())) {
                    baseGiftFragment.updateBackpackGift(mLiveGift);
                }
            }
        }
    }

    /**
     * Resets the circular bar to 0 so each combo tap restarts the full countdown.
     */
    private void resetCountDown() {
        mProgressBar.setProgress(0);
        mComTv.setText(R.string.live_combo_reset_count);
    }

    private void setBackpackEmptyTip() {
        for (BaseGiftFragment baseGiftFragment : mGiftFragments) {
            if ("pack".equals(baseGiftFragment.getTabId())) {
                baseGiftFragment.setEmptyView();
            }
        }
    }

    /**
     * Marks only the tab title at position as selected; a negative position leaves all unselected
     * and skips the scroll.
     */
    private void setCurrentTab(int position) {
        for (int j = 0; j < mPagerTabListView.getChildCount(); j++) {
            View tabView = mPagerTabListView.getChildAt(j);
            if (j == position) {
                tabView.setSelected(true);
            } else {
                tabView.setSelected(false);
            }
        }
        if (position >= 0) {
            animateToTab(position);
        }
    }

    /**
     * Each call pushes the hide back to 1.5 s from now. The tip is created once with a top margin
     * at 60% of the screen height (1152 px on a 1920 px screen), attached through the activity the
     * first time and only made visible afterwards.
     */
    private void showCritTipView(String criticalStrike, String tip) {
        mHandler.removeMessages(HIDE_CRIT_TIP);
        mHandler.sendEmptyMessageDelayed(HIDE_CRIT_TIP, 1500);
        if (mCritTipView == null) {
            mCritTipView = new LiveCritTipView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
            params.topMargin = (int) (ScreenUtil.getScreenHeight(getContext()) * 0.6);
            mCritTipView.setLayoutParams(params);
        }
        if (mCritTipView.getParent() == null) {
            mAvLiveActivity.showCritTipView(mCritTipView);
        } else {
            mCritTipView.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isNotNull(criticalStrike)) {
            mCritTipView.setCrit(criticalStrike, tip);
        } else {
            mCritTipView.setNormalTip(tip);
        }
    }

    /**
     * Shows the refresh area as a spinner while loading, or as a retry button after a failure.
     */
    private void showRefresh(boolean isLoading) {
        mRefreshLayout.setVisibility(View.VISIBLE);
        if (isLoading) {
            mRefreshBtn.setVisibility(View.GONE);
            mRefreshProBar.setVisibility(View.VISIBLE);
        } else {
            mRefreshBtn.setVisibility(View.VISIBLE);
            mRefreshProBar.setVisibility(View.GONE);
        }
    }

    /**
     * Stops when the activity reports the user as forbidden. A combo tap bumps the count, locks
     * the button for 500 ms, restarts the countdown and hides the board. Paid gifts are deducted
     * from the local balance before the request, for example 10 tickets × 5 = 50, so the display
     * updates at once; DonateGiftTask refunds that amount on failure, and backpack sends deduct
     * nothing.
     */
    private void startDonateGift(boolean combo) {
        boolean forbidden = mAvLiveActivity.isForbidden(true);
        if (forbidden) {
            return;
        }
        int num = 0;
        //连击
        if (combo) {
            if (mLockComboBtn) {
                return;
            }
            mComboCount++;
            mLockComboBtn = true;
            mHandler.sendEmptyMessage(RESTART_COUNT_DOWN);
            // Any pending tick is removed before a new one is sent, so only one countdown chain
            // runs.
            mHandler.removeMessages(START_COUNT_DOWN);
            mHandler.sendEmptyMessage(START_COUNT_DOWN);
            mHandler.sendEmptyMessageDelayed(UNLOCK_COMBO_BTN, 500);
            num = mComboCount;
            mGiftBoardViewLayout.setVisibility(View.GONE);
        }
        int needTicket = 0;
        if (!mIsBackpackGift) {
            needTicket = mLiveGift.ticket * mLiveSubGift.num;
            if (mIsFbGift) {
                double canUseDiamond = UIUtils.INSTANCE.getDoubleValue(mUserInfo.diamond) - needTicket;
                mUserInfo.diamond = UIUtils.INSTANCE.getDouble2String(canUseDiamond);
            } else {
                mUserInfo.ticketCount -= needTicket;
            }
            updateTicketCount();
        }
        new DonateGiftTask(this).post(mLiveGift, mLiveSubGift, needTicket, num, mIsBackpackGift,
                mIsFbGift);
        showCombo(combo, mIsFbGift);
    }

    /**
     * Adds summary back to the balance it was taken from and shows tip; used to refund a failed
     * send.
     */
    private void ticketCountCallback(boolean isFbGift, int summary, String tip) {
        if (isFbGift) {
            double canUseDiamond = UIUtils.INSTANCE.getDoubleValue(mUserInfo.diamond) + summary;
            mUserInfo.diamond = UIUtils.INSTANCE.getDouble2String(canUseDiamond);
        } else {
            mUserInfo.ticketCount += summary;
        }
        updateTicketCount();
        UIUtils.INSTANCE.showShortMessage(getContext(), tip);
    }

    /**
     * The banner image is shown only when the gift's corner mark has both a picture and a link.
     */
    private void updateGiftBar(LiveGift liveGift) {
        if (liveGift == null || liveGift.cornermark == null
                || StringUtil.isNull(liveGift.cornermark.barPicUrl) || StringUtil.isNull(liveGift.cornermark.barLinkUrl)) {
            mGiftBarIv.setVisibility(View.GONE);
        } else {
            mGiftBarIv.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImage(liveGift.cornermark.barPicUrl, mGiftBarIv);
        }
    }

    /**
     * A count of 0 or less clears the label, which getSameNumSubGiftByCurrentNum then reads as 1.
     */
    private void updateGiftNum(int giftNum, boolean enabled) {
        if (giftNum <= 0) {
            mMoreGiftTv.setText("");
        } else {
            mMoreGiftTv.setText(String.valueOf(giftNum));
        }
        mMoreGiftTv.setEnabled(enabled);
    }

    /**
     * Runs when the user lands on a page: finds its tab, turns backpack mode on for "pack" and
     * reloads the backpack after 500 ms, then updates the tab title, dots and active dot. Example:
     * tab "hot" owns global pages 2 and 3; selecting page 3 gives position 1 in that tab, so the
     * second dot lights.
     */
    private void updateSelectTab(int selectIndex) {
        String tabId = "";
        for (ArrayMap.Entry<Integer, String> integerStringEntry : mIndexTabCache.entrySet()) {
            if (integerStringEntry.getKey() == selectIndex) {
                tabId = integerStringEntry.getValue();
                break;
            }
        }

        mMoreGiftTv.setVisibility(View.VISIBLE);

        if ("pack".equals(tabId)) {
            mIsBackpackGift = true;
            updateSubGift(null);
            final BaseGiftFragment backpackFragment = getBackpackFragment(mViewPager.getCurrentItem());
            if (backpackFragment != null) {
                backpackFragment.clearSelectGift();
                backpackFragment.showLoading();
            }

            postDelayed(() -> new LoadBackpackTask(LiveGiftBoardView.this, null).start(LiveGiftContent.class), 500);

            mBackPackBtn.setSelected(true);
        } else {
            mBackPackBtn.setSelected(false);
        }
        //更新顶部tab
        setCurrentTab(mTabIndexCache.get(tabId));
        //设置白点
        fillPoint(tabId);
        //更新白点
        int pageIndex = tabFragmentCache.get(tabId).indexOf(mGiftFragments.get(selectIndex));
        updateIndicator(pageIndex);
    }

    /**
     * Replaces both local balances with the server's remaining amounts (tickets are cut to a whole
     * number) and shows the server's title tip, or the default title when it is empty.
     */
    private void updateTicketAndGiftTitle(double restTicket, double restFb, String tips) {
        mUserInfo.ticketCount = (long) restTicket;
        mUserInfo.diamond = UIUtils.INSTANCE.getDouble2String(restFb);
        updateTicketCount();
        if (StringUtil.isNull(tips)) {
            mGiftTitleTv.setText(R.string.gift_panel_title);
        } else {
            mGiftTitleTv.setText(tips);
        }
    }

    /**
     * Placeholder gift with id "empty_gift" and maxNum 0, used only to fill pages to a full count.
     */
    public LiveGift getEmptyLiveGift() {
        LiveGift liveGift = new LiveGift();
        liveGift.giftId = "empty_gift";
        liveGift.maxNum = 0;
        return liveGift;
    }

    /**
     * State-saving pager adapter over mGiftFragments; it reports 0 pages before the first build.
     */
    public class FragmentPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mGiftFragments.get(position);
        }

        @Override
        public int getCount() {
            return mGiftFragments == null ? 0 : mGiftFragments.size();
        }
    }

    /**
     * Renders tab titles from getTabTitle and turns a click into a pager jump to the tab's page.
     */
    public class TabTitleAdapter extends AbsListAdapter<GiftTab> {

        private TabTitleAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(mContext, R.layout.include_gift_tab_title_view, null);
            }

            TextView tabTxt = (TextView) view.findViewById(R.id.tv_pager_tab);
            final GiftTab item = getList().get(position);
            tabTxt.setText(item.tabName);

            // Leaving the backpack through a title clears the backpack selection and button first;
            // updateSelectTab is called directly in that case, and the pager then moves without
            // animation.
            tabTxt.setOnClickListener(v -> {
                int selectIndex = getTabIndexByTabId(item.tabId);
                if (mBackPackBtn.isSelected()) {
                    BaseGiftFragment backpackFragment = getBackpackFragment(mViewPager.getCurrentItem());
                    if (backpackFragment != null) {
                        mBackPackBtn.setSelected(false);
                        backpackFragment.clearSelectGift();
                    }
                    updateSelectTab(selectIndex);
                }
                mViewPager.setCurrentItem(selectIndex, false);
            });
            return view;
        }
    }

    /**
     * 加载背包里面的礼物
     */
    private static class LoadBackpackTask extends GsonRequestWrapper<LiveGiftContent> {
        public WeakReference<LiveGiftBoardView> mWeak;
        public LiveGift delLiveGift;

        private LoadBackpackTask(LiveGiftBoardView view, LiveGift liveGift) {
            mWeak = new WeakReference<>(view);
            delLiveGift = liveGift;
        }

        @Override
        public String generalUrl() {
            LiveGiftBoardView view = mWeak.get();
            if (view == null || view.mAvLiveActivity.isFinishing()) {
                return "";
            }
            ParamBuilder builder = new ParamBuilder();
            builder.append("lsid", view.getLiveLsid());
            // packOnly=true limits the reply to the backpack; the currency follows the board's
            // mode.
            builder.append("packOnly", String.valueOf(true));
            builder.append("consumeType", view.mIsFbGift ? "fb" : "ticket");
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().LIVE_GIFT_LIST);
        }

        @Override
        public void onAuthFailure(int statusCode) {
            LiveGiftBoardView view = mWeak.get();
            if (view == null || view.mAvLiveActivity.isFinishing()) {
                return;
            }
            view.updateBackpackTip(false);
            view.setBackpackEmptyTip();
            // A 403 status also logs the user out, after the backpack has been shown as empty.
            if (statusCode == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            LiveGiftBoardView view = mWeak.get();
            if (view == null || view.mAvLiveActivity.isFinishing()) {
                return;
            }
            view.updateBackpackTip(false);
            view.setBackpackEmptyTip();
        }

        @Override
        public void onSuccess(LiveGiftContent liveGiftContent) {
            LiveGiftBoardView view = mWeak.get();
            if (view == null || view.mAvLiveActivity.isFinishing()) {
                return;
            }
            // An empty or missing backpack leaves the pages untouched and shows the empty state.
            if (liveGiftContent == null || liveGiftContent.pack == null || CommonUtil.isEmpty(liveGiftContent.pack.productList)) {
                view.updateBackpackTip(false);
                view.setBackpackEmptyTip();
                return;
            }
            // The old backpack tab is removed before the rebuild because fillTabGiftList appends
            // mBackpackTab again.
            view.mLiveGiftContent.typeList.remove(view.mBackpackTab);
            if (liveGiftContent.pack != null) {
                view.mBackpackTab = liveGiftContent.pack;
                // When reloading after a gift ran out, that gift is dropped from the new list by
                // id.
                if (delLiveGift != null) {
                    for (Iterator<LiveGift> iterator = view.mBackpackTab.productList.iterator(); iterator.hasNext(); ) {
                        LiveGift liveGift = iterator.next();
                        if (delLiveGift.giftId.equals(liveGift.giftId)) {
                            iterator.remove();
                        }
                    }
                }
            }
            view.mRefreshLayout.setVisibility(View.GONE);
            view.updateBackpackTip(false);
            // Rebuilds every page but keeps the user on the current page index.
            view.initViewPagerViews(view.mViewPager.getCurrentItem());
        }
    }

    /**
     * 赠送礼物
     */
    private static class DonateGiftTask extends GsonRequestWrapper<LiveGiftContent> {
        public WeakReference<LiveGiftBoardView> mWeak;

        public LiveGift mLiveGift;
        public LiveSubGift mLiveSubGift;
        public int mCount;
        public boolean isBackpackGift;
        public int comboTime;
        public boolean mIsFbGift;

        /**
         * Stores the send details, then starts the request; call this instead of start so the
         * parameters are in place.
         */
        public void post(LiveGift liveGift, LiveSubGift subGift, int count, int combo, boolean
                isBackPack, boolean isFb) {
            mLiveGift = liveGift;
            mLiveSubGift = subGift;
            mCount = count;
            comboTime = combo;
            isBackpackGift = isBackPack;
            this.mIsFbGift = isFb;
            this.start(1, LiveGiftContent.class);
        }

        private DonateGiftTask(LiveGiftBoardView view) {
            this.mWeak = new WeakReference<>(view);
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().DONATE_GIFT;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            LiveGiftBoardView view = mWeak.get();
            ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance()
                    .DONATE_GIFT);
            // When the view is gone the common parameters are returned without the gift fields.
            if (view == null || view.mAvLiveActivity == null || view.mAvLiveActivity.isFinishing()) {
                return params;
            }
            params.put("lsid", view.getLiveLsid());
            params.put("giftId", mLiveGift.giftId);
            params.put("num", String.valueOf(mLiveSubGift.num));
            params.put("comboTime", String.valueOf(comboTime));
            // seq is read from the view when the body is built, so it is the combo's current
            // sequence id, or 0 for a plain send.
            params.put("seq", String.valueOf(view.mSeq));
            if (isBackpackGift) {
                params.put("consumeType", "pack");
            } else {
                params.put("consumeType", mIsFbGift ? "fb" : "ticket");
            }
            return params;
        }

        @Override
        public void onAuthFailure(int statusCode) {
            LiveGiftBoardView view = mWeak.get();
            if (view == null || view.mAvLiveActivity == null || view.mAvLiveActivity.isFinishing()) {
                return;
            }
            view.ticketCountCallback(mIsFbGift, mCount, view.getResources().getString(R.string
                    .live_donate_gift_fail));
            if (statusCode == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            LiveGiftBoardView view = mWeak.get();
            if (view == null || view.mAvLiveActivity == null || view.mAvLiveActivity.isFinishing()) {
                return;
            }
            view.ticketCountCallback(mIsFbGift, mCount, view.getResources().getString(R.string
                    .live_donate_gift_fail));
        }

        @Override
        public int getTimeOutMs() {
            // Allows 20 seconds before the send is treated as an error.
            return 20 * 1000;
        }

        @Override
        public void onSuccess(LiveGiftContent liveGiftContent) {
            LiveGiftBoardView view = mWeak.get();
            if (view == null || view.mAvLiveActivity == null || view.mAvLiveActivity.isFinishing()) {
                return;
            }
            // On success the server's balances replace the local ones, backpack counts are
            // updated, a changed user level picture is saved to the session, and the returned
            // message goes either to the combo display or to the animation queue.
            if (liveGiftContent != null && liveGiftContent.success) {
                view.updateTicketAndGiftTitle(liveGiftContent.remainTicket, liveGiftContent
                        .remainFb, liveGiftContent.tips);
                view.refreshBackpackData();
                if (liveGiftContent.imMsg != null) {
                    if (liveGiftContent.imMsg.fromUser != null && StringUtil
                            .isNotNull(liveGiftContent.imMsg.fromUser.userLevelPic) && !liveGiftContent
                            .imMsg.fromUser.userLevelPic.equals(view.mUserInfo.userLevelPic)) {
                        view.mUserInfo.userLevelPic = liveGiftContent.imMsg.fromUser.userLevelPic;
                        Session.getInstance().updateUserinfo(view.mUserInfo);
                    }
                    if (liveGiftContent.imMsg.isLeftInGift()) {
                        view.mAvLiveActivity.showComboView(liveGiftContent.imMsg);
                    } else {
                        RoomGiftsManager.getInstance().addSvgaGift2Queue(liveGiftContent.imMsg);
                    }
                }
                // A non-empty server message shows the tip, as a critical hit when criticalStrike
                // is set.
                if (StringUtil.isNotNull(liveGiftContent.msg)) {
                    view.showCritTipView(liveGiftContent.criticalStrike, liveGiftContent.msg);
                }
            } else {
                // A failed reply refunds the deducted amount, using the server's message or a
                // generic failure text.
                String tip = liveGiftContent == null ? view.getResources().getString(R.string.live_donate_gift_fail) : liveGiftContent.msg;
                view.ticketCountCallback(mIsFbGift, mCount, tip);
            }
        }
    }

    /**
     * Runs the combo countdown, reset, tap unlock and tip hiding on the main thread; messages are
     * ignored once the board is gone or the activity is finishing.
     */
    private static class GiftHandler extends WeakHandler<LiveGiftBoardView> {

        private GiftHandler(LiveGiftBoardView owner) {
            super(owner);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            LiveGiftBoardView view = getOwner();
            if (view == null || view.mAvLiveActivity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case START_COUNT_DOWN:
                    view.countDown();
                    break;
                case RESTART_COUNT_DOWN:
                    view.resetCountDown();
                    break;
                case UNLOCK_COMBO_BTN:
                    view.mLockComboBtn = false;
                    break;
                case HIDE_CRIT_TIP:
                    view.hideCritTipView();
                    break;
            }
        }
    }

    /**
     * 礼物列表
     */
    private static class LoadGiftTask extends GsonRequestWrapper<LiveGiftContent> {
        public WeakReference<LiveGiftBoardView> mWeak;

        private LoadGiftTask(LiveGiftBoardView view) {
            this.mWeak = new WeakReference<>(view);
        }

        @Override
        public String generalUrl() {
            LiveGiftBoardView view = mWeak.get();
            if (view == null || view.mAvLiveActivity.isFinishing()) {
                return "";
            }
            ParamBuilder builder = new ParamBuilder();
            builder.append("lsid", view.getLiveLsid());
            builder.append("consumeType", view.mIsFbGift ? "fb" : "ticket");
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().LIVE_GIFT_LIST);
        }

        @Override
        public void onAuthFailure(int statusCode) {
            LiveGiftBoardView view = mWeak.get();
            if (view == null || view.mAvLiveActivity.isFinishing()) {
                return;
            }
            view.showRefresh(false);
            if (statusCode == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            LiveGiftBoardView view = mWeak.get();
            if (view == null || view.mAvLiveActivity.isFinishing()) {
                return;
            }
            view.showRefresh(false);
        }

        /**
         * Hides the pager and shows the spinner while the list loads.
         */
        @Override
        public void onPreExecute() {
            LiveGiftBoardView view = mWeak.get();
            if (view == null || view.mAvLiveActivity.isFinishing()) {
                return;
            }
            view.mViewPager.setVisibility(View.INVISIBLE);
            view.showRefresh(true);
        }

        @Override
        public void onSuccess(LiveGiftContent liveGiftContent) {
            LiveGiftBoardView view = mWeak.get();
            if (view == null || view.mAvLiveActivity.isFinishing()) {
                return;
            }
            // A missing or empty tab list is treated as a failure and shows the retry button.
            if (liveGiftContent == null || CommonUtil.isEmpty(liveGiftContent.typeList)) {
                view.showRefresh(false);
                return;
            }

            view.mLiveGiftContent = liveGiftContent;

            GiftTab giftTab = liveGiftContent.pack;
            if (giftTab != null) {
                view.mBackpackTab = liveGiftContent.pack;
                // The backpack tab always gets a product list, so later code can add to it.
                if (view.mBackpackTab.productList == null) {
                    view.mBackpackTab.productList = new ArrayList<>();
                }
            }
            view.mRefreshLayout.setVisibility(View.GONE);
            view.mViewPager.setVisibility(View.VISIBLE);
            view.updateTicketAndGiftTitle(liveGiftContent.remainTicket, liveGiftContent
                    .remainFb, liveGiftContent.tips);

            // The pager is built only on the first successful load; later loads refresh content,
            // balances and the backpack dot but keep the existing pages.
            if (CommonUtil.isEmpty(view.mGiftFragments)) {
                view.initViewPagerViews(0);
                // Applies the tab asked for in showView, which could not be selected before the
                // pages existed.
                if (StringUtil.isNotNull(view.mTabType) && !"default".equals(view.mTabType)) {
                    int tabIndex = view.getTabIndexByTabId(view.mTabType);
                    view.mViewPager.setCurrentItem(tabIndex, false);
                }
            }

            view.updateBackpackTip(liveGiftContent.isPackNew);
        }
    }

    /**
     * 结束礼物连击
     */
    private static class SendComTask extends SimpleGsonRequestWrapper<ResultInfoContent> {
        public long seq;
        public String type;
        public boolean isFbGift;
        public WeakReference<LiveGiftBoardView> mWeak;

        private SendComTask(LiveGiftBoardView view) {
            this.mWeak = new WeakReference<>(view);
        }

        /**
         * Stores the combo details read by generalUrl, then starts the request.
         */
        private void doSendCom(boolean isFb, long seq, String type) {
            this.isFbGift = isFb;
            this.seq = seq;
            this.type = type;
            start(ResultInfoContent.class);
        }

        @Override
        public String generalUrl() {
            LiveGiftBoardView view = mWeak.get();
            if (view == null || view.mAvLiveActivity.isFinishing()) {
                return "";
            }
            ParamBuilder builder = new ParamBuilder();
            builder.append("lsid", view.getLiveLsid());
            builder.append("type", type);
            builder.append("seq", seq);
            builder.append("consumeType", isFbGift ? "fb" : "ticket");
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().END_GIFT_COMBO);
        }
    }
}
