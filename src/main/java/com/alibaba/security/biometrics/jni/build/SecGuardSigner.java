/*
 * Checks the app's signing setup by pairing a native token with the SecurityGuardManager signature
 * component. verifyAppSign reads the app key from the static data store. verifySign fetches a
 * token from ALBiometricsJni, signs it with that key, and hands the key and signature back to
 * native checkSign. A result of 0 means success; any other value is a native error code or one of
 * the local codes 5102 and 5103.
 */
package com.alibaba.security.biometrics.jni.build;

import android.content.Context;

import com.alibaba.security.biometrics.jni.ALBiometricsJni;
import com.alibaba.security.common.log.Logging;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.SecurityGuardParamContext;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;

import java.util.HashMap;

public class SecGuardSigner {
    public static final String SG_MODULE_ID = "0670";
    public static final String TAG = "AliSecGuard";

    public static int verifyAppSign(Context context) {
        return verifySign(getAppKey(context), context);
    }

    /**
     * Returns 5102 when no app key is available, the native code when getToken fails, 5103 when
     * signing yields null, and otherwise the result of checkSign.
     */
    public static int verifySign(String input, Context context) {
        if (input == null) {
            return 5102;
        }
        // Fixed 32-byte buffer for the native token; tokenLength receives the reported length, but
        // the whole buffer is turned into the string that is signed.
        byte[] token = new byte[32];
        int[] tokenLength = new int[1];
        int ret = ALBiometricsJni.getToken(token, tokenLength);
        if (ret != 0) {
            Logging.error(TAG, "->getToken fail, ret=" + ret);
            return ret;
        }
        String signature = signWithSecGuard(new String(token), input, context);
        if (signature == null) {
            return 5103;
        }
        // checkSign receives the app key bytes and the signature bytes, each paired with the
        // length of the same getBytes conversion.
        ret = ALBiometricsJni.checkSign(input.getBytes(), input.getBytes().length, signature.getBytes(), signature.getBytes().length);
        if (ret != 0) {
            Logging.error(TAG, "->checkSGSign fail, ret=" + ret);
        }

        return ret;
    }

    /**
     * Returns null when the signature component is unavailable or anything is thrown; a
     * SecException also logs its error code.
     */
    public static String signWithSecGuard(String input, String appKey, Context context) {
        try {
            ISecureSignatureComponent securityGuardManager = SecurityGuardManager.getInstance(context).getSecureSignatureComp();
            if (securityGuardManager != null) {
                String signature;

                HashMap<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("INPUT", input);

                SecurityGuardParamContext spc = new SecurityGuardParamContext();
                spc.appKey = appKey;
                spc.paramMap = paramMap;
                spc.requestType = 4;

                signature = securityGuardManager.signRequest(spc, SG_MODULE_ID);
                if (signature != null) {
                    Logging.info(TAG, "->signWithSG input=test result=" + signature);
                }

                return signature;

            }
        } catch (SecException e) {
            Logging.error(TAG, "->signWithSG errorCode=" + e.getErrorCode());
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the key stored at index 0 for SG_MODULE_ID; returns null when the manager or the store
     * component is missing, or when the call throws.
     */
    public static String getAppKey(Context context) {
        String appKey;
        try {
            SecurityGuardManager sgm = SecurityGuardManager.getInstance(context);
            if (sgm != null) {
                IStaticDataStoreComponent dataStoreComponent = sgm.getStaticDataStoreComp();
                if (dataStoreComponent != null) {
                    appKey = dataStoreComponent.getAppKeyByIndex(0, SG_MODULE_ID);
                    return appKey;
                }
            }

        } catch (SecException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
}
