/*
 * Shows a full-width dialog with two tab panes, one for rewarders and one for sharers. Each pane
 * has its own refresh layout, recycler list, adapter, message view and last response. showDialog
 * must run first: it stores the video whose wid both request tasks put in their URLs, shows the
 * dialog, and starts a first-page load for both panes at once. Tab clicks set mCurrentIndex and
 * switch which pane is visible, and the refresh and load-more callbacks go through requestData to
 * the selected pane's task only. Each task's success handler rewrites the shared header totals and
 * the video's totalScore, so the response that arrives last sets them.
 */
package com.belvilor.android.firebull.dialog;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.VideoDiamondContent;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;

/**
 * Dialog listing the diamond rewarders and sharers of a video in two tabs.
 */
public class VideoDiamondDialog extends Dialog implements View.OnClickListener,
		BullRecyclerView.OnPullDownListener {

	/**
	 * Owning activity; it supplies strings and colors, and show and dismiss check whether it is
	 * finishing.
	 */
	public BaseActivity mContext;
	public String mRefer;
	public CoinVideo mVideo;
	public LinearLayout mRootView;
	public ImageView mColoseIv;
	public TextView mTotalDiamondTv;
	public TextView mPubTotalDiamondTv;
	public LinearLayout mVideoAppreciateLl;
	public LinearLayout mVideoShareLl;
	public TextView AppreciateTabTv;
	public TextView AppreciateTabBelowTv;
	public TextView ShareTabTv;
	public TextView ShareTabBelowTv;
	public SwipeRefreshLayout mRefreshLayout;
	public BullRecyclerView mListView;
	public SimpleRecAdapter mAdapter;
	public TextView mDataErrorTv;
	/**
	 * Last response for the rewarder pane; its lastPos is the paging cursor for the next load-more
	 * request, and -1 means no further page.
	 */
	public VideoDiamondContent mContent;
	
	public SwipeRefreshLayout mShareRefreshLayout;
	public BullRecyclerView mShareListView;
	public SimpleRecAdapter mShareAdapter;
	public TextView mShareDataErrorTv;
	/**
	 * Last response for the sharer pane, with the same lastPos rules as mContent.
	 */
	public VideoDiamondContent mShareContent;
	public static final int POS_VIDEO_APPRECIATE = 0;
	public static final int POS_VIDEO_SHARE = 1;
	/**
	 * Selected tab, which decides the pane that requestData and onMore act on; updateTabView runs
	 * only on tab clicks, so the first pane visibility comes from the layout.
	 */
	public int mCurrentIndex = POS_VIDEO_APPRECIATE;
	
	public VideoDiamondDialog(@NonNull BaseActivity context, String refer) {
		super(context, R.style.MyMiddleDialogStyle);
		mRefer = refer;
		mContext = context;
		init();
	}

	private void init(){
		setContentView(R.layout.layer_video_diamond_dialog);
		initWindow();
		mRootView = (LinearLayout) findViewById(R.id.v_root);
		mVideoAppreciateLl = (LinearLayout)findViewById(R.id.video_appreciate);
		mVideoShareLl = (LinearLayout)findViewById(R.id.video_share);
		mColoseIv = (ImageView) findViewById(R.id.iv_close);
		mTotalDiamondTv = (TextView) findViewById(R.id.tv_video_total_diamond);
		mPubTotalDiamondTv = (TextView) findViewById(R.id.tv_video_pub_total_diamond);
		AppreciateTabTv = (TextView) findViewById(R.id.tv_appreciate_tab);
		AppreciateTabBelowTv =(TextView) findViewById(R.id.tv_appreciate_tab_below);
		ShareTabTv = (TextView) findViewById(R.id.tv_share_tab);
		ShareTabBelowTv = (TextView) findViewById(R.id.tv_share_tab_below);
		
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_appreciate_refresh_layout);
		mListView = (BullRecyclerView) findViewById(R.id.v_appreciate_list);
		mAdapter = new SimpleRecAdapter(mContext, 23, mRefer);
		mListView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider_vertical_tran_3, 0, 0);
		mListView.setSwipeRefreshLayout(mRefreshLayout);
		mListView.setAdapter(mAdapter);
		mDataErrorTv = (TextView) findViewById(R.id.tv_appreciate_data_error);
		// Both lists report load-more to this same dialog, so onMore reads mCurrentIndex to know
		// which pane to page.
		mListView.setOnLoadMoreListener(this);
		
		mShareRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_share_refresh_layout);
		mShareListView = (BullRecyclerView) findViewById(R.id.v_share_list);
		mShareAdapter = new SimpleRecAdapter(mContext, 6, mRefer);
		mShareListView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider_vertical_tran_3, 0, 0);
		mShareListView.setSwipeRefreshLayout(mShareRefreshLayout);
		mShareListView.setAdapter(mShareAdapter);
		mShareDataErrorTv = (TextView) findViewById(R.id.tv_share_data_error);
		mShareListView.setOnLoadMoreListener(this);
		registerListeners();
	}
	
	private void initWindow() {
		Window window = getWindow();
		if (window != null) {
			// Removing the decor padding and using MATCH_PARENT width makes the dialog span the
			// screen width, while its height follows the content.
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams attr = window.getAttributes();
			attr.width = WindowManager.LayoutParams.MATCH_PARENT;
			attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(attr);
		}
		setCanceledOnTouchOutside(true);
	}
	private void registerListeners(){
		// A click on the root layout closes the dialog too, because onClick treats it like the
		// close icon.
		mRootView.setOnClickListener(this);
		mColoseIv.setOnClickListener(this);
		AppreciateTabTv.setOnClickListener(this);
		ShareTabTv.setOnClickListener(this);
	}
	
	public void showDialog(CoinVideo video){
		
		// An analytics event is sent on every showDialog call, tagged with the refer passed to the
		// constructor.
		Analytics.getInstance().event("btncli","refer:"+mRefer,"type:income");
		mVideo =video;
		mTotalDiamondTv.setText(String.format(mContext.getString(R.string.s_video_diamond_count), mVideo.totalScore));
		// The publisher total shows 0.0 until a response replaces it with publisherDiamond.
		mPubTotalDiamondTv.setText(String.format(mContext.getString(R.string.s_video_pub_diamond_count), 0.0 ));
		
		show();
		// Both panes load their first page (load type 1) whatever tab is selected, so switching
		// tabs later sends no request.
		new LoadDataTask(1).start(VideoDiamondContent.class);
		new ShareLoadDataTask(1).start(VideoDiamondContent.class);
	}
	
	@Override
	public void show() {
		// When the activity is null or finishing, show does nothing, and dismiss below uses the
		// same check, so a late call on a closing screen has no effect.
		if (mContext != null && !mContext.isFinishing()) {
			super.show();
		}
	}

	@Override
	public void dismiss() {
		if (mContext != null && !mContext.isFinishing()) {
			super.dismiss();
		}
		
	}

	@Override
	public void onClick(View view) {
		if (view == mRootView || view == mColoseIv) {
			dismiss();
		} else if (view == AppreciateTabTv) {
			 mCurrentIndex = POS_VIDEO_APPRECIATE;
			 updateTabView();
		} else if(view == ShareTabTv){
			mCurrentIndex = POS_VIDEO_SHARE;
			updateTabView();
		}
	}
	
	/** Loads the list of the currently selected tab. */
	private void requestData(int loadType){
		// Load type 1 fetches the first page, replaces the rows and sends no start cursor; type 2
		// appends the next page starting from the pane's lastPos.
		if (mCurrentIndex == POS_VIDEO_APPRECIATE) {
			new LoadDataTask(loadType).start(VideoDiamondContent.class);
		} else if (mCurrentIndex == POS_VIDEO_SHARE) {
			new ShareLoadDataTask(loadType).start(VideoDiamondContent.class);
		}
	}
	
	private void updateTabView(){
		if (mCurrentIndex == POS_VIDEO_APPRECIATE) {
			updateView(true,AppreciateTabTv,AppreciateTabBelowTv,mVideoAppreciateLl);
			updateView(false,ShareTabTv,ShareTabBelowTv,mVideoShareLl);
		}else if(mCurrentIndex == POS_VIDEO_SHARE){
			updateView(false,AppreciateTabTv,AppreciateTabBelowTv,mVideoAppreciateLl);
			updateView(true,ShareTabTv,ShareTabBelowTv,mVideoShareLl);
		}
	}
	
	/**
	 * The selected tab gets the highlight color, a visible underline and a shown pane; the other
	 * tab's underline is INVISIBLE so it keeps its space, while its pane is GONE and takes none.
	 */
	private void updateView(boolean isSelect,TextView tabTv,TextView tabBelowTv,LinearLayout ll){
		if (isSelect) {
			tabTv.setTextColor(mContext.getResources().getColor(R.color.color_ffa500));
			tabBelowTv.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
		}else{
			tabTv.setTextColor(mContext.getResources().getColor(R.color.color_99));
			tabBelowTv.setVisibility(View.INVISIBLE);
			ll.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onRefresh() {
		// Pull-down reloads only the selected pane, starting from the first page.
		requestData(1);
	}

	@Override
	public void onMore() {
		// Load-more is skipped when the selected pane has no rows or no response yet, or when its
		// last lastPos was -1; for example, after a response with lastPos 30 the next URL carries
		// start=30.
		if (mCurrentIndex == POS_VIDEO_APPRECIATE) {
			if(mAdapter == null || mAdapter.getCount() <= 0){
				return;
			}
			if(mContent == null || mContent.lastPos == -1){
				return;
			}
			requestData(2);
		} else if (mCurrentIndex == POS_VIDEO_SHARE) {
			if(mShareAdapter == null || mShareAdapter.getCount() <= 0){
				return;
			}
			if(mShareContent == null || mShareContent.lastPos == -1){
				return;
			}
			requestData(2);
		}
		
	}
	private class LoadDataTask extends GsonRequestWrapper<VideoDiamondContent>{

		/**
		 * 1 loads the first page and 2 the next one; the constructor always replaces this default.
		 */
		public int mLoadType = 2;
		public LoadDataTask(int loadType){
			mLoadType = loadType;
		}
		
		@Override
		public void onPreExecute() {
			// Only a first-page load shows the refresh spinner and hides the footer; a next-page
			// load leaves both alone.
			if(mLoadType == 1){
				mRefreshLayout.setRefreshing(true);
				mListView.setHideFooter();
			}
		}

		@Override
		public String generalUrl() {
			ParamBuilder builder = new ParamBuilder();
			// Pages hold up to 30 users, and start is sent only on next-page loads after an
			// earlier response, so a refresh always restarts from the beginning.
			builder.append("size", 30);
			if(mContent != null && mLoadType != 1){
				builder.append("start", mContent.lastPos);
			}
			builder.append("wid", mVideo.wid);
			// This roleType selects rewarders; the sharer task sends the same request with
			// VIDEO_SCORE_SHARER.
			builder.append("roleType", "VIDEO_SCORE_REWARDER");
			return WaquAPI.getInstance().parseGetUrl(
					builder.getParamList(),
					WaquAPI.getInstance().GET_VIDEO_DIAMOND_LIST_URL);
		}

		@Override
		public void onSuccess(VideoDiamondContent content) {
			// The response is stored before the empty check, so even an empty next page updates
			// the lastPos that onMore reads.
			mContent = content;
			mListView.loadComplete();
			// The header totals and the video's totalScore come from this response and overwrite
			// what the sharer task may have written.
			mVideo.totalScore=mContent.totalDiamond;
			mTotalDiamondTv.setText(String.format(mContext.getString(R.string.s_video_diamond_count), mContent.totalDiamond ));
			mPubTotalDiamondTv.setText(String.format(mContext.getString(R.string.s_video_pub_diamond_count), mContent.publisherDiamond ));
			if (mContent == null || CommonUtil.isEmpty(mContent.users)) {
				// An empty next page keeps the rows already shown; only an empty first page clears
				// the list and shows the message.
				if (mLoadType == 1) {
					setEmptyView();
				}
				mListView.setHideFooter();
				return;
			}
			
			mDataErrorTv.setVisibility(View.GONE);
			
			// A first page replaces the rows and later pages append to them.
			if (mLoadType == 1) {
				mAdapter.setList(mContent.users);
			} else {
				mAdapter.addAll(mContent.users);
			}
			mAdapter.notifyDataSetChanged();
			// The flag passed here is whether the server reported the end of the list with lastPos
			// -1.
			mListView.updateLoadMoreStatus(mContent.lastPos == -1);
		}

		@Override
		public void onAuthFailure(int errorCode) {
			mListView.loadComplete();
			// A failed next page keeps the current rows; only a first-page failure clears them and
			// shows the message.
			if (mLoadType == 1) {
				setEmptyView();
			}
		}

		@Override
		public void onError(int errorCode, VolleyError error) {
			mListView.loadComplete();
			if (mLoadType == 1) {
				setEmptyView();
			}
		}
		
		/**
		 * Clears the rewarder list and shows the message view; it is used for first-page failures
		 * and for an empty first page.
		 */
		private void setEmptyView(){
			mListView.setHideFooter();
			mListView.loadComplete();
			mAdapter.clean();
			mAdapter.notifyDataSetChanged();
			mDataErrorTv.setVisibility(View.VISIBLE);
			// The adapter was just cleaned, so the count is 0 and the text depends on
			// totalDiamond: a response with zero diamonds gives the empty message, and a nonzero
			// total or no response yet gives the error message.
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				if(mContent!=null && 0 == mContent.totalDiamond){
					mDataErrorTv.setText(mContext.getString(R.string.s_video_diamond_empty));
				}else{
					mDataErrorTv.setText(mContext.getString(R.string.s_video_diamond_error));
				}
			}
			
		}
	}
	
	
	/**
	 * Works like LoadDataTask but uses the sharer pane's own content, list, adapter and message
	 * view; after a non-empty response it sets the footer through setFooter.
	 */
	private class ShareLoadDataTask extends GsonRequestWrapper<VideoDiamondContent>{
		public int mLoadType = 2;

		public ShareLoadDataTask(int loadType){
			mLoadType = loadType;
		}
		
		@Override
		public void onPreExecute() {
			if(mLoadType == 1){
				mShareRefreshLayout.setRefreshing(true);
				mShareListView.setHideFooter();
			}
		}

		@Override
		public String generalUrl() {
			ParamBuilder builder = new ParamBuilder();
			builder.append("size", 30);
			if(mShareContent != null && mLoadType != 1){
				builder.append("start", mShareContent.lastPos);
			}
			builder.append("wid", mVideo.wid);
			builder.append("roleType", "VIDEO_SCORE_SHARER");
			return WaquAPI.getInstance().parseGetUrl(
					builder.getParamList(),
					WaquAPI.getInstance().GET_VIDEO_DIAMOND_LIST_URL);
		}

		@Override
		public void onSuccess(VideoDiamondContent content) {
			mShareContent = content;
			mShareListView.loadComplete();
			mVideo.totalScore = mShareContent.totalDiamond;
			mTotalDiamondTv.setText(String.format(mContext
					.getString(R.string.s_video_diamond_count),
					mShareContent.totalDiamond));
			mPubTotalDiamondTv.setText(String.format(mContext
					.getString(R.string.s_video_pub_diamond_count),
					mShareContent.publisherDiamond));
			if (mShareContent == null || CommonUtil.isEmpty(mShareContent.users)) {
				if (mLoadType == 1) {
					setEmptyView();
				}
				mShareListView.setHideFooter();
				return;
			}
			
			mShareDataErrorTv.setVisibility(View.GONE);
			if (mLoadType == 1) {
				mShareAdapter.setList(mShareContent.users);
			} else {
				mShareAdapter.addAll(mShareContent.users);
			}
			mShareAdapter.notifyDataSetChanged();
			setFooter();
		}

		@Override
		public void onAuthFailure(int errorCode) {
			mShareListView.loadComplete();
			if (mLoadType == 1) {
				setEmptyView();
			}
		}

		@Override
		public void onError(int errorCode, VolleyError error) {
			mShareListView.loadComplete();
			if (mLoadType == 1) {
				setEmptyView();
			}
		}
		
		private void setEmptyView(){
			mShareListView.setHideFooter();
			mShareListView.loadComplete();
			mShareAdapter.clean();
			mShareAdapter.notifyDataSetChanged();
			mShareDataErrorTv.setVisibility(View.VISIBLE);
			if (mLoadType == 1 && mShareAdapter.getCount() == 0) {
				if(mShareContent!=null && 0 == mShareContent.totalDiamond){
					mShareDataErrorTv.setText(mContext.getString(R.string.s_video_diamond_empty));
				}else{
					mShareDataErrorTv.setText(mContext.getString(R.string.s_video_diamond_error));
				}
			}
			
		}
		private void setFooter(){
			// When lastPos is -1 the server has no more sharers, so the footer is hidden; any
			// other value shows it so more pages can load.
			if(mShareContent.lastPos == -1){
				mShareListView.setHideFooter();
			} else {
				mShareListView.setShowFooter();
			}
		}
		
	}

}
