/*
 * Builds a full-width menu popup from include_item_menu with share and delete text items and
 * animates it in when shown. The constructor creates both items hidden, and resetMenuContainer
 * adds them to the container; a subclass can then remove entries from mMenuItemViews to choose
 * which items get revealed. show fades in the menu area, and 160 ms later a Handler message slides
 * the container up and makes each listed item visible. Tapping the menu area dismisses the popup.
 */
package com.belvilor.android.firebull.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.utils.SdkLevelUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class ActionPopupWindow {

	public Context mContext;
	public PopupWindow mPopupWindow;
	public ViewGroup mMenuContainer;
	public ViewGroup mMenuArea;
	public TextView mTvShare;
	public TextView mTvDelete;

	/**
	 * Lists the items to reveal after the slide; views removed from this list stay in the
	 * container but remain GONE.
	 */
	public List<View> mMenuItemViews;
	public String mRefer = "";

	public ActionPopupWindow(Context context) {
		this.mContext = context;
		View v = LayoutInflater.from(mContext).inflate(R.layout.include_item_menu, null);
		mPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background, even a blank ColorDrawable, lets the popup handle outside touches and the
		// back key on older platform versions.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mMenuContainer = (ViewGroup) v.findViewById(R.id.v_menu_container);
		mMenuArea = (ViewGroup) v.findViewById(R.id.v_menu_area);
		mMenuArea.setOnClickListener(new ExOnclickListener());
		mTvShare = createMenuView(R.string.action_share);
		mTvDelete = createMenuView(R.string.action_delete);
		// The list must exist before resetMenuContainer, which clears it.
		mMenuItemViews = new ArrayList<View>();
		resetMenuContainer();
	}

	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a View; startMenuAnimation sends the menu container.
			View v = (View) msg.obj;
			v.setVisibility(View.VISIBLE);
			// The Y offset starts one parent height below and ends at the view's own position, so
			// the container slides up from the bottom over 200 ms.
			Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
			animation.setDuration(200);
			v.setAnimation(animation);
			animation.start();
			// Only items still in mMenuItemViews are shown, so items a subclass removed stay
			// hidden.
			for(View subV : mMenuItemViews){
				subV.setVisibility(View.VISIBLE);
			}
		}
	};

	@SuppressWarnings("deprecation")
	public void resetMenuContainer() {
		mMenuItemViews.clear();
		// Delete is added before share, so it appears above share in the container.
		mMenuItemViews.add(mTvDelete);
		mMenuItemViews.add(mTvShare);
		mMenuContainer.removeAllViews();
		for (View view : mMenuItemViews) {
			view.setVisibility(View.GONE);
			mMenuContainer.addView(view);
		}
	}

	public void show() {
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			// mContext must be a BaseActivity, or this cast throws ClassCastException.
			View rootView = ((BaseActivity)mContext).findViewById(android.R.id.content);
			if (SdkLevelUtil.isNougatOrLater()) {
				mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			} else {
				mPopupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
			}
			mPopupWindow.setFocusable(true);
			startMenuAnimation();
		}
	}

	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow.setFocusable(false);
		}
	}

	public boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	private void startMenuAnimation() {
		// Hiding and then showing the area restarts it from a hidden state before the 260 ms
		// fade-in.
		mMenuArea.setVisibility(View.GONE);
		Animation animation = new AlphaAnimation(0, 1);
		animation.setDuration(260);
		mMenuArea.setVisibility(View.VISIBLE);
		mMenuArea.setAnimation(animation);
		animation.start();

		Message message = new Message();
		message.obj = mMenuContainer;
		// With a 160 ms delay the container slide starts while the 260 ms fade is still running.
		mHandler.sendMessageDelayed(message, 160);
	}
	
	private class ExOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			dismiss();
		}
		
	}

	@SuppressWarnings("deprecation")
	public TextView createMenuView(int checkRes) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView itemView = new TextView(mContext);
		itemView.setLayoutParams(params);
		itemView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_card_color));
		itemView.setPadding(0, ScreenUtil.dip2px(mContext, 15), 0, ScreenUtil.dip2px(mContext, 15));
		itemView.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
		itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_mid));
		itemView.setGravity(Gravity.CENTER);
		itemView.setText(checkRes);
		itemView.setVisibility(View.GONE);
		return itemView;
	}

}
