/*
 * Base class for live-hall fragments hosted by AvLiveActivity. On attach it casts the context to
 * that activity. On create it reads the Live passed under "extra_live" and takes a snapshot of the
 * current user. onFragmentResume records a page-start analytics event and then runs the
 * no-argument resume hook, so subclasses share mActivity, mUserInfo and mLive.
 */
package com.belvilor.android.firebull.live.txy.fragment;

import android.content.Context;
import android.os.Bundle;

import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.ui.fragments.BaseFragment;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;

public abstract class LiveHallBaseFragment extends BaseFragment {
    public AvLiveActivity mActivity;
    public UserInfo mUserInfo;
    public Live mLive;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any other kind of context throws a ClassCastException here.
        mActivity =(AvLiveActivity)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            mLive = (Live) this.getArguments().getSerializable("extra_live");
        }
        mUserInfo = Session.getInstance().getCurUserInfo();
    }

    public void onFragmentResume(String refer, long rseq) {
        // The refer is always computed with noMsg set to true, giving "plive_hall_empty" unless a
        // subclass overrides the method.
        Analytics.getInstance().onPageStart("refer:"+ getFragmentRefer(true),"info:"+refer,"rseq:"+rseq);
        this.onFragmentResume();
    }

    public String getFragmentRefer(boolean noMsg){
        if(noMsg){
            return "plive_hall_empty";
        }else{
            return "plive_hall_msg";
        }
    }

}
