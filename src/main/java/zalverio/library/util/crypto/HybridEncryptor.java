/*
 * Encrypts a payload by combining two ciphers: a new AES key encrypts the payload, and the
 * embedded RSA public key encrypts that AES key. encryptPayload returns a JSON object with both
 * Base64 parts under "key" and "content", or null on any failure. Each call uses a new AES key, so
 * the receiver needs the matching RSA private key to recover it before it can decrypt the content.
 */
package zalverio.library.util.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONObject;

/**
 * Hybrid加密
 */
public class HybridEncryptor {

    /**
     * Base64 text of an X.509-encoded public key, decoded by base64Decode and parsed with
     * X509EncodedKeySpec in rsaEncrypt.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCHJLKxt2y3szY1k5O5yq3wbyPWRo57wl5Zyhl60oV/PCG0pEWBzDeab9eeMNein103TkNj7qFZLaqCLGb6fTz6sV9fqSZUlcl4F0twxo6LIoaKt925Wj1E93duYFbaM0uGJkqdU+OcRbvCODE/3M34wj/6TLKl/PXwWU76PTjp5wIDAQAB";

    /**
     * 加密Payload
     */
    public static JSONObject encryptPayload(String payload) {
        try {
            AesCipher fastAes = new AesCipher();
            SecretKey secretKey = fastAes.generateSecretKey();
            // The AES key is first Base64-encoded, and that text rather than the raw bytes is
            // RSA-encrypted; the ciphertext is then Base64-encoded again. A 16-byte key becomes 24
            // characters before the RSA step.
            String keyEncrypted = base64Encode(rsaEncrypt(base64Encode(secretKey.getEncoded()), PUBLIC_KEY));
            String payloadEncrypted = base64Encode(fastAes.encrypt(payload, secretKey));
            JSONObject result = new JSONObject();
            result.put("key", keyEncrypted);
            result.put("content", payloadEncrypted);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Surrounding whitespace is trimmed before decoding.
     */
    public static byte[] base64Decode(String data) {
        return Base64.decode(data.trim(), Base64.NO_WRAP);
    }

    /**
     * RSA加密
     */
    public static byte[] rsaEncrypt(String content, String publicKeyBase64) throws  UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] pubKeyBytes = base64Decode(publicKeyBase64);
        X509EncodedKeySpec pubKeySPec = new X509EncodedKeySpec(pubKeyBytes);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = factory.generatePublic(pubKeySPec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        return cipher.doFinal(content.getBytes("utf-8"));
    }

    /**
     * NO_WRAP yields a single line with no line breaks, so each value sits in the JSON as one
     * plain string.
     */
    public static String base64Encode(byte[] payloadEncrypted) {
        return Base64.encodeToString(payloadEncrypted, Base64.NO_WRAP);
    }
}
