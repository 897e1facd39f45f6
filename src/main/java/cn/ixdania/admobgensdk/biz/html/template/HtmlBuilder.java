/*
 * Builds one self-contained HTML page string: a full-size cover image, with a bottom bar holding
 * an optional icon and an action label.
 */
package cn.ixdania.admobgensdk.biz.html.template;

import cn.ixdania.admobgensdk.biz.widget.AdWebView;

/**
 * 开屏图文广告页面：大图铺满，底部为图标和行动按钮
 */
public class HtmlBuilder {

    /**
     * Every caller value passes through AdWebView.escape before insertion. A null or empty iconUrl
     * omits the icon element entirely. A null or empty action falls back to a fixed default label.
     */
    public static String build(String imageUrl, String iconUrl, String action) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">"
                + "<style>body,html{margin:0;padding:0;width:100%;height:100%;overflow:hidden;background:#000}"
                + ".cover{position:absolute;left:0;top:0;width:100%;height:100%;object-fit:cover}"
                + ".bar{position:absolute;left:0;right:0;bottom:0;padding:16px;display:-webkit-box;-webkit-box-align:center;"
                + "background:linear-gradient(rgba(0,0,0,0),rgba(0,0,0,.6))}"
                + ".icon{width:48px;height:48px;border-radius:8px;margin-right:12px}"
                + ".action{-webkit-box-flex:1;color:#fff;font-size:16px;text-align:center;line-height:40px;"
                + "border-radius:20px;background:#3790EF}</style></head><body>"
                + "<img class=\"cover\" src=\"" + AdWebView.escape(imageUrl) + "\"/>"
                + "<div class=\"bar\">"
                + (iconUrl == null || iconUrl.length() == 0 ? "" : "<img class=\"icon\" src=\"" + AdWebView.escape(iconUrl) + "\"/>")
                + "<div class=\"action\">" + AdWebView.escape(action == null || action.length() == 0 ? "查看详情" : action) + "</div>"
                + "</div></body></html>";
    }
}
