/*
 * Shadows android.os.Process so that myProcessName answers with the application's package name,
 * and every caller therefore sees the app's main process.
 */
package app.guru.system;

import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/** The device fact Robolectric lacks: the main process is named after the package. */
@Implements(Process.class)
public class DeviceProcessShadow extends ShadowProcess {
    @Implementation
    protected static String myProcessName() {
        return RuntimeEnvironment.getApplication().getPackageName();
    }
}
