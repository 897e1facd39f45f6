/*
 * Shows a web page for the bull-feeding game inside the live room, using the web view and
 * load-status view set up by the base class. The page URL carries the current live session id.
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

public class LiveFeedBullGameView extends AbsLiveWebView {

    public LiveFeedBullGameView(Context context) {
        super(context);
    }

    public LiveFeedBullGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveFeedBullGameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public String getRefer() {
        return "live_feed_bull_game";
    }

    /**
     * Returns an empty URL when the activity has no live. Otherwise the query always begins "?&",
     * e.g. lsid abc gives the base URL followed by "?&lsid=abc"; with no lsid only the "?" is
     * added.
     */
    private String getWinGameUrlUrl() {
        Live live = mAvLiveActivity.getLive();
        if (live == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder(WaquAPI.getInstance().FEED_BULL_GAME_URL + "?");
        if (StringUtil.isNotNull(live.lsid)) {
            builder.append("&lsid=").append(live.lsid);
        }
        return builder.toString();
    }

    @Override
    public void initView() {
        inflate(getContext(), R.layout.include_live_feed_bull_game_view, this);
        mWebView = (CommonWebView) findViewById(R.id.webview_feed_bull_game);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.view_load_status);
    }

    public void showView(boolean fromLeft) {
        showView(getWinGameUrlUrl(), fromLeft);
    }
}
