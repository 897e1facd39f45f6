/*
 * Drives the lock-pattern screen: each drawn pattern comes in as a list of point indices, is
 * joined into a digit string, and is then checked or registered. Setting takes two draws: the
 * first valid draw is kept in tmpPwd and a matching second draw sends the hashed pattern to the
 * listener. Checking hashes the draw and passes it to checkLockPwd. After each call the screen
 * reads message, isOk and isFinish.
 */
package com.belvilor.android.firebull.utils;

import android.text.TextUtils;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.CoreUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.List;

public class PatternHelper {
	public final static int MAX_SIZE = 4;
	public boolean isOk;
	public boolean isFinish;
	public boolean isUpdate;
	public String message;
	public String storagePwd;
	public int times;
	public String tmpPwd;
	
	public LockSettingListener mListener;
	
	public interface LockSettingListener {
		public void lockPwdSetting(String pwd);
		public void updateLockPwd(String pwd);
		public void checkLockPwd(String pwd);
	}
	public PatternHelper(LockSettingListener listener,boolean isUpdate){
		this.mListener = listener;
		this.isUpdate = isUpdate;
	}
	public boolean isOk(){
		return isOk;
	}
	
	public boolean isFinish(){
		return isFinish;
	}
	/**
	 * A negative count leaves times unchanged, so the message repeats the last remaining-attempts
	 * number.
	 */
	public void checkLockPwdFail(int times_){
		if(times_ >=0){
			this.times = times_;
		}
		message = getPwdErrorMsg();
	}
	public String getMessage(){
		return message;
	}
	
	public void initPwdSetting(){
		message = getInitSettingMsg();
		isFinish = false;
		isOk = false;
		tmpPwd = null;
	}
	
	/**
	 * isOk is cleared here and never set, so the result of a check reaches the caller only through
	 * the listener.
	 */
	public void validateForChecking(List<Integer> integers){
		isOk = false;
		if(CommonUtil.isEmpty(integers)){
			return;
		}
		if(mListener != null){
			mListener.checkLockPwd(getUserPwd(convert2String(integers)));
		}
	}
	
	public void validateForSetting(List<Integer> integers){
		isFinish = false;
		isOk = false;
		// A draw shorter than MAX_SIZE also throws away a pending first draw, so setting restarts
		// from the first step.
		if(integers == null || integers.size() < MAX_SIZE){
			tmpPwd = null;
			message = getSizeErrorMsg();
			return;
		}
		if(TextUtils.isEmpty(tmpPwd)){
			tmpPwd = convert2String(integers);
			message = getReDrawMsg();
			isOk = true;
			return;
		}
		// Example: a first draw [1,2,3,4] is stored as "1234". A second [1,2,3,4] finishes, while
		// [1,2,4,3] clears tmpPwd and asks for a new first draw.
		if(tmpPwd.equals(convert2String(integers))){
			message = getSettingSuccessMsg();
			isOk = true;
			isFinish = true;
			if(mListener != null){
				if(isUpdate){
					mListener.updateLockPwd(getUserPwd(tmpPwd));
				}else{
					mListener.lockPwdSetting(getUserPwd(tmpPwd));
				}
			}
		}else{
			tmpPwd = null;
			message = getDiffPreErrorMsg();
		}
	}
	
	private String getCheckingSuccessMsg(){
		return "解锁成功！";
	}
	
	private String getInitSettingMsg(){
		return "设置解锁图案";
	}
	
	private String getReDrawMsg(){
		return "请再次绘制解锁图案";
	}
	private String getDiffPreErrorMsg(){
		return "与上次绘制不一致，请重新绘制";
	}
	private String getSettingSuccessMsg(){
		return "手势解锁图案设置中";
	}
	private String getPwdErrorMsg(){
		return String.format("密码错误，还剩%d次机会", times);
	}
	private String getSizeErrorMsg(){
		return String.format("至少连接个%d点，请重新绘制", MAX_SIZE);
	}
	private String convert2String(List<Integer> integers){
		StringBuilder sb = new StringBuilder();
		for(Integer n: integers){
			sb.append(n);
		}
		return sb.toString();
	}

	/**
	 * If a user with a non-empty uid is logged in, pwd and uid go to CoreUtil.ms. Otherwise the
	 * MD5 of uid joined to pwd is returned, and a missing user or null uid puts the text "null" in
	 * front.
	 */
	private String getUserPwd(String pwd){
		UserInfo info = Session.getInstance().getCurUserInfo();
		if(info != null && StringUtil.isNotNull(info.uid)){
			return CoreUtil.ms(pwd, info.uid);
		}
		return CommonUtil.getMd5String((info != null ? info.uid : null) + pwd);
	}

}
