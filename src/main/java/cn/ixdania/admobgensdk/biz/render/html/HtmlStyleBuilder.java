/*
 * Builds the CSS text of one <style> element for an HTML ad card from an InformationAdStyle plus
 * logo and image inputs. Each build method returns one or more rule blocks as a string, and
 * buildAdStyle or buildAdStyleWithImages join them in a fixed order between styleOpenTag and
 * styleCloseTag. Colour, width, URL and logo strings pass through cssValue or cssString before
 * being spliced in, while int arguments are written unchanged as pixel numbers. A flexBox flag
 * switches the container, title and content rules between a -webkit-box layout and a plain flow
 * layout. No state is kept: every method is static and returns new text.
 */
package cn.ixdania.admobgensdk.biz.render.html;

import cn.ixdania.admobgensdk.entity.InformationAdStyle;

public class HtmlStyleBuilder {

    public static String styleOpenTag() {
    return "<style>\n";
  }

    public static String styleCloseTag() {
    return "</style>\n";
  }

    /**
     * Reset and clearfix rules, emitted first so later blocks start from zero padding and margin
     * on body, div, html and img; the clearfix pseudo-elements give a container with floated
     * children a real height.
     */
    public static String baseCss() {
    return "  @charset \"utf-8\";\n" +
        "  body, div, html, img {\n" +
        "    padding: 0;\n" +
        "    margin: 0\n" +
        "  }\n" +
        "\n" +
        "  .clearfix:after, .clearfix:before {\n" +
        "    content: \" . \";\n" +
        "    display: block;\n" +
        "    height: 0;\n" +
        "    font-size: 0;\n" +
        "    visibility: hidden\n" +
        "  }\n" +
        "\n" +
        "  .clearfix:after {\n" +
        "    clear: both\n" +
        "  }\n" +
        "\n" +
        "  .clearfix {\n" +
        "    zoom: 1\n" +
        "  }\n";
  }

    /**
     * Rules for the outer .gdtmo box and the .mo_tb text block. Padding arguments follow CSS order
     * top, right, bottom, left, so (8, 12, 8, 12) gives "padding: 8px 12px 8px 12px". With flexBox
     * true, .mo_tb also gets display: -webkit-box, which lets a child with -webkit-box-flex, such
     * as .content, take the remaining width.
     */
    public static String buildContainerCss(boolean flexBox, String background,
                                           int paddingTop, int paddingRight, int paddingBottom, int paddingLeft) {
    return ".gdtmo {\n" +
        "    background: " + cssValue(background) + ";\n" +
        "    padding: " + paddingTop + "px " + paddingRight + "px " + paddingBottom + "px " + paddingLeft + "px\n" +
        "  }\n" +
        ".mo_tb {\n" +
        "    font-size: 14px;\n" +
        "    line-height: 1.5;\n" +
        "    box-sizing: border-box;\n" +
        "    font-family: Roboto-Regular, Arial, sans-serif;\n" +
        (flexBox ? "display: -webkit-box;\n" : "") +
        "  }\n" +
        "\n" +
        "  .mo_tb * {\n" +
        "    box-sizing: border-box\n" +
        "  }\n";
  }

    /**
     * imageWidth is a CSS length string written as given after escaping, e.g. "100%" or "120px";
     * the inner img then stretches to 100% of that .image box.
     */
    public static String buildImageCss(String imageWidth) {
    return ".image {\n" +
        "    position: relative;\n" +
        "    display: block;\n" +
        "    width: " + cssValue(imageWidth) + "\n" +
        "  }\n" +
        "img {\n" +
        "    display: block;\n" +
        "    width: 100%\n" +
        "  }\n";
  }

    /**
     * Styles every img under .gdtmo with the replace colour behind a centred, cover-sized
     * background picture, so the colour shows wherever the picture is not drawn. Radii follow CSS
     * order top-left, top-right, bottom-right, bottom-left.
     */
    public static String buildGdtmoImgCss(String replaceColor, String imageUrl,
                                          int leftTopRadius, int rightTopRadius, int rightBottomRadius, int leftBottomRadius) {
    return
        "  .gdtmo img {\n" +
            "    background: " + cssValue(replaceColor) + " url('" + cssString(imageUrl) + "') no-repeat center;\n" +
            "    background-size: cover;\n" +
            "    border-radius: " + leftTopRadius + "px " + rightTopRadius + "px " + rightBottomRadius + "px " + leftBottomRadius + "px;\n" +
            "  }\n";
  }

