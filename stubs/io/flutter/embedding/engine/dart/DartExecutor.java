// Stand-in for Flutter's Android embedding (not served): it runs no Dart. It keeps the platform
// side's channel handlers and hands what the platform sends to whatever plays Dart (setDartReceiver).
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            // A fixed bundle path, where Flutter asks its FlutterLoader for it.
            return new DartEntrypoint("flutter_assets", "main");
        }
    }

    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private volatile BinaryMessenger dartReceiver;
    private boolean isExecutingDart;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (isExecutingDart) {
            Log.w("DartExecutor", "Attempted to run a DartExecutor that is already running.");
            return;
        }
        // Only sets the flag and starts no Dart, unlike Flutter, which has the engine run the
        // entrypoint.
        isExecutingDart = true;
    }

    public boolean isExecutingDart() {
        return isExecutingDart;
    }

    /** The Dart side: it receives what the platform sends. */
    public void setDartReceiver(BinaryMessenger receiver) {
        dartReceiver = receiver;
    }

    /** A message from Dart to the platform handler of the channel; no handler replies null. */
    public void dispatchFromDart(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
            return;
        }
        handler.onMessage(message, reply);
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        BinaryMessenger receiver = dartReceiver;
        if (receiver != null) {
            receiver.send(channel, message, callback);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}
