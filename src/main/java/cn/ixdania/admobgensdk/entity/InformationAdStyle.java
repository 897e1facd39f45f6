/*
 * Describes the look of an information-feed ad card: background, paddings, corner radii, image
 * width, placeholder colour, title, description and the ad-label badge. The constructor fills in
 * defaults. Fluent setters and the preset build methods change this same instance and return it,
 * so calls chain and later calls override earlier ones. Presets touch only a few fields and reset
 * nothing else, so their order against setters matters: paddingTop(5) followed by buildOnlyImage()
 * ends with paddingTop 0, while the reverse order keeps 5. Colours and widths are kept as strings
 * and sizes as plain ints.
 */
package cn.ixdania.admobgensdk.entity;

public class InformationAdStyle {
    /**
     * 背景色
     */
    public String background;

    /**
     * 内部内容距离上级容器的内边距
     */
    public int paddingTop;
    /**
     * Each side is stored on its own; the defaults are 10 top and bottom and 16 left and right.
     */
    public int paddingRight;
    public int paddingBottom;
    public int paddingLeft;

    /**
     * 布局的圆角大小
     */
    public int leftTopRadius;
    /**
     * Each corner is independent and defaults to 0. Only rightBottomRadius also feeds another
     * field, adLogoRadius.
     */
    public int rightTopRadius;
    public int leftBottomRadius;
    public int rightBottomRadius;

    /**
     * 图片宽度
     */
    public String imageWidth;


    /**
     * 图片占位图背景
     */
    public String replaceColor;

    /**
     * 标题颜色
     */
    public String titleColor;

    /**
     * 标题字体大小
     */
    public int titleFontSize;

    /**
     * 标题上边距、右边距、下边距、左边距
     */
    public int titleMarginTop;
    public int titleMarginRight;
    public int titleMarginBottom;
    public int titleMarginLeft;

    /**
     * 描述的颜色
     */
    public String desColor;

    /**
     * 描述文案最多支持显示多少行
     */
    public int desMaxLine;

    /**
     * 描述的字体大小
     */
    public int desFontSize;

    /**
     * 描述文案外边距
     */
    public int desMarginTop;
    public int desMarginRight;
    public int desMarginBottom;
    public int desMarginLeft;

    /**
     * 广告标识的背景色
     */
    public String adTextBackground;

    /**
     * 广告标识的文本颜色
     */
    public String adTextColor;

    /**
     * 广告标识的字体大小
     */
    public int adTextFontSize;

    /**
     * 广告标识的圆角
     */
    public int adTextRadius;

    /**
     * 广告标识上下内边距
     */
    public int adTextPaddingTopBottom;

    /**
     * 广告标识左右内边距
     */
    public int adTextPaddingLeftRight;

    /**
     * 广告标识最小高度
     */
    public int adTextMinHeight;

    /**
     * 广告标识圆角大小
     */
    public int adLogoRadius;

    /**
     * Defaults: white background, full-width image, title size 12 with a 30 right margin,
     * description size 14 capped at two lines, and an ad label of size 10 with minimum height 16
     * and 4 horizontal padding.
     */
    public InformationAdStyle() {
        background = "#ffffff";

        paddingTop = 10;
        paddingRight = 16;
        paddingBottom = 10;
        paddingLeft = 16;

        leftTopRadius = 0;
        rightTopRadius = 0;
        leftBottomRadius = 0;
        rightBottomRadius = 0;

        //图片默认占满宽度
        imageWidth = "100%";

        replaceColor = "#cccccc";

        titleColor = "#999999";
        titleFontSize = 12;
        //默认文案距离各边 间距
        titleMarginTop = 8;
        // The title is the only text with a non-zero default right margin. buildRightImage lowers
        // it to 8, buildTwoImageTwoText sets it to 0, and the other presets keep 30.
        titleMarginRight = 30;
        titleMarginBottom = 0;
        titleMarginLeft = 0;

        desColor = "#666666";
        desMaxLine = 2;
        desFontSize = 14;
        desMarginTop = 8;
        desMarginRight = 0;
        desMarginBottom = 0;
        desMarginLeft = 0;


        adTextBackground = "#cccccc";
        adTextColor = "#ffffff";
        adTextRadius = 0;
        adTextFontSize = 10;

        // No fluent setter exists for this value, so it leaves 0 only through buildTwoImageTwoText
        // or a direct field write.
        adTextPaddingTopBottom = 0;
        adTextPaddingLeftRight = 4;
        adTextMinHeight = 16;
        // adLogoRadius has no setter of its own; rightBottomRadius copies its value here.
        adLogoRadius = 0;
    }

