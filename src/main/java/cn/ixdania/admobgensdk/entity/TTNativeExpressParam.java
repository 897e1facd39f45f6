/*
 * Mutable holder of express feed size settings. The width is fixed at construction. Height and
 * withoutLowVersion are set afterwards and start at 0 and false. The fields are public, so they
 * can also be written without the setters.
 */
package cn.ixdania.admobgensdk.entity;

/**
 * 头条模板信息流的尺寸参数，单位dp；高为0时由平台自适应
 */
public class TTNativeExpressParam {
    public final int width;
    public int height;
    public boolean withoutLowVersion;

    public TTNativeExpressParam(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 为true时低版本系统上不加载头条模板信息流
     */
    public boolean isWithoutLowVersion() {
        return withoutLowVersion;
    }

    public void setWithoutLowVersion(boolean withoutLowVersion) {
        this.withoutLowVersion = withoutLowVersion;
    }
}
