package g1;

import com.ts.sdk.report.EventReport;

import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * The SDK's cached report fields and string helpers. Callers lock on this class.
 */
public final class StringUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String cachedCode;
    public static String cachedPn;
    public static String cachedChannel;
    public static String configData;

    public static CacheStore store() {
        return CacheStore.open(EventReport.getInstance().getContext(), "ts_sdk_config");
    }

    /**
     * The value under key in a JSON object, or null when it is missing, of another type or the
     * text isn't JSON.
     */
    public static Object parseValue(String json, String key, Class type) {
        try {
            Object value = new JSONObject(json).opt(key);
            // A wrong type yields null, not a conversion. For example, the string "5" under
            // Integer.class gives null.
            return type.isInstance(value) ? value : null;
        } catch (Exception e) {
            SdkUtils.log("parseValue " + key + ": " + e.getMessage());
            return null;
        }
    }

    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        // Draws from 62 letters and digits with SecureRandom. Length 0 gives "". A negative length
        // throws in the StringBuilder constructor.
        for (int i = 0; i < length; i++) builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        return builder.toString();
    }
}
