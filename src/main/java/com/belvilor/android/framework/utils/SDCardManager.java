/*
 * Builds a list of storage roots the app can write to, each as an SDCardInfo with a label, a path
 * and byte sizes. getStorageDirectory picks the strategy by API level. On 19 and up it takes the
 * primary external storage plus mounted secondary app-specific dirs. Below 19 it asks
 * StorageManager for volume paths by reflection and falls back to parsing /proc/mounts. Each root
 * gets a suffix from getRootDirSuffix, trying the hidden external suffix first and the
 * Android/data files path second via FileHelper.canWrite, and the app cache dir is used when
 * nothing is found.
 */
package com.belvilor.android.framework.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.support.v4.util.ArrayMap;

import com.belvilor.android.R;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * SDCard管理
 */
public class SDCardManager {

    /**
     * Mutable record for one storage location; sizes are in bytes and stay 0 when built with the
     * no-arg constructor, and primary is set true only by getPrimaryExternal.
     */
    public static class SDCardInfo {

        public SDCardInfo() {
        }

        public SDCardInfo(String sdName, String path, boolean isFirst, long freeSize, long totalSize) {
            this.path = path;
            this.sdName = sdName;
            this.primary = isFirst;
            this.freeSize = freeSize;
            this.totalSize = totalSize;

        }
        public String path;
        public String sdName;
        public boolean primary;
        public long freeSize;
        public long totalSize;
    }

    /**
     * @param path 路径
     * @return 返回SD卡总空间
     */
    public static long getDiskCount(String path) {
        // Returns 0 when the path is not an existing directory after the mkdirs attempt, or when
        // StatFs throws; every exception is logged and swallowed.
        long count = 0;
        try{
            File diskFile = new File(path);
            // A missing directory is created first because StatFs needs an existing path to query.
            if(!diskFile.exists()){
                diskFile = new File(path);
                diskFile.mkdirs();
            }
            if(diskFile.exists() && diskFile.isDirectory()){
                StatFs sf = new StatFs(diskFile.getPath());
                // getTotalBytes exists from API 18; older devices multiply block count by block
                // size, e.g. 262144 blocks of 4096 bytes give 1073741824 bytes.
                if(Build.VERSION.SDK_INT >= 18){
                    count = sf.getTotalBytes();
                }else{
                    long blockSize = sf.getBlockSize();
                    long blockCount = sf.getBlockCount();// 総block数
                    count = blockCount * blockSize;
                }
            }
        }catch (Exception e){
            LogUtil.e(e);
        }
        return count;
    }