    /**
     * Pins the logo to the bottom-right of .image inside a width by height box, with the picture
     * scaled to 18px tall and only the bottom-right corner rounded. logoBase64 goes unquoted into
     * url() and is escaped with cssValue.
     */
    public static String buildLogoCss(int width, int height, String logoBase64, int radius) {
    return ".image .logo {\n" +
        "    position: absolute;\n" +
        "    width: " + width + "px;\n" +
        "    height: " + height + "px;\n" +
        "    background-size: auto 18px;\n" +
        "    background-repeat: no-repeat;\n" +
        "    background-position: right;\n" +
        "    bottom: 0;\n" +
        "    right: 0;\n" +
        "    background-image: url(" + cssValue(logoBase64) + ");\n" +
        "    border-radius: 0px 0px " + radius + "px 0px;\n" +
        "  }\n";
  }

    /**
     * Title rules for .vda, held to one line with an ellipsis. line-height is the larger of
     * adTextMinHeight and titleFontSize, e.g. min 20 and font 16 give 20px, the same max that
     * buildAdTextCss uses for the label height. With flexBox the title is absolutely placed across
     * the full width at the bottom of its positioned parent; otherwise it stays in flow with
     * relative positioning.
     */
    public static String buildTitleCss(boolean flexBox, String titleColor, int titleFontSize,
                                       int titleMarginTop, int titleMarginRight, int titleMarginBottom, int titleMarginLeft,
                                       int adTextMinHeight) {

    return ".vda {\n" +
        "    color: " + cssValue(titleColor) + ";\n" +
        "    white-space: nowrap;\n" +
        "    overflow: hidden;\n" +
        "    text-overflow: ellipsis;\n" +
        (flexBox ? "    position: absolute;\n" +
            "    left: 0;\n" +
            "    bottom: 0;\n" +
            "    box-size: border-box;\n" +
            "    width: 100%;\n" +
            "    line-height: " + Math.max(adTextMinHeight, titleFontSize) + "px;\n" :
            "    position: relative;\n" +
                "    left: 0;\n" +
                "    bottom: 0;\n" +
                "    box-size: border-box;\n" +
                "    line-height: " + Math.max(adTextMinHeight, titleFontSize) + "px;\n")+
        "    font-size: " + titleFontSize + "px;\n" +
        "    padding: " + titleMarginTop + "px " + titleMarginRight + "px " + titleMarginBottom + "px " + titleMarginLeft + "px\n" +
        "  }\n";
  }

    /**
     * One rule for a single cell of the three-image row, keyed by imgClass, which is inserted as
     * given. Unlike buildGdtmoImgCss, the picture is stretched to 100% 100% instead of cropped
     * with cover, and the URL sits in double quotes.
     */
    public static String buildImageCellCss(String imgClass, String replaceColor, String imageUrl,
                                           int leftTopRadius, int rightTopRadius, int rightBottomRadius, int leftBottomRadius) {
    return "." + imgClass + " {\n" +
        "    background: " + cssValue(replaceColor) + " url(\"" + cssString(imageUrl) + "\") no-repeat center;\n" +
        "    background-size: 100% 100%;\n" +
        "    border-radius: " + leftTopRadius + "px " + rightTopRadius + "px " + rightBottomRadius + "px " + leftBottomRadius + "px;\n" +
        "  }\n";
  }

    /**
     * Emits cell rules for three_img1 to three_img3, all sharing the replace colour and corner
     * radii, then a horizontal -webkit-box row in which each cell has flex 1, so the cells split
     * the row with a 4px gap before each cell after the first.
     */
    public static String buildThreeImageCss(String replaceColor, String imageUrl1, String imageUrl2, String imageUrl3,
                                            int leftTopRadius, int rightTopRadius, int rightBottomRadius, int leftBottomRadius) {
    return buildImageCellCss("three_img1", replaceColor, imageUrl1, leftTopRadius, rightTopRadius, rightBottomRadius, leftBottomRadius)
        + buildImageCellCss("three_img2", replaceColor, imageUrl2, leftTopRadius, rightTopRadius, rightBottomRadius, leftBottomRadius)
        + buildImageCellCss("three_img3", replaceColor, imageUrl3, leftTopRadius, rightTopRadius, rightBottomRadius, leftBottomRadius)
        + "\n" +
        "  .three_image_parent {\n" +
        "    width: 100%;\n" +
        "    display: -webkit-box;\n" +
        "    -webkit-box-orient: horizontal;\n" +
        "  }\n" +
        "\n" +
        "  .image_cell_first {\n" +
        "    -webkit-box-flex: 1;\n" +
        "  }\n" +
        "\n" +
        "  .image_cell_after {\n" +
        "    -webkit-box-flex: 1;\n" +
        "    margin: 0px 0px 0px 4px;\n" +
        "  }";
  }

