/*
 * Shows a paged grid of one user's video cards fetched from the server, picking the list (publish,
 * share, vote or like) from the "type" argument. Every load goes through requestLoadData with a
 * flow direction: 1 reloads from the first page and 2 appends the page after mContent.lastPos. A
 * LoadDataTask builds the URL and sends its callbacks to onPreExecute, onSuccess or onError. When
 * the listed user is the signed-in user and the type is publish, a local "draft" card is kept at
 * the head of the list while the draft table has a record, and this is rechecked on each resume.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.content.VideoRecord;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.snap.DraftBoxActivity;
import com.belvilor.android.firebull.store.VideoRecordDao;
import com.belvilor.android.firebull.ui.PlayVideoActivity;
import com.belvilor.android.firebull.ui.adapter.AbsRecCardAdapter;
import com.belvilor.android.firebull.ui.adapter.HomeRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BaseVideoGridListFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener,
		AbsRecCardAdapter.OnItemClickListener<CardContent.Card> {

	public TextView mEmptyTipView;
	public SwipeRefreshLayout mSwipeRefreshLayout;
	public BullRecyclerView mRecyclerView;
	public HomeRecAdapter mAdapter;
	/**
	 * Read from the "type" argument; anything other than share, vote or like requests the publish
	 * list, but draft handling needs exactly "type_publish".
	 */
	public String mType;// 视频类型
	/**
	 * Last page response, replaced on every success, so after a load-more it holds only that page;
	 * lastPos of -1 marks the end of the list.
	 */
	public CardContent mContent;
	/**
	 * User whose videos are listed; while null, loads clear the list instead of sending a request.
	 */
	public UserInfo mUserInfo;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_video_list;
	}

	@Override
	public void initView() {
		mEmptyTipView = (TextView) mRootView.findViewById(R.id.tv_empty_tip);
		mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.srl_home_video);
		mRecyclerView = (BullRecyclerView) mRootView.findViewById(R.id.recyclerView);
		mRecyclerView.setMode(BullRecyclerView.MODE_GRID, R.drawable.bg_divider_vertical_tran_3, R.drawable.bg_divider_horizontal_tran_3, 3);
		mRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
		mRecyclerView.setOnLoadMoreListener(this);
		mAdapter = new HomeRecAdapter(getContext(), getFragmentRefer());
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		// The first load is a full reload (direction 1).
		requestLoadData(1);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// A missing "type" key falls back to the publish list.
			mType = args.getString("type", "type_publish");
			mUserInfo = (UserInfo) args.getSerializable("extra_anchor");
		}
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		// Re-syncs the draft card with the draft table on every resume, so drafts saved or deleted
		// on other screens show up on return.
		checkDraftVideo();
	}

	private void checkDraftVideo() {
		if(mUserInfo == null){
			return;
		}
		// Only the signed-in user's own publish list shows a draft card.
		if ("type_publish".equals(mType) && Session.getInstance().isCurrentUser(mUserInfo.uid)) {
			VideoRecordDao videoRecordDao = (VideoRecordDao) DaoManager.getInstance().getDao(VideoRecord.class);
			// The result is only null-checked: non-null means the draft table has at least one
			// record.
			VideoRecord videoRecord = videoRecordDao.loadLimitByDesc(1);
			if (hasDraftVideoInUI()) {//列表中存在草稿箱，判断是否需要删除或更新
				if (videoRecord != null) {//存在草稿箱记录则更新插入到列表中的草稿箱卡片
					// The draft card stays; rebinding position 0 refreshes what it shows.
					mAdapter.notifyItemChanged(0);
				} else {//不存在则删除插入到列表的草稿箱卡片
					// Removes the first card, the position where draft cards are inserted.
					mAdapter.getList().remove(0);
					mAdapter.notifyAllChanged();
					// If dropping the draft left nothing, the empty tip replaces the grid.
					if(mAdapter.getCount() == 0){
						showErrorTipView(true);
					}
				}
			} else {//列表中不存在草稿箱，判断草稿箱表中是否有记录需要插入草稿箱卡片
				if(videoRecord != null){
					CardContent.Card draftCard = new CardContent.Card();
					draftCard.ct = "draft";
					// A new draft card goes to the head and the grid scrolls up so it is visible.
					mAdapter.getList().add(0, draftCard);
					mAdapter.notifyAllChanged();
					mRecyclerView.smoothScrollToPosition(0);
					showErrorTipView(false);
				}
			}
		}
	}

	/**
	 * 列表中是否存在草稿箱记录
	 */
	private boolean hasDraftVideoInUI() {
		if (mAdapter.getCount() <= 0) {
			return false;
		}
		for (CardContent.Card card : mAdapter.getList()) {
			if ("draft".equals(card.ct)) {
				return true;
			}
		}
		return false;
	}

	private String generalUrl(int flowDirection) {
		ParamBuilder builder = new ParamBuilder();
		builder.append("size", 10);
		// Only load-more sends "start"; a reload omits it so the first page comes back. Example:
		// lastPos 10 with direction 2 gives start=10.
		if (mContent != null && flowDirection != 1) {
			builder.append("start", mContent.lastPos);
		}
		// Requests are only started while mUserInfo is set, so it is non-null here.
		builder.append("showUid", mUserInfo.uid);
		String shortUrl;
		if ("type_share".equals(mType)) {
			shortUrl = WaquAPI.getInstance().USER_SHARE_VIDEOS;
		} else if ("type_vote".equals(mType)) {
			shortUrl = WaquAPI.getInstance().USER_VOTE_VIDEOS;
		} else if ("type_like".equals(mType)) {
			shortUrl = WaquAPI.getInstance().USER_LIKE_VIDEOS;
		} else {
			shortUrl = WaquAPI.getInstance().USER_PUBLISH_VIDEOS;
		}
		return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), shortUrl);
	}

	@Override
	public void onMore() {
		// Loads more only when a page has arrived, the end marker -1 has not been reached and the
		// grid already has cards.
		if (mContent != null && mContent.lastPos != -1 && mAdapter.getCount() > 0) {
			requestLoadData(2);
		}
	}

	@Override
	public void onRefresh() {
		requestLoadData(1);
	}

	private void onError(int flowDirection) {
		mRecyclerView.loadComplete();
		// A failed reload with nothing shown gets the empty tip; a failed load-more keeps the
		// cards already shown.
		if (flowDirection == 1 && mAdapter.getCount() == 0) {
			showErrorTipView(true);
		}
		if (flowDirection == 1) {
			// A draft card may still be added after a failed reload, which hides the empty tip
			// again.
			addDraftCard();
		}
	}

	/**
	 * Puts the draft card into both mContent.cards and the adapter so the two stay in step;
	 * nothing is added if a draft card is already anywhere in the grid.
	 */
	private void addDraftCard() {
		if (Session.getInstance().isCurrentUser(mUserInfo.uid) && "type_publish".equals(mType)) {
			VideoRecordDao dao = (VideoRecordDao) DaoManager.getInstance().getDao(VideoRecord.class);
			if(dao != null){
				VideoRecord videoRecord = dao.loadLimitByDesc(1);
				if (videoRecord != null){
					if(mContent != null){
						if(mContent.cards == null){
							mContent.cards = new ArrayList<>();
						}
					} else{
						mContent = new CardContent();
						mContent.cards = new ArrayList<>();
					}
					boolean has = false;
					for(CardContent.Card card : mAdapter.getList()){
						if("draft".equals(card.ct)){
							has = true;
							break;
						}
					}
					if(has == false){
						CardContent.Card card = new CardContent.Card();
						card.ct = "draft";
						mContent.cards.add(0, card);
						mAdapter.add(0, card);
						mAdapter.notifyItemInserted(0);
						showErrorTipView(false);
					}
				}
			}
		}
	}

	private void onPreExecute(int flowDirection) {
		// A reload with an empty grid shows a loading text instead of the swipe spinner; with
		// cards shown it uses the spinner, and load-more changes nothing here.
		if (flowDirection == 1 && mAdapter.getCount() == 0) {
			mSwipeRefreshLayout.setRefreshing(false);
			mRecyclerView.setVisibility(View.GONE);
			mEmptyTipView.setVisibility(View.VISIBLE);
			mEmptyTipView.setText(R.string.load_video_data);
		} else if (flowDirection == 1 && mAdapter.getCount() > 0) {
			mSwipeRefreshLayout.setRefreshing(true);
		}
	}

	private void onSuccess(int flowDirection, CardContent content) {
		// Replaced even when the response is null.
		mContent = content;
		mRecyclerView.loadComplete();
		mEmptyTipView.setVisibility(View.GONE);
		// On a reload the draft card is put at the head of the response before display, so it sits
		// at position 0 ahead of the server cards; load-more pages never get one.
		if (flowDirection == 1 && Session.getInstance().isCurrentUser(mUserInfo.uid) && "type_publish".equals(mType)) {
			VideoRecordDao dao = (VideoRecordDao) DaoManager.getInstance().getDao(VideoRecord.class);
			if(dao != null){
				VideoRecord videoRecord = dao.loadLimitByDesc(1);
				if (videoRecord != null){
					CardContent.Card card = new CardContent.Card();
					card.ct = "draft";
					if(mContent == null){
						mContent = new CardContent();
						mContent.cards = new ArrayList<>();
					} else{
						if(mContent.cards == null){
							mContent.cards = new ArrayList<>();
						}
					}
					mContent.cards.add(0, card);
				}
			}
		}
		// A reload that returned no server cards still passes here when a draft card was
		// prepended, showing just the draft.
		if (mContent != null && mContent.success && !CommonUtil.isEmpty(mContent.cards)) {
			mRecyclerView.setVisibility(View.VISIBLE);
			if (flowDirection == 1) {
				mAdapter.clean();
				mAdapter.notifyAllChanged();
				mAdapter.addAll(mContent.cards);
				mAdapter.notifyAllChanged();
				// lastPos of -1 tells the view there are no more pages.
				mRecyclerView.updateLoadMoreStatus(mContent.lastPos == -1);
				mRecyclerView.smoothScrollToPosition(0);
			} else {
				// Only the new range is announced; example: 10 cards shown and 10 arriving
				// notifies 10 insertions starting at 10.
				int before = mAdapter.getCount();
				mAdapter.addAll(mContent.cards);
				mAdapter.notifyRangeInserted(before, mContent.cards.size());
				mRecyclerView.updateLoadMoreStatus(mContent.lastPos == -1);
			}
		} else {
			// A successful refresh with no cards means the list is empty now.
			if (flowDirection == 1 && mContent != null && mContent.success) {
				mAdapter.clean();
				mAdapter.notifyAllChanged();
			}
			// An empty or failed load-more keeps the existing cards and shows no tip.
			if (flowDirection == 1 && mAdapter.getCount() == 0) {
				showErrorTipView(true);
			}
			// Nothing was added, so the load-more footer is hidden.
			mRecyclerView.setHideFooter();
		}
	}

	private void requestLoadData(int flowDirection) {
		// With no user there is nothing to query: the grid is cleared and the spinner stopped.
		if(mUserInfo == null){
			mAdapter.clean();
			mAdapter.notifyAllChanged();
			mSwipeRefreshLayout.setRefreshing(false);
		}else {
			new LoadDataTask(flowDirection, this).start(CardContent.class);
		}
	}

	@Override
	public void onItemClick(CardContent.Card card, int position) {
		// Draft cards open the draft box instead of the player.
		if ("draft".equals(card.ct)) {
			DraftBoxActivity.Companion.invoke(mActivity);
		}else{
			// The player gets a new CardContent holding only the "video" cards; without a response
			// yet, the current card count is used as lastPos.
			CardContent cardContent = new CardContent();
			cardContent.cards = new ArrayList<>();
			if (mContent != null) {
				cardContent.lastPos = mContent.lastPos;
			} else {
				cardContent.lastPos = mAdapter.getCount();
			}
			boolean containsDraft = false;
			for(CardContent.Card cardV : mAdapter.getList()){
				if("video".equals(cardV.ct)){
					cardContent.cards.add(cardV);
				}else {
					containsDraft = true;
				}
			}
			// The clicked position counts the draft card, so when one is present the card is found
			// by identity in the video-only list. Example: draft at 0, click at 3 gives index 2.
			int playPosition = position;
			if(containsDraft){
				for(int i=0; i<cardContent.cards.size(); i++){
					CardContent.Card c = cardContent.cards.get(i);
					if(c == card){
						playPosition = i;
					}
				}
			}
			PlayVideoActivity.invoke(getContext(), playPosition, mType, mUserInfo, cardContent);
			CoinVideo video = card.video;
			if(video != null){
				Analytics.getInstance().event("ldwc", "wid:" + video.wid, "refer:" + getFragmentRefer(), "ctag:" + video.ctag);
			}
		}
	}

	/**
	 * true hides the grid and shows a no-data or no-network text depending on connectivity; false
	 * shows the grid and hides the tip.
	 */
	private void showErrorTipView(boolean emptyShow) {
		if (emptyShow) {
			mRecyclerView.setVisibility(View.GONE);
			mEmptyTipView.setVisibility(View.VISIBLE);
			if(NetworkUtil.isConnected(getContext())){
				mEmptyTipView.setText(R.string.no_video_data);
			}else{
				mEmptyTipView.setText(R.string.no_net_error);
			}
		} else {
			mRecyclerView.setVisibility(View.VISIBLE);
			mEmptyTipView.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the fragment through a weak reference so a pending request does not keep it alive;
	 * each callback is dropped when the fragment is gone or detached.
	 */
	private static class LoadDataTask extends GsonRequestWrapper<CardContent> {

		public int mLoadType;
		public WeakReference<BaseVideoGridListFragment> mOwner;

		private LoadDataTask(int mLoadType, BaseVideoGridListFragment owner) {
			this.mLoadType = mLoadType;
			mOwner = new WeakReference<>(owner);
		}

		@Override
		public String generalUrl() {
			BaseVideoGridListFragment fragment = mOwner.get();
			if (fragment != null && !fragment.isDetached()) {
				return fragment.generalUrl(mLoadType);
			}
			// With no live fragment an empty URL is returned.
			return "";
		}

		@Override
		public void onError(int errorCode, VolleyError error) {
			BaseVideoGridListFragment fragment = mOwner.get();
			if (fragment != null && !fragment.isDetached()) {
				fragment.onError(mLoadType);
			}
		}

		@Override
		public void onPreExecute() {
			BaseVideoGridListFragment fragment = mOwner.get();
			if (fragment != null && !fragment.isDetached()) {
				fragment.onPreExecute(mLoadType);
			}
		}

		@Override
		public void onSuccess(CardContent content) {
			BaseVideoGridListFragment fragment = mOwner.get();
			if (fragment != null && !fragment.isDetached()) {
				fragment.onSuccess(mLoadType, content);
			}
		}

		@Override
		public void onAuthFailure(int errorCode) {
			// A 403 logs the user out; other auth failure codes are ignored.
			if(errorCode == 403){
				BullApplication.getInstance().logout("");
			}
		}
	}

}
