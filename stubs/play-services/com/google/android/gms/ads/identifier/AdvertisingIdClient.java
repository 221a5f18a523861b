/*
 * Stand-in for Google Play Services' AdvertisingIdClient, which needs the Play Services app and
 * can't run here. It gives a random id made once per process. An app build takes
 * com.google.android.gms:play-services-ads-identifier instead of this folder.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final Info info = new Info(UUID.randomUUID().toString());

    public static Info getAdvertisingIdInfo(Context context) {
        return info;
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
