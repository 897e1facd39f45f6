/*
 * Builds complete HTML documents for each feed-ad layout by joining small fragment helpers with a
 * style sheet from HtmlStyleBuilder. Every public builder hands page() a style block and a body,
 * and page() wraps them in a root div tagged with the platform. Text and image URLs placed
 * directly in the body go through AdWebView.escape, so they reach the page as plain text. The
 * three-image builder uses a style method that takes three image URLs, while the others pass one
 * URL and a flex flag.
 */
package cn.ixdania.admobgensdk.biz.render.html;

import cn.ixdania.admobgensdk.biz.widget.AdWebView;
import cn.ixdania.admobgensdk.entity.InformationAdStyle;

import java.util.List;

/**
 * 信息流广告各样式的HTML页面，样式表由 HtmlStyleBuilder 生成
 */
public class InformationAdHtml {

    /**
     * The style string is inserted raw into the head without escaping; only platform is escaped,
     * into the data-platform attribute.
     */
    private static String page(String style, String platform, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">"
                + style + "</head><body><div class=\"gdtmo mo_tb\" data-platform=\"" + AdWebView.escape(platform) + "\">"
                + body + "</div></body></html>";
    }

    /**
     * A null width leaves out the inline style; a non-null width, such as the 20% passed by the
     * banner builder, goes into the style attribute unescaped.
     */
    private static String image(String imageUrl, String width) {
        return "<div class=\"image\"" + (width == null ? "" : " style=\"width:" + width + "\"") + "><img src=\""
                + AdWebView.escape(imageUrl) + "\"/></div>";
    }

    /**
     * A null description yields an empty div, because escape returns empty text for null.
     */
    private static String description(String desc) {
        return "<div class=\"description\">" + AdWebView.escape(desc) + "</div>";
    }

    /**
     * Puts a fixed ad label span in front of the escaped title.
     */
    private static String titleLine(String title) {
        return "<div class=\"vda\"><span class=\"icon-ad\">广告</span>" + AdWebView.escape(title) + "</div>";
    }

    /**
     * Passes zeros and an empty string as the three leading buildAdStyle arguments; flexBox is
     * true only for the two side-by-side layouts and the banner.
     */
    private static String single(InformationAdStyle style, String imageUrl, boolean flexBox) {
        return HtmlStyleBuilder.buildAdStyle(style, 0, 0, "", imageUrl, flexBox);
    }

    /**
     * 默认样式：描述、大图、标题
     */
    public static String buildAdHtml(InformationAdStyle style, String platform, String imageUrl, String desc, String title) {
        // Body order is description, then the full-width image, then the title line.
        return page(single(style, imageUrl, false), platform, description(desc) + image(imageUrl, null) + titleLine(title));
    }

    /**
     * 下图样式：描述在上，大图和标题在下
     */
    public static String buildOneImageHtml(InformationAdStyle style, String platform, String imageUrl, String desc, String title) {
        // Same order as the default, except that the description sits inside a div of class t.
        return page(single(style, imageUrl, false), platform, "<div class=\"t\">" + description(desc) + "</div>" + image(imageUrl, null) + titleLine(title));
    }

    /**
     * 左图右文
     */
    public static String buildOneImageHtmlAlt(InformationAdStyle style, String platform, String imageUrl, String desc, String title) {
        // The image comes first, then a content block holding the description and the title.
        return page(single(style, imageUrl, true), platform, image(imageUrl, null)
                + "<div class=\"content t\">" + description(desc) + titleLine(title) + "</div>");
    }

    /**
     * 左文右图
     */
    public static String buildOneImageHtmlPlain(InformationAdStyle style, String platform, String imageUrl, String desc, String title) {
        // The reverse of the previous layout: the text block comes first and the image follows it.
        return page(single(style, imageUrl, true), platform, "<div class=\"content t\">" + description(desc) + titleLine(title) + "</div>"
                + image(imageUrl, null));
    }

    /**
     * 竖版纯图
     */
    public static String buildCoverOnlyHtml(InformationAdStyle style, String platform, String imageUrl) {
        // Produces exactly the same markup as buildImageOnlyHtml: only the image, with no text.
        return page(single(style, imageUrl, false), platform, image(imageUrl, null));
    }

    /**
     * 纯图
     */
    public static String buildImageOnlyHtml(InformationAdStyle style, String platform, String imageUrl) {
        return page(single(style, imageUrl, false), platform, image(imageUrl, null));
    }

    /**
     * 三图样式；图片不足三张时用主图补足
     *
     * @param textTop 为true时描述在图片上方，否则在下方
     */
    public static String buildThreeImageHtml(boolean textTop, String imageUrl, InformationAdStyle style, String platform,
                                             List<String> images, String desc, String title) {
        // Fills three slots from images in order and uses imageUrl for any slot past the end of
        // the list or when the list is null; for example, a two-item list gives images[0],
        // images[1], imageUrl.
        String[] urls = new String[3];
        for (int i = 0; i < 3; i++) {
            urls[i] = images != null && images.size() > i ? images.get(i) : imageUrl;
        }
        // The cells are empty divs whose 22% top padding sets their height relative to the
        // container width; they contain no img elements, and the three URLs reach the page only
        // through buildAdStyleWithImages.
        String cells = "<div class=\"three_image_parent\">"
                + "<div class=\"image_cell_first three_img1\" style=\"padding-top:22%\"></div>"
                + "<div class=\"image_cell_after three_img2\" style=\"padding-top:22%\"></div>"
                + "<div class=\"image_cell_after three_img3\" style=\"padding-top:22%\"></div></div>";
        String text = "<div class=\"t\">" + description(desc) + "</div>";
        // textTop decides whether the description comes before or after the cells, and the title
        // line always comes last.
        return page(HtmlStyleBuilder.buildAdStyleWithImages(style, 0, 0, "", urls[0], urls[1], urls[2]), platform,
                (textTop ? text + cells : cells + text) + titleLine(title));
    }

    /**
     * 横幅样式：左侧图标，右侧描述和标题
     */
    public static String buildBannerHtml(String imageUrl, String iconUrl, InformationAdStyle style, String platform, String desc, String title) {
        // The icon URL feeds both the style sheet and an image block fixed at 20% width, followed
        // by the description and title block.
        return page(single(style, iconUrl, true), platform, image(iconUrl, "20%")
                + "<div class=\"content t\">" + description(desc) + titleLine(title) + "</div>");
    }
}
