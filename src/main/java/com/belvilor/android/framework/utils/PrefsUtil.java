/*
 * Stores typed values in Android SharedPreferences across three kinds of file: one shared file
 * (CONFIG_FILE_NAME) for app-wide keys, per-user files named by getSpName, and one sync file
 * (CONFIG_SYNC_FILE_NAME) whose keys carry the uid through getUidKey. Per-user and sync keys also
 * get the prefix TYPE_CHILD or TYPE_ADULT, depending on whether the profile is exactly
 * general_child. Every write uses commit, which writes synchronously on the calling thread. The
 * Profile methods accept a null UserInfo and fall back to a default, while the sync and live
 * methods dereference it directly.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.model.UserInfo;

public class PrefsUtil {
    /**
     * 非多用户配置文件名
     */
    public static final String CONFIG_FILE_NAME = "waqu_prefs";
    /**
     * 用户信息配置文件
     */
    public static final String CONFIG_USER_FILE_NAME = "waqu_user_prefs";
    /**
     * 以uid区分的配置文件＋后缀
     */
    public static final String CONFIG_UID_SP_SUFFIX = "_wq_prefs";
    /**
     * 同步配置文件
     */
    public static final String CONFIG_SYNC_FILE_NAME = "waqu_sync";
    /**
     * 不下载的话题id
     */
    public static final String FLAG_NOT_DOWN_LOAD_TOPIC = "flag_not_down_load_topic";
    /**
     * 不下载的播单id
     */
    public static final String FLAG_NOT_DOWN_LOAD_PL = "flag_not_down_load_pl";
    /**
     * 缓存字段名称
     */
    public static final String TYPE_CHILD = "type_child_";
    /**
     * This is the prefix for every profile except the exact string general_child, a null profile
     * included; see getSpKey and getUidKey.
     */
    public static final String TYPE_ADULT = "type_adult_";

    /**
     * Looks only in the shared file. A key written through the Profile methods lives in another
     * file under a prefixed name, so it is not found here.
     */
    public static boolean containsCommonKey(String key) {
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.contains(key);
    }

    /**
     * A null user returns false without touching storage. Otherwise the prefixed key is looked up
     * in that user's own file.
     */
    public static boolean containsProfileKey(UserInfo userInfo, String key) {
        if (null == userInfo)
            return false;
        String userName = getSpName(userInfo);
        String storeKey = getSpKey(userInfo, key);
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(userName, Context.MODE_PRIVATE);
        return preferences.contains(storeKey);
    }

    public static boolean deleteCommonKey(String key) {
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        // Returns the result of commit rather than dropping it as the save methods do.
        return preferences.edit().remove(key).commit();
    }

    public static boolean deleteProfileKey(UserInfo userInfo, String key) {
        if (null == userInfo)
            return false;
        String userName = getSpName(userInfo);
        String storeKey = getSpKey(userInfo, key);
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(userName, Context.MODE_PRIVATE);
        return preferences.edit().remove(storeKey).commit();
    }

    public static boolean getCommonBooleanPrefs(String key, boolean defaultVal) {
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultVal);
    }

    /**
     * A null user short-circuits to defaultVal, so callers that hold no UserInfo read defaults
     * instead of failing.
     */
    public static boolean getProfileBooleanPrefs(UserInfo userInfo, String key, boolean defaultVal) {
        if (null == userInfo)
            return defaultVal;
        String userName = getSpName(userInfo);
        String storeKey = getSpKey(userInfo, key);
        SharedPreferences preferences =
                Application.getInstance().getSharedPreferences(userName, Context.MODE_PRIVATE);
        // The type must match what was saved under this key, since SharedPreferences getters throw
        // ClassCastException on a mismatch.
        return preferences.getBoolean(storeKey, defaultVal);
    }

    public static int getCommonIntPrefs(String key, int defaultVal) {
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultVal);
    }

    public static int getProfileIntPrefs(UserInfo userInfo, String key, int defaultVal) {
        if (null == userInfo)
            return defaultVal;
        String userName = getSpName(userInfo);
        String storeKey = getSpKey(userInfo, key);
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(userName, Context.MODE_PRIVATE);
        return preferences.getInt(storeKey, defaultVal);
    }

    public static long getCommonLongPrefs(String key, long defaultVal) {
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultVal);
    }

    public static long getProfileLongPrefs(UserInfo userInfo, String key, long defaultVal) {
        if (null == userInfo)
            return defaultVal;
        String userName = getSpName(userInfo);
        String storeKey = getSpKey(userInfo, key);
        SharedPreferences preferences =
                Application.getInstance().getSharedPreferences(userName, Context.MODE_PRIVATE);
        return preferences.getLong(storeKey, defaultVal);
    }

    public static String getCommonStringPrefs(String key, String defaultVal) {
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultVal);
    }

    public static String getProfileStringPrefs(UserInfo userInfo, String key, String defaultVal) {
        if (null == userInfo)
            return defaultVal;
        String userName = getSpName(userInfo);
        String storeKey = getSpKey(userInfo, key);
        SharedPreferences preferences =
                Application.getInstance().getSharedPreferences(userName, Context.MODE_PRIVATE);
        return preferences.getString(storeKey, defaultVal);
    }


    /**
     * commit writes synchronously, and its result is not passed back to the caller.
     */
    public static void saveCommonBooleanPrefs(String key, boolean val) {
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    /**
     * A null user makes the save a no-op. Otherwise the value goes to the file from getSpName
     * under the key from getSpKey, which is exactly where getProfileBooleanPrefs reads it back.
     */
    public static void saveProfileBooleanPrefs(UserInfo userInfo, String key, boolean val) {
        if (null == userInfo) {
            return;
        }
        String userName = getSpName(userInfo);
        String storeKey = getSpKey(userInfo, key);
        SharedPreferences preferences =
                Application.getInstance().getSharedPreferences(userName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean(storeKey, val);
        editor.commit();
    }

    public static void saveCommonIntPrefs(String key, int val) {
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    public static void saveProfileIntPrefs(UserInfo userInfo, String key, int val) {
        if (null == userInfo) {
            return;
        }
        String userName = getSpName(userInfo);
        String storeKey = getSpKey(userInfo, key);
        SharedPreferences preferences =
                Application.getInstance().getSharedPreferences(userName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(storeKey, val);
        editor.commit();
    }

    public static void saveCommonLongPrefs(String key, long val) {
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong(key, val);
        editor.commit();
    }

    public static void saveProfileLongPrefs(UserInfo userInfo, String key, long val) {
        if (null == userInfo) {
            return;
        }
        String userName = getSpName(userInfo);
        String storeKey = getSpKey(userInfo, key);
        SharedPreferences preferences =
                Application.getInstance().getSharedPreferences(userName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong(storeKey, val);
        editor.commit();
    }

    public static void saveCommonStringPrefs(String key, String val) {
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(key, val);
        editor.commit();
    }

    public static void saveProfileStringPrefs(UserInfo userInfo, String key, String val) {
        if (null == userInfo) {
            return;
        }
        String userName = getSpName(userInfo);
        String storeKey = getSpKey(userInfo, key);
        SharedPreferences preferences =
                Application.getInstance().getSharedPreferences(userName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(storeKey, val);
        editor.commit();
    }

    /**
     * 是否同步成功
     */
    public static boolean isSyncSuc(UserInfo userInfo, String key) {
        // Defaults to false, so a key that was never flagged counts as not yet synced. userInfo
        // must be non-null because getUidKey reads its uid and profile.
        String storeKey = getUidKey(userInfo, key);
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(CONFIG_SYNC_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(storeKey, false);
    }

    /**
     * 设置同步标志
     */
    public static void setSyncFlag(UserInfo userInfo, String key, boolean flag) {
        // Pairs with isSyncSuc, since both build the same uid-and-prefix key. A flag set while the
        // profile is child is not seen under an adult profile, and the reverse holds too.
        String storeKey = getUidKey(userInfo, key);
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(CONFIG_SYNC_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean(storeKey, flag);
        editor.commit();
    }

    /**
     * 同步数据时，更新数据
     */
    public static void saveSyncData(UserInfo userInfo, String key, String val) {
        // The value stays in the sync file until delSyncData removes it, which lets getSyncData
        // return data not yet confirmed as synced.
        String storeKey = getUidKey(userInfo, key);
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(CONFIG_SYNC_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(storeKey, val);
        editor.commit();
    }

    /**
     * 同步完成之后，删除数据
     */
    public static boolean delSyncData(UserInfo userInfo, String key) {
        String storeKey = getUidKey(userInfo, key);
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(CONFIG_SYNC_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.edit().remove(storeKey).commit();
    }

    /**
     * 获取未同步成功前的数据
     */
    public static String getSyncData(UserInfo userInfo, String key) {
        String storeKey = getUidKey(userInfo, key);
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(CONFIG_SYNC_FILE_NAME, Context.MODE_PRIVATE);
        // An absent key reads as the empty string, not null.
        return preferences.getString(storeKey, "");
    }

    /**
     * 保存不下载话题的id
     */
    public static void saveExcludeCids(UserInfo userInfo, String val) {
        // The ids are stored as one string in the user's own file under FLAG_NOT_DOWN_LOAD_TOPIC
        // with the child or adult prefix, and its format is left to the caller.
        saveProfileStringPrefs(userInfo, FLAG_NOT_DOWN_LOAD_TOPIC, val);
    }

    /**
     * 不下载话题的id
     */
    public static String getExcludeCids(UserInfo userInfo) {
        // Returns the empty string for a null user or when nothing has been saved.
        return getProfileStringPrefs(userInfo, FLAG_NOT_DOWN_LOAD_TOPIC, "");
    }

    /**
     * 保存不下载播单的id
     */
    public static void saveExcludePids(UserInfo userInfo, String val) {
        saveProfileStringPrefs(userInfo, FLAG_NOT_DOWN_LOAD_PL, val);
    }

    /**
     * 不下载播单的id
     */
    public static String getExcludePids(UserInfo userInfo) {
        return getProfileStringPrefs(userInfo, FLAG_NOT_DOWN_LOAD_PL, "");
    }

    /**
     * 保存用户之前的角色属性
     */
    public static void savePreProfile(String preProfile) {
        // Kept in the shared file, so the value is the same for every user.
        saveCommonStringPrefs("flag_pre_profile", preProfile);
    }

    public static String getPreProfile() {
        return getCommonStringPrefs("flag_pre_profile", "");
    }

    /**
     * 保存当前用户用的最新角色
     */
    public static void saveProfile(String prifile) {
        saveCommonStringPrefs("app_profile", prifile);
    }

    public static String getProfile() {
        return getCommonStringPrefs("app_profile", "");
    }

    /**
     * Reads like getProfileStringPrefs but with no null check, so userInfo must be non-null.
     */
    public static String getLiveLsid(UserInfo userInfo, String key, String defVal) {
        String userName = getSpName(userInfo);
        String storeKey = getSpKey(userInfo, key);
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(userName, Context.MODE_PRIVATE);
        return preferences.getString(storeKey, defVal);
    }

    /**
     * Writes where getLiveLsid reads, using the same file from getSpName and the same prefixed
     * key.
     */
    public static void setLiveLsid(UserInfo userInfo, String key, String value) {
        String userName = getSpName(userInfo);
        String storeKey = getSpKey(userInfo, key);
        SharedPreferences preferences = Application.getInstance().getSharedPreferences(userName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(storeKey, value);
        editor.commit();
    }

    public static String getSpKey(UserInfo userInfo, String key) {
        // The match is exact: profile general_child turns key volume into type_child_volume. Any
        // other profile, null included, gives type_adult_volume.
        return ("general_child".equals(userInfo.profile) ? TYPE_CHILD : TYPE_ADULT) + key;
    }

    /**
     * Sid users all share CONFIG_USER_FILE_NAME, separated only by the child/adult key prefix.
     * Other users get uid, an underscore, a profile group and the suffix, so uid 42 with profile
     * general_aged_x gives 42_general_aged_wq_prefs. The child check is exact while the others use
     * contains, and aged is tested before women, so any other non-empty profile, even
     * general_child_x, falls into general_men.
     */
    public static String getSpName(UserInfo userInfo) {
        String userName;
        if (userInfo.isSidUser()) {
            userName = CONFIG_USER_FILE_NAME;
        } else {
            userName = userInfo.uid + "_";
            // When StringUtil.isNotNull rejects the profile, no group is added, so uid 42 gives
            // 42__wq_prefs.
            if (StringUtil.isNotNull(userInfo.profile)) {
                if ("general_child".equals(userInfo.profile)) {
                    userName += "general_child";
                } else if (userInfo.profile.contains("general_aged")) {
                    userName += "general_aged";
                } else if (userInfo.profile.contains("general_women")) {
                    userName += "general_women";
                } else {
                    userName += "general_men";
                }
            }
            userName += CONFIG_UID_SP_SUFFIX;
        }
        return userName;
    }

    /**
     * Unlike getSpKey, the uid is part of the key because all users share the sync file: uid 42
     * with an adult profile and key fav gives 42_type_adult_fav.
     */
    public static String getUidKey(UserInfo userInfo, String key) {
        String storeKey = userInfo.uid + "_" + ("general_child".equals(userInfo.profile) ? TYPE_CHILD : TYPE_ADULT) + key;
        return storeKey;
    }

}
