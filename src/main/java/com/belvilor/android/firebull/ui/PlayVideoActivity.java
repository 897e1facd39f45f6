/*
 * Shows a video detail screen as a two-page pager: a video list page at index 0 and the
 * publisher's user page at index 1. The screen is opened either with ready card content or with
 * only a video id, from the wid extra or from an app scheme link; with only an id it fetches the
 * video first through PlayInfoTask. Pager callbacks pause and resume the page fragments and load
 * the user page the first time the user drags toward it. Back presses close the gift panel first,
 * then return to the video page, then leave. Finishing may open the launch or main screen.
 */
package com.belvilor.android.firebull.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.task.PlayInfoTask;
import com.belvilor.android.firebull.task.VideoListAdTask;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.adapter.TabPagerAdapter;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.firebull.ui.extendview.FireGiftPanelView;
import com.belvilor.android.firebull.ui.fragments.BaseFragment;
import com.belvilor.android.firebull.ui.fragments.UserCenterFragment;
import com.belvilor.android.firebull.ui.fragments.WorksVideoListFragment;
import com.belvilor.android.firebull.ui.widget.CustomViewPager;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.ArrayList;

/**
 * 播放详情界面
 */
public class PlayVideoActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        PlayInfoTask.GetPlayInfoListener, View.OnClickListener {
    /**
     * List indexes of the two pages; initViewPager inserts the fragments at these indexes and
     * other methods cast them back by the same indexes.
     */
    public static int POS_PLAY = 0;
    public static int POS_USER = 1;
    /**
     * Start position handed to the video list fragment; it is 0 when the intent has no "pos"
     * extra.
     */
    public int mPos;
    public String mWid;
    public String mType;
    public String mKeyWord;
    public CardContent mContent;
    public CustomViewPager mViewPager;
    public ProgressDialog mProDialog;
    public TabPagerAdapter mAdapter;
    public ArrayList<BaseFragment> mFragmentList;
    /**
     * Set only when the intent data URI uses the app's scheme; finish() then opens the main
     * screen.
     */
    public boolean isFromWeb;
    /**
     * Keeps the user page from reloading on every scroll frame; it is set on the first qualifying
     * drag and cleared by updateVerticalIndex.
     */
    public boolean hasLoadUserData;
    /**
     * Index of the page whose fragment was last resumed; it starts at 0, matching the pager's
     * first page.
     */
    public int mCurrentIndex;
    public ImageButton mBackBtn;
    public FrameLayout mContainerLayout;
    public FireGiftPanelView mGiftPanelView;
    public UserInfo mFromUserInfo;

