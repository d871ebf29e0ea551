// Stand-in for TradPlus settings (not served): keeps the user data.
package com.tradplus.ads.base.network;

import com.tradplus.ads.base.network.response.UserDataInfo;

public final class TPSettingManager {
    private static final TPSettingManager instance = new TPSettingManager();
    private volatile UserDataInfo userDataInfo;

    public static TPSettingManager getInstance() {
        return instance;
    }

    public UserDataInfo getUserDataInfo() {
        return userDataInfo;
    }

    public void setUserDataInfo(UserDataInfo userDataInfo) {
        this.userDataInfo = userDataInfo;
    }
}
