// Stand-in for Flutter's Android embedding (not served): a named stream of events to Dart.
// Dart listens with the call "listen" and stops with "cancel"; each event goes out as [event].
package io.flutter.plugin.common;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;

public final class EventChannel {
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = (MethodCall) message;
            MethodChannel.Result result = MethodChannel.resultOf(reply);
            try {
                if ("listen".equals(call.method)) {
                    // Unlike Flutter, a repeat listen here does not cancel the earlier stream, and
                    // this sink still sends after endOfStream or cancel.
                    handler.onListen(call.arguments, new EventSink() {
                        @Override
                        public void success(Object event) {
                            messenger.send(name, Collections.singletonList(event), null);
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            messenger.send(name, Arrays.asList(errorCode, errorMessage, errorDetails), null);
                        }

                        @Override
                        public void endOfStream() {
                            messenger.send(name, null, null);
                        }
                    });
                    result.success(null);
                } else if ("cancel".equals(call.method)) {
                    // Flutter replies an error when no stream is active, but this stub always
                    // succeeds.
                    handler.onCancel(call.arguments);
                    result.success(null);
                } else {
                    result.notImplemented();
                }
            } catch (RuntimeException e) {
                Log.e("EventChannel#" + name, "Failed to " + call.method, e);
                result.error("error", e.getMessage(), null);
            }
        });
    }
}