    /**
     * Opens the screen with ready content plus the user it was opened from; that user is later
     * used by isSameToFromUser.
     */
    public static void invoke(Context context, int pos, String type, UserInfo fromAnchor, CardContent content) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("extra_anchor", fromAnchor);
        intent.putExtra("type", type);
        intent.putExtra("pos", pos);
        context.startActivity(intent);
    }

    /**
     * Same as above but passes a search keyword instead of a source user.
     */
    public static void invoke(Context context, int pos, String type, String keyWord, CardContent content) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("keyWord", keyWord);
        intent.putExtra("type", type);
        intent.putExtra("pos", pos);
        context.startActivity(intent);
    }

    /**
     * Opens the screen with only a video id; mContent stays null, so startPlay fetches the video
     * before building pages.
     */
    public static void invoke(Context context, String wid) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("wid", wid);
        context.startActivity(intent);
    }

    @Override
    public String getRefer() {
        if (!CommonUtil.isEmpty(mFragmentList) && mFragmentList.get(mCurrentIndex) != null) {
            mFragmentList.get(mCurrentIndex).getFragmentRefer();
        }
        return "pplays";
    }

    /**
     * Wraps one fetched video in single-card content so the list fragment receives it in the same
     * form as passed-in content; lastPos is set to -1.
     */
    private void initCardData(CoinVideo video) {
        mContent = new CardContent();
        mContent.lastPos = -1;
        ArrayList<CardContent.Card> cards = new ArrayList<CardContent.Card>();
        CardContent.Card card = new CardContent.Card();
        card.video = video;
        cards.add(card);
        mContent.cards = cards;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtra();
        // The screen needs either cards to show or an id to fetch; with neither it shows an error
        // and closes.
        if ((mContent == null || CommonUtil.isEmpty(mContent.cards)) && mWid == null) {
            CommonUtil.showToast(getString(R.string.status_error));
            finish();
            return;
        }
        // A logged-out user is closed out here; the finish() override then opens LaunchActivity.
        if (!Session.getInstance().isLogined()) {
            finish();
            return;
        }

        setContentView(R.layout.layer_video_detail);
        fullScreenWithText();
        initView();
        // Must run after initView, because both branches end up using mAdapter and mViewPager.
        startPlay();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the fragment currently shown; before the pages are built the list
        // is empty and nothing is forwarded.
        if (!CommonUtil.isEmpty(mFragmentList)) {
            mFragmentList.get(mViewPager.getCurrentItem()).onFragmentPause();
        }

        // Activity在pause状态取消屏幕常亮
        if (getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!CommonUtil.isEmpty(mFragmentList)) {
            mFragmentList.get(mViewPager.getCurrentItem()).onFragmentResume();
        }
        // Activity在resume状态保持屏幕常亮
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void initView() {
        mViewPager = (CustomViewPager) findViewById(R.id.vp_video_detail);
        mAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mBackBtn = (ImageButton) findViewById(R.id.img_title_back);
        mContainerLayout = (FrameLayout) findViewById(R.id.flayout_container);
        mBackBtn.setOnClickListener(this);
    }

    private void initViewPager() {
        mFragmentList = new ArrayList<BaseFragment>();
        // Insertion order matters: add(index, …) at POS_PLAY (0) and then POS_USER (1) keeps
        // indexes equal to the constants, while inserting at 1 into an empty list would throw.
        mFragmentList.add(POS_PLAY, WorksVideoListFragment.getInstance(getReferSeq(), mPos, mType, mKeyWord, mFromUserInfo, mContent));
        mFragmentList.add(POS_USER, UserCenterFragment.getInstance());

        mAdapter.setFragmentList(mFragmentList);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(mAdapter);
    }

    private void startPlay() {
        if (mContent != null) {
            initViewPager();
        } else {
            // The progress dialog stays up until getPlayInfoResult dismisses it.
            mProDialog = MProgressDialog.dialog(this, R.string.load_video_data);
            PlayInfoTask task = new PlayInfoTask();
            task.setPlayInfoListener(this);
            task.start(mWid);
        }
    }

    @Override
    public void getPlayInfoResult(CoinVideo video) {
        // The result can arrive after the screen has started closing; returning here skips the
        // dialog and page building on a finishing activity.
        if (isFinishing()) {
            return;
        }
        mProDialog.dismiss();
        if (video != null) {
            // initCardData sets mContent, so the second startPlay call takes the page-building
            // branch instead of fetching again.
            initCardData(video);
            startPlay();
        } else {
            UIUtils.INSTANCE.showShortMessage(this, R.string.status_error);
            finish();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Dragging from page 0 toward page 1 reports position 0 with an offset rising from 0 to 1;
        // when it reaches 0.1 the user page is filled once.
        if (positionOffset >= 0.1 && position == 0) {
            if (!hasLoadUserData) {
                hasLoadUserData = true;
                loadUserCenterData();
            }
        }
    }

    @Override
    public void onPageSelected(int index) {
        // Pauses the previous page only if its index is inside the list, then resumes the newly
        // selected one.
        if (mCurrentIndex >= 0 && mCurrentIndex < mFragmentList.size()) {
            mFragmentList.get(mCurrentIndex).onFragmentPause();
        }
        mCurrentIndex = index;
        mFragmentList.get(mCurrentIndex).onFragmentResume();
    }

    private void loadUserCenterData() {
        // Fills the user page with the publisher of the video now shown, or clears it when the
        // list has no current video.
        CoinVideo video = ((WorksVideoListFragment) mFragmentList.get(POS_PLAY)).getCurVideo();
        if(video != null){
            ((UserCenterFragment) mFragmentList.get(POS_USER)).updateUserData(video.publisher, true);
        } else {
            ((UserCenterFragment) mFragmentList.get(POS_USER)).resetData();
        }
    }

    public void updateVerticalIndex() {
        // Clearing the flag makes the next drag toward the user page reload it for the video now
        // shown.
        hasLoadUserData = false;
    }

    @Override
    public void finish() {
        // Runs after the activity is closed: logged-out users go to the launch screen, and links
        // opened from the web start an ad-list task and open the main screen.
        super.finish();
        if (!Session.getInstance().isLogined()) {
            LaunchActivity.invoke(this);
        } else {
            if (isFromWeb) {
                new VideoListAdTask().start();
                MainActivity.invoke(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBackBtn) {
            finish();
        }
    }

    public void showFragment(int pos) {
        mViewPager.setCurrentItem(pos, true);
    }

    /**
     * Returns a point left of and above the back button's window position. For example, with
     * location (30, 60), width 90 and height 40, the point is (30 − 30, 60 − 20) = (0, 40); the
     * divisions are integer divisions.
     */
    public PointF getDiamondPoint() {
        int[] location = new int[2];
        mBackBtn.getLocationInWindow(location);
        PointF point = new PointF();
        point.x = location[0] - mBackBtn.getWidth() / 3;
        point.y = location[1] - mBackBtn.getHeight() / 2;
        return point;
    }

    public void getExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            mPos = intent.getIntExtra("pos", 0);
            mType = intent.getStringExtra("type");
            mWid = intent.getStringExtra("wid");
            mKeyWord = intent.getStringExtra("keyWord");
            mContent = (CardContent) intent.getSerializableExtra("content");
            mFromUserInfo = (UserInfo) intent.getSerializableExtra("extra_anchor");
        }
        // The scheme link is used only when no wid extra was given; the id comes from its "wid"
        // query parameter and an analytics event is logged.
        Uri data = getIntent().getData();
        if (data != null && StringUtil.isNull(mWid)) {
            String type;
            if (StringUtil.isNotNull(getString(R.string.scheme_name)) && getString(R.string.scheme_name).equals(data.getScheme())) {
                isFromWeb = true;
                mWid = data.getQueryParameter("wid");
                type = "mqing";
                Analytics.getInstance().event("lh", "refer:" + getRefer(), "source:" + type);
            }
        }
    }

    public boolean isSameToFromUser(UserInfo otherUser){
        // False when either user is missing; otherwise the two users are compared by uid.
        if(mFromUserInfo == null || otherUser == null){
            return false;
        }
        return mFromUserInfo.uid.equals(otherUser.uid);
    }

    public void setForbidScroll(boolean forbidScroll) {
        mViewPager.setForbidScroll(forbidScroll);
    }

    public void showGiftView(CoinVideo video) {
        // The gift panel is created once at full size and reused; each call shows it in the
        // container with the given video.
        if (mGiftPanelView == null) {
            mGiftPanelView = new FireGiftPanelView(this);
            mGiftPanelView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        mGiftPanelView.showGiftView(mContainerLayout, video);
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible gift panel, then moves from the user page to the video page,
        // and only on the video page leaves the screen.
        if (mGiftPanelView != null && mGiftPanelView.isVisible()) {
            mGiftPanelView.dismiss();
            return;
        }
        if (mViewPager.getCurrentItem() != POS_PLAY) {
            mViewPager.setCurrentItem(POS_PLAY);
        } else {
            super.onBackPressed();
        }
    }

}
