/*
 * Holds one ad returned by the ad service and carries out its reporting and click handling. Every
 * report list is a set of tracking URLs fired by plain GET with no listener. Exposure fires once
 * per instance; after destroy neither exposure nor clicks do anything. A click reports first, then
 * open takes the first action that applies: a resolvable deeplink, launching the app, downloading
 * an .apk for a known package, or viewing the URL.
 */
package zalverio.library.loader.nativead;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import zalverio.library.ad.model.IAdmNativeAd;
import zalverio.library.config.AdmobileConfig;
import zalverio.library.download.DownloadManager;
import zalverio.library.http.HttpManager;
import zalverio.library.util.ApkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 广告服务返回的原生广告。曝光上报一次；点击时上报并按 deeplink、已安装应用、下载应用、落地页 的顺序处理
 */
public class NativeAd implements IAdmNativeAd {
    /**
     * A random 32-character hex id per instance; it also serves as the slot id for downloads, so
     * two ad objects for the same package keep separate download tasks.
     */
    public final String key = UUID.randomUUID().toString().replace("-", "");
    public final String url;
    public final String imageUrl;
    public final List<String> clickReports;
    public final List<String> displayReports;
    public final String title;
    public final String content;
    public final List<String> installReports;
    public final List<String> startDownloadReports;
    public final List<String> downloadedReports;
    public final List<String> openReports;
    public final String scheme;
    public final List<String> schemeReports;
    public final List<String> imageList;
    /**
     * 点击地址返回的是json（由服务端转换下载地址）
     */
    public final boolean isJson;
    public final String iconUrl;
    public final String pkg;
    /**
     * Guards the single exposure report, shared by the view and direct exposure paths.
     */
    public boolean exposed;
    public boolean destroyed;

    public NativeAd(String url, String imageUrl, List<String> clickReports, List<String> displayReports, String title,
                    String content, List<String> installReports, List<String> startDownloadReports,
                    List<String> downloadedReports, List<String> openReports, String scheme, List<String> schemeReports,
                    List<String> imageList, boolean isJson, String iconUrl, String pkg) {
        this.url = url;
        this.imageUrl = imageUrl;
        this.clickReports = clickReports;
        this.displayReports = displayReports;
        this.title = title;
        this.content = content;
        this.installReports = installReports;
        this.startDownloadReports = startDownloadReports;
        this.downloadedReports = downloadedReports;
        this.openReports = openReports;
        this.scheme = scheme;
        this.schemeReports = schemeReports;
        this.imageList = imageList;
        this.isJson = isJson;
        this.iconUrl = iconUrl;
        this.pkg = pkg;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public List<String> getImageList() {
        return imageList;
    }

    /**
     * 广告的目标地址（落地页或下载地址）
     */
    public String getAdId() {
        return url;
    }

    public String getAdLogo() {
        return iconUrl;
    }

    public List<String> getClickUrls() {
        return clickReports;
    }

    public List<String> getExposureUrls() {
        return displayReports;
    }

    /**
     * Always empty, a new list on each call.
     */
    public List<String> getVideoUrls() {
        return new ArrayList<>();
    }

    public boolean isListEmpty(List list) {
        return list == null || list.isEmpty();
    }

    @Override
    public void adExposure(View view) {
        // The view is not used; exposure through a view and direct exposure share the same
        // once-only flag.
        adDirectExposure();
    }

    @Override
    public void adDirectExposure() {
        if (!exposed && !destroyed) {
            exposed = true;
            report(displayReports);
        }
    }

    @Override
    public void adClick(View view) {
        if (destroyed) {
            return;
        }
        // Unlike exposure, every click reports, with URLs sent as given and no coordinate
        // substitution.
        report(clickReports);
        open();
    }

    /**
     * 点击上报地址中的坐标宏替换为点击坐标
     */
    @Override
    public void adDirectClick(int downX, int downY, int upX, int upY, int width, int height, int clickPointX, int clickPointY) {
        if (destroyed) {
            return;
        }
        if (clickReports != null) {
            List<String> urls = new ArrayList<>();
            for (String report : clickReports) {
                // Each macro becomes its number, e.g. __DOWN_X__ with downX 120 becomes 120; URLs
                // without macros are sent unchanged, and with no click URLs open still runs.
                urls.add(report.replace("__DOWN_X__", String.valueOf(downX)).replace("__DOWN_Y__", String.valueOf(downY))
                        .replace("__UP_X__", String.valueOf(upX)).replace("__UP_Y__", String.valueOf(upY))
                        .replace("__WIDTH__", String.valueOf(width)).replace("__HEIGHT__", String.valueOf(height))
                        .replace("__CLICK_X__", String.valueOf(clickPointX)).replace("__CLICK_Y__", String.valueOf(clickPointY)));
            }
            report(urls);
        }
        open();
    }

    private void open() {
        // Without a context nothing opens, although the click has already been reported.
        Context context = AdmobileConfig.getInstance().getContext();
        if (context == null) {
            return;
        }
        try {
            if (!TextUtils.isEmpty(scheme)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Started only when some activity handles the deeplink; otherwise control falls
                // through to the later steps, and schemeReports fire only after a successful
                // start.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    report(schemeReports);
                    return;
                }
            }
            // When ApkUtils gives a launch intent for pkg the app is launched instead of
            // downloaded; openReports fire only if launchApp returns true, and the method returns
            // either way.
            if (!TextUtils.isEmpty(pkg) && ApkUtils.getLaunchIntent(pkg) != null) {
                if (ApkUtils.launchApp(pkg)) {
                    report(openReports);
                }
                return;
            }
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (!TextUtils.isEmpty(pkg) && url.toLowerCase().endsWith(".apk")) {
                report(startDownloadReports);
                DownloadManager.getInstance().startDownload(getAdId(), pkg, url, key, true);
                return;
            }
            // Any other URL goes to whatever activity handles ACTION_VIEW; if none does,
            // startActivity throws and the catch only prints the error.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报地址由广告服务返回，逐个GET，不关心结果
     */
    public void report(List<String> urls) {
        // Each URL gets its own AdHttp with null params, so the URL is sent unchanged and no other
        // requester's cancelAll affects it.
        if (urls == null || urls.isEmpty()) {
            return;
        }
        for (String reportUrl : urls) {
            if (!TextUtils.isEmpty(reportUrl)) {
                HttpManager.getInstance().getHttp().getAd(reportUrl, null, null);
            }
        }
    }

    @Override
    public void destroy() {
        // Only a flag: reports already sent and downloads already started carry on.
        destroyed = true;
    }
}