    /**
     * @return 是否有SDCard
     */
    public static boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a card mounted read-only reports false.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * @return 获取SD卡的根目录
     */
    public static String getDefaultedSDCardPath() {
        // Callers get an empty string rather than null when external storage is not mounted.
        if (!hasSDCard()) {
            return "";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 获取扩展存储卡，包括手机内置存储卡， 主要api接口19以上
     * @return List
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static List<File> getExternalFilesDirs() {
        List<File> files = new LinkedList<File>();
        // getExternalFilesDirs can hold null entries for volumes that are currently unavailable;
        // those are dropped so the list only has real directories.
        File[] paths = Application.getInstance().getExternalFilesDirs(null);
        for (File file : paths) {
            if (file == null) {
                continue;
            }
            files.add(file);
        }
        return files;
    }

    /**
     * api 19 以上方法
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static ArrayList<SDCardInfo> getExternalStorageDirectoryByUp19() {
        ArrayList<SDCardInfo> paths = new ArrayList<SDCardInfo>();

        // 主要存储sd ，手机内置存储空间
        SDCardInfo per = getPrimaryExternal();
        if (per != null) {
            paths.add(per);
        }

        //获取扩展存储卡
        File externalPrimaryFilesDir = Application.getInstance().getExternalFilesDir(null);
        // The parent of the primary files dir marks the primary volume, e.g.
        // "/storage/emulated/0/Android/data/pkg/files" gives
        // "/storage/emulated/0/Android/data/pkg"; dirs under that prefix are skipped because the
        // primary entry was already added above.
        if (externalPrimaryFilesDir != null) {
            String externalPrimaryRootPath = externalPrimaryFilesDir.getParent();
            //如果不是主要存储，sd信息另做处理
            int index = 0;
            for (File file : getExternalFilesDirs()) {
                if (!file.getAbsolutePath().startsWith(externalPrimaryRootPath)) {
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getStorageState(file))) {
                        // Secondary volumes are labelled with the sdcard_storage string plus a
                        // 1-based counter that only advances for mounted ones.
                        String sdName =Application.getInstance().getString(R.string.sdcard_storage) + " " + (++index);
                        // The stored path here is the app-specific files dir, not the volume root;
                        // the suffix loop below appends to it.
                        SDCardInfo info = new SDCardInfo(sdName, file.getAbsolutePath(), false, file.getFreeSpace(),file.getTotalSpace());
                        paths.add(info);
                    }
                }
            }
        }

        // With no usable storage, the internal cache dir is used under the device_cache label,
        // with sizes left at 0 and primary false.
        if (CommonUtil.isEmpty(paths)) {
            SDCardInfo sdCard = new SDCardInfo();
            sdCard.sdName = Application.getInstance().getString(R.string.device_cache);
            sdCard.path = Application.getInstance().getCacheDir().getAbsolutePath();
            paths.add(sdCard);
        }
        // Every entry, the cache fallback included, gets the external suffix when that path is
        // writable, otherwise the Android/data suffix, which is kept without a further check.
        for(SDCardInfo info : paths){
            String path = info.path + getRootDirSuffix(true);
            if(!FileHelper.canWrite(path)){
                path = info.path + getRootDirSuffix(false);
            }
            info.path = path;
            LogUtil.d("--------external 19: "+info.path);
        }

        return paths;
    }

    /**
     * 获取主要手机内置存储卡
     */
    public static SDCardInfo getPrimaryExternal() {
        // Returns null when external storage is not mounted, and getExternalStorageDirectoryByUp19
        // then leaves it out.
        String primary = Environment.getExternalStorageState();
        SDCardInfo info = null;
        if (Environment.MEDIA_MOUNTED.equals(primary)) {
            File f = Environment.getExternalStorageDirectory();
            String storageName = Application.getInstance().getString(R.string.device_storage);
            info = new SDCardInfo(storageName, f.getAbsolutePath(), true, f.getFreeSpace(), f.getTotalSpace());
        }

        return info;
    }

    /**
     * 获取外存储卡根目录地址后缀
     * @param external 是否是外存储卡
     */
    public static String getRootDirSuffix(boolean external){
        // true gives a hidden directory under the root keyed by Config.PACKAGE_ID; false gives the
        // standard app-specific files path built from the package name.
        return external ? ("/.waqu/.waqu_" + Config.PACKAGE_ID) : ("/Android/data/" + Application.getInstance().getPackageName() + "/files");
    }

    /**
     * 通过反射获取存储卷路径，最多返回两个可写的存储卡
     */
    public static ArrayList<SDCardInfo> getStorageDirection(){
        ArrayList<SDCardInfo> paths = new ArrayList<SDCardInfo>(2);
        try {
            StorageManager sm = (StorageManager) Application.getInstance().getSystemService(Application.getInstance().STORAGE_SERVICE);
            // getVolumePaths is not public SDK API, so it is called by reflection; any failure is
            // caught below and the entries gathered so far are returned.
            String[] list = (String[]) sm.getClass().getMethod("getVolumePaths").invoke(sm);
            if (list == null) {
                return paths;
            }
            for (String path : list) {
                if (StringUtil.isNull(path)) {
                    continue;
                }
                // The cap counts only accepted volumes; skipped or unwritable paths do not use up
                // a slot.
                if (paths.size() == 2) {
                    break;
                }
                File file = new File(path);
                // A volume must be an existing writable directory reporting nonzero total space.
                if (file.isDirectory() && file.exists() && file.getTotalSpace() > 0 && file.canWrite()) {
                    SDCardInfo sdCardInfo = new SDCardInfo();
                    // The label is the last path segment, e.g. "/storage/sdcard1" gives "sdcard1".
                    sdCardInfo.sdName = new File(path).getName();
                    String p = path + getRootDirSuffix(true);
                    // A volume where neither suffix is writable is dropped entirely.
                    if(!FileHelper.canWrite(p)){
                        p = path + getRootDirSuffix(false);
                        if(!FileHelper.canWrite(p)){
                            continue;
                        }
                    }
                    sdCardInfo.path = p;
                    if (file.exists()) {
                        sdCardInfo.totalSize = file.getTotalSpace();
                        sdCardInfo.freeSize = file.getFreeSpace();
                    }
                    LogUtil.d("-----path invoke = "+sdCardInfo.path);
                    paths.add(sdCardInfo);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return paths;
    }

    /**
     * 解析/proc/mounts的sd卡地址，解析后如果该扩展存储器的总空间小于500M，则丢弃
     */
    @SuppressLint("NewApi")
    public static ArrayList<SDCardInfo> getExternalStorageDirectoryByDown19() {

        // getStorageDirection never returns more than two entries, so any non-empty result is
        // returned as is and /proc/mounts is parsed only when it found nothing.
        ArrayList<SDCardInfo> paths = getStorageDirection();
        if (!CommonUtil.isEmpty(paths) && paths.size() <= 2) {
            return paths;
        }

        String primary = getDefaultedSDCardPath();
        paths = new ArrayList<SDCardInfo>(2);
        Process process;
        InputStream inStream;
        BufferedInputStream bufferedIn;
        BufferedReader bufferedReader;
        String line;
        String mountLable = null;
        Runtime rt = Runtime.getRuntime();
        Map<String, SDCardInfo> paths_mount = new ArrayMap<String, SDCardInfo>(2);
        try {
            // The mount table is read through a cat process, and each line's space-separated
            // fields are scanned for path-like tokens.
            process = rt.exec("cat /proc/mounts");
            inStream = process.getInputStream();
            bufferedIn = new BufferedInputStream(inStream);
            bufferedReader = new BufferedReader(new InputStreamReader(bufferedIn));
            while ((line = bufferedReader.readLine()) != null) {
                // mountLable is not reset per line, so a line failing these filters reprocesses
                // the last accepted line; the containsKey check below stops its paths from being
                // added twice.
                if (line.contains("fat") || line.contains("sdcardfs") || line.contains("fuse") || line.contains("storage")) {
                    if(!line.contains("secure") && !line.contains("asec") && !line.contains("firmware") && !line.contains("shell")
                            && !line.contains("obb") && !line.contains("legacy") && !line.contains("data") && !line.contains("mapper") && !line.contains("tmpfs")){
                        mountLable = line;
                    }
                }
                if (mountLable == null || mountLable.length() == 0) {
                    continue;
                }
                String[] strs = mountLable.split(" ");
                int mLength = strs.length;
                for(int i=0;i<mLength;i++){
                    String path = strs[i];
                    // Tokens without "/" are skipped, such as filesystem types and options, and so
                    // is any token containing "data" or "Data".
                    if (!path.contains("/") || path.contains("data") || path.contains("Data")
                            || paths_mount.containsKey(path)) {
                        continue;
                    }
                    // The primary path is accepted at any size; other paths need getDiskCount of
                    // at least 500 * 1024 * 1024 = 524288000 bytes, and that call may create the
                    // directory if it is missing.
                    if (path.equals(primary) || (getDiskCount(path) >= 500 * 1024 * 1024)) {
                        SDCardInfo sdCardInfo = new SDCardInfo();
                        String rootS = path + getRootDirSuffix(true);
                        sdCardInfo.path = rootS;
                        if(!FileHelper.canWrite(rootS)){
                            rootS = path + getRootDirSuffix(false);
                            if(!FileHelper.canWrite(rootS)){
                                continue;
                            }
                            sdCardInfo.path = rootS;
                        }

                        File file = new File(path);
                        if (file.exists()) {
                            sdCardInfo.totalSize = file.getTotalSpace();
                            sdCardInfo.freeSize = file.getFreeSpace();
                        }
                        LogUtil.d("-----path mount = "+sdCardInfo.path);
                        // Keying by mount path keeps one entry per mount point.
                        paths_mount.put(path, sdCardInfo);
                    }
                }
            }
            bufferedReader.close();
            bufferedIn.close();

            // The order follows ArrayMap iteration, not the order of lines in the mount table.
            for (Map.Entry<String, SDCardInfo> entry : paths_mount.entrySet()) {
                paths.add(entry.getValue());
            }
        } catch (IOException e) {
            LogUtil.e(e);
        }

        // Unlike the API 19 path, this fallback takes the cache dir plus the external suffix
        // without a writability check and leaves the name null.
        if (CommonUtil.isEmpty(paths)) {
            SDCardInfo sdCard = new SDCardInfo();
            sdCard.path = (Application.getInstance().getCacheDir() + getRootDirSuffix(true));
            paths.add(sdCard);
        }

        return paths;
    }

    public static ArrayList<SDCardInfo> getStorageDirectory() {
        // Devices below KITKAT (API 19) use the reflection and mount-table lookup; newer ones use
        // the public multi-volume API.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return getExternalStorageDirectoryByDown19();
        } else {
            return getExternalStorageDirectoryByUp19();
        }
    }
}
