/*
 * Bottom-sheet version of the fragment base. It shows the content in a FixHeightBottomSheetDialog
 * fixed at two thirds of the screen height. It inflates the root view once, runs initView right
 * after inflating, and reuses the view when the view is recreated. initData runs at most once, the
 * first time the fragment is both marked visible to the user and has its view.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.firebull.dialog.FixHeightBottomSheetDialog;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.framework.utils.ScreenUtil;

public abstract class BaseBottomFragment extends BottomSheetDialogFragment {

    public static final long serialVersionUID = -1227939717518142102L;
    public BaseActivity mActivity;
    public View mRootView;

    public long mRseq;
    public boolean isSetVisibleHintLoaded = false;
    public boolean isVisibleToUser = false;

    public abstract int getLayoutId();

    /**
     * initData runs here only if the view is already visible. Otherwise the hint is stored, and
     * onCreateView runs initData later.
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
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FixHeightBottomSheetDialog fixBottomSheetDialog = new FixHeightBottomSheetDialog(mActivity);
        // For example, a screen height of 1920 px gives a fixed height of 1280 px.
        fixBottomSheetDialog.setFixHeight(ScreenUtil.getScreenHeight(getContext()) * 2 / 3);
        return fixBottomSheetDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), null);
            initView();
        }


        // A reused view may still be attached to the parent from an earlier view lifecycle.
        // Removing it first lets the framework attach it again without an IllegalStateException.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }


        // Covers the case where the hint was set to true before the view existed.
        if(!isSetVisibleHintLoaded) {
            if(isVisibleToUser) {
                initData();
                isSetVisibleHintLoaded = true;
            }
        }

        return mRootView;
    }

    /**
     * No analytics here, unlike the onFragmentResume of the plain fragment base.
     */
    public void onFragmentResume() {
        // analytics nothing
    }

    public void onFragmentPause() {
        // analytics nothing
    }

    public abstract void initView();

    public abstract void initData();
}
