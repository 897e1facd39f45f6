package com.belvilor.android.firebull.live.txy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.txy.fragment.LiveKickFragment;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.adapter.TabPagerAdapter;
import com.belvilor.android.firebull.ui.fragments.BaseFragment;
import com.belvilor.android.framework.store.model.Live;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The anchor's list of members kicked out of the live room, opened from the online member panel:
 * one tab for this session's kicks and one for members kicked for good, each a LiveKickFragment
 * of the same live id.
 */
public class LiveKickActivity extends BaseTitleBarActivity {

    /** LiveKickFragment types, in tab order. */
    public static final int TYPE_KICK_CURRENT = 0;
    public static final int TYPE_KICK_FOREVER = 1;

    public Live mLive;

    public static void invoke(Context context, Live live) {
        Intent intent = new Intent(context, LiveKickActivity.class);
        intent.putExtra("extra_live", live);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLive = (Live) getIntent().getSerializableExtra("extra_live");
        // Without a live there is no list to ask for.
        if (mLive == null) {
            finish();
            return;
        }
        // The generic pager-with-tabs layout of the live screens.
        setContentView(R.layout.layer_live_income_info);
        initView();
    }

    private void initView() {
        initTitleBar(1).setTitle("踢出名单").setWhiteStyle();

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        ArrayList<BaseFragment> list = new ArrayList<>();
        list.add(LiveKickFragment.getInstance(TYPE_KICK_CURRENT, mLive.lsid));
        list.add(LiveKickFragment.getInstance(TYPE_KICK_FOREVER, mLive.lsid));
        adapter.setFragmentList(list);
        adapter.setTitleList(Arrays.asList("本场踢出", "永久踢出"));

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_live_income);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.income_pager_title);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * No instance state is kept, as in LiveIncomeActivity: the pages are built again from the
     * intent.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public String getRefer() {
        return "plive_kick";
    }
}
