// Stand-in for the WeChat OpenSDK (this API level not served here): sign-in request and its response.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        /** The authorisation code the app exchanges for a token on its server. */
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
