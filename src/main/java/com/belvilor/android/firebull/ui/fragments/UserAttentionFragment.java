/*
 * Shell fragment for the attention page. It keeps the rseq argument, supplies its layout and a
 * fixed refer tag, and leaves data loading, view setup and click handling empty. Resume and pause
 * only delegate to the base class.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.belvilor.android.firebull.R;

/**
 * 关注全部item
 */
public class UserAttentionFragment extends BaseFragment implements View.OnClickListener {

    public long mRseq;
    public String info;
    public boolean isLoading;

    public static UserAttentionFragment getInstance(long rseq) {
        UserAttentionFragment userAttentionFragment = new UserAttentionFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("rseq", rseq);
        userAttentionFragment.setArguments(bundle);
        return userAttentionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so instances must come from getInstance.
        mRseq = getArguments().getLong("rseq");
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_user_attention_view;
    }

    @Override
    public void initData() {

    }

    public void initView() {

    }

    public void onClick(View view) {
    }

    public void onFragmentResume() {
        super.onFragmentResume();
    }

    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public boolean isExist() {
        // Reports existence once the root view has been created, regardless of any data.
        return mRootView != null;
    }

    @Override
    public String getFragmentRefer() {
        return "user_center_f";
    }
}
