// Stand-in for the creative guard SDK (not served): keeps the key it was started with.
package com.elrolix.guard.sdk;

import android.content.Context;

public final class GuardManager {
    private static final GuardManager instance = new GuardManager();
    private volatile String key;

    public static GuardManager getInstance() {
        return instance;
    }

    public void initGuard(Context context, String key) {
        this.key = key;
    }
}
