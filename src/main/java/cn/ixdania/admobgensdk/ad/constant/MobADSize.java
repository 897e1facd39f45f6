/*
 * A plain holder for an ad's width and height, plus two negative constants that callers can pass
 * as special size values.
 */
package cn.ixdania.admobgensdk.ad.constant;

@SuppressWarnings("WeakerAccess")
public class MobADSize {

    public int width;
    public int height;

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;


    public MobADSize(int width, int height) {
        this.height = height;
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
