/*
 * Height-to-width ratios for reward media: 0 means no fixed ratio, and 0.5625 gives height = width
 * × 9/16.
 */
package cn.ixdania.admobgensdk.biz.widget.reward;

public enum HScale {
    SCALE_SPLASH(0), // 全播放
    SCALE_NORMAL(0.5625f), // 9:16 正常播放
    ;

    public final float ratio;

    HScale(float ratio) {
        this.ratio = ratio;
    }

    public float getHScale() {
        return this.ratio;
    }
}
