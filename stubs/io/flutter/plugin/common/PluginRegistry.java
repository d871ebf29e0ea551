// Stand-in for Flutter's Android embedding (not served): the listener types plug-ins implement.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }
}
