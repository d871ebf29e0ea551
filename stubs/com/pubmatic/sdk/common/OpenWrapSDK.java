// Stand-in for PubMatic OpenWrap (not served): keeps the application info and external user ids.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;
import com.pubmatic.sdk.common.models.POBExternalUserId;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OpenWrapSDK {
    private static volatile POBApplicationInfo applicationInfo;
    private static final List<POBExternalUserId> externalUserIds = new CopyOnWriteArrayList<>();

    public static void setApplicationInfo(POBApplicationInfo info) {
        applicationInfo = info;
    }

    public static POBApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public static void addExternalUserId(POBExternalUserId id) {
        externalUserIds.add(id);
    }

    public static List<POBExternalUserId> getExternalUserIds() {
        return externalUserIds;
    }
}
