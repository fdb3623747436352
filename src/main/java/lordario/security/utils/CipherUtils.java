/*
 * Encrypts and decrypts strings with AES and passes the ciphertext around as Base64 text. encrypt
 * and decrypt each build a fresh Cipher on every call and take the same key from getSecretKey, so
 * a string round-trips only under that key. Any failure is logged and returned as null rather than
 * thrown.
 */
package lordario.security.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lordario.utils.CommonUtilities;

public class CipherUtils {

    private static final String TAG = CipherUtils.class.getSimpleName();

    /**
     * Reverses encrypt: Base64-decodes the input, decrypts it and strips the PKCS5 padding. The
     * plaintext bytes become a String in the platform default charset, which on Android is UTF-8.
     * A null input, bad Base64, a wrong key or bad padding all end in the catch and return null.
     */
    public static String decrypt(Context context, String strToDecrypt) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(context));
            return new String(cipher.doFinal(Base64.decode(strToDecrypt, Base64.DEFAULT)));
        } catch (Exception e) {
            CommonUtilities.log_e(TAG, "Error while decrypting: " + e.toString());
        }
        return null;
    }

    /**
     * Base64.DEFAULT wraps long output with newlines, so the result may contain line breaks.
     * decrypt decodes with the same flag and accepts them.
     */
    public static String encrypt(Context context, String strToEncrypt) {
        try {

            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(context));
            return Base64.encodeToString(cipher.doFinal(strToEncrypt.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        } catch (Exception e) {
            CommonUtilities.log_e(TAG, "Error while encrypting: " + e.toString());
        }
        return null;
    }

    /**
     * Yields a 16-byte key, so the cipher runs as AES-128. If building the key throws, it returns
     * null; cipher.init then fails, and encrypt or decrypt log the error and return null.
     */
    private static SecretKeySpec getSecretKey(Context context) {
        String token = "ENCRYPTION_KEY_PLACEHOLDER";
        byte[] key = null;

        try {
            // the AES key is the token's bytes, truncated or zero-padded to 16 bytes
            key = token.getBytes();
            key = Arrays.copyOf(key, 16);
            return new SecretKeySpec(key, "AES");

        } catch (Exception e) {
            e.printStackTrace();

            CommonUtilities.log_e(TAG, "getSecretKey(Context) - Something is going wrong, please check your key/pass for the Build Type you compiled");
        }
        return null;
    }

}