    /**
     * The floated ad label inside the title; its height uses the same max as the title line-height
     * so the two line up. Top padding is 1.5 times the font size over 10, capped at 1.5px: font 8
     * gives about 1.2px, font 12 gives 1.5px because min(1, 1.2) is 1, and font 0 gives 0.0px. The
     * value is written with Java's float toString, so decimals appear in the px value.
     */
    public static String buildAdTextCss(String adTextBackground, String adTextColor, int adTextRadius, int adTextPaddingLeftRight, int adTextFontSize,
                                        int adTextMinHeight, int titleFontSize) {
    return ".vda .icon-ad {\n" +
        "    float: left;\n" +
        "    color: " + cssValue(adTextColor) + ";\n" +
        "    background: " + cssValue(adTextBackground) + ";\n" +
        "    border-radius: " + adTextRadius + "px;\n" +
        "    height: " + Math.max(adTextMinHeight, titleFontSize) + "px;\n" +
        "    padding: " + 1.5f * Math.min(1, adTextFontSize / 10f) + "px " + adTextPaddingLeftRight + "px 0px " + adTextPaddingLeftRight + "px;\n" +
        "    margin-right: 5px;\n" +
        "    font-size: " + adTextFontSize + "px;\n" +
        "  }\n";
  }

    /**
     * desMaxLine feeds -webkit-line-clamp, which with the vertical -webkit-box clips the
     * description to that many lines ending in an ellipsis, e.g. 2 shows at most two lines. The
     * margins apply only under a .t ancestor.
     */
    public static String buildDescriptionCss(String desColor, int desMaxLine, int desFontSize,
                                             int desMarginTop, int desMarginRight, int desMarginBottom, int desMarginLeft) {
    return ".description {\n" +
        "    color: " + cssValue(desColor) + ";\n" +
        "    overflow: hidden;\n" +
        "    text-overflow: ellipsis;\n" +
        "    display: -webkit-box;\n" +
        "    -webkit-line-clamp: " + desMaxLine + ";\n" +
        "    -webkit-box-orient: vertical;\n" +
        "    word-break: break-all;\n" +
        "    font-size: " + desFontSize + "px;\n" +
        "  }\n" +
        "\n" +
        "  .t .description {\n" +
        "    margin: " + desMarginTop + "px " + desMarginRight + "px " + desMarginBottom + "px " + desMarginLeft + "px\n" +
        "  }\n";
  }

    /**
     * .content flexes to fill the width left in a -webkit-box parent, inset by the two drag-zone
     * widths as left and right margins; .box then fills .content absolutely. Both callers here
     * pass 0 and 0.
     */
    public static String buildContentCss(int leftDragZoneWidth, int rightDragZoneWidth) {
    return "    .content {\n" +
        "        -webkit-box-flex: 1;\n" +
        "        position: relative;\n" +
        "        margin-right: " + rightDragZoneWidth + "px;\n" +
        "        margin-left: " + leftDragZoneWidth + "px;\n" +
        "    }\n" +
        "\n" +
        "    .box {\n" +
        "        position: absolute;\n" +
        "        height: 100%;\n" +
        "        width: 100%;\n" +
        "    }\n";
  }

    /**
     * Full style element for the single-image layout. A null adStyle is replaced by a new
     * InformationAdStyle, so its default getters supply every value. Blocks are joined as base,
     * container, image, img background, logo, title, ad label, description, then .content only
     * when flexBox is true; keeping this order keeps later rules winning over earlier ones of
     * equal specificity.
     */
    public static String buildAdStyle(InformationAdStyle adStyle,
                                      int logoWidth, int logoHeight, String adLogoBase64, String imageUrl, boolean flexBox) {
        if (adStyle == null) {
            adStyle = new InformationAdStyle();
        }
        return styleOpenTag() + baseCss() + buildContainerCss(
                flexBox,
                adStyle.getBackground(),
                adStyle.getPaddingTop(),
                adStyle.getPaddingRight(),
                adStyle.getPaddingBottom(),
                adStyle.getPaddingLeft()
        ) + buildImageCss(adStyle.getImageWidth()) + buildGdtmoImgCss(
                adStyle.getReplaceColor(),
                imageUrl,
                adStyle.getLeftTopRadius(),
                adStyle.getRightTopRadius(),
                adStyle.getRightBottomRadius(),
                adStyle.getLeftBottomRadius()
        ) + buildLogoCss(logoWidth, logoHeight, adLogoBase64, adStyle.getAdLogoRadius()
        ) + buildTitleCss(
                flexBox,
                adStyle.getTitleColor(),
                adStyle.getTitleFontSize(),
                adStyle.getTitleMarginTop(),
                adStyle.getTitleMarginRight(),
                adStyle.getTitleMarginBottom(),
                adStyle.getTitleMarginLeft(),
                adStyle.getAdTextMinHeight()
        ) + buildAdTextCss(
                adStyle.getAdTextBackground(),
                adStyle.getAdTextColor(),
                adStyle.getAdTextRadius(),
                adStyle.getAdTextPaddingLeftRight(),
                adStyle.getAdTextFontSize(),
                adStyle.getAdTextMinHeight(),
                adStyle.getTitleFontSize()
        ) + buildDescriptionCss(
                adStyle.getDesColor(),
                adStyle.getDesMaxLine(),
                adStyle.getDesFontSize(),
                adStyle.getDesMarginTop(),
                adStyle.getDesMarginRight(),
                adStyle.getDesMarginBottom(),
                adStyle.getDesMarginLeft()
        ) + (flexBox ? buildContentCss(0, 0) : "") + styleCloseTag();
    }

