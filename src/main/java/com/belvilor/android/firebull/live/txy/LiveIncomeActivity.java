/*
 * Shows a live session's income split across swipeable tabs, one per income type. initView builds
 * one FireIncomeFragment for tickets and one for fire, both for the lsid passed by invoke. It
 * hands them to a TabPagerAdapter with titles from a string array and links the TabLayout to the
 * ViewPager.
 */
package com.belvilor.android.firebull.live.txy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.txy.fragment.FireIncomeFragment;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.adapter.TabPagerAdapter;
import com.belvilor.android.firebull.ui.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class LiveIncomeActivity extends BaseTitleBarActivity {
    public static final String TYPE_FT_INCOME = "ticket";
    public static final String TYPE_FF_INCOME = "fire";
    public static final String TYPE_FB_INCOME = "fb";

    private void initView() {
        initTitleBar(1).setTitle(getString(R.string.s_live_income_title));
        // Passed unchanged to each fragment; no check is made for a missing extra.
        String lsid = getIntent().getStringExtra("lsid");

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        ArrayList<BaseFragment> list = new ArrayList<>();
        list.add(FireIncomeFragment.getInstance(TYPE_FT_INCOME, lsid));
        list.add(FireIncomeFragment.getInstance(TYPE_FF_INCOME, lsid));

        adapter.setFragmentList(list);
        // Titles pair with fragments by position, so the array's order must match ticket first,
        // then fire.
        String[] tabTitles = getResources().getStringArray(R.array.tab_live_income);
        adapter.setTitleList(Arrays.asList(tabTitles));

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_live_income);
        viewPager.setAdapter(adapter);

        TabLayout mLayoutTab = (TabLayout) findViewById(R.id.income_pager_title);
        mLayoutTab.setupWithViewPager(viewPager);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_live_income_info);
        initView();
    }

    public static void invoke(Context context, String lsid) {
        Intent intent = new Intent(context, LiveIncomeActivity.class);
        intent.putExtra("lsid", lsid);
        context.startActivity(intent);
    }

    /**
     * The empty body skips super, so the activity saves no instance state, including the fragment
     * manager's. The annotation silences lint's missing-super check.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public String getRefer() {
        return "ft_bill";
    }
}
