/*
 * Hosts a game web page inside the live room on top of AbsLiveWebView. initView inflates the
 * layout and binds mWebView and mLoadStatusView for the base class to use. showView builds the
 * page URL from the current live session's lsid and anchor uid and hands it to the base showView.
 */
package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.live.txy.view.AbsLiveWebView;
import com.belvilor.android.firebull.ui.extendview.CommonWebView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 直播间游戏网页视图
 */
public class LiveWinEightGameView extends AbsLiveWebView {

    public LiveWinEightGameView(Context context) {
        super(context);
    }

    public LiveWinEightGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveWinEightGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getRefer() {
        return "live_win_eight_game";
    }

    @Override
    public void initView() {
        RelativeLayout.inflate(getContext(), R.layout.include_live_win_eight_game_view, this);
        mWebView = (CommonWebView) findViewById(R.id.webview_win_eight_game);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.view_load_status);
    }

    public void showView(boolean isLive) {
        String url = getWinGameUrlUrl();
        showView(url, isLive);
    }

    /**
     * Returns an empty string when there is no live session. Otherwise it appends "?" to the base
     * address and then "&lsid=…" and "&anchorId=…", each only when its value is not empty, so a
     * live with lsid a and uid b yields "?&lsid=a&anchorId=b" after the base address.
     */
    private String getWinGameUrlUrl() {
        Live live = mAvLiveActivity.getLive();
        if (live == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(WaquAPI.getInstance().WIN_EIGHT_GAME_URL + "?");
        if (StringUtil.isNotNull(live.lsid)) {
            sb.append("&lsid=").append(live.lsid);
        }

        if (StringUtil.isNotNull(live.anchor.uid)) {
            sb.append("&anchorId=").append(live.anchor.uid);
        }
        return sb.toString();
    }
}
