/*
 * Gson response with a success flag and the Alipay authorization URL for an account authorization
 * request.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class AuthInfoContent  extends DataContent {
    @Expose
    public boolean success;
    @Expose
    public String alipayAuthUrl; // 授权地址
}
