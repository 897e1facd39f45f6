package com.belvilor.android.framework.utils;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件目录管理. Everything lives under the storage root kept in Session (chosen by checkRootPath
 * from SDCardManager's volumes):
 * <pre>
 * root/images/            pictures taken or cropped for upload (avatar, cover, certificates)
 * root/upload_images/     feedback screenshots
 * root/upload_video/      videos fetched for editing and upload
 * root/snap/              short-video work (SnapHandler adds snap/, temp/, draft/, shoot/)
 * root/ar/                beauty sticker packages
 * root/&lt;user path&gt;downloads/    finished video downloads, one file "wid.0" each
 * root/&lt;user path&gt;downloading/  partial downloads
 * </pre>
 * The user path is Session.getUserPath, e.g. "root/uid_42/general_adult/". Directory getters end
 * with a separator and create the directory when it is missing.
 */
public class FileHelper {

    /**
     * Suffix of a downloaded video file after its wid (MTDownloader writes "wid.0").
     */
    private static final String VIDEO_SUFFIX = ".0";

    private static final String DIR_IMAGES = "images";
    private static final String DIR_UPLOAD_IMAGES = "upload_images";
    private static final String DIR_UPLOAD_VIDEO = "upload_video";
    private static final String DIR_SNAP = "snap";
    private static final String DIR_AR = "ar";
    private static final String DIR_DOWNLOADS = "downloads";
    private static final String DIR_DOWNLOADING = "downloading";

    /**
     * Free space at or below this many bytes (30 MB) leaves no room for downloads.
     */
    private static final long MIN_DOWNLOAD_SPACE = 30L * 1024 * 1024;

    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Storage volumes found by SDCardManager, looked up once and refreshed by checkRootPath.
     */
    private static List<String> sStorageRoots;

    /**
     * Makes sure Session holds a writable storage root. A saved root that can still be written is
     * kept; otherwise the first writable volume from SDCardManager is saved, and the app's
     * internal files dir when there is none.
     */
    public static synchronized void checkRootPath() {
        List<String> roots = refreshStorageRoots();
        String rootPath = Session.getInstance().getRootPath();
        if (StringUtil.isNotNull(rootPath) && canWrite(rootPath)) {
            return;
        }
        String chosen = null;
        for (String root : roots) {
            if (canWrite(root)) {
                chosen = root;
                break;
            }
        }
        if (chosen == null) {
            chosen = Application.getInstance().getFilesDir().getAbsolutePath();
        }
        LogUtil.d("-------root path: " + chosen);
        Session.getInstance().saveRootPath(chosen);
    }

    /**
     * Creates the working directories under the root (and the current user's download dirs).
     */
    public static void init() {
        getImagesDir();
        getUpLoadImagesDir();
        getUploadVideoDir();
        getSnapDir();
        getArDir();
        getRealDownloadsDir();
        getRealDownloadingDir();
    }

    /**
     * The storage root without a trailing separator, checking it first when none is saved yet.
     */
    public static String getAppDir() {
        String rootPath = Session.getInstance().getRootPath();
        if (StringUtil.isNull(rootPath)) {
            checkRootPath();
            rootPath = Session.getInstance().getRootPath();
        }
        mkDirs(rootPath);
        return rootPath;
    }

    public static String getImagesDir() {
        return getSubDir(DIR_IMAGES);
    }

    public static String getUpLoadImagesDir() {
        return getSubDir(DIR_UPLOAD_IMAGES);
    }

    public static String getUploadVideoDir() {
        return getSubDir(DIR_UPLOAD_VIDEO);
    }

    public static String getSnapDir() {
        return getSubDir(DIR_SNAP);
    }

    public static String getArDir() {
        return getSubDir(DIR_AR);
    }

    private static String getSubDir(String name) {
        String dir = getAppDir() + File.separator + name + File.separator;
        mkDirs(dir);
        return dir;
    }

    /**
     * 当前用户的下载目录, or "" when no user is known or the directory cannot be made (storage
     * problem).
     */
    public static String getRealDownloadsDir() {
        return getUserDir(Session.getInstance().getCurUserInfo(), DIR_DOWNLOADS);
    }

    /**
     * 当前用户的下载中目录, or "" like getRealDownloadsDir.
     */
    public static String getRealDownloadingDir() {
        return getUserDir(Session.getInstance().getCurUserInfo(), DIR_DOWNLOADING);
    }

    private static String getUserDir(UserInfo userInfo, String name) {
        if (userInfo == null) {
            return "";
        }
        getAppDir();
        String userPath = Session.getInstance().getUserPath(userInfo);
        if (StringUtil.isNull(userPath)) {
            return "";
        }
        String dir = userPath + name + File.separator;
        return mkDirs(dir) ? dir : "";
    }

    /**
     * 视频是否已下载: true when "wid.0" is found in the current user's downloads dir on the current
     * root or on any other storage volume.
     */
    public static boolean downloadVideo(String wid) {
        return StringUtil.isNotNull(getVideoExistsDir(wid));
    }

    /**
     * 视频是否在该用户的下载目录中 (current root only).
     */
    public static boolean downloadRealDownVideo(UserInfo userInfo, String wid) {
        if (userInfo == null || StringUtil.isNull(wid)) {
            return false;
        }
        String userPath = Session.getInstance().getUserPath(userInfo);
        return StringUtil.isNotNull(userPath) && isVideoFile(userPath + DIR_DOWNLOADS + File.separator, wid);
    }

    /**
     * The downloads dir holding "wid.0": the current one first, then the same user's downloads dir
     * on the other storage volumes; "" when none has it.
     */
    public static String getVideoExistsDir(String wid) {
        if (StringUtil.isNull(wid)) {
            return "";
        }
        String downloadDir = getRealDownloadsDir();
        if (StringUtil.isNotNull(downloadDir) && isVideoFile(downloadDir, wid)) {
            return downloadDir;
        }
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        if (userInfo == null) {
            return "";
        }
        for (String root : getStorageRoots()) {
            String dir = Session.getInstance().getUserPath(userInfo, root) + DIR_DOWNLOADS + File.separator;
            if (isVideoFile(dir, wid)) {
                return dir;
            }
        }
        return "";
    }

    private static boolean isVideoFile(String dir, String wid) {
        File file = new File(dir + wid + VIDEO_SUFFIX);
        return file.isFile() && file.length() > 0;
    }

    /**
     * Size in bytes of "wid.0" in the given dir, 0 when it is missing.
     */
    public static long getVideoLength(String wid, String dir) {
        if (StringUtil.isNull(wid) || dir == null) {
            return 0;
        }
        File file = new File(dir + wid + VIDEO_SUFFIX);
        return file.isFile() ? file.length() : 0;
    }

    /**
     * Copies "wid.0" from one downloads dir to another. An existing target is replaced only with
     * overwrite; the copy goes through a temporary file so a broken copy never looks finished.
     */
    public static void copyVideoFile(String fromDir, String toDir, String wid, boolean overwrite) {
        if (StringUtil.isNull(fromDir) || StringUtil.isNull(toDir) || StringUtil.isNull(wid)) {
            return;
        }
        File from = new File(fromDir + wid + VIDEO_SUFFIX);
        File to = new File(toDir + wid + VIDEO_SUFFIX);
        if (!from.isFile() || from.getAbsolutePath().equals(to.getAbsolutePath())) {
            return;
        }
        if (to.exists() && !overwrite) {
            return;
        }
        mkDirs(toDir);
        File temp = new File(toDir + wid + VIDEO_SUFFIX + ".copying");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            out.close();
            out = null;
            if (to.exists()) {
                to.delete();
            }
            if (!temp.renameTo(to)) {
                temp.delete();
            }
        } catch (IOException e) {
            LogUtil.e(e);
            temp.delete();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Free bytes on the volume of the storage root, 0 when it cannot be read.
     */
    public static long getAvailableDiskCount() {
        String rootPath = Session.getInstance().getRootPath();
        if (StringUtil.isNull(rootPath)) {
            return 0;
        }
        File root = new File(rootPath);
        return root.exists() ? root.getFreeSpace() : 0;
    }

    /**
     * 磁盘空间不足: true at 30 MB free or less.
     */
    public static boolean diskOverflow() {
        return getAvailableDiskCount() <= MIN_DOWNLOAD_SPACE;
    }

    /**
     * Whether files can be written under the path; the directory is created if missing and a probe
     * file is written and removed, since File.canWrite is unreliable on external storage.
     */
    public static boolean canWrite(String path) {
        if (StringUtil.isNull(path)) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        File probe = new File(dir, ".probe_" + System.nanoTime());
        try {
            if (probe.createNewFile()) {
                probe.delete();
                return true;
            }
        } catch (IOException e) {
            LogUtil.d("-------not writable: " + path);
        } catch (SecurityException e) {
            LogUtil.e(e);
        }
        return false;
    }

    /**
     * Creates the directory with its parents; true when it exists afterwards.
     */
    public static boolean mkDirs(String path) {
        if (StringUtil.isNull(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void delete(String path) {
        if (StringUtil.isNull(path)) {
            return;
        }
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        if (!file.delete()) {
            LogUtil.d("-------delete failed: " + file.getAbsolutePath());
        }
    }

    /**
     * Size in bytes of a file, or of all files under a directory.
     */
    public static long getDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    private static synchronized List<String> getStorageRoots() {
        if (sStorageRoots == null) {
            return refreshStorageRoots();
        }
        return sStorageRoots;
    }

    private static synchronized List<String> refreshStorageRoots() {
        List<String> roots = new ArrayList<String>();
        try {
            for (SDCardManager.SDCardInfo info : SDCardManager.getStorageDirectory()) {
                if (info != null && StringUtil.isNotNull(info.path) && !roots.contains(info.path)) {
                    roots.add(info.path);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        sStorageRoots = roots;
        return roots;
    }
}
