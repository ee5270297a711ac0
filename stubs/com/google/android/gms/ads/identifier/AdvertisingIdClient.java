// Stand-in for Play services' AdvertisingIdClient: a per-device id kept on the device, ad tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

import playservices.PlayServicesAvailability;
import playservices.PlayServicesUnavailableException;

public final class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException, PlayServicesUnavailableException {
        int status = PlayServicesAvailability.instance.checkAvailability(context, PlayServicesAvailability.requiredVersion);
        if (status != 0) throw new PlayServicesUnavailableException(status);
        SharedPreferences prefs = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = prefs.getString("adid_key", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                if (!prefs.edit().putString("adid_key", id).commit()) throw new IOException("adid not stored");
            }
            // Play services fetches this id and the user's limit setting from its service; this
            // stub stores one random UUID per install and always reports false.
            return new Info(id, false);
        }
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
