/*
 * PK launch menu. init inflates the menu, reads the server's current invitation setting into the
 * slip button and sends each toggle back to the server. The rows start a random match, which opens
 * the waiting countdown panel on success, or open the opponent picker or the rules panel, each
 * given the same Live, and tv_empty closes the menu. Errors from the server calls are shown as
 * toasts.
 */
package com.belvilor.android.firebull.live.pk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.live.task.LivePkTask;
import com.belvilor.android.firebull.ui.widget.SlipButton;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;

public class CreatPKView extends BasePKView implements View.OnClickListener {

    public SlipButton sbInvitationPK;

    public CreatPKView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        inflate(getContext(), R.layout.view_creat_pk, this);

        mViewInfoRl = (ViewGroup) findViewById(R.id.rl_view_info);
        sbInvitationPK = (SlipButton) findViewById(R.id.sb_invitation_pk);

        findViewById(R.id.tv_show_rule).setOnClickListener(this);
        findViewById(R.id.ll_random_pk).setOnClickListener(this);
        findViewById(R.id.ll_free_pk).setOnClickListener(this);
        findViewById(R.id.tv_empty).setOnClickListener(this);
        // The root listener makes the whole view clickable; taps that match no id are consumed
        // without action.
        setOnClickListener(this);

        sbInvitationPK.setOnChangedListener((slipButton, checkState) -> {
            // Each toggle sends the new checked state; a success needs no further handling.
            new LivePkTask().pkOrNot(checkState, new LivePkTask.OnLivePkCallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(String message) {
                    UIUtils.INSTANCE.showShortMessage(getContext(), message);
                }
            });
        });

        // Called from init, so the setting request goes out when the view is constructed, before
        // showView.
        initData();
    }

    public void initData() {
        new LivePkTask().searchPKorNot(new LivePkTask.OnLivePkCallBackResponse() {
            @Override
            public void onSuccess(ResultInfoContent resultInfoContent) {
                sbInvitationPK.setChecked(resultInfoContent.tk_check);
            }

            @Override
            public void onError(String message) {
                UIUtils.INSTANCE.showShortMessage(getContext(), message);
            }
        });
    }

    private void pkRandom() {
        // mLive comes from showView(Live); a click before that throws on mLive.lsid.
        new LivePkTask().pkRandom(mLive.lsid, new LivePkTask.OnLivePkCallBack() {
            @Override
            public void onSuccess() {
                // A new waiting panel is built for every successful request and shown with the
                // same Live.
                new CreatPKTimeView(getContext()).showView(mLive);
            }

            @Override
            public void onError(String message) {
                UIUtils.INSTANCE.showShortMessage(getContext(), message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_show_rule) {
            new ShowRuleView(getContext()).showView(mLive);
        } else if (v.getId() == R.id.ll_random_pk) {
            pkRandom();
            Analytics.getInstance().event("btncli", "type:random_pk");
        } else if (v.getId() == R.id.ll_free_pk) {
            new SelectPKOpponentView(getContext()).showView(mLive);
            Analytics.getInstance().event("btncli", "type:launch_pk");
        } else if (v.getId() == R.id.tv_empty) {
            hideView();
        }
    }
}
