/*
 * Applies theme images and text colors to biometrics views and fetches theme image files listed in
 * a theme's JSON config. One lazily created instance holds the context, current theme, parsed
 * theme config and a download queue. setContext must run before anything that reads assets or the
 * files directory. setImage tries, in turn, an asset in the theme folder, a built-in drawable, a
 * per-theme asset, a cached file, and then a download. prefetch fills the shared queue and starts
 * some FileDownloaders, and the static helpers expose that queue, downloadNext and setBitmap to
 * other classes.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.security.biometrics.R;
import com.alibaba.security.biometrics.theme.ALBiometricsConfig;
import com.alibaba.security.common.log.Logger;
import com.alibaba.security.common.utils.AssetUtils;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主题控制管理器
 */

public class ThemeManager {
    public static final String TAG = "ALBiometricsTheme";
    public static ThemeManager instance;
    public Context context;
    public static String ORANGE_ICON = "ic_orange";
    public static String BLUE_ICON = "ic_blue";
    /**
     * Copies the value BLUE_ICON has at class initialisation; later assignments to the non-final
     * BLUE_ICON don't change it.
     */
    public static final String DEFAULT_THEME = ThemeManager.BLUE_ICON;
    /**
     * Loaded at most once, by loadCustomizeConfig.
     */
    public JSONObject customConfig; //当前总的配置文件
    /**
     * Replaced by each prefetch and drained by downloadNext; a concurrent queue, so several
     * downloaders can poll it.
     */
    public ConcurrentLinkedQueue<Bundle> downloadQueue; //下载任务队列
    public String currentTheme = DEFAULT_THEME;
    /**
     * Only set by changeTheme for non-default themes; findFileBundle reads it.
     */
    public JSONObject themeConfig; //当前模式下的配置文件（如果有的话)
    public ALBiometricsConfig config;

    /**
     * Created lazily; after reset, the next call builds a fresh instance with no context, theme
     * config or queue.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * 清空重新加载
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Adds a trailing separator when missing, so a theme name can be appended as a subdirectory.
     */
    private String getFilesDirPath() {
        String filesDir = context.getFilesDir().getAbsolutePath();
        if (!filesDir.endsWith(File.separator)) {
            filesDir += File.separator;
        }
        return filesDir;
    }

    /**
     * 读取主题配置文件
     *
     * @param clientTheme 主题名
     */
    private JSONObject readThemeConfig(String clientTheme) {
        // Only the two built-in theme names map to asset config files. Any other name, or an
        // unreadable or malformed file, yields null.
        String fileName = null;
        if (BLUE_ICON.equals(clientTheme)) {
            fileName = "theme_blue.json";
        } else if (ORANGE_ICON.equals(clientTheme)) {
            fileName = "theme_orange.json";
        } else {
            Logger.e(TAG, "readConfigFromAsset ... UnknownTheme:" + clientTheme);
            return null;
        }
        try {
            byte[] content = AssetUtils.readBytes(context, fileName);
            if (null == content) {
                return null;
            }
            // Decoded with the platform default charset.
            String json = new String(content);
            return new JSONObject(json);
        } catch (Throwable unused) {
            Logger.e(TAG, unused);
            return null;
        }
    }

