/*
 * Displays a gift-pack popup over the current activity. showGiftBagView fills a count and tip
 * line, gives the user's packs to a grid adapter, fills up to three time-limited pack slots, then
 * attaches the view to the activity's content frame. Being attached is the shown state, so isShow,
 * hideView and the click handler all go by getParent. A click anywhere on the view detaches it.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.GiftBagContent;
import com.belvilor.android.firebull.model.GiftBag;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

import java.util.List;

/**
 * @Description 新手礼券
 */
public class HomeGiftBagView extends LinearLayout implements View.OnClickListener {
    public SimpleRecAdapter mAdapter;

    public HomeGiftBagView(Context context) {
        this(context, null);
    }

    public HomeGiftBagView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeGiftBagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout.inflate(getContext(), R.layout.include_gift_bag_view, this);

        BullRecyclerView bullRecyclerView = (BullRecyclerView) findViewById(R.id.rv_gift_bag);
        // The adapter's list is replaced and refreshed on each showGiftBagView call.
        mAdapter = new SimpleRecAdapter(getContext(), 29, "");
        bullRecyclerView.setMode(BullRecyclerView.MODE_GRID, R.drawable.bg_divider_vertical_tran_10, R.drawable.bg_divider_horizontal_tran_10, 3);
        bullRecyclerView.setAdapter(mAdapter);
        this.setOnClickListener(this);
    }

    public void hideView() {
        // Guards the cast below: getParent is null when the popup was never shown or was already
        // hidden, and then removal is skipped.
        if (isShow()) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean isShow() {
        return getParent() != null;
    }

    @Override
    public void onClick(View view) {
        hideView();
    }


    public void showGiftBagView(GiftBagContent content) {
        TextView giftBagFCTv = (TextView) findViewById(R.id.tv_gift_bag_fc_count);

		// Null content returns before the view is attached, so nothing appears.
		if (content == null) return;

        // A positive firstFc shows its number with the first-day tip; zero or negative hides the
        // count and shows the other tip instead.
        if (content.firstFc > 0) {  //首日登陆
            giftBagFCTv.setText(String.valueOf(content.firstFc));
            giftBagFCTv.setVisibility(VISIBLE);
            findViewById(R.id.tv_gift_bag_first_tip).setVisibility(VISIBLE);
            findViewById(R.id.tv_gift_bag_tip).setVisibility(GONE);
        } else {  // 非首日登陆
            giftBagFCTv.setVisibility(GONE);
            findViewById(R.id.tv_gift_bag_first_tip).setVisibility(GONE);
            findViewById(R.id.tv_gift_bag_tip).setVisibility(VISIBLE);
        }

        mAdapter.setList(content.userGiftPackWrapperList);
        mAdapter.notifyDataSetChanged();

        updateGiftLeftTimeView(content.giftPackList);

        // Requires the context to be an Activity and this view to have no parent yet, since
        // ViewGroup.addView rejects a child that already has one; check isShow before calling
        // again.
        ViewGroup contentView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.addView(this);
    }

    private void updateGiftLeftTimeView(List<GiftBag> giftBags) {
        // When the list counts as empty this returns before the reset below, so the three slots
        // keep whatever visibility they already had.
        if (CommonUtil.isEmpty(giftBags)) return;

        // All slots are hidden first so slots filled from an earlier, longer list do not stay
        // visible.
        findViewById(R.id.llayout_gift_bag_first).setVisibility(GONE);
        findViewById(R.id.llayout_gift_bag_second).setVisibility(GONE);
        findViewById(R.id.llayout_gift_bag_third).setVisibility(GONE);


        // Only the first three entries are used, and each one only if leftDay is positive: for
        // leftDay values 3, 0, 5 the first and third slots show 3 and 5 and the second stays
        // hidden.
        if (giftBags.size() > 0) {
            GiftBag fGiftBag = giftBags.get(0);
            if (fGiftBag.leftDay > 0) {
                findViewById(R.id.llayout_gift_bag_first).setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.tv_gift_bag_first_left_time)).setText(String.format("剩余%1$s天", fGiftBag.leftDay));

                // leftDay is formatted into the slot's label and the pack image is loaded from
                // pic.
                ImageLoaderUtil.loadImage(fGiftBag.pic, (ImageView) findViewById(R.id.img_gift_bag_first));
            }
        }

        if (giftBags.size() > 1) {
            GiftBag sGiftBag = giftBags.get(1);
            if (sGiftBag.leftDay > 0) {
                findViewById(R.id.llayout_gift_bag_second).setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.tv_gift_bag_second_left_time)).setText(String.format("剩余%1$s天", sGiftBag.leftDay));

                ImageLoaderUtil.loadImage(sGiftBag.pic, (ImageView) findViewById(R.id.img_gift_bag_second));
            }
        }

        if (giftBags.size() > 2) {
            GiftBag tGiftBag = giftBags.get(2);
            if (tGiftBag.leftDay > 0) {
                findViewById(R.id.llayout_gift_bag_third).setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.tv_gift_bag_third_left_time)).setText(String.format("剩余%1$s天", tGiftBag.leftDay));

                ImageLoaderUtil.loadImage(tGiftBag.pic, (ImageView) findViewById(R.id.img_gift_bag_third));
            }

        }
    }
}
