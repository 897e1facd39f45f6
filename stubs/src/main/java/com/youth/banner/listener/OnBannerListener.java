// Stand-in for youth Banner 1.4 (com.youth.banner, not served here): click on a page, by position
// in the list given to setImages.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