    public ConcurrentLinkedQueue<Bundle> buildDownloadQueue(String theme) {
        ConcurrentLinkedQueue<Bundle> queue = new ConcurrentLinkedQueue<Bundle>();
        //如果是内置的主题,就不需要下载
        if ((DEFAULT_THEME.equals(theme)) || (ORANGE_ICON.equals(theme))) {
            return queue;
        }
        //否则要从主题配置中，找到图片的url信息
        try {
            JSONObject theConfig = readThemeConfig(theme);
            if (null == theConfig) {
                return queue;
            }
            JSONArray configArray = theConfig.getJSONArray("files");
            if (null != configArray) {
                for (int i = 0; i < configArray.length(); ++i) {
                    JSONObject item = configArray.getJSONObject(i);
                    Bundle bundle = parseFileBundle(item);
                    // Each entry gets the path <filesDir>/<theme>/<name>.<type>; for example,
                    // theme t with name bg and no type gives <filesDir>/t/bg.png. The entry is
                    // queued unless checkFile reports FILE_COMPLETE.
                    String localPath = bundle.getString("name") + "." + bundle.getString("type");
                    localPath = getThemeDir(theme) + localPath;
                    bundle.putString("path", localPath);
                    // A missing size becomes -1 in parseFileBundle and is passed to checkFile
                    // unchanged.
                    int size = bundle.getInt("size", -1);
                    //. 如果不存在,则下载
                    long fileLen = FileDownloader.checkFile(localPath, size);
                    if (fileLen != FileDownloader.FILE_COMPLETE) {
                        queue.add(bundle);
                    }
                }
            }
        } catch (Throwable unused) {
            // An error part-way through keeps the entries already queued.
            Logger.e(TAG, unused);
        }
        return queue;
    }

    private int getDrawableResId(String resName) {
        // The waiting, OK and fail icons always use built-in drawables. The other images do so
        // only under the default theme, and -1 means no built-in resource.
        if (WAITING_IMAGE.equals(resName)) {
            return R.drawable.face_waiting;
        } else if (RESULT_OK_IMAGE.equals(resName)) {
            return R.drawable.face_result_icon_ok;
        } else if (RESULT_FAIL_IMAGE.equals(resName)) {
            return R.drawable.face_result_icon_fail;
        }
        if (!DEFAULT_THEME.equals(currentTheme)) {
            //非默认主题，不读SDK内置的资源文件
            return -1;
        }

        if (NAV_BUTTON_IMAGE.equals(resName)) {
            return R.drawable.face_nav_button;
        } else if (RESULT_OK_BG_IMAGE.equals(resName)) {
            return R.drawable.face_result_icon_ok_bg;
        } else if (RESULT_FAIL_BG_IMAGE.equals(resName)) {
            return R.drawable.face_result_icon_fail_bg;
        } else if (TOP_BACK_IMAGE.equals(resName)) {
            return R.drawable.face_top_back;
        } else if (TOP_SOUND_OFF_IMAGE.equals(resName)) {
            return R.drawable.face_top_sound_off;
        } else if (TOP_SOUND_ON_IMAGE.equals(resName)) {
            return R.drawable.face_top_sound_on;
        }
        return -1;
    }

    private String getThemeDir(String theme) {
        String filesDir = getFilesDirPath();
        String localPath = filesDir + theme + File.separator;
        return localPath;
    }

    /**
     * 从主题配置中查找图片文件信息
     *
     * @param imageName 图片文件名
     */
    private Bundle findFileBundle(String imageName) {
        // Returns the first entry whose name equals imageName exactly; a null themeConfig or bad
        // JSON is caught and gives null.
        try {
            JSONArray configArray = themeConfig.getJSONArray("files");
            if (null != configArray) {
                for (int i = 0; i < configArray.length(); ++i) {
                    JSONObject item = configArray.getJSONObject(i);
                    String name = item.optString("name", "");
                    if (name.equals(imageName)) {
                        return parseFileBundle(item);
                    }
                }
            }
        } catch (Throwable unused) {
            Logger.e(TAG, unused);
        }

        return null;
    }

    public void changeTheme(String theme) {
        // For the default theme, the previous themeConfig is left untouched; for any other theme
        // it is re-read and may become null.
        currentTheme = theme;
        if (!DEFAULT_THEME.equals(theme)) {
            themeConfig = readThemeConfig(theme);
            if (null == themeConfig) {
                Logger.e(TAG, "changeTheme mConfig == null");
            }
        }
    }

    public void prefetch(String theme, int max) {
        try {
            // Replaces the shared queue, then starts min(max, size) downloaders that each poll one
            // entry. For example, 5 entries with max 3 start 3 downloaders and leave 2 queued.
            downloadQueue = buildDownloadQueue(theme);
            int queSize = downloadQueue.size();
            for (int i = 0; i < max && i < queSize; ++i) {
                FileDownloader fileDownloader = new FileDownloader(context);
                downloadNext(fileDownloader);
            }
        } catch (Throwable th) {
            Logger.e(TAG, th);
        }
    }

