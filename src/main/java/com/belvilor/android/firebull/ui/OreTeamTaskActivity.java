/*
 * Hosts three task pages in a ViewPager, with three text tabs that mirror the selected page. A tab
 * click only moves the pager, and the page-change listener then pauses the old fragment, resumes
 * the new one, records mCurrentIndex and restyles the tabs. Clicks and swipes therefore both go
 * through the same listener. A back press is offered to the current fragment first.
 */
package com.belvilor.android.firebull.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.adapter.TabPagerAdapter;
import com.belvilor.android.firebull.ui.fragments.BaseFragment;
import com.belvilor.android.firebull.ui.fragments.OreTeamTaskFragment;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.ArrayList;

public class OreTeamTaskActivity extends BaseTitleBarActivity implements View.OnClickListener{

    /**
     * These values are used both as fragment types and as pager positions, which only works
     * because initView adds the fragments in this same order; updateTabView and onClick depend on
     * that match.
     */
    public static final int TYPE_TASK_MINE = 0;
    public static final int TYPE_TASK_GET = 1;
    public static final int TYPE_TASK_HISTORY = 2;


    public ViewPager mViewPager;
    public TabPagerAdapter mPagerAdapter;

    public TextView mMineTaskTv;
    public TextView mGetTaskTv;
    public TextView mTaskHistoryTv;
    public TextView mCurSelTv;


    /**
     * Starts at 0, matching the first tab that initView selects. onPageSelected reads it as the
     * outgoing page before overwriting it.
     */
    public int mCurrentIndex;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_ore_team_task);
        initView();
    }

    private void initView() {
        initTitleBar(1)
                .setTitle(getString(R.string.s_ore_team_task_title));

        mMineTaskTv = (TextView) findViewById(R.id.tv_mine_task);
        mGetTaskTv = (TextView) findViewById(R.id.tv_get_task);
        mTaskHistoryTv = (TextView) findViewById(R.id.tv_task_history);
        // The tab currently highlighted is kept so updateTabView can clear it alone instead of
        // resetting all three.
        mCurSelTv = mMineTaskTv;
        mCurSelTv.setSelected(true);

        ArrayList<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(OreTeamTaskFragment.getInstance(TYPE_TASK_MINE));
        fragmentList.add(OreTeamTaskFragment.getInstance(TYPE_TASK_GET));
        fragmentList.add(OreTeamTaskFragment.getInstance(TYPE_TASK_HISTORY));
        mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mPagerAdapter.setFragmentList(fragmentList);
        mViewPager = (ViewPager) findViewById(R.id.vp_ore_team_task);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // mCurrentIndex still holds the previous page here, so the pause goes to the
                // fragment being left before the index moves.
                BaseFragment oldPage = mPagerAdapter.getFragmentList().get(mCurrentIndex);
                if (oldPage != null) {
                    oldPage.onFragmentPause();
                }
                mCurrentIndex = position;
                BaseFragment curPage = mPagerAdapter.getFragmentList().get(mCurrentIndex);
                if (curPage != null) {
                    curPage.onFragmentResume();
                }
                updateTabView();
            }
        });

        mMineTaskTv.setOnClickListener(this);
        mGetTaskTv.setOnClickListener(this);
        mTaskHistoryTv.setOnClickListener(this);
    }

    public static void invoke(Context context){
        context.startActivity(new Intent(context, OreTeamTaskActivity.class));
    }

    private void updateTabView() {
        mCurSelTv.setSelected(false);
        // An index outside 0 to 2 leaves mCurSelTv unchanged, so the old tab is selected again.
        switch (mCurrentIndex) {
            case TYPE_TASK_MINE:
                mCurSelTv = mMineTaskTv;
                break;
            case TYPE_TASK_GET:
                mCurSelTv = mGetTaskTv;
                break;
            case TYPE_TASK_HISTORY:
                mCurSelTv = mTaskHistoryTv;
                break;
        }
        mCurSelTv.setSelected(true);
    }


    @Override
    public void onBackPressed() {
        // With no fragments there is nothing to ask, so the default back behaviour runs at once.
        if (CommonUtil.isEmpty(mPagerAdapter.getFragmentList())) {
            super.onBackPressed();
            return;
        }
        BaseFragment curFragment = mPagerAdapter.getFragmentList().get(mCurrentIndex);
        // The activity handles back only when the current fragment is null or its onBackPressed
        // returns true; a false return keeps the activity open.
        if (curFragment == null || curFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public String getRefer() {
        return "fti_detail";
    }

    @Override
    public void onClick(View v) {
        if (v == mMineTaskTv){
            // Only the pager position is changed here; tab highlighting and fragment pause and
            // resume happen in the page-change listener.
            mViewPager.setCurrentItem(0);
        } else if (v == mGetTaskTv){
            mViewPager.setCurrentItem(1);
        } else if (v == mTaskHistoryTv){
            mViewPager.setCurrentItem(2);
        }
    }
}
