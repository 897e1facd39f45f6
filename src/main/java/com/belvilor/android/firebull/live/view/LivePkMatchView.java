/*
 * Plays the intro of a PK match between two anchors. Each anchor's avatar, name and online count
 * slides in from one side while a VS animation plays, then both sides slide out and the view
 * removes itself from its parent. Callers fill it with setPkInfo and call showView while it is
 * attached. After removal the attachment check fails, so a later showView slides the sides in but
 * skips the VS animation. The hosting context must be an AvLiveActivity, whose current live
 * decides which anchor goes on the left.
 */
package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.model.PkGame;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;

import org.jetbrains.annotations.NotNull;

public class LivePkMatchView extends RelativeLayout  {

    public LinearLayout mPkLeftLayout;
    public CircleImageView mPkLeftUserIv;
    public TextView mPkLeftNameTv;
    public TextView mPkLeftOnLineCountTv;

    public LinearLayout mPkRightLayout;
    public CircleImageView mPkRightUserIv;
    public TextView mPkRightNameTv;
    public TextView mPkRightOnLineCountTv;
    public SVGAImageView mSVGAGiftView;		//pk开始时的svg动画
    /**
     * Created on the first animation and reused afterwards.
     */
    public SVGAParser mSVGAParser;
    public AvLiveActivity mAvActivity;

    public LivePkMatchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LivePkMatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LivePkMatchView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // This cast throws ClassCastException unless the view is created inside an AvLiveActivity.
        mAvActivity = (AvLiveActivity) getContext();
        inflate(getContext(), R.layout.include_pk_match_view, this);
        mPkLeftLayout = (LinearLayout) findViewById(R.id.llayout_pk_left);
        mPkLeftUserIv = (CircleImageView) findViewById(R.id.cir_pk_left_user_pic);
        mPkLeftNameTv = (TextView) findViewById(R.id.tv_pk_left_user_name);
        mPkLeftOnLineCountTv = (TextView) findViewById(R.id.tv_pk_left_online_count);

        mPkRightLayout = (LinearLayout) findViewById(R.id.llayout_pk_right);
        mPkRightUserIv = (CircleImageView) findViewById(R.id.cir_pk_right_user_pic);
        mPkRightNameTv = (TextView) findViewById(R.id.tv_pk_right_user_name);
        mPkRightOnLineCountTv = (TextView) findViewById(R.id.tv_pk_right_online_count);
        mSVGAGiftView = (SVGAImageView) findViewById(R.id.svga_pk_right);
    }

    private void showGiftAnim() {
        // A detached view skips the animation entirely, and the timed hide is skipped with it.
        if (this.getParent() == null) {
            return;
        }
        if (mSVGAParser == null) {
            mSVGAParser = new SVGAParser(getContext());
        }
        // Any animation still running is stopped before a new parse begins.
        if (mSVGAGiftView.isAnimating()) {
            mSVGAGiftView.stopAnimation(true);
        }
        try {
            // The animation is parsed from the named asset. On success it plays and the view hides
            // 2000 ms later, and on a parse error it hides at once. Exceptions thrown by the parse
            // call itself are only logged, which leaves the view on screen.
            mSVGAParser.parse("pk_vs.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NotNull final SVGAVideoEntity videoItem) {
                    mSVGAGiftView.setVideoItem(videoItem);
                    mSVGAGiftView.startAnimation();
                    LivePkMatchView.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideView();
                        }
                    }, 2000);
                }

                @Override
                public void onError() {
                    hideView();
                }
            });
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void setPkInfo(PkGame pkGame) {
        // The anchor of the live this activity shows always goes on the left. If its uid equals
        // anchorInfo.uid, anchorInfo fills the left and invitedAnchorInfo the right; otherwise the
        // two swap. pkGame, both anchor infos and the activity's live must all be non-null.
        if (mAvActivity.getLive().uid.equals(pkGame.anchorInfo.uid)) {
            ImageLoaderUtil.loadImage(pkGame.anchorInfo.picAddress, mPkLeftUserIv);
            mPkLeftNameTv.setText(pkGame.anchorInfo.nickName);
            // The online count is inserted as the first format argument, ahead of the fixed
            // suffix.
            mPkLeftOnLineCountTv.setText(String.format("%1$s在线", pkGame.anchorInfo.onLineCount));
            ImageLoaderUtil.loadImage(pkGame.invitedAnchorInfo.picAddress, mPkRightUserIv);
            mPkRightNameTv.setText(pkGame.invitedAnchorInfo.nickName);
            mPkRightOnLineCountTv.setText(String.format("%1$s在线", pkGame.invitedAnchorInfo.onLineCount));
        } else {
            ImageLoaderUtil.loadImage(pkGame.invitedAnchorInfo.picAddress, mPkLeftUserIv);
            mPkLeftNameTv.setText(pkGame.invitedAnchorInfo.nickName);
            mPkLeftOnLineCountTv.setText(String.format("%1$s在线", pkGame.invitedAnchorInfo.onLineCount));
            ImageLoaderUtil.loadImage(pkGame.anchorInfo.picAddress, mPkRightUserIv);
            mPkRightNameTv.setText(pkGame.anchorInfo.nickName);
            mPkRightOnLineCountTv.setText(String.format("%1$s在线", pkGame.anchorInfo.onLineCount));
        }
    }

    private void hideView(){
        // The sides slide out in opposite directions, the animation stops, and the view leaves its
        // parent. A second call finds no parent and skips the removal.
        mPkLeftLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));
        mPkRightLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right));
        mSVGAGiftView.stopAnimation(true);
        if(getParent()!=null){
            ((ViewGroup)getParent()).removeView(this);
        }

    }

    public void showView() {
        // Both sides slide in at the same moment the VS animation starts.
        mPkLeftLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_left));
        mPkRightLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_right));
        showGiftAnim();
    }

}
