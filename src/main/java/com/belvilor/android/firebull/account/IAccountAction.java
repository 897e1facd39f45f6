/*
 * Single entry point that starts an account request from constructor-supplied state.
 */
package com.belvilor.android.firebull.account;

public interface IAccountAction {

	/**
	 * <p>
	 * 使用实现类中默认的参数构造和默认的httpType类型发起请求
	 * </p>
	 */
	public void doAction();
}
