/*
 * Generates a fresh random AES key and encrypts a UTF-8 string with it using AES/ECB/PKCS5Padding.
 * HybridEncryptor calls generateSecretKey and then encrypt with the key it returns.
 */
package zalverio.library.util.crypto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Aes加密
 */

public class AesCipher {

    /**
     * 生成SecretKey
     */
    public SecretKey generateSecretKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        // A 128-bit key encodes to 16 bytes.
        keyGenerator.init(128);
        return keyGenerator.generateKey();
    }

    /**
     * AES加密
     */
    public byte[] encrypt(String content, SecretKey secretKey) {
        // Any failure, including a null key or null content, returns null instead of throwing.
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(content.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
