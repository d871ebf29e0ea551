// Stand-in for MobileFuse (not served): keeps the extended user ids by source.
package com.mobilefuse.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MobileFuseTargetingData {
    private static final Map<String, String> extendedUserIds = new ConcurrentHashMap<>();

    public static void setExtendedUserId(String source, String id) {
        extendedUserIds.put(source, id);
    }

    public static String getExtendedUserId(String source) {
        return extendedUserIds.get(source);
    }
}
