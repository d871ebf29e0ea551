/*
 * When Flutter configures the engine, builds a PersistentLog on its binary messenger with the
 * application context.
 */
package app.guru.system

import app.guru.persistent.log.PersistentLog
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : GuruActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        PersistentLog(applicationContext, flutterEngine.dartExecutor.binaryMessenger)
    }
}