    public InformationAdStyle background(String background) {
        this.background = background;
        return this;
    }

    public InformationAdStyle paddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        return this;
    }

    public InformationAdStyle paddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
        return this;
    }

    public InformationAdStyle paddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
        return this;
    }

    public InformationAdStyle paddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
        return this;
    }

    public InformationAdStyle leftTopRadius(int leftTopRadius) {
        this.leftTopRadius = leftTopRadius;
        return this;
    }

    public InformationAdStyle rightTopRadius(int rightTopRadius) {
        this.rightTopRadius = rightTopRadius;
        return this;
    }

    public InformationAdStyle leftBottomRadius(int leftBottomRadius) {
        this.leftBottomRadius = leftBottomRadius;
        return this;
    }

    /**
     * Also copies the value into adLogoRadius, so the logo corner follows the card's bottom-right
     * corner unless the field is written afterwards.
     */
    public InformationAdStyle rightBottomRadius(int rightBottomRadius) {
        this.rightBottomRadius = rightBottomRadius;
        this.adLogoRadius = rightBottomRadius;
        return this;
    }

    /**
     * A string width such as the default "100%" or the presets' "30%"; it is stored without any
     * check.
     */
    public InformationAdStyle imageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
        return this;
    }

    public InformationAdStyle replaceColor(String replaceColor) {
        this.replaceColor = replaceColor;
        return this;
    }

    public InformationAdStyle titleColor(String titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public InformationAdStyle titleFontSize(int titleFontSize) {
        this.titleFontSize = titleFontSize;
        return this;
    }

    public InformationAdStyle titleMarginTop(int titleMarginTop) {
        this.titleMarginTop = titleMarginTop;
        return this;
    }

    public InformationAdStyle titleMarginRight(int titleMarginRight) {
        this.titleMarginRight = titleMarginRight;
        return this;
    }

    public InformationAdStyle titleMarginBottom(int titleMarginBottom) {
        this.titleMarginBottom = titleMarginBottom;
        return this;
    }

    public InformationAdStyle titleMarginLeft(int titleMarginLeft) {
        this.titleMarginLeft = titleMarginLeft;
        return this;
    }

    public InformationAdStyle desColor(String desColor) {
        this.desColor = desColor;
        return this;
    }

    public InformationAdStyle desMaxLine(int desMaxLine) {
        // Clamped to at least one line: desMaxLine(0) or desMaxLine(-3) both store 1, while
        // desMaxLine(4) stores 4.
        this.desMaxLine = Math.max(1, desMaxLine);
        return this;
    }

    public InformationAdStyle desFontSize(int desFontSize) {
        this.desFontSize = desFontSize;
        return this;
    }

    public InformationAdStyle desMarginTop(int desMarginTop) {
        this.desMarginTop = desMarginTop;
        return this;
    }

    public InformationAdStyle desMarginRight(int desMarginRight) {
        this.desMarginRight = desMarginRight;
        return this;
    }

    public InformationAdStyle desMarginBottom(int desMarginBottom) {
        this.desMarginBottom = desMarginBottom;
        return this;
    }

    public InformationAdStyle desMarginLeft(int desMarginLeft) {
        this.desMarginLeft = desMarginLeft;
        return this;
    }

    public InformationAdStyle adTextBackground(String adTextBackground) {
        this.adTextBackground = adTextBackground;
        return this;
    }

    public InformationAdStyle adTextColor(String adTextColor) {
        this.adTextColor = adTextColor;
        return this;
    }

    public InformationAdStyle adTextFontSize(int adTextFontSize) {
        this.adTextFontSize = adTextFontSize;
        return this;
    }

    public InformationAdStyle adTextRadius(int adTextRadius) {
        this.adTextRadius = adTextRadius;
        return this;
    }

    public InformationAdStyle adTextPaddingLeftRight(int adTextPaddingLeftRight) {
        this.adTextPaddingLeftRight = adTextPaddingLeftRight;
        return this;
    }

    public InformationAdStyle adTextMinHeight(int adTextMinHeight) {
        this.adTextMinHeight = adTextMinHeight;
        return this;
    }

    //一些构造的预设场景
    public InformationAdStyle buildLeftImage() {
        // Side-image layout: the image shrinks to 30%, and the title and description gain an 8
        // left margin with no top margin. The title's default right margin of 30 is kept.
        imageWidth = "30%";
        titleMarginLeft = 8;
        desMarginLeft = 8;
        titleMarginTop = 0;
        desMarginTop = 0;
        return this;
    }

    /**
     * Mirror of buildLeftImage: the same 30% image, with 8 right margins instead, which lowers the
     * title's right margin from 30 to 8.
     */
    public InformationAdStyle buildRightImage() {
        imageWidth = "30%";
        titleMarginRight = 8;
        desMarginRight = 8;
        titleMarginTop = 0;
        desMarginTop = 0;
        return this;
    }

    /**
     * Only clears the card's four paddings. Image width, margins and colours stay as they are.
     */
    public InformationAdStyle buildOnlyImage() {
        paddingTop = 0;
        paddingRight = 0;
        paddingBottom = 0;
        paddingLeft = 0;
        return this;
    }

    /**
     * Restyles three groups at once: the description gets more space above and a darker colour,
     * the title becomes 14 with an 8 left margin, and the ad label becomes a size-12 badge with
     * 8/4 padding and radius 4.
     */
    public InformationAdStyle buildTwoImageTwoText() {
        //调整desc
        desMarginTop = 16;
        desMarginBottom = 8;
        desColor = "#333333";

        //调整title
        titleMarginRight = 0;
        titleMarginLeft = 8;
        titleMarginTop = 0;
        titleMarginBottom = 0;
        titleFontSize = 14;
        titleColor = "#666666";

        //调整广告logo
        adTextBackground = "#ffffff";
        adTextColor = "#3790EF";
        adTextFontSize = 12;
        adTextPaddingLeftRight = 8;
        adTextPaddingTopBottom = 4;
        adTextRadius = 4;
        return this;
    }

    /**
     * Same changes as buildBottomImage: the description loses its top margin and gains 8 below.
     */
    public InformationAdStyle buildThreeImages() {
        desMarginTop = 0;
        desMarginBottom = 8;
        return this;
    }

    /**
     * Same changes as buildThreeImages, so the two presets give identical results.
     */
    public InformationAdStyle buildBottomImage() {
        desMarginTop = 0;
        desMarginBottom = 8;
        return this;
    }


    public String getBackground() {
        return background;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getLeftTopRadius() {
        return leftTopRadius;
    }

    public int getRightTopRadius() {
        return rightTopRadius;
    }

    public int getLeftBottomRadius() {
        return leftBottomRadius;
    }

    public int getRightBottomRadius() {
        return rightBottomRadius;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public String getReplaceColor() {
        return replaceColor;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public int getTitleFontSize() {
        return titleFontSize;
    }

    public int getTitleMarginTop() {
        return titleMarginTop;
    }

    public int getTitleMarginRight() {
        return titleMarginRight;
    }

    public int getTitleMarginBottom() {
        return titleMarginBottom;
    }

    public int getTitleMarginLeft() {
        return titleMarginLeft;
    }

    public String getDesColor() {
        return desColor;
    }

    public int getDesMaxLine() {
        return desMaxLine;
    }

    public int getDesFontSize() {
        return desFontSize;
    }

    public int getDesMarginTop() {
        return desMarginTop;
    }

    public int getDesMarginRight() {
        return desMarginRight;
    }

    public int getDesMarginBottom() {
        return desMarginBottom;
    }

    public int getDesMarginLeft() {
        return desMarginLeft;
    }

    public String getAdTextBackground() {
        return adTextBackground;
    }

    public String getAdTextColor() {
        return adTextColor;
    }

    public int getAdTextFontSize() {
        return adTextFontSize;
    }

    public int getAdTextRadius() {
        return adTextRadius;
    }

    public int getAdTextPaddingTopBottom() {
        return adTextPaddingTopBottom;
    }

    public int getAdTextPaddingLeftRight() {
        return adTextPaddingLeftRight;
    }

    public int getAdTextMinHeight() {
        return adTextMinHeight;
    }

    /**
     * Returns whatever rightBottomRadius last copied in, or 0 from the constructor.
     */
    public int getAdLogoRadius() {
        return adLogoRadius;
    }
}
