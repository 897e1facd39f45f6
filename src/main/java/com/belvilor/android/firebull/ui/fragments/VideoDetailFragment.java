/*
 * Shows one video in a player with an info overlay on top. The static factory packs the video, a
 * position, a location and a source refer into the arguments, onCreate copies them into fields,
 * and initView binds the video to both views and registers this fragment as their listener.
 * Playback is started from outside: the host calls checkPlayStatus or playVideo, and only the
 * fragment whose video has the same wid plays and sets hasStartPlayVideo, which later gates
 * resumePlay. Player and overlay callbacks come back here and go either to the overlay (like,
 * share animation) or to the host activity (comment sheet, gift panel).
 */
package com.belvilor.android.firebull.ui.fragments;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.EventHandler;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.player.PlayView;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.PlayVideoActivity;
import com.belvilor.android.firebull.ui.extendview.PlayerTopView;

/**
 * 视频详情fragment
 */
public class VideoDetailFragment extends BaseFragment implements PlayView.OnDoubleClickListener,PlayerTopView.OnShowCommentListener,PlayView.OnVideoShowShareListener,PlayerTopView.OnShowGiftPanelListener {
    public PlayerTopView mPlayerTopView;
    public PlayView mPlayView;

    public CoinVideo mVideo;
    public CommentListFragment mCommentFragment;
    public int mPosition;

    public int mLocation;
    public boolean hasStartPlayVideo;
    public String mSourceRefer;
    public boolean isPause;

    /**
     * The four argument keys must match the ones onCreate reads back, or the fields stay at their
     * defaults (null video, position 0, location 0).
     */
    public static VideoDetailFragment getInstance(CoinVideo video,int position,int location,String sourceRefer) {
        VideoDetailFragment fragment = new VideoDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_video", video);
        bundle.putInt("position",position);
        bundle.putInt("location",location);
        bundle.putString("sourceRefer",sourceRefer);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_detail;
    }

    @Override
    public void initView() {
        mPlayView = (PlayView) mRootView.findViewById(R.id.v_play_view);
        mPlayerTopView = (PlayerTopView) mRootView.findViewById(R.id.ptv_play_top_view);

        if(mPlayView != null) {
            // The player gets the activity's refer, while the overlay gets mSourceRefer from the
            // arguments, so the two views can be tagged with different sources.
            mPlayView.setVideo(mActivity.getRefer(), mVideo);
            mPlayView.setOnDoubleClickListener(this);
            mPlayView.setOnVideoShowShareListener(this);
        }

        if(mPlayerTopView != null) {
            mPlayerTopView.setVideo(mSourceRefer, mVideo);
            mPlayerTopView.setOnShowCommentListener(this);
            mPlayerTopView.setOnShowGiftPanelListener(this);
        }
    }

