/*
 * Keeps at most one ad per integer position in a map, so a page can show the same ad again later.
 * Both the lookup and the store do nothing until the root view exists: before that, lookups return
 * null and stores are dropped.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.support.v4.util.ArrayMap;

import com.belvilor.android.firebull.ad.IBaseAd;
import com.belvilor.android.firebull.utils.LoadAdListener;

/**
 * 从百度联盟获取广告的fragment
 */
public abstract class AbsAdFragment extends BaseFragment implements LoadAdListener {
    public ArrayMap<Integer,IBaseAd> mBaiduAdMap = new ArrayMap<>();

    @Override
    public IBaseAd getAdByPos(int postion) {
        if (mRootView == null || mBaiduAdMap == null || mBaiduAdMap.isEmpty() || !mBaiduAdMap.containsKey(postion)) {
            return null;
        }
        return mBaiduAdMap.get(postion);
    }

    @Override
    public void putAdByPos(int position, IBaseAd baiduAd) {
        if (mRootView == null) {
            return;
        }
        // Recreates the map if it was set to null, because the field is public.
        if (mBaiduAdMap == null) {
            mBaiduAdMap = new ArrayMap<>();
        }
        mBaiduAdMap.put(position, baiduAd);
    }
}
