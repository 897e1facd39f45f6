/*
 * Supplies, through one static instance, an IExtFunction whose md5 hashes text as UTF-8 and
 * returns lowercase hex.
 */
package zalverio.library.common;

import com.ciba.common.iinterface.IExtFunction;

import java.security.MessageDigest;

/**
 * 请求签名
 */
public class SignHelper {
    public static final SignHelper instance = new SignHelper();

    public final IExtFunction function = new IExtFunction() {
        @Override
        public String md5(String text) {
            try {
                // Each byte formatted with %02x gives two hex digits, so the 16-byte digest yields
                // 32 characters; any exception, including one from null text, yields an empty
                // string.
                byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    };

    public static SignHelper getInstance() {
        return instance;
    }

    public IExtFunction getFunction() {
        return function;
    }
}
