/*
 * File helpers that read an asset into one string and extract a zip archive into a folder.
 * upZipFile passes every entry, directory or file, through checkInsideDir before creating anything
 * for it. It returns the last regular file it wrote.
 */
package com.belvilor.android.firebull.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class FileUtil {


    /**
     * 获取json
     */
    public static String getJson(Context context, String fileName) {

        // Lines are joined without any separator. On an IOException, whatever was read so far,
        // possibly nothing, is returned.
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager assets = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(assets.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }



    // 解压到指定目录，返回最后一个解压出的文件
    public static File upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
        File desDir = new File(folderPath);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        ZipFile zf = new ZipFile(zipFile);
        File retFile = null;
        // Entries come in archive order, so the returned file is the last non-directory entry; an
        // archive holding only directories yields null.
        for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            if (entry.isDirectory()) {
                String newFolder = folderPath + File.separator + entry.getName();
                File newFolderFile = new File(newFolder);
                checkInsideDir(desDir, newFolderFile);
                newFolderFile.mkdirs();
                continue;
            }
            InputStream in = zf.getInputStream(entry);
            String unzipFile = folderPath + File.separator + entry.getName();
            retFile = new File(unzipFile);
            try {
                checkInsideDir(desDir, retFile);
            } catch (IOException e) {
                in.close();
                zf.close();
                throw e;
            }
            if (!retFile.exists()) {
                retFile.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(retFile);
            int c;
            byte[] by = new byte[1024];
            while ((c = in.read(by)) > 0) {
                out.write(by, 0, c);
                out.flush();
            }
            in.close();
            out.close();
        }
        zf.close();
        if (retFile != null && retFile.exists()) {
            return retFile;
        } else {
            return null;
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator suffix keeps sibling names from matching: with base /data/out, /data/out2/a does
     * not start with /data/out/ and is rejected, while /data/out/a passes.
     */
    private static void checkInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target folder: " + target.getPath());
        }
    }

}
