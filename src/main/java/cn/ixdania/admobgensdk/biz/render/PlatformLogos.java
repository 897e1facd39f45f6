/*
 * Maps a platform key to a drawable resource id, in an icon-only variant or an icon-plus-text
 * variant.
 */
package cn.ixdania.admobgensdk.biz.render;

import cn.ixdania.admobgensdk.R;

/**
 * 各广告平台的标识图片
 */
public class PlatformLogos {

    /**
     * 只有图标的平台标识
     */
    public static int getIconOnlyResId(String platform) {
        // The literal comes first in equals, so a null platform falls through to the default
        // instead of throwing.
        if ("gdt".equals(platform)) {
            return R.drawable.admobgensdk_icon_gdt;
        } else if ("toutiao".equals(platform)) {
            return R.drawable.admobgensdk_icon_toutiao;
        }
        // Any unrecognized or null key gets the SDK's own icon, and the same fallback applies in
        // getLogoResId.
        return R.drawable.admobgensdk_icon_admob;
    }

    /**
     * 图标加文字的平台标识，叠在广告图片角上
     */
    public static int getLogoResId(String platform) {
        if ("gdt".equals(platform)) {
            return R.drawable.admobgensdk_logo_gdt;
        } else if ("toutiao".equals(platform)) {
            return R.drawable.admobgensdk_logo_toutiao;
        }
        return R.drawable.admobgensdk_logo_admob;
    }
}
