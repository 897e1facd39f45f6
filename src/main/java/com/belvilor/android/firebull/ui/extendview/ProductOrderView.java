/*
 * Shows a date-range picker above a tabbed list of order fragments, and pushes the chosen range
 * into the fragment on the current tab. init inflates the layout and builds the time picker. The
 * default range runs from one year before today at 00:00:00 to today at 23:59:59. While the picker
 * is open, each wheel change is stored as a Date tag on the start or end label, as chosen by
 * mPickStatus. submit reads those tags, falling back to mStartDate/mEndDate, checks their order,
 * and refreshes the fragment at mCurrentIndex. submit reads mPagerAdapter, which only
 * showOrderList assigns.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.model.ProductOrder;
import com.belvilor.android.firebull.ui.ProductOrderListActivity;
import com.belvilor.android.firebull.ui.adapter.TabPagerAdapter;
import com.belvilor.android.firebull.ui.fragments.BaseFragment;
import com.belvilor.android.firebull.ui.fragments.ProductOrderListFragment;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.utils.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 产品定制 -- 产品订单view
 */
public class ProductOrderView extends LinearLayout implements
        View.OnClickListener,OnTimeSelectChangeListener {

    /**
     * Set by casting the view's Context in init, so this view can only be inflated inside a
     * ProductOrderListActivity.
     */
    public ProductOrderListActivity mActivity ;

    /**
     * Which end of the range the picker wheel edits. Held in mPickStatus and switched by the start
     * and end layouts.
     */
    public static final int MODE_START = 1;
    public static final int MODE_END = 2;

    public TextView mSelectTimeTv; /* 时间选择框 */

    public TabPagerAdapter mPagerAdapter;

    /**
     * Tab position in mPagerAdapter's fragment list. It starts at 0, so submit refreshes the first
     * tab until a tab selection changes it.
     */
    public int mCurrentIndex;

    public TimePickerView mTimePickerView; /* 时间选择器view */
    public LinearLayout mStartTimeLayout ,mEndTimeLayout;
    public View  mStartDividerView,mEndDividerView;
    public TextView mStartTimeTv,mEndTimeTv;
    public TextView mCancelTv,mSureTv;
    /**
     * The committed range. submit replaces it only after the new start is found not to be after
     * the new end.
     */
    public Date mStartDate,mEndDate;
    public int mPickStatus = MODE_START;

    public ProductOrderView(Context context) {
        super(context);
        init();
    }

    public ProductOrderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProductOrderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // A Context that is not a ProductOrderListActivity makes this cast throw a
        // ClassCastException.
        mActivity = (ProductOrderListActivity) getContext();
        inflate(mActivity,R.layout.include_product_order_view,this);

        mSelectTimeTv = (TextView) findViewById(R.id.tv_order_timer);

        //时间选择器
        initPikerView();

        findViewById(R.id.llayout_order_time_select).setOnClickListener(this);


    }

    /**
     * 初始化时间选择器
     */
    private void initPikerView() {
        // Truncates the current time to 00:00:00 today. The lines after this one derive both
        // default ends of the range from it.
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTimeInMillis(System.currentTimeMillis());
        selectedCalendar.set(Calendar.HOUR_OF_DAY,0);
        selectedCalendar.set(Calendar.MINUTE,0);
        selectedCalendar.set(Calendar.SECOND,0);

        // No time-select listener is given to the builder. Picks arrive through
        // onTimeSelectChanged, which is registered below.
        mTimePickerView = new TimePickerBuilder(mActivity,null)
                .setLayoutRes(R.layout.include_order_time_picker_view, v -> {
                        mCancelTv = (TextView) v.findViewById(R.id.btnCancel);
                        mSureTv = (TextView) v.findViewById(R.id.btnSubmit);
                        mStartTimeTv = (TextView) v.findViewById(R.id.tv_start_time);
                        mEndTimeTv = (TextView) v.findViewById(R.id.tv_end_time);
                        mStartTimeLayout = (LinearLayout) v.findViewById(R.id.llayout_start_time);
                        mEndTimeLayout = (LinearLayout) v.findViewById(R.id.llayout_end_time);
                        mStartDividerView = v.findViewById(R.id.v_start_time_divider);
                        mEndDividerView = v.findViewById(R.id.v_end_time_divider);
                })
                .addOnCancelClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //选日-取消
                        mStartTimeTv.setTag(null);
                        mEndTimeTv.setTag(null);
                    }
                })
                .setTimeSelectChangeListener((OnTimeSelectChangeListener) this)
                .build();

        // For a day D, this gives D minus one year at 00:00:00 as the default start. The wheel
        // opens on it because the mode starts as MODE_START.
        selectedCalendar.add(Calendar.YEAR,-1);
        mStartDate = selectedCalendar.getTime();
        mPickStatus = MODE_START;
        mTimePickerView.setDate(selectedCalendar);

        // Adding the year back and moving to 23:59:59 makes the default end cover the whole of
        // today.
        selectedCalendar.add(Calendar.YEAR,1);
        selectedCalendar.set(Calendar.HOUR_OF_DAY,23);
        selectedCalendar.set(Calendar.MINUTE,59);
        selectedCalendar.set(Calendar.SECOND,59);
        mEndDate = selectedCalendar.getTime();

        // The tags are seeded with the defaults, so confirming without touching the wheel submits
        // this same range.
        mStartTimeTv.setText(DateUtil.formatDate(mStartDate, "yyyy-MM-dd"));
        mStartTimeTv.setTag(mStartDate);
        mEndTimeTv.setText(DateUtil.formatDate(mEndDate, "yyyy-MM-dd"));
        mEndTimeTv.setTag(mEndDate);
        // The summary bar uses slashes, while the picker labels above use dashes.
        String startDateStr = DateUtil.formatDate(mStartDate, "yyyy/MM/dd");
        String endDateStr = DateUtil.formatDate(mEndDate,"yyyy/MM/dd");
        mSelectTimeTv.setText(String.format(getResources().getString(R.string.p_time_range),
                startDateStr,endDateStr));

        // Highlights the start side to match the initial MODE_START.
        mStartDividerView.setBackgroundColor(getResources().getColor(R.color.color_fa6400));

        mStartTimeLayout.setOnClickListener(this);
        mEndTimeLayout.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        mSureTv.setOnClickListener(this);
    }

    /**
     * Commits the pending range. A tag left null by cancel falls back to the committed date. A
     * start after the end shows a toast and leaves the picker open.
     */
    private void submit(){
        Date startDate = (Date) mStartTimeTv.getTag();
        Date endDate = (Date) mEndTimeTv.getTag();
        // 选择被取消过时标签为空，沿用当前日期
        if(startDate == null){
            startDate = mStartDate;
        }
        if(endDate == null){
            endDate = mEndDate;
        }
        // Equal ends pass. For example, a start at 00:00:00 and an end at 23:59:59 of the same day
        // is accepted.
        if(startDate.after(endDate)){
            UIUtils.INSTANCE.showShortMessage(mActivity,"开始时间必须小于结束时间!");
            return;
        }
        mStartDate = startDate;
        mEndDate = endDate;
        String startDateStr = DateUtil.formatDate(startDate, "yyyy/MM/dd");
        String endDateStr = DateUtil.formatDate(endDate,"yyyy/MM/dd");
        mSelectTimeTv.setText(String.format(getResources().getString(R.string.p_time_range),
                startDateStr,endDateStr));

        //刷新数据
        mTimePickerView.dismiss();
        // Depends on showOrderList having set mPagerAdapter. The fragment refreshed is the one at
        // the current tab.
        BaseFragment fragment = mPagerAdapter.getFragmentList().get(mCurrentIndex);
        if(fragment != null){
            // The cast holds because showOrderList fills the list only with
            // ProductOrderListFragment instances.
            ProductOrderListFragment orderListFragment = (ProductOrderListFragment) fragment;
            orderListFragment.refreshData(startDate.getTime(),endDate.getTime());
        }

    }

    /**
     * Recolors the labels and dividers for the new mode. It then moves the wheel to that end's
     * pending tag, or to the committed date when the tag is null.
     */
    private void switchPickerMode(){
        Calendar selectedCalendar = Calendar.getInstance();
        switch (mPickStatus){
            case MODE_START:
                mStartTimeTv.setTextColor(getResources().getColor(R.color.color_fa6400));
                mEndTimeTv.setTextColor(getResources().getColor(R.color.color_33));
                mStartDividerView.setBackgroundColor(getResources().getColor(R.color.color_fa6400));
                mEndDividerView.setBackgroundColor(getResources().getColor(R.color.color_99));

                Date startDate = (Date) mStartTimeTv.getTag();
                if(startDate != null){
                    selectedCalendar.setTime(startDate);
                }else{
                    selectedCalendar.setTime(mStartDate);
                }

                break;
            case MODE_END:
                mStartTimeTv.setTextColor(getResources().getColor(R.color.color_33));
                mEndTimeTv.setTextColor(getResources().getColor(R.color.color_fa6400));
                mStartDividerView.setBackgroundColor(getResources().getColor(R.color.color_99));
                mEndDividerView.setBackgroundColor(getResources().getColor(R.color.color_fa6400));

                Date endDate = (Date) mEndTimeTv.getTag();
                if(endDate != null){
                    selectedCalendar.setTime(endDate);
                }else{
                    selectedCalendar.setTime(mEndDate);
                }

                break;
        }
        // Only repositions the wheel. The new position reaches a tag only through
        // onTimeSelectChanged.
        mTimePickerView.setDate(selectedCalendar);
    }

    @Override
    public void onClick(View view) {
        // Opening from the summary bar resets the label for the current mode to its committed
        // date, but leaves any pending tag as it is.
        if(view.getId()==R.id.llayout_order_time_select){
            Calendar selectedCalendar = Calendar.getInstance();
            if(mPickStatus == MODE_START){
                selectedCalendar.setTime(mStartDate);
                mStartTimeTv.setText(DateUtil.formatDate(mStartDate,"yyyy-MM-dd"));
            }else{
                selectedCalendar.setTime(mEndDate);
                mEndTimeTv.setText(DateUtil.formatDate(mEndDate,"yyyy-MM-dd"));
            }
            mTimePickerView.setDate(selectedCalendar);
            mTimePickerView.show();
        }else if(view == mStartTimeLayout){
            // Tapping the side that is already active returns early, so the wheel does not jump
            // back to the stored date.
            if(mPickStatus == MODE_START){
                return;
            }
            mPickStatus = MODE_START;
            switchPickerMode();

        }else if(view == mEndTimeLayout){
            if(mPickStatus == MODE_END){
                return;
            }
            mPickStatus = MODE_END;
            switchPickerMode();

        }else if(view == mSureTv){
            //选日-确定
            submit();
        }else if(view == mCancelTv){
            //选日-取消
            mStartTimeTv.setTag(null);
            mEndTimeTv.setTag(null);
            mTimePickerView.dismiss();
        }

    }

    @Override
    public void onTimeSelectChanged(Date date) {
        if(mPickStatus == MODE_START){
            mStartTimeTv.setTag(date);
            mStartTimeTv.setText(DateUtil.formatDate(date,"yyyy-MM-dd"));
        }else{
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY,23);
            calendar.set(Calendar.MINUTE,59);
            calendar.set(Calendar.SECOND,59);
            Date endDate = calendar.getTime();

            mEndTimeTv.setTag(endDate);
            mEndTimeTv.setText(DateUtil.formatDate(endDate,"yyyy-MM-dd"));

        }


    }



    /**
     * Builds five order-list fragments with status codes -1, 0, 1, 2 and 3, all sharing the
     * committed range. Tab i pairs with entry i of the order_status string array.
     */
    public void showOrderList(){
        ViewPager orderViewPager = (ViewPager) findViewById(R.id.vp_products);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tb_order_title);
        //将 TabLayout 与 ViewPager 绑定在一起
        tabLayout.setupWithViewPager(orderViewPager);

        String[] titles = getResources().getStringArray(R.array.order_status);

        List<BaseFragment> fragmentList = new ArrayList<>();

        long endTime = mEndDate.getTime();
        long startTime = mStartDate.getTime();
        fragmentList.add(ProductOrderListFragment.getInstance(new ProductOrder(-1, startTime, endTime)));
        fragmentList.add(ProductOrderListFragment.getInstance(new ProductOrder(0, startTime, endTime)));
        fragmentList.add(ProductOrderListFragment.getInstance(new ProductOrder(1, startTime, endTime)));
        fragmentList.add(ProductOrderListFragment.getInstance(new ProductOrder(2, startTime, endTime)));
        fragmentList.add(ProductOrderListFragment.getInstance(new ProductOrder(3, startTime, endTime)));

        mPagerAdapter = new TabPagerAdapter(mActivity.getSupportFragmentManager());
        mPagerAdapter.setTitleList(Arrays.asList(titles));
        mPagerAdapter.setFragmentList(fragmentList);

        orderViewPager.setAdapter(mPagerAdapter);

        // Pauses the fragment that was showing, resumes the newly selected one, and hands it the
        // committed range through checkStartAndEndTime.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(orderViewPager){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int firstIndex = tab.getPosition();
                // Bounds check so that a stale mCurrentIndex cannot index past the fragment list
                // when pausing.
                if(mCurrentIndex >= 0 && mCurrentIndex < mPagerAdapter.getFragmentList().size()){
                    BaseFragment fragment = mPagerAdapter.getFragmentList().get(mCurrentIndex);
                    fragment.onFragmentPause();
                }
                mCurrentIndex = firstIndex;
                BaseFragment fragment = mPagerAdapter.getFragmentList().get(mCurrentIndex);
                if(fragment != null){
                    fragment.onFragmentResume();
                    ProductOrderListFragment orderListFragment = (ProductOrderListFragment) fragment;
                    orderListFragment.checkStartAndEndTime(mStartDate.getTime(),
                            mEndDate.getTime());
                }
            }
        });

    }


}
