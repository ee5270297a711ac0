/*
 * Holds a read-only map from app event names such as "login" or "purchase" to Adjust event token
 * strings; any write through EVENT_TOKENS throws UnsupportedOperationException.
 */
package app.adjust;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class AdjustEventTokens {

    public static final Map EVENT_TOKENS;

    static {
        HashMap map = new HashMap();
        map.put("login", "LOGIN_EVENT_TOKEN");
        map.put("register", "REGISTER_EVENT_TOKEN");
        map.put("first_deposit", "FIRST_DEPOSIT_EVENT_TOKEN");
        map.put("purchase", "PURCHASE_EVENT_TOKEN");
        EVENT_TOKENS = Collections.unmodifiableMap(map);
    }

}
