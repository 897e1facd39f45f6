/*
 * Immutable pair of screen width and height in pixels, readable both as public final fields and
 * through getters.
 */
package cn.ixdania.admobgensdk.biz.model;

/**
 * 屏幕宽高，单位px
 */
public class ScreenInfo {
    public final int width;
    public final int height;

    public ScreenInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
