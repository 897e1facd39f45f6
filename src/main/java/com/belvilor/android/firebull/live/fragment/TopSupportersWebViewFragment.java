package com.belvilor.android.firebull.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.fragment.LiveHallShowFragment;
import com.belvilor.android.firebull.live.wq.view.OnLineTopFragment;
import com.belvilor.android.firebull.ui.extendview.CommonWebView;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * One supporter leaderboard of a live room (a tab of OnLineTopFragment): the live rank H5 page
 * of its tab (tickets, flames or diamonds) for the room's live and anchor.
 */
public class TopSupportersWebViewFragment extends BaseWebViewFragment {

    public Live mLive;
    /** OnLineTopFragment.TAB_TOP_TICKET, TAB_TOP_FLAME or TAB_TOP_FB. */
    public int mTabIndex;
    /** The list type OnLineTopFragment shows (TYPE_TICKET, TYPE_FLAME). */
    public String mTopType;

    public static TopSupportersWebViewFragment getInstance(Live live, int tabIndex, String topType) {
        TopSupportersWebViewFragment fragment = new TopSupportersWebViewFragment();
        Bundle bundle = new Bundle(3);
        bundle.putSerializable("extra_live", live);
        bundle.putInt("tab", tabIndex);
        bundle.putString("type", topType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mLive = (Live) bundle.getSerializable("extra_live");
            mTabIndex = bundle.getInt("tab");
            mTopType = bundle.getString("type");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.top_supports_webview;
    }

    /**
     * The list loads as soon as the view exists: OnLineTopFragment adds its tabs by transaction,
     * so no visibility hint ever runs initData.
     */
    @Override
    public void initView() {
        mWebView = (CommonWebView) mRootView.findViewById(R.id.webview);
        reLoad(getRankUrl());
    }

    @Override
    public void initData() {
    }

    /**
     * Shows the list of this tab and list type again, from the server's current standing.
     */
    public void refreshData(int tabIndex, String topType) {
        mTabIndex = tabIndex;
        mTopType = topType;
        reLoad(getRankUrl());
    }

    /**
     * The rank page of the tab, for the live's session and anchor (and the list type when one is
     * set); "" without a live.
     */
    private String getRankUrl() {
        if (mLive == null) {
            return "";
        }
        String page;
        switch (mTabIndex) {
            case OnLineTopFragment.TAB_TOP_FLAME:
                page = WaquAPI.getInstance().LIVE_TOP_FLAME_NOW;
                break;
            case OnLineTopFragment.TAB_TOP_FB:
                page = WaquAPI.getInstance().LIVE_TOP_FB_NOW;
                break;
            default:
                page = WaquAPI.getInstance().LIVE_TOP_TICKET_NOW;
                break;
        }
        StringBuilder url = new StringBuilder(page);
        if (StringUtil.isNotNull(mLive.lsid)) {
            url.append("&lsid=").append(mLive.lsid);
        }
        String anchorId = mLive.anchor != null && StringUtil.isNotNull(mLive.anchor.uid) ? mLive.anchor.uid : mLive.uid;
        if (StringUtil.isNotNull(anchorId)) {
            url.append("&anchorId=").append(anchorId);
        }
        if (StringUtil.isNotNull(mTopType)) {
            url.append("&type=").append(mTopType);
        }
        return url.toString();
    }

    @Override
    public String getFragmentRefer() {
        switch (mTabIndex) {
            case OnLineTopFragment.TAB_TOP_FLAME:
                return "live_top_flame";
            case OnLineTopFragment.TAB_TOP_FB:
                return "live_top_fb";
            default:
                return "live_top_ticket";
        }
    }

    /**
     * The leaderboard panel shows its own tab titles.
     */
    @Override
    public void setWebViewTitle(String title) {
    }

    @Override
    public void showShareButton() {
    }

    /**
     * The page's close hides the leaderboard panel; the live room stays.
     */
    @Override
    public void closeWebView() {
        if (mActivity instanceof AvLiveActivity && !mActivity.isFinishing()) {
            LiveHallShowFragment hallFragment = ((AvLiveActivity) mActivity).getLiveHallFragment();
            if (hallFragment != null) {
                hallFragment.hideOnlineTopFragment();
            }
        }
    }
}
