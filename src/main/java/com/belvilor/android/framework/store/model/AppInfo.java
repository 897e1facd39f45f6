/*
 * Describes an installed app by package, label, icon and launch activity; DaoSession registers
 * AppInfo as the entity of AppInfoDao.
 */
package com.belvilor.android.framework.store.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable {
	public static final long serialVersionUID = -1227939717518142102L;
	public String packageName;//安装包名
	/**
	 * Drawable does not implement Serializable, so icon must be null when an AppInfo is written
	 * with Java serialization.
	 */
	public Drawable icon;//图标
	public String label;//应用名
	public String activityName;//应用打开后对应的Activity
	public AppInfo(){};
	public AppInfo(Drawable icon, String label) {
		super();
		this.icon = icon;
		this.label = label;
	}
	public AppInfo(String packageName, String label) {
		super();
		this.packageName = packageName;
		this.label = label;
	}
}