    /**
     * Same assembly for the three-image layout, except that flexBox is fixed to false for the
     * container and title, the three-cell rules take the place of the single img background, and
     * the .content rules are always added.
     */
    public static String buildAdStyleWithImages(InformationAdStyle adStyle,
                                                int logoWidth, int logoHeight, String adLogoBase64, String imageUrl1, String imageUrl2, String imageUrl3) {
        if (adStyle == null) {
          adStyle = new InformationAdStyle();
        }
        return styleOpenTag() + baseCss() + buildContainerCss(
                false,
                adStyle.getBackground(),
                adStyle.getPaddingTop(),
                adStyle.getPaddingRight(),
                adStyle.getPaddingBottom(),
                adStyle.getPaddingLeft()
        ) + buildImageCss(adStyle.getImageWidth()) + buildThreeImageCss(
                adStyle.getReplaceColor(),
                imageUrl1,
                imageUrl2,
                imageUrl3,
                adStyle.getLeftTopRadius(),
                adStyle.getRightTopRadius(),
                adStyle.getRightBottomRadius(),
                adStyle.getLeftBottomRadius()
        ) + buildLogoCss(logoWidth, logoHeight, adLogoBase64, adStyle.getAdLogoRadius()) + buildTitleCss(
                false,
                adStyle.getTitleColor(),
                adStyle.getTitleFontSize(),
                adStyle.getTitleMarginTop(),
                adStyle.getTitleMarginRight(),
                adStyle.getTitleMarginBottom(),
                adStyle.getTitleMarginLeft(),
                adStyle.getAdTextMinHeight()
        ) + buildAdTextCss(
                adStyle.getAdTextBackground(),
                adStyle.getAdTextColor(),
                adStyle.getAdTextRadius(),
                adStyle.getAdTextPaddingLeftRight(),
                adStyle.getAdTextFontSize(),
                adStyle.getAdTextMinHeight(),
                adStyle.getTitleFontSize()
        ) + buildDescriptionCss(
                adStyle.getDesColor(),
                adStyle.getDesMaxLine(),
                adStyle.getDesFontSize(),
                adStyle.getDesMarginTop(),
                adStyle.getDesMarginRight(),
                adStyle.getDesMarginBottom(),
                adStyle.getDesMarginLeft()
        ) + buildContentCss(0, 0) + styleCloseTag();
    }

    /**
     * Escape for values outside quotes: only < and > are replaced, so text such as "</style>"
     * inside a colour cannot end the style element early.
     */
    private static String cssValue(String value) {
        return escapeCss(value, "<>");
    }

    /**
     * Escape for text inside a quoted url(): it also covers backslash, both quote marks and the
     * \n, \r and \f line breaks, which CSS does not allow raw inside a string, so the URL cannot
     * end its quotes.
     */
    private static String cssString(String value) {
        return escapeCss(value, "\\'\"<>\n\r\f");
    }

    /**
     * Replaces each character found in specials with a CSS hex escape: a backslash, the char code
     * in lowercase hex, then a space that ends the escape so a following hex digit is not read
     * into it. For example, ' (0x27) in "a'b" becomes "a\27 b". All other characters are copied
     * unchanged.
     */
    private static String escapeCss(String value, String specials) {
        // A null value comes back as null, which string concatenation in the callers writes into
        // the CSS as the text "null".
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (specials.indexOf(c) >= 0) {
                sb.append('\\').append(Integer.toHexString(c)).append(' ');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
