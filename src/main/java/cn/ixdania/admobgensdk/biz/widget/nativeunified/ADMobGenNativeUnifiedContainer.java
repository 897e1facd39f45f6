/*
 * Frame container that allows at most one child. When the AdManager flag read at construction is
 * on, the child's runtime class name must equal ControllerFactory.getControllerClassName(). Both
 * rules are checked on every layout pass and fail by throwing a RuntimeException, and releaseClick
 * removes click handling from the container and its first child.
 */
package cn.ixdania.admobgensdk.biz.widget.nativeunified;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.ixdania.admobgensdk.biz.loader2.AdManager;
import cn.ixdania.admobgensdk.factory.ControllerFactory;

public class ADMobGenNativeUnifiedContainer extends FrameLayout { // 给别人作为容器类使用
    /**
     * Copied once from AdManager in each constructor, so a later change to the manager's setting
     * does not reach an existing container.
     */
    public boolean enforceChildClass;

    public ADMobGenNativeUnifiedContainer(Context context) {
        super(context);
        enforceChildClass = AdManager.getInstance().isEnforceChildClass();
    }

    public ADMobGenNativeUnifiedContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        enforceChildClass = AdManager.getInstance().isEnforceChildClass();
    }

    public ADMobGenNativeUnifiedContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        enforceChildClass = AdManager.getInstance().isEnforceChildClass();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int child_count = getChildCount();
        // Checked after the super layout, so an extra child added at any time fails on the next
        // layout pass rather than at addView.
        if (child_count > 1) { // 只能有一个子控件
            throw new RuntimeException("ADMobGenNativeUnifiedContainer有且仅能有一个子控件");
        } else if (child_count > 0) {
            View child = getChildAt(0);
            if (enforceChildClass) {
                // The names are compared exactly, so even a subclass of the required class throws.
                if (child != null && !ControllerFactory.getControllerClassName().equals(child.getClass().getName())) { // 需要校验子类名称
                    throw new RuntimeException("导入了广点通平台，ADMobGenNativeUnifiedContainer的子控件必须为 : " + ControllerFactory.getControllerClassName());
                }
            }
        }
    }

    public void releaseClick() {
        // The first child is also made non-clickable, not just stripped of its listener, so taps
        // on it stop being consumed.
        setOnClickListener(null);
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (child != null) {
                child.setOnClickListener(null);
                child.setClickable(false);
            }
        }
    }
}
