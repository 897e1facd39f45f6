package com.belvilor.android.firebull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.extendview.FireBullProductionView;
import com.belvilor.android.firebull.ui.fragments.HomeVideoFragment;
import com.belvilor.android.firebull.ui.fragments.UserBullCoinFragment;
import com.belvilor.android.firebull.ui.extendview.CustomMineView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bull-coin page and the ore pages from the launcher, against the backend stand-in's EarnArea.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnJobsTest {
    /** The seed's user Xiaoyu (level 5, 128.5 diamonds). */
    static final String XIAOYU = "13800000001";

    private AppHost host;

    @Before
    public void startBackend() throws Exception {
        host = new AppHost();
    }

    @After
    public void stopBackend() {
        host.stop();
    }

    @Test
    public void bullCoinPageCollectsADiamond() throws Exception {
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), XIAOYU));
        find(main, HomeVideoFragment.class).mDiamondBoxIv.performClick();
        UserBullCoinFragment coin = (UserBullCoinFragment) main.mFragments.get(MainActivity.POS_BULL_COIN);
        FireBullProductionView view = coin.mFireDiamondView;
        host.waitFor(() -> view.diamondViews.size() == 3 && coin.mOpBannerView.hasShown());
        assertEquals("129", view.mDimondCountTv.getText().toString());
        System.out.println("[earn] " + host.server.getRequestLog());
        CustomMineView diamond = view.diamondViews.get(0);
        double score = diamond.mDiamondValue;
        diamond.performClick();
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/score/getScore.json") && view.mContent.scoreDiamondWrapperList.size() == 2);
        assertEquals(128.5 + score, view.mContent.balance, 0.001);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(Activity activity, Class<T> type) {
        T found = find(((FragmentActivity) activity).getSupportFragmentManager(), type);
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
            if (fragment.isAdded()) {
                T child = find(fragment.getChildFragmentManager(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }
}
