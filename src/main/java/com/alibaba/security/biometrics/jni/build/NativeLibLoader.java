/*
 * Copies a named native library out of the app package's class-loader resources into a private
 * folder under the app's files directory, then loads it from there with System.load. loadSo drives
 * the flow. copySo2DataLib picks a resource path from Build.CPU_ABI, clears earlier copies whose
 * names share the library prefix, creates the folder and hands off to copyLibFromApk, which opens
 * the resource stream and writes it through copyStream. One shared instance is kept by
 * getInstance, and the Context it holds supplies the files directory.
 */
package com.alibaba.security.biometrics.jni.build;

import android.content.Context;
import android.os.Build;

import com.alibaba.security.common.log.Logging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class NativeLibLoader {

    public static final String TAG = "d";

    /**
     * Set once by getInstance; later calls return this object even when they pass a different
     * Context.
     */
    public static NativeLibLoader instance;
    public Context context;


    public final String ABI_X86 = "x86";
    public final String ABI_ARM64 = "arm64";
    public final String LIB_DIR_ARMEABI_PATH = "lib/armeabi/";
    public final String ABI_ARMEABI = "armeabi";
    public final String LIB_DIR_ARMEABI_BAK_PATH = "lib/armeabi/";

    public NativeLibLoader(Context context) {

        this.context = context;

    }

    /**
     * Synchronized so that concurrent first calls create only one loader; the context argument is
     * ignored after the first call.
     */
    public static synchronized NativeLibLoader getInstance(Context context) {
        if (instance == null) {
            instance = new NativeLibLoader(context);
        }
        return instance;
    }

    /**
     * Deletes depth-first, because a directory can only be removed once its children are gone; a
     * missing file is only logged.
     */
    private void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
                file.delete();
            }
        } else {
            Logging.info(TAG, "File to be delete is not found");
        }
    }

    /**
     * 根据Prefix移除File文件
     */
    private void deleteByPrefix(File parentDirectory, String prefixFilename) {
        // Matches names that start with the prefix, so "libabc" catches "libabc.so" and any other
        // entry beginning that way. If the directory does not exist yet, listFiles yields null,
        // the loop throws, and the exception is caught and logged, so the first run carries on.
        try {
            File[] items = parentDirectory.listFiles(new PrefixFileFilter(prefixFilename));
            for (File item : items) {
                deleteRecursively(item);
            }
        } catch (Exception e) {
            Logging.error(TAG, e.toString());
        }
    }

    // 将输入流写入目标文件
    private boolean copyStream(InputStream input, File desFile) {
        // Returns true only when every byte was copied and all streams closed without error; a
        // failure while closing turns an otherwise complete copy into false.
        boolean success = false;
        BufferedInputStream bis = null;
        FileOutputStream outputStream = null;
        BufferedOutputStream bos = null;
        try {
            // An existing target is deleted and recreated, so the copy always starts from an empty
            // file.
            if (desFile.exists()) {
                desFile.delete();
            }
            desFile.createNewFile();
            bis = new BufferedInputStream(input);
            outputStream = new FileOutputStream(desFile);
            bos = new BufferedOutputStream(outputStream);
            byte[] buf = new byte[1024];

            // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
            // i bytes actually read each time.
            while (true) {
                int i = bis.read(buf);
                if (i == -1) {
                    break;
                }
                bos.write(buf, 0, i);
            }

            // Flushing here pushes buffered bytes to the file before success is set, ahead of the
            // closes in the finally block.
            bos.flush();
            outputStream.flush();

            success = true;
        } catch (FileNotFoundException ex) {
            Logging.error(TAG, ex.toString());
        } catch (IOException ex) {
            Logging.error(TAG, ex.toString());
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ex) {
                Logging.error(TAG, ex.toString());
                success = false;
            }
        }

        return success;
    }

    /**
     * Returns false without touching the disk when the ABI matches none of the branches. When
     * called from loadSo for a library named "abc", the target becomes
     * <filesDir>/abc_bak/libabc.so.
     */
    private boolean copySo2DataLib(String destRootPath, String destSecondPath, String targetSoName) {
        boolean success = false;
        String model = Build.CPU_ABI;
        String fileName = "lib" + targetSoName + ".so";

        String logInfo = "";
        logInfo += "copySo2DataLib, ";
        logInfo += "dataDirectory=" + destRootPath + ", ";
        logInfo += "soFolder=" + destSecondPath + ", ";
        logInfo += "soName=" + targetSoName + ", ";
        logInfo += "Build.CPU_ABI=" + model + ",";
        logInfo += "soLibName=" + fileName;
        Logging.info(TAG, logInfo);

        String folder;

        // Each accepted ABI maps to a resource path of the form "lib/armeabi/lib<name>.so". For
        // example, a Build.CPU_ABI of "arm64-v8a" fails the first two checks, matches the arm64
        // prefix, and yields "lib/armeabi/libabc.so".
        if (ABI_X86.equals(model)) {

            folder = LIB_DIR_ARMEABI_PATH+fileName;
        } else if (model.startsWith(ABI_ARMEABI)) {

            folder = LIB_DIR_ARMEABI_BAK_PATH+fileName;

        } else if (model.startsWith(ABI_ARM64)) {

            folder = LIB_DIR_ARMEABI_BAK_PATH+fileName;

        } else {
            Logging.error(TAG, "model is not support for the so:" + targetSoName);
            return false;
        }

        try {
            File destDirectory = new File(destRootPath + File.separator + destSecondPath);

            File desFile = new File(destDirectory.toString() + File.separator +
                    fileName);
            String prefix = "lib" + targetSoName;

            // Old copies are cleared before mkdirs so that a fresh file is written; the target
            // itself is removed too, since its name starts with the same prefix.
            deleteByPrefix(destDirectory, prefix);
            destDirectory.mkdirs();

            success = copyLibFromApk(destRootPath, folder, fileName, desFile);

        } catch (Exception e) {

            Logging.error(TAG, e.toString());
        }

        return success;
    }

    /**
     * Reads the library through this class's class loader, so folder must be a resource path
     * inside the package; logs and returns false when the resource is absent. destRootPath is only
     * checked for null and logged, and the copy proceeds either way.
     */
    private boolean copyLibFromApk(String destRootPath, String folder, String soLibName, File desFile) {
        boolean success = false;
        InputStream inputStream = null;
        // 从APK中读取
        inputStream = NativeLibLoader.class.getClassLoader().getResourceAsStream(folder);
        if (inputStream != null) {
            if (destRootPath == null) {
                Logging.error(TAG, "directory is null");
            }
            // The stream is closed again afterwards; errors from that close are only logged and do
            // not change the result.
            success = copyStream(inputStream, desFile);
            try {
                inputStream.close();
            } catch (IOException ex) {
                Logging.error(TAG, ex.toString());
            }

        } else {
            Logging.info(TAG, "error: can't find " + soLibName + " in apk");
        }
        return success;
    }


    /**
     * 根据提供的库名从APK中拷贝动态库到app/files下指定位置并加载
     *
     * @param targetSoName 无需加前缀
     * @return 动态库加载结果
     */
    public boolean loadSo(String targetSoName) {

        // The "_bak" suffix names the per-library folder inside the files directory that
        // copySo2DataLib fills.
        String folderName = targetSoName + "_bak";
        File filesDir = context.getFilesDir();
        Logging.info(TAG, "loadSO" + targetSoName);

        // The library is copied afresh on every call, replacing any earlier copy, before it is
        // loaded.
        if (!copySo2DataLib(filesDir.toString(), folderName, targetSoName)) {
            String info = String.format(Locale.ENGLISH, "error copy %1$s lib fail", targetSoName);
            Logging.error(TAG, info);
            return false;
        }

        String soLibName = "lib" + targetSoName + ".so";
        File desFile = new File(filesDir.toString() + File.separator +
                (folderName + File.separator + soLibName));

        // Checked again after a reported successful copy, so the load never runs on a path that
        // does not exist.
        if (!desFile.exists()) {
            String info = String.format(Locale.ENGLISH, "error can't find %1$s lib in plugins_lib", targetSoName);
            Logging.info(TAG, info);
            return false;
        }
        try {
            Logging.info(TAG, "System.load:" + desFile.toString());
            // Loads by absolute path; a library that fails to link surfaces as
            // UnsatisfiedLinkError and is reported as false.
            System.load(desFile.toString());

        } catch (UnsatisfiedLinkError err) {
            Logging.error(TAG, err.toString());
            return false;
        }

        return true;
    }

    /**
     * Filter used by deleteByPrefix, accepting entries whose names begin with the given prefix;
     * the match is case-sensitive.
     */
    private class PrefixFileFilter implements FileFilter {
        public String prefix = "";

        public PrefixFileFilter(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean accept(File file) {

            return file.getName().startsWith(prefix);
        }
    }
}
