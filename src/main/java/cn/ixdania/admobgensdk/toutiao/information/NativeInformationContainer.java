/*
 * Stacks an ADMobGenNativeInformationView under a transparent FrameLayout so clicks can be caught
 * above the rendered ad. initViews builds both views at construction, and release tears them down.
 * After release, getVideoInformationView returns null, while getClickView still returns the
 * detached layer.
 */
package cn.ixdania.admobgensdk.toutiao.information;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.biz.widget.information.ADMobGenNativeInformationView;

/**
 * 视频信息流广告容器
 */

public class NativeInformationContainer extends RelativeLayout {

    public ADMobGenNativeInformationView informationView;
    public FrameLayout clickView;

    public NativeInformationContainer(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Clears any children so the container holds only these two views.
        removeAllViews();

        // 渲染View
        informationView = new ADMobGenNativeInformationView(getContext());
        addView(informationView);

        // 覆盖在信息流视图上的透明点击层
        clickView = new FrameLayout(getContext());
        LayoutParams clickLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // The click layer takes the full width and is aligned to the information view's top and
        // bottom edges.
        clickLayoutParams.addRule(RelativeLayout.ALIGN_TOP,informationView.getId());
        clickLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,informationView.getId());
        clickView.setBackgroundColor(Color.TRANSPARENT);
        addView(clickView,clickLayoutParams);
    }

    public void release() {
        if (informationView != null) {
            informationView.release();
            informationView = null;
        }
        // Also detaches the click layer, though its field is kept.
        removeAllViews();
    }

    public FrameLayout getClickView() {
        return clickView;
    }

    public ADMobGenNativeInformationView getVideoInformationView(){
        return informationView;
    }
}
