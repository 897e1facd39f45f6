/*
 * An overlay that shows one load state: a loading bar, an empty-data message, a network or data
 * error with a retry action, or nothing at all. setStatus is the entry point. It stores the status
 * and refer key, hides every panel through loadCompletion, then shows the panel for that status;
 * the completion state hides the whole view. The refer key only changes the empty-state message.
 * Taps on the confirm text go to OnLoadErrorListener according to the stored status.
 */
package com.belvilor.android.firebull.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.framework.utils.StringUtil;

public class LoadStatusView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Plain int constants. For any other value, setStatus leaves the view visible with every panel
	 * hidden.
	 */
	public class Status {
		public static final int STATUS_LOADING = 0;
		public static final int STATUS_EMPTY = 1;
		public static final int STATUS_NET_ERROR = 2;
		public static final int STATUS_COMPLETION = 3;
		public static final int STATUS_DATA_ERROR = 4;
	}

	public RelativeLayout mLoadingBarRlayout;
	public RelativeLayout mLoadStatusRlayout;
	public TextView mLoadStatusConfirmTv;//确认按钮
	public ImageView mLoadStatusIv;
	public TextView mLoadStatusDesTv;//描述：暂无数据哦...
	public OnLoadErrorListener mLoadErrorListener;
	public LinearLayout mDownLoadTitleLayout;
	public LinearLayout mLoadStatusTipLayout;
	public TextView mErrorTipTv;
	/**
	 * Compared against fixed keys in showEmptyStatusView. Any other value, including an empty
	 * string, gives the generic no-data message.
	 */
	public String mRefer = "";
	/**
	 * Read by onClick to pick the callback, so it always reflects what setStatus last showed.
	 */
	public int mLoadStatus = Status.STATUS_COMPLETION;

	public LoadStatusView(Context context) {
		super(context);
		init(context);
	}

	public LoadStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.include_load_status, this);
		mLoadingBarRlayout = (RelativeLayout) findViewById(R.id.rl_loading);
		mDownLoadTitleLayout = (LinearLayout) findViewById(R.id.layout_down_load_title);
		mLoadStatusRlayout  = (RelativeLayout)findViewById(R.id.rlayout_load_status);
		mLoadStatusIv = (ImageView)findViewById(R.id.iv_load_status);
		mLoadStatusDesTv  = (TextView)findViewById(R.id.tv_load_status_des);
		mLoadStatusConfirmTv = (TextView)findViewById(R.id.tv_load_status_do);
		mErrorTipTv = (TextView)findViewById(R.id.tv_error_tip);
		mLoadStatusTipLayout  = (LinearLayout)findViewById(R.id.layout_load_status_tip);
		mLoadStatusRlayout.setOnClickListener(this);
		mLoadStatusConfirmTv.setOnClickListener(this);
		mDownLoadTitleLayout.setOnClickListener(this);
		// Field initializers have already run, so the view starts hidden in the completion state
		// with an empty refer.
		setStatus(Status.STATUS_COMPLETION, mRefer);
	}

	private void showDataErrorView(){
		mLoadStatusConfirmTv.setVisibility(VISIBLE);
		mLoadStatusIv.setImageResource(R.mipmap.ic_no_data);
		setLoadStatusTv(getContext().getString(R.string.load_data_error), getContext().getString(R.string.go_to_refresh));
		mLoadStatusIv.setVisibility(VISIBLE);
		mLoadStatusRlayout.setVisibility(VISIBLE);
	}

	/**
	 * Unlike the error views, this never makes the icon visible, so after setWhiteBackground has
	 * hidden it the empty state shows no icon.
	 */
	private void showEmptyStatusView(){
		mLoadStatusRlayout.setVisibility(VISIBLE);
		mLoadStatusConfirmTv.setVisibility(VISIBLE);
		mDownLoadTitleLayout.setVisibility(GONE);
		mLoadStatusIv.setImageResource(R.mipmap.ic_no_data);
		// Every branch passes null as the confirm text. setLoadStatusTv then sets the confirm
		// text's visibility from that null, replacing the VISIBLE set just before.
		if ("psearch".equals(mRefer)) {
			mLoadStatusConfirmTv.setVisibility(VISIBLE);
			setLoadStatusTv(getContext().getString(R.string.has_no_user), null);
		} else if ("friends".equals(mRefer)) {
			mLoadStatusConfirmTv.setVisibility(VISIBLE);
			setLoadStatusTv(getContext().getString(R.string.has_no_invite_friend), null);
		} else if ("pmsg_dividend".equals(mRefer)) {
			mLoadStatusConfirmTv.setVisibility(VISIBLE);
			setLoadStatusTv(getContext().getString(R.string.has_no_dividend_msg), null);
		} else if ("plive_pk_recom".equals(mRefer)) {
			mLoadStatusConfirmTv.setVisibility(VISIBLE);
			setLoadStatusTv(getContext().getString(R.string.pk_toast_recommend), null);
		} else if ("plive_pk_like".equals(mRefer)) {
			mLoadStatusConfirmTv.setVisibility(VISIBLE);
			setLoadStatusTv(getContext().getString(R.string.pk_toast_follow), null);
		} else if ("order_category".equals(mRefer)) {
			mLoadStatusConfirmTv.setVisibility(VISIBLE);
			setLoadStatusTv(getContext().getString(R.string.product_order_no_data), null);
		} else if ("window_mng".equals(mRefer)) {
			mLoadStatusConfirmTv.setVisibility(VISIBLE);
			setLoadStatusTv(getContext().getString(R.string.product_no_data), null);
		} else if ("pproduct_settle".equals(mRefer)) {
			mLoadStatusConfirmTv.setVisibility(VISIBLE);
			setLoadStatusTv(getContext().getString(R.string.product_settle_no_data), null);
		} else if ("pproduct_unsettle".equals(mRefer)) {
			mLoadStatusConfirmTv.setVisibility(VISIBLE);
			setLoadStatusTv(getContext().getString(R.string.product_unsettle_no_data), null);
		} else {
			mLoadStatusConfirmTv.setVisibility(VISIBLE);
			setLoadStatusTv(getContext().getString(R.string.has_no_data), null);
		}
	}

	private void showNetErrorView(){
		mLoadStatusConfirmTv.setVisibility(VISIBLE);
		mLoadStatusIv.setImageResource(R.mipmap.ic_no_net);
		setLoadStatusTv(getContext().getString(R.string.load_net_error), "");
		mLoadStatusIv.setVisibility(VISIBLE);
		mLoadStatusRlayout.setVisibility(VISIBLE);
	}

	/**
	 * 加载完成,关闭所有加载中,失败等状态界面
	 */
	public void loadCompletion(){
		// Only the panels are hidden; the view's own visibility is untouched. setStatus relies on
		// this to reset before it shows a single panel.
		mLoadingBarRlayout.setVisibility(GONE);
		mLoadStatusRlayout.setVisibility(GONE);
		mLoadStatusTipLayout.setVisibility(GONE);
		mDownLoadTitleLayout.setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		// Only the confirm text dispatches. Taps on the status panel and the title layout, also
		// registered in init, end here.
		if(mLoadStatusConfirmTv == v){
			if(null == mLoadErrorListener){
				return;
			}
			// Example: after setStatus(STATUS_NET_ERROR, refer) a tap calls onError. The loading
			// and completion states call nothing.
			if(mLoadStatus == Status.STATUS_EMPTY){
				mLoadErrorListener.onEmptyError();
			}else if(mLoadStatus == Status.STATUS_DATA_ERROR || mLoadStatus == Status.STATUS_NET_ERROR){
				mLoadErrorListener.onError();
			}
		}
	}

	public void setLoadErrorListener(OnLoadErrorListener listener){
		mLoadErrorListener  = listener;
	}

	/**
	 * 设置状态
	 * @param status
	 */
	public void setStatus(int status, String refer){
		this.mLoadStatus = status;
		this.mRefer = refer;
		loadCompletion();
		// Shown first for every status; only the completion case hides it again.
		setVisibility(VISIBLE);
		switch (status){
			case Status.STATUS_LOADING:
				mLoadStatusRlayout.setVisibility(View.GONE);
				mLoadingBarRlayout.setVisibility(VISIBLE);
				break;
			case Status.STATUS_EMPTY:
				showEmptyStatusView();
				break;
			case Status.STATUS_NET_ERROR:
				showNetErrorView();
				break;
			case Status.STATUS_DATA_ERROR:
				showDataErrorView();
				break;
			case Status.STATUS_COMPLETION:
				setVisibility(GONE);
				loadCompletion();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Restyles the panels in place without touching mLoadStatus. The error views make the icon
	 * visible again, but the empty view does not.
	 */
	public void setWhiteBackground(){
		mLoadStatusRlayout.setBackgroundResource(R.color.white);
		mLoadStatusIv.setVisibility(GONE);
		mLoadStatusTipLayout.setVisibility(GONE);
		mDownLoadTitleLayout.setVisibility(GONE);
		mLoadStatusDesTv.setTextColor(getResources().getColor(R.color.color_99));
		mLoadStatusConfirmTv.setTextColor(getResources().getColor(R.color.color_99));
		mErrorTipTv.setTextColor(getResources().getColor(R.color.color_99));
	}
	
	/**
	 * A null description hides the description text, while an empty one still shows it. The
	 * confirm text is shown or hidden according to StringUtil.isNull on confirmStr.
	 */
	public void setLoadStatusTv(String des, String confirmStr){
		if(null != mLoadStatusDesTv ){
			if(null == des){
				mLoadStatusDesTv.setVisibility(GONE);
			}else{
				mLoadStatusDesTv.setText(des);
				mLoadStatusDesTv.setVisibility(VISIBLE);
			}
		}
		if(null != mLoadStatusConfirmTv){
			if(StringUtil.isNull(confirmStr)){
				mLoadStatusConfirmTv.setVisibility(GONE);
			}else{
				mLoadStatusConfirmTv.setText(confirmStr);
				mLoadStatusConfirmTv.setVisibility(VISIBLE);
			}
		}
	}

	public void setLoadingBgResource(int res){
		mLoadingBarRlayout.setBackgroundResource(res);
	}

	public void setStatusBackgroudColor(int color) {
		mLoadStatusRlayout.setBackgroundColor(color);
	}

	/**
	 * The host implements this to retry: onEmptyError for the empty state, onError for network and
	 * data errors.
	 */
	public interface OnLoadErrorListener{
		void onEmptyError();
		void onError();
	}
}
