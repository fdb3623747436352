package lordario.security;

import android.content.Context;

import lordario.security.utils.CipherUtils;

/**
 * Keys the app sends to its location services. They are kept encrypted and decrypted through
 * CipherUtils when asked for.
 */
public class SecurityConstants {

    /**
     * Encrypted API key of the location-based services (map tiles, search, routing). Hidden
     * value, left blank.
     */
    private static final String LBS_API_KEY = "";

    /**
     * @return the decrypted API key, or "" when it cannot be decrypted, so URLs built with it
     * never carry the text "null"
     */
    public static String getLBSApiKey(Context context) {
        String apiKey = CipherUtils.decrypt(context, LBS_API_KEY);
        return apiKey != null ? apiKey : "";
    }
}
