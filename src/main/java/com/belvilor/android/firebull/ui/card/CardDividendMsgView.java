/*
 * Shows an income or reward system message. It has an icon chosen by the card's refer tag, a title
 * whose highlight substring is coloured, and the message time. Tapping the card opens the live
 * income page for live messages that have a session id, or the user's wallet otherwise.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.txy.LiveIncomeActivity;
import com.belvilor.android.firebull.model.SystemMessage;
import com.belvilor.android.firebull.ui.UserWalletActivity;
import com.belvilor.android.firebull.utils.DateHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * @ClassName: CardDividendMsgView
 */
public class CardDividendMsgView extends AbsMessageCardView implements View.OnClickListener {

	public TextView mMsgTitleTv;

	public TextView mMsgTimeTv;
	public ImageView mMsgIconIv;

	public CardDividendMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardDividendMsgView(Context context, String temp) {
		super(context, temp);
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.list_item_dividend_msg, this);

		mMsgTitleTv = (TextView) findViewById(R.id.tv_msg_title);
		mMsgTimeTv = (TextView) findViewById(R.id.tv_msg_time);
		mMsgIconIv = (ImageView) findViewById(R.id.iv_sys_msg);
		this.setOnClickListener(this);
		setViewOnLongClickListener();
	}

	private void setValueInfo() {
		// "pmsg_dividend" and "phb_live" get their own icons. Any other refer, including
		// "pmsg_live", uses the generic live message icon.
		if (TextUtils.equals(mRefer, "pmsg_dividend")) {
			ImageLoaderUtil.loadImage(R.mipmap.ic_share_money, mMsgIconIv);
		} else if (TextUtils.equals(mRefer, "phb_live")) {
			ImageLoaderUtil.loadImage(R.mipmap.ic_live_huojing_hb, mMsgIconIv);
		} else {
			ImageLoaderUtil.loadImage(R.mipmap.ic_live_msg, mMsgIconIv);
		}
		// Only the first occurrence of red is coloured. For title "Got 5 coins" and red "5 coins",
		// indexOf gives 4 and the span runs from 4 to 11. Without a match, the plain title is
		// shown.
		if(StringUtil.isNotNull(mItemObj.red) && mItemObj.title.contains(mItemObj.red)){
			SpannableString spannableString = new SpannableString(mItemObj.title);
			int start = mItemObj.title.indexOf(mItemObj.red);//计算子字符串的起始位置
			spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_33)), start, start + mItemObj.red.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mMsgTitleTv.setText(spannableString);
		}else {
			mMsgTitleTv.setText(mItemObj.title);
		}
		mMsgTimeTv.setText(DateHelper.transTimeToString(String.valueOf(mItemObj.createTime)));
	}

	@Override
	public void onClick(View v) {
		// This does not call the base handler, so the adapter's item listener is not notified. A
		// "pmsg_live" message without an lsid does nothing rather than falling back to the wallet.
		if (v == this) {
			if ("pmsg_live".equals(mRefer)){
				if (StringUtil.isNotNull(mItemObj.lsid)){
					LiveIncomeActivity.invoke(mContext, mItemObj.lsid);
				}
			} else {
				UserWalletActivity.invoke(mContext);
			}
		}
	}

	@Override
	public void setCardContent(SystemMessage obj, int position, ViewGroup list) {
		// Null input keeps the previous content.
		if(obj == null)
			return;
		mItemObj = obj;
		this.mPosition = position;
		setValueInfo();
		analyticsScanUsers();
	}
}
