// Stand-in for the WeChat OpenSDK (this API level not served here): makes the app's IWXAPI. The WeChat
// client is taken as installed and up to date. A request is answered the way the client answers: it
// starts the app's <package>.wxapi.WXEntryActivity (WXPayEntryActivity for payments, when the app has
// one) with the response in the intent, and handleIntent there hands it to onResp. Sign-in grants a
// code, shares and mini-program launches succeed; a payment is billing and answers "user cancelled"
// unless a test has called setPaid(true).
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {

    private static final String EXTRA_TYPE = "_wxapi_stub_resp_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_stub_resp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_stub_resp_errstr";
    private static final String EXTRA_TRANSACTION = "_wxapi_stub_resp_transaction";
    private static final String EXTRA_CODE = "_wxapi_stub_resp_code";
    private static final String EXTRA_STATE = "_wxapi_stub_resp_state";
    private static final String EXTRA_PREPAY_ID = "_wxapi_stub_resp_prepayid";
    private static final String EXTRA_EXT_DATA = "_wxapi_stub_resp_extdata";

    private static volatile boolean sPaid;

    /** Test hook: whether WeChat Pay requests come back paid (ERR_OK) instead of cancelled. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        Context app = context.getApplicationContext();
        return new Api(app != null ? app : context, appId);
    }

    private static boolean empty(String... values) {
        for (String v : values) {
            if (TextUtils.isEmpty(v)) {
                return true;
            }
        }
        return false;
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (TextUtils.isEmpty(appId)) {
                return false;
            }
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || TextUtils.isEmpty(appId)) {
                return false;
            }
            Intent intent = new Intent();
            String entry = "WXEntryActivity";
            if (req instanceof SendAuth.Req) {
                SendAuth.Req auth = (SendAuth.Req) req;
                if (empty(auth.scope)) {
                    return false;
                }
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                // The code is random, so WeChat's server rejects it when the app tries to exchange
                // it for a token, unlike a code granted by the real client.
                intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
                intent.putExtra(EXTRA_STATE, auth.state);
            } else if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                // Only these two fields are checked, while the real SDK first runs the request's
                // own checkArgs, which checks more of the message.
                if (share.message == null || share.message.mediaObject == null) {
                    return false;
                }
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            } else if (req instanceof WXLaunchMiniProgram.Req) {
                if (empty(((WXLaunchMiniProgram.Req) req).userName)) {
                    return false;
                }
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            } else if (req instanceof PayReq) {
                PayReq pay = (PayReq) req;
                if (empty(pay.appId, pay.partnerId, pay.prepayId, pay.nonceStr, pay.timeStamp, pay.packageValue, pay.sign)) {
                    return false;
                }
                intent.putExtra(EXTRA_ERR_CODE, sPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
                if (!sPaid) {
                    intent.putExtra(EXTRA_ERR_STR, "user cancelled");
                }
                intent.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
                intent.putExtra(EXTRA_EXT_DATA, pay.extData);
                if (hasActivity("WXPayEntryActivity")) {
                    entry = "WXPayEntryActivity";
                }
            } else {
                // Any other request type is refused here, while the real SDK forwards to WeChat
                // every request that passes its own checks.
                return false;
            }
            intent.putExtra(EXTRA_TYPE, req.getType());
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi." + entry));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            return true;
        }

        private boolean hasActivity(String simpleName) {
            try {
                Class.forName(context.getPackageName() + ".wxapi." + simpleName, false, context.getClassLoader());
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Reads back only the extras that sendReq wrote, so an intent from the real WeChat
            // client carries none of them and is rejected here.
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
                case SendAuth.TYPE:
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    auth.state = intent.getStringExtra(EXTRA_STATE);
                    resp = auth;
                    break;
                case SendMessageToWX.TYPE:
                    resp = new SendMessageToWX.Resp();
                    break;
                case WXLaunchMiniProgram.TYPE:
                    resp = new WXLaunchMiniProgram.Resp();
                    break;
                case PayReq.TYPE:
                    PayResp pay = new PayResp();
                    pay.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                    pay.extData = intent.getStringExtra(EXTRA_EXT_DATA);
                    resp = pay;
                    break;
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
