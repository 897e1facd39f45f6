/*
 * Holds a WeChat user's open id, nickname, avatar and union id, and is Serializable so Java
 * serialization can write it whole.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.io.Serializable;

public class WeChatInfo extends DataContent implements Serializable {
    @Expose
    public String openid;
    @Expose
    public String nickName;
    @Expose
    public String avatar;
    @Expose
    public String unionid;
}
