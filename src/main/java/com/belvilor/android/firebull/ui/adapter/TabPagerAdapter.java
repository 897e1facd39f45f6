/*
 * Supplies a ViewPager with fragments and tab titles held in two lists by index: page i shows
 * mFragmentList entry i and, if titles are set, mTitleList entry i. The lists can be appended to
 * or replaced. saveState returns null, so this adapter hands no saved page state back to the
 * pager.
 */
package com.belvilor.android.firebull.ui.adapter;

import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belvilor.android.firebull.ui.fragments.BaseFragment;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    public List<BaseFragment> mFragmentList = new ArrayList<>();
    public List<String> mTitleList;

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        // Replaces the list made at the field declaration, so both lists start empty and non-null.
        mFragmentList = new ArrayList<>();
        mTitleList = new ArrayList<>();
    }

    public void addFragmentList(List<BaseFragment> list) {
        mFragmentList.addAll(list);
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }

    @Override
    public Fragment getItem(int i) {
        return mFragmentList.get(i);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // An empty title list gives "" for every tab. A non-empty one needs an entry for each page
        // position.
        if (CommonUtil.isEmpty(mTitleList)) {
            return "";
        }
        return mTitleList.get(position);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    public List<BaseFragment> getFragmentList() {
        return mFragmentList;
    }

    /**
     * Replaces the list by reference, unlike addFragmentList, which appends to the current one.
     */
    public void setFragmentList(List<BaseFragment> fragmentList) {
        this.mFragmentList = fragmentList;
    }

    public void setTitleList(List<String> titleList) {
        this.mTitleList = titleList;
    }
}
