/*
 * Holds the process-wide login state. A single lazily created instance caches the current user and
 * the root directory, loading each on first use from the user DAO and from common preferences.
 * login stores the user and reloads both caches, logout clears them, and the update methods write
 * changes back through the DAO. getUserPath joins the root path with a per-user folder, chosen by
 * sid or uid, and a profile folder.
 */
package com.belvilor.android.framework.session;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.store.dao.SimpleDao;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;

public class Session {
	public static final String UID_PRE_FIX = "uid_";
	public static final String ROOT_FILE_PATH = "root_file_path";
	/**
	 * Cached copy of the root directory preference. It is null after logout, so the next
	 * getRootPath reads preferences again.
	 */
	public String rootPath;
	/**
	 * Cached current user, volatile so a value written on one thread is seen by others. Null means
	 * not loaded yet or logged out.
	 */
	public volatile UserInfo mUserInfo;

	private Session() {
		LogUtil.d("--------create session--------");
	}

	public String getRootPath() {
		// Falls back to the common preference, or an empty string when it is unset, and caches the
		// result in the field.
		if (StringUtil.isNull(rootPath)) {
			rootPath = PrefsUtil.getCommonStringPrefs(ROOT_FILE_PATH, "");
		}
		return this.rootPath;
	}

	public void saveRootPath(String rootPath) {
		// Field and preference change together, so getRootPath and a later login both see the new
		// value.
		this.rootPath = rootPath;
		PrefsUtil.saveCommonStringPrefs(ROOT_FILE_PATH, rootPath);
	}

	/**
	 * 根据profile返回数据库名
	 */
	@Deprecated
	public String getDbName(String profile) {
		// Only the exact profile general_child picks the child database; null or any other profile
		// gets the adult one.
		if (StringUtil.isNotNull(profile) && "general_child".equals(profile)) {
			return "wq_general_child.db";
		} else {
			return "wq_general_adult.db";
		}
	}

	@Deprecated
	public UserInfo getUserInfo() throws IllegalUserException {
		// Same lazy load as getCurUserInfo, but a missing user becomes an IllegalUserException
		// instead of a null return.
		if (mUserInfo == null) {
			SimpleDao dao = DaoManager.getInstance().getDao(UserInfo.class);
			if(dao != null){
				mUserInfo = ((UserInfoDao) dao).getUser();
			}
		}
		if (null == mUserInfo) {
			throw new IllegalUserException("userinfo is empty !!!");
		}
		return mUserInfo;
	}

	public UserInfo getCurUserInfo() {
		// The DAO is asked only when nothing is cached. With no DAO registered or no stored user
		// the result stays null, and the next call asks again.
		if (mUserInfo == null) {
			UserInfoDao dao = (UserInfoDao) DaoManager.getInstance().getDao(UserInfo.class);
			if (dao != null) {
				mUserInfo = dao.getUser();
			}
		}
		return mUserInfo;
	}

	public void updateUserinfo(UserInfo userInfo) {
		if (null != userInfo) {
			// The incoming object takes the stored row's id so that update() targets the existing
			// row. The stored user is loaded first if it is not cached yet; with none (signed
			// out) nothing changes.
			UserInfo current = getCurUserInfo();
			if (null == current) {
				return;
			}
			userInfo.id = current.id;
			mUserInfo = userInfo;
			try {
				DaoManager.getInstance().getDao(UserInfo.class)
						.update(userInfo);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	public void updateUserLevel(int level) {
		UserInfo userInfo = getCurUserInfo();
		// The level is written only for a uid user (isLogined) and a positive level. saveOrUpdate
		// writes the cached object itself, so the cache and the row stay in step.
		if (isLogined() && level > 0) {
			userInfo.level = level;
			DaoManager.getInstance().getDao(UserInfo.class)
					.saveOrUpdate(userInfo);
		}
	}

	public String getUserPath(UserInfo userinfo) {
		String userPath = "";
		if (null != userinfo) {
			// Example with / as separator: root /r, uid 42 and profile general_child give
			// /r/uid_42/general_child/. A sid user gets the sid without the uid_ prefix, and a
			// null user gets an empty string.
			if (userinfo.isSidUser()) {
				userPath = userinfo.sid + getUserFileSuffix(userinfo);
			} else {
				userPath = UID_PRE_FIX + userinfo.uid
						+ getUserFileSuffix(userinfo);
			}
			userPath = getRootPath() + File.separator + userPath;
		}
		return userPath;
	}

	public String getUserPath(UserInfo userinfo, String rootPath) {
		String userPath = "";
		if (null != userinfo) {
			if (userinfo.isSidUser()) {
				userPath = userinfo.sid + getUserFileSuffix(userinfo);
			} else {
				userPath = UID_PRE_FIX + userinfo.uid
						+ getUserFileSuffix(userinfo);
			}
			// Same layout as getUserPath(UserInfo), but it uses the caller's root instead of the
			// cached one.
			userPath = rootPath + File.separator + userPath;
		}
		return userPath;
	}

	private String getUserFileSuffix(UserInfo info) {
		// Any profile other than general_child, including null, maps to the general_adult folder.
		// The suffix begins and ends with a separator.
		if ("general_child".equals(info.profile)) {
			return File.separator + info.profile + File.separator;
		}
		return File.separator + "general_adult"
				+ File.separator;
	}

	public boolean isCurrentUser(String uid) {
		boolean isCurrentUser = false;
		// Compares only the cached user and never loads it from the DAO, so it returns false
		// before the first load. Sid users never match.
		if (null != mUserInfo && !mUserInfo.isSidUser()) {
			if (StringUtil.isNotNull(uid)) {
				if (uid.equals(mUserInfo.uid)) {
					isCurrentUser = true;
				}
			}
		}
		return isCurrentUser;
	}

	public boolean isLogined() {
		UserInfo info = getCurUserInfo();
		// Loads the user if needed; a sid user or one without a uid counts as logged out.
		return (info!=null && !info.isSidUser() && StringUtil
				.isNotNull(info.uid));
	}

	public void login(UserInfo userinfo) {
		UserInfoDao dao = (UserInfoDao) DaoManager.getInstance()
				.getDao(UserInfo.class);
		dao.saveUser(userinfo);
		// Reading the user back after saving leaves the cache holding what the DAO returns rather
		// than the caller's object. The root path is re-read because logout cleared it.
		mUserInfo = dao.getUser();
		rootPath = PrefsUtil.getCommonStringPrefs(ROOT_FILE_PATH, "");
	}
	
	public void logout() {
		// Only the in-memory caches are cleared and the stored row is untouched, so a later
		// getCurUserInfo loads it from the DAO again.
		mUserInfo = null;
		rootPath = null;
	}
	
	/**
	 * Holder idiom: the JVM creates the instance once, on first access to this class, under
	 * class-initialisation locking.
	 */
	private static class SessionHolder {
		public static Session instance = new Session();
	}

	public static Session getInstance() {
		return SessionHolder.instance;
	}
}
