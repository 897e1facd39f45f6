/*
 * Fills the live hall while the AV view is hidden. It is built through getInstance with the Live
 * under "extra_live" and routes clicks on the close button and the content area to onClick.
 * Closing asks the host to confirm when the user created the live and otherwise exits as a member.
 * Tapping the content asks the activity to autofocus the camera.
 */
package com.belvilor.android.firebull.live.txy.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belvilor.android.firebull.R;
import com.belvilor.android.framework.store.model.Live;

/**
 * AV 不可见时的展示界面
 */
public class LiveHallHideFragment extends LiveHallBaseFragment implements View.OnClickListener {

    public ImageButton mCloseAvBtn;
    public RelativeLayout mContentLayout;


    public static LiveHallHideFragment getInstance(Live live) {
        LiveHallHideFragment liveHallFragment = new LiveHallHideFragment();
        // The bundle is sized for its single "extra_live" entry.
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("extra_live",live);
        liveHallFragment.setArguments(bundle);
        return liveHallFragment;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mContentLayout = (RelativeLayout) mRootView.findViewById(R.id.rlayer_content);
        mCloseAvBtn = (ImageButton) mRootView.findViewById(R.id.imgbtn_close_room);

        mCloseAvBtn.setOnClickListener(this);
        mContentLayout.setOnClickListener(this);
    }

    @Override
    public String getFragmentRefer() {
        return  "live_hide";
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_hall_hide_view;
    }

    @Override
    public void onClick(View v) {
        if(v == mCloseAvBtn){
            // mUserInfo comes from the session in onCreate, and a null user would throw here.
            if(mUserInfo.isLiveCreater){
                mActivity.hostCloseAlertDialog();
            }else{
                mActivity.onMemberExit();
            }
        }else if(v == mContentLayout){
            // Only the content tap checks that the activity exists and is not finishing.
            if(mActivity != null && !mActivity.isFinishing()){
                mActivity.autoCaremaFoucs();
            }
        }
    }


}
