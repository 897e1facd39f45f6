/*
 * A pop-up panel for bidding in a red-envelope auction. showAuctioBidView fills its labels from an
 * AuctionRedContent, works out how much the user may bid and attaches the panel over the
 * Activity's content area. A TextWatcher keeps the bid button's label in step with what is typed
 * and caps the entry at that amount. Tapping the button posts the bid with auctionBin, whose reply
 * either closes the panel and refreshes the host activity's item or refreshes the panel through
 * upData. Tapping elsewhere in the panel removes it with hideView.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.AuctionRedContent;
import com.belvilor.android.firebull.content.AuctionRedListContent;
import com.belvilor.android.firebull.ui.AuctionRedenvelopeActivity;
import com.belvilor.android.firebull.utils.ShortcutsUtil;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;

public class AuctioBidView extends LinearLayout implements View.OnClickListener{

	public RelativeLayout mAuctionBidRootRl;
	public AuctionRedContent mContent;
	//拍卖金额
	public TextView mAuctionBidMoneyTv;
	//最高出价
	public TextView mAuctionBidMaxTv;
	//最低出价
	public TextView mAuctionBidMinTv;
	//我的出价
	public TextView mAuctionBidMyTv;
	//出价数量输入框
	public EditText mAuctionBidInpitEdit;
	//可出价数量
	public TextView mAuctionBidFcAmountTv;
	//手续费扣除说明
	public TextView mAuctionBidDeductionTv;
	//出价按钮
	public TextView mAuctionBidTv;

	/**
	 * Amount still available for bidding, kept as a decimal string. The text watcher caps input at
	 * it, and the button colour check compares the minimum bid against it.
	 */
	public String mFCAmount;

	/**
	 * Used for drawables, for hiding the keyboard and for the cast to the host activity after a
	 * successful bid.
	 */
	public Context mContext;

	/**
	 * The three constructors do the same setup. Clicks on this view and on the root layout both
	 * reach onClick and close the panel, and only the bid button sends a bid.
	 */
	public AuctioBidView(Context context) {
		super(context);
		LinearLayout.inflate(getContext(), R.layout.include_auction_bid_view, this);

		mAuctionBidRootRl = (RelativeLayout) findViewById(R.id.rl_auction_bid_root);
		mAuctionBidMoneyTv = (TextView) findViewById(R.id.tv_auction_bid_money);
		mAuctionBidMaxTv = (TextView) findViewById(R.id.tv_auction_bid_max);
		mAuctionBidMinTv = (TextView) findViewById(R.id.tv_auction_bid_min);
		mAuctionBidMyTv = (TextView) findViewById(R.id.tv_auction_bid_my);
		mAuctionBidInpitEdit = (EditText) findViewById(R.id.edt_auction_bid_input);
		mAuctionBidFcAmountTv = (TextView) findViewById(R.id.tv_auction_bid_fc_amount);
		mAuctionBidDeductionTv = (TextView) findViewById(R.id.tv_auction_bid_deduction);
		mAuctionBidTv = (TextView) findViewById(R.id.tv_auction_bid);

		setOnClickListener(this);
		mAuctionBidRootRl.setOnClickListener(this);
		mAuctionBidTv.setOnClickListener(this);

		mContext = context;
	}

	public AuctioBidView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		LinearLayout.inflate(getContext(), R.layout.include_auction_bid_view, this);
		mAuctionBidRootRl = (RelativeLayout) findViewById(R.id.rl_auction_bid_root);
		mAuctionBidMoneyTv = (TextView) findViewById(R.id.tv_auction_bid_money);
		mAuctionBidMaxTv = (TextView) findViewById(R.id.tv_auction_bid_max);
		mAuctionBidMinTv = (TextView) findViewById(R.id.tv_auction_bid_min);
		mAuctionBidMyTv = (TextView) findViewById(R.id.tv_auction_bid_my);
		mAuctionBidInpitEdit = (EditText) findViewById(R.id.edt_auction_bid_input);
		mAuctionBidFcAmountTv = (TextView) findViewById(R.id.tv_auction_bid_fc_amount);
		mAuctionBidDeductionTv = (TextView) findViewById(R.id.tv_auction_bid_deduction);
		mAuctionBidTv = (TextView) findViewById(R.id.tv_auction_bid);

		setOnClickListener(this);
		mAuctionBidRootRl.setOnClickListener(this);
		mAuctionBidTv.setOnClickListener(this);

		mContext = context;
	}

	public AuctioBidView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LinearLayout.inflate(getContext(), R.layout.include_auction_bid_view, this);
		mAuctionBidRootRl = (RelativeLayout) findViewById(R.id.rl_auction_bid_root);
		mAuctionBidMoneyTv = (TextView) findViewById(R.id.tv_auction_bid_money);
		mAuctionBidMaxTv = (TextView) findViewById(R.id.tv_auction_bid_max);
		mAuctionBidMinTv = (TextView) findViewById(R.id.tv_auction_bid_min);
		mAuctionBidMyTv = (TextView) findViewById(R.id.tv_auction_bid_my);
		mAuctionBidInpitEdit = (EditText) findViewById(R.id.edt_auction_bid_input);
		mAuctionBidFcAmountTv = (TextView) findViewById(R.id.tv_auction_bid_fc_amount);
		mAuctionBidDeductionTv = (TextView) findViewById(R.id.tv_auction_bid_deduction);
		mAuctionBidTv = (TextView) findViewById(R.id.tv_auction_bid);

		setOnClickListener(this);
		mAuctionBidRootRl.setOnClickListener(this);
		mAuctionBidTv.setOnClickListener(this);

		mContext = context;
	}

	/**
	 * Call only while the panel is not shown, because addView at the end throws if the view
	 * already has a parent. A null content returns before any state changes.
	 */
	public void showAuctioBidView(AuctionRedContent content, String auctionFee, String fcAmount){
		if (content == null){
			return;
		}

		mContent = content;
		//可出价总额 = 火晶余额(+已出价) - 手续费
		if (TextUtils.equals(content.myAmount, "未参与")){
			mFCAmount = String.valueOf(Long.parseLong(fcAmount) - Long.parseLong(auctionFee));
			mAuctionBidMyTv.setText(String.format("我的出价：%1$s", content.myAmount));
		}else {
			mFCAmount = String.valueOf(Long.parseLong(fcAmount) + Long.parseLong(content.myAmount) - Long.parseLong(auctionFee));
			mAuctionBidMyTv.setText(String.format("我的出价：%1$s火晶", content.myAmount));
		}

		//清空输入框数据
		mAuctionBidInpitEdit.setText("");
		// Resets the button label, because the input was just cleared and the label shows the
		// amount typed.
		mAuctionBidTv.setText("出价");
		//拍卖金额
		mAuctionBidMoneyTv.setText(String.format("¥%1$s红包竞拍", content.amount));
		mAuctionBidMaxTv.setText(String.format("当前最高出价：%1$s火晶", content.maxAmount));
		mAuctionBidMinTv.setText(String.format("当前最低出价：%1$s火晶", content.minAmount));
		mAuctionBidMyTv.setText(String.format("我的出价：%1$s火晶",  content.myAmount));
		mAuctionBidFcAmountTv.setText(String.format("可出价火晶 %1$s", mFCAmount));
		mAuctionBidDeductionTv.setText(String.format("每次出价将扣除%1$sFC手续费", auctionFee));
		// && binds tighter than ||, so the button is grey when a minimum bid exists and is above
		// the available amount, or when nothing is available. For example, minAmount 800 with
		// mFCAmount 690 is grey, while minAmount "暂无" with mFCAmount 690 stays red.
		if ((!TextUtils.equals(content.minAmount, "暂无")) && Long.parseLong(content.minAmount) > Long.parseLong(mFCAmount) || Long.parseLong(mFCAmount) <= 0){
			mAuctionBidTv.setBackground(mContext.getResources().getDrawable(R.drawable.bg_gray_btn));
		}else {
			mAuctionBidTv.setBackground(mContext.getResources().getDrawable(R.drawable.bg_auction_red_bid));
		}


		mAuctionBidInpitEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text resets the label; the later branches parse the text, so they run only
				// on digit strings of at most 18 characters, which fit in a long.
				if (TextUtils.isEmpty(mAuctionBidInpitEdit.getText().toString())){
					mAuctionBidTv.setText("出价" );
				}else if (!mAuctionBidInpitEdit.getText().toString().matches("\\d{1,18}")){
					// Text that is no whole number of FC (the field takes any text) is no bid.
					mAuctionBidTv.setText("出价" );
				}else if (Long.parseLong(mAuctionBidInpitEdit.getText().toString()) > Long.parseLong(mFCAmount)){
					mAuctionBidTv.setText(String.format("出价(%1$sFC)",mFCAmount));
					mAuctionBidInpitEdit.setText(mFCAmount);
				}else {
					mAuctionBidTv.setText(String.format("出价(%1$sFC)",mAuctionBidInpitEdit.getText().toString()));
				}

			}
		});

		// The host context must be an Activity, or the cast throws. The panel is added as the last
		// child of the window's content frame, so it draws over the screen.
		ViewGroup content1 = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
		content1.addView(this);
	}

	/**
	 * Unlike showAuctioBidView, this takes fcAmount as the available amount without subtracting
	 * the fee, and it does not touch the input field or the button label. content must be
	 * non-null.
	 */
	public void upData(AuctionRedContent content,String auctionFee, String fcAmount){
		mContent = content;
		mFCAmount = fcAmount;
		mAuctionBidMoneyTv.setText(String.format("¥%1$s红包竞拍", content.amount));
		mAuctionBidMaxTv.setText(String.format("当前最高出价：%1$s火晶", content.maxAmount));
		mAuctionBidMinTv.setText(String.format("当前最低出价：%1$s火晶", content.minAmount));
		mAuctionBidMyTv.setText(String.format("我的出价：%1$s火晶",  content.myAmount));
		mAuctionBidFcAmountTv.setText(String.format("可出价火晶 %1$s", mFCAmount));
		mAuctionBidDeductionTv.setText(String.format("每次出价将扣除%1$sFC手续费", auctionFee));
		if ((!TextUtils.equals(content.minAmount, "暂无")) && Long.parseLong(content.minAmount) > Long.parseLong(mFCAmount) || Long.parseLong(mFCAmount) <= 0){
			mAuctionBidTv.setBackground(mContext.getResources().getDrawable(R.drawable.bg_gray_btn));
		}else {
			mAuctionBidTv.setBackground(mContext.getResources().getDrawable(R.drawable.bg_auction_red_bid));
		}
	}

	/**
	 * The guard is needed because getParent() is null when the panel is not attached, and the
	 * cast-and-remove would fail. The keyboard is hidden first, while the input field is still
	 * attached.
	 */
	public void hideView(){
		if (!isShow()){
			return;
		}
		ShortcutsUtil.hideSoftInput(mContext, mAuctionBidInpitEdit);
		ViewGroup parent = (ViewGroup) getParent();
		parent.removeView(this);
	}

	public boolean isShow(){
		return getParent() != null;
	}

	@Override
	public void onClick(View v) {
		// The bid is sent as the raw text of the input field.
		if (v == mAuctionBidTv){
			auctionBin(mAuctionBidInpitEdit.getText().toString());
		}else {
			hideView();
		}
	}

	/**
	 * Posts one bid for mContent's auction. The amount parameter is final so the anonymous request
	 * can read it when it builds its parameters.
	 */
	private void auctionBin(final String amount){
		new GsonRequestWrapper<AuctionRedListContent>() {

			@Override
			public String generalUrl() {
				return WaquAPI.getInstance().POST_AUCTION_RED;
			}

			@Override
			public ArrayMap<String, String> getPostParams() {
				// Starts from the shared parameters for this endpoint, then adds the auction id
				// and the bid amount.
				ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().POST_AUCTION_RED);
				params.put("auctionId", mContent.auctionId);
				params.put("amount", amount);
				return params;
			}

			@Override
			public void onSuccess(AuctionRedListContent t) {
				if (t.success){
					// Status "1" closes the panel and passes the updated item and the new balance
					// to the host activity, but only if that activity is not finishing.
					if (TextUtils.equals(t.auctionStatus, "1")){
						dismiss("出价成功");
						hideView();
						if (mContext != null && (mContext instanceof AuctionRedenvelopeActivity)){
							if (!((AuctionRedenvelopeActivity) mContext).isFinishing()){
								((AuctionRedenvelopeActivity) mContext).refreshItem(t.currAuctionRedPack, t.fcAmount);
							}
						}
					}else {
						// Any other status keeps the panel open and redraws it with the auction
						// state the server sent back, keeping the current available amount.
						AuctioBidView.this.upData(t.currAuctionRedPack, t.auctionFee, mFCAmount);
						CommonUtil.showToast(t.msg);
					}
				}else {
					CommonUtil.showToast(t.msg);
				}
			}

			@Override
			public void onError(int statusCode, VolleyError e) {
				// Network errors and auth failures show the same retry toast and leave the panel
				// open.
				dismiss("竞拍失败,请重试!");
			}

			@Override
			public void onAuthFailure(int statusCode) {
				dismiss("竞拍失败,请重试!");
			}

			private void dismiss(String msg){
				CommonUtil.showToast(msg);
			}

		}.start(1, AuctionRedListContent.class);
	}
}
