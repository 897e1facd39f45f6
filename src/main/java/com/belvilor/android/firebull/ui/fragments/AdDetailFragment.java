/*
 * Shows one ad on a page at the position given in its arguments. A LoadAdListener, usually the
 * parent fragment, keeps the ad chosen for each position. setAdInfo reuses the ad already kept for
 * this position. If there is none, it takes the next ad from the shared AppAdUtil list in turn and
 * keeps it for the position. setAdResponse then fills in the title, description and image, and for
 * "gdt" ads it binds the native ad to its container. On resume the page is refilled only when it
 * has no ad yet or the kept ad has changed.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ad.IBaseAd;
import com.belvilor.android.firebull.utils.AppAdUtil;
import com.belvilor.android.firebull.utils.LoadAdListener;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class AdDetailFragment extends BaseFragment implements View.OnClickListener {

    public LinearLayout mAdDetailLayout;
    public ImageView mAdPicIv;
    public NativeAdContainer mGdtAdContainer;
    public TextView mAdTitleTv;
    public TextView mAdDescTv;

    public int mPosition;
    public LoadAdListener mListener;
    public IBaseAd mBaseAd;
    
    /**
     * Only the position goes into the Bundle, so it is the only value that survives when the
     * fragment is recreated.
     */
    public static AdDetailFragment getInstance(int position, LoadAdListener listener) {
        AdDetailFragment fragment = new AdDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position",position);
        // The listener is kept as a field, not in the Bundle; after recreation it is taken from
        // the hosting fragment when that fragment is a LoadAdListener.
        fragment.mListener = listener;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ad_detail;
    }

    @Override
    public String getFragmentRefer() {
        return "pv_detail";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPosition = bundle.getInt("position");
        }
        // Recovers the listener after recreation, when the field set by getInstance is lost.
        if (mListener == null && getParentFragment() instanceof LoadAdListener) {
            mListener = (LoadAdListener) getParentFragment();
        }
    }

    @Override
    public void initView() {
        mAdDetailLayout = (LinearLayout) mRootView.findViewById(R.id.ll_ad_detail);
        mGdtAdContainer = (NativeAdContainer) mRootView.findViewById(R.id.v_gdt_ad_Container);
        mAdPicIv = (ImageView) mRootView.findViewById(R.id.iv_ad_pic);
        mAdTitleTv = (TextView) mRootView.findViewById(R.id.tv_ad_title);
        mAdDescTv = (TextView) mRootView.findViewById(R.id.tv_ad_desc);
        mAdDetailLayout.setOnClickListener(this);
        RelativeLayout mAdPicRl = (RelativeLayout) mRootView.findViewById(R.id.rl_ad_pic);
        // The picture frame is full screen width, and its height is (width + 10dp) * 9 / 16 in
        // integer math; for example, width 1080 px at density 3 gives 1110 * 9 / 16 = 624 px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(mActivity), (ScreenUtil.getScreenWidth(mActivity) + ScreenUtil.dip2px(mActivity, 10f)) * 9 / 16);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mAdPicRl.setLayoutParams(lp);
        mAdPicRl.setOnClickListener(this);
        setAdInfo();
    }

    @Override
    public void initData() {
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Skips refilling when an ad is already shown and either there is no listener or the
        // listener still holds that same ad. Otherwise, for instance on the first resume or after
        // the kept ad was replaced, it refills.
        if (mBaseAd != null && (mListener == null || mBaseAd == mListener.getAdByPos(mPosition))) {
            return;
        }
        setAdInfo();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onClick(View v) {
        // Clicks on the whole layout or the picture frame are passed on to mAdPicIv, the view that
        // bindAdView registers with the gdt SDK as clickable.
        if (v == mAdDetailLayout || v.getId() == R.id.rl_ad_pic) {
            mAdPicIv.performClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setAdInfo() {
        // With an empty shared list, nothing changes and any ad already shown stays.
        if (CommonUtil.isEmpty(AppAdUtil.getInstance().getBaiduAdList())) {
            return;
        }

        // Without a listener, mBaseAd is not changed here, so setAdResponse shows whatever ad was
        // set before, if any.
        if (mListener != null) {
            mBaseAd = mListener.getAdByPos(mPosition);
            if (mBaseAd == null) {
                // Choosing in turn: an index past the end wraps to 0. For example, with 3 ads and
                // index 3, element 0 is used and 1 is stored as the next index.
                int index = AppAdUtil.getInstance().getAdShowIndex();
                if(index < AppAdUtil.getInstance().getBaiduAdList().size()) {
                    mBaseAd = AppAdUtil.getInstance().getBaiduAdList().get(index);
                } else {
                    index = 0;
                    mBaseAd = AppAdUtil.getInstance().getBaiduAdList().get(0);
                }
                AppAdUtil.getInstance().setAdShowIndex(++index);
                // Keeps the choice so that coming back to this position shows the same ad.
                mListener.putAdByPos(mPosition, mBaseAd);
            }
        }
        setAdResponse();
    }

    private void setAdResponse() {
        if (mBaseAd == null) {
            return;
        }
        mAdTitleTv.setText(mBaseAd.getTitle());
        mAdDescTv.setText(mBaseAd.getDesc());
        ImageLoaderUtil.loadImage(mBaseAd.getImageUrl(), mAdPicIv);
        // Baidu ads get only the text and image set above.
        if ("baidu".equals(mBaseAd.getAdType())) {
            //nothing to bind for baidu ads
        } else if ("gdt".equals(mBaseAd.getAdType())) {
            bindAdView();
        }
    }

    private void bindAdView() {
        if (mBaseAd == null || mBaseAd.getAdData() == null) {
            return;
        }
        // Assumes the ad data of a "gdt" ad is a NativeUnifiedADData; any other type would throw
        // ClassCastException.
        NativeUnifiedADData gdtBaseAd = (NativeUnifiedADData) mBaseAd.getAdData();
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(mAdPicIv);
        gdtBaseAd.bindAdToView(mActivity, mGdtAdContainer, null, clickableViews);
        // Every callback only writes a log line.
        gdtBaseAd.setNativeAdEventListener(new NativeADEventListener() {

            @Override
            public void onADExposed() {
                LogUtil.d("ad onADExposed");
            }

            @Override
            public void onADClicked() {
                LogUtil.d("ad onADClicked");
            }

            @Override
            public void onADError(AdError error) {
                LogUtil.d("ad onADError error code :"
                        + error.getErrorCode() + "  error msg: " + error.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {
                LogUtil.d("ad onADStatusChanged: ");
            }
        });
    }

}
