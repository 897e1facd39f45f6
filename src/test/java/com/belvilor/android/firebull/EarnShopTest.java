/*
 * Drives the shop-window flow through Robolectric screens backed by an AppHost and the server it
 * runs. The flow signs in, opens the window from the mine page, manages it, adds goods from the jd
 * product list, opens a good's page and link, searches, titles a good and deletes goods. Each
 * click that starts a screen is followed by nextScreen and open, and waitFor polls until an
 * asynchronous load settles before anything is asserted. The server's request log counts the add,
 * detail and edit calls, and a second test checks how the search switches between its two sources.
 */
package com.belvilor.android.firebull;

import static com.belvilor.android.firebull.EarnJobsTest.find;
import static com.belvilor.android.firebull.EarnJobsTest.layout;
import static com.belvilor.android.firebull.EarnJobsTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;

import com.belvilor.android.firebull.model.Product;
import com.belvilor.android.firebull.ui.CommonWebviewActivity;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.ProductEditeActivity;
import com.belvilor.android.firebull.ui.ProductInfoActivity;
import com.belvilor.android.firebull.ui.ProductListActivity;
import com.belvilor.android.firebull.ui.ProductSearchResultView;
import com.belvilor.android.firebull.ui.RecommendWindowActivity;
import com.belvilor.android.firebull.ui.ShopWindowManageActivity;
import com.belvilor.android.firebull.ui.adapter.TabPagerAdapter;
import com.belvilor.android.firebull.ui.extendview.CardProductAddShopView;
import com.belvilor.android.firebull.ui.extendview.CardProductEditView;
import com.belvilor.android.firebull.ui.fragments.MineFragment;
import com.belvilor.android.firebull.ui.fragments.ProductListFragment;
import com.belvilor.android.firebull.ui.fragments.TabHomeFragment;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.store.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop window from my page: the window, its management, the goods to add, a good's page and
 * link, a good's title, against the backend stand-in's EarnArea.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnShopTest {
    /**
     * A fresh host for each test, created in startBackend and stopped in stopBackend, so server
     * state and the request log do not carry over between tests.
     */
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
    public void shopWindowGoodsAreAddedTitledAndDeleted() throws Exception {
        // Launches the app, signs in by phone as EarnJobsTest.XIAOYU and opens the resulting
        // screen; the cast fails if that screen is not MainActivity.
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), EarnJobsTest.XIAOYU));
        find(main, MineFragment.class).mRootView.findViewById(R.id.rlayout_mine_shop).performClick();
        RecommendWindowActivity window = (RecommendWindowActivity) host.open(host.nextScreen());
        // The window's adapter fills asynchronously, so the test waits for both expected goods
        // before opening management.
        host.waitFor(() -> window.mAdapter.getCount() == 2);
        window.mWindowManagerTv.performClick();
        ShopWindowManageActivity manage = (ShopWindowManageActivity) host.open(host.nextScreen());
        host.waitFor(() -> manage.mAdapter.getCount() == 2);

        // The goods of the first category of jd (outdoor): the one in the window already is refused.
        manage.findViewById(R.id.tv_add_product).performClick();
        ProductListActivity goods = (ProductListActivity) host.open(host.nextScreen());
        goods.mSourceJdTv.performClick();
        ViewPager jd = (ViewPager) goods.mProductJDView.findViewById(R.id.vp_products);
        // The pager's adapter is set only after the categories load, so it is checked for null
        // before its count; fragment 0 is the outdoor category.
        host.waitFor(() -> jd.getAdapter() != null && jd.getAdapter().getCount() == 2);
        ProductListFragment outdoor = (ProductListFragment) ((TabPagerAdapter) jd.getAdapter()).getFragmentList().get(0);
        host.waitFor(() -> outdoor.mAdapter != null && outdoor.mAdapter.getCount() == 2);
        // goods renders each product as its id and isChecked flag; neither starts checked.
        assertEquals("[p3001 false, p3101 false]", goods(outdoor.mAdapter.getList()));
        // The RecyclerView is laid out first so that views can find its card children.
        layout(outdoor.mRecyclerView);
        views(outdoor.mRecyclerView, CardProductAddShopView.class).get(1).mProductRecommTv.performClick();
        host.waitFor(() -> "Already in your shop window".equals(ShadowToast.getTextOfLatestToast()));
        CardProductAddShopView rod = views(outdoor.mRecyclerView, CardProductAddShopView.class).get(0);
        // A sale of the rod (79.00 after coupon; 8.90 commission at 89.00) and its one order.
        assertEquals("选品赚 ￥4.74 推广赚 ￥3.16 已售 1", rod.mProductBrokerageTv.getText() + " "
                + rod.mProShareIncomeTv.getText() + " " + rod.mProductSoldCountTv.getText());
        rod.mProductRecommTv.performClick();
        // Adding the rod flips its isChecked to true in the same list, and the test waits for the
        // list to show that.
        host.waitFor(() -> "[p3001 true, p3101 false]".equals(goods(outdoor.mAdapter.getList())));

        // A good's page: its link opens in the web view; it is in the window, so no second add.
        rod.performClick();
        ProductInfoActivity info = (ProductInfoActivity) host.open(host.nextScreen());
        // The add request count asserted below is 2, the refused p3101 attempt plus the rod's add,
        // so this click must not send a third request.
        info.mProductAddTv.performClick();
        info.mProductInfoTv.performClick();
        // A one-element array carries the intent out of the lambda, which cannot assign a local;
        // waitFor polls until nextScreen returns one.
        Intent[] started = new Intent[1];
        host.waitFor(() -> (started[0] = host.nextScreen()) != null);
        Intent web = started[0];
        assertEquals(CommonWebviewActivity.class.getName(), web.getComponent().getClassName());
        String link = ((Message) web.getSerializableExtra("extra_message")).url;
        assertTrue(link, link.startsWith(host.server.getBaseUrl() + "static/firebull/app/commodityDetails.html?goodId=p3001"));
        // Fetches the link's page by its path relative to the base URL and checks that it carries
        // the rod's title.
        assertTrue(host.get(link.substring(host.server.getBaseUrl().length())).contains(">Fishing rod, carbon 3.6 m<"));
        assertEquals(2, Collections.frequency(host.server.getRequestLog(), "/api/v1/shopping/addUserGoods.json"));

        // A search by word among the pdd goods.
        goods.mSearchEt.setText("light");
        goods.findViewById(R.id.tv_product_search).performClick();
        // Only one good matches "light", the pdd good p3202.
        host.waitFor(() -> goods.mSearchView.mAdapter.getList().size() == 1);
        assertEquals("p3202", ((Product) goods.mSearchView.mAdapter.getList().get(0)).goodId);

        // Back in the window: three goods; the new one is titled (an empty title is refused first).
        manage.onRefresh();
        host.waitFor(() -> manage.mAdapter.getCount() == 3);
        layout(manage.mListView);
        CardProductEditView first = views(manage.mListView, CardProductEditView.class).get(0);
        assertEquals("p3001", first.mItemObj.goodId);
        first.mProductEditTv.performClick();
        ProductEditeActivity edit = (ProductEditeActivity) host.open(host.nextScreen());
        // Waiting for the goodDetail request lets the edit screen load the good before Done is
        // pressed.
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/shopping/goodDetail.json"));
        edit.findViewById(R.id.tv_edit_over).performClick();
        // The empty title is refused on the device with a toast, and the single editUserGoods
        // request counted below shows that no request was sent for it.
        assertEquals("展示标题不能为空哦~", ShadowToast.getTextOfLatestToast());
        edit.mEditTitleEt.setText("Light rod");
        edit.findViewById(R.id.tv_edit_over).performClick();
        host.waitFor(edit::isFinishing);
        assertEquals(1, Collections.frequency(host.server.getRequestLog(), "/api/v1/shopping/editUserGoods.json"));

        // The window shows the title; two goods are deleted.
        window.onRefresh();
        // The first product of the refreshed window must carry the new title in userGoodTitle.
        host.waitFor(() -> window.mAdapter.getCount() == 3 && "Light rod".equals(((Product) window.mAdapter.getList().get(0)).userGoodTitle));
        layout(manage.mListView);
        // The first and third cards are checked; after the delete only p3101 is left, as the
        // refreshed window confirms.
        views(manage.mListView, CardProductEditView.class).get(0).mProductCbx.performClick();
        views(manage.mListView, CardProductEditView.class).get(2).mProductCbx.performClick();
        manage.findViewById(R.id.tv_delete_product).performClick();
        host.waitFor(() -> manage.mAdapter.getCount() == 1);
        window.onRefresh();
        host.waitFor(() -> window.mAdapter.getCount() == 1);
        assertEquals("p3101", ((Product) window.mAdapter.getList().get(0)).goodId);
    }

    @Test
    public void aGoodsSearchSwitchesItsSource() throws Exception {
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), EarnJobsTest.XIAOYU));
        // Same path to the goods list as the first test, but through AppHost.tap and fixed idle
        // periods instead of waiting for adapter counts.
        AppHost.tap(find(main, TabHomeFragment.class).mMineTv);
        host.idle(100);
        AppHost.tap(find(main, MineFragment.class).mRootView.findViewById(R.id.rlayout_mine_shop));
        RecommendWindowActivity window = (RecommendWindowActivity) host.open(host.nextScreen());
        AppHost.tap(window.mWindowManagerTv);
        ShopWindowManageActivity manage = (ShopWindowManageActivity) host.open(host.nextScreen());
        AppHost.tap(manage.findViewById(R.id.tv_add_product));
        ProductListActivity goods = (ProductListActivity) host.open(host.nextScreen());
        host.idle(100);

        // A word nobody has: the status shows over the goods list.
        goods.mSearchEt.setText("hammock");
        AppHost.tap(goods.findViewById(R.id.tv_product_search));
        ProductSearchResultView search = goods.mSearchView;
        // A word with no match ends in STATUS_EMPTY, and ProfileJobsTest.assertNoDataOnScreen then
        // checks what the status view shows.
        host.waitFor(() -> search.mStatusView.mLoadStatus == LoadStatusView.Status.STATUS_EMPTY);
        host.idle(100);
        ProfileJobsTest.assertNoDataOnScreen(search.mStatusView);

        // The rod is a JD good: the keyboard's search looks among Pinduoduo's first, while it loads with no
        // Tap to refresh, and a tap on JD searches the same word there.
        goods.mSearchEt.setText("rod");
        // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key, and the loading
        // bar is already shown with the confirm text hidden when it returns.
        goods.mSearchEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.mStatusView.mLoadingBarRlayout.isShown());
        assertFalse(search.mStatusView.mLoadStatusConfirmTv.isShown());
        // The Pinduoduo search ends with no result, and tapping the JD source reruns "rod" there,
        // finding p3001.
        host.waitFor(() -> !search.isLoading);
        assertEquals(0, search.mAdapter.getCount());
        AppHost.tap(search.mSourceJdTv);
        host.waitFor(() -> search.mAdapter.getCount() == 1);
        assertEquals("p3001", ((Product) search.mAdapter.getList().get(0)).goodId);
    }

    /**
     * Formats each Product as "goodId isChecked" and joins them with List.toString, e.g. "[p3001
     * true, p3101 false]"; an element that is not a Product throws ClassCastException.
     */
    private static String goods(List<?> products) {
        List<String> list = new ArrayList<>();
        for (Object product : products) {
            list.add(((Product) product).goodId + " " + ((Product) product).isChecked);
        }
        return list.toString();
    }

}
