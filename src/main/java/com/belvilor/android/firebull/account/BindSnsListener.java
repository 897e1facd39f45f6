/*
 * Callback for an SNS bind; both methods echo the requested bind type.
 */
package com.belvilor.android.firebull.account;

import com.belvilor.android.firebull.content.BindSnsContent;

public interface BindSnsListener {

	public void onBindSuccess(String bindType, BindSnsContent result);

	public void onBindFail(String bindType, String msg);

}
