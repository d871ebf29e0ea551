/*
 * Used first by FlutterHost and DartConsole, so the manifest's providers exist before the engine
 * is looked up and the activity is launched.
 */
package app.guru.testing;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/** Device facts Robolectric lacks, for the tests and the example. */
public final class DeviceSetup {
    /**
     * Creates the content providers that the manifest declares, as a device does when the app's
     * process starts (androidx.startup initializes WorkManager from there).
     */
    @SuppressWarnings("unchecked")
    public static void installContentProviders(Context context) throws Exception {
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // providers is null when the manifest declares none.
        if (providers == null) {
            return;
        }
        for (ProviderInfo provider : providers) {
            // Each provider class is loaded by name and created under its declared authority.
            Robolectric.setupContentProvider(
                    (Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }
}