    /**
     * Null until the first prefetch.
     */
    public static ConcurrentLinkedQueue getDownloadQueue(ThemeManager manager) {
        return manager.downloadQueue;
    }

    public static void startNextDownload(ThemeManager manager, FileDownloader fileDownloader) {
        manager.downloadNext(fileDownloader);
    }

    private void downloadNext(FileDownloader fileDownloader) {
        try {
            // poll removes the head, so each queued entry is taken by at most one downloader; an
            // empty queue ends the chain.
            Bundle next = (Bundle) downloadQueue.poll();
            if (null != next) {
                String localPath = next.getString("name") + "." + next.getString("type");
                String imageUrl = next.getString("url");
                // The full path stored by buildDownloadQueue is what gets checked and written.
                localPath = next.getString("path");
                int size = next.getInt("size", -1);
                //. 如果不存在,则下载
                long fileLen = FileDownloader.checkFile(localPath, size);
                // Files that are already complete are skipped by recursing to the next entry, so
                // this downloader moves on without downloading.
                if (fileLen == FileDownloader.FILE_COMPLETE) {
                    //文件已下载，尝试下一个
                    downloadNext(fileDownloader);
                    return;
                }
                // The callback receives this manager and the same downloader.
                fileDownloader.download(imageUrl, localPath, size, null, new ThemeFileCallback(this, fileDownloader));
            }
        } catch (Throwable th) {
            Logger.e(TAG, th);
        }
    }

    /**
     * 设置context
     *
     * @param context context
     */
    public ThemeManager setContext(Context context) {
        this.context = context;
        return this;
    }

    public void loadCustomizeConfig(boolean isOuterTheme) {
        // Reads only while customConfig is null, so once it is loaded, later calls ignore
        // isOuterTheme. A missing file leaves it null, and the next call tries again.
        if (customConfig == null) {
            String osid = isOuterTheme ? "outerfacetheme/" : "facetheme/";
            try {
                String configFile = osid + "theme.json";
                byte[] content = AssetUtils.readBytes(context, configFile);
                if (null != content) {
                    String json = new String(content);
                    customConfig = new JSONObject(json);
                }
            } catch (Throwable unused) {
                Logger.e(TAG, "readCustomizeConfig is not found theme");
            }
        }
    }

    /**
     * Static bridge to setBitmap for callers outside this class.
     */
    public static void applyBitmap(ThemeManager manager, View view, Bitmap bitmap) {
        manager.setBitmap(view, bitmap);
    }

    public Context getContext() {
        return context;
    }

    public void setTextColorByName(View view, String colorname) {
        // Empty names are ignored, and a looked-up color of 0 is never applied.
        if (TextUtils.isEmpty(colorname)) {
            return;
        }
        int color = ALBiometricsResource.getColor(colorname);
        if (color != 0) {
            setTextColor2(view, color);
        }
    }

    public void setImageByName(View view, String imageName) {
        // Always reads from the outerfacetheme asset folder.
        setImage(view, true, imageName);
    }

    public void setImage(View view, boolean isOuterTheme, String imageName) {
        String osid = isOuterTheme ? "outerfacetheme/" : "facetheme/";
        try {
            // First source: <folder>/<imageName>.png directly in the asset folder, for example
            // outerfacetheme/face_top_back.png.
            String imagefile = osid + imageName + ".png";
            byte[] content = AssetUtils.readBytes(context, imagefile);
            if (null != content) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
                if (null != bitmap) {
                    setBitmap(view, bitmap);
                    return;
                }
            }
        } catch (Throwable unused) {
            Logger.e(TAG, "setImageBitmap is not found theme");
        }