    @Override
    public void initData() {
        // The event fires only for position 0 or, when a positive location was passed, for the
        // fragment whose position equals it. For example, with location 3 the fragments at
        // positions 0 and 3 both post, and with location 0 only position 0 posts. For a host other
        // than the two checked here, the event is posted without setWhat being called.
        if(mPosition == 0 || (mLocation > 0 && mPosition == mLocation)) {
            EventHandler.Event event = new EventHandler.Event();
            if(mActivity instanceof MainActivity) {
                event.setWhat(1006);
            } else if(mActivity instanceof PlayVideoActivity) {
                event.setWhat(1007);
            }
            event.setObj(mVideo);
            EventHandler.INSTANCE.postEvent(event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null) {
            mVideo = (CoinVideo) bundle.getSerializable("extra_video");
            mPosition = bundle.getInt("position");
            mLocation = bundle.getInt("location");
            mSourceRefer = bundle.getString("sourceRefer");
        }

        // If a root view already exists, the listeners are hooked to its views again so callbacks
        // reach this instance. The video is not rebound here; only initView does that.
        if(mRootView != null) {
            mPlayView = (PlayView) mRootView.findViewById(R.id.v_play_view);
            mPlayerTopView = (PlayerTopView) mRootView.findViewById(R.id.ptv_play_top_view);

            if(mPlayView != null) {
                mPlayView.setOnDoubleClickListener(this);
                mPlayView.setOnVideoShowShareListener(this);
            }

            if(mPlayerTopView != null) {
                mPlayerTopView.setOnShowCommentListener(this);
                mPlayerTopView.setOnShowGiftPanelListener(this);
            }
        }
    }

    @Override
    public String getFragmentRefer() {
        return "pv_detail";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Listeners are cleared before the views are removed, so the detached views stop calling
        // back into this fragment.
        if(mPlayView != null) {
            mPlayView.setOnDoubleClickListener(null);
            mPlayView.setOnVideoShowShareListener(null);
            ((ViewGroup)mRootView).removeView(mPlayView);
        }

        if(mPlayerTopView != null) {
            mPlayerTopView.setOnShowCommentListener(null);
            mPlayerTopView.setOnShowGiftPanelListener(null);
            ((ViewGroup)mRootView).removeView(mPlayerTopView);
        }

        if(mRootView != null && mRootView.getParent() != null) {
            ((ViewGroup)mRootView.getParent()).removeView(mRootView);
        }
        // With mVideo null, later calls to playVideo or showVideoProduct fail their null checks
        // and do nothing.
        mRootView = null;
        mVideo = null;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // The flag is set before pausing, so any share prompt the player raises from now on is
        // ignored by onPlayShowShare.
        isPause = true;
        if(mPlayView != null) {
            mPlayView.pausePlay();
        }
        if(mPlayerTopView != null) {
            mPlayerTopView.onPause();
        }
    }

    @Override
    public void onFragmentResume() {
        if(!isExist()) {
            return;
        }
        isPause = false;
        // Only a fragment that playVideo actually started resumes playback. One that never started
        // stays idle, though its overlay is still refreshed.
        if(hasStartPlayVideo && mPlayView != null) {
            mPlayView.resumePlay();
        }
        if(mPlayerTopView != null) {
            mPlayerTopView.onResume(mVideo);
        }
    }

    @Override
    public void onDoubleClick(MotionEvent event) {
        mPlayerTopView.doLike();
    }

    @Override
    public void onShowComment() {
        // The comment sheet is built once for the video held at first use, then shown again on
        // later taps.
        if(mCommentFragment == null) {
            mCommentFragment = CommentListFragment.getCommentFragment(mVideo);
        }
        mCommentFragment.show(getChildFragmentManager(), "comment");
    }

    @Override
    public void onPlayShowShare() {
        if(isPause) {
            return;
        }
        if(mPlayerTopView != null) {
            mPlayerTopView.startShareAnimate();
        }
    }

    public CoinVideo getVideo() {
        return mVideo;
    }

    @Override
    public void onShowGiftPanel(CoinVideo video) {
        // The gift panel belongs to the host activity. For any host type other than these two, the
        // request is dropped.
        if(mActivity != null && !mActivity.isFinishing()) {
            if(mActivity instanceof PlayVideoActivity) {
                ((PlayVideoActivity)mActivity).showGiftView(video);
            } else if(mActivity instanceof MainActivity) {
                ((MainActivity)mActivity).showGiftView(video);
            }
        }
    }

    public float getGiftY() {
        // Returns 0 when there is no overlay view.
        return mPlayerTopView == null ? 0 : mPlayerTopView.getGiftY();
    }

    public void checkPlayStatus(CoinVideo playingVideo) {
        // Once playback has started, repeated calls are no-ops, so the host can call this on every
        // check without restarting the video.
        if(hasStartPlayVideo) {
            return;
        }
        playVideo(playingVideo);
    }

    public void playVideo(CoinVideo playingVideo) {
        // The match is by wid. If the host passes a video with wid "a" to every fragment, only the
        // one holding "a" calls play() and refreshes its overlay.
        if(playingVideo != null && mVideo != null && mPlayView != null && playingVideo.wid.equals(mVideo.wid)) {
            hasStartPlayVideo = true;
            mPlayView.play();
            if(mPlayerTopView != null) {
                mPlayerTopView.onResume(mVideo);
            }
        }
    }

    public void showVideoProduct(CoinVideo video) {
        // The same wid match applies, so product info is shown only on the fragment that holds
        // this video.
        if(video != null && mVideo != null && video.wid.equals(mVideo.wid)) {
            if(mPlayerTopView != null) {
                mPlayerTopView.showProductInfoView(video);
            }
        }
    }
}
