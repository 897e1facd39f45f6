/*
 * Fixes the recording folders under FileHelper.getSnapDir() and builds file paths inside them for
 * shot and recorded images and videos. The init methods for the snap, temp and shoot folders wipe
 * and recreate them, so files there last only until the next init. The resource and draft folders
 * are only created when absent and keep their contents. All path strings are computed once, when
 * the class loads.
 */
package com.belvilor.android.firebull.snap;

import android.graphics.Bitmap;

import com.belvilor.android.firebull.utils.SdkLevelUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SnapHandler {

	/**
	 * 录制相关文件夹路径
	 */
	public static String SNAP_PATH = FileHelper.getSnapDir() + "snap/";
	public static String TEMP_PATH = FileHelper.getSnapDir() + "temp/";
	public static String SNAP_DRAFT = FileHelper.getSnapDir() + "draft/";
	public static String SHOOT_PATH = FileHelper.getSnapDir() + "shoot/";
	public static String SNAP_RESOURCE_PATH = FileHelper.getSnapDir() + ".resource/";

	/**
	 * 初始化拍摄页面图片缓存目录。
	 */
	public static void initShootDir() {
		// Deletes the whole folder and its contents before recreating it empty.
		FileHelper.delete(SHOOT_PATH);
		new File(SHOOT_PATH).mkdirs();
	}

	/**
	 * 生成拍摄图片url
	 *
	 * @param name Name of the img.
	 * @return String img url
	 */
	public static String generalShootImgUrl(String name) {
		// Creates the folder if needed so the returned path can be written at once; the name is
		// used as given with ".jpg" appended.
		File file = new File(SHOOT_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		return SHOOT_PATH + name + ".jpg";
	}

	/**
	 * 生成拍摄视频url
	 *
	 * @param name Name of the video.
	 * @return String video url
	 */
	public static String generalShootVideoUrl(String name) {
		File file = new File(SHOOT_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		return SHOOT_PATH + name + ".mp4";
	}

	/*是否支持硬编码*/
	public static boolean hardwareAble(){
		// Hardware encoding needs KitKat or later, the sp_record_hardware preference (default
		// true), and the flag_switch_hard_code preference unset or false.
		return SdkLevelUtil.isKitKatOrLater()
				&& PrefsUtil.getCommonBooleanPrefs("sp_record_hardware", true)
				&& !PrefsUtil.getCommonBooleanPrefs("flag_switch_hard_code", false);
	}


	/**
	 * 初始化录制目录。
	 */
	public static void initSnapDir() {
		FileHelper.delete(SNAP_PATH);
		new File(SNAP_PATH).mkdirs();
	}

	/**
	 * 生成视频图片url
	 *
	 * @param name Name of the img.
	 * @return String img url
	 */
	public static String generalSnapImgUrl(String name) {
		File file = new File(SNAP_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		return SNAP_PATH + name + ".jpg";
	}

	/**
	 * 生成视频url
	 *
	 * @param name Name of the video.
	 * @return String video url
	 */
	public static String generalSnapVideoUrl(String name) {
		// Unlike the image variant, this does not create SNAP_PATH; it relies on initSnapDir or
		// generalSnapImgUrl having made it.
		return SNAP_PATH + name + ".mp4";
	}

	/**
	 * 初始化资源目录。
	 */
	public static void initResourceDir() {
		File resource = new File(SNAP_RESOURCE_PATH);
		if (!resource.exists()) {
			resource.mkdirs();
		}
	}

	/**
	 * 初始化编辑视频目录。
	 */
	public static void initVideoEditDir() {
		// Wipes the snap and temp folders but keeps the resource folder's contents.
		initSnapDir();
		initTempDir();
		initResourceDir();
	}

	/**
	 * 初始化临时目录。
	 */
	public static void initTempDir() {
		FileHelper.delete(TEMP_PATH);
		new File(TEMP_PATH).mkdirs();
	}

	/**
	 * 初始化草稿箱。
	 */
	public static void initDraftDir() {
		File self = new File(SNAP_DRAFT);
		if (!self.exists()) {
			self.mkdirs();
		}
	}

	public static void saveBitmap(Bitmap image,String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			// Written as PNG regardless of the path's extension. PNG is lossless, so the quality
			// value 90 has no effect. IO errors are printed and not rethrown.
			image.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