        try {
            //加载 SDK内置资源文件
            int resId = getDrawableResId(imageName);
            // A positive id is a built-in drawable: an ImageView gets it as its image, and any
            // other view gets it as its background.
            if (resId > 0) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(resId);
                } else {
                    view.setBackgroundResource(resId);
                }
                return;
            }
            try {
                //加载 assets 中当前主题的资源文件
                String imagefile = osid + currentTheme + "/" + imageName + ".png";
                byte[] content = AssetUtils.readBytes(context, imagefile);
                if (null != content) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
                    if (null != bitmap) {
                        setBitmap(view, bitmap);
                        return;
                    }
                }
            } catch (Throwable unused) {
                Logger.e(TAG, unused);
            }

            try {
                //从本地缓存读取或下载当前主题的资源文件
                Bundle bundle = findFileBundle(imageName);
                // Needs a themeConfig entry for the image. A complete cached file is decoded
                // directly; otherwise a download starts and ThemeDownloadCallback receives the
                // view.
                if (null != bundle) {
                    String localName = bundle.getString("name") + "." + bundle.getString("type");
                    String imageUrl = bundle.getString("url");
                    String localPath = getThemeDir(currentTheme) + localName;
                    int size = bundle.getInt("size", -1);
                    //. 如果不存在,则下载
                    long fileLen = FileDownloader.checkFile(localPath, size);
                    if (fileLen == FileDownloader.FILE_COMPLETE) {
                        setBitmap(view, BitmapFactory.decodeFile(localPath));
                    } else {
                        FileDownloader fileDownloader = new FileDownloader(context);
                        fileDownloader.download(imageUrl, localPath, size, null, new ThemeDownloadCallback(this, view));
                    }
                }

            } catch (Throwable unused) {
                Logger.e(TAG, "setImageBitmap is not found theme");
            }
        } catch (Throwable unused) {
            Logger.e(TAG, "setImageBitmap is not found theme");
        }
    }

    /**
     * Missing keys default to an empty name, type png, size -1, and an empty md5 and url.
     */
    private Bundle parseFileBundle(JSONObject item) {
        Bundle bundle = new Bundle();
        bundle.putString("name", item.optString("name"));
        bundle.putString("type", item.optString("type", "png"));
        bundle.putInt("size", item.optInt("size", -1));
        bundle.putString("md5", item.optString("md5", ""));
        bundle.putString("url", item.optString("url", ""));
        return bundle;
    }

    private void setBitmap(View view, Bitmap bitmap) {
        try {
            // Views other than ImageView get the bitmap as their background only on API 16 and
            // later; on earlier versions they are left unchanged. Any error is printed, not
            // thrown.
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(bitmap);
            } else {
                if (Build.VERSION.SDK_INT >= 16) {
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    view.setBackground(drawable);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void setTextColor2(View obj, int color) {
        // Views other than TextView are ignored.
        if (obj instanceof TextView) {
            ((TextView) obj).setTextColor(color);
        }
    }

    //导航按钮
    public static String NAV_BUTTON_IMAGE = "identity_face_nav_button";
    //返回按钮
    public static String TOP_BACK_IMAGE = "face_top_back";
    //声音开关按钮
    public static String TOP_SOUND_OFF_IMAGE = "face_top_sound_off";
    public static String TOP_SOUND_ON_IMAGE = "face_top_sound_on";
    //失败页背景
    public static String RESULT_FAIL_BG_IMAGE = "face_result_icon_fail_bg";
    //通过页背景
    public static String RESULT_OK_BG_IMAGE = "face_result_icon_ok_bg";
    //失败页icon
    public static String RESULT_FAIL_IMAGE = "face_result_icon_fail";
    //成功页icon
    public static String RESULT_OK_IMAGE = "face_result_icon_ok";

    //等待图
    public static String WAITING_IMAGE = "face_waiting";

    //颜色
    public static String PROMPT_TEXT_COLOR = "color_prompt_text";
    public static String TIP_TEXT_COLOR = "color_tip_text";

    public ALBiometricsConfig getConfig() {
        // Falls back to the builder's defaults on first read when no config was set.
        if (config == null) {
            config = new ALBiometricsConfig.Builder().build();
        }
        return config;
    }

    public void setConfig(ALBiometricsConfig config) {
        this.config = config;
    }
}
