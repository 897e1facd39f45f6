/*
 * Base for the app's fragments. It inflates the root view once, runs initView at that point, and
 * keeps the view for reuse across view recreation. initData runs at most once, when the fragment
 * is visible to the user and its view exists. onFragmentResume records a page start with the
 * subclass's refer tag and the activity's sequence number. Subclasses supply the layout id, refer
 * tag, initView and initData.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.framework.analytics.Analytics;

import java.io.Serializable;

/**
 * Serializable, though no fragment is put into a Bundle: AdDetailFragment keeps its listener as a
 * field.
 */
public abstract class BaseFragment extends Fragment implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;
    public BaseActivity mActivity;
    public View mRootView;

    public long mRseq;
    public boolean isSetVisibleHintLoaded = false;
    public boolean isVisibleToUser = false;

    public abstract int getLayoutId();

    /**
     * True once the root view has been inflated; AbsAdFragment uses the same mRootView check.
     */
    public boolean isExist() {
        return mRootView != null;
    }

    public void refreshData() {
        // do nothing
    }

    public boolean onBackPressed() {
        return true;
    }

    /**
     * Loads data here only if the view is already visible. Otherwise onCreateView picks up the
     * stored hint.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(!isSetVisibleHintLoaded) {
            if(isVisibleToUser && isVisible()) {
                initData();
                isSetVisibleHintLoaded = true;
            }
        }
        this.isVisibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    public abstract String getFragmentRefer();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        mActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), null);
            initView();
        }


        // Detaches a reused view from its earlier parent so it can be attached again.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }


        // Runs initData if the hint became true before the view was created.
        if(!isSetVisibleHintLoaded) {
            if(isVisibleToUser) {
                initData();
                isSetVisibleHintLoaded = true;
            }
        }

        return mRootView;
    }

    public void onFragmentResume() {
        // When no activity is attached, the current time in milliseconds is used as the sequence
        // value.
        Analytics.getInstance().onPageStart("refer:" + getFragmentRefer()
                , "rseq:" + (mActivity == null ? System.currentTimeMillis() : mActivity.getReferSeq()));
    }

    public void onFragmentPause() {
        // analytics nothing
    }

    public abstract void initView();

    public abstract void initData();
}
