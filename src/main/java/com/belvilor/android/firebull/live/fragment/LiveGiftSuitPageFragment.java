package com.belvilor.android.firebull.live.fragment;

import com.belvilor.android.firebull.live.model.LiveGift;

import java.util.ArrayList;

/**
 * One page of the gift suit tab ("gift_suit"): its three suits in a single row, with the larger
 * suit pictures.
 */
public class LiveGiftSuitPageFragment extends LiveGiftPageFragment {

    public static LiveGiftSuitPageFragment getInstance(ArrayList<LiveGift> pageGiftList, String tabId) {
        LiveGiftSuitPageFragment fragment = new LiveGiftSuitPageFragment();
        fragment.setArguments(newArguments(pageGiftList, tabId));
        return fragment;
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public int getLineCount() {
        return 1;
    }

    @Override
    public String getFragmentRefer() {
        return "live_gift_suit_page";
    }
}
