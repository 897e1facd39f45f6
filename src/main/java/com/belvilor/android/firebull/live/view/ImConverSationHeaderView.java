/*
 * Header for the IM conversation list with two tappable rows, a friend-count row and an
 * apply-count row that carries an unread badge. onClick routes a tap on the friend row to
 * openFriendView and a tap on the apply row to openApplyView of the registered
 * OnHeaderClickListener. Taps are dropped while no listener is set. updateApplyCount shows or
 * hides the apply row and picks the badge text and background from the count.
 */
package com.belvilor.android.firebull.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;

public class ImConverSationHeaderView extends RelativeLayout implements View.OnClickListener {

    public RelativeLayout mFriendCountLayout;
    public RelativeLayout mApplyCountLayout;

    public TextView mApplyCountTv;

    /**
     * Each constructor inflates the same layout and registers this view as the click listener of
     * both rows.
     */
    public ImConverSationHeaderView(Context context) {
        super(context);
        RelativeLayout.inflate(getContext(), R.layout.include_im_conversation_header_view, this);
        mFriendCountLayout = (RelativeLayout) findViewById(R.id.rlayout_friend_count);
        mApplyCountLayout = (RelativeLayout) findViewById(R.id.rlayout_apply_count);
        mApplyCountTv = (TextView) findViewById(R.id.tv_apply_count);
        mFriendCountLayout.setOnClickListener(this);
        mApplyCountLayout.setOnClickListener(this);
    }

    public ImConverSationHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(getContext(), R.layout.include_im_conversation_header_view, this);
        mFriendCountLayout = (RelativeLayout) findViewById(R.id.rlayout_friend_count);
        mApplyCountLayout = (RelativeLayout) findViewById(R.id.rlayout_apply_count);
        mApplyCountTv = (TextView) findViewById(R.id.tv_apply_count);
        mFriendCountLayout.setOnClickListener(this);
        mApplyCountLayout.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ImConverSationHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RelativeLayout.inflate(getContext(), R.layout.include_im_conversation_header_view, this);
        mFriendCountLayout = (RelativeLayout) findViewById(R.id.rlayout_friend_count);
        mApplyCountLayout = (RelativeLayout) findViewById(R.id.rlayout_apply_count);
        mApplyCountTv = (TextView) findViewById(R.id.tv_apply_count);
        mFriendCountLayout.setOnClickListener(this);
        mApplyCountLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Matched by identity against the two stored rows; clicks from any other view are ignored.
        if(v == mFriendCountLayout){
            if(mListener != null) {
                mListener.openFriendView();
            }
        }else if(v == mApplyCountLayout){
            if(mListener != null) {
                mListener.openApplyView();
            }
        }
    }

    /**
     * Null until setOnHeaderClickListener is called; each call replaces the previous listener
     * rather than adding another.
     */
    public OnHeaderClickListener mListener;

    public void setOnHeaderClickListener(OnHeaderClickListener listener){
        mListener = listener;
    }

    /**
     * Callback for the two header rows; each method is called on the main thread from onClick.
     */
    public interface OnHeaderClickListener{
        void openFriendView();
        void openApplyView();
    }

    public void updateApplyCount(int unReadCount){
        // Zero or a negative count hides the apply row completely and blanks the badge text.
        if(unReadCount > 0) {
            mApplyCountLayout.setVisibility(View.VISIBLE);
            // Counts above 99 are capped to "99+" on the larger badge, so 150 shows "99+"; counts
            // from 1 to 99 show the number itself on the small badge, so 7 shows "7".
            if (unReadCount > 99) {
                mApplyCountTv.setText("99+");
                mApplyCountTv.setBackgroundResource(R.mipmap.ic_unread_count_big);
            } else {
                mApplyCountTv.setText(String.valueOf(unReadCount));
                mApplyCountTv.setBackgroundResource(R.mipmap.ic_unread_count_small);
            }
        }else{
            mApplyCountLayout.setVisibility(View.GONE);
            mApplyCountTv.setText("");
        }
    }
}
