/*
 * Abstract base application that stores itself in a static singleton during onCreate, so framework
 * code can reach a context through getInstance. It then runs Config.init and ServiceManager.init
 * in that order. It also offers static checks for a running service or a foreground process,
 * broadcasts tagged with the package name, a random placeholder image color from a configurable
 * list, and version code and name lookups.
 */
package com.belvilor.android.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.List;

/**
 * 基础Application
 *
 */
public abstract class Application extends android.app.Application {

	/**
	 * Stays null until onCreate runs, so getInstance returns null before that.
	 */
	public static Application singleton;

	/**
	 * 获取Application单例
	 * 
	 * @return
	 */
	public static Application getInstance() {
		return singleton;
	}

	/**
	 * 判断服务是否在运行
	 * @param context
	 * @param className
	 * @return
	 */
	public static boolean isRuningService(Context context,String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 400 running services and needs an exact match on the full class
        // name.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(400);
        if(CommonUtil.isEmpty(services)){
        	return false;
        }
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if(runningServiceInfo.service.getClassName().equals(className)){
				return true;
			}
		}
        return false;
    }

	/**
	 * 判断Activity是否在前台
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isTopActivity(Context context, String packageName){
		ActivityManager manager = (ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
		if(CommonUtil.isEmpty(list)){
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : list) {
			// Counts only a process whose name equals the given package name and whose importance
			// is exactly IMPORTANCE_FOREGROUND.
			if(runningAppProcessInfo.processName.equals(packageName) 
					&& runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
				return true;
			}
		}
		return false;
	}

	/**
	 * 广播
	 * @param intent
	 */
	@Override
	public void sendBroadcast(Intent intent) {
		// Every global broadcast sent through this application carries a "package" extra with this
		// app's package name, replacing any value already under that key.
		intent.putExtra("package", getPackageName());
		super.sendBroadcast(intent);
	}

	/**
	 * 局部广播
	 * @param intent
	 */
	public void sendLocalBroadcast(Intent intent) {
		intent.putExtra("package", getPackageName());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before Config.init, which reads assets and calls setImageColor and
		// getPackageName through getInstance.
		singleton = this;

		// Assigned before Config.init so that colors set by an imgcolor element are not
		// overwritten afterwards. If no imgcolor element sets them, the empty array makes
		// getImageColor fall back to Config.IMAGE_DEF_COLOR on first use.
		mImageColorArray = new String[0];
		Config.init();
		ServiceManager.init(singleton);
	}
	/****************************************
	 * framework
	 *****************************************/
	public String mVersionName;
	public String[] mImageColorArray;

	/**
	 * 获取随机颜色
	 * @return
     */
	public String getImageColor(){
		if(mImageColorArray == null || mImageColorArray.length == 0){
			mImageColorArray = Config.IMAGE_DEF_COLOR.split(";");
		}
		// Math.random() is in [0,1), so the truncated product is always an index from 0 to
		// length-1. Example with six colors: 0.55 * 6 = 3.3 gives index 3, "#7F9DC1".
		return mImageColorArray[(int)(Math.random()*mImageColorArray.length)];
	}

	/**
	 * 设置颜色
	 * @param imgColors
     */
	public void setImageColor(String[] imgColors){
		if(imgColors == null || imgColors.length == 0){
			mImageColorArray = Config.IMAGE_DEF_COLOR.split(";");
		}else{
			mImageColorArray = imgColors;
		}
	}
	/**
	 * 获取应用版本号
	 * @return
	 */
	public int getVersionCode() {
		// Stays -1 if the package lookup fails.
		int versionCode = -1;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return versionCode;
	}

	/**
	 * 获取应用版本名称
	 * @return
	 */
	public String getVersionName() {
		// Once a name passes StringUtil.isNotNull it is returned from the cache without another
		// lookup. A failed lookup returns "" and leaves the cache unset.
		if(StringUtil.isNotNull(mVersionName)){
			return mVersionName;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			mVersionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
		return mVersionName;
	}
}
