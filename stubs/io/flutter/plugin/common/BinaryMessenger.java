// Stand-in for Flutter's Android embedding (not served): the messenger between the platform side and Dart.
// It carries messages as objects (no codec): method calls as MethodCall, replies as Flutter's envelopes
// ([result], [code, message, details], or null for "not implemented").
package io.flutter.plugin.common;

public interface BinaryMessenger {
    interface BinaryReply {
        void reply(Object reply);
    }

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    /** Platform to Dart. */
    void send(String channel, Object message, BinaryReply callback);

    /** One handler per channel name; null clears it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
